/*
 * Builds the daily fuel report as a list of form rows and shows it through CommonListAdapter.
 * onCreate runs initViews, fillRow, loadRows and setupAdapter in that order, so the seed row and
 * the list exist before the adapter is created.
 */
package com.example.netvmeet.tianbao;

import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.commonView.adapter.CommonListAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

//  运营燃料日报
public class YunYingRanLiaoActivity extends BaseActivity {

    private ArrayList<Row> rows;
    private ListView listView;
    private Row row;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initViews();
        fillRow();
        loadRows();
        setupAdapter();
    }


    //设置adapter
    private void setupAdapter() {
         CommonListAdapter adapter = new CommonListAdapter(this,rows);
         listView.setAdapter(adapter);
    }

    //初始化row数据
    private void fillRow() {
        row = new Row();
        row.setValue("dep", "示例单位");
        row.setValue("dateTime", "2017-06-08");
    }


    private void loadRows() {
        // Parallel arrays: entry i of each describes form line i, giving five tags, five labels,
        // five units, five need flags and five divider types.
        String[] tag_s = {"dep","dateTime","inventory","DayCoal","DayCoalConsump"};
        String[] field_s = {"填报单位","日期","库存","日来煤","日耗煤"};
        String[] unit_s = {"","","吨","吨","吨"};
        // Here the first and fourth lines carry "1", the unit and the daily incoming coal.
        String[] needList = {"1","","","1",""};
        int [] dividerType = {7,7,0,0,0};

        rows = Row2ListUtil.buildRowsWithCn2AndDivider(row,tag_s,field_s,unit_s,dividerType,needList);

        //提交按钮
        Row tempRow = Row2ListUtil.buildRow(6,"submit","提交","");
        rows.add(tempRow);
    }

    private void initViews() {
        t_back_text.setText("运营燃料日报");
        listView = (ListView) findViewById(R.id.listview1);
        listView.setDivider(null);
    }
}
