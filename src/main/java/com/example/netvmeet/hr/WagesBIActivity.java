/*
 * Draws a yearly salary line chart and a per-month salary pie from two HR tables. onCreate binds
 * views and fixes the current month. loadData then lets drawLineChart fill rowsByMonth before
 * initLists calls showPie, which reads that map and the salary item table. rowsByMonth keys are
 * month numbers without a leading zero, and netMoney, showPie and the line-chart arrays all look
 * rows up by those keys. Picking a month in the dialog redraws the pie, and dragging on the line
 * chart updates the two legend texts through setMoveListener.
 */
package com.example.netvmeet.hr;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.BITree.util.MaxMin;
import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Beans.PieRotateBean;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Tools.IntCallback;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BInew.Views.PieRotateView;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WagesBIActivity extends BaseActivity {

    private LineBarView lineBarView;//年度统计
    private PieRotateView pieRotateView;//按月分类
    private Tbl salaryInfoTbl;
    private Tbl salaryItemTbl;
    /**
     * 按月份保存的工资记录
     */
    private HashMap<String, Row> rowsByMonth;
    /**
     * Indexed by month % 3 in netMoney, so the three values repeat every three months.
     */
    private float[] baseDeductions;

    private TextView currentTv;//选中项
    private TextView pieTitleTv;//月度
    private TextView allYearTv;//全年

    private TextView thisYearTv;//两条线
    private TextView lastYearTv;

    private List<String> itemNames;  //名称
    private List<Integer> pieColors; //颜色
    private ArrayList<String> monthLabels;
    /**
     * One-based month of today, from 1 to 12. It sets the length of this year's line and the first
     * month for which the pie shows no data.
     */
    private int currentMonth;
    //排好序的月份
    private ArrayList<String> monthKeys;
    /**
     * One list is reused across showPie calls, so the selection listener always reads the values
     * of the pie drawn last.
     */
    private List<Float> pieValues;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wages_bi);
        // Views are bound first because drawLineChart and showPie write into the text views.
        initViews();

        HRUtil.ensureTables();
        // Must run before loadData, because drawLineChart sizes this year's array by currentMonth
        // and showPie compares months against it.
        initCurrentMonth();
        loadData();
    }

    private void initCurrentMonth() {
        long todayMillis = System.currentTimeMillis();
        String todayYmd = DateTool.formatDate(todayMillis);
        // Takes the second dash-separated field of the formatted date as the month, e.g. "04"
        // parses to 4.
        String[] ts = todayYmd.split("-");
        currentMonth = Integer.parseInt(ts[1]);
    }

    private void loadData() {
        salaryInfoTbl = MyApplication.hrSet.getTable("salaryinfor");
        salaryItemTbl = MyApplication.hrSet.getTable("salaryitem");
        // Reads from storage only when the in-memory table is empty, so rows already held are
        // reused.
        if (salaryItemTbl.rows.size() == 0) {
            salaryItemTbl.load();
        }
        if (salaryInfoTbl.rows.size() == 0) {
            salaryInfoTbl.load();
        }
        //按 月份%3 取对应的固定扣减值
        baseDeductions = new float[]{160f, 50f, 80f};
        // Runs before initLists because showPie looks rows up in rowsByMonth, which drawLineChart
        // builds.
        drawLineChart();
        initLists();
    }

    private void initLists() {
        //月工资统计
        itemNames = new ArrayList<>();
        // The order of names and colors matches the order in which showPie adds the four values to
        // pieValues, so index i names and colors slice i.
        itemNames.add("应发工资");
        itemNames.add("代扣五险");
        itemNames.add("代扣公积金");
        itemNames.add("代扣其他");

        pieColors = new ArrayList<>();
        pieColors.add(Color.parseColor("#2eb980"));
        pieColors.add(Color.parseColor("#f05a4a"));
        pieColors.add(Color.parseColor("#157fcb"));
        pieColors.add(Color.parseColor("#f4a814"));

        monthLabels = new ArrayList<>();
        // These labels feed the month pick dialog, and onClick turns a chosen label back into a
        // number.
        monthLabels.add("1月");
        monthLabels.add("2月");
        monthLabels.add("3月");
        monthLabels.add("4月");
        monthLabels.add("5月");
        monthLabels.add("6月");
        monthLabels.add("7月");
        monthLabels.add("8月");
        monthLabels.add("9月");
        monthLabels.add("10月");
        monthLabels.add("11月");
        monthLabels.add("12月");
        //最新月   是要显示月份-1
        this.showPie(false, pieRotateView, currentMonth - 1);
    }

    private void initViews() {
        t_back_text.setText("工资分析");
        lineBarView = (LineBarView) findViewById(R.id.wages_bi_line_chart);
        pieRotateView = (PieRotateView) findViewById(R.id.wages_bi_pierotate);
        ImageView searchIv = (ImageView) findViewById(R.id.wages_pierotate_search);
        currentTv = (TextView) findViewById(R.id.wages_current_tv);
        pieTitleTv = (TextView) findViewById(R.id.wages_pierotate_title);

        allYearTv = (TextView) findViewById(R.id.wages_bi_line_chart_inall);
        thisYearTv = (TextView) findViewById(R.id.wages_bi_line_tv_jin);
        lastYearTv = (TextView) findViewById(R.id.wages_bi_line_tv_zuo);

        // Only the search icon is wired here, and onClick below handles its id.
        searchIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wages_pierotate_search:
                Util.showPickDialog(this, monthLabels, new StringResultListener() {
                    @Override
                    public void onStringResult(String type) {
                        // Strips the "月" suffix, e.g. "10月" becomes 10, and passes the zero-based
                        // index 9 to showPie.
                        int selectedMonth = Integer.parseInt(type.replace("月", ""));
                        WagesBIActivity.this.showPie(false, pieRotateView, selectedMonth - 1);
                    }
                });
                break;
        }
    }

    private void drawLineChart() {
        String[] xaxles = new String[]{"1月", "2月", "3月", "4月", "5月", "6月",
                "7月", "8月", "9月", "10月", "11月", "12月"};

        // Rebuilt on each call, so rows from a previous draw are dropped.
        rowsByMonth = new HashMap<>();
        monthKeys = new ArrayList<>();
        float allMoney = 0;
        for (Row row : salaryInfoTbl.rows) {
            String yearAndMonth = row.getValue("salaryTime");
            // Every row is added to the yearly total, including rows whose month already has an
            // entry in rowsByMonth.
            allMoney += Float.parseFloat(row.getValue("moneyAll"));
            // A month stored with a leading zero, such as "04", becomes "4" and so matches the
            // keys built with "" + month. "10" has no leading zero and stays as it is.
            if (yearAndMonth.startsWith("0")) {
                yearAndMonth = yearAndMonth.replace("0", "");
            }

            // Only the first row met for a month is kept, and later rows for the same month are
            // ignored by the chart and the pie.
            if (rowsByMonth.get(yearAndMonth) == null) {
                rowsByMonth.put(yearAndMonth, row);
            }

            //月份map
            monthKeys = new ArrayList<>(rowsByMonth.keySet());
            // Sorts numerically, so "10" follows "9". With no rows monthKeys stays empty.
            Collections.sort(monthKeys, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return compareKeys((String) arg0, (String) arg1);
                }

                /**
                 * 比较两个key的大小
                 */
                public int compareKeys(String k1, String k2) {
                    return Integer.parseInt(k1) - Integer.parseInt(k2);
                }
            });
        }
        //年度
        allYearTv.setText("全年实发工资" + BIComputeTool.formatNumber(allMoney, "0.00") + "元");

        //去年数据：本年每月 moneyAll 减去固定扣减值
        Float[] zuoYearValues = new Float[]{netMoney(1), netMoney(2), netMoney(3), netMoney(4), netMoney(5), netMoney(6),
                netMoney(7), netMoney(8), netMoney(9), netMoney(10), netMoney(11), netMoney(12)};
        // Holds months 1 to currentMonth only, so this year's line stops at the current month, and
        // a month without a row is plotted as 0.
        Float[] jinYearValues = new Float[currentMonth];
        //实发工资
        for (int month = 0; month < currentMonth; month++) {
            if (rowsByMonth.get("" + (month + 1)) == null) {
                jinYearValues[month] = 0f;
                continue;
            }
            jinYearValues[month] = Float.parseFloat(rowsByMonth.get("" + (month + 1)).getValue("moneyAll"));
        }
        // A LinkedHashMap keeps this year's series before last year's. Each key packs a label, the
        // LINE type, the color int and a trailing 0, joined by underscores.
        LinkedHashMap values = new LinkedHashMap<>();
        values.put("今年" + "_" + "LINE" + "_" + Color.parseColor("#2eb980") + "_" + "0", jinYearValues);
        values.put("去年" + "_" + "LINE" + "_" + Color.parseColor("#aaaaaa") + "_" + "0", zuoYearValues);

        ArrayList<String> keys = BIComputeTool.getKeys(values);
        // Bounds from both series go through roundToMagnitude before the tick labels are built
        // from them.
        float[] bounds = BIComputeTool.computeBounds(values, 1f, "0.0");
        MaxMin maxMin = NumberHelper.roundToMagnitude(new MaxMin(bounds[0], bounds[1]));
        float yMax = maxMin.getMax();
        float yMin = maxMin.getMin();

        String[] yaxlesStrings = BIComputeTool.buildTickLabels(yMax, yMin, 1f, 3, "0.0");

        LineBarObj obj = new LineBarObj(new Paint(), yaxlesStrings, xaxles, yMax, yMin, "元", "工资情况", values, keys);
        obj.setShowPoints(true);
        obj.setShowBars(false);
        lineBarView.setLineBarObj(obj);

        // Before any drag, the legends show the January value of both lines.
        thisYearTv.setText("今年 " + jinYearValues[0] + " 元");
        lastYearTv.setText("去年 " + zuoYearValues[0] + " 元");
        this.setMoveListener(jinYearValues, zuoYearValues);
    }


    /**
     * 当月 moneyAll 减去按月份取的固定扣减值
     *
     * @param month
     * @return
     */
    private Float netMoney(int month) {
        // Looks up the row for this month, keyed without a leading zero, e.g. "4". A month
        // without a row gives 0.
        Row monthRow = rowsByMonth.get("" + month);
        // An empty month returns 0 without subtracting a deduction.
        if (monthRow == null) {
            return 0f;
        }
        Float all = Float.parseFloat(monthRow.getValue("moneyAll"));
        int tmpMonth = month % 3;
        // Example: month 4 with moneyAll 5000 gives 4 % 3 = 1 and 5000 - 50 = 4950.
        return all - baseDeductions[tmpMonth];
    }

    /**
     * Takes a zero-based month index, so 0 is January, and pieTitleTv shows month + 1.
     */
    private void showPie(boolean isAnim, final PieRotateView pierotate, int month) {

        final PieRotateBean rotate = new PieRotateBean();
        if (pieValues == null) {
            pieValues = new ArrayList<>();
        } else {
            pieValues.clear();
        }
        Row monthRow;
        // Months at or after the current month get an empty row, so all four slices are 0. For
        // example, with currentMonth 4, index 4 (May) is empty.
        if (month >= currentMonth) {
            monthRow = new Row();
        } else {
            // Looks up by month key; a month without a row is treated as empty.
            monthRow = rowsByMonth.get("" + (month + 1));
            if (monthRow == null) {
                monthRow = new Row();
            }
        }

        //应发工资
        float salary = 0;
        // moneyAll is parsed only when present, and a missing value leaves salary at 0.
        if (!TextUtils.isEmpty(monthRow.getValue("moneyAll"))) {
            salary = Float.parseFloat(monthRow.getValue("moneyAll"));
        }
        float fiveIUrance = sumItems(monthRow, "养老保险,医疗保险,大病医疗保险,失业保险,补充养老保险");
        float gongJiJin = sumItems(monthRow, "公积金");
        float tax = sumItems(monthRow, "代扣税额");

        pieValues.add(salary);
        pieValues.add(fiveIUrance);
        pieValues.add(gongJiJin);
        pieValues.add(tax);


        rotate.setColors(pieColors);
        rotate.setLabels(itemNames);
        rotate.setValues(pieValues);
        // The total includes the gross salary as well as the deductions, so each share shown on
        // selection is measured against that sum.
        rotate.setTotal(salary + fiveIUrance + gongJiJin + tax);
        rotate.setSelectedIndex(-1);
        rotate.setAnimated(isAnim);
        rotate.setRotatable(false);
        pierotate.setPieRotate(rotate);
        pieTitleTv.setText("工资比例 " + (month + 1) + "月");
        currentTv.setText("");
        //单击回调
        pierotate.setOnSelectionListener(new PieRotateView.OnSelectionListener() {
            @Override
            public void onSelected(int selectedIndex) {
                // The share is value / total * 100, rounded, e.g. 800 of 8000 shows 10%. With all
                // four values at 0 the division gives NaN, and Math.round returns 0.
                currentTv.setText(itemNames.get(selectedIndex) + ":" + pieValues.get(selectedIndex) + "元    "
                        + "占比" + Math.round((pieValues.get(selectedIndex) / rotate.getTotal()) * 100) + "%");
                currentTv.setTextColor(pieColors.get(selectedIndex));
            }
        });
    }

    /**
     * Adds up the columns of monthRow named by each salary item whose Chinese name appears in the
     * comma-separated list.
     */
    private float sumItems(Row monthRow, String itemNamesOfOneType) {
        float sum = 0;
        //求和 item的值
        for (int i = 0; i < salaryItemTbl.rows.size(); i++) {
            Row itemRow = salaryItemTbl.rows.get(i);
            // The match is a substring test on the whole list, so an item name such as "医疗保险" also
            // matches inside "大病医疗保险".
            if (itemNamesOfOneType.contains(itemRow.getValue("wageItemCn"))) {
                // rowid1 of the item row names the column that holds this item's amount in the
                // salary info row.
                String itemNameInSalaryInfo = itemRow.getValue("rowid1");
                // Empty or missing amounts are skipped instead of parsed.
                if (!TextUtils.isEmpty(monthRow.getValue(itemNameInSalaryInfo))) {
                    sum = sum + Float.parseFloat(monthRow.getValue(itemNameInSalaryInfo));
                }
            }
        }
        return sum;
    }

    /**
     * 两条线
     */
    public void setMoveListener(final Float[] jinYearValues, final Float[] zuoYearValues) {
        lineBarView.setOnMoveListen(new IntCallback() {
            @Override
            public void onValue(int value) {
                // Positions past the number of distinct months with rows are ignored, so the
                // legends only follow points up to monthKeys.size() - 1.
                if (value > monthKeys.size() - 1) {
                    return;
                }
                // Past the end of this year's line, the legend for this year is cleared while last
                // year's keeps showing its value.
                if (value < jinYearValues.length) {
                    thisYearTv.setText("今年 " + jinYearValues[value] + " 元");
                } else {
                    thisYearTv.setText("");
                }
                if (value < zuoYearValues.length) {
                    lastYearTv.setText("去年 " + zuoYearValues[value] + " 元");
                }
            }
        });
    }
}
