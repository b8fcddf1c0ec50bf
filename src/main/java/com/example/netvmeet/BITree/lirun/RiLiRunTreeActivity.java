/*
 * Shows the daily-profit report: a dashboard summary for the current company plus a two-column
 * tree of companies with their day and month-to-date figures. onCreate binds views, sets up the
 * dashboard with zero values, registers a broadcast receiver and requests the rlr row file. When
 * the receiver sees that file arrive, reload fills the summary from the table and rebuilds both
 * tree adapters. The name list and the figures list are linked, so expanding a company in one
 * keeps the other aligned. Tapping the header view t_head spins it and reloads.
 */
package com.example.netvmeet.BITree.lirun;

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
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RiLiRunTreeActivity extends BaseActivity {



    private LinearLayout headerContainer;
    private ListView nameListView,othersListView;
    private NewDashboardView dashboard;

    private TextView dashboardTitle, titleUnit, dateSpace, dateText, monthSpace, yearSpace, monthPercentage, yearPercentage;
    private TextView tileTitle;
    private RelativeLayout tileContainer;
    private ImageView tileImage;
    private FaDianTreeAdapter nameAdapter,othersAdapter;

    /**
     * Whether the name column is currently widened; it is flipped on each tap of the column title.
     */
    private boolean expanded;
    private LinearLayout namePanel;

    private Tbl table;
    private DownloadReceiver receiver;
    private TextView emptyView;
    private LinearLayout reportPanel;
    private LinearLayout listPanel;
    /**
     * Summary row for the company code from BITreeHelper; it stays null until a matching row is
     * found, and while it is null the report stays hidden.
     */
    private Row currentRow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ri_lirun_tree);
        setupHeader();
        bindViews();
        // The report starts hidden, with the empty view showing, until refreshSummary finds a row;
        // this needs bindViews to have run first.
        setReportVisible(false);

        setupDashboard();

        // The receiver is registered before the download is requested, so the success broadcast
        // for rlr.dat can reach it.
        registerDataReceiver();

        table = MyApplication.hanaSet.getTable("rlr");
        // Removing the local rlr file before asking for it again means the next download starts
        // without an earlier copy on disk.
        File file = new File(DataTool.getRowFilePath("HANA", "rlr"));
        FileTool.deleteRecursive(file);
        DataTool.downloadRowFile("rlr", "HANA", PathType.pub, false);
    }


    private void reload(){
        // With the network up, the table is reloaded before the views are refreshed. Without it, a
        // toast reports the error and the views are rebuilt from whatever the table already holds.
        if (NetTools.isNetworkAvailable(RiLiRunTreeActivity.this)) {
            table.load();
            refreshSummary();
            setupAdapters();
        } else {
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(RiLiRunTreeActivity.this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
            refreshSummary();
            setupAdapters();
        }
    }

    private void setReportVisible(boolean bool){
         if(bool){
             reportPanel.setVisibility(View.VISIBLE);
             listPanel.setVisibility(View.VISIBLE);
             emptyView.setVisibility(View.GONE);
         }else{
             reportPanel.setVisibility(View.GONE);
             listPanel.setVisibility(View.GONE);
             emptyView.setVisibility(View.VISIBLE);
         }
    }
    /**
     * currentRow is replaced only when rowMap has the company code; otherwise it keeps its earlier
     * value. On a first call with no match it is still null, so the report stays hidden.
     */
    public void refreshSummary(){

        String com = BITreeHelper.getComCode();
        if (table.rowMap.containsKey(com))
            currentRow = table.rowMap.get(com);
        if(currentRow!=null) {
            setReportVisible(true);
            dateSpace.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("ZVALUE")));
            monthSpace.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("MONVAL")));
            // The year field is left blank here, while day and month show ZVALUE and MONVAL with
            // two decimals and the two rates go through formatPercent.
            yearSpace.setText("");
            monthPercentage.setText(NumberHelper.formatPercent(currentRow.getValue("monthRate")));
            yearPercentage.setText(NumberHelper.formatPercent(currentRow.getValue("yearRate")));
        }else{
            setReportVisible(false);
        }

    }

    private void registerDataReceiver() {
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        registerReceiver(receiver, filter);
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reload runs only for the download-success action whose extra names rlr.dat;
            // broadcasts for other files are ignored.
            if ("iHN.chng.com.cn.socket_getfileSuccess".equals(intent.getAction())
                    && intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS").equals("rlr.dat")) {
                reload();
            }

        }
    }
    /**
     * Fresh adapters are created on every reload, each building its own tree from table.rows with
     * 4 passed as maxlevel.
     */
    private void setupAdapters(){

        othersAdapter=new FaDianTreeAdapter("rlr",this,table.rows,othersListView,4);
        othersListView.setAdapter(othersAdapter);

        nameAdapter=new FaDianTreeAdapter("Name",this,table.rows,nameListView,4);
        nameListView.setAdapter(nameAdapter);


        // The link is set both ways, so a toggle in the name list, the only list that toggles,
        // also replaces the figures list's rows. ListViewHelper.syncScroll is then given both
        // lists.
        nameAdapter.setLinkedAdapter(othersAdapter);
        othersAdapter.setLinkedAdapter(nameAdapter);
        ListViewHelper.syncScroll(nameListView, othersListView);

        othersAdapter.setOnNodeClickListener(new FaDianTreeBaseAdapter.OnNodeClickListener() {
            @Override
            public void onClick(Node node,int position) {

            }
        });
    }
    public void setupDashboard() {

        // The first two numbers of each band chain: 135+160=295, 295+60=355 and 355+50=405, which
        // is the start angle 135 plus the 270 sweep set below. Read as start and length, the red,
        // yellow and green bands follow one another with no gap.
        List<HighlightCR> hightlightCRs = new ArrayList<>();
        hightlightCRs.add(new HighlightCR(135, 160, Color.parseColor("#EE1C2D")));
        hightlightCRs.add(new HighlightCR(295, 60, Color.parseColor("#EEC900")));
        hightlightCRs.add(new HighlightCR(355, 50, Color.parseColor("#4CAF50")));
        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(hightlightCRs);
        dashboradBean.setSweepAngle(270);
        dashboradBean.setStartAngle(135);
        dashboradBean.setMajorTickCount(10);
        dashboradBean.setMinorTickCount(5);
        dashboradBean.setMaxValue(200);
        dashboradBean.setTargetValue(100);
        dashboradBean.setAnimated(false);
        dashboard.setDashboradBean(dashboradBean);
        // The needle starts at 0; nothing else in this activity moves it.
        dashboard.setRealTimeValue(0);


        dashboardTitle.setText("日利润");
        titleUnit.setText("(亿元)");

        // A row of zeros fills the summary fields until refreshSummary writes real values, so each
        // field first shows 0 after formatting.
        Row  r=new Row();
        r.setValue("dayValue", "0");
        r.setValue("monthValue", "0");
        r.setValue("yearValue", "0");
        r.setValue("monthRate", "0");
        r.setValue("yearRate", "0");

        dateSpace.setText(NumberHelper.formatTwoDecimals(r.getValue("dayValue")));
        monthSpace.setText(NumberHelper.formatTwoDecimals(r.getValue("monthValue")));
        yearSpace.setText(NumberHelper.formatTwoDecimals(r.getValue("yearValue")));
        monthPercentage.setText(NumberHelper.formatPercent(r.getValue("monthRate")));
        yearPercentage.setText(NumberHelper.formatPercent(r.getValue("yearRate")));
    }

    private void setupHeader(){

        t_back_text.setText("日利润");
        // The activity itself handles the header click, in onClick below.
        t_head.setOnClickListener(this);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.t_head) {
            // The reload is delayed by 500 ms, the same length passed for the rotation, so it
            // starts after the spin.
            t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            }, 500);
        }

    }
    private void bindViews(){
        tileTitle = findViewById(R.id.tv_lv_tile);

        tileContainer = findViewById(R.id.tv_lv_tile_con);

        tileImage = findViewById(R.id.lv_tile_img);


        emptyView = findViewById(R.id.tv_empty);

        reportPanel = findViewById(R.id.firm_bi_report);

        listPanel = findViewById(R.id.firm_lv1_parent);

        tileTitle.setText("公司");
        // toggles the name column between half the screen and its default width
        tileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // expanded starts false, so the first tap widens the name column to half of
                // MyApplication.metricsWidth, such as 540 for 1080.
                if (expanded) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.metricsWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT);
                    namePanel.setLayoutParams(params);
                    tileImage.setImageResource(R.drawable.expand_left);
                } else {
                    // Collapsing restores the width from the company_name_width dimension.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.company_name_width), LinearLayout.LayoutParams.MATCH_PARENT);
                    namePanel.setLayoutParams(params);
                    tileImage.setImageResource(R.drawable.expand_right);

                }
            }
        });

        headerContainer = findViewById(R.id.linear_tv_parent);

        // One right-aligned header cell for each figure column in the rlr row layout, day profit
        // and month-to-date profit, each as wide as company_rilirun_numbers_width.
        String texts[] = {"日利润", "月累计利润"};

        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.company_rilirun_numbers_width), ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < texts.length; i++) {
            String txt = texts[i];
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setLayoutParams(l);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.company_name_text_size));
            tv.setText(txt);
            tv.setTextColor(getResources().getColor(R.color.firm_tree_head_tv));
            headerContainer.addView(tv);
        }

        nameListView =  findViewById(R.id.firm_names);

        namePanel = findViewById(R.id.lv_name_parent);

        othersListView = findViewById(R.id.firm_others);

        dashboard = findViewById(R.id.layout_bi_report_dashboard);

        dashboardTitle = findViewById(R.id.layout_bi_report_dashboard_title);

        titleUnit = findViewById(R.id.layout_bi_report_dashboard_title_unit);

        dateSpace = findViewById(R.id.layout_bi_report_dashboard_date_space);

        dateText = findViewById(R.id.layout_bi_report_dashboard_date);

        // the report shows the previous day
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month ends, so on the 1st of a month that follows a 30-day
        // month the date shown is 30日.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.get(Calendar.DAY_OF_MONTH);

        dateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "日");

        monthSpace = findViewById(R.id.layout_bi_report_dashboard_month_space);

        yearSpace = findViewById(R.id.layout_bi_report_dashboard_year_space);

        monthPercentage = findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);

        yearPercentage = findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is released here so it cannot call reload after the
        // activity is gone.
        if(receiver!=null)
            unregisterReceiver(receiver);
    }

}
