/*
 * Shows one topic's text entries, cached in the shared table "appraiseresult_" plus the row id
 * from the intent. Cached rows are bound at once. Otherwise fetchRemoteRows asks the server for
 * rows whose rowid1 matches the topic id, appends those that carry text, saves the table and binds
 * a new adapter. The header button repeats the fetch.
 */
package com.example.netvmeet.pingjia;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.pingjia.adapter.PJTextAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 评价详情
 */
public class PJTextNewActivity extends BaseActivity {

    private PJTextAdapter adapter;
    private Tbl table;
    private ListView listView;
    private String rowId, topicId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_pjtext);
        // Both extras must be read before loadAppraiseTable and fetchRemoteRows, which build the
        // table name and the query from them.
        rowId = getIntent().getStringExtra("rowid1");
        topicId = getIntent().getStringExtra("topicId");
        initViews();
        loadAppraiseTable();
        bindAdapter();
    }

    private void loadAppraiseTable() {
        table = MyApplication.appraiseSet.getTable(
                "appraiseresult_" + rowId);
        // A missing table is first registered in the shared set, then fetched and loaded. An
        // existing empty table is only loaded.
        if (table == null) {
            MyApplication.addTable(MyApplication.appraiseSet,
                    "appraiseresult_" + rowId);
            table = MyApplication.appraiseSet.getTable(
                    "appraiseresult_" + rowId);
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
        // The refresh button stays hidden until cached rows exist, a fetch returns or the network is unavailable.
        t_head.setVisibility(View.GONE);
        t_back_text.setText("详情");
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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The button is hidden while the request runs. The callback or the offline
                    // branch shows it again.
                    t_head.setVisibility(View.GONE);
                    fetchRemoteRows();
                }
            }, 500);
        }
    }

    private void bindAdapter() {
        // With no cached rows no adapter exists yet, so the list stays empty until a non-empty
        // answer arrives.
        if (table.rows.size() == 0) {
            fetchRemoteRows();
        } else {
            t_head.setVisibility(View.VISIBLE);
            adapter = new PJTextAdapter(
                    PJTextNewActivity.this, table.rows);
            listView.setAdapter(adapter);
        }
    }

    public void fetchRemoteRows() {
        if (NetTools.isNetworkAvailable(this)) {
            String prefix = "APPRAISESET\u2208appraiseresult_" + rowId + Separator.section;
            // The query asks for result rows whose rowid1 is like the topic id.
            String condition = prefix + "rowid1" + Separator.keyValue + topicId;
            GetDataInfo getInfo = new GetDataInfo(condition,
                    InfoType.SearchRowsLike, PathType.pub,
                    MyApplication.socketObj.getHost(),
                    MyApplication.socketObj.getPort(),
                    MyApplication.socketObj,
                    new ResultCallback() {
                        @Override
                        public void onResult(ArrayList<Row> resultRows) {
                            t_head.setVisibility(View.VISIBLE);
                            // An empty answer leaves the table and the list as they are; only the
                            // button returns.
                            if (resultRows.size() != 0) {
                                for (Row row : resultRows) {
                                    // Rows with empty text are skipped. The rest are appended to
                                    // the rows already in the table, which is not cleared first.
                                    if (TextUtils.isEmpty(row.getValue("text"))) {
                                        continue;
                                    } else {
                                        table.addRow(row);
                                    }
                                }
                                table.save();
                                // A new adapter is set each time rather than notifying the old
                                // one. This also covers the first fetch, when no adapter was
                                // bound.
                                adapter = new PJTextAdapter(
                                        PJTextNewActivity.this, table.rows);
                                listView.setAdapter(adapter);
                            }
                        }
                    });
            SocketUtil.requestData(getInfo);
        } else {
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(PJTextNewActivity.this,
                    "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
        }
    }
}
