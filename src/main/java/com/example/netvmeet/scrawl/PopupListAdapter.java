/*
 * Feeds a list with icon-and-title rows. A row layout is inflated only when the list offers no
 * view for reuse, then the title text and the icon, used as the background, are set on it.
 */
package com.example.netvmeet.scrawl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.List;

/** Rows of icon and title for the scrawl menu; icons and titles are parallel. */
public class PopupListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> icons;
    private final String[] titles;

    public PopupListAdapter(Context context, List<Integer> icons, String[] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The shorter source sets the row count, so 5 icons and 4 titles give 4 rows and no
        // position goes past the end of either.
        return Math.min(icons.size(), titles.length);
    }

    @Override
    public Object getItem(int position) {
        // The item is the title string, and the position serves as the item id.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_2, null);
        ((TextView) convertView.findViewById(R.id.text1)).setText(titles[position]);
        ((ImageView) convertView.findViewById(R.id.iv_week)).setBackgroundResource(icons.get(position));
        return convertView;
    }
}
