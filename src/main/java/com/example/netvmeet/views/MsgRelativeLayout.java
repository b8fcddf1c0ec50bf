/*
 * A RelativeLayout whose touch delivery can be switched off: while the flag from setIsDispatch is
 * true, each touch event is reported as handled without reaching the layout or its children. Drag
 * events pass through unchanged.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MsgRelativeLayout extends RelativeLayout {
    private boolean dispatch = false;

    public void setIsDispatch(boolean dispatch) {
        this.dispatch = dispatch;

    }

    public MsgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public MsgRelativeLayout(Context context) {
        this(context, null);
    }

    public MsgRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true before super ends dispatch here, so no child sees the event and the
        // parent treats it as consumed.
        if (dispatch)
            return dispatch;
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        return super.dispatchDragEvent(event);
    }
}
