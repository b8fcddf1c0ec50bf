/*
 * Binds a list of BIChart objects to rows, picking a row layout from each chart's title: BAR, PIE
 * or LINEBAR. getItemViewType maps those titles to types 0, 1 and 2, and getViewTypeCount reports
 * 3, so the list recycles a view only into rows of the same type. That keeps each cached holder
 * matching its row. Pie rows fill a pie chart, its centre text and a heading; line-bar rows pass
 * the chart's LineBarObj to a LineBarView; bar rows are left unbound.
 */
package com.example.netvmeet.BI.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Views.InnerCircle;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BInew.Views.PieChart;
import com.example.netvmeet.R;

import java.util.ArrayList;

public class BIRealTimeListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BIChart> charts;

    public BIRealTimeListAdapter(Context context, ArrayList<BIChart> charts) {
        this.context = context;
        this.charts = charts;
    }

    @Override
    public int getItemViewType(int position) {
        if("BAR".equals(charts.get(position).getTitle()))
            return 0;
        else if("PIE".equals(charts.get(position).getTitle()))
            return 1;
        else if("LINEBAR".equals(charts.get(position).getTitle()))
            return 2;
        // Any other title falls back to BaseAdapter's default of 0, so it is handled like a bar
        // row.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns, which is 2.
        return 3;
    }

    @Override
    public int getCount() {
        return charts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getChart(position);
    }

    public BIChart getChart(int position) {
        return charts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        BIChart chart = charts.get(position);

        // Bar rows get back the recycled convertView, or an empty placeholder view, with no binding.
        if(type == 0){
            // 柱状图在此不绘制,直接返回convertView
            if(convertView == null){
                convertView = new View(context);
            }
        }else if(type == 1){
            // Pie rows keep the data TextView, pie, inner circle and heading in a PieHolder, so a
            // recycled pie row is rebound without findViewById.
            PieHolder pieHolder = null ;
            if(convertView == null){
                pieHolder = new PieHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_bi_detail_item_pie, null);
                pieHolder.dataText = (TextView) convertView.findViewById(R.id.layout_pie_chart_data);
                pieHolder.pieChart = (PieChart) convertView.findViewById(R.id.pie_chart);
                pieHolder.innerCircle = (InnerCircle) convertView.findViewById(R.id.inner_circle);
                pieHolder.title = (TextView) convertView.findViewById(R.id.bi_pie_title) ; //饼状标题
                convertView.setTag(pieHolder);
            }else{
                pieHolder = (PieHolder) convertView.getTag();
            }
            // Everything from here runs on new and recycled views alike, so each call overwrites
            // whatever the previous chart set.
            pieHolder.pieChart.setTextView(pieHolder.dataText);
            pieHolder.pieChart.setDataSet(chart.getValues());

            // The centre text and the heading are fixed strings, set the same for every pie row
            // whatever the chart's values.
            pieHolder.innerCircle.setInText("总数:");
            pieHolder.innerCircle.setInDecilText("300.0");
            pieHolder.title.setText("装机容量"); //饼状标题

            pieHolder.pieChart.setPieString(chart.getLabels());

            return convertView;
        }else if(type == 2){
            LineBarHolder lineBarHolder = null ;
            if(convertView == null){
                lineBarHolder = new LineBarHolder() ;
                convertView = LayoutInflater.from(context).inflate(R.layout.bi_line_bar_item, null);
                lineBarHolder.lineBarView = (LineBarView) convertView.findViewById(R.id.bi_item_lineBarView);
                // Looked up as a plain View, since only its visibility is changed here.
                lineBarHolder.radioGroup = convertView.findViewById(R.id.bi_item_radioGoup) ;
                convertView.setTag(lineBarHolder);
            }else{
                lineBarHolder = (LineBarHolder) convertView.getTag() ;
            }
            LineBarObj lineBarObj = chart.getLineBar();
            // Hidden on every bind, new or recycled, so line-bar rows in this list never show the
            // radio group.
            lineBarHolder.radioGroup.setVisibility(View.GONE);
            lineBarHolder.lineBarView.setLineBarObj(lineBarObj);
        }
        return convertView;
    }

    private class LineBarHolder {
        LineBarView lineBarView;
        View radioGroup ;
    }

    private class PieHolder {
        PieChart pieChart;
        InnerCircle innerCircle;
        TextView dataText;
        TextView title;
    }
}
