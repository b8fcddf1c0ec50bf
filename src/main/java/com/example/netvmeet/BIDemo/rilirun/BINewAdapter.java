/*
 * A list adapter for the demo chart list that picks one of two row layouts per chart. Line and bar
 * rows inflate a layout and hand the chart's LineBarObj to its LineBarView. Pie rows build a
 * vertical layout in code with a title, a 250 dp PieRotateView and a label line. Recycled views
 * are reused only within their own type.
 */
package com.example.netvmeet.BIDemo.rilirun;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BInew.Views.PieRotateView;
import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo chart list: a "PIE" row shows its PieRotateBeanDemo as a rotatable pie under its title,
 * any other row its LineBarObj.
 */
public class BINewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BIChartDemo> charts;

    public BINewAdapter(Context context, ArrayList<BIChartDemo> charts) {
        this.context = context;
        this.charts = charts;
    }

    @Override
    public int getItemViewType(int position) {
        // The chart's title alone decides the row type, so a chart titled "PIE" must carry a
        // PieRotateBeanDemo.
        return "PIE".equals(charts.get(position).getTitle()) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView pass getView only a convertView built for the same type,
        // which the casts below rely on.
        return 2;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view rather than an exception.
        return charts == null ? 0 : charts.size();
    }

    @Override
    public Object getItem(int i) {
        return charts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BIChartDemo chart = charts.get(position);
        if (getItemViewType(position) == 1) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.bi_line_bar_item_detail, parent, false);
            }
            ((LineBarView) view.findViewById(R.id.bi_item_lineBarView)).setLineBarObj(chart.getLineBarObj());
            return view;
        }
        // The children are added in a fixed order (title 0, pie 1, legend 2), and the getChildAt
        // calls below depend on that order.
        if (view == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(new TextView(context));
            int height = (int) (250 * context.getResources().getDisplayMetrics().density);
            layout.addView(new PieRotateView(context, null), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            layout.addView(new TextView(context));
            view = layout;
        }
        PieRotateBeanDemo pie = chart.getPieRotateBean();
        ViewGroup layout = (ViewGroup) view;
        ((TextView) layout.getChildAt(0)).setText(pie.getTitle());
        ((PieRotateView) layout.getChildAt(1)).setPieRotate(pie);
        TextView legend = (TextView) layout.getChildAt(2);
        // The legend line takes no space when labels are off.
        legend.setVisibility(pie.isShowLabels() ? View.VISIBLE : View.GONE);
        if (pie.isShowLabels()) {
            StringBuilder text = new StringBuilder();
            List<String> labels = pie.getLabels();
            for (int i = 0; i < labels.size(); i++) {
                // Labels are joined with two spaces, each followed by its value, so labels A, B
                // with values 3 and 5 read "A 3.0  B 5.0".
                text.append(i > 0 ? "  " : "").append(labels.get(i)).append(' ').append(pie.getValues().get(i));
            }
            legend.setText(text);
            legend.setTextColor(pie.getTextColor());
        }
        return view;
    }
}
