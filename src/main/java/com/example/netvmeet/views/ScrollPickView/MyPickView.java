/*
 * Draws a vertical wheel of strings around the view's horizontal midline, where each line's text
 * size and alpha fall off with its distance from the center. Dragging adds to scrollOffset, and
 * once that passes half an item spacing the list is rotated by one entry and the offset pulled
 * back, so selectedIndex stays put while the entries move past it. On release a Timer task posts
 * to the Handler every 10 ms, and each message moves the offset 2 px toward zero until it snaps to
 * zero and the listener gets the centered string. The list handed to setData is kept and rotated
 * in place, so the caller sees its order change.
 */
package com.example.netvmeet.views.ScrollPickView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyPickView extends View{


    private Paint paint;

    private List<String> items;

    // 计时器，用于实现惯性滑动
    private Timer timer;
    /**
     * Non-null only while a settle is running or waiting to resume; the Handler, touch-down and
     * startSettle each cancel it and set it to null.
     */
    private MyTimerTask timerTask;

    private int selectedIndex; // 当前选中的下标（始终为中轴线上元素的下标）

    private float lastTouchY;//保存最后手指的位置

    /**
     * Created in initPaint with no Looper argument, so messages are handled on the thread that
     * built the view rather than on the timer thread.
     */
    Handler handler;

    private int viewWidth;
    private int viewHeight;

    // 每项刻度之间的间隔值（ 值为 textSize的 2.8倍）
    static final float intervalIndex = 2.8f;


    //字体大小设置
    private float maxTextSize = 80;
    private float minTextSize = 40;

    //字体透明度
    private float maxAlpha = 255;
    private float minAlpha = 120;

    private int textColor = 0x333333;

    //当前选中项的偏移值
    private float scrollOffset = 0;

    //选中回调
    private OnSelectListener selectListener;

    /**
     * Stays false until the first onMeasure, because text sizes and positions are derived from the
     * measured height and width.
     */
    private boolean measured = false;

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    private void notifySelect() {
        if (selectListener != null) {
            selectListener.onSelect(items.get(selectedIndex));
        }
    }

    public void setData(List<String> items) {
        this.items = items;
        // Integer division: 5 items give index 2, and 4 items also give index 2.
        selectedIndex = items.size() / 2;//设置中间值为默认选中项
        invalidate();//刷新界面

    }

    public void setSelected(int selected) {//设置默认位置
        selectedIndex = selected;
        // Rotates the list until the requested item sits at index size/2, and selectedIndex ends
        // there too. Example with [a,b,c,d,e] and selected 4: distance is 2-4=-2, so two moveNext
        // calls give [c,d,e,a,b] and selectedIndex drops from 4 to 2, which now holds e.
        int distance = items.size() / 2 - selectedIndex;
        if (distance < 0) {//小于0，说明中间值在默认值之前
            for (int i = 0; i < -distance; i++) {//就需要移动相应的距离
                moveNext();
                selectedIndex--;
            }
        } else if (distance > 0) {//大于0，说明中间值在默认值之后
            for (int i = 0; i < distance; i++) {
                movePrevious();
                selectedIndex++;
            }
        }

        invalidate();
    }

    public void setSelected(String selected) {//选中某个值
        for (int i = 0; i < items.size(); i++) {
            // Matches by equals and uses only the first equal entry; with no match nothing
            // changes.
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Rotates left by one: the first entry goes to the end, so every other entry's index drops by
     * one.
     */
    private void moveNext() {//向前移动，或者说向左移动
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    /**
     * Rotates right by one: the last entry goes to the front, so every other entry's index rises
     * by one.
     */
    private void movePrevious() {//向后移动，或者说向右移动
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts an empty message; the offset change and
            // redraw happen in handleMessage.
            handler.sendMessage(handler.obtainMessage());
        }

    }

    public MyPickView(Context context) {
        super(context);
        initPaint();
    }

    public MyPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // 根据控件高度确定字体大小
        maxTextSize = viewHeight / 5.5f;
        minTextSize = maxTextSize / 1.5f;
        measured = true;
        invalidate();
    }

    private void initPaint() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Each tick moves the offset 2 px toward zero, and within 2 px it snaps to zero,
                // ends the task and reports the selection. From 7 px the ticks give 5, 3, 1, then
                // 0 on the fourth. The null check keeps a late tick from reporting twice.
                if (Math.abs(scrollOffset) < 2) {
                    scrollOffset = 0;
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                        notifySelect();
                    }
                } else {
                    // 数值是 上下非常手之后 是否能再滑动
                    scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2;
                }
                invalidate();
            }

        };
        items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿默认有flag
        paint.setStyle(Paint.Style.FILL); // 填充
        paint.setTextAlign(Paint.Align.CENTER); // 设置text居中显示
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured)
            drawItems(canvas);
    }

    private void drawItems(Canvas canvas) {
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);// 计算显示比例值
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size); // 设置text尺寸
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));// 设置透明度

        float x = (float) (viewWidth / 2.0);
        // The centered item follows the finger; at offset 0 it sits on the midline.
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // 计算baseline
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        // 绘制中心text
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        // Items above the center use plusMinus -1 and those below use +1; each loop stops at the
        // list's ends.
        for (int i = 1; (selectedIndex - i) >= 0; i++)
            drawItem(canvas, i, -1);
        for (int i = 1; (selectedIndex + i) < items.size(); i++)
            drawItem(canvas, i, 1);
    }

    private void drawItem(Canvas canvas, int index, int plusMinus) {
        // Distance from the midline is index spacings of minTextSize*2.8 plus the drag, signed so
        // dragging down moves items on both sides down. With minTextSize 48.5 the second item
        // below sits about 271.6 px away at rest.
        float offset = minTextSize * intervalIndex * index + scrollOffset * plusMinus;
        float scale = computeScale(viewHeight / 4.0f, offset);// 计算显示比例值
        float size = scale * (maxTextSize - minTextSize) + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (viewHeight / 2.0 + plusMinus * offset);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        // 绘制
        canvas.drawText(items.get(selectedIndex + plusMinus * index),
                (float) (viewWidth / 2.0), baseline, paint);
    }

    private float computeScale(float space, float size) {
        // Falls off with the square of the distance and clamps at 0. With space 100, a distance of
        // 50 gives 0.75, and any distance of 100 or more gives 0, which leaves minTextSize and
        // minAlpha.
        float scale = (float) (1 - Math.pow(size / space, 2));
        return scale < 0 ? 0 : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        // Returning true for every event keeps the following MOVE and UP events coming to this
        // view.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // Touching during a settle stops it where it is, so the drag continues from the current
        // offset.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        lastTouchY = event.getY();

    }

    private void onTouchMove(MotionEvent event) {
        float y2 = event.getY();
        scrollOffset += (y2 - lastTouchY);
        // Half an item spacing is the switch point. After rotation the offset moves by a full
        // spacing, so with a spacing of 135.8 an offset of 70 becomes -65.8 and the text keeps its
        // place on screen.
        if (scrollOffset > (minTextSize * intervalIndex) / 2) {// 往下滑超过离开距离
            movePrevious();
            // 移除一项，相对应的偏移要去掉一部分
            scrollOffset -= minTextSize * intervalIndex;

        } else if (scrollOffset < (-minTextSize * intervalIndex) / 2) {// 往上滑超过离开距离
            moveNext();
            // 移除一项，相对应的偏移要去掉一部分
            scrollOffset += minTextSize * intervalIndex;
        }
        lastTouchY = y2;// 最后坐标
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A press with no drag leaves the offset at 0, so no settle starts and no selection is
        // reported.
        if (Math.abs(scrollOffset) < 0.0001) {// 当按下坐标和抬起坐标相同的时候，不执行
            scrollOffset = 0;
            return;
        }
        startSettle();
    }

    private void startSettle() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // The timer is created lazily and dropped on detach, so a fresh one is needed after
        // reattaching.
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new MyTimerTask(handler);

        // Starts with no delay, then ticks every 10 ms until the Handler cancels the task.
        timer.schedule(timerTask, 0, 10);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A settle cut short at detach goes on where it stopped.
        if (timerTask != null) {
            // startSettle cancels the kept task and schedules a new one on a new timer, because
            // the old timer was cancelled at detach.
            startSettle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // timerTask is kept, so a settle under way resumes at the next attach.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }


}
