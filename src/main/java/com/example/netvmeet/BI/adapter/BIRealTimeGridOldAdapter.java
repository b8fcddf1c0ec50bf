/*
 * Feeds a grid from two parallel string lists, showing the title and subtitle found at each index
 * in an older cell layout. The item count comes from titles alone, so subtitles must be at least
 * as long, or getView throws IndexOutOfBoundsException. New cell views are inflated once and their
 * TextViews are cached in a holder kept as the view's tag, which recycled views read back instead
 * of searching again.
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

public class BIRealTimeGridOldAdapter extends BaseAdapter {

    private ArrayList<String> titles;
    private ArrayList<String> subtitles;

    private Context context;
    /**
     * Reassigned on each getView call to the holder of the cell currently being bound; no state
     * carries over between calls.
     */
    private OldGridCellHolder holder;

    public BIRealTimeGridOldAdapter(Context context, ArrayList<String> titles, ArrayList<String> subtitles) {
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles ;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_bi_real_time_grid_cell_old, null);
            holder = new OldGridCellHolder();
            holder.title = (TextView) convertView.findViewById(R.id.bi_gv_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.bi_gv_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (OldGridCellHolder) convertView.getTag();
        }

        // getItem returns the title at this position, so the cast to String holds.
        String title = (String) this.getItem(position);
        String subtitle = subtitles.get(position);

        holder.title.setText(title);
        holder.subtitle.setText(subtitle);

        return convertView;
    }

    class OldGridCellHolder {
        TextView title;
        TextView subtitle;
    }
}
