/*
 * Turns a list of Rows into bar rows for a ListView, in one of two layouts chosen by the mode
 * string given at construction. Mode "one" draws a single bar and number in each row's own colour.
 * Any other mode draws a signed value as a green bar on the right when it is positive, or a red
 * bar on the left otherwise. Tapping any row's bar area flips an adapter-wide flag that swaps bars
 * for number text in every row. The ascending flag is only stored and exposed; callers sort the
 * shared list themselves and then set the flag to refresh.
 */
package com.example.netvmeet.BITree.lirun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.scene.huanbao.view.percentView;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class RiLiRunBarAdapter extends BaseAdapter {

    /**
     * Held by reference, so when the caller sorts its list and notifyDataSetChanged runs, the rows
     * are shown in the new order.
     */
    private List<Row> rows;
    private Context context;
    /**
     * Any value other than "one" is treated as the two-sided mode. The mode never changes, so
     * recycled views always have the matching layout and holder fields.
     */
    private String mode;
    /**
     * A single flag for the whole adapter: when true, each row shows its number text and hides its
     * bars; when false, the reverse. It starts false.
     */
    private boolean showPercent;
    private boolean ascending; // true=up false=down,默认降序

    public boolean getAscending() {
        return ascending;
    }

    /**
     * Triggers a redraw even though getView does not read ascending, so callers must sort the rows
     * before calling this.
     */
    public void setAscending(boolean up) {
        this.ascending = up;
        notifyDataSetChanged();
    }

    public RiLiRunBarAdapter(List<Row> rows, Context context, String mode) {
        this.rows = rows;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order rather than row identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder2 viewHolder;

        // Holder lookups are done once per inflated view; the mode decides which bar fields are
        // filled, and the others stay null.
        if (convertView == null) {
            viewHolder = new ViewHolder2();
            if (mode.equals("one")) {
                view = LayoutInflater.from(context).inflate(R.layout.bitree_rilirun_onebar_item, parent, false);
                viewHolder.nameView = view.findViewById(R.id.tv_rilirun_bar_name);
                viewHolder.numberView = view.findViewById(R.id.tv_rilirun_bar_number);
                viewHolder.barView = view.findViewById(R.id.percent_rilirun_bar);
                viewHolder.barParent = view.findViewById(R.id.percent_rilirun_bar_parent);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.bitree_rilirun_twobar_item, parent, false);
                viewHolder.nameView = view.findViewById(R.id.tv_rilirun_bar_name);
                viewHolder.numberView = view.findViewById(R.id.tv_rilirun_bar_number);
                viewHolder.leftBarView = view.findViewById(R.id.percent_rilirun_bar_left);
                viewHolder.rightBarView = view.findViewById(R.id.percent_rilirun_bar_right);
                viewHolder.barParent = view.findViewById(R.id.percent_rilirun_bar_parent);
            }
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder2) view.getTag();
        }

        Row row = rows.get(position);
        if (mode.equals("one")) {
            if (!showPercent) {
                viewHolder.numberView.setVisibility(View.INVISIBLE);
                viewHolder.barView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.numberView.setVisibility(View.VISIBLE);
                viewHolder.barView.setVisibility(View.INVISIBLE);
            }
            viewHolder.nameView.setText(row.getValue("name"));
            // Rows in this mode need a parseable "color" value, since Color.parseColor throws
            // IllegalArgumentException otherwise; #00ffffff is a fully transparent background.
            String number = NumberHelper.formatTwoDecimals(row.getValue("number")) + "亿千瓦时";
            viewHolder.numberView.setText(number);
            viewHolder.numberView.setTextColor(Color.parseColor(row.getValue("color")));
            viewHolder.barView.setData(
                    NumberHelper.parseFloatSafe(row.getValue("maxnumber")),
                    NumberHelper.parseFloatSafe(row.getValue("number")),
                    Color.parseColor("#00ffffff"),
                    Color.parseColor(row.getValue("color")));
        } else {
            if (!showPercent) {
                viewHolder.numberView.setVisibility(View.INVISIBLE);
                viewHolder.rightBarView.setVisibility(View.VISIBLE);
                viewHolder.leftBarView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.numberView.setVisibility(View.VISIBLE);
                viewHolder.rightBarView.setVisibility(View.INVISIBLE);
                viewHolder.leftBarView.setVisibility(View.INVISIBLE);
            }
            viewHolder.nameView.setText(row.getValue("name"));
            String number = NumberHelper.formatTwoDecimals(row.getValue("number")) + "亿元";
            viewHolder.numberView.setText(number);
            // Zero falls into the else branch and is drawn red. Both bars are set on every bind,
            // the unused one to 0, so a recycled view never keeps the previous row's bar. For
            // example, -0.28 with maxnumber 2.86 gives a red left bar of 0.28 and an empty right
            // bar.
            if (NumberHelper.parseFloatSafe(row.getValue("number")) > 0) {
                viewHolder.numberView.setTextColor(ContextCompat.getColor(context, R.color.bi_green));
                viewHolder.rightBarView.setData(
                        NumberHelper.parseFloatSafe(row.getValue("maxnumber")),
                        NumberHelper.parseFloatSafe(row.getValue("number")),
                        Color.parseColor("#00ffffff"),
                        ContextCompat.getColor(context, R.color.bi_green));
                viewHolder.leftBarView.setProgressWithSide(
                        NumberHelper.parseFloatSafe(row.getValue("maxnumber")),
                        0,
                        Color.parseColor("#00ffffff"),
                        ContextCompat.getColor(context, R.color.bi_red),
                        "left");
            } else {
                viewHolder.numberView.setTextColor(ContextCompat.getColor(context, R.color.bi_red));
                viewHolder.leftBarView.setProgressWithSide(
                        NumberHelper.parseFloatSafe(row.getValue("maxnumber")),
                        Math.abs(NumberHelper.parseFloatSafe(row.getValue("number"))),
                        Color.parseColor("#00ffffff"),
                        ContextCompat.getColor(context, R.color.bi_red),
                        "left");
                viewHolder.rightBarView.setData(
                        NumberHelper.parseFloatSafe(row.getValue("maxnumber")),
                        0,
                        Color.parseColor("#00ffffff"),
                        ContextCompat.getColor(context, R.color.bi_green));
            }
        }

        // A new listener is attached on every bind and replaces the old one on recycled views; it
        // toggles showPercent for all rows, not just this one.
        viewHolder.barParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPercent = !showPercent;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * One holder serves both layouts: barView is filled only in mode "one", and leftBarView and
     * rightBarView only in the other mode.
     */
    private class ViewHolder2 {
        TextView nameView;
        TextView numberView;
        percentView barView, leftBarView, rightBarView;
        FrameLayout barParent;
    }
}
