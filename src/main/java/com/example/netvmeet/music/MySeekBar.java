/*
 * A custom horizontal progress bar: a full-width background line, a coloured line up to thumbX,
 * and a round thumb whose radius is one fortieth of the width. setThumbTo moves the thumb from
 * code, while touches move it to the finger and report the position through the registered
 * SeekListener.
 */
package com.example.netvmeet.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**自定义的使用时音乐播放的进度条*/
public class MySeekBar extends View {
    /**
     * Paints are created on the first draw and then kept.
     */
    private Paint bgPaint, progressPaint, thumbPaint;
    private float thumbX;
    private float touchY;
    /**
     * Set through setonMoveto; with none set, touches still move the thumb but report nothing.
     */
    private SeekListener moveListener;

    public void setonMoveto(SeekListener l) {
        moveListener = l;
    }

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (bgPaint == null) {
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(Color.WHITE);
        }
        if (progressPaint == null) {
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(Color.parseColor("#00FF7F"));
        }
        if (thumbPaint == null) {
            thumbPaint = new Paint();
            thumbPaint.setAntiAlias(true);
            thumbPaint.setColor(Color.parseColor("#00FF7F"));
        }
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, bgPaint);
        canvas.drawLine(0, getHeight() / 2, thumbX, getHeight() / 2, progressPaint);
        // thumbX is the thumb's left edge, kept inside the bar when drawn: on a 400 px view the
        // radius is 10, so a thumbX of 0 or less centres the thumb at 10, 380 or more centres it
        // at 390, and anything between centres it at 10 + thumbX.
        if (thumbX <= 0) {
            canvas.drawCircle(getWidth() / 40, getHeight() / 2, getWidth() / 40, thumbPaint);
        } else if (thumbX >= getWidth() - getWidth() / 40 * 2) {
            canvas.drawCircle(getWidth() - getWidth() / 40, getHeight() / 2, getWidth() / 40, thumbPaint);
        } else {
            canvas.drawCircle(getWidth() / 40 + thumbX, getHeight() / 2, getWidth() / 40, thumbPaint);
        }
        super.onDraw(canvas);
    }


    public void setThumbTo(float x) {
        thumbX = x;
        // postInvalidate lets the handler, or any thread, move the thumb, since the redraw is
        // queued onto the UI thread.
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN only sets thumbX; the redraw and the onSeek report come on MOVE and UP.
        thumbX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                postInvalidate();
                // 拖动时也通知跳转，继续执行ACTION_UP的处理
            case MotionEvent.ACTION_UP:
                postInvalidate();
                if (moveListener != null) {
                    moveListener.onSeek(thumbX, getWidth());
                }
                break;
            default:
                break;
        }

        // Returning true keeps MOVE and UP events coming after DOWN.
        return true;
    }

    /**
     * 用于播放进度条事件的接口<br>*/
    public interface SeekListener {
        /**
         * x is the touch position and seekWidth the view width in pixels, both unclamped, so x can
         * be negative or beyond the width when the finger leaves the bar.
         */
        void onSeek(float x, float seekWidth);
    }
}
