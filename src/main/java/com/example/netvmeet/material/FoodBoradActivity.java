/*
 * Shows a ranking of canteen foods by how many selection records refer to each one. The food and
 * selection tables come from MyApplication.canteenSet. Counts per foodId are built from the
 * selection table, and each food with at least one selection gets a selectionNumber value. The
 * list is then sorted in descending order and shown together with the grand total. The title bar's
 * right button starts a download of the selection file, and a broadcast receiver reloads and
 * re-ranks the list when that file arrives.
 */
package com.example.netvmeet.material;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.material.Adapter.FoodBoradAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FoodBoradActivity extends BaseActivity {
    private ListView listView;
    private FoodBoradAdapter adapter;
    private Tbl foodTable;
    private Tbl detailTable;
    private String tag = "FoodBoradActivity";
    private DownloadReceiver receiver;
    /**
     * Foods with at least one selection, in ranking order. computeSelection clears and refills
     * this same list in place.
     */
    private ArrayList<Row> rows;
    /**
     * Selection count for each foodId value.
     */
    private HashMap<String, Integer> counts;
    /**
     * Sum of all counts in rows, which is passed to the adapter.
     */
    private int total = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_borad);
        initViews();
        loadData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        filter.addAction("iHN.chng.com.cn.DOWNLOADFAIL");
        receiver = new DownloadReceiver();
        registerReceiver(receiver, filter);
        // setupList runs after loadData because it needs rows and total to be filled. The receiver
        // registered just above is unregistered in onDestroy.
        setupList();
    }

    private void setupList() {
        // A new adapter is built on each refresh because total is an int passed by value, so an
        // older adapter would keep the stale sum.
        adapter = new FoodBoradAdapter(this, rows, total);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void loadData() {
        foodTable = MyApplication.canteenSet.getTable("foodlist");
        detailTable = MyApplication.canteenSet.getTable("selectiondetails");
        // Each table is loaded from storage only when it holds no rows in memory.
        if (foodTable.rows.size() == 0) {
            foodTable.load();
        }
        if (detailTable.rows.size() == 0) {
            detailTable.load();
        }
        refreshRanking();
    }

    private void refreshRanking() {
        // computeSelection must fill rows before sortRows orders them.
        computeSelection();
        sortRows();
    }

    private void sortRows() {
        // Sorts in descending order of selectionNumber, with empty values counting as 0. For
        // example, comparing 7 with 3 gives 3 - 7 = -4, so the row with 7 comes first. Every row
        // in rows had this value written as an integer by computeSelection.
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row row, Row row2) {
                float sort1 = 0;
                if (!TextUtils.isEmpty(row.getValue("selectionNumber")))
                    sort1 = Integer.parseInt(row.getValue("selectionNumber"));
                float sort2 = 0;
                if (!TextUtils.isEmpty(row2.getValue("selectionNumber")))
                    sort2 = Integer.parseInt(row2.getValue("selectionNumber"));
                return (int) (sort2 - sort1);
            }
        });
    }

    private void computeSelection() {
        if (counts == null) {
            counts = new HashMap<String, Integer>();
        } else {
            counts.clear();
        }
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            rows.clear();
        }
        // For example, selection rows with foodId A, A and B give counts of A=2 and B=1. Rows with
        // an empty foodId are not counted.
        for (Row selectRow : detailTable.rows) {
            String key = selectRow.getValue("foodId");
            if (TextUtils.isEmpty(key)) continue;
            if (!counts.containsKey(key)) {
                counts.put(key, 0);
            }
            int value = counts.get(key) + 1;
            counts.put(key, value);
        }
        total = 0;
        for (Row food : foodTable.rows) {
            // Foods are matched to counts by their rowid1 value, and foods with no selections are
            // left out of the ranking.
            Integer selectionCount = counts.get(food.getValue("rowid1"));
            if (selectionCount == null) selectionCount = 0;
            if (selectionCount == 0) continue;
            // The count is written back into the food row, which is then passed to addRow, and the
            // table is saved once after the loop.
            food.setValue("selectionNumber", selectionCount + "");
            // With A=2 and B=1, total ends at 3.
            total += selectionCount;
            foodTable.addRow(food);
            rows.add(food);
        }
        foodTable.save();
    }

    private void initViews() {
        // t_back_text and t_head are inherited from BaseActivity.
        t_back_text.setText("美食排行榜");
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        t_head.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.foodBorad_lv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.t_head) {
            if (NetTools.isNetworkAvailable(this)) {
                // Clearing the listener blocks repeated downloads. The receiver restores it on a
                // failure broadcast or on success for selectiondetails.dat.
                t_head.setOnClickListener(null);
                DataTool.downloadRowFile("selectiondetails", "CANTEEN", PathType.unit, true);
            } else {
                Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed download only re-enables the refresh button, and the current ranking stays
            // on screen.
            if ("iHN.chng.com.cn.DOWNLOADFAIL".equals(intent.getAction())) {
                t_head.setOnClickListener(FoodBoradActivity.this);
                return;
            }
            String fileName = intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
            // Success broadcasts that name any other file are ignored.
            if ("selectiondetails.dat".equals(fileName)) {
                t_head.setOnClickListener(FoodBoradActivity.this);
                // The reload must come before refreshRanking so the counts use the new selection
                // rows. setupList then rebinds the list with the new total.
                detailTable.load();
                refreshRanking();
                setupList();
            }
        }
    }
}
