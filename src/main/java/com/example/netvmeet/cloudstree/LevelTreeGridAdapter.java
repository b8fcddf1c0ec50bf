/*
 * Grid of selectable label strings, linked to a LevelTreeSelectGridAdapter that shows the chosen
 * ones. selectedMap holds each label's on/off state. A tap flips that state, adds or removes the
 * label in selectedItems, restyles the cell directly, and hands selectedItems to the select
 * adapter. Both adapters then hold the same list object, so removing an item there also changes
 * selectedItems here. updateSelection is the reverse path, which the select adapter calls after a
 * removal. State is keyed by text, so duplicate labels share one state.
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
import java.util.HashMap;
import java.util.List;

public class LevelTreeGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> items;//GridItems
    /**
     * Every item gets an entry in the constructor, so get never returns null for a listed item;
     * the Boolean unboxing at the click and bind steps relies on this.
     */
    private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();//选中的存储
    /**
     * Holds labels in the order they were tapped; this is the list shared with the select adapter.
     */
    private List<String> selectedItems;
    private LevelTreeSelectGridAdapter selectAdapter;

    /**
     * Marks each item as selected only if it is in the given list; labels in the list that are not
     * items are ignored.
     */
    public void updateSelection(List<String> selectedItems) {
        for (int i = 0; i < items.size(); i++) {
            if (selectedItems.contains(items.get(i))) {
                selectedMap.remove(items.get(i));
                selectedMap.put(items.get(i), true);
            } else {
                selectedMap.remove(items.get(i));
                selectedMap.put(items.get(i), false);
            }
        }
        notifyDataSetChanged();
    }

    //链接已选择项的Adapter
    public void setSelectAdapter(LevelTreeSelectGridAdapter selectAdapter) {
        this.selectAdapter = selectAdapter;
    }

    public LevelTreeGridAdapter(Context context, List<String> item) {
        this.inflater = LayoutInflater.from(context);
        this.items = item;
        for (int i = 0; i < items.size(); i++) {
            selectedMap.put(items.get(i), false);
        }
        selectedItems = new ArrayList<String>();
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
            holder.messageView = (TextView) convertView
                    .findViewById(R.id.tv_message);
            holder.closeView = (TextView) convertView
                    .findViewById(R.id.tv_x);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // The layout's close marker is hidden in this grid.
        holder.closeView.setVisibility(View.GONE);
        holder.messageView.setText(items.get(position));
        final ViewHolder2 viewHolder = holder;
        // The listener is set again on every bind, because a recycled cell may now show a
        // different position.
        holder.messageView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setSelectAdapter must have been called before any tap, because selectAdapter is
                // dereferenced below.
                if (!selectedMap.get(items.get(position))) {
                    selectedMap.remove(items.get(position));
                    selectedMap.put(items.get(position), true);
                    selectedItems.add(items.get(position));
                    // Restyles the tapped cell directly instead of calling notifyDataSetChanged.
                    viewHolder.messageView
                            .setBackgroundResource(R.drawable.tree_classify_detail_select_bg);
                    viewHolder.messageView.setTextColor(Color.WHITE);
                } else {
                    selectedMap.remove(items.get(position));
                    selectedMap.put(items.get(position), false);
                    selectedItems.remove(items.get(position));
                    viewHolder.messageView
                            .setBackgroundResource(R.drawable.tree_classify_detail_bg);
                    viewHolder.messageView.setTextColor(Color.BLACK);
                }
                selectAdapter.setItems(selectedItems);
            }
        });

        // Styling on bind comes from selectedMap, so recycled cells show the current state.
        if (selectedMap.get(items.get(position))) {
            holder.messageView
                    .setBackgroundResource(R.drawable.tree_classify_detail_select_bg);
            holder.messageView.setTextColor(Color.WHITE);
        } else {
            holder.messageView
                    .setBackgroundResource(R.drawable.tree_classify_detail_bg);
            holder.messageView.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    class ViewHolder2 {
        TextView messageView;//显示文本
        TextView closeView;//关闭
    }

}
