/*
 * Shows one topic's appraisal results from a shared table named "appraiseresult_" plus the row id
 * in the intent. onCreate reads the intent and opens, creates or loads that table. It then lists
 * the cached rows or starts a file download. A broadcast receiver reloads the table and redraws
 * the list when this table's download succeeds. refreshList refills one rows list that a single
 * adapter holds.
 */
package com.example.netvmeet.pingjia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.pingjia.adapter.PJDetailAdapter;
import com.example.netvmeet.pingjia.helper.PJRowHelper;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 评价详情
 */
public class PJDetailActivity extends BaseActivity {

    private PJDetailAdapter adapter;
    private Tbl table;
    private DetailReceiver receiver;
    private ListView listView;
    private String rowId, tableName, topicId, commitMode;
    private ArrayList<Row> rows;
    private Row row;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_pjtext);
        initViews();
        initData();
        initReceiver();
        loadAppraiseTable();
        checkAppraiseData();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both success and failure broadcasts are heard. The receiver reloads only on success, but
        // it shows the refresh button again in either case.
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        filter.addAction("iHN.chng.com.cn.DOWNLOADFAIL");

        receiver = new DetailReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void initData() {
        rowId = getIntent().getStringExtra("rowid1");
        topicId = getIntent().getStringExtra("topicId");
        String rowStr = getIntent().getStringExtra("rowStr");
        commitMode = getIntent().getStringExtra("commitMode");
        // The row passed in goes to the adapter and supplies the fallback score in refreshList.
        row = new Row(rowStr);
        if (TextUtils.isEmpty(commitMode)) {
            commitMode = "匿名";
        }
    }

    private void loadAppraiseTable() {
        // tableName is reused by both download calls and by the receiver, which matches broadcasts
        // against tableName + ".dat".
        tableName = "appraiseresult_" + rowId;
        table = MyApplication.appraiseSet.getTable(tableName);
        // A missing table is registered in the shared set first, then fetched again and loaded. An
        // existing but empty table is only loaded from storage.
        if (table == null) {
            MyApplication.addTable(MyApplication.appraiseSet,
                    tableName);
            table = MyApplication.appraiseSet.getTable(tableName);
            table.load();
        } else {
            if (table.rows.size() == 0) {
                table.load();
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_pj_xq);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        t_back_text.setText("评价详情");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.t_head) {
            t_head.startAnimation(Util.createRotateAnimation(0,
                    360, 500));
            // The 500 ms delay equals the rotate animation's length, so the network check and
            // download start after the spin.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetTools.isNetworkAvailable(PJDetailActivity.this)) {
                        // The button is hidden while downloading, and DetailReceiver shows it
                        // again when a broadcast for this table arrives.
                        t_head.setVisibility(View.GONE);
                        DataTool.downloadRowFile(
                                tableName, "APPRAISESET",
                                PathType.pub, true);
                    } else {
                        Toast.makeText(
                                PJDetailActivity.this,
                                getString(R.string.net_No_internet),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }, 500);
        }
    }

    private void checkAppraiseData() {
        // With no cached rows, no adapter is bound until a download succeeds. Otherwise the cached
        // rows show at once and the button offers a re-download.
        if (table.rows.size() == 0) {
            t_head.setVisibility(View.GONE);
            DataTool.downloadRowFile(
                    tableName, "APPRAISESET",
                    PathType.pub, true);
        } else {
            t_head.setVisibility(View.VISIBLE);
            refreshList();
        }
    }

    class DetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String downloadMsg = intent
                    .getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
            // Broadcasts carry the finished file name, so other tables' downloads are ignored; for
            // example, rowId "42" only accepts "appraiseresult_42.dat".
            if (downloadMsg.equals(tableName + ".dat")) {
                t_head.setVisibility(View.VISIBLE);
                if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action)) {
                    table.load();
                    refreshList();
                }
            }
        }
    }

    private void refreshList() {
        // The same list instance is cleared rather than replaced, because the adapter built on the
        // first call keeps a reference to it and is only notified later.
        if (rows == null) {
            rows = new ArrayList<Row>();
        } else {
            rows.clear();
        }

        for (Row tableRow : table.rows) {
            // Only rows of the current topic are kept. An empty score is filled from the passed-in
            // row and written back onto the table row itself.
            if (tableRow.getValue("topicId").equals(topicId)) {
                String score = tableRow.getValue("score");
                if (TextUtils.isEmpty(score)) {
                    score = PJRowHelper.getScoreText(row);
                }
                tableRow.setValue("score", score);
                rows.add(tableRow);
            }
        }

        Collections.sort(rows, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Row row1 = (Row) o1;
                Row row2 = (Row) o2;
                String time1 = row1.getValue("rowCreatTime");
                String time2 = row2.getValue("rowCreatTime");
                long millis1 = DateTool.toMillis(time1);
                long millis2 = DateTool.toMillis(time2);

                // The difference is taken second minus first, the reverse of ascending order. Rows
                // created at 1000 ms and 3000 ms give 2000 for the pair (earlier, later), and
                // toCompareResult turns that into the int result.
                long timeLong = DateTool.toCompareResult(millis2 - millis1);
                return (int) (timeLong);
            }
        });

        if (adapter == null) {
            adapter = new PJDetailAdapter(PJDetailActivity.this, rows, row, commitMode);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
