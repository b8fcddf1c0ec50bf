/*
 * A ListView that draws one extra header view over the top of the list and keeps it matched to the
 * first visible row. onMeasure sizes the header, and onLayout places it at the top and calls
 * configureHeader. configureHeader asks the adapter for one of three states: hidden, shown at the
 * top, or pushed up by the next section. dispatchDraw draws the header over the rows only while it
 * is marked visible. The adapter passed to setAdapter must implement PinnedHeaderAdapter.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

    /**
     * setPinnedHeaderView does not add this view as a child; its size comes from onMeasure, its
     * position from configureHeader, and it is drawn by dispatchDraw.
     */
    private View pinnedHeader;
    private int headerWidth;
    private int headerHeight;
    /**
     * Written by configureHeader and read by dispatchDraw; false until a state other than gone is
     * applied.
     */
    private boolean pinnedVisible;
    private PinnedHeaderAdapter headerAdapter;

    public interface PinnedHeaderAdapter {
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_VISIBLE = 1;
        public static final int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * 根据当前的位置对应的索引来决定pinnedHeader处体现的状态
         *
         * @param position 第一个槽的索引
         * @return 隐藏、可见或被顶起的状态
         */
        public int getHeaderState(int position);

        /**
         * 按槽的索引来配置headerView
         *
         * @param headerView 要配置的headerView
         * @param position   对应的索引
         * @param alpha      options的透明度，以体现移动效果
         */
        public void configureHeader(View headerView, int position, int alpha);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null != pinnedHeader) {
            // The header is placed at the list's own top-left, not at l and t, because drawChild
            // draws in the list's coordinates.
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            configureHeader(getFirstVisiblePosition());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != pinnedHeader) {
            // The header receives the same specs as the list, so it can be as wide as the list.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    /**
     * 设置pinnedHeader的View，此View会随着listview滚动而滚动
     *
     * @param view 固定在顶部的headerView
     */
    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (null != pinnedHeader) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for an adapter that does not implement
        // PinnedHeaderAdapter, and configureHeader needs a non-null adapter once a header is set.
        headerAdapter = (PinnedHeaderAdapter) adapter;
    }

    public void configureHeader(int position) {
        if (null == pinnedHeader) return;

        // 分别处理三种状态，可见，隐藏，于headerView互相顶
        int state = headerAdapter.getHeaderState(position);
        // A state value outside the three constants matches no case and leaves pinnedVisible as it
        // was.
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                pinnedVisible = false;
                break;
            }
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                // 设置可见，并显示位于顶部
                headerAdapter.configureHeader(pinnedHeader, position, MAX_ALPHA);
                // The header is laid out again only if it has moved, so a header that was pushed
                // up snaps back to the top.
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                }
                pinnedVisible = true;
                break;
            }
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                // 设置为与headerView互顶，使headerView即将滑出时逐渐次一当前，透明度递减
                View firstView = getChildAt(0);
                // With no rows on screen, the header state is left unchanged.
                if (null == firstView) return;
                int bottom = firstView.getBottom();
                // This local uses the laid-out height, while the layout call below uses the
                // measured height kept in this.headerHeight.
                int headerHeight = pinnedHeader.getHeight();
                int y;
                int alpha;
                // Example: header 60 px tall, first row ending at 45: y = -15 shifts the header up
                // 15 px, and alpha = 255 * 45 / 60 = 191. When the row's bottom reaches 0, alpha
                // reaches 0.
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }

                headerAdapter.configureHeader(pinnedHeader, position, alpha);
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
                }
                pinnedVisible = true;
                break;
            }
        }
    }

    // 透明度的最大值，0代表透明，maxAlpha代表不透明
    private static final int MAX_ALPHA = 255;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedVisible) {// 绘制可见的headerView
            // Drawing after super places the header above the rows, at the position set by the
            // last layout call.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }
}
