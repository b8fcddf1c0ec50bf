/*
 * Static helpers for BI screens: one flattens a map of float keys to lists into a single list
 * ordered by key, and the other fixes a ListView's height to the summed height of all its rows.
 */
package com.example.netvmeet.BI.BIReport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Util {

    /**
     * Keys are sorted ascending by Float natural order, and each key's list is appended whole, so
     * items keep their order within a key. With 3 keys and reversed true, start is 2 and i = 0,1,2
     * reads indices 2,1,0; with reversed false it reads 0,1,2. An empty map gives an empty list.
     */
    public static ArrayList<Object> flattenSortedValues(HashMap<Float, ArrayList<Object>> hashMap, boolean reversed) {
        ArrayList<Object> flatList = new ArrayList<>();
        Object[] values = hashMap.keySet().toArray();
        Arrays.sort(values);
        int start = reversed ? values.length - 1 : 0;

        for (int i = 0; i < values.length; i++) {
            flatList.addAll(hashMap.get(values[Math.abs(start - i)]));
        }

        return flatList;
    }

    /**
     * Without an adapter it does nothing. Otherwise it measures every row, reusing the previous
     * row as convertView, and adds one divider between each pair. For example, 3 rows of 40 px
     * with a 1 px divider give 120 + 2 = 122.
     */
    public static void setListViewHeightToContent(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at zero when the adapter is empty, so the height
        // becomes 0 rather than negative.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
