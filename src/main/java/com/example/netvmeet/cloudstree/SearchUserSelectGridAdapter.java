/*
 * Shows the picked values as coloured chips in the search list header. setItems receives the
 * static selectedNames list itself, so the chips and the value grids share one list. Tapping a
 * chip removes that entry by position and asks the linked SearchUserAdapter to drop the matching
 * value from the per-key selections. setUserAdapter must be called before any chip is tapped.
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

import java.util.ArrayList;
import java.util.List;

/**
 *已选搜索条件(GridView)的Adapter
 *
 */
public class SearchUserSelectGridAdapter extends BaseAdapter {
    private List<String> selectedItems = new ArrayList<String>();
    private LayoutInflater inflater;
    private SearchUserAdapter userAdapter;

    public SearchUserSelectGridAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setUserAdapter(SearchUserAdapter userAdapter) {
        this.userAdapter = userAdapter;
    }

    public void setItems(List<String> items) {
        this.selectedItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return selectedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SelectItemHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_tree_classify_detial_item,parent,false);
            vh = new SelectItemHolder();
            vh.label = (TextView) convertView.findViewById(R.id.tv_message);
            convertView.setTag(vh);
        } else {
            vh = (SelectItemHolder) convertView.getTag();
        }
        //设置字体背景颜色
        int rem = position % 6;
        int complexColor = 0;
        // Cycles three colours over every six chips: remainder 0 or 5 gets the first, 1 or 3 the
        // second, 2 or 4 the third; position 8 gives remainder 2, so the third.
        if (rem == 0 || rem == 5) {
            complexColor = Color.rgb(202, 248, 175);
        } else if (rem == 1 || rem == 3) {
            complexColor = Color.rgb(251, 236, 180);
        } else {
            complexColor = Color.rgb(185, 228, 252);
        }
        vh.label.setText(selectedItems.get(position));
        vh.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index from the shared list, which is SearchUserAdapter.selectedNames
                // once setItems has run.
                selectedItems.remove(position);
                userAdapter.removeUnselected(selectedItems);
                notifyDataSetChanged();
            }
        });
        vh.label.setBackgroundColor(complexColor);


        return convertView;
    }

    class SelectItemHolder {
        TextView label;
    }
}
