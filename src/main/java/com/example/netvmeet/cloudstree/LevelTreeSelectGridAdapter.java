/*
 * Shows the chosen labels in a grid with repeating background colours. Tapping a label removes it
 * and asks the linked LevelTreeGridAdapter to resync its on/off states. setItems keeps the list it
 * is given, which is that adapter's own selectedItems, so the removal shows in both.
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

public class LevelTreeSelectGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts empty, so the grid shows no cells until setItems is called.
     */
    private List<String> items = new ArrayList<String>();
    private LevelTreeGridAdapter gridAdapter;

    public void setGridAdapter(LevelTreeGridAdapter gridAdapter) {
        this.gridAdapter = gridAdapter;
    }

    public LevelTreeSelectGridAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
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
        ViewHolder2 holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_tree_classify_detial_item, parent, false);
            holder = new ViewHolder2();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.tv_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // Repeats every six cells: rgb(202,248,175), rgb(251,236,180), the default,
        // rgb(251,236,180), the default, then rgb(202,248,175). For example, position 7 gives 7 %
        // 6 = 1, which is rgb(251,236,180).
        int color = Color.rgb(185, 228, 252);//默认颜色
        switch (position % 6) {
            case 0:
                color = Color.rgb(202, 248, 175);
                break;
            case 1:
                color = Color.rgb(251, 236, 180);
                break;
            case 2:
                break;
            case 3:
                color = Color.rgb(251, 236, 180);
                break;
            case 4:
                break;
            case 5:
                color = Color.rgb(202, 248, 175);
                break;
        }
        holder.textView.setText(items.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes by position from the shared list, then rebuilds the other grid's states
                // from what remains; setGridAdapter must have been called first.
                items.remove(position);
                gridAdapter.updateSelection(items);
                notifyDataSetChanged();
            }
        });
        holder.textView.setBackgroundColor(color);
        return convertView;
    }

    class ViewHolder2 {
        TextView textView;//显示文本
    }

}
