/*
 * Binds GridViewCellObj items into grid cells showing title, subtitle, indicator icon, total, and
 * a compared figure whose text depends on a shared display mode. One GestureDetector and one
 * TapListener serve every cell: each touch first stores that cell's indicator in the listener and
 * then feeds the event to the detector. A confirmed single tap moves displayMode through three
 * states for all cells at once and re-binds them. A double tap opens BIDeatilActivity unless the
 * touched cell's indicator is NULL. The compared text color follows the indicator's color family.
 */
package com.example.netvmeet.BI.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.BI.BIDeatilActivity;
import com.example.netvmeet.BI.Util;
import com.example.netvmeet.BI.entities.GridViewCellObj;
import com.example.netvmeet.BI.entities.Indicator;
import com.example.netvmeet.R;

import java.util.ArrayList;

public class BIGridViewAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<GridViewCellObj> cells;

    private GestureDetector gestureDetector;

    private TapListener tapListener;
    /**
     * Scratch reference to the holder of the view currently being bound; getView overwrites it on
     * every call.
     */
    private GridCellHolder cellHolder;
    /**
     * 0 shows the compared amount, 1 the compared rate, and 2 the compared note in blue-gray.
     * toggleDisplayMode keeps it in 0..2.
     */
    private int displayMode = 0;

    public BIGridViewAdapter(Context context, ArrayList<GridViewCellObj> cells) {
        this.context = context;
        this.cells = cells;

        this.tapListener = new TapListener();
        // Built once and shared by every cell, so taps on different cells feed the same gesture
        // state.
        this.gestureDetector = new GestureDetector(context, tapListener);
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int i) {
        return cells.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_bi_grid_cell, viewGroup, false);

            cellHolder = new GridCellHolder();
            cellHolder.title = (TextView) view.findViewById(R.id.layout_grid_cell_title);
            cellHolder.subtitle = (TextView) view.findViewById(R.id.layout_grid_cell_subtitle);
            cellHolder.indicator = (ImageView) view.findViewById(R.id.layout_grid_cell_indicator);
            cellHolder.totalAmount = (TextView) view.findViewById(R.id.layout_grid_cell_total_amount);
            cellHolder.comparedAmount = (TextView) view.findViewById(R.id.layout_grid_cell_compared_amount);

            view.setTag(cellHolder);
        } else {
            cellHolder = (GridCellHolder) view.getTag();
        }

        final GridViewCellObj cell = cells.get(i);
        cellHolder.title.setText(cell.getTitle());
        cellHolder.subtitle.setText(cell.getSubtitle());
        // The icon is only replaced for real indicators. A recycled view may still hold an older
        // image, but the check below hides it when the indicator is NULL.
        if (cell.getIndicator() != Indicator.NULL) {
            cellHolder.indicator.setImageResource(Util.getIndicatorIcon(cell.getIndicator()));
        }
        cellHolder.totalAmount.setText(cell.getTotalAmount());

        if (displayMode == 0) {
            cellHolder.comparedAmount.setText(cell.getComparedAmount());
            // colorFor returns -1 for any indicator outside the six colored values. As an ARGB
            // int, -1 is opaque white.
            cellHolder.comparedAmount.setTextColor(colorFor(cell.getIndicator()));
        } else if (displayMode == 1) {
            cellHolder.comparedAmount.setText(cell.getComparedRate());
            cellHolder.comparedAmount.setTextColor(colorFor(cell.getIndicator()));
        } else {
            cellHolder.comparedAmount.setText(cell.getComparedNote());
            cellHolder.comparedAmount.setTextColor(context.getResources().getColor(R.color.bi_blue_gray));
        }

        if (cell.getIndicator() == Indicator.NULL) { // No indicator for this cell, so its icon is hidden.
            cellHolder.indicator.setVisibility(View.GONE);
        } else {
            cellHolder.indicator.setVisibility(View.VISIBLE);
        }

        view.setBackgroundResource(R.drawable.girdview_bi_cell_corner);

        // Storing the indicator before passing the event on means the double-tap handler sees the
        // cell that was actually touched. Returning true claims every event, so the detector
        // receives the full down/up sequence it needs to tell single from double taps.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tapListener.setIndicator(cell.getIndicator());
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        return view;
    }

    /**
     * The three checks cannot overlap, so at most one assignment runs. For example, ORANGE_UP
     * yields bi_orange.
     */
    private int colorFor(Indicator indicator) {
        int color = -1;

        if (indicator == Indicator.GREEN_DOWN || indicator == Indicator.GREEN_UP) {
            color = context.getResources().getColor(R.color.bi_green);
        }

        if (indicator == Indicator.ORANGE_DOWN || indicator == Indicator.ORANGE_UP) {
            color = context.getResources().getColor(R.color.bi_orange);
        }

        if (indicator == Indicator.RED_DOWN || indicator == Indicator.RED_UP) {
            color = context.getResources().getColor(R.color.bi_red);
        }

        return color;
    }

    private class GridCellHolder {
        TextView title;
        TextView subtitle;
        ImageView indicator;
        TextView totalAmount;
        TextView comparedAmount;
    }

    private void toggleDisplayMode() {
        // Cycles 0→1→2→0, and notifyDataSetChanged re-binds every visible cell in the new mode.
        displayMode = (displayMode + 1) % 3;
        notifyDataSetChanged();
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Holds the indicator of the most recently touched cell, set by the touch listener just
         * before each event.
         */
        private Indicator indicator;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (indicator != Indicator.NULL) {
                Intent biDetailActivity = new Intent(context, BIDeatilActivity.class);
                context.startActivity(biDetailActivity);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector calls this only after it has ruled out a double tap, so a double tap
            // does not also change the display mode.
            toggleDisplayMode();
            return super.onSingleTapConfirmed(e);
        }

        public void setIndicator(Indicator indicator) {
            this.indicator = indicator;
        }
    }
}
