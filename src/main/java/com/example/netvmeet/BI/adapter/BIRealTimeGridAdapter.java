/*
 * Feeds a grid from three parallel string lists, one cell per index: title, subtitle, and the coal
 * value shown after the fixed prefix 煤耗. getCount follows titles alone, so subtitles and
 * coalValues need at least as many entries, or getView throws IndexOutOfBoundsException. Each new
 * cell view is inflated once and its three TextViews are cached in a holder set as the view's tag,
 * so recycled views skip the lookups.
 */
package com.example.netvmeet.BI.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.ArrayList;

public class BIRealTimeGridAdapter extends BaseAdapter {

    private ArrayList<String> titles;
    private ArrayList<String> subtitles;
    private ArrayList<String> coalValues;

    private Context context;
    /**
     * Scratch reference reassigned on every getView call; it only points at the holder of the view
     * being bound, and nothing carries over between calls.
     */
    private GridCellHolder holder;

    public BIRealTimeGridAdapter(Context context, ArrayList<String> titles, ArrayList<String> subtitles, ArrayList<String> coalValues) {
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles ;
        this.coalValues = coalValues ;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_bi_real_time_grid_cell, null);
            holder = new GridCellHolder();
            holder.title = (TextView) convertView.findViewById(R.id.bi_gv_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.bi_gv_subtitle);
            holder.thirdTitle = (TextView) convertView.findViewById(R.id.bi_gv_thirdtitle) ;
            convertView.setTag(holder);
        } else {
            holder = (GridCellHolder) convertView.getTag();
        }

        // getItem returns the title at this position, so the cast to String holds.
        String title = (String) this.getItem(position);
        String subtitle = subtitles.get(position);
        String coalValue = coalValues.get(position) ;

        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        // For example, a coal value of "320" shows as 煤耗320.
        holder.thirdTitle.setText("煤耗" + coalValue);

        return convertView;
    }

    class GridCellHolder {
        TextView title;
        TextView subtitle;
        TextView thirdTitle ;
    }
}
