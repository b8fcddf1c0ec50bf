/*
 * A vertical index bar of initial letters that scrolls a ListView to the section under the finger.
 * The letters and their row positions come from the shared map Shared.indexByName. One of the init
 * methods must run first to set the list, a Handler and the letter popup view. onDraw rebuilds the
 * sorted letter list each time, puts two fixed symbols at the top and draws each entry in a 40-px
 * slot. onTouchEvent turns the touch y into a slot index with the same offset and slot height,
 * scrolls the list, and shows the letter in the popup while the finger is down.
 */
package com.example.netvmeet.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.util.Shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class QuickAlphabeticBar extends ImageButton {

    private ListView listView;
    private Handler handler;
    private List<String> letters;
    /**
     * Height requested when no exact height is given; computed in onDraw, so it is 0 until the
     * first draw.
     */
    int barHeight;
    int itemHeight;
    Paint paint = new Paint();
    /**
     * Pixels above the first slot; set in onDraw, and used with itemHeight to map a touch y to a
     * letter index.
     */
    int topOffset = 0;
    int barWidth = 23;
    /**
     * Static, so every bar shares the popup set by the most recent init call.
     */
    public static TextView fastPositionView;

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public QuickAlphabeticBar(Context context) {
        super(context);

    }

    /**
     * The three init methods differ only in where the popup TextView comes from. Each one takes a
     * sorted snapshot of the map's keys, which onDraw later rebuilds.
     */
    public void initFromView(View root, ListView list) {// 在拥有列表的页面dialog中初始化字母栏
        fastPositionView = (TextView) root.findViewById(R.id.fast_position);
        fastPositionView.setVisibility(View.INVISIBLE);// 初始化字母对应的单个字符显示view

        handler = new Handler();// 初始化handler
        Set<String> keySet = Shared.indexByName.keySet();// 获取拼音首字母的集合
        // The copy is sorted so the letters appear in string order whatever order the map keeps
        // its keys in.
        letters = new ArrayList<String>(keySet);
        Collections.sort(letters);
        this.listView = list;
    }

    public void initFromTextView(TextView fast_position, ListView list) {// 用给定的字母显示view初始化字母栏
        fastPositionView = fast_position;
        fastPositionView.setVisibility(View.INVISIBLE);

        handler = new Handler();
        Set<String> keySet = Shared.indexByName.keySet();
        letters = new ArrayList<String>(keySet);
        Collections.sort(letters);
        this.listView = list;

    }

    public void initFromActivity(Activity context, ListView list) {// 在另外的页面activity中初始化字母栏
        fastPositionView = (TextView) context.findViewById(R.id.fast_position);
        fastPositionView.setVisibility(View.INVISIBLE);

        handler = new Handler();
        Set<String> keySet = Shared.indexByName.keySet();
        letters = new ArrayList<String>(keySet);
        Collections.sort(letters);
        this.listView = list;

    }

    public boolean onTouchEvent(MotionEvent event) {
        int i = event.getAction();
        float y = event.getY();
        // Example: 26 letters plus the two symbols give 28 keys; at height 1120, topOffset = (1120
        // - 40 * 28) / 2 = 0. A touch at y = 95 gives index 2, the first letter after the symbols.
        int index = (int) ((y - topOffset) / itemHeight);// 根据索引项名来确定索引项位置
        // Slots outside the list skip scrolling, but the popup is still shown or hidden below.
        if (index > -1 && index < letters.size()) {// 防止越界
            String key = letters.get(index);
            if (Shared.indexByName.containsKey(key)) {// 获取首字母在原集合的位置
                // Map positions count data rows only, so the list's header view count is added to
                // reach the same row.
                int pos = Shared.indexByName.get(key);
                if (listView.getHeaderViewsCount() > 0) {
                    listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);// 滑动，显示到屏幕顶端距离为0
                } else {
                    listView.setSelectionFromTop(pos, 0);
                }
                fastPositionView.setText(letters.get(index));
            }
        }
        switch (i) {
            case MotionEvent.ACTION_DOWN:
                if (handler != null) {
                    // Visibility changes are posted to the Handler created during init rather than
                    // applied within the touch call.
                    handler.post(new Runnable() {
                        public void run() {
                            if (fastPositionView != null && fastPositionView.getVisibility() == View.INVISIBLE) {
                                fastPositionView.setVisibility(View.VISIBLE);// 显示采集的点对应的字母

                            }
                        }
                    });
                }
                break;

            case MotionEvent.ACTION_UP:
                if (handler != null)
                    handler.post(new Runnable() {
                        public void run() {
                            if (fastPositionView != null && fastPositionView.getVisibility() == View.VISIBLE) {
                                fastPositionView.setVisibility(View.INVISIBLE);// 隐藏对应项列表

                            }
                        }
                    });
                break;
        }
        // The return value comes from ImageButton's own touch handling.
        return super.onTouchEvent(event);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(); // 获取对应宽度
        int height = getHeight(); // 获取对应高度
        // The two symbols are removed before the keys are copied, so they are not sorted in with
        // the letters. They are then placed at the front of the list and put back into the map
        // with row -1.
        if (Shared.indexByName.containsKey("↑")) {// 判断缓存中是否含有索字字符
            Shared.indexByName.remove("↑");
            Shared.indexByName.remove("☆");
        }
        Set<String> keySet = Shared.indexByName.keySet();// 获取集合中的索引字符
        letters = new ArrayList<String>(keySet);// 根据索引字符初始化list集合
        Collections.sort(letters);
        letters.add(0, "↑");
        letters.add(1, "☆");
        Shared.indexByName.put("↑", -1);
        Shared.indexByName.put("☆", -1);

        this.itemHeight = 40;// 每一项的高度
        // Example: height 1200 with 28 keys gives topOffset = (1200 - 1120) / 2 = 40, centring the
        // slots; a view shorter than the slots gives a negative offset.
        this.topOffset = (height - itemHeight * Shared.indexByName.size()) / 2;
        // Read by the next onMeasure, so after a draw the bar's wrap height follows the number of
        // letters.
        this.barHeight = topOffset + itemHeight * letters.size();
        for (int i = 0; i < letters.size(); i++) {// 在画布上画字
            paint.setColor(Color.parseColor("#555555")); // 字体颜色
            paint.setTextSize(getContext().getResources().getDimension(R.dimen.quick_bar)); // 字体大小
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true); // 设置抗锯齿
            float xPos = width / 2 - paint.measureText(letters.get(i)) / 2; // 获取起始点的X位置（每个索引项居中显示）
            // Each letter's baseline sits at the bottom of its slot; slot i spans topOffset + 40 *
            // i to topOffset + 40 * (i + 1).
            canvas.drawText(letters.get(i), xPos, topOffset + itemHeight * (i + 1), paint);
            // reset clears every paint setting, which is why color, size, typeface and
            // antialiasing are set again on each pass.
            paint.reset();// 重置画笔
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            barWidth = widthSize;

        } else if (widthMode == MeasureSpec.AT_MOST) {
            // barWidth starts at 23 px and is clamped to the space offered; under UNSPECIFIED it
            // keeps its last value.
            barWidth = Math.min(barWidth, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            barHeight = heightSize;

        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Before the first draw barHeight is 0, so the bar takes the whole height offered.
            barHeight = barHeight > 0 ? Math.min(barHeight, heightSize) : heightSize;
        }

        setMeasuredDimension(barWidth, barHeight);
    }

}
