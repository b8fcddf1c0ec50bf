/*
 * Lists news grouped by day: each outer row shows a date header and a nested RecyclerView with
 * that day's rows. setData takes a map from a date key to its rows, copies the keys into dateKeys
 * and refreshes; the adapter reports zero rows until setData is first called. getView formats the
 * header from the first row's "timeStamp" and hands the whole group to a new
 * NewsContentDetailAdapter.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.tbl.RecycleViewDivider;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsContentAdapter extends BaseAdapter {
    private Context            context;
    private NewsGroupViewHolder holder;
    private HashMap<String, ArrayList<Row>> groupedRows;

    /**
     * Copied from the map's key set, so row order follows HashMap iteration order, not date order.
     */
    private ArrayList<String> dateKeys;
    @Override
    public Object getItem(int position) {
        return getDateKey(position);
    }
    public NewsContentAdapter(Context context) {
        this.context = context;
    }

    public void setData(HashMap<String, ArrayList<Row>> data) {
        this.groupedRows = data;

        this.dateKeys = new ArrayList<>(data.keySet());

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (groupedRows == null) {
            return 0;
        }

        return dateKeys.size();
    }

    public String getDateKey(int position) {
        return  dateKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_gong_hui_news_item, null);
            holder = new NewsGroupViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.gong_hui_time);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.gong_hui_recyview);
            // The layout manager is set once at inflation; recycled views keep it.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Added once per item view, so a recycled item does not stack another divider.
            holder.recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL));
            convertView.setTag(holder);
        }
        else {
            holder = (NewsGroupViewHolder) convertView.getTag();
        }

        // 获取到所有的新闻, 还需要拿到所有的新闻属于哪一天的
        String date = DateTool.formatDate(groupedRows.get(getDateKey(position)).get(0).getValue("timeStamp"));
        holder.timeText.setText(date);

        // A fresh detail adapter is attached on every bind, replacing the one a recycled view
        // held.
        holder.recyclerView.setAdapter(new NewsContentDetailAdapter(context, groupedRows.get(getDateKey(position))));

        return convertView;
    }

    class NewsGroupViewHolder {
        TextView     timeText;
        RecyclerView recyclerView;
    }



}
