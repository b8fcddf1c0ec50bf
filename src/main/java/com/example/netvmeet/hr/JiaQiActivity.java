/*
 * Shows a leave-query screen. onCreate binds the list view, builds two fixed leave records, then
 * turns them into display rows and hands them to a CommonListAdapter together with a header row
 * and two fixed annual-leave rows. The call order matters: loadLeaveData reads listView and both
 * record fields, so those must be set first.
 */
package com.example.netvmeet.hr;

import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.commonView.adapter.CommonListAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * 假期查询的界面
 *
 */
public class JiaQiActivity extends BaseActivity {

    private ListView listView;

    private Row restLeave;

    private Row personalLeave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jia_qi);

        initViews();

        initLeaveRecords();

        loadLeaveData();

    }

    private void loadLeaveData() {

        // pre_cols are the keys that buildLeaveRow writes into each record, and cols are the
        // labels shown for them, matched by index.
        String[] pre_cols={"vacationTime","vationtype"};

        String[] cols={"请假时间","请假类型"};

        String[] key_values={"1",""};

        int[] styles={7,7,7,7,7};

        Row row0=Row2ListUtil.buildRowWithDivider(9, "", "", MyApplication.macAddress, "1");
        Row row1=Row2ListUtil.buildRowWithDivider(7, "", "年休假总天数", "30", "");
        Row row2= Row2ListUtil.buildRowWithDivider(7, "", "年休假剩余天数", "25", "");

        ArrayList<Row> rows_rest= Row2ListUtil.buildRowsWithDivider(restLeave, pre_cols, cols, styles, key_values);
        ArrayList<Row> rows_personal= Row2ListUtil.buildRowsWithDivider(personalLeave, pre_cols, cols, styles, key_values);

        // Final display order is the header row, the total and remaining annual-leave rows, the
        // rest-leave rows, then the personal-leave rows.
        ArrayList<Row> rows=new ArrayList<Row>();
        rows.add(row0);
        rows.add(row1);
        rows.add(row2);
        rows.addAll(rows_rest);
        rows.addAll(rows_personal);

        showLeaveList(rows);

    }

    private void initLeaveRecords() {

        restLeave=buildLeaveRow("2017-5-3","2017-5-5","3","调休假");

        personalLeave=buildLeaveRow("2017-5-15","2017-5-16","2","事假");
    }


    private void showLeaveList(ArrayList<Row> rows) {
        CommonListAdapter adapter=new CommonListAdapter(this,rows);
        listView.setAdapter(adapter);
    }

    private Row buildLeaveRow(String start, String end,String days,String type) {

        Row row = new Row();

        // For start "A", end "B" and days "3" this stores "A 至 B (3天)". The key must match the
        // first entry of pre_cols in loadLeaveData.
        row.setValue("vacationTime",start+" 至 "+end+" ("+days+"天)");

        row.setValue("vationtype",type);

        return row;
    }

    private void initViews() {
        t_back_text.setText("假期查询");

        // listView must be assigned here before loadLeaveData calls showLeaveList, which is why
        // initViews runs first in onCreate.
        listView=(ListView)findViewById(R.id.jiaQi_lv);
    }
}
