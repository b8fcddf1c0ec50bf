/*
 * Shows a list of three charts of generated power from hard-coded arrays: calendar progress, and
 * two comparisons of a current period against an earlier one. loadData builds nine LineBarObj
 * instances, one for each chart kind and each time span (weekday, day of month, month of year). It
 * wraps the three week versions in BIChart rows and keeps all nine in three parallel arrays. The
 * adapter renders the rows, and a click on a row's radio button swaps that row's LineBarObj for
 * the matching span. Each chart's y range comes from its data through BIComputeTool and is rounded
 * outward to whole numbers before tick labels are built.
 */
package com.example.netvmeet.scene.fadian;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.BInew.BINewAdapter;
import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 发电量分析
 */
public class FadianActivity extends BaseActivity {

    /**
     * Looked up in initViews, which onCreate calls before setAdapter, so it is set by the time the
     * adapter is attached.
     */
    private ListView listView;

    /**
     * Rows backing the adapter, in the order progress, comparison titled 发电量同比, comparison titled
     * 发电量环比. The click handler replaces a row's LineBarObj in place, so the list keeps its three
     * entries after loadData.
     */
    private ArrayList<BIChart> charts;

    /**
     * Progress charts: two LINE series, plan and actual, with points shown and no bar group.
     */
    private LineBarObj weekProgress;
    private LineBarObj dayProgress;
    private LineBarObj monthProgress;

    /**
     * Comparison charts: a BARADD series for the current period and a LINE series for the period
     * it is compared with, with value labels shown.
     */
    private LineBarObj weekYoy;
    private LineBarObj weekMom;
    private LineBarObj dayYoy;
    private LineBarObj dayMom;
    private LineBarObj monthYoy;
    private LineBarObj monthMom;

    /**
     * parseColor returns an int with a full alpha byte, so the sign bit is set and the value is
     * negative. Concatenated into a series key, it appears as a negative decimal. This color is
     * used for the first series of every chart, including the plan line of the progress charts.
     */
    private int barColor = Color.parseColor("#9000c1");
    /**
     * Used only for the actual line of the three progress charts.
     */
    private int lineColor = Color.parseColor("#0060ff");

    /**
     * Colors the comparison LINE series of all six comparison charts.
     */
    private int compareColor = Color.parseColor("#81cf01");

    /**
     * Indexed by list position: each array holds progress, the 同比 chart and the 环比 chart, in the
     * same order as charts. A click's pos therefore picks the matching chart kind for the chosen
     * span. All three arrays are filled at the end of loadData.
     */
    private LineBarObj[] weekSeries;
    private LineBarObj[] daySeries;
    private LineBarObj[] monthSeries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fadian);
        t_back_text.setText("发电量分析");
        // Both calls must run before the adapter is built, because the adapter takes charts and is
        // attached to listView.
        initViews();
        loadData();

        // Declared final so that the anonymous listener below can call notifyDataSetChanged on it.
        final BINewAdapter adapter = new BINewAdapter(this, charts);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BINewAdapter.OnChartClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // pos indexes both charts and the series array picked below. Both hold three
                // entries in the same order, so positions 0 to 2 line up.
                BIChart chart = charts.get(pos);
                // The clicked id decides the span: radio_week picks the 7-point series,
                // radio_month the 30-point daily series and radio_year the 12-point monthly
                // series. For example, radio_year in row 1 puts monthYoy into the second chart.
                // Any other id leaves the chart unchanged.
                switch (view.getId()) {
                    case R.id.radio_month:
                        chart.setLineBar(daySeries[pos]);
                        break;
                    case R.id.radio_week:
                        chart.setLineBar(weekSeries[pos]);
                        break;
                    case R.id.radio_year:
                        chart.setLineBar(monthSeries[pos]);
                        break;

                }
                // The BIChart was changed in place, so the list has to be told to redraw. Without
                // this, the old series stays on screen until the row is rebound. It also runs for
                // unmatched ids, which only rebinds the same data.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 初始化组件
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
    }

    private void loadData() {

        // Each init call sets only its own field and reads only the color fields, so their order
        // among themselves does not matter. All of them must run before the arrays at the end are
        // built.
        charts = new ArrayList<>();
        initWeekProgressChart();
        initDayProgressChart();
        initMonthProgressChart();
        initWeekYoyChart();
        initDayYoyChart();
        initMonthYoyChart();
        initWeekMomChart();
        initDayMomChart();
        initMonthMomChart();

        // Every row starts on its week series, and all three rows share the same title string.
        final BIChart chart = new BIChart();
        chart.setTitle("BARLINE");
        chart.setLineBar(weekProgress);

        final BIChart chart_2 = new BIChart();
        chart_2.setTitle("BARLINE");
        chart_2.setLineBar(weekYoy);

        final BIChart chart_3 = new BIChart();
        chart_3.setTitle("BARLINE");
        chart_3.setLineBar(weekMom);

        charts.add(chart);
        charts.add(chart_2);
        charts.add(chart_3);
        // The array initializers copy the field values as they are at this moment. Built before
        // the init calls, these arrays would hold nulls and a click would put a null series into a
        // chart.
        weekSeries = new LineBarObj[]{weekProgress, weekYoy, weekMom};
        daySeries = new LineBarObj[]{dayProgress, dayYoy, dayMom};
        monthSeries = new LineBarObj[]{monthProgress, monthYoy, monthMom};
    }

    /**
     * Builds the month-of-year comparison chart. The six comparison builders share these steps and
     * differ only in x labels, data length, series labels, the field they set and the title passed
     * to LineBarObj.
     */
    private void initMonthMomChart() {
        // 12 labels. Each series below also has 12 values, and xAttr.length is passed to
        // splitBarSeries as the point count.
        String[] xAttr = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};//x轴数据
        Float[] monthCur = {270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f};
        Float[] monthBf = {130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f};
        // LinkedHashMap keeps insertion order, so the BARADD series stays ahead of the LINE series
        // for getKeys and for any iteration over the map. Each key joins label, series type, color
        // int and a trailing 0 with underscores.
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("今年_BARADD_" + barColor + "_0", monthCur);
        linebarmap.put("去年_LINE_" + compareColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);
        // Only group 0 of the result is read below.
        ArrayList<HashMap<String, Float[]>> barObjs = BIComputeTool.splitBarSeries(linebarmap, xAttr.length);
        int barSize = barObjs.size();
        // Both stay null when splitBarSeries returns no groups or an empty first group. The nulls
        // are then passed as they are to computeBounds and to the LineBarObj constructor.
        Float[] lastArr = null;
        HashMap<String, Float[]> lastMap = null;

        // 取第一组柱状数据的最后一项，参与纵轴范围计算
        if (barSize > 0) {
            lastMap = barObjs.get(0);
            if (lastMap.size() > 0) {
                // Copying the key set into a list lets the last key be taken by index. Which key
                // counts as last follows the iteration order of the returned map.
                ArrayList<String> lastKeys = new ArrayList<>(lastMap.keySet());
                lastArr = lastMap.get(lastKeys.get(lastKeys.size() - 1));
            }


        }

        // The result is read as [0] upper bound and [1] lower bound, both here and after
        // mergeBounds.
        float[] yScale = BIComputeTool.computeBounds(lastArr, linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 300f, 0f);

        // Rounding outward keeps the range around the data. For example, an upper bound of 299.2
        // becomes 300.0 and a lower bound of 0.7 becomes 0.0, while whole values pass through
        // unchanged.
        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        // Built from the rounded bounds, so the labels cover the same range that LineBarObj
        // receives as maxScale and minScale.
        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 4, "0.0");

        // The constructor that takes lastMap is used here; the progress charts use the one without
        // it.
        monthMom = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "发电量环比", true, linebarmap, keys, lastMap);
        // Comparison charts show value labels, while progress charts show points instead.
        monthMom.setShowLabels(true);
    }

    /**
     * Same steps as initMonthMomChart over a 30-point day-of-month axis, with series labelled 本月
     * and 上月.
     */
    private void initDayMomChart() {
        String[] xAttr = {"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日"};//x轴数据
        // 30 values, the same seven-value run four times plus two more, matching the 30 labels.
        Float[] monthCur = {270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f};
        Float[] monthBf = {130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("本月_BARADD_" + barColor + "_0", monthCur);
        linebarmap.put("上月_LINE_" + compareColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);
        ArrayList<HashMap<String, Float[]>> barObjs = BIComputeTool.splitBarSeries(linebarmap, xAttr.length);
        int barSize = barObjs.size();
        Float[] lastArr = null;
        HashMap<String, Float[]> lastMap = null;

        // 取第一组柱状数据的最后一项，参与纵轴范围计算
        if (barSize > 0) {
            lastMap = barObjs.get(0);
            if (lastMap.size() > 0) {
                ArrayList<String> lastKeys = new ArrayList<>(lastMap.keySet());
                lastArr = lastMap.get(lastKeys.get(lastKeys.size() - 1));
            }


        }

        float[] yScale = BIComputeTool.computeBounds(lastArr, linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 300f, 0f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 4, "0.0");

        // Stored in dayMom, which loadData places at index 2 of daySeries.
        dayMom = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "发电量环比", true, linebarmap, keys, lastMap);
        dayMom.setShowLabels(true);
    }

    /**
     * Same steps over a 7-point weekday axis, with series labelled 本周 and 上周.
     */
    private void initWeekMomChart() {
        String[] xAttr = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};//x轴数据
        Float[] monthCur = {270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f};
        Float[] monthBf = {130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("本周_BARADD_" + barColor + "_0", monthCur);
        linebarmap.put("上周_LINE_" + compareColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);
        ArrayList<HashMap<String, Float[]>> barObjs = BIComputeTool.splitBarSeries(linebarmap, xAttr.length);
        int barSize = barObjs.size();
        Float[] lastArr = null;
        HashMap<String, Float[]> lastMap = null;

        // 取第一组柱状数据的最后一项，参与纵轴范围计算
        if (barSize > 0) {
            lastMap = barObjs.get(0);
            if (lastMap.size() > 0) {
                ArrayList<String> lastKeys = new ArrayList<>(lastMap.keySet());
                lastArr = lastMap.get(lastKeys.get(lastKeys.size() - 1));
            }


        }

        float[] yScale = BIComputeTool.computeBounds(lastArr, linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 300f, 0f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 4, "0.0");

        // Stored in weekMom, which the third row shows when the screen opens.
        weekMom = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "发电量环比", true, linebarmap, keys, lastMap);
        weekMom.setShowLabels(true);
    }

    /**
     * Same data as initWeekMomChart. Only the comparison label 去年该周 and the title 发电量同比 differ.
     */
    private void initWeekYoyChart() {
        String[] xAttr = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};//x轴数据
        Float[] monthCur = {270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f};
        Float[] monthBf = {130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("本周_BARADD_" + barColor + "_0", monthCur);
        linebarmap.put("去年该周_LINE_" + compareColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);
        ArrayList<HashMap<String, Float[]>> barObjs = BIComputeTool.splitBarSeries(linebarmap, xAttr.length);
        int barSize = barObjs.size();
        Float[] lastArr = null;
        HashMap<String, Float[]> lastMap = null;

        // 取第一组柱状数据的最后一项，参与纵轴范围计算
        if (barSize > 0) {
            lastMap = barObjs.get(0);
            if (lastMap.size() > 0) {
                ArrayList<String> lastKeys = new ArrayList<>(lastMap.keySet());
                lastArr = lastMap.get(lastKeys.get(lastKeys.size() - 1));
            }


        }

        float[] yScale = BIComputeTool.computeBounds(lastArr, linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 300f, 0f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 4, "0.0");

        // Stored in weekYoy, which the second row shows when the screen opens.
        weekYoy = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "发电量同比", true, linebarmap, keys, lastMap);
        weekYoy.setShowLabels(true);
    }

    /**
     * 30-point daily chart with series labelled 本月 and 去年该月, under the title 发电量同比.
     */
    private void initDayYoyChart() {
        String[] xAttr = {"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日"};//x轴数据
        Float[] monthCur = {270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f};
        Float[] monthBf = {130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("本月_BARADD_" + barColor + "_0", monthCur);
        linebarmap.put("去年该月_LINE_" + compareColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);
        ArrayList<HashMap<String, Float[]>> barObjs = BIComputeTool.splitBarSeries(linebarmap, xAttr.length);
        int barSize = barObjs.size();
        Float[] lastArr = null;
        HashMap<String, Float[]> lastMap = null;

        // 取第一组柱状数据的最后一项，参与纵轴范围计算
        if (barSize > 0) {
            lastMap = barObjs.get(0);
            if (lastMap.size() > 0) {
                ArrayList<String> lastKeys = new ArrayList<>(lastMap.keySet());
                lastArr = lastMap.get(lastKeys.get(lastKeys.size() - 1));
            }


        }

        float[] yScale = BIComputeTool.computeBounds(lastArr, linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 300f, 0f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 4, "0.0");

        // Stored in dayYoy, which the second row shows after a radio_month click.
        dayYoy = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "发电量同比", true, linebarmap, keys, lastMap);
        dayYoy.setShowLabels(true);
    }

    /**
     * Same keys and data as initMonthMomChart; only the title passed to LineBarObj differs.
     */
    private void initMonthYoyChart() {

        String[] xAttr = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};//x轴数据
        Float[] monthCur = {270.3f, 250.5f, 240.6f, 230.7f, 270.8f, 290.3f, 180.6f, 270.3f, 250.5f, 240.6f, 230.7f, 270.8f};
        Float[] monthBf = {130.3f, 150.5f, 240.6f, 140.7f, 270.8f, 250.3f, 270.6f, 130.3f, 150.5f, 240.6f, 140.7f, 270.8f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("今年_BARADD_" + barColor + "_0", monthCur);
        linebarmap.put("去年_LINE_" + compareColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);
        ArrayList<HashMap<String, Float[]>> barObjs = BIComputeTool.splitBarSeries(linebarmap, xAttr.length);
        int barSize = barObjs.size();
        Float[] lastArr = null;
        HashMap<String, Float[]> lastMap = null;

        // 取第一组柱状数据的最后一项，参与纵轴范围计算
        if (barSize > 0) {
            lastMap = barObjs.get(0);
            if (lastMap.size() > 0) {
                ArrayList<String> lastKeys = new ArrayList<>(lastMap.keySet());
                lastArr = lastMap.get(lastKeys.get(lastKeys.size() - 1));
            }


        }

        float[] yScale = BIComputeTool.computeBounds(lastArr, linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 300f, 0f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 4, "0.0");

        // Stored in monthYoy, which the second row shows after a radio_year click.
        monthYoy = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "发电量同比", true, linebarmap, keys, lastMap);
        monthYoy.setShowLabels(true);
    }

    /**
     * Builds the weekday progress chart. Both series are LINE, so there is no bar-group split, and
     * the computeBounds overload without lastArr is used.
     */
    private void initWeekProgressChart() {

        String[] xAttr = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};//x轴数据
        Float[] monthCur = {500.3f, 400.5f, 620.6f, 420.7f, 440.8f, 700.3f, 650.6f};
        Float[] monthBf = {700.3f, 350.5f, 520.6f, 400.7f, 740.8f, 300.3f, 650.6f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        // The plan series takes barColor and the actual series takes lineColor, so the two lines
        // differ in color.
        linebarmap.put("计划_LINE_" + barColor + "_0", monthCur);
        linebarmap.put("实际_LINE_" + lineColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);

        // The data here spans 300.3 to 740.8.
        float[] yScale = BIComputeTool.computeBounds(linebarmap, 1f, "0");
        // Merged with 800 and 300, where the comparison charts use 300 and 0.
        yScale = BIComputeTool.mergeBounds(yScale, 800f, 300f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        // Passes 6 where the comparison charts pass 4, with the same other arguments.
        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 6, "0.0");

        // The constructor without lastMap is used, because there is no bar group.
        weekProgress = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "日历进度", true, linebarmap, keys);
        // Points are turned on here instead of value labels.
        weekProgress.setShowPoints(true);
    }

    /**
     * Same steps as initWeekProgressChart over 30 daily points; the seven-value runs give the same
     * 300.3 to 740.8 span.
     */
    private void initDayProgressChart() {

        String[] xAttr = {"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日"};//x轴数据
        Float[] monthCur = {500.3f, 400.5f, 620.6f, 420.7f, 440.8f, 700.3f, 650.6f, 500.3f, 400.5f, 620.6f, 420.7f, 440.8f, 700.3f, 650.6f, 500.3f, 400.5f, 620.6f, 420.7f, 440.8f, 700.3f, 650.6f, 500.3f, 400.5f, 620.6f, 420.7f, 440.8f, 700.3f, 650.6f, 500.3f, 400.5f};
        Float[] monthBf = {700.3f, 350.5f, 520.6f, 400.7f, 740.8f, 300.3f, 650.6f, 700.3f, 350.5f, 520.6f, 400.7f, 740.8f, 300.3f, 650.6f, 700.3f, 350.5f, 520.6f, 400.7f, 740.8f, 300.3f, 650.6f, 700.3f, 350.5f, 520.6f, 400.7f, 740.8f, 300.3f, 650.6f, 700.3f, 350.5f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("计划_LINE_" + barColor + "_0", monthCur);
        linebarmap.put("实际_LINE_" + lineColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);

        float[] yScale = BIComputeTool.computeBounds(linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 800f, 300f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 6, "0.0");

        // Stored in dayProgress, which the first row shows after a radio_month click.
        dayProgress = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "日历进度", true, linebarmap, keys);
        dayProgress.setShowPoints(true);
    }

    /**
     * Same steps over 12 monthly points; the data repeats the weekday values, so bounds and tick
     * labels follow the same path.
     */
    private void initMonthProgressChart() {

        String[] xAttr = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};//x轴数据
        Float[] monthCur = {500.3f, 400.5f, 620.6f, 420.7f, 440.8f, 700.3f, 650.6f, 500.3f, 400.5f, 620.6f, 420.7f, 440.8f};
        Float[] monthBf = {700.3f, 350.5f, 520.6f, 400.7f, 740.8f, 300.3f, 650.6f, 700.3f, 350.5f, 520.6f, 400.7f, 740.8f};
        LinkedHashMap<String, Float[]> linebarmap = new LinkedHashMap<>();
        linebarmap.put("计划_LINE_" + barColor + "_0", monthCur);
        linebarmap.put("实际_LINE_" + lineColor + "_0", monthBf);

        ArrayList<String> keys = BIComputeTool.getKeys(linebarmap);

        float[] yScale = BIComputeTool.computeBounds(linebarmap, 1f, "0");
        yScale = BIComputeTool.mergeBounds(yScale, 800f, 300f);

        float maxScale = (float) Math.ceil(yScale[0]);
        float minScale = (float) Math.floor(yScale[1]);

        String[] yAttr = BIComputeTool.buildTickLabels(maxScale, minScale, 1, 6, "0.0");

        // Stored in monthProgress, which the first row shows after a radio_year click.
        monthProgress = new LineBarObj(new Paint(), yAttr, xAttr,
                maxScale, minScale,
                "千万吨", "日历进度", true, linebarmap, keys);
        monthProgress.setShowPoints(true);
    }

}
