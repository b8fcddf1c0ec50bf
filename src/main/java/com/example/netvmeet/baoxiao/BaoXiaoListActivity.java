/*
 * Builds the entry menu for reimbursement as four icon-and-text rows and opens a different screen
 * for each tapped row. Sample detail data is set up before the list is built. Positions 2 and 3
 * open the same history screen, which tells them apart only by the "flag" extra it receives.
 */
package com.example.netvmeet.baoxiao;

import android.content.Intent;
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

public class BaoXiaoListActivity extends BaseActivity {

    private ListView listView;
    private IconStrListAdapter adapter;
    private ArrayList<IconStrBean> items;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_analyze);
        initViews();
        // Runs every time this menu is created, before any of the sub-screens can be opened.
        BaoXiaoUtil.initSampleDetails();
        loadItems();
        setupAdapter();
        setupItemClick();
    }

    private void initViews() {
        t_back_text.setText("报销");
        listView = (ListView) findViewById(R.id.apply_analyze_list);
    }


    private void loadItems() {
        // These three arrays run in parallel and must keep the same length and order. Their index
        // is the list position that the click switch handles. The right-arrow value is 1 only for
        // the second item.
        int[] iconIds = {R.drawable.app_baoxiao,R.drawable.app_baoxiao,R.drawable.app_baoxiao,R.drawable.app_baoxiao};
        String[] strIds = {"上传附件","待办列表","我的单据","我的审批"};
        int[] rightArrowShows = {0,1,0,0};
        items = ViewDataCreateUtil.createIconStrList(iconIds,strIds,rightArrowShows);
    }

    private void setupAdapter() {
        adapter = new IconStrListAdapter(this, items);
        listView.setAdapter(adapter);
    }


    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases follow the order of the arrays in loadItems, so reordering those arrays
                // means changing these cases too.
                switch (position){
                    case 0:
                        //上传附件
                        Intent intent = new Intent(BaoXiaoListActivity.this,BaoXiaoDaiBanActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        //待办列表
                        Intent  intent1 = new Intent(BaoXiaoListActivity.this,BaoXiaoShenPiActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        //我的单据
                        Intent  intent2 = new Intent(BaoXiaoListActivity.this,BaoXiaoHistoryActivity.class);
                        // "me" makes the history screen show the rows this device applied for
                        // whose result is no longer in approval.
                        intent2.putExtra("flag","me");
                        startActivity(intent2);
                        break;
                    case 3:
                        //我的审批
                        Intent  intent3 = new Intent(BaoXiaoListActivity.this,BaoXiaoHistoryActivity.class);
                        // Any value other than "me" makes the history screen show rows where this
                        // device is neither the applicant nor the current approver.
                        intent3.putExtra("flag","shenpi");
                        startActivity(intent3);
                        break;
                }
            }
        });
    }

}
