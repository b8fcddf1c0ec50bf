/*
 * A list adapter that shows each province name as a padded TextView and paints one chosen row with
 * a light highlight. A call to setSelectedPosition moves the highlight and redraws the list.
 */
package com.example.netvmeet.BIDemo.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Province name list of the heat map; the selected row is highlighted.
 */
public class provinceAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> names;
    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until one is
     * chosen.
     */
    private int selectedPosition = -1;

    public provinceAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Makes the ListView rebind its visible rows so the highlight moves right away.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
        // 8 dp becomes pixels here, so at density 2 the padding is 16 px on every side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(names.get(position));
        // Recycled rows may carry an old highlight, so every row gets its background set,
        // transparent when it isn't the selected one.
        text.setBackgroundColor(position == selectedPosition ? 0xffffe082 : 0x00000000);
        return text;
    }
}
