/*
 * Draws a gauge in this order: optional colored stripes, a scale arc with radial ticks and numeric
 * labels, a pointer at an angle set by realTimeValue, and the value as text below the centre.
 * Every setter stores its field and calls invalidate, so onDraw rebuilds all geometry from the
 * fields on each pass. The dp and sp sizes are converted at draw time. They are then multiplied by
 * a factor k that shrinks the whole dial when the view is too small for radius.
 */
package com.example.netvmeet.BI.BIReport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;

import java.util.List;

/**
 * Dial with big and small slices, value labels every big slice, highlight stripes and a pointer.
 * Radii and widths are in dp, text sizes in sp.
 */
public class DashboardView extends View {
    /** Labels of the big slices outside (ABOVE) or inside (BELOW) the slice marks. */
    public enum TextMode { ABOVE, BELOW }

    /** Highlight stripes along the outer edge or inside the slice marks. */
    public enum StripeMode { INNER, OUTER }

    /**
     * Distances in dp from the centre. Ticks run from radius to bigSliceRadius or
     * smallSliceRadius, so smaller values make the ticks point inward.
     */
    private int radius = 80, pointerRadius = 65, circleRadius = 8, bigSliceRadius = 72, smallSliceRadius = 76;
    /**
     * Degrees in Android's arc convention: 0 is at 3 o'clock and angles grow clockwise. The
     * defaults run from bottom-left, over the top, to bottom-right.
     */
    private int startAngle = 135, sweepAngle = 270, bigSliceCount = 5, sliceCountInOneBigSlice = 5;
    private int maxValue = 100, minValue = 0, measureTextSize = 12, mRealTimeTextSize = 15, stripeWidth = 10;
    /**
     * A step of 1 shows whole numbers; a step of 0 or less disables rounding.
     */
    private float step = 1, realTimeValue;
    private int arcColor = 0xff216795, textColor = 0xff000000, mCurrentScaleTextColor = 0xff404744,
            mPointerColor = 0xffee131f, mPointerCircleColor = 0xffaaa9a7, mPointerMCircleColor = 0xffffffff,
            mPointerBCircleColor = 0xffffffff;
    private TextMode textMode = TextMode.BELOW;
    private StripeMode stripeMode = StripeMode.OUTER;
    /**
     * Each stripe's angles go straight into drawArc as start and sweep, unrelated to minValue and
     * maxValue.
     */
    private List<HighlightCR> stripes;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) { this.radius = radius; invalidate(); }
    public void setPointerRadius(int pointerRadius) { this.pointerRadius = pointerRadius; invalidate(); }
    public void setCircleRadius(int circleRadius) { this.circleRadius = circleRadius; invalidate(); }
    public void setBigSliceRadius(int bigSliceRadius) { this.bigSliceRadius = bigSliceRadius; invalidate(); }
    public void setSmallSliceRadius(int smallSliceRadius) { this.smallSliceRadius = smallSliceRadius; invalidate(); }
    public void setStartAngle(int startAngle) { this.startAngle = startAngle; invalidate(); }
    public void setSweepAngle(int sweepAngle) { this.sweepAngle = sweepAngle; invalidate(); }
    public void setBigSliceCount(int bigSliceCount) { this.bigSliceCount = bigSliceCount; invalidate(); }
    public void setSliceCountInOneBigSlice(int count) { this.sliceCountInOneBigSlice = count; invalidate(); }
    public void setMaxValue(int maxValue) { this.maxValue = maxValue; invalidate(); }
    public void setMinValue(int minValue) { this.minValue = minValue; invalidate(); }
    public void setRealTimeValue(float realTimeValue) { this.realTimeValue = realTimeValue; invalidate(); }
    public void setMeasureTextSize(int measureTextSize) { this.measureTextSize = measureTextSize; invalidate(); }
    public void setmRealTimeTextSize(int size) { this.mRealTimeTextSize = size; invalidate(); }
    public void setStripeWidth(int stripeWidth) { this.stripeWidth = stripeWidth; invalidate(); }
    /** The shown value is rounded to a multiple of step. */
    public void setStep(float step) { this.step = step; invalidate(); }
    public void setArcColor(int arcColor) { this.arcColor = arcColor; invalidate(); }
    public void setTextColor(int textColor) { this.textColor = textColor; invalidate(); }
    public void setmCurrentScaleTextColor(int color) { this.mCurrentScaleTextColor = color; invalidate(); }
    public void setmPointerColor(int color) { this.mPointerColor = color; invalidate(); }
    public void setmPointerCircleColor(int color) { this.mPointerCircleColor = color; invalidate(); }
    public void setmPointerMCircleColor(int color) { this.mPointerMCircleColor = color; invalidate(); }
    public void setmPointerBCircleColor(int color) { this.mPointerBCircleColor = color; invalidate(); }
    public void setTextMode(TextMode textMode) { this.textMode = textMode; invalidate(); }
    public void setStripeMode(StripeMode stripeMode) { this.stripeMode = stripeMode; invalidate(); }
    public void setStripeHighlightColorAndRange(List<HighlightCR> stripes) { this.stripes = stripes; invalidate(); }

    /**
     * Uses display density; at density 2, radius 80 becomes 160 px.
     */
    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    /**
     * Draws along the ray at angle (radians) from the centre, between distances from and to.
     */
    private void radial(Canvas canvas, float cx, float cy, double angle, float from, float to) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        canvas.drawLine(cx + c * from, cy + s * from, cx + c * to, cy + s * to, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Scale everything down when the view is smaller than the configured radius.
        float k = Math.min(1f, Math.min(cx, cy) / dp(radius));
        // Example: a 200x120 view at density 2 gives cx 100, cy 60, dp(80) 160, k = 60/160 = 0.375
        // and r = 60.
        float r = dp(radius) * k;
        paint.setStyle(Paint.Style.STROKE);
        if (stripes != null) {
            // OUTER centres the stroke half a stripe width inside r, so its outer edge lies on the
            // arc. INNER does the same against the big ticks' inner end.
            float sr = (stripeMode == StripeMode.OUTER ? r : dp(bigSliceRadius) * k) - dp(stripeWidth) * k / 2;
            paint.setStrokeWidth(dp(stripeWidth) * k);
            for (HighlightCR h : stripes) {
                paint.setColor(h.getColor());
                canvas.drawArc(new RectF(cx - sr, cy - sr, cx + sr, cy + sr), h.getStartAngle(), h.getSweepAngle(), false, paint);
            }
        }
        paint.setColor(arcColor);
        paint.setStrokeWidth(dp(1));
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), startAngle, sweepAngle, false, paint);
        // Math.max keeps the count at least 1, so the division below never divides by zero. The
        // defaults give 25 slices and 26 ticks, both ends included.
        int slices = Math.max(1, bigSliceCount) * Math.max(1, sliceCountInOneBigSlice);
        paint.setTextSize(sp(measureTextSize) * k);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= slices; i++) {
            double a = Math.toRadians(startAngle + (float) sweepAngle * i / slices);
            // Every sliceCountInOneBigSlice-th tick is big, including i = 0 and i = slices.
            boolean big = i % Math.max(1, sliceCountInOneBigSlice) == 0;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(arcColor);
            paint.setStrokeWidth(dp(big ? 2 : 1));
            radial(canvas, cx, cy, a, r, dp(big ? bigSliceRadius : smallSliceRadius) * k);
            if (big) {
                // Linear interpolation: with defaults, i = 5 of 25 gives 0 + 100 * 5 / 25 = 20.
                float v = minValue + (float) (maxValue - minValue) * i / slices;
                // BELOW puts labels one text size inside the big tick ends; ABOVE puts them one
                // text size outside the arc.
                float tr = textMode == TextMode.BELOW ? dp(bigSliceRadius) * k - paint.getTextSize() : r + paint.getTextSize();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                // Whole values print without a trailing ".0".
                canvas.drawText(v == (int) v ? String.valueOf((int) v) : String.valueOf(v),
                        cx + (float) Math.cos(a) * tr, cy + (float) Math.sin(a) * tr + paint.getTextSize() / 3, paint);
            }
        }
        // Clamped to 0..1, so out-of-range values pin the pointer at an end; equal min and max
        // give 0. Example: 50 on 0..100 gives f 0.5 and an angle of 135 + 135 = 270 degrees,
        // straight up.
        float f = maxValue == minValue ? 0 : Math.max(0, Math.min(1, (realTimeValue - minValue) / (maxValue - minValue)));
        double a = Math.toRadians(startAngle + f * sweepAngle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(3) * k);
        paint.setColor(mPointerColor);
        radial(canvas, cx, cy, a, 0, dp(pointerRadius) * k);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mPointerCircleColor);
        // Small dot at the pointer's tip.
        float pr = dp(pointerRadius) * k;
        canvas.drawCircle(cx + (float) Math.cos(a) * pr, cy + (float) Math.sin(a) * pr, dp(3) * k, paint);
        // The B circle is drawn first, then the M circle at half its radius on top.
        paint.setColor(mPointerBCircleColor);
        canvas.drawCircle(cx, cy, dp(circleRadius) * k, paint);
        paint.setColor(mPointerMCircleColor);
        canvas.drawCircle(cx, cy, dp(circleRadius) * k / 2, paint);
        // Example: step 0.5 and value 3.26 give round(6.52) = 7, so 3.5 is shown as "3.50".
        float shown = step > 0 ? Math.round(realTimeValue / step) * step : realTimeValue;
        paint.setColor(mCurrentScaleTextColor);
        paint.setTextSize(sp(mRealTimeTextSize) * k);
        // The text sits halfway between the centre and the arc's bottom (cy + r / 2), centred by
        // the earlier CENTER alignment.
        canvas.drawText(shown == (int) shown ? String.valueOf((int) shown) : String.format("%.2f", shown), cx, cy + r / 2, paint);
    }
}
