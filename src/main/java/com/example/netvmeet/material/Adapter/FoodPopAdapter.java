/*
 * Supplies the canteen popup list from two parallel lists, titles and icon resource ids, with one
 * row per title.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.ArrayList;

/**
 * The canteen menu popup: an icon and a title per entry.
 */
public class FoodPopAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> titles;
    private ArrayList<Integer> drawables;

    public FoodPopAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> drawables) {
        this.context = context;
        this.titles = titles;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the title string alone, not the title with its icon.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.food_pop_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.food_pop_title)).setText(titles.get(position));
        ImageView icon = (ImageView) convertView.findViewById(R.id.food_pop_icon);
        // Rows past the end of drawables get no icon set, so drawables may be shorter than titles
        // without an index error.
        if (position < drawables.size()) {
            icon.setImageResource(drawables.get(position));
        }
        return convertView;
    }
}
