/*
 * Custom view that draws one filled, anti-aliased circle near the top centre of its padded area.
 * setCircleColor stores the colour and invalidates the view, and onDraw reads the colour on each
 * redraw.
 */
package com.example.netvmeet.meetingcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EventIndicator extends View {

    /**
     * The circle is opaque white until setCircleColor is called.
     */
    private int circleColor = Color.WHITE;
    private Paint paint;

    public EventIndicator(Context context) {
        super(context);
        initPaint(context, null);
    }

    public EventIndicator(Context context, AttributeSet attributes) {
        super(context, attributes);
        initPaint(context, attributes);
    }

    private void initPaint(Context context, AttributeSet attributes) {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        // Invalidating schedules onDraw so the new colour appears.
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int widthWithoutPadding = width - paddingLeft - paddingRight;
        int heightWithoutPadding = height - paddingTop - paddingBottom;
        // Radius and centre come from the padded area: for 90 by 90 with no padding, radius is 90
        // / 9 = 10 and the centre lies at (45, 15), one sixth of the way down.
        int radius = Math.min(widthWithoutPadding, heightWithoutPadding) / 9;

        int cx = paddingLeft + widthWithoutPadding / 2;
        int cy = paddingTop + heightWithoutPadding / 6;

        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }

}
