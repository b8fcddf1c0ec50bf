/*
 * Turns touch gestures on a LineBarView into changes of its LineBarObj. A press near the indicator
 * at the bottom of the chart starts a drag, and dragging moves the indicator and snaps the bar
 * index to the nearest column. A tap in the same spot moves the line index to the next series. The
 * view's layout fields (bottomY, indicatorX, startX, endX, stepWidth) must be set by a draw before
 * these checks can match, and optional listeners are told of each new index.
 */
package com.example.netvmeet.BInew.Views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.IntCallback;
import com.example.netvmeet.BInew.Tools.IntListener;

public class LineBarGestureDecture extends GestureDetector.SimpleOnGestureListener {

    private boolean dragging = false;
    private LineBarView view;
    private LineBarObj lineBarObj;
    private int count;
    private IntCallback scrollListener;
    private IntListener tapListener;
    /**
     * The view must already hold its LineBarObj; count is read from the data map once, so series
     * added later are not reached by tapping.
     */
    public LineBarGestureDecture(LineBarView view) {
        super();
        this.view = view;
        lineBarObj = view.getLineBarObj();
        count = lineBarObj.getData().size();
    }

    public void setScrollListener(IntCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setTapListener(IntListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        dragging = false;
        // The hit box runs from 4 units above to 2 units below bottomY, and 2 units to each side
        // of the indicator.
        if (e.getY() > view.bottomY - 4 * lineBarObj.unit && e.getY() < view.bottomY + 2 * lineBarObj.unit && e.getX() > view.indicatorX - 2 * lineBarObj.unit
                && e.getX() < view.indicatorX + 2 * lineBarObj.unit) {

            dragging = true;
            if (view.getParent() != null) {
                // Stops a scrolling parent from taking over the touch stream while the indicator
                // is being dragged.
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning true claims the gesture, so later scroll and tap events reach this listener.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (e.getY() > view.bottomY - 4 * lineBarObj.unit && e.getY() < view.bottomY + 2 * lineBarObj.unit && e.getX() > view.indicatorX - 2 * lineBarObj.unit
                && e.getX() < view.indicatorX + 2 * lineBarObj.unit) {

            if (count == 0) return true;
            // Wraps around the series. With 3 series, index 2 moves to 0.
            int index = (lineBarObj.getLineIndex() + 1) % count;
            lineBarObj.setLineIndex(index);
            if (tapListener != null) tapListener.onItem(index);
            view.invalidate();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (dragging) {
            // Moves outside the content bounds are ignored, so the indicator stays between startX
            // and endX.
            if (e2.getX() >= view.startX && e2.getX() <= view.endX) {
                view.indicatorX = e2.getX();

                lineBarObj.setBarWidth(e2.getX());
                for (int i = 0; i < lineBarObj.getLegends().length - 1; i++) {
                    float left, right;
                    if (!lineBarObj.isShowPoints()) {
                        // Without points, each interval runs between the centres of columns i and
                        // i+1. With padding 50 and step 100, i=1 gives the interval (200, 300).
                        left = view.getPaddingLeft() + i * view.stepWidth
                                + (view.getPaddingLeft() + (i + 1) * view.stepWidth);
                        left = left / 2;
                        right = view.getPaddingLeft() + (i + 1) * view.stepWidth
                                + (view.getPaddingLeft() + (i + 2) * view.stepWidth);
                        right = right / 2;
                    } else {
                        left = view.getPaddingLeft() + i * view.stepWidth;
                        right = view.getPaddingLeft() + (i + 1) * view.stepWidth;
                    }
                    // The bounds are strict, so a position exactly on an interval edge matches
                    // nothing and leaves the bar index unchanged.
                    if (view.indicatorX > left && view.indicatorX < right) {
                        // Snaps to the nearer end, and a tie goes to i. For example, x 230 in
                        // (200, 300) is 30 from the left and 70 from the right, so it picks i.
                        if (right - view.indicatorX >= view.indicatorX - left) {
                            lineBarObj.setBarIndex(i);
                            if (scrollListener != null) {
                                scrollListener.onValue(i);
                            }
                        } else {
                            lineBarObj.setBarIndex(i + 1);
                            if (scrollListener != null) {
                                scrollListener.onValue(i + 1);
                            }
                        }
                    }
                }
                view.invalidate();
            }
        }
        // Returning false leaves the scroll event unconsumed by this listener.
        return false;
    }
}
