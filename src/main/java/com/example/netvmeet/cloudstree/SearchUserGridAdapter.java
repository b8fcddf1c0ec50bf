/*
 * Supplies the grid of values for one attribute key, built once from the rows: each distinct
 * non-empty value of that column becomes a tappable label. A tap toggles the value in
 * Shared.selectedGroupValues and in the static lists of SearchUserAdapter. It then hands the flat
 * name list to the header adapter so the chosen values appear there. Highlighting is recomputed
 * from the shared map on every bind.
 */
package com.example.netvmeet.cloudstree;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索条件(GridView)的Adapter
 *
 */
public class SearchUserGridAdapter extends BaseAdapter {
    //所有搜索字段
    private List<String> items = new ArrayList<String>();
    /**
     * Column key read from each row, and also the key into Shared.selectedGroupValues, which must
     * already hold a list for it.
     */
    private String groupName;
    private LayoutInflater inflater;
    private Context context;

    //头部被选择的元素的Gridview的Adapter
    private SearchUserSelectGridAdapter selectGridAdapter;


    public SearchUserGridAdapter(String groupName, List<Row> rows, Context context,
                                 SearchUserSelectGridAdapter selectGridAdapter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupName = groupName;
        this.selectGridAdapter = selectGridAdapter;
        // Keeps first-seen order and skips empty and repeated values: column values M, F, M and
        // empty give items [M, F].
        for (Row row : rows) {
            String data = row.getValue(groupName);
            if (!row.getValue(groupName).equals("") && !items.contains(data)) {
                items.add(data);
            }
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GridItemHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_tree_classify_detial_item,parent,false);
            vh = new GridItemHolder();
            vh.label = (TextView) convertView.findViewById(R.id.tv_message);
            vh.closeIcon = (TextView) convertView.findViewById(R.id.tv_x);
            convertView.setTag(vh);
        } else {
            vh = (GridItemHolder) convertView.getTag();
        }
        // The close mark in this layout is not used by the value grid, so it is hidden on every
        // bind.
        vh.closeIcon.setVisibility(View.GONE);
        vh.label.setText(items.get(position));

        final GridItemHolder finalHolder = vh;
        vh.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the value in Shared.selectedGroupValues for this group. selectedNames is one flat
                // list across groups, so a value picked in two groups appears twice, and remove
                // drops only its first copy.
                if (!Shared.selectedGroupValues.get(groupName).contains(items.get(position))) {
                    Shared.selectedGroupValues.get(groupName).add(items.get(position));
                    finalHolder.label.setBackgroundResource(R.drawable.tree_classify_detail_select_bg);
                    finalHolder.label.setTextColor(Color.WHITE);
                    SearchUserAdapter.selectedNames.add(items.get(position));
                    // A key enters selectedGroups once, on its first picked value, and leaves it
                    // below when its last value is removed.
                    if(! SearchUserAdapter.selectedGroups.contains(groupName)){
                        SearchUserAdapter.selectedGroups.add(groupName);
                    }
                } else {
                    Shared.selectedGroupValues.get(groupName).remove(items.get(position));
                    finalHolder.label.setBackgroundResource(R.drawable.tree_classify_detail_bg);
                    finalHolder.label.setTextColor(Color.BLACK);
                    SearchUserAdapter.selectedNames.remove(items.get(position));
                    if(Shared.selectedGroupValues.get(groupName).size() == 0){
                        SearchUserAdapter.selectedGroups.remove(groupName);
                    }
                }
                // Passes the static list itself, not a copy, so the header adapter reads and later
                // changes the same list.
                selectGridAdapter.setItems(SearchUserAdapter.selectedNames);
            }
        });
        // Sets colours from the shared map rather than from taps, since recycled views and rebuilt
        // adapters must show picks made earlier.
        if (Shared.selectedGroupValues.get(groupName).contains(items.get(position))) {
            vh.label.setBackgroundResource(R.drawable.tree_classify_detail_select_bg);
            vh.label.setTextColor(Color.WHITE);
        } else {
            vh.label.setBackgroundResource(R.drawable.tree_classify_detail_bg);
            vh.label.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    class GridItemHolder {
        TextView label;
        TextView closeIcon;
    }

}
