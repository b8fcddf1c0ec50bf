/*
 * Builds a list of finished quick approvals from the shared "ordera" table: rows created on other
 * devices whose isread is "1", sorted by creation time, with withdrawn rows deleted from the table
 * along the way. loadRows keeps the full result in pendingRows and copies it into rows, which is
 * the list the screen shows and the search box narrows. Every refresh path reruns loadRows and
 * hands rows to the adapter: a broadcast on either quick action, or a RESULT_OK from a started
 * activity. The scroll listener records where the list stopped, so that returning from a detail
 * screen can put the user back at the same spot.
 */
package com.example.netvmeet.quickapplication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.callback.StringCallback;
import com.example.netvmeet.listener.EditTextChangeListener;
import com.example.netvmeet.quickapplication.adapter.QuickRecordAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**快速流程历史记录
 */
public class QuickHistoryRecordActivity extends BaseActivity {

    private ListView listView;
    private QuickRecordAdapter adapter;
    private Tbl table;
    /**
     * Rows currently on screen. Item clicks index into this list, so it must match what the
     * adapter shows.
     */
    private ArrayList<Row> rows;
    /**
     * Full filtered and sorted set from the last loadRows. The search rebuilds rows from it
     * without touching the table.
     */
    private ArrayList<Row> pendingRows;

    private EditText searchEdit;
    private HistoryRefreshReceiver refreshReceiver;
    /**
     * First visible item index and its top offset, saved when scrolling stops and passed to
     * setSelectionFromTop after a detail screen returns.
     */
    private int scrollPosition = 0;
    private int scrollTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_history_record);

        registerActionReceiver();

        // The table is read from storage only when it holds no rows in memory.
        table = MyApplication.orderCarASet.getTable("ordera");
        if (table.rows.size() == 0)
            table.load();

        // initViews looks up listView, and loadRows creates rows, so both must run before the
        // adapter is built and attached.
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
                    // When no child is laid out, for example on an empty list, the offset falls
                    // back to 0.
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
        refreshReceiver = new HistoryRefreshReceiver();
        registerReceiver(refreshReceiver, filter);
    }

    private void loadRows() {
        // Clearing instead of reallocating keeps the same list objects across reloads.
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            rows.clear();
        }

        if (pendingRows == null) {
            pendingRows = new ArrayList<>();
        } else {
            pendingRows.clear();
        }

        for (Row row : new ArrayList<>(table.rows)) { // a copy: withdrawn rows are deleted below
            // Placeholder rows whose rowid1 is temp are never listed.
            if (row.getValue("rowid1").equals("temp")) {
                continue;
            }

            // Rows created by this device are left out, so only rows from other devices are
            // considered.
            if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
                continue;
            }

            // Only read rows appear; unread ones are skipped without change. A read row whose
            // result is withdrawn is removed from the table, and the table is saved once for each
            // such row.
            if (row.getValue("isread").equals("1")) {
                if (row.getValue("result").equals("撤回")) {
                    row.delete();
                    table.save();
                    continue;
                }
                pendingRows.add(row);
            }
        }

        Collections.sort(pendingRows, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Row left = (Row) o1;
                Row right = (Row) o2;

                String ltime = left.getValue("rowCreatTime");
                String rtime = right.getValue("rowCreatTime");

                // The comparator returns DateTool.toCompareResult of right minus left. For
                // example, left at 1000 ms and right at 3000 ms passes 2000, so with a sign-based
                // result the later row sorts first.
                long ltimestamp = DateTool.toMillis(ltime);
                long rtimestamp = DateTool.toMillis(rtime);

                return DateTool.toCompareResult(rtimestamp - ltimestamp);
            }
        });

        rows.addAll(pendingRows);
    }

    private void initViews() {
        t_back_text.setText("快速审批[已办]");
        listView = findViewById(R.id.listview1);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows, which after a search holds only the matches. The detail
                // screen receives the row's rowid1 and answers under request code 892.
                Intent intent = new Intent(QuickHistoryRecordActivity.this, QuickDetailActivity.class);
                intent.putExtra("rowid1", rows.get(position).getValue("rowid1"));
                startActivityForResult(intent, 892);
            }
        });

        searchEdit = findViewById(R.id.search_edit);
        initSearch();
    }

    private void initSearch() {
        searchEdit.addTextChangedListener(new EditTextChangeListener(new StringCallback() {
            @Override
            public void onResult(String content) {
                rows.clear();

                // Empty text restores every pending row.
                if (TextUtils.isEmpty(content)) {
                    rows.addAll(pendingRows);
                } else {
                    // Every listed field except result matches by substring. result must equal the
                    // text exactly, so typing only part of a result value finds nothing through
                    // that field.
                    for (Row row : pendingRows) {
                        //rowCreatTime(创建时间),department, nameAndDep, applicantName, departureTime(出发日期),
                        //returnTime(回车日期), peopleNo(同行人), reason, route(路线),
                        //range(出差天数), result(审批流程)
                        if (row.getValue("rowCreatTime").contains(content)
                                || row.getValue("department").contains(content) || row.getValue("nameAndDep").contains(content)
                                || row.getValue("applicantName").contains(content) || row.getValue("departureTime").contains(content)
                                || row.getValue("returnTime").contains(content) || row.getValue("peopleNo").contains(content)
                                || row.getValue("reason").contains(content) || row.getValue("route").contains(content)
                                || row.getValue("range").contains(content) || row.getValue("result").equals(content)) {
                            rows.add(row);
                        }
                    }
                }

                adapter.setRows(rows);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both branches refill rows with every pending row, whatever text is in the search
            // box.
            if (requestCode == 216) {
                loadRows();
                adapter.setRows(rows);
            } else if (requestCode == 892) {
                // Passes RESULT_OK on to the screen that started this one, then reloads and
                // restores the scroll spot saved by the scroll listener.
                setResult(RESULT_OK);
                loadRows();
                adapter.notifyDataSetChanged();
                listView.setSelectionFromTop(scrollPosition, scrollTop);
            }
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
    class HistoryRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadRows();
            adapter.setRows(rows);
        }
    }
}
