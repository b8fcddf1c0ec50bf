/*
 * Drives the outer search list: one row per attribute key, each with a translated title, an expand
 * icon and a nested grid of that key's values. Picks live in three shared places: the per-key
 * lists in Shared.selectedGroupValues and the static selectedNames and selectedGroups lists, which
 * are cleared whenever an adapter is built. Grid adapters created in getView change that state on
 * tap, and removeUnselected brings the per-key lists back in line after a removal in the header.
 */
package com.example.netvmeet.cloudstree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录联系人搜索列表Adapter
 *
 */
public class SearchUserAdapter extends BaseAdapter {

    private List<String> titles = new ArrayList<>();
    private List<Row> rows = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private SearchUserSelectGridAdapter selectGridAdapter;
    /**
     * Static and shared with the grid adapters and, by reference, with the header adapter: one
     * flat list of picked values in tap order.
     */
    public static List<String> selectedNames = new ArrayList<>();
    /**
     * Keys that currently have at least one picked value; the activity checks it to decide its
     * result.
     */
    public static List<String> selectedGroups = new ArrayList<>();
    /**
     * Per row position: false shows the value grid and true hides it; every position starts false,
     * so all grids open expanded.
     */
    private Map<Integer, Boolean> expandedStates = new HashMap<>();
    //paths集合的键值
    private ArrayList<String> groupKeys = new ArrayList<>();

    /**
     * Resets the static selections, then makes sure Shared.selectedGroupValues holds a list for every key,
     * so later get(key) calls never return null.
     */
    public SearchUserAdapter(Context context, List<String> titles, List<Row> rows) {
        // Static lists outlive any adapter, so each new search starts by clearing them.
        selectedNames.clear();
        selectedGroups.clear();
        this.context = context;
        this.titles = titles;
        this.rows = rows;
        //不同分组的展开情况
        for (int i = 0; i < titles.size(); i++) {
            expandedStates.put(i, false);
        }
        inflater = LayoutInflater.from(context);
        groupKeys.add("group");
        groupKeys.add("company");
        groupKeys.add("sex");
        groupKeys.add("nation");
        groupKeys.add("member");
        for(String key:groupKeys){
            if (! Shared.selectedGroupValues.containsKey(key)) {
                Shared.selectedGroupValues.put(key, new ArrayList<String>());
            }
        }
    }

    public void setSelectGridAdapter(SearchUserSelectGridAdapter selectGridAdapter) {
        this.selectGridAdapter = selectGridAdapter;
    }

    /**
     * For each key, removes at most one stored value that is absent from selectedNames and then
     * stops scanning that key; breaking right after the removal also keeps the for-each from going
     * on over a list it has just changed. Example: picks [A, B], a header tap removes A, leaving
     * [B]; the key holding A loses it, and its grid redraws it unhighlighted.
     */
    public void removeUnselected(List<String> selectedNames) {
        for(String key: groupKeys){
            for(String name:Shared.selectedGroupValues.get(key)){
                if(!selectedNames.contains(name)){
                    Shared.selectedGroupValues.get(key).remove(name);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AdapterViewHolder vh;
        if (convertView == null) {
            vh = new AdapterViewHolder();
             //分类item
            convertView = inflater.inflate(R.layout.lv_searchuser,parent,false);
            vh.title = (TextView) convertView.findViewById(R.id.lv_search_tv);
            vh.grid = (MyUserTreeGridView) convertView.findViewById(R.id.lv_search_grid);
            vh.expandIcon = (ImageView) convertView.findViewById(R.id.lv_expand_iv);
            convertView.setTag(vh);
        } else {
            vh = (AdapterViewHolder) convertView.getTag();
        }
        // Applies the saved state on every bind, because convertView may come from another
        // position with a different state.
        if (!expandedStates.get(position)) {
            vh.expandIcon.setImageResource(R.drawable.tree_ex);
            vh.grid.setVisibility(View.VISIBLE);
        } else {
            vh.expandIcon.setImageResource(R.drawable.tree_ec);
            vh.grid.setVisibility(View.GONE);
        }

        // Known keys get a Chinese title; any other key is shown as its raw text.
        String gName = titles.get(position);
        if(gName.equals("group")){
            gName = "总公司";
        }else if(gName.equals("company")){
            gName = "分公司";
        }else if(gName.equals("nation")){
            gName = "民族";
        }else if(gName.equals("sex")){
            gName = "性别";
        }else if(gName.equals("member")){
            gName = "政治面貌";
        }
        vh.title.setText(gName);
        // A fresh grid adapter on each bind rescans all rows for this key's values and shares the
        // header adapter, so taps reach the header.
        vh.grid.setAdapter(new SearchUserGridAdapter(titles.get(position), rows, context, selectGridAdapter));//二级
        final AdapterViewHolder finalHolder = vh;
        vh.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the icon and grid in place and records the new state, so later rebinds
                // keep it.
                if (!expandedStates.get(position)) {
                    finalHolder.expandIcon.setImageResource(R.drawable.tree_ec);
                    finalHolder.grid.setVisibility(View.GONE);

                    //分组收起，grid关闭
                    expandedStates.remove(position);
                    expandedStates.put(position, true);

                } else {
                    finalHolder.expandIcon.setImageResource(R.drawable.tree_ex);
                    finalHolder.grid.setVisibility(View.VISIBLE);
                    expandedStates.remove(position);
                    expandedStates.put(position, false);
                }
            }
        });
        return convertView;
    }

    class AdapterViewHolder{
        TextView title;
        GridView grid;
        ImageView expandIcon;

    }

}
