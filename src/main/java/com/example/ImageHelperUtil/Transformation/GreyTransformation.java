/*
 * Glide bitmap transformation that redraws the incoming bitmap through a saturation color matrix
 * into a same-sized ARGB_8888 bitmap, taken from Glide's pool when one is free. The saturation
 * value is fixed per instance: 0 yields greyscale and 1 leaves colors unchanged.
 */
package com.example.ImageHelperUtil.Transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GreyTransformation extends BitmapTransformation {

    private float grey;

    public GreyTransformation(Context context, float grey) {
        super(context);
        this.grey = grey;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // outWidth and outHeight are ignored, so the output keeps the input's dimensions.
        return greyBitmap(pool,toTransform);
    }

    private Bitmap greyBitmap(BitmapPool pool,Bitmap picture){

        if (picture==null){
            return null;
        }
        // Reuses a pooled bitmap of matching size and config to avoid a new allocation, and
        // creates one when the pool has none.
        Bitmap bmpReturn = pool.get(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        if (bmpReturn == null) {
            bmpReturn = Bitmap.createBitmap(picture.getWidth(),
                    picture.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvasBitmap=new Canvas(bmpReturn);
        Paint paint=new Paint();
        ColorMatrix cm= new ColorMatrix();//颜色矩阵，内部是一个4*5的二维矩阵-
        cm.setSaturation(grey);// 新建一个颜色饱和度相关的矩阵，饱和度值在范围内，那么图片就会变色，值为0-1之间那么图片只会黑白色的不同。
        ColorMatrixColorFilter cf=new ColorMatrixColorFilter(cm);// 使用了颜色矩阵滤镜
        paint.setColorFilter(cf);//绘制到画笔中
        canvasBitmap.drawBitmap(picture,0,0,paint);//重新绘制
        return bmpReturn;

    }



    @Override
    public String getId() {
        return getClass().getName();
    }
}
