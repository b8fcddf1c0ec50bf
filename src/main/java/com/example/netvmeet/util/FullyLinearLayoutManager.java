/*
 * Sizes the RecyclerView to its content. onMeasure gets every adapter item from the recycler and
 * measures it against the parent's specs minus padding. Along the orientation it adds the item
 * sizes, and across it keeps the largest one. Each view goes back to the recycler right after it
 * is measured. An EXACTLY spec replaces the content total on its axis, and padding is added at the
 * end.
 */
package com.example.netvmeet.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * LinearLayoutManager that measures every item, so a RecyclerView inside a ScrollView
 * takes the full height (or width) of its content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Every item is measured, so the cost grows with the item count. With no items, the result
        // is just the padding unless a spec is exact. Example: vertical items 40, 60 and 50 tall
        // and 100, 120 and 80 wide give height 150 and width 120 before padding.
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            ViewGroup.LayoutParams p = view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            if (getOrientation() == VERTICAL) {
                height += view.getMeasuredHeight();
                width = Math.max(width, view.getMeasuredWidth());
            } else {
                width += view.getMeasuredWidth();
                height = Math.max(height, view.getMeasuredHeight());
            }
            recycler.recycleView(view);
        }
        // An exact spec wins over the content total; any other mode keeps the total computed
        // above.
        if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) width = widthSize;
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) height = heightSize;
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }
}
