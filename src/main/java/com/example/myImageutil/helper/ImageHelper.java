package com.example.myImageutil.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.myImageutil.bean.ImgSize;

import java.io.File;

/**
 * Decodes local image files at a needed size and crops bitmaps to a circle or rounded corners.
 */
public class ImageHelper {

    /**
     * Size the view shows: its laid-out size, else its layout params, else its max size, else
     * the screen size.
     */
    public ImgSize getImageViewSize(ImageView imageView) {
        DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = imageView.getWidth();
        if (width <= 0 && lp != null)
            width = lp.width;
        if (width <= 0)
            width = imageView.getMaxWidth();
        if (width <= 0 || width == Integer.MAX_VALUE)
            width = dm.widthPixels;
        int height = imageView.getHeight();
        if (height <= 0 && lp != null)
            height = lp.height;
        if (height <= 0)
            height = imageView.getMaxHeight();
        if (height <= 0 || height == Integer.MAX_VALUE)
            height = dm.heightPixels;
        return new ImgSize(width, height);
    }

    /**
     * Decodes path subsampled to about width x height (no subsampling when either is 0 or less);
     * null when the file is missing or cannot be decoded.
     */
    public Bitmap getLocalImg(String path, int width, int height) {
        if (path == null || !new File(path).exists())
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
                sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Centre square of source cut to a circle; isGrey also removes the colour.
     */
    public Bitmap createCircleImage(Bitmap source, boolean isGrey) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        if (isGrey) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /**
     * source with its corners rounded by radius pixels.
     */
    public Bitmap roundCrop(Bitmap source, int radius) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }
}
