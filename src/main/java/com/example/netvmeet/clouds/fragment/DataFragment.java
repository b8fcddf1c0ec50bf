/*
 * Shows a fixed three-row list of data categories and opens DataActivity when the third row is
 * tapped. onCreateView inflates the list layout and fills items through loadItems. It then wraps
 * items in an IconStrListAdapter and attaches the click listener. loadItems must run before the
 * adapter is built, because the adapter receives items when it is constructed.
 */
package com.example.netvmeet.clouds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.clouds.DataActivity;
import com.example.netvmeet.util.ViewDataCreateUtil;

import java.util.ArrayList;

public class DataFragment extends Fragment{

    private ListView listView;
    private IconStrListAdapter adapter;
    private ArrayList<IconStrBean> items;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_app_analyze, null);
        listView = (ListView)view.findViewById(R.id.apply_analyze_list);
        loadItems();
        adapter = new IconStrListAdapter(getContext(), items);
        listView.setAdapter(adapter);
        bindItemClick();
        return view;
    }

    /**
     * Builds the rows from three parallel arrays: icon, label and a trailing int per row. All
     * three arrays must keep the same length and order. Every row here uses the same icon and a
     * value of 0.
     */
    private void loadItems() {
        items = ViewDataCreateUtil.createIconStrList(
                new int[]{
                        R.drawable.data_clouds_inner,
                        R.drawable.data_clouds_inner,
                        R.drawable.data_clouds_inner
                },
                new String[]{"公司资料","单位资料","我的资料"},
                new int[]{0,0,0}
        );
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DataActivity.class);
                // Only position 2, the third row, starts DataActivity. Taps on positions 0 and 1
                // reach default, and the intent is never used.
                switch (position) {
                    case 2://我的资料
                        startActivity(intent);
                    default:
                        break;
                }
            }
        });
    }

}
