/*
 * Keeps a single Matrix as the only source of the picture's placement. fitImage rebuilds it to fit
 * and center the picture, zoomBy scales it about a point between fitScale and four times fitScale,
 * and the scroll handler translates it. Touches feed a scale detector for pinches and a gesture
 * detector for taps, double taps and drags. The picture counts as zoomed when the matrix x scale
 * exceeds fitScale by more than 1%. That test decides whether a double tap zooms in or resets,
 * whether a drag pans, and whether the parent may take the touch.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Image page that fits its picture to the view; when zoomable it scales by pinch or double tap and
 * pans when zoomed, and a single tap shows or hides the overlay bar.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final RelativeLayout overlay;
    /**
     * When false, zoomBy does nothing and single taps leave the overlay alone, so the picture
     * stays fitted.
     */
    private final boolean canZoom;
    private final Matrix matrix = new Matrix();
    /**
     * The scale that shows the whole picture. It is both the lower zoom limit and the base for
     * MAX_SCALE.
     */
    private float fitScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs, RelativeLayout overlay, boolean canZoom) {
        super(context, attrs);
        this.overlay = overlay;
        this.canZoom = canZoom;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The overlay toggles only when one was given and the view can zoom.
                if (ZoomImageView.this.overlay != null && ZoomImageView.this.canZoom)
                    ZoomImageView.this.overlay.setVisibility(
                            ZoomImageView.this.overlay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float error after zooming back down to the fitted scale.
                if (currentScale() > fitScale * 1.01f)
                    fitImage();
                else
                    zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fitted size the drag is not consumed, and the matrix is not moved.
                if (currentScale() <= fitScale * 1.01f)
                    return false;
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Only uniform postScale and postTranslate touch this matrix, so the x scale equals the
        // current zoom.
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float px, float py) {
        if (!canZoom)
            return;
        // The factor is clamped so the result lands exactly on a limit. Example: fitScale 0.5,
        // current 1.8, factor 1.5 gives 2.7, which is above 2.0, so the factor becomes 2.0/1.8 ≈
        // 1.11.
        float scale = currentScale() * factor;
        if (scale < fitScale)
            factor = fitScale / currentScale();
        else if (scale > fitScale * MAX_SCALE)
            factor = fitScale * MAX_SCALE / currentScale();
        matrix.postScale(factor, factor, px, py);
        setImageMatrix(matrix);
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Skips when there is nothing to fit: no drawable, no width yet, or no intrinsic size.
        // matrix can be null when setImageDrawable runs from the superclass constructor, before
        // this class's field initializers.
        if (d == null || matrix == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // Example: a 1000x500 view and a 2000x2000 picture give min(0.5, 0.25) = 0.25. The picture
        // shows at 500x500, with 250 px left on each side.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new picture throws away any zoom and pan and starts fitted.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // This is read after both detectors have handled the event. A second finger also keeps the
        // parent out, so a pinch at fitted size is not taken as a swipe.
        boolean zoomed = currentScale() > fitScale * 1.01f;
        // Let the pager take the swipe unless the picture is zoomed in.
        getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        // Always consuming the event keeps the rest of the gesture coming to the detectors.
        return true;
    }
}
