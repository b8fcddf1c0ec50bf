package com.example.netvmeet.newemail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks for more rows when scrolled to its end (LoadListener.onLoad) and for a reload
 * when pulled down at its top (LoadListener.PullLoad). The owner calls loadComplete when done.
 */
public class MyListViewUtils extends ListView implements AbsListView.OnScrollListener {

    /** Pull distance in pixels that starts a reload. */
    private static final int PULL_DISTANCE = 150;

    public interface LoadListener {
        void onLoad();

        void PullLoad();
    }

    private LoadListener listener;
    private TextView footer;
    private boolean loading;
    private int lastVisible;
    private int totalCount;
    private float downY = -1;

    public MyListViewUtils(Context context) {
        super(context);
        init(context);
    }

    public MyListViewUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyListViewUtils(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setText("正在加载...");
        footer.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setInteface(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a load or reload: hides the footer and lets the next one start.
     */
    public void loadComplete() {
        loading = false;
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastVisible == totalCount && !loading && listener != null) {
            loading = true;
            footer.setVisibility(View.VISIBLE);
            listener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisible = firstVisibleItem + visibleItemCount;
        totalCount = totalItemCount;
    }

    // dispatchTouchEvent sees the whole gesture, also when a clickable row takes the touch
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !loading && listener != null) {
                    loading = true;
                    listener.PullLoad();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
