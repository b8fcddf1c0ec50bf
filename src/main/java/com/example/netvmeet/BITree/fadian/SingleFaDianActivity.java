/*
 * Shows power generation figures for the id passed as rowid1: a gauge with day, month and year
 * values, a monthly trend line chart comparing each day with last year's value, and a hard-coded
 * three-row bar list. onCreate loads the shared rfd and rfd_yx tables, reads the intent extras,
 * binds the views and draws an empty chart. It then fills the chart from the rfd_yx rows whose
 * BUKRS matches the id. Those rows are copied into sortedRows, ordered by ZDATE and turned into
 * lineBarObj, which LineBarView draws. The header button repeats this load once its spin animation
 * ends.
 */
package com.example.netvmeet.BITree.fadian;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.BITree.lirun.adapter.RiLiRunBarAdapter;
import com.example.netvmeet.BITree.util.DateHelper;
import com.example.netvmeet.BITree.util.MaxMin;
import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SingleFaDianActivity extends BaseActivity {

    /**
     * Header text taken from the back_name extra; when it is empty the header falls back to 发电量.
     */
    private String backName;
    /**
     * Shared table read only through rowMap, keyed by rowId, to fill the day, month and year
     * texts.
     */
    private Tbl rfdTable;
    /**
     * Shared table that supplies the trend rows; cacheAndSortRows also adds rows to it and saves
     * it.
     */
    private Tbl rfdYxTable;
    /**
     * The rowid1 extra, used both as the BUKRS filter value for trend rows and as the key into
     * rfdTable.rowMap.
     */
    private String rowId;
    private Row currentRow;
    private TextView titleText;
    private TextView unitText;
    private TextView dateText;
    private NewDashboardView dashboardView;
    // 条形图
    private RiLiRunBarAdapter adapter;
    private ListView listView;
    private List<Row> listRows;
    private TextView listTitleText;
    private ImageView listUpDownIcon;

    // 折线图
    private LineBarView lineBarView;
    /**
     * Chart model replaced by both initEmptyChart and buildChartData; callers then pass the new
     * object to lineBarView.
     */
    private LineBarObj lineBarObj;
    private TextView dayValueText;
    private TextView monthValueText;
    private TextView yearValueText;
    private TextView monthRateText;
    private TextView yearRateText;
    /**
     * When non-null, entries 0 to 4 are read in order as day, month and year values, then month
     * and year rates.
     */
    private ArrayList<String> summaryValues;
    /**
     * Trend rows for rowId in ascending ZDATE order; it is set by cacheAndSortRows and read by
     * buildChartData.
     */
    private List<Row> sortedRows;
    //大单位
    private boolean largeUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fadian);
        // Tables load before anything reads them, because loadData and updateCurrentRow both
        // depend on them.
        loadTables();
        backName = getIntent().getStringExtra("back_name");
        rowId = getIntent().getStringExtra("rowid1");
        initHeader();
        // Views must be bound before initChart and the update methods, which all write to them.
        bindViews();
        initChart();
        loadData();
        // updateSummary fills the value texts with zeros; updateCurrentRow runs next and
        // overwrites the same texts, so the rfdTable row is what stays on screen.
        updateSummary();
        updateCurrentRow();
        initListRows();
        setupListView(listRows);
    }

    private void initHeader() {
        if (TextUtils.isEmpty(backName)) {
            t_back_text.setText("发电量");
        } else {
            t_back_text.setText(backName);
        }
        t_head.setOnClickListener(this);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(android.view.View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.t_head) {
            t_head.startAnimation(Util.createRotateAnimation(0f, 360f, 500));
            // The reload is posted after 500 ms, the same duration as the rotation, so the chart
            // refreshes once the spin ends; the Handler is created on the UI thread here, so
            // loadData runs there too.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadData();
                }
            }, 500);

        }
    }

    /**
     * 加载表
     */
    private void loadTables() {
        rfdTable = MyApplication.hanaSet.getTable("rfd");
        // load() is called only when a table holds no rows, so a table already filled elsewhere in
        // the app is reused as it is.
        if (rfdTable.rows.size() == 0)
            rfdTable.load();
        rfdYxTable = MyApplication.hanaSet.getTable("rfd_yx");
        if (rfdYxTable.rows.size() == 0)
            rfdYxTable.load();
    }

    /**
     * 初始化列表数据
     */
    private void initListRows() {
        listRows = new ArrayList<Row>();
        // Names, values and colors are matched by index, and every bar gets the same maxnumber of
        // 500.0.
        String[] names = {"日历进度", "月累计值", "月预算值"};

        Float[] number = {148.15f, 158.66f, 444.48f};
        String[] UnitColor = {"#1674ff", "#ff3600", "#ffc800"};
        for (int i = 0; i < names.length; i++) {
            Row row = new Row();
            row.setValue("name", names[i]);
            row.setValue("number", "" + number[i]);
            row.setValue("maxnumber", "500.0");
            row.setValue("color", UnitColor[i]);

            listRows.add(row);
        }

    }

    /**
     * 把月趋势绘制折线图
     */
    private void refreshMonthChart() {
        // buildChartData replaces lineBarObj, so the view must be handed the new object
        // afterwards.
        buildChartData();
        lineBarView.setLineBarObj(lineBarObj);

    }

    private void initChart() {
        initEmptyChart();
        lineBarView.setLineBarObj(lineBarObj);
    }

    /**
     * 折线图初始化
     */
    private void initEmptyChart() {

        // Placeholder axis of 30 unlabelled slots, used before any data arrives and again whenever
        // sortedRows is empty.
        String[] xLabels = new String[30];
        //循环创建X轴
        for (int i = 0; i < 30; i++) {
            xLabels[i] = "";
        }
        Float[] yearSum = {0F, 0F};
        Float[] kanSum = {0F, 0F};

        //名字和折线图上值对应
        LinkedHashMap map = new LinkedHashMap<String, Float[]>();

        // Each key joins the series name, the word LINE and the parsed color integer with
        // underscores; buildChartData uses the same keys, so both charts name and color the two
        // series alike.
        map.put("当日值_LINE_" + Color.parseColor("#ff5454") + "_0", kanSum);
        map.put("去年当日值_LINE_" + Color.parseColor("#3636ff") + "_0", yearSum);
        ArrayList<String> mapKey = BIComputeTool.getKeys(map);
        // With both bounds at 0, a step of 1 and 5 ticks, the empty chart still gets tick labels,
        // here in 0.0 format.
        String[] YLabels = BIComputeTool.buildTickLabels(0F, 0F, 1F, 5, "0.0");
        lineBarObj = new LineBarObj(new Paint(), YLabels, xLabels, 0f, 0f, "兆千瓦时", "月发电量趋势", map, mapKey);
    }

    private void buildChartData() {
        // 没有数据时显示空的折线图
        if (sortedRows.isEmpty()) {
            initEmptyChart();
            return;
        }
        // The x axis spans every day of the month of the latest row, since rows are sorted by
        // ZDATE ascending. Days with data are labelled from their row, and the rest take their
        // day number. For example, 20 rows in a 30-day month label slots 0 to 19 with dates and
        // slots 20 to 29 as "21" to "30".
        String[] xLabels = new String[DateHelper.getMaxDayOfMonth(sortedRows.get(sortedRows.size() - 1).getValue("ZDATE"))];

        for (int i = 0; i < xLabels.length; i++) {
            if (i < sortedRows.size()) {
                xLabels[i] = DateHelper.formatChineseDate(sortedRows.get(i).getValue("ZDATE"));
            } else {
                xLabels[i] = (i + 1) + "";
            }
        }

        // list1 groups both series, so the range computed below covers this year's and last year's
        // values together.
        List<Float[]> list1 = new ArrayList<Float[]>();
        Float[] yearSum = new Float[sortedRows.size()];
        Float[] kanSum = new Float[sortedRows.size()];

        largeUnit = false;
        for (Row row : sortedRows) {
            if (NumberHelper.parseFloatSafe(row.getValue("ZVALUE")) > 100000) {
                largeUnit = true;
            }
        }
        for (int i = 0; i < yearSum.length; i++) {
            float z_value = NumberHelper.parseFloatSafe(sortedRows.get(i).getValue("ZVALUE"));
            float qn_value = NumberHelper.parseFloatSafe(sortedRows.get(i).getValue("QN_ZVALUE"));
            // If any value is above 100000, every value is divided by 1000, along with last year's
            // values, and the axis unit switches to 亿千瓦时. For example, 250000 is plotted as 250.
            // largeUnit is worked out again on every build.
            if (largeUnit) {
                z_value /= 1000;
                qn_value /= 1000;
            }
            kanSum[i] = z_value;
            yearSum[i] = qn_value;
        }
        list1.add(kanSum);
        list1.add(yearSum);
        //名字和折线图上值对应
        LinkedHashMap map = new LinkedHashMap<String, Float[]>();

        map.put("当日值_LINE_" + Color.parseColor("#ff5454") + "_0", kanSum);
        map.put("去年当日值_LINE_" + Color.parseColor("#3636ff") + "_0", yearSum);
        ArrayList<String> mapKey = BIComputeTool.getKeys(map);

        //计算折线图数值范围
        MaxMin maxMin = NumberHelper.roundToCoarseMagnitude(NumberHelper.findRangeOfRows(list1));
        float maxValue = maxMin.getMax();
        float minValue = maxMin.getMin();
        // A flat series, such as every value 0, gives equal bounds; widening the maximum to min
        // plus 4 (0 to 4) keeps the axis from collapsing.
        if (maxValue == minValue) {
            maxValue = 4f + minValue;
        }

        float num = 1f;
        // Tick labels use format 0 with no decimals, unlike the 0.0 of the empty chart.
        String[] YLabels = BIComputeTool.buildTickLabels(maxValue, minValue, num, 5, "0");

        // The unit label follows largeUnit, so it matches the division already applied to the
        // plotted values.
        if (largeUnit) {
            lineBarObj = new LineBarObj(new Paint(), YLabels, xLabels, maxValue, minValue, "亿千瓦时", "月发电量趋势", map, mapKey);
        } else {
            lineBarObj = new LineBarObj(new Paint(), YLabels, xLabels, maxValue, minValue, "兆千瓦时", "月发电量趋势", map, mapKey);
        }

    }


    private void setupListView(List<Row> listRows) {
        listTitleText.setText("公司发电分析");
        // The list header text is fixed and its up-down icon is hidden.
        listUpDownIcon.setVisibility(View.GONE);
        adapter = new RiLiRunBarAdapter(listRows, this, "one");
        listView.setAdapter(adapter);
        // Called after setAdapter, so the height is set with the three rows already in place.
        com.example.netvmeet.BI.BIReport.Util.setListViewHeightToContent(listView);

    }


    public void updateSummary() {

        List<HighlightCR> highlights = new ArrayList<HighlightCR>();
        // The first two numbers of the bands chain: 135 plus 120 gives 255, 255 plus 30 gives 285,
        // and 285 plus 120 gives 405, which is the 135 start angle plus the 270 sweep set below.
        highlights.add(new HighlightCR(135, 120, Color.parseColor("#EE1C2D")));
        highlights.add(new HighlightCR(255, 30, Color.parseColor("#EEC900")));
        highlights.add(new HighlightCR(285, 120, Color.parseColor("#4CAF50")));

        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(highlights);
        dashboradBean.setSweepAngle(270);
        dashboradBean.setStartAngle(135);
        dashboradBean.setMajorTickCount(10);
        dashboradBean.setMinorTickCount(5);
        dashboradBean.setMaxValue(200);
        dashboradBean.setMinValue(100);
        dashboradBean.setShowText(false);
        dashboardView.setDashboradBean(dashboradBean);
        dashboardView.setRealTimeValue(0f);
        titleText.setText("发电量");
        unitText.setText("(兆千瓦时)");
        // A local row of zeros supplies the initial texts, formatted the same way as real values.
        Row row = new Row();
        row.setValue("dayValue", "0");
        row.setValue("monthValue", "0");
        row.setValue("yearValue", "0");
        row.setValue("monthRate", "0");
        row.setValue("yearRate", "0");
        dayValueText.setText(NumberHelper.formatTwoDecimals(row.getValue("dayValue")));
        monthValueText.setText(NumberHelper.formatTwoDecimals(row.getValue("monthValue")));
        yearValueText.setText(NumberHelper.formatTwoDecimals(row.getValue("yearValue")));
        monthRateText.setText(NumberHelper.formatPercent(row.getValue("monthRate")));
        yearRateText.setText(NumberHelper.formatPercent(row.getValue("yearRate")));
        // summaryValues is only read here; when present, its five entries replace the zero texts.
        if (summaryValues != null) {
            dayValueText.setText(NumberHelper.formatTwoDecimals(summaryValues.get(0)));
            monthValueText.setText(NumberHelper.formatTwoDecimals(summaryValues.get(1)));
            yearValueText.setText(NumberHelper.formatTwoDecimals(summaryValues.get(2)));
            monthRateText.setText(NumberHelper.formatPercent(summaryValues.get(3)));
            yearRateText.setText(NumberHelper.formatPercent(summaryValues.get(4)));
        }
    }

    public void updateCurrentRow() {
        // A rowId missing from rfdTable gives a row of zeros under the same keys, so the texts
        // below always have a value to format.
        if (rfdTable.rowMap.containsKey(rowId)) {
            currentRow = rfdTable.rowMap.get(rowId);
        } else {
            currentRow = new Row();
            currentRow.setValue("ZVALUE", "0");
            currentRow.setValue("MONVAL", "0");
            currentRow.setValue("YEARVAL", "0");
            currentRow.setValue("monthRate", "0");
            currentRow.setValue("yearRate", "0");
        }
        dayValueText.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("ZVALUE")));
        monthValueText.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("MONVAL")));
        yearValueText.setText(NumberHelper.formatTwoDecimals(currentRow.getValue("YEARVAL")));
        monthRateText.setText(NumberHelper.formatPercent(currentRow.getValue("monthRate")));
        yearRateText.setText(NumberHelper.formatPercent(currentRow.getValue("yearRate")));
    }


    private void bindViews() {
        listTitleText = (TextView) findViewById(R.id.tv_list_title1);
        listUpDownIcon = (ImageView) findViewById(R.id.iv_list_title1_updown);
        listView = (ListView) findViewById(R.id.lv_single_fadian1);
        lineBarView = (LineBarView) findViewById(R.id.profit_detaile_line_chart);
        titleText = (TextView) findViewById(R.id.layout_bi_report_dashboard_title);
        unitText = (TextView) findViewById(R.id.layout_bi_report_dashboard_title_unit);
        dayValueText = (TextView) findViewById(R.id.layout_bi_report_dashboard_date_space);
        dateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_date);
        // The date label shows yesterday's day of the month; for example, on 1 March it shows the
        // last day of February.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.get(Calendar.DATE);
        dateText.setText(calendar.get(Calendar.DATE)+"日");

        monthValueText = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_space);
        yearValueText = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_space);
        monthRateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        yearRateText = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);
        dashboardView = (NewDashboardView) findViewById(R.id.layout_bi_report_dashboard);
        dashboardView.setFocusable(true);
        dashboardView.setFocusableInTouchMode(true);
        dashboardView.requestFocus();
    }

    public void cacheAndSortRows(List<Row> rowList) {
        // A fresh list on each call, so sortedRows never mixes in rows from an earlier load.
        sortedRows = new ArrayList<Row>();
        for (Row row : rowList) {
            sortedRows.add(row);
            // Every row is also added to rfdYxTable, which is saved once after the loop and before
            // sorting.
            rfdYxTable.addRow(row);
        }
        rfdYxTable.save();
        Collections.sort(sortedRows, new Comparator() {

            @Override
            public int compare(Object object1, Object object2) {
                return compareByDate((Row) object1, (Row) object2);
            }

            public int compareByDate(Row rowA, Row rowB) {
                String dateA = rowA.getValue("ZDATE");
                String dateB = rowB.getValue("ZDATE");
                // Both ZDATE values are parsed and their difference turned into a compare result,
                // giving ascending date order; Collections.sort is stable, so rows with the same
                // date keep their query order.
                return DateTool.toCompareResult(DateHelper.parseCompactDate(dateA) - DateHelper.parseCompactDate(dateB));
            }
        });
    }


    public void loadData() {
        // Without network nothing is queried, sortedRows and the chart keep their previous state,
        // and a toast reports the error.
        if (NetTools.isNetworkAvailable(this)) {
            // A single include filter pairs the BUKRS column with rowId through
            // Separator.keyValue.
            String[] includes = {"BUKRS" + Separator.keyValue + rowId};
            ArrayList<Row> listSource = new ArrayList<Row>();
            listSource.clear();
            listSource.addAll(rfdYxTable.query(includes, true));
            cacheAndSortRows(listSource);
            // Runs only after cacheAndSortRows has set sortedRows, which buildChartData reads.
            refreshMonthChart();
        } else {
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
        }

    }
}
