/*
 * A GridView that styles itself as two centred columns with a transparent selector and background.
 * Each of the three standard constructors applies this style directly; the adapter constructor
 * applies it through bindAdapter before setting the adapter.
 */
package com.example.netvmeet.scene.keyindex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class keyIndexGridView extends GridView {

    public keyIndexGridView(Context context) {
        super(context);
        styleGrid(this);
    }

    public keyIndexGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleGrid(this);
    }

    public keyIndexGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        styleGrid(this);
    }

    public keyIndexGridView(Context context, BaseAdapter adapter) {
        super(context);
        bindAdapter(this, adapter);
        adapter.getCount();
    }

    private void bindAdapter(GridView gridView, BaseAdapter adapter) {
        // styleGrid returns the view it was given, so this assignment keeps gridView pointing at
        // the same view.
        gridView = styleGrid(gridView);
        gridView.setAdapter(adapter);
    }

    /**
     * Returns its argument so that a caller can style the grid and go on using it in one
     * expression.
     */
    private GridView styleGrid(GridView gridView) {
        //  设置列数为2
        gridView.setNumColumns(2);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        //  去除选中背景
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //  去除背景
        gridView.setBackgroundColor(Color.TRANSPARENT);
        return gridView;
    }
}
