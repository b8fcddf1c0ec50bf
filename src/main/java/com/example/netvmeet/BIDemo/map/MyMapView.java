/*
 * Draws a MyMap fitted and centred in the view, with zoom and pan applied through one Matrix that
 * is rebuilt on every draw. Each touch event goes to a scale detector, which multiplies scale
 * within minScale..maxScale. It also goes to a gesture detector, which accumulates pan offsets in
 * dx and dy and handles taps. A tap is mapped back into map coordinates with the inverse of the
 * last drawn matrix. The first province containing that point is highlighted and its name is
 * reported.
 */
package com.example.netvmeet.BIDemo.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Draws a MyMap fitted to the view; pinch zooms between minScale and maxScale, drag pans, and a
 * tap selects the province under the finger and reports its name.
 */
public class MyMapView extends View {

    public interface ProvinceChoseListener {
        void onChose(String pName);
    }

    private MyMap map;
    private MyMap.Province selected;
    private ProvinceChoseListener listener;
    /**
     * dx and dy are screen pixels added after scaling, so panning distance does not depend on the
     * zoom level.
     */
    private float scale = 1f, minScale = 1f, maxScale = 3f, dx, dy;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Cumulative and clamped: scale 2.8 times factor 1.2 is 3.36, which becomes 3 with
                // the default maxScale.
                scale = Math.max(minScale, Math.min(maxScale, scale * d.getScaleFactor()));
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets GestureDetector go on to deliver scroll and tap
                // callbacks for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the new one, so
                // subtracting them moves the map with the finger.
                dx -= distanceX;
                dy -= distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                choose(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setMap(MyMap map) {
        this.map = map;
        invalidate();
    }

    /**
     * The current scale is not clamped here; the new maximum applies from the next pinch.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        // Raising the minimum lifts the current scale at once.
        scale = Math.max(scale, minScale);
    }

    public void setOnChoseProvince(ProvinceChoseListener listener) {
        this.listener = listener;
    }

    /** Redraws after the province colors changed. */
    public void refresh() {
        invalidate();
    }

    private void updateMatrix() {
        RectF b = map.getBounds();
        // The smaller of the width and height ratios makes the whole map fit, and that is then
        // multiplied by scale. Example: bounds 500x400 in a 1000x600 view give min(2, 1.5) = 1.5,
        // or 3 at scale 2. With empty bounds the factor is 1, so zoom has no effect.
        float fit = b.isEmpty() ? 1 : Math.min(getWidth() / b.width(), getHeight() / b.height()) * scale;
        // Order matters: the map centre moves to the origin, is scaled about it, then moves to the
        // view centre plus the pan offset.
        matrix.setTranslate(-b.centerX(), -b.centerY());
        matrix.postScale(fit, fit);
        matrix.postTranslate(getWidth() / 2f + dx, getHeight() / 2f + dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map == null) {
            return;
        }
        updateMatrix();
        // save and restore keep the matrix from affecting anything drawn on the canvas after the
        // map.
        canvas.save();
        canvas.concat(matrix);
        for (MyMap.Province p : map.getProvinces()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(p == selected ? 0xffffc107 : p.color);
            canvas.drawPath(p.path, paint);
            paint.setStyle(Paint.Style.STROKE);
            // Width 0 is a hairline, one pixel wide whatever the matrix scale.
            paint.setStrokeWidth(0);
            paint.setColor(0xffffffff);
            canvas.drawPath(p.path, paint);
        }
        canvas.restore();
    }

    private void choose(float x, float y) {
        if (map == null) {
            return;
        }
        Matrix inverse = new Matrix();
        // Uses the matrix as onDraw last set it; before the first draw it is the identity.
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        for (MyMap.Province p : map.getProvinces()) {
            RectF r = new RectF();
            p.path.computeBounds(r, true);
            Region region = new Region();
            // The clip region comes from the outline's bounds, extended by 1 on the right and
            // bottom because the int casts truncate.
            region.setPath(p.path, new Region((int) r.left, (int) r.top, (int) r.right + 1, (int) r.bottom + 1));
            // The map-space point is truncated to ints. The first match in list order wins, and a
            // tap outside every province leaves the previous selection as it was.
            if (region.contains((int) pt[0], (int) pt[1])) {
                selected = p;
                invalidate();
                if (listener != null && p.name != null) {
                    listener.onChose(p.name);
                }
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
