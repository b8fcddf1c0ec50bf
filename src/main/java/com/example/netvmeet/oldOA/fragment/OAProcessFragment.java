/*
 * Shows a document's process tab as a list. The flows argument is split into items by
 * Separator.item, and each item is split on underscores into flow id, user name, time and content.
 * The resulting rows are bound to an OAProcessAdapter. readArguments must run before bindAdapter,
 * because the adapter takes the list that parsing fills.
 */
package com.example.netvmeet.oldOA.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.oldOA.adapter.OAProcessAdapter;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

/**
 * 正文 -- "流程"标签
 */
public class OAProcessFragment extends Fragment {
    private ListView listView;
    private OAProcessAdapter adapter;
    private ArrayList<Row> rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview, null);
        listView = (ListView) view.findViewById(R.id.listview1);
        listView.setDivider(null);
        readArguments();
        bindAdapter();
        return view;
    }

    private void bindAdapter() {
        adapter = new OAProcessAdapter(getActivity(), rows);

        listView.setAdapter(adapter);
    }

    private void readArguments() {
        String flows = getArguments().getString("flows");
        parseFlows(flows);
    }

    private void parseFlows(String flows) {
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            rows.clear();
        }
        // An empty or missing flows string leaves an empty list, so the adapter receives no items
        // rather than a null list.
        if (TextUtils.isEmpty(flows)) {
            return;
        }

        //注意split方法，这里特别需要注意，参数可以是字符串，也可以是正则表达式，如果要是正则表达式的话，即使以| ，等为分隔符的都应该进行转义
        String[] flowStrs = flows.split(Separator.item);
        for (String flowStr : flowStrs) {
            //格式: 流程号_用户名_时间_内容
            String[] vals = flowStr.split("_", 4);
            int length = vals.length;
            if (length > 3) {
                Row row = new Row();
                row.setValue("flowId", vals[0]);
                row.setValue("userName", vals[1]);
                row.setValue("datetime", vals[2]);
                row.setValue("content", vals[3]);
                rows.add(row);
            } else if (length == 3) {
                Row row = new Row();
                row.setValue("flowId", vals[0]);
                row.setValue("userName", vals[1]);
                row.setValue("datetime", vals[2]);
                row.setValue("content", "");
                rows.add(row);
            } else if (length == 2) {
                Row row = new Row();
                row.setValue("flowId", vals[0]);
                row.setValue("userName", vals[1]);
                row.setValue("datetime", "");
                row.setValue("content", "");
                rows.add(row);
            } else if (length == 1) {
                Row row = new Row();
                row.setValue("flowId", vals[0]);
                row.setValue("userName", "");
                row.setValue("datetime", "");
                row.setValue("content", "");
                rows.add(row);
            } else if (length == 0) {
                Row row = new Row();
                row.setValue("flowId", "");
                row.setValue("userName", "");
                row.setValue("datetime", "");
                row.setValue("content", "");
                rows.add(row);
            }


        }
    }
}
