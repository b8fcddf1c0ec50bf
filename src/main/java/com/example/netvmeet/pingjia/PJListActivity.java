/*
 * Lists the appraisals this device takes part in, backed by the shared "appraiselist" table. The
 * table's rows list goes straight to the adapter, so changing the table and notifying the adapter
 * is how the screen updates. onCreate shows the cached rows or asks the server. fetchRemoteRows
 * queries rows whose members field matches this device's MAC address, rebuilds and saves the
 * table, and refreshes the badge. A broadcast or a result from a started screen only redraws the
 * same rows.
 */
package com.example.netvmeet.pingjia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.pingjia.adapter.PJListAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

/**
 * 评价列表
 */
public class PJListActivity extends BaseActivity {

    private PJListAdapter adapter;
    private Tbl table;
    private ListReceiver receiver;
    private ListView listView;
    /**
     * onActivityResult handles only results that carry this request code.
     */
    private int requestCode = 1231;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_pjlist);
        // RESULT_OK is set up front so the caller gets OK however this screen
        // is left.
        setResult(RESULT_OK);
        initReceiver();
        // loadTable must run before initAdapter, which binds table.rows. initViews must also come
        // first, because it finds the list view.
        loadTable();
        initViews();
        initAdapter();
        // With nothing cached, the button stays hidden until the server answers. Otherwise the
        // cached rows show and the button offers a refresh.
        if (table.rows.size() == 0) {
            fetchRemoteRows();
        } else {
            refreshAdapter();
            t_head.setVisibility(View.VISIBLE);
        }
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
            // The delay equals the 500 ms spin, so the request starts after the animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRemoteRows();
                }
            }, 500);
        }
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cnPJ");

        receiver = new ListReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void initAdapter() {
        // The adapter shares table.rows rather than a copy, so each later change to the table
        // appears after notifyDataSetChanged.
        adapter = new PJListAdapter(PJListActivity.this, table.rows);
        listView.setAdapter(adapter);
    }

    private void loadTable() {
        table = MyApplication.appraiseSet.getTable("appraiselist");
        // Loads from storage only when the in-memory table is empty, so rows already held in
        // memory are kept.
        if (table.rows.size() == 0) {
            table.load();
        }
    }

    public void fetchRemoteRows() {
        if (NetTools.isNetworkAvailable(this)) {
            t_head.setVisibility(View.GONE);
            // The condition joins set name, table name, field and value with the library
            // separators. It asks for a like search of rows whose members value matches this
            // device's MAC address.
            String prefix = "APPRAISESET" + Separator.section + "appraiselist" + Separator.section;
            String condition = prefix + "members" + Separator.keyValue + MyApplication.macAddress;
            GetDataInfo getInfo = new GetDataInfo(condition,
                    InfoType.SearchRowsLike, PathType.pub,
                    MyApplication.socketObj.getHost(),
                    MyApplication.socketObj.getPort(),
                    MyApplication.socketObj,
                    new ResultCallback() {
                        @Override
                        public void onResult(ArrayList<Row> resultRows) {
                            t_head.setVisibility(View.VISIBLE);
                            // An empty answer clears the table, and the save below then stores
                            // that empty state.
                            if (resultRows.size() == 0) {
                                table.rowMap.clear();
                                table.rows.clear();
                            } else {
                                for (Row row : resultRows) {
                                    // A locally recorded isSubmit of "1" is copied onto the
                                    // matching server row before the table is cleared, since the
                                    // lookup needs the old rowMap. For example, local row "7" with
                                    // isSubmit "1" keeps it even if the server row says "0".
                                    if (table.rowMap.containsKey(row
                                            .getValue("rowid1"))) {
                                        if (table.rowMap.get(
                                                row.getValue("rowid1"))
                                                .getValue("isSubmit")
                                                .equals("1")) {
                                            row.setValue("isSubmit",
                                                    "1");
                                        }
                                    }
                                }
                                table.rowMap.clear();
                                table.rows.clear();
                                for (Row row : resultRows) {
                                    // A row is kept only if it has an end time that has not
                                    // expired and its TIMING moment has passed. Rows without an
                                    // end time are dropped.
                                    if (!TextUtils.isEmpty(row.getValue("endTime"))) {
                                        if (DateTool.isNotExpired(row.getValue("endTime"))
                                                && DateTool.isPast(row.getValue("TIMING"))) {

                                            table.addRow(row);
                                        }
                                    }
                                }
                            }
                            // Runs in both branches, so the stored table always matches what the
                            // list shows. The badge is recomputed after the redraw.
                            table.save();
                            adapter.notifyDataSetChanged();
                            BadgeUtil.updateBadge(PJListActivity.this);
                        }
                    });
            SocketUtil.requestData(getInfo);
        } else {
            // The button is shown again so a retry is possible.
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(PJListActivity.this,
                    "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        t_back_text.setText("评价");
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_allpj_list);
        View view = LayoutInflater.from(this).inflate(
                R.layout.listview_head_divider_view, null);
        // The header is added as non-selectable, so it takes no clicks, but it still occupies list
        // position 0.
        listView.addHeaderView(view, null, false);
        listView.setHeaderDividersEnabled(false);
    }

    class ListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("iHN.chng.com.cnPJ".equals(action)) {
                // This only redraws the list; the table is not reloaded or fetched again.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 页面回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                String rowid1 = data.getStringExtra("rowid1");
                // The list is redrawn only when the returned id belongs to a row in the current
                // table. Other results are ignored.
                if (table.rowMap.containsKey(rowid1)) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
