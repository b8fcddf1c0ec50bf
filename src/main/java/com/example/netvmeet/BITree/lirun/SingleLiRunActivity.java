/*
 * Shows a profit detail screen: a gauge with five summary figures, three lists of bars, and a
 * chart with two trend lines. onCreate loads the shared "rlr" table, finds the views and reads the
 * intent extras. It then fills the gauge, the summary, the list rows and the chart in a fixed
 * order, because later steps use fields that earlier ones set. The five summary TextViews are
 * found in initDashboard, which fills them from the "show_data" extra; showSummary then fills them
 * again from the table row. Each list's rows are built here and handed by reference to its
 * RiLiRunBarAdapter, and tapping the second or third header re-sorts that same list and flips the
 * adapter's ascending flag.
 */
package com.example.netvmeet.BITree.lirun;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.BITree.lirun.adapter.RiLiRunBarAdapter;
import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.BITree.util.SortRowsHelper;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;
import com.example.netvmeet.BI.BIReport.Util;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SingleLiRunActivity extends BaseActivity {

    private String rowId;
    private Row currentRow;

    private TextView dateSpace, monthSpace, yearSpace, monthPercentageSpace, yearPercentageSpace;

    private TextView listTitle1, listTitle2, listTitle3;
    private ListView listView1, listView2, listView3;
    private RiLiRunBarAdapter adapter1, adapter2, adapter3;

    private ImageView arrow2, arrow3;

    private NewDashboardView dashboard;

    private String backName;
    private Tbl table;

    private ArrayList<String> showData;

    private LineBarView lineBarView;
    private LineBarObj lineBarObj;

    /**
     * Rows for the first list; each holds name, number, maxnumber and color as strings, which are
     * the keys RiLiRunBarAdapter reads.
     */
    private List<Row> cumulativeRows; // 1 row
    /**
     * Shared with adapter2: the header click listener sorts this list directly, so it must stay
     * the same object the adapter was given.
     */
    private List<Row> costRows;       // 2 row
    /**
     * Shared with adapter3 in the same way, and sorted in place by the third header's listener.
     */
    private List<Row> cumulativeCostRows; // 3 row

    private LinearLayout header2Parent, header3Parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_li_run);

        // Must run before showSummary, which looks rowId up in table.rowMap.
        loadTable();
        bindViews();

        // Must be read before initDashboard, which fills the summary fields from it when it is
        // present.
        showData = getIntent().getStringArrayListExtra("show_data");
        rowId = getIntent().getStringExtra("rowid1");
        backName = getIntent().getStringExtra("back_name");
        t_back_text.setText(backName);

        // initDashboard is where the five summary TextViews are found, so showSummary cannot run
        // before it.
        initDashboard();
        showSummary();
        // buildRows fills the three row lists that the bind calls below pass to their adapters;
        // until it runs they are null.
        buildRows();

        bindFirstList(cumulativeRows);
        bindSecondList(costRows);
        bindThirdList(cumulativeCostRows);

        drawChart();
    }

    // 从全局表取行，表为空时先加载
    private void loadTable() {
        // hanaSet lives on the application class, so this table and its rows are shared with the
        // rest of the app; load is called only when the table holds no rows yet.
        table = MyApplication.hanaSet.getTable("rlr");
        if (table.rows.size() == 0) {
            table.load();
        }
    }

    // 仪表盘 5 个数字
    public void showSummary() {
        // When rowId is not in the table, a new Row with "0" under all five keys is used, so the
        // formatting below always gets a value. These writes replace any text initDashboard set
        // from the show_data extra.
        if (table.rowMap.containsKey(rowId)) {
            currentRow = table.rowMap.get(rowId);
        } else {
            currentRow = new Row();
            currentRow.setValue("ZVALUE", "0");
            currentRow.setValue("MONVAL", "0");
            currentRow.setValue("YEARVAL", "0");
            currentRow.setValue("monthRate", "0");
            currentRow.setValue("yearRate", "0");
        }
        dateSpace.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("ZVALUE")));
        monthSpace.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("MONVAL")));
        yearSpace.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("YEARVAL")));
        monthPercentageSpace.setText(NumberHelper.formatPercent(currentRow.getValue("monthRate")));
        yearPercentageSpace.setText(NumberHelper.formatPercent(currentRow.getValue("yearRate")));
    }

    // 所有 mock
    private void buildRows() {
        // 1 集团公司利润总额（占比条）
        cumulativeRows = new ArrayList<>();
        // Every row gets maxnumber 15.87, the largest of the three values, and the adapter passes
        // it to the bar view as the maximum alongside each row's number.
        String[] names = {"月累计值", "日历进度", "月预算值"};
        Float[] numbers = {8.49f, 5.82f, 15.87f};
        String[] colors = {"#ff3600", "#1674ff", "#ffc800"};
        for (int i = 0; i < names.length; i++) {
            Row row = new Row();
            row.setValue("name", names[i]);
            // Float concatenation gives strings such as "8.49"; the adapter parses them back with
            // parseFloatSafe.
            row.setValue("number", numbers[i] + "");
            row.setValue("maxnumber", "15.87");
            row.setValue("color", colors[i]);
            cumulativeRows.add(row);
        }

        // 2 增减利（增减条）
        costRows = new ArrayList<>();
        String[] costNames = {"发电量", "生产费用", "折旧费", "财务费用", "耗用标煤单价", "管理费用", "外购动力费", "结算电价"};
        // The scale of 2.86 matches the largest magnitude here; the adapter draws negative values
        // as red bars on the left, using their absolute value.
        Float[] costNumbers = {2.86f, 0.22f, -0.28f, 1.41f, 0.86f, 0.36f, -0.45f, -1.89f};
        for (int j = 0; j < costNames.length; j++) {
            Row row = new Row();
            row.setValue("name", costNames[j]);
            row.setValue("number", costNumbers[j] + "");
            row.setValue("maxnumber", "2.86");
            costRows.add(row);
        }
        // Sorted descending to match the adapter's default ascending=false, which is the state the
        // header click toggles from.
        SortRowsHelper.sortRowsByNumber(costRows, "down");

        // 3 增减利上月累计
        cumulativeCostRows = new ArrayList<>();
        String[] cumulativeCostNames = {"水费", "煤炭销售价格", "耗用标煤单价", "职工薪酬", "财务费用", "管理费用", "折旧费", "结算电价"};
        Float[] cumulativeCostNumbers = {0.32f, 0.28f, 1.36f, 0.66f, -0.29f, -0.28f, -0.48f, -0.51f};
        for (int k = 0; k < cumulativeCostNames.length; k++) {
            Row row = new Row();
            row.setValue("name", cumulativeCostNames[k]);
            row.setValue("number", cumulativeCostNumbers[k] + "");
            // Uses the same 2.86 scale as the second list; the largest magnitude in this list is
            // 1.36.
            row.setValue("maxnumber", "2.86");
            cumulativeCostRows.add(row);
        }
        SortRowsHelper.sortRowsByNumber(cumulativeCostRows, "down");
    }

    private void drawChart() {
        // Must run first because it assigns lineBarObj, which the next line hands to the view.
        buildLineBarObj();
        lineBarView.setLineBarObj(lineBarObj);
    }

    /**
     * 构造折线+柱形对象
     * 1. xRenderData mock 10 个日
     * 2. 两条 LINE 折线：去年当日值 / 当日值
     */
    private void buildLineBarObj() {
        // Passed as the number format to both the bounds computation and the tick labels.
        String percentTag = "0.0";

        // X 轴：日
        String[] xRenderData = new String[10];
        for (int i = 1; i <= 10; i++) {
            // Labels run from 1日 to 10日, one for each of the ten values in each series below.
            xRenderData[i - 1] = i + "日";
        }

        // mock 数据
        Float[] lastYearData = {1.04f, 1.0f, 0.68f, 0.45f, 0.65f, 0.92f, 0.68f, 0.66f, 0.94f, 0.68f};
        Float[] currentData = {0.94f, 1.11f, 1.06f, 0.74f, 0.40f, 0.79f, 0.92f, 0.91f, 0.84f, 0.81f};

        // 折线数据 Map
        LinkedHashMap<String, Float[]> lineDataMap = new LinkedHashMap<>();
        // Each key packs the series name, the LINE type, the colour as a decimal ARGB int from
        // parseColor (negative, since its alpha is ff) and a trailing _0. LinkedHashMap keeps
        // insertion order, so the key list from getKeys and the series follow this order.
        lineDataMap.put("去年当日值" + "_LINE_" + Color.parseColor("#ff3636") + "_0", lastYearData);
        lineDataMap.put("当日值" + "_LINE_" + Color.parseColor("#3636ff") + "_0", currentData);

        ArrayList<String> lineTypeList = BIComputeTool.getKeys(lineDataMap);

        // Y 轴区间 / 刻度
        float[] maxMin = BIComputeTool.scaleRange(
                BIComputeTool.computeBounds(lineDataMap, 1, percentTag), 1.2f, 0);
        // Index 0 of the scaled bounds is used as the axis maximum and index 1 as the minimum;
        // both also go into LineBarObj.
        float currentMaxValue = maxMin[0];
        float currentMinValue = maxMin[1];
        String[] leftYLabels = BIComputeTool.buildTickLabels(
                currentMaxValue,
                currentMinValue,
                1,
                7,
                percentTag);

        lineBarObj = new LineBarObj(
                new Paint(),
                leftYLabels,
                xRenderData,
                currentMaxValue,
                currentMinValue,
                "亿元",
                "集团公司利润走势",
                lineDataMap,
                lineTypeList);
        // Only line series were put into lineDataMap, so bars are switched off.
        lineBarObj.setShowBars(false);
    }

    private void bindFirstList(List<Row> list) {
        listTitle1.setText("集团公司利润总额");
        // Mode "one" selects the single-bar item layout, where each row is drawn in its own
        // colour.
        adapter1 = new RiLiRunBarAdapter(list, SingleLiRunActivity.this, "one");
        listView1.setAdapter(adapter1);
        Util.setListViewHeightToContent(listView1);
    }

    private void bindSecondList(List<Row> list2) {
        listTitle2.setText("增减利日历进度分析");
        // Mode "two" selects the two-sided layout for signed values.
        adapter2 = new RiLiRunBarAdapter(list2, SingleLiRunActivity.this, "two");
        listView2.setAdapter(adapter2);
        Util.setListViewHeightToContent(listView2);

        header2Parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's flag only records the direction; the sort itself happens here on
                // costRows, which is the list passed in as list2, and setAscending then refreshes
                // the list. On the first tap false becomes true, so the arrow points up and the
                // rows are sorted ascending.
                boolean currentAscending = !adapter2.getAscending();
                if (currentAscending) {
                    arrow2.setImageResource(R.drawable.black_up);
                } else {
                    arrow2.setImageResource(R.drawable.black_down);
                }
                if (currentAscending) {
                    SortRowsHelper.sortRowsByNumber(costRows, "up");
                } else {
                    SortRowsHelper.sortRowsByNumber(costRows, "down");
                }
                adapter2.setAscending(currentAscending);
            }
        });
    }

    private void bindThirdList(List<Row> list3) {
        listTitle3.setText("增减利上月累计分析");
        adapter3 = new RiLiRunBarAdapter(list3, SingleLiRunActivity.this, "two");
        listView3.setAdapter(adapter3);
        Util.setListViewHeightToContent(listView3);
        header3Parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the second header, applied to cumulativeCostRows and adapter3.
                boolean currentAscending = !adapter3.getAscending();
                if (currentAscending) {
                    arrow3.setImageResource(R.drawable.black_up);
                } else {
                    arrow3.setImageResource(R.drawable.black_down);
                }
                if (currentAscending) {
                    SortRowsHelper.sortRowsByNumber(cumulativeCostRows, "up");
                } else {
                    SortRowsHelper.sortRowsByNumber(cumulativeCostRows, "down");
                }
                adapter3.setAscending(currentAscending);
            }
        });
    }

    private void initDashboard() {
        // The three highlight arcs chain end to start: 135+160=295, 295+60=355, and 355+50=405,
        // which equals the start angle 135 plus the 270 sweep set below.
        List<HighlightCR> highlightCRS = new ArrayList<>();
        // 1 - 红色 135
        HighlightCR highlightCR1 = new HighlightCR(135, 160, Color.parseColor("#EE1C2D"));
        // 2 - 黄色 60
        HighlightCR highlightCR2 = new HighlightCR(295, 60, Color.parseColor("#EEC900"));
        // 3 - 绿色 50
        HighlightCR highlightCR3 = new HighlightCR(355, 50, Color.parseColor("#4CAF50"));
        highlightCRS.add(highlightCR1);
        highlightCRS.add(highlightCR2);
        highlightCRS.add(highlightCR3);
        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(highlightCRS);
        dashboradBean.setSweepAngle(270);
        dashboradBean.setStartAngle(135);
        dashboradBean.setTopPadding(4);
        dashboradBean.setLeftPadding(0);
        dashboradBean.setRightPadding(7);
        dashboradBean.setBottomPadding(3);
        dashboradBean.setShowDot(false);

        dashboard.setDashboradBean(dashboradBean);
        // The gauge value and its title are fixed at 7.68 rather than taken from the table or the
        // extras.
        dashboard.setRealTimeValue(7.68f); // 数字
        dashboard.setTitle(NumberHelper.formatTwoDecimals("7.68"), 33, 0);

        // 5 个数字
        dateSpace = findViewById(R.id.layout_bi_report_dashboard_date_space);
        // These views are found here rather than in bindViews, so showSummary, which writes to
        // them, must run after this method.
        monthSpace = findViewById(R.id.layout_bi_report_dashboard_month_space);
        yearSpace = findViewById(R.id.layout_bi_report_dashboard_year_space);
        monthPercentageSpace = findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        yearPercentageSpace = findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);

        // Indices 0 to 4 feed dateSpace, monthSpace, yearSpace and the two percentage fields, so a
        // list with fewer than five entries throws IndexOutOfBoundsException.
        if (showData != null) {
            dateSpace.setText(NumberHelper.formatTwoDecimals(showData.get(0)));
            monthSpace.setText(NumberHelper.formatTwoDecimals(showData.get(1)));
            yearSpace.setText(NumberHelper.formatTwoDecimals(showData.get(2)));
            monthPercentageSpace.setText(NumberHelper.formatPercent(showData.get(3)));
            yearPercentageSpace.setText(NumberHelper.formatPercent(showData.get(4)));
        }
    }

    private void bindViews() {
        listTitle1 = findViewById(R.id.tv_list_title1);
        listTitle2 = findViewById(R.id.tv_list_title2);
        listTitle3 = findViewById(R.id.tv_list_title3);
        listView1 = findViewById(R.id.lv_single_lirun1);
        listView2 = findViewById(R.id.lv_single_lirun2);
        listView3 = findViewById(R.id.lv_single_lirun3);
        arrow2 = findViewById(R.id.iv_list_title2_updown);
        arrow3 = findViewById(R.id.iv_list_title3_updown);
        header2Parent = findViewById(R.id.linear_list_title2_parent);
        header3Parent = findViewById(R.id.linear_list_title3_parent);
        lineBarView = findViewById(R.id.profit_detaile_line_chart);
        dashboard = findViewById(R.id.layout_bi_report_dashboard);
        dashboard.setFocusable(true);
        dashboard.setFocusableInTouchMode(true);
        dashboard.requestFocus();
    }
}
