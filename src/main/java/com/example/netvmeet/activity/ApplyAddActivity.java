/*
 * Shows the user's saved app choices and commits them. loadData reads the saveApply, saveLocalApp
 * and applist tables. It lists every saveApply row whose visible is not "-1" and puts the count of
 * rows with visible "1" in the header button, which the adapter also receives. Tapping the header
 * saves saveApply, rebuilds saveLocalApp from it, extends applist, finishes and broadcasts a
 * refresh action.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.ApplyAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class ApplyAddActivity extends BaseActivity {
    private Tbl appListTbl, saveApplyTbl, localAppTbl;
    private ArrayList<Row> rows;
    private ListView listView;
    /**
     * Number of listed rows with visible "1"; it is shown in the header and passed to the adapter.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_add);

        bindViews();
        loadData();

        ApplyAdapter adapter = new ApplyAdapter(this, rows, t_head_text, MyApplication.languageCn ? "cn" : "en", count);
        listView.setAdapter(adapter);

    }

    private void bindViews() {
        t_back_text.setText(R.string.laun_menu_myApps);
        t_head_text.setVisibility(View.VISIBLE);
        t_head_text.setBackground(null);
        ViewGroup.LayoutParams params = t_head_text.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        t_head_text.setLayoutParams(params);
        t_head_text.setTextColor(Color.WHITE);
        t_head_text.setTextSize(15f);
        t_head_text.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.activity_apply_add_lv);

    }

    private void loadData() {
        saveApplyTbl = MyApplication.configSet.getTable("saveApply");
        saveApplyTbl.load();

        localAppTbl = MyApplication.configSet.getTable("saveLocalApp");
        localAppTbl.load();

        appListTbl = MyApplication.appConfigSet.getTable("applist");
        appListTbl.load();

        rows = new ArrayList<Row>();

        for (Row row : saveApplyTbl.rows) {
            String visible = row.getValue("visible");

            // Rows marked "-1" are left out of the list entirely; "1", "0" and any other value are
            // listed.
            if (visible.equals("-1")) {
                continue;
            }

            rows.add(row);

            if (visible.equals("1")) {
                count++;
            }
        }

        t_head_text.setText(getString(R.string.ensure) + "(" + count + ")");
    }

    private void saveChanges() {

        // saveLocalApp is rebuilt from scratch on each save rather than merged.
        localAppTbl.rows.clear();
        localAppTbl.rowMap.clear();

        for (Row r : saveApplyTbl.rows) {
            String visible1 = r.getValue("visible");
            // Rows of this type1 category are appended to applist whatever their visibility.
            if (r.getValue("type1").equals("第三类")) {
                appListTbl.addRow(r);
            }

            //不显示
            if (!"0".equals(visible1)) {
                continue;
            }
            Row r2 = createHiddenRow(r.getValue("rowid1"));
            localAppTbl.addRow(r2);
        }

        appListTbl.save();
        localAppTbl.save();
    }

    private Row createHiddenRow(String rid) {
        Row r = new Row();
        r.setValue("rowid1", rid);
        r.setValue("visible", "-1");
        return r;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.t_head_text:
                // saveApply is saved before saveChanges reads it, and the refresh broadcast is
                // sent after finish.
                saveApplyTbl.save();
                saveChanges();
                finish();
                Intent intent = new Intent();
                intent.setAction("iHN.chng.com.cn.Action_Apply_Refresh_Setting");
                sendBroadcast(intent);
                break;
        }
    }
}
