/*
 * Binds each Row of a list to a list item that shows the row's name and either a bar built from
 * its rongliang and gonglv values or a "gonglv/rongliang" text. Each inflated item gets a holder
 * that caches its child views, stored as the item's tag and reused when the list recycles the
 * view. One adapter-wide textMode flag picks bar or text for every row at once. A tap on any
 * item's frame flips the flag and calls notifyDataSetChanged, so every visible row rebinds in the
 * new mode.
 */
package com.example.netvmeet.realtimedata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.view.realtimeBar;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class realtimeAdapter extends BaseAdapter {
    private Context context;
    private List<Row> rows;
    /**
     * Shared by every row and false at start, so all rows first show the bar; only the click
     * listener in getView changes it.
     */
    private boolean textMode;

    /**
     * Caches the four child views of one inflated item, so a recycled item skips findViewById.
     */
    private class RealtimeItemHolder {
        TextView nameText;
        realtimeBar rateBar;
        TextView rateText;
        FrameLayout barFrame;
    }

    public realtimeAdapter(Context context, List<Row> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RealtimeItemHolder holder;
        if (convertView == null) {
            // Passing parent with attach set to false lets the root take the list's layout params,
            // while the list itself adds the view.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.realtime_listview_item, parent, false);
            holder = new RealtimeItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rateBar = (realtimeBar) convertView.findViewById(R.id.realtimeBar);
            holder.rateText = (TextView) convertView.findViewById(R.id.tv_fadian_gonglv);
            holder.barFrame = (FrameLayout) convertView.findViewById(R.id.framelayout);
            convertView.setTag(holder);
        } else {
            holder = (RealtimeItemHolder) convertView.getTag();
        }
        Row row = this.rows.get(position);
        holder.rateText.setVisibility(View.GONE);
        holder.nameText.setText(row.getValue("name"));
        // The bar gets rongliang first, gonglv second and a fixed 67904 third, each string
        // converted by parseFloatSafe.
        holder.rateBar.setValues(NumberHelper.parseFloatSafe(row.getValue("rongliang")), NumberHelper.parseFloatSafe(row.getValue("gonglv")), 67904.0f);
        // The text puts gonglv before rongliang, the reverse of the bar's argument order, each
        // passed through formatTwoDecimals.
        holder.rateText.setText(NumberHelper.formatTwoDecimals(row.getValue("gonglv")) + "/" + NumberHelper.formatTwoDecimals(row.getValue("rongliang")));
        // Both branches set both views, so a recycled item never keeps the visibility left by the
        // row it showed before.
        if (this.textMode) {
            holder.rateText.setVisibility(View.VISIBLE);
            holder.rateBar.setVisibility(View.GONE);
        } else {
            holder.rateText.setVisibility(View.GONE);
            holder.rateBar.setVisibility(View.VISIBLE);
        }
        final FrameLayout frameLayout = holder.barFrame;
        // Tapping the item toggles between bar and text display for all rows
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realtimeAdapter.this.textMode = !realtimeAdapter.this.textMode;
                // Rebinding every visible item is what applies the flipped flag to all rows, not
                // only to the tapped one.
                realtimeAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
