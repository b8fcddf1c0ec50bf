/*
 * Glide 3 transformation that redraws a bitmap through a shader as a rounded rectangle of its own
 * size. It draws onto a reused or new ARGB_8888 bitmap, leaving the corners outside the arcs
 * transparent.
 */
package com.example.ImageHelperUtil.Transformation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of a bitmap; radius is in dp. The size is kept.
 */
public class RoundCornerTransformation extends BitmapTransformation {

    private float radius;

    public RoundCornerTransformation(Context context, float radius) {
        super(context);
        // Converted to pixels once, using the system display density rather than the context's;
        // for example, 8 dp at density 2 gives 16 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null)
            return null;
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle covers the whole bitmap, so only the corners lose pixels.
        canvas.drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The rounded pixel radius goes into Glide's cache key, so radii that round to the same
        // pixel count share cached results.
        return getClass().getName() + Math.round(radius);
    }
}
