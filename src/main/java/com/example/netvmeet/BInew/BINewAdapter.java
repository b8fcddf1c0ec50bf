/*
 * Supplies the dashboard list with one row per BIChart, choosing a pie layout or a line-and-bar
 * layout from the chart's title. getView inflates a layout only when no recycled view is passed
 * in, and caches the line-bar widgets in a ViewHolder2 kept as the view's tag. Chart data is bound
 * again on every call. Clicks on the week, month and year buttons go, with the row position, to
 * the listener set through setOnItemClickListener. That listener has to be set before rows are
 * bound for those buttons to respond.
 */
package com.example.netvmeet.BInew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BInew.Views.PieChart;
import com.example.netvmeet.R;

import java.util.ArrayList;

/**
 * 仪表盘首页页面adapter
 */
public class BINewAdapter extends BaseAdapter {

    private ArrayList<BIChart> charts;
    private Context context;
    /**
     * Overwritten by every getView call, so it refers only to the holder of the row currently
     * being bound.
     */
    private ViewHolder2 viewHolder;
    private OnChartClickListener itemClickListener;



    /**
     * Receives the clicked radio button itself, so the handler can tell week, month and year apart
     * by the view's id, along with the chart's adapter position.
     */
    public interface OnChartClickListener
    {
        void onClick(View view, int position);
    }



    public void setOnItemClickListener(OnChartClickListener listener){this.itemClickListener = listener;}

    public BINewAdapter(Context cxt, ArrayList<BIChart> data) {
        this.context = cxt;
        this.charts = data;
    }



    @Override
    public int getItemViewType(int position) {
        // The view type comes from the title text: "PIE" maps to 0 and "BARLINE" to 1. Any other
        // title falls back to BaseAdapter's default of 0 and is laid out as a pie.
        if ( "PIE".equals  (charts.get(position).getTitle()) ) {
            return 0; //饼图
        }

        if ("BARLINE".equals(charts.get(position).getTitle())) {
            return 1; //折线和柱状图
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        // A null list reports no rows, which keeps getItem and getView from being called on it.
        if (charts == null)
            return 0;
        return charts.size();
    }

    @Override
    public Object getItem(int position) {
        return charts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must cover every value getItemViewType returns, here 0 and 1, so a recycled view is only
     * handed back to a row of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        BIChart chartItem = charts.get(position);

        if(convertView == null){
            // Pie rows also get a holder tag, but its fields stay null; those rows look up their
            // PieChart by id instead.
            viewHolder = new ViewHolder2();
            switch (type) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.bi_line_bar_item,parent,false);
                    viewHolder.lineBarView = (LineBarView) convertView.findViewById(R.id.bi_item_lineBarView);
                    viewHolder.weekButton = (RadioButton) convertView.findViewById(R.id.radio_week);
                    viewHolder.monthButton = (RadioButton) convertView.findViewById(R.id.radio_month);
                    viewHolder.yearButton = (RadioButton) convertView.findViewById(R.id.radio_year);
                    break;
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_bi_detail_item_pie, parent, false);
                    break;
                default:
                    break;

            }
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder2) convertView.getTag();
        }

        switch (type) {
            case 1:
                viewHolder.lineBarView.setLineBarObj(chartItem.getLineBar());
                // Listeners are reset on every bind, replacing those left from the row this view
                // showed before recycling, so a click reports the current position.
                if(itemClickListener!=null){ //接口不为空，就设置监听
                    viewHolder.weekButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onClick(v,position);
                        }
                    });
                    viewHolder.monthButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onClick(v,position);
                        }
                    });
                    viewHolder.yearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onClick(v,position);
                        }
                    });
                }
                break;
            case 0:
                // Looked up on each bind because ViewHolder2 has no field for the pie chart.
                PieChart pie = (PieChart) convertView.findViewById(R.id.pie_chart);
                pie.setPieString(chartItem.getLabels());
                pie.setDataSet(chartItem.getValues());
                break;
            default:
                break;
        }

        return convertView;
    }


    private class ViewHolder2{
        LineBarView lineBarView;
        RadioButton weekButton;
        RadioButton monthButton;
        RadioButton yearButton;
    }



}
