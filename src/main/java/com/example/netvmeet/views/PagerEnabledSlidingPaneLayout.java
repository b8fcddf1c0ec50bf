/*
 * A SlidingPaneLayout that lets the pane follow only drags that begin within the edge slop of its
 * left side, so children that scroll sideways, such as pagers, keep their swipes. The press point
 * is recorded on down. On a move, if that press began beyond the edge slop, the pane is sent a
 * synthetic cancel in place of the move, which makes it drop the gesture. All other events reach
 * the pane unchanged.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout
{
    private float downX;
    private float downY;
    /**
     * Edge slop in pixels from ViewConfiguration, scaled for screen density; the band at the left
     * side where a drag may move the pane.
     */
    private float edgeSlop;

    public PagerEnabledSlidingPaneLayout(final Context context)
    {
        this(context, null);
    }

    public PagerEnabledSlidingPaneLayout(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PagerEnabledSlidingPaneLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent m)
    {
        boolean intercept = false;

        switch(MotionEventCompat.getActionMasked(m))
        {
            case MotionEvent.ACTION_DOWN:
            {
                this.downX = m.getX();
                this.downY = m.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Example: with an edge slop of 24 px, a press at x = 300 followed by a move is
                // cancelled whichever branch matches, while a press at x = 10 lets the pane track
                // the drag.
                final float eventX = m.getX();
                final float eventY = m.getY();

                // The gesture did not start at the edge and the view under it can scroll: leave it to that view.
                if(this.downX > this.edgeSlop && !this.isOpen() && this.canScroll(this, false, Math.round(eventX - this.downX), Math.round(eventX), Math.round(eventY)))
                {
                    // Pass a simulated cancel action so the pane drops the gesture.
                    final MotionEvent cancelEvent = MotionEvent.obtain(m);
                    // A copy is changed rather than m, so the real event keeps its move action for
                    // whichever view handles it next.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    final boolean result = super.onInterceptTouchEvent(cancelEvent);
                    // obtain takes the copy from a shared pool, so it is recycled as soon as the
                    // pane has seen it.
                    cancelEvent.recycle();
                    return result;
                }
                else if(this.downX > this.edgeSlop)
                {
                    // The gesture did not start at the edge, so the panel must not open.
                    final MotionEvent cancelEvent = MotionEvent.obtain(m);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    final boolean result = super.onInterceptTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return result;
                }
                // A move that began inside the edge slop falls through to the normal pane handling
                // below.
                break;
            }
        }

        intercept = super.onInterceptTouchEvent(m);
        return intercept;
    }
}
