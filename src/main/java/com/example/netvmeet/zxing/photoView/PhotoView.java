package com.example.netvmeet.zxing.photoView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.example.netvmeet.views.ZoomImageView;

/** A zoomable picture (pinch, double tap, pan) with a thin frame of the given color around it. */
public class PhotoView extends ZoomImageView {

    private final Paint framePaint = new Paint();

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs, null, true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(0);
    }

    public void setColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    /** The picture is always fitted and zoomed by its matrix, so other scale types are ignored. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null || framePaint.getColor() == 0)
            return;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        canvas.drawRect(rect, framePaint);
    }
}
