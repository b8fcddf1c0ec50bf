/*
 * Wires up a dashboard: grid cells are split into ViewPager pages of six, and list cells are
 * regrouped by ratio into a ListView. All the work happens once, in populate, which the
 * constructor calls; the pager, the indicator and the list view passed in get their adapters
 * there. The caller's listCells list is cleared and refilled in place with the regrouped order.
 */
package com.example.netvmeet.BI.views;

import android.content.Context;
import android.widget.ListView;

import com.example.netvmeet.BI.Util;
import com.example.netvmeet.BI.adapter.BIGridViewAdapter;
import com.example.netvmeet.BI.adapter.BIListViewAdapter;
import com.example.netvmeet.BI.adapter.ViewPageAdapter;
import com.example.netvmeet.BI.entities.GridViewCellObj;
import com.example.netvmeet.BI.entities.ListViewCellObj;

import java.util.ArrayList;
import java.util.HashMap;

public class DashBoard {

    private BIGridView gridView;
    private BIListViewAdapter listAdapter;
    private BIGridViewAdapter gridAdapter;
    private WrapContentViewPager viewPager;
    private ViewPageAdapter pageAdapter;
    private CircleIndicator indicator;
    private ListView listView;
    private Context context;

    private int index;
    private ArrayList<BIGridView> gridViews;

    private ArrayList<GridViewCellObj> gridCells;
    private ArrayList<ListViewCellObj> listCells;

    public DashBoard(Context context, WrapContentViewPager viewPager, CircleIndicator indicator, ListView listView, ArrayList<GridViewCellObj> gridCells, ArrayList<ListViewCellObj> listCells) {
        this.context = context;
        this.viewPager = viewPager;
        this.indicator = indicator;
        this.listView = listView;
        this.gridCells = gridCells;
        this.listCells = listCells;

        populate();
    }

    /**
     * For 14 grid cells the loop builds pages for indices 0 to 6, 6 to 12 and 12 to 14, giving
     * three pages; an empty list gives no pages.
     */
    private void populate() {
        index = 0;
        gridViews = new ArrayList<>(); //gridview的数组
        while (index < gridCells.size()) {
            if (index + 6 <= gridCells.size()) {
                gridAdapter = new BIGridViewAdapter(context, Util.copyRange(gridCells, index, (index + 6)));
                gridView = new BIGridView(context, gridAdapter);
                gridViews.add(gridView);
                index += 6;
            } else {
                // Final short page; adding 6 still moves index past the end, which ends the loop.
                gridAdapter = new BIGridViewAdapter(context, Util.copyRange(gridCells, index, gridCells.size()));
                gridView = new BIGridView(context, gridAdapter);
                gridViews.add(gridView);
                index += 6;
            }
        }

        pageAdapter = new ViewPageAdapter(gridViews);
        viewPager.setAdapter(pageAdapter);
        indicator.setViewPager(viewPager);

        groups.clear();
        // Cells that share a ratio value land in one group, in the order they appear in listCells.
        for (ListViewCellObj cell : listCells) {
            if (!groups.containsKey(cell.getRatio())) {
                ArrayList<Object> group = new ArrayList<>();
                group.add(cell);
                groups.put(cell.getRatio(), group);
            } else
                groups.get(cell.getRatio()).add(cell);
        }
        ArrayList values = Util.flattenValuesByKey(groups, false);
        // Safe to clear here because the groups still hold the same cell objects; the cast below
        // holds since only ListViewCellObj instances go into groups.
        listCells.clear();
        for (Object ob : values) {
            ListViewCellObj listViewCellObj = (ListViewCellObj) ob;
            listCells.add(listViewCellObj);
        }

        listAdapter = new BIListViewAdapter(context, listCells);
        listView.setAdapter(listAdapter);
    }

    /**
     * Declared after populate but initialised before the constructor body runs, so populate never
     * sees it null.
     */
    private HashMap<Float, ArrayList<Object>> groups = new HashMap<>();
}
