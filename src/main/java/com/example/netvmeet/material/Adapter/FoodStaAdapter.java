/*
 * Lists per-food pickup statistics, one row per FoodStatistics object, each showing the food's
 * name with its confirmed and pending counts.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.material.entity.FoodStatistics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单统计: one line per food with its collected and pending counts of today.
 */
public class FoodStaAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FoodStatistics> items;

    public FoodStaAdapter(Context context, HashMap<String, FoodStatistics> statisticsByFood) {
        this.context = context;
        // The values are copied into a list once, so entries later added to or removed from the
        // map do not show here; row order is the map's iteration order, which a HashMap does not
        // fix.
        this.items = new ArrayList<>(statisticsByFood.values());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.food_statistics_item, parent, false);
        }
        // Both counts are shown after a fixed label whatever their value, zero included.
        FoodStatistics item = items.get(position);
        ((TextView) convertView.findViewById(R.id.food_sta_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.food_sta_confirmed)).setText("\u5df2\u9886\u53d6: " + item.getConfirmedCount());
        ((TextView) convertView.findViewById(R.id.food_sta_pending)).setText("\u5f85\u9886\u53d6: " + item.getPendingCount());
        return convertView;
    }
}
