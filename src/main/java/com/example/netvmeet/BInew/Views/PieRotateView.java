/*
 * Draws a pie from a PieRotateBean's values and colors and handles touch. A drag turns the pie by
 * changing rotation, and a still tap selects the slice under the finger. setPieRotate must come
 * first, because drawing and touch do nothing while the bean is null. Drawing and hit testing
 * share rotation and sweepOf, so the slice a tap picks is the slice drawn there.
 */
package com.example.netvmeet.BInew.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.netvmeet.BInew.Beans.PieRotateBean;

import java.util.List;

/**
 * Pie chart of a PieRotateBean. A tap selects a slice (drawn pushed out) and reports it; when the
 * bean is rotatable, dragging turns the pie.
 */
public class PieRotateView extends View {

    public interface OnSelectionListener {
        void onSelected(int selectedIndex);
    }

    private PieRotateBean bean;
    private OnSelectionListener listener;
    private float rotation;
    /**
     * This is the share of each slice's sweep that is drawn. The animation raises it from 0 to 1
     * so the pie grows in, and it stays 1 when there is no animation.
     */
    private float progress = 1f;
    private float lastAngle;
    private boolean dragged;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPieRotate(PieRotateBean bean) {
        this.bean = bean;
        // The start angle and the bean's rotation add up to one angle, in canvas degrees clockwise
        // from three o'clock.
        this.rotation = bean.getStartAngle() + bean.getRotation();
        if (bean.isAnimated()) {
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    progress = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            anim.start();
        } else {
            progress = 1f;
            invalidate();
        }
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    private float total() {
        // A positive preset total is used as is. Otherwise the values are summed, so values 1, 1
        // and 2 give 4.
        if (bean.getTotal() > 0) {
            return bean.getTotal();
        }
        float sum = 0;
        for (Float v : bean.getValues()) {
            sum += v;
        }
        return sum;
    }

    private float sweepOf(int i) {
        float t = total();
        // A value's share of 360 degrees: with total 4, values 1, 1 and 2 sweep 90, 90 and 180. A
        // zero total gives zero sweeps instead of dividing by zero.
        return t == 0 ? 0 : bean.getValues().get(i) / t * 360f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bean == null || bean.getValues() == null || bean.getColors() == null) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.85f;
        float start = rotation;
        List<Float> values = bean.getValues();
        for (int i = 0; i < values.size(); i++) {
            float sweep = sweepOf(i) * progress;
            float dx = 0, dy = 0;
            // The selected slice is shifted outward by 8% of the radius along its middle angle.
            if (i == bean.getSelectedIndex()) {
                double mid = Math.toRadians(start + sweep / 2);
                dx = (float) Math.cos(mid) * r * 0.08f;
                dy = (float) Math.sin(mid) * r * 0.08f;
            }
            oval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
            // Colors repeat when there are fewer colors than values: with two colors, slice 2
            // takes color 0.
            paint.setColor(bean.getColors().get(i % bean.getColors().size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    private float angleAt(float x, float y) {
        // The y axis points down, so atan2 gives degrees clockwise from three o'clock in
        // -180..180, the same frame drawArc uses.
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bean == null || bean.getValues() == null) {
            return false;
        }
        float angle = angleAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angle;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves of 2 degrees or less are ignored. lastAngle changes only when a turn is
                // applied, so slow drags still add up.
                if (bean.isRotatable() && Math.abs(angle - lastAngle) > 2) {
                    rotation += angle - lastAngle;
                    lastAngle = angle;
                    dragged = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that turned the pie does not also select a slice.
                if (!dragged) {
                    select(angle);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(float angle) {
        // This maps the tap into pie-relative degrees in 0..360, since Java's % keeps the sign.
        // With rotation 90 and a tap at -90, the result is 180, which falls in the third slice of
        // sweeps 90, 90 and 180.
        float a = ((angle - rotation) % 360 + 360) % 360;
        float start = 0;
        for (int i = 0; i < bean.getValues().size(); i++) {
            // Full sweeps are used here, not progress, so a tap during the grow animation hits the
            // finished layout. A tap past the last slice selects nothing.
            float sweep = sweepOf(i);
            if (a >= start && a < start + sweep) {
                bean.setSelectedIndex(i);
                invalidate();
                if (listener != null) {
                    listener.onSelected(i);
                }
                return;
            }
            start += sweep;
        }
    }
}
