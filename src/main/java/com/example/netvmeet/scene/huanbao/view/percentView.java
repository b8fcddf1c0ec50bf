/*
 * Draws a full-size background rectangle and a bar over it whose length is value as a share of
 * max. Both setters store their arguments and request a redraw, and the side argument chooses the
 * edge the bar starts from.
 */
package com.example.netvmeet.scene.huanbao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar showing value as a share of max over a background color.
 */
public class percentView extends View {
    private float max;
    private float value;
    private int backgroundColor;
    private int barColor;
    private boolean fromRight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public percentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(float max, float value, int backgroundColor, int barColor) {
        // Passing "right" leaves fromRight false, so bars set here always start at the left edge.
        setProgressWithSide(max, value, backgroundColor, barColor, "right");
    }

    /** side "left": the bar grows leftwards from the right edge; otherwise rightwards. */
    public void setProgressWithSide(float max, float value, int backgroundColor, int barColor, String side) {
        this.max = max;
        this.value = value;
        this.backgroundColor = backgroundColor;
        this.barColor = barColor;
        this.fromRight = "left".equals(side);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, w, h, paint);
        // The share is clamped to 0..1, so 150 of max 100 fills the whole width and a negative
        // value draws no bar; a max of 0 or below also gives 0.
        float share = max > 0 ? Math.max(0, Math.min(1, value / max)) : 0;
        paint.setColor(barColor);
        if (fromRight) {
            canvas.drawRect(w - w * share, 0, w, h, paint);
        } else {
            canvas.drawRect(0, 0, w * share, h, paint);
        }
    }
}
