/*
 * Lists quick-approval rows from the shared "ordera" table in one of two modes, chosen by the
 * intent's flag extra. With "me" it shows rows created on this device. With any other flag it
 * shows rows from other devices not yet marked read, and "danBan" also shows a header button that
 * opens QuickHistoryRecordActivity. In both modes placeholder rows are skipped, withdrawn rows are
 * deleted from the table, and the result is sorted by creation time. Broadcasts on either quick
 * action and RESULT_OK returns rerun loadRows, and the scroll position saved by the listener is
 * restored after a detail screen returns.
 */
package com.example.netvmeet.quickapplication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.quickapplication.adapter.QuickRecordAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**快速流程记录
 */
public class QuickRecordActivity extends BaseActivity {

    private ListView listView;
    private QuickRecordAdapter adapter;
    private Tbl table;
    private ArrayList<Row> rows;

    /**
     * Decides both the title and which rows loadRows keeps. A missing extra leaves it null, which
     * selects the non-"me" branch and the 我的申请 title.
     */
    private String flag;
    private RecordRefreshReceiver refreshReceiver;
    /**
     * First visible item index and its top offset, saved when scrolling stops and restored after a
     * detail screen returns.
     */
    private int scrollPosition = 0;
    private int scrollTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_record);

        // Must come first, because it sets table, which the size check below reads.
        loadIntentData();
        registerActionReceiver();

        // The table is read from storage only when it holds no rows in memory.
        if (table.rows.size() == 0)
            table.load();

        initViews();
        loadRows();

        adapter = new QuickRecordAdapter(this, table, rows);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // 滚动状态改变时调用
                // 正在滚动时回调，回调2-3次，手指没抛则回调2次。 scrollState = 2的这次不回调
                // 回调顺序如下
                // 第1次：scrollState = SCROLL_STATE_TOUCH_SCROLL(1) 滚动条正在滚动, 手指正按住ListView
                // 第2次：scrollState = SCROLL_STATE_FLING(2) 滚动条正在滚动, 手指抛了ListView
                // 第3次：scrollState = SCROLL_STATE_IDLE(0)   滚动条已停止
                if (arg1 == SCROLL_STATE_IDLE) {// 停止
                    scrollPosition = arg0.getFirstVisiblePosition();
                    // When no child is laid out, the offset falls back to 0.
                    scrollTop = arg0.getChildAt(0) == null ? 0 : arg0.getChildAt(0).getTop();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                // 滚动时调用
            }
        });
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.quick");
        filter.addAction("iHN.chng.com.cn.quick_me");
        refreshReceiver = new RecordRefreshReceiver();
        registerReceiver(refreshReceiver, filter);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        table = MyApplication.orderCarASet.getTable("ordera");
    }

    private void loadRows() {
        // Clearing instead of reallocating keeps the same list object across reloads.
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            rows.clear();
        }

        // With flag "me", rows created on this device are kept, read or not. With a null or any
        // other flag, rows from other devices whose isread is not "1" are kept.
        if ("me".equals(flag)) {//我的申请
            for (Row row : new ArrayList<>(table.rows)) { // a copy: withdrawn rows are deleted below
                if (row.getValue("rowid1").equals("temp")) {
                    continue;
                }

                if (!row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
                    continue;
                }

                // Withdrawn rows are deleted, and the table is saved once for each deleted row.
                if (row.getValue("result").equals("撤回")) {
                    row.delete();
                    table.save();
                    continue;
                }

                rows.add(row);
            }
        } else {
            // Iterates a copy for the same reason as the branch above.
            for (Row row : new ArrayList<>(table.rows)) {
                if (row.getValue("rowid1").equals("temp")) {
                    continue;
                }

                if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
                    continue;
                }

                // Read rows are left out here; QuickHistoryRecordActivity lists them.
                if (row.getValue("isread").equals("1")) {
                    continue;
                }

                if (row.getValue("result").equals("撤回")) {
                    row.delete();
                    table.save();
                    continue;
                }

                rows.add(row);
            }
        }


        Collections.sort(rows, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Row left = (Row) o1;
                Row right = (Row) o2;

                String ltime = left.getValue("rowCreatTime");
                String rtime = right.getValue("rowCreatTime");

                long ltimestamp = DateTool.toMillis(ltime);
                long rtimestamp = DateTool.toMillis(rtime);

                // Returns DateTool.toCompareResult of right minus left. For example, left at 1000
                // ms and right at 3000 ms passes 2000, so with a sign-based result the later row
                // sorts first.
                return DateTool.toCompareResult(rtimestamp - ltimestamp);
            }
        });
    }

    private void initViews() {
        // For example, flag "danBan" gives the my-work title and a visible header while loadRows
        // takes its non-"me" branch. Flag "me" gives the 我的申请 title and the device's own rows.
        if ("danBan".equals(flag)) {
            t_back_text.setText("快速审批[我的工作]");
            t_head.setBackgroundResource(R.drawable.sandian_bai);
            t_head.setVisibility(View.VISIBLE);
        } else {
            t_back_text.setText("我的申请");
        }

        listView = findViewById(R.id.listview1);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuickRecordActivity.this, QuickDetailActivity.class);
                // position indexes rows. The detail screen receives the row's rowid1 and answers
                // under request code 892.
                intent.putExtra("rowid1", rows.get(position).getValue("rowid1"));
                startActivityForResult(intent, 892);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 216) {
                loadRows();
                adapter.setRows(rows);
            } else if (requestCode == 892) {
                // Passes RESULT_OK on to the screen that started this one, then reloads and
                // restores the saved scroll spot.
                setResult(RESULT_OK);
                loadRows();
                adapter.notifyDataSetChanged();
                listView.setSelectionFromTop(scrollPosition, scrollTop);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // t_head is made visible only in danBan mode. It opens the read-rows history without a
        // request code, so returning from that screen does not pass through onActivityResult.
        if (v.getId() == R.id.t_head) {
            startActivity(new Intent(this, QuickHistoryRecordActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Reloads the list whenever either quick action broadcast arrives while the receiver is
     * registered.
     */
    class RecordRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRows();
            adapter.setRows(rows);
        }
    }
}
