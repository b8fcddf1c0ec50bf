/*
 * Shows the daily power-generation report. It has a gauge panel with day, month and year figures
 * for the current company, and a two-part list of companies with their values. onCreate builds the
 * views, fills the panel with zeros, hides the report and registers a broadcast receiver, then
 * requests the rfd and rfd_yx row files. When the socket layer broadcasts that rfd.dat has
 * arrived, or the user taps the refresh icon, refreshData rebuilds the report and both adapters
 * from the shared Tbl. It reloads that table first only when a network is available. Tapping a row
 * in the value list opens SingleFaDianActivity.
 */
package com.example.netvmeet.BITree.fadian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.BITree.fadian.adapter.FaDianTreeAdapter;
import com.example.netvmeet.BITree.fadian.adapter.FaDianTreeBaseAdapter;
import com.example.netvmeet.BITree.util.BITreeHelper;
import com.example.netvmeet.BITree.util.ListViewHelper;
import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.HintActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FaDianTreeActivity extends BaseActivity{
    private LinearLayout titleParent,reportLayout,firmLayout,namePanel;
    private ListView nameList, othersList;
    private FaDianTreeAdapter nameAdapter,fadianAdapter;
    private TextView titleText,dateSpaceText,monthText,yearText,monthRateText,yearRateText,unitText,dateText;
    private TextView tileText,emptyText;
    private RelativeLayout tileLayout;
    private ImageView tileImage;
    /** 通讯模块获取的数据 */
    private Tbl dataTable;
    /**
     * Row stored under the current company code in dataTable.rowMap, or null when that code is
     * absent. It is set only by refreshValues.
     */
    private Row currentRow;

    private NewDashboardView dashboardView;

    private FileReceiver receiver;
    /**
     * Whether the name column is widened. It starts false, so the first tap on the column header
     * widens it.
     */
    private boolean expanded;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_dian_tree);
        initTitleBar();
        // initViews must run before initDashboard and setReportVisible, which write into the views
        // it looks up. Swapping the order would throw on null fields.
        initViews();
        initDashboard();
        // The report stays hidden, with the empty text shown, until refreshValues finds the
        // current company's row.
        setReportVisible(false);
        // Registered before the download requests below. It is unregistered in onDestroy.
        registerFileReceiver();

        // load() is called on this table only in refreshData, which runs after an rfd.dat
        // broadcast or a refresh tap.
        dataTable = MyApplication.hanaSet.getTable("rfd");

        //创建目录： 日发电
        new File(DataTool.getRowDirPath("HANA","rfd")).mkdirs();
        //添加公共订阅文件
        DataTool.downloadRowFile("rfd", "HANA", PathType.pub, false);
        //创建目录
        new File(DataTool.getRowDirPath("HANA","rfd_yx")).mkdirs();
        //添加公共订阅文件
        DataTool.downloadRowFile("rfd_yx", "HANA", PathType.pub, false);

        // Opens the hint screen over this one while the fadianFirst preference is missing or true.
        showHintIfFirst();
    }
    private void showHintIfFirst(){
        // This class never writes the fadianFirst key. It only hands the key name to HintActivity
        // as shareParams.
        if(MyApplication.mainPref.getBoolean("fadianFirst",true)){
            Intent intent=new Intent(this,HintActivity.class);
            intent.putExtra("hintStr1","点击集团/公司/电厂数据");
            intent.putExtra("hintStr2","可查看更多");
            intent.putExtra("shareParams","fadianFirst");
            startActivity(intent);
        }
    }
    /**
     * Shows either the report and the company list, or the empty text, never both at once.
     */
    private void setReportVisible(boolean visible) {
        if (visible) {
            reportLayout.setVisibility(View.VISIBLE);
            firmLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            reportLayout.setVisibility(View.GONE);
            firmLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
    private void refreshData(){
        // With a network, the table is reloaded before the views are rebuilt. Without one, the
        // refresh icon is shown and a toast warns, and the report and lists are rebuilt from
        // whatever the table already holds.
        if(NetTools.isNetworkAvailable(this)){
            dataTable.load();
            refreshValues();
            setupAdapters();
        } else{
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(FaDianTreeActivity.this,"网络异常,请检查当前的网络连接",Toast.LENGTH_SHORT).show();
            refreshValues();
            setupAdapters();
        }
    }
    /**
     * Runs on every refresh, so new adapters replace the previous ones each time. Both read the
     * same dataTable.rows: the "Name" adapter fills the name list and the "rfd" adapter fills the
     * value list. Each is given the other as its linked adapter, and ListViewHelper ties the
     * scrolling of the two lists together.
     */
    private void setupAdapters(){
            fadianAdapter = new FaDianTreeAdapter("rfd",this, dataTable.rows, othersList, 4);
            othersList.setAdapter(fadianAdapter);
            nameAdapter = new FaDianTreeAdapter("Name",this, dataTable.rows, nameList, 4);
            nameList.setAdapter(nameAdapter);
            nameAdapter.setLinkedAdapter(fadianAdapter);
            fadianAdapter.setLinkedAdapter(nameAdapter);
            ListViewHelper.syncScroll(nameList, othersList);
            //节点点击监听，跳转到具体电厂
            fadianAdapter.setOnNodeClickListener(new FaDianTreeBaseAdapter.OnNodeClickListener() {
                @Override
                public void onClick(Node node, int depth) {
                        Intent intent=new Intent(FaDianTreeActivity.this,SingleFaDianActivity.class);
                        intent.putExtra("back_name",node.getName());
                        Row row=node.getRow();
                        intent.putExtra("rowid1",row.getValue("rowid1"));
                    startActivity(intent);
                }
            });
    }
    private void registerFileReceiver() {
       receiver = new FileReceiver();
       IntentFilter intentFilter = new IntentFilter();
       // onReceive matches this same action string again. Broadcasts with other actions never
       // reach it through this filter.
       intentFilter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
       registerReceiver(receiver, intentFilter);
    }
    class FileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if ("iHN.chng.com.cn.socket_getfileSuccess".equals(arg1.getAction())) {
                // Only a download reported as rfd.dat triggers a refresh. Any other file name is
                // ignored.
                if (arg1.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS").equals("rfd.dat")) {
                    refreshData();
                }
            }
        }
    }


    /**
     * 填入集团报表数据
     */
    public void refreshValues() {
        // currentRow is the current company's row, or null (report hidden) when the company code
        // is not in rowMap.
        String comCode = BITreeHelper.getComCode();
        //如果row表中包含此公司行
        if (dataTable.rowMap.containsKey(comCode)) {
            currentRow = dataTable.rowMap.get(comCode);// 当前公司行数据
        } else {
            currentRow = null;
        }
        if (currentRow == null) {
            setReportVisible(false);
        } else {
            setReportVisible(true);
            // The panel reads ZVALUE, MONVAL and YEARVAL as the day, month and year totals with
            // two decimals. It reads monthRate and yearRate as percentages.
            dateSpaceText.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("ZVALUE")));
            monthText.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("MONVAL")));
            yearText.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("YEARVAL")));
            monthRateText.setText(NumberHelper.formatPercent(currentRow.getValue("monthRate")));
            yearRateText.setText(NumberHelper.formatPercent(currentRow.getValue("yearRate")));
        }
    }



    /**
     * Sets up the gauge: a 270-degree arc starting at 135 degrees, a maximum of 200, a target of
     * 100, 10 major and 5 minor ticks, no text, and the needle at 0.
     */
    public void initDashboard() {
        List<HighlightCR> highlights = new ArrayList<HighlightCR>();
        // By integer division the first arguments evaluate to 135, 255 and 285.
        highlights.add(new HighlightCR(270 / 2, 120, Color.parseColor("#EE1C2D")));
        highlights.add(new HighlightCR(510 / 2, 30, Color.parseColor("#EEC900")));
        highlights.add(new HighlightCR(570 / 2, 120, Color.parseColor("#4CAF50")));
        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(highlights);
        dashboradBean.setSweepAngle(270);
        dashboradBean.setStartAngle(135);
        dashboradBean.setMajorTickCount(10);
        dashboradBean.setMinorTickCount(5);
        dashboradBean.setMaxValue(200);
        dashboradBean.setTargetValue(100);
        dashboradBean.setShowText(false);
        dashboardView.setDashboradBean(dashboradBean);
        dashboardView.setRealTimeValue(0.0F);
        // set title of dashboard
        titleText.setText("发电量");
        unitText.setText("(兆千瓦时)");
        // A local row of zeros fills the five number fields, so they show formatted zeros until
        // refreshValues writes real values.
        Row row = new Row();
        row.setValue("dayValue", "0");
        row.setValue("monthValue", "0");
        row.setValue("yearValue", "0");
        row.setValue("monthRate", "0");
        row.setValue("yearRate", "0");
        dateSpaceText.setText(NumberHelper.formatTwoDecimals(row.getValue("dayValue")));
        monthText.setText(NumberHelper.formatTwoDecimals(row.getValue("monthValue")));
        yearText.setText(NumberHelper.formatTwoDecimals(row.getValue("yearValue")));
        monthRateText.setText(NumberHelper.formatPercent(row.getValue("monthRate")));
        yearRateText.setText(NumberHelper.formatPercent(row.getValue("yearRate")));
    }

    private void initViews(){
        tileText=(TextView)findViewById(R.id.tv_lv_tile);
        tileText.setText("公司");
        tileLayout=(RelativeLayout)findViewById(R.id.tv_lv_tile_con);
        tileImage=(ImageView)findViewById(R.id.lv_tile_img);
        reportLayout=(LinearLayout)findViewById(R.id.firm_bi_report);
        firmLayout=(LinearLayout)findViewById(R.id.firm_lv1_parent);
        emptyText=(TextView)findViewById(R.id.tv_empty);

        // The listener runs only on a tap, which comes after namePanel has been assigned further
        // down.
        tileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded=!expanded;
                if(expanded){
                    // Expanded width is half of MyApplication.metricsWidth. For example, 1080
                    // gives 540. The collapsed width comes from the company_name_width dimension.
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(MyApplication.metricsWidth/2, LinearLayout.LayoutParams.MATCH_PARENT);
                    namePanel.setLayoutParams(layoutParams);
                    tileImage.setImageResource(R.drawable.expand_left);
                } else{
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.company_name_width),
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    namePanel.setLayoutParams(layoutParams);
                    tileImage.setImageResource(R.drawable.expand_right);
                }
            }
        });
        titleParent=(LinearLayout)findViewById(R.id.linear_tv_parent);
        // One header TextView is made per value column. All share a single LayoutParams of
        // company_fadian_numbers_width and are appended in this order.
        String[] titles = { "日发电量", "月累计发电量", "年累计发电量"};
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.company_fadian_numbers_width),
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (String title : titles) {
            TextView head_tv=new TextView(this);
            head_tv.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            head_tv.setLayoutParams(params);
            head_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.company_name_text_size));
            head_tv.setSingleLine();
            head_tv.setText(title);
            head_tv.setTextColor(getResources().getColor(R.color.firm_tree_head_tv));
            titleParent.addView(head_tv);
        }
        nameList=(ListView)findViewById(R.id.firm_names);
        namePanel=(LinearLayout)findViewById(R.id.lv_name_parent);
        othersList=(ListView)findViewById(R.id.firm_others);
        dashboardView = (NewDashboardView) findViewById(R.id.layout_bi_report_dashboard);
        titleText = (TextView) findViewById(R.id.layout_bi_report_dashboard_title);
        unitText = (TextView) findViewById(R.id.layout_bi_report_dashboard_title_unit);
        dateSpaceText = (TextView) findViewById(R.id.layout_bi_report_dashboard_date_space);
        dateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_date);
        // The date label shows yesterday's day of month. Calendar rolls back across months, so on
        // the first of a month it shows the previous month's last day, such as 30 or 31.
        Calendar date=Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH,-1);
        date.get(Calendar.DAY_OF_MONTH);
        dateText.setText(date.get(Calendar.DAY_OF_MONTH)+"日");
        monthText = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_space);
        yearText = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_space);
        monthRateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        yearRateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);
    }
    private void initTitleBar(){
        // t_back_text and t_head belong to BaseActivity. Here t_head becomes the refresh button
        // handled in onClick.
        t_back_text.setText("发电量");
        t_head.setOnClickListener(this);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.t_head:
                // The icon spins for 500 ms, and refreshData is posted with the same 500 ms delay,
                // so the reload starts as the spin ends.
                t_head.startAnimation(Util.createRotateAnimation(0.0F, 360.0F, 500));
                // The Handler is created in a click callback on the UI thread, so the posted
                // refreshData also runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                },500L);
                break;
            default:
                break;
        }
    }
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it stops delivering broadcasts once
        // this activity is destroyed.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
