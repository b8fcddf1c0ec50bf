package com.example.netvmeet.realtimedata.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar of one unit: capacity as a light bar and current power as a dark bar inside it,
 * both as a share of the scale maximum.
 */
public class realtimeBar extends View {
    private float capacity;
    private float power;
    private float max;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public realtimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(Float capacity, Float power, float max) {
        this.capacity = capacity == null ? 0 : capacity;
        this.power = power == null ? 0 : power;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (max <= 0) {
            return;
        }
        int w = getWidth(), h = getHeight();
        paint.setColor(0xffb3d4ea);
        canvas.drawRect(0, 0, w * Math.min(1, capacity / max), h, paint);
        paint.setColor(0xff216795);
        canvas.drawRect(0, 0, w * Math.min(1, power / max), h, paint);
    }
}
