/*
 * Shows one record from the "oalist" table as a topic line above a list of labelled fields.
 * onCreate reads the record key "unid" and a CommitBean from the fragment arguments. onCreateView
 * inflates the layout, loads the table from MyApplication.oaLsSet and looks up the row by that
 * key. When a row is found, it sets the topic from the row's "zhuti" field and turns seven named
 * fields into list rows for an EmailContentAdapter.
 */
package com.example.netvmeet.newoa.lishi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.newoa.adapter.EmailContentAdapter;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.YiJianBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class SerchLSContentConfigFragment extends Fragment {
    private ListView lv;
    private TextView tv_topic;
    private EmailContentAdapter adapter;
    private List<YiJianBean> list;
    private Intent intent;
    private static final int TYPICAL_WORDS = 984;
    private String token;
    private String unid;
    private CommitBean commitBean;
    private Tbl tbl;
    private Row row;
    private ArrayList<Row> rowList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present and must hold "unid". A null bundle would throw here.
        Bundle bundle = getArguments();
        unid = bundle.getString("unid");
        commitBean = (CommitBean) bundle.getSerializable("commitBean");
        Log.e("unid",unid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_content_review_detail, null);
        initView(v);
        initData();
        tbl = MyApplication.oaLsSet.getTable("oalist");
        // The table is loaded before rowMap is read, so the lookup sees the loaded rows.
        tbl.load();
        row = tbl.rowMap.get(unid);
        // With no row keyed by unid in "oalist", the view stays empty.
        if (row == null) {
            return v;
        }
        tv_topic.setText(row.getValue("zhuti"));
        initList(row);
        initAdapter();
        return v;
    }

    private void initAdapter() {
        // The adapter wraps rowList, so initList must have filled it before this runs.
        adapter = new EmailContentAdapter(getActivity(), rowList);
        lv.setAdapter(adapter);
    }

    private void initList(Row r) {
        // The list is reused and cleared, so a second onCreateView call replaces the entries
        // instead of appending duplicates.
        if (rowList == null) {
            rowList = new ArrayList<>();
        } else {
            rowList.clear();
        }
        // names, remarks and textSizeeType are index-aligned with seven entries each. For example,
        // index 3 pairs "nigaoren" with the tab-padded label at remarks[3]. Keep all three the
        // same length when adding a field.
        String[] names = {"zhubanbumen", "ZSDW", "chaosongdanwei", "nigaoren", "shijian", "nodename", "proname"};
        String[] remarks = {"主办部门", "主送单位", "抄送单位", "\t拟稿人\t", "\t日\t\t期\t", "节点名称", "待办类型"};
        int[] textSizeeType = {0, 0, 0, 0, 0, 0,0};
        rowList.addAll(Row2ListUtil.buildRowsFromArrays(r, names, remarks,
                textSizeeType));
    }

    private void initData() {
        intent = new Intent("com.example.netvmeet.msgList.MsgMain");
    }


    private void initView(View v) {
        lv = (ListView) v.findViewById(R.id.car_lv);
        tv_topic = (TextView) v.findViewById(R.id.tv_topic);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

    }
}
