/*
 * A GridView preset as a seven-column calendar page: styleGrid sets the column count, spacing, a
 * transparent selector and the calendar background colour, then returns the grid so setupGrid can
 * attach the adapter in one chained call.
 */
package com.example.netvmeet.meetingcalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.example.netvmeet.R;

public class CalendarGrid extends GridView {

    public CalendarGrid(Context context, BaseAdapter adapter) {
        super(context);
        setupGrid(this, adapter);
    }

    private void setupGrid(GridView grid, BaseAdapter adapter) {
        styleGrid(grid).setAdapter(adapter);
    }

    private GridView styleGrid(GridView grid) {
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        grid.setVerticalSpacing(2);
        grid.setHorizontalSpacing(1);
        // A transparent selector keeps the default touch highlight from showing over cells.
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setBackgroundColor(getResources().getColor(R.color.calendar_background));
        return grid;
    }

}
