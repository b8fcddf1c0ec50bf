/*
 * Keeps two ListViews scrolled together by giving each a scroll listener. The listener copies that
 * list's first visible position and the top offset of its first child to the other list through
 * setSelectionFromTop. Installing these listeners replaces any scroll listener already set on
 * either list. Positions are applied unchanged, so both lists need rows that correspond one to
 * one.
 */
package com.example.netvmeet.BITree.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

public class ListViewHelper {

    /***
     *   同步两个ListView的滚动位置
     * */
    public static void syncScroll(final ListView master, final ListView slave){

        //注册listView视图层级同步
        slave.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // The first child's top offset together with the first visible position fully
                    // describes the scroll position, so only that child is read.
                    View subView = view.getChildAt(0);
                    if (subView != null) {
                        int top = subView.getTop();
                        View mView = master.getChildAt(0);
                        int mTop = mView.getTop();
                        int position = view.getFirstVisiblePosition();
                        if (top != mTop) {
                            master.setSelectionFromTop(position, top);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View c = view.getChildAt(0);
                if (c == null) {
                    return;
                }
                int top = c.getTop();
                View mc = master.getChildAt(0);
                if (mc == null) {
                    return;
                }
                int mtop = mc.getTop();
                // A gap of 7 pixels or less leaves both lists alone. For example, a slave top of
                // -20 against a master top of -15 differs by 5 and changes nothing, while -20
                // against -10 realigns both to -20.
                if (mtop-7 >= top || top >= mtop+7) {
                    master.setSelectionFromTop(firstVisibleItem, top);
                    slave.setSelectionFromTop(firstVisibleItem, top);
                }
            }
        });
        //注册listView 视图层级同步
        master.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    View subView = view.getChildAt(0);
                    if (subView != null) {
                        // A state change to idle or touch-scroll realigns both lists to the master
                        // when the first rows' tops differ at all.
                        int top = view.getChildAt(0).getTop();
                        View mView = slave.getChildAt(0);
                        int mTop = mView.getTop();
                        int position = view.getFirstVisiblePosition();
                        if (top != mTop) {
                            master.setSelectionFromTop(position, top);
                            slave.setSelectionFromTop(position, top);
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View c = view.getChildAt(0);
                if (c == null) {
                    return;
                }
                int top = c.getTop();
                // The master's onScroll realigns both lists on every callback with no tolerance,
                // so the master's position is the one both lists end up with.
                master.setSelectionFromTop(firstVisibleItem, top);
                slave.setSelectionFromTop(firstVisibleItem, top);

            }
        });
    }
}
