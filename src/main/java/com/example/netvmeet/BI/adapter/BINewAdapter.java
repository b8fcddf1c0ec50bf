/*
 * Binds BIChart items into two kinds of rows chosen by the chart's title: "PIE" rows hold a pie
 * chart, its data text and an inner-circle label, and "BARLINE" rows hold a line/bar view with
 * week, month and year radio buttons. getItemViewType drives both the layout inflated and the
 * holder fields bound, so a recycled view always carries a holder of the matching kind. When a
 * clickListener is set, each radio button click reports the button and its row position to it.
 */
package com.example.netvmeet.BI.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Views.InnerCircle;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BInew.Views.PieChart;
import com.example.netvmeet.R;

import java.util.ArrayList;

/**
 * 折线图和饼状图
 */
public class BINewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BIChart> charts;
    private ItemClickListener clickListener;
    /**
     * Shared scratch field that getView overwrites for each row it binds.
     */
    private ChartHolder holder;

    public BINewAdapter(Context context, ArrayList<BIChart> charts) {
        this.context = context;
        this.charts = charts;
    }

    @Override
    public int getItemViewType(int position) {
        BIChart chart = charts.get(position);
        String id = chart.getTitle();
        if ("PIE".equals(id)) {
            return 0;
        } else if ("BARLINE".equals(id)) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which is 0 or 1.
        return 2;
    }

    @Override
    public int getCount() {
        // A null chart list shows as an empty adapter rather than failing in getCount.
        if (charts == null) {
            return 0;
        }
        return charts.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        final BIChart chart = charts.get(position);

        if (view == null) {
            holder = new ChartHolder();
            switch (viewType) {
                case 0:
                    holder = new ChartHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.activity_bi_detail_item_pie, null);
                    holder.pieDataText = (TextView) view.findViewById(R.id.layout_pie_chart_data);
                    holder.pieChart = (PieChart) view.findViewById(R.id.pie_chart);
                    holder.innerCircle = (InnerCircle) view.findViewById(R.id.inner_circle);
                    break;
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.bi_line_bar_item_detail, viewGroup, false);
                    holder.lineBarView = (LineBarView) view.findViewById(R.id.bi_item_lineBarView);
                    holder.radioGroup = view.findViewById(R.id.bi_item_radioGoup);
                    holder.weekButton = (RadioButton) view.findViewById(R.id.radio_week);
                    holder.monthButton = (RadioButton) view.findViewById(R.id.radio_month);
                    holder.yearButton = (RadioButton) view.findViewById(R.id.radio_year);
                    break;
            }
            // Only the fields for the inflated type are filled; the other type's fields stay null
            // in this holder.
            view.setTag(holder);
        } else {
            holder = (ChartHolder) view.getTag();
        }
        switch (viewType) {
            case 0:
                //设置饼状图和表盘的信息
                holder.pieChart.setTextView(holder.pieDataText);
                // Labels and values come from the chart, but the inner circle gets a fixed label
                // and the fixed number "68810.3" regardless of the chart.
                holder.pieChart.setPieString(chart.getLabels());
                holder.pieChart.setDataSet(chart.getValues());
                holder.innerCircle.setInText(context.getString(R.string.dPDeatil_pie_innerCircle_des) + ":");
                holder.innerCircle.setInDecilText("68810.3");
                break;
            case 1:
                holder.lineBarView.setLineBarObj(chart.getLineBar());
                // The chart's legend flag decides whether the period radio group is shown.
                if (!chart.getLineBar().isShowLegend()) {
                    holder.radioGroup.setVisibility(View.GONE);
                } else {
                    holder.radioGroup.setVisibility(View.VISIBLE);
                }
                // Listeners are set again on every bind, so a recycled row reports its current
                // position, not the one it was first created for.
                if (clickListener != null) {
                    holder.weekButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onClick(view, position);
                        }
                    });
                    holder.monthButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onClick(view, position);
                        }
                    });
                    holder.yearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onClick(view, position);
                        }
                    });
                }
                break;
        }
        return view;
    }

    public interface ItemClickListener {
        public void onClick(View view, int position);
    }

    /**
     * A single holder class serves both row types, grouped as pie fields and then line/bar fields.
     */
    private class ChartHolder {
        TextView pieDataText;
        PieChart pieChart;
        InnerCircle innerCircle;

        LineBarView lineBarView;
        View radioGroup;
        RadioButton weekButton;
        RadioButton monthButton;
        RadioButton yearButton;
    }
}
