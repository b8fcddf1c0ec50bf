/*
 * Draws a gauge from a DashboradBean, a needle value and an optional title. Each setter stores its
 * input and calls invalidate, and onDraw then rebuilds all geometry from the current size, padding
 * and bean. Layers are drawn in this order: background, arc, highlight bands, inner line, ticks
 * and labels, target mark, needle, dot, title. So the needle and title appear over the scale.
 * setRealTimeValue may run a ValueAnimator that updates the value field frame by frame, and the
 * animator is canceled on detach.
 */
package com.example.netvmeet.realtimedata.newDashboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;

/**
 * Dial gauge drawn from a DashboradBean: arc, highlight bands, ticks, scale labels, a needle at
 * the real-time value and one line of text under the center.
 */
public class NewDashboardView extends View {
    private DashboradBean bean = new DashboradBean();
    /**
     * Needle position in data units. During an animation it holds the in-between value, so a new
     * animation starts from where the needle is.
     */
    private float value;
    private String title;
    private int titleSize;
    private int titleOffset;
    /**
     * One Paint is shared by every drawing step. Each step sets style, width and color before it
     * draws, because settings left by the previous step would otherwise carry over.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for the main arc and every highlight band so they share one radius.
     */
    private final RectF oval = new RectF();
    private ValueAnimator animator;

    /**
     * The only constructor, used when the view is inflated from a layout.
     */
    public NewDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDashboradBean(DashboradBean bean) {
        // The reference is stored, not copied, so later changes to the same bean show on the next
        // invalidate.
        this.bean = bean;
        invalidate();
    }

    /** Moves the needle to value; animated unless the bean says otherwise. */
    public void setRealTimeValue(float value) {
        // Stops any running animation first, so two animators never write value at once.
        if (animator != null) {
            animator.cancel();
        }
        // Without a window token the view is not attached and an animation could not run, so the
        // value is set at once.
        if (!bean.isAnimated() || getWindowToken() == null) {
            this.value = value;
            invalidate();
            return;
        }
        // Runs for 600 ms from the current, possibly mid-animation, value to the new one.
        animator = ValueAnimator.ofFloat(this.value, value).setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                NewDashboardView.this.value = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Text under the center; textSize in sp (0: default), offsetY in dp downwards. */
    public void setTitle(String text, int textSize, int offsetY) {
        this.title = text;
        this.titleSize = textSize;
        this.titleOffset = offsetY;
        invalidate();
    }

    private float dp(float v) {
        // Converts dp to pixels with the screen's display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        // Like dp, but in sp, so it follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    /** Angle of a value: over minValueAngle..maxValueAngle when set, else over the whole arc. */
    private float angleOf(float v) {
        int min = bean.getMinValue(), max = bean.getMaxValue();
        // The fraction is clamped to 0..1, so values outside min..max pin the needle at the ends.
        // For example, with min 0, max 100 and v 25, f is 0.25, which gives 135 + 0.25*270 = 202.5
        // with the default angles.
        float f = max == min ? 0 : Math.max(0, Math.min(1, (v - min) / (max - min)));
        if (bean.getMinValueAngle() != bean.getMaxValueAngle()) {
            // For example, with minValueAngle 180 and maxValueAngle 360, f 0.25 gives 225.
            return bean.getMinValueAngle() + f * (bean.getMaxValueAngle() - bean.getMinValueAngle());
        }
        return bean.getStartAngle() + f * bean.getSweepAngle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing box is the view padding plus the bean padding, the latter converted from dp.
        float left = getPaddingLeft() + dp(bean.getLeftPadding());
        float top = getPaddingTop() + dp(bean.getTopPadding());
        float right = getWidth() - getPaddingRight() - dp(bean.getRightPadding());
        float bottom = getHeight() - getPaddingBottom() - dp(bean.getBottomPadding());
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        // Half the shorter side, less the ring offset. For example, a 300x200 view with no padding
        // or offset gives r = 100 at (150, 100).
        float r = Math.min(right - left, bottom - top) / 2 - dp(bean.getOuterRingOffset());
        // The bean radius can only make the dial smaller than the box allows.
        if (bean.getRadius() > 0) {
            r = Math.min(r, dp(bean.getRadius()));
        }
        // A box too small for any radius draws nothing.
        if (r <= 0) {
            return;
        }
        float arcWidth = bean.getArcWidth() > 0 ? dp(bean.getArcWidth()) : r / 20;
        // The background fills the full radius before r is reduced below.
        if (bean.getBackgroundColor() != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bean.getBackgroundColor());
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centered on its path, so r shrinks by half the arc width so the arc's outer
        // edge touches the old radius. For example, r 100 and width 5 give 97.5.
        r -= arcWidth / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(arcWidth);
        paint.setColor(bean.getArcColor());
        // Canvas arc angles are degrees clockwise from 3 o'clock, the same units as the bean.
        canvas.drawArc(oval, bean.getStartAngle(), bean.getSweepAngle(), false, paint);
        if (bean.getHighlights() != null) {
            for (HighlightCR h : bean.getHighlights()) {
                paint.setColor(h.getColor());
                canvas.drawArc(oval, h.getStartAngle(), h.getSweepAngle(), false, paint);
            }
        }
        if (bean.isDrawInnerLine()) {
            // A bean inner radius is capped at the arc's center radius.
            float ir = bean.getInnerRadius() > 0 ? Math.min(dp(bean.getInnerRadius()), r) : r * 0.6f;
            // A 1-pixel line, not converted from dp.
            paint.setStrokeWidth(1);
            paint.setColor(bean.getTickColor());
            canvas.drawArc(new RectF(cx - ir, cy - ir, cx + ir, cy + ir), bean.getStartAngle(), bean.getSweepAngle(), false, paint);
        }
        // Clamping to 1 keeps the divisions below from dividing by zero.
        int major = Math.max(1, bean.getMajorTickCount());
        int minor = Math.max(1, bean.getMinorTickCount());
        float textSize = bean.getScaleTextSize() > 0 ? sp(bean.getScaleTextSize()) : r / 7;
        // The loop is inclusive, so a tick lands on both ends of the arc. The defaults give 51
        // ticks, and every minor-th tick is major.
        for (int i = 0; i <= major * minor; i++) {
            boolean isMajor = i % minor == 0;
            boolean drawTick = !isMajor || bean.isDrawMajorDivisions();
            // The float cast keeps the angle step from being cut by integer division.
            double a = Math.toRadians(bean.getStartAngle() + (float) bean.getSweepAngle() * i / (major * minor));
            float len = isMajor ? r / 8 : r / 16;
            // Ticks run inward from the arc's inner edge. Major ticks are r/8 long and minor ticks
            // r/16.
            float inner = r - arcWidth / 2 - len;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(isMajor ? dp(1.5f) : dp(0.75f));
            paint.setColor(bean.getTickColor());
            if (drawTick) {
                canvas.drawLine(cx + (float) Math.cos(a) * (r - arcWidth / 2), cy + (float) Math.sin(a) * (r - arcWidth / 2),
                        cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner, paint);
            }
            if (isMajor && bean.isShowText()) {
                // For example, min 0, max 5 and 2 major by 1 minor give 0, 2.5 and 5 at i 0, 1 and
                // 2. Whole numbers print with no decimal and others with one, in the default
                // locale.
                float v = bean.getMinValue() + (float) (bean.getMaxValue() - bean.getMinValue()) * i / (major * minor);
                String label = v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
                // Labels sit one text size inside the tick ends.
                float tr = inner - textSize;
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(bean.getTextColor());
                // drawText places text by its baseline, so textSize/3 moves it down to sit roughly
                // centered on the point.
                canvas.drawText(label, cx + (float) Math.cos(a) * tr, cy + (float) Math.sin(a) * tr + textSize / 3, paint);
            }
        }
        // The target mark runs from the arc's outer edge to one and a half widths inside its
        // center line. It is drawn over the ticks but under the needle.
        if (bean.getTargetValue() != Integer.MIN_VALUE) {
            double a = Math.toRadians(angleOf(bean.getTargetValue()));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            paint.setColor(bean.getTextColor());
            float o = r + arcWidth / 2, in = r - arcWidth * 1.5f;
            canvas.drawLine(cx + (float) Math.cos(a) * o, cy + (float) Math.sin(a) * o,
                    cx + (float) Math.cos(a) * in, cy + (float) Math.sin(a) * in, paint);
        }
        // The needle goes from the center to 0.75 r in the pointer color. The dot below keeps that
        // color because it is not reset.
        double a = Math.toRadians(angleOf(value));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2));
        paint.setColor(bean.getPointerColor());
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r * 0.75f, cy + (float) Math.sin(a) * r * 0.75f, paint);
        if (bean.isShowDot()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r / 14, paint);
        }
        if (title != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // With no title size, the title is r/6, which scales with the dial.
            paint.setTextSize(titleSize > 0 ? sp(titleSize) : r / 6);
            paint.setColor(bean.getTextColor());
            // The title baseline is half a radius below the center, plus the offset converted from
            // dp.
            canvas.drawText(title, cx, cy + r / 2 + dp(titleOffset), paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Canceling stops the update listener from writing to and redrawing a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
