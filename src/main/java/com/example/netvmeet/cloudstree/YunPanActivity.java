/*
 * Shows a one-item list titled with the fra_apply_Database string, the item carrying the "云盘"
 * label and the datebase icon.
 */
package com.example.netvmeet.cloudstree;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.util.ViewDataCreateUtil;

import java.util.ArrayList;

/**
 * @Description:云盘
 */
public class YunPanActivity extends BaseActivity {

    private ListView listView;
    private ArrayList<IconStrBean> iconStrBeanArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_pan);
        bindViews();
        // createData must run before the adapter is built, since the adapter takes
        // iconStrBeanArrayList.
        createData();
        IconStrListAdapter adapter = new IconStrListAdapter(this, iconStrBeanArrayList);
        listView.setAdapter(adapter);
        setupItemClick();
    }

    private void bindViews() {
        t_back_text.setText(R.string.fra_apply_Database);
        listView = (ListView) findViewById(R.id.apply_analyze_list);
    }


    private void setupItemClick() {
        // 条目点击暂无处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }


    private void createData() {
        // The three arrays are parallel and hold one entry each, so index 0 pairs the title, the
        // icon and a head icon of 0.
        String[] titles = { "云盘"};
        int[] icons = {R.drawable.datebase};
        int[] headIcons = { 0};
        iconStrBeanArrayList = ViewDataCreateUtil.createIconStrList(icons, titles, headIcons);
    }

}
