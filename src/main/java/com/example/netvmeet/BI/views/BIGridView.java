/*
 * Builds a GridView that is already styled as two transparent columns and bound to the adapter
 * passed to its constructor. The constructor runs styleGrid and then setAdapter through
 * bindAdapter, so each instance can be used as a page as soon as it is created.
 */
package com.example.netvmeet.BI.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class BIGridView extends GridView {

    public BIGridView(Context context, BaseAdapter adapter) {
        super(context);
        bindAdapter(this, adapter);

        adapter.getCount();
    }

    private GridView styleGrid(GridView v) {
        v.setNumColumns(2);
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        // Spacing and padding are raw pixels, not dp, so the gaps look smaller on denser screens.
        v.setVerticalSpacing(20);
        v.setHorizontalSpacing(20);
        // A transparent selector hides the highlight drawn behind a touched cell.
        v.setSelector(new ColorDrawable(Color.TRANSPARENT));
        v.setBackgroundColor(Color.TRANSPARENT);
        v.setPadding(20, 0, 20, 0);
        return v;
    }

    private void bindAdapter(GridView v, BaseAdapter adapter) {
        styleGrid(v).setAdapter(adapter);
    }
}
