/*
 * Shows one company's daily coal-stock (日存煤) figures, in tons, as a gauge report beside a two-pane
 * company list, and refreshes them from a downloaded data file. onCreate builds the header, the
 * column titles and a gauge filled with zero placeholders, hides the report, registers a broadcast
 * receiver, then deletes the local rcm file and starts a fresh download. When a broadcast names
 * rcm.dat, or the user taps the header refresh icon, reload re-reads the shared table if the
 * network is up. It then fills the report from the current company's row and rebuilds both linked
 * list adapters. Until a reload runs, only the empty-state text is visible.
 */
package com.example.netvmeet.BITree.ricunmei;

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

/**
 * 日存煤
 */
public class RiCunMeiTreeActivity extends BaseActivity {

    /**
     * Has two roles: it is the key handed to the value adapter in initTrees, and with ".dat"
     * appended ("rcm.dat") it is the file name a download broadcast must carry to trigger a
     * reload.
     */
    private static final String fileName = "rcm";

    private ListView firmNamesList;

    private FaDianTreeAdapter firmNamesAdapter;
    private ListView otherList;
    private FaDianTreeAdapter otherAdapter;

    private TextView tileText;
    private RelativeLayout tileContainer;
    private ImageView tileImage;

    private LinearLayout headerLayout;
    private LinearLayout namesParent;
    /**
     * Starts false, so the first tap on the title widens the name column; each later tap flips it
     * back.
     */
    private boolean expanded;
    private TextView emptyText; // 当前公司无日存煤
    private LinearLayout firmParent;
    /**
     * Taken in onCreate from the application-wide data set. Only reload re-reads it, and only when
     * the network is available; refreshData and initTrees read it in place.
     */
    private Tbl table;
    /**
     * Registered in onCreate and unregistered in onDestroy, so download broadcasts reach this
     * activity only while it exists.
     */
    private DownloadReceiver receiver;
    private LinearLayout reportLayout;
    /**
     * The current company's row as chosen by refreshData. Null means the table has no entry for
     * that company, and the report stays hidden.
     */
    private Row row;

    private NewDashboardView dashboard;
    private TextView titleText;
    private TextView unitText;
    private TextView dateSpaceText;
    private TextView monthText;
    private TextView yearText;
    private TextView monthRateText;
    private TextView yearRateText;
    private TextView dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ri_cun_mei_treei);
        initHeader();
        initViews();
        setupDashboard();
        setReportVisible(false);
        // The receiver is registered before the download below starts, so a completion broadcast
        // that arrives quickly is not missed.
        registerFileReceiver();
        // The table's contents are not shown here; refreshData and initTrees first run from
        // reload.
        table = MyApplication.hanaSet.getTable("rcm");

        // 先删除本地文件，然后下载最新的
        FileTool.deleteRecursive(new File(DataTool.getRowFilePath("HANA", "rcm")));
        // Deleting first means no stale copy stays in place; the receiver calls reload once
        // rcm.dat arrives.
        DataTool.downloadRowFile("rcm", "HANA", PathType.pub, false);
    }

    /**
     * The report and the company list are shown or hidden together, and the empty-state text
     * always takes the opposite state.
     */
    private void setReportVisible(boolean isReportVisible) {

        if (isReportVisible) { // 可见
            reportLayout.setVisibility(View.VISIBLE);
            firmParent.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else { // 不可见
            reportLayout.setVisibility(View.GONE);
            firmParent.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a network, the table is re-read before redrawing. Without one, t_head is made visible,
     * the user is warned, and the report and trees are redrawn from whatever the table already
     * holds.
     */
    private void reload() {
        if (NetTools.isNetworkAvailable(this)) {
            table.load();
            refreshData();
            initTrees();
        } else {
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT)
                    .show();

            refreshData();
            initTrees();
        }
    }

    /**
     * 注册文件下载监听器
     */
    private void registerFileReceiver() {
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        registerReceiver(receiver, filter);
    }

    /**
     * Looks up the row for the company code returned by BITreeHelper, then either hides the report
     * or fills its text fields from that row.
     */
    public void refreshData() {
        String comCode = BITreeHelper.getComCode();
        // The field holds the current company's row, or null when the company code is not present.
        if (table.rowMap.containsKey(comCode)) {
            row = table.rowMap.get(comCode);
        } else {
            row = null;
        }

        // 更新界面
        if (row == null) {
            setReportVisible(false);
        } else {
            setReportVisible(true);

            // The daily figure comes from the rcm column and the two rates are formatted as
            // percentages. The month and year totals are cleared to empty here, so the zeros that
            // setupDashboard placed there disappear.
            dateSpaceText.setText(NumberHelper.formatTwoDecimals(row.getValue("rcm")));
            monthText.setText("");
            yearText.setText("");
            monthRateText
                    .setText(NumberHelper.formatPercent(row.getValue("monthRate")));
            yearRateText.setText(NumberHelper.formatPercent(row
                    .getValue("yearRate")));
        }
    }

    /**
     * Builds fresh adapters on each call and replaces any that an earlier reload set. Both
     * adapters walk the same table rows: one is keyed by fileName, the other by "Name".
     */
    private void initTrees() {
        otherAdapter = new FaDianTreeAdapter(fileName, this, table.rows, otherList, 4);
        otherList.setAdapter(otherAdapter);// 为ListView绑定适配器。

        firmNamesAdapter = new FaDianTreeAdapter("Name", this, table.rows, firmNamesList, 4);
        firmNamesList.setAdapter(firmNamesAdapter);// 为ListView绑定适配器。

        // Linking each adapter to the other and syncing the scrolling of both lists keeps each
        // company name on the same line as its values.
        firmNamesAdapter.setLinkedAdapter(otherAdapter);
        otherAdapter.setLinkedAdapter(firmNamesAdapter);
        ListViewHelper.syncScroll(firmNamesList, otherList);

        // 设置表单上各行的监听器
        otherAdapter
                .setOnNodeClickListener(new FaDianTreeBaseAdapter.OnNodeClickListener() {

                    @Override
                    public void onClick(Node item, int position) {

                    }
                });
    }

    /**
     * 初始化统计图控件
     */
    public void setupDashboard() {
        // The three bands run end to end: red from 135 to 295 degrees, yellow from 295 to 355,
        // green from 355 to 405. Since 405 = 135 + 270, together they cover exactly the start
        // angle and sweep set below.
        List<HighlightCR> results = new ArrayList<HighlightCR>();

        // 设置红色区域 连续高亮区域，第一个值时图的起点，第二个值是图的长度 角度
        HighlightCR highLight = new HighlightCR(135, 160, Color.parseColor("#EE1C2D"));
        results.add(highLight);

        // 设置黄色区域
        highLight = new HighlightCR(295, 60, Color.parseColor("#EEC900"));
        results.add(highLight);

        // 设置绿色区域
        highLight = new HighlightCR(355, 50, Color.parseColor("#4CAF50"));
        results.add(highLight);

        // 设置一些属性值
        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(results); // 区域
        dashboradBean.setSweepAngle(270); // 刻度总角度
        dashboradBean.setStartAngle(135); // 起始角度
        dashboradBean.setScaleTextSize(10); // 仪表盘刻度数字的大小
        dashboradBean.setMinorTickCount(5); // 每个分度分为多少个小分度
        dashboradBean.setRadius(200); // 表盘的半径
        dashboradBean.setInnerRadius(100); // 表盘下面半径
        dashboradBean.setDrawMajorDivisions(false); // 画表盘的大分度

        // The gauge value is set to 0 here, and refreshData does not change it.
        dashboard.setDashboradBean(dashboradBean);
        dashboard.setRealTimeValue(0f);

        titleText.setText("日存煤");
        unitText.setText("(吨)");

        // This local placeholder row of zeros shadows the field, so the report shows formatted
        // zeros before any data arrives and the field itself is untouched.
        Row row = new Row();
        row.setValue("dayValue", "0");
        row.setValue("monthValue", "0");
        row.setValue("yearValue", "0");
        row.setValue("monthRate", "0");
        row.setValue("yearRate", "0");

        dateSpaceText.setText(NumberHelper.formatTwoDecimals(row
                .getValue("dayValue")));
        monthText.setText(NumberHelper.formatTwoDecimals(row
                .getValue("monthValue")));
        yearText.setText(NumberHelper.formatTwoDecimals(row
                .getValue("yearValue")));
        monthRateText
                .setText(NumberHelper.formatPercent(row.getValue("monthRate")));
        yearRateText.setText(NumberHelper.formatPercent(row
                .getValue("yearRate")));
    }

    /**
     * 初始化和布局上端的header View
     */
    private void initHeader() {

        // t_head serves as the refresh button, and its clicks reach onClick below.
        t_back_text.setText("日存煤");
        t_head.setOnClickListener(this);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // BaseActivity handles the click first; a tap on t_head is then handled here.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.t_head:
            // The rotation and the delay are both 500 ms, so reload runs as the spin ends. The
            // Handler is created during a click on the UI thread, so reload runs there as well.
            t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            }, 500);
            break;
        }

    }

    private void initViews() {

        tileText = (TextView) findViewById(R.id.tv_lv_tile);
        tileText.setText("公司");
        tileContainer = (RelativeLayout) findViewById(R.id.tv_lv_tile_con);
        tileImage = (ImageView) findViewById(R.id.lv_tile_img);

        emptyText = (TextView) findViewById(R.id.tv_empty);
        reportLayout = (LinearLayout) findViewById(R.id.firm_bi_report);
        firmParent = (LinearLayout) findViewById(R.id.firm_lv1_parent);

        tileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name column switches between half the screen width (a 1080 px screen gives
                // 540 px) and its narrow dimension width, and the arrow icon changes to match.
                expanded = !expanded;
                if (expanded) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MyApplication.metricsWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT);
                    namesParent.setLayoutParams(layoutParams);
                    tileImage.setImageResource(R.drawable.expand_left);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.company_name_width), LinearLayout.LayoutParams.MATCH_PARENT);
                    namesParent.setLayoutParams(layoutParams);
                    tileImage.setImageResource(R.drawable.expand_right);
                }
            }
        });

        headerLayout = (LinearLayout) findViewById(R.id.linear_tv_parent);

        String[] headers = {"可用天数", "日存煤", "日来煤", "月累计来煤", "年累计来煤", "日耗煤", "月累计耗煤", "年累计耗煤"};
        // One LayoutParams instance is shared by every header cell, so all eight columns get the
        // same width.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.company_ricunmei_numbers_width), ViewGroup.LayoutParams.MATCH_PARENT);

        for (String text : headers) {
            TextView headerName = new TextView(this);
            headerName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            headerName.setLayoutParams(layoutParams);
            // getDimensionPixelSize already returns pixels, so the size is applied with
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            headerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.company_name_text_size));
            headerName.setText(text);
            headerName.setTextColor(getResources().getColor(R.color.firm_tree_head_tv));
            headerLayout.addView(headerName);
        }

        firmNamesList = (ListView) findViewById(R.id.firm_names);
        namesParent = (LinearLayout) findViewById(R.id.lv_name_parent);
        otherList = (ListView) findViewById(R.id.firm_others);
        dashboard = (NewDashboardView) findViewById(R.id.layout_bi_report_dashboard);

        titleText = (TextView) findViewById(R.id.layout_bi_report_dashboard_title);
        unitText = (TextView) findViewById(R.id.layout_bi_report_dashboard_title_unit);
        dateSpaceText = (TextView) findViewById(R.id.layout_bi_report_dashboard_date_space);// 日存煤
        dateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_date);

        // Shows yesterday's day of the month. Calendar rolls across month ends, so on 1 March this
        // shows the last day of February, for example 28.
        Calendar cale = Calendar.getInstance();
        cale.add(Calendar.DATE, -1);// 减1天
        cale.get(Calendar.DATE);

        int i = cale.get(Calendar.DATE);
        dateText.setText(i + "日");

        monthText = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_space);// 月累计
        yearText = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_space);// 年累计
        monthRateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        yearRateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


        // This pairs with registerFileReceiver; Android reports a receiver left registered after
        // the activity is destroyed as leaked.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 监听文件下载完成事件
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // The receiver gets every file-download success broadcast. Only an extra equal to
            // "rcm.dat" triggers a reload; a broadcast for "rys.dat", for example, is ignored.
            if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action)) {
                String name = intent
                        .getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
                if (name.equals(fileName + ".dat")) {// 文件下载完成后刷新页面
                    reload();
                }
            }
        }
    }
}
