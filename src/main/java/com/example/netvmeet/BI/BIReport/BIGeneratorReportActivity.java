/*
 * Builds a fixed report screen from hard-coded data: a dashboard gauge with its caption figures, a
 * three-row bar list shown through BIListViewAdapter, and a line chart with two series. onCreate
 * first sets the back text from the intent extra, then fills the dashboard and the list. The chart
 * view is looked up next, and buildLineBarData must run before setLineBarObj, because it is what
 * assigns lineBarObj.
 */
package com.example.netvmeet.BI.BIReport;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.BI.entities.Indicator;
import com.example.netvmeet.BI.entities.ListViewCellObj;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class BIGeneratorReportActivity extends BaseActivity {

    private LineBarView lineBarView;

    private LineBarObj lineBarObj;

    /**
     * Shows at most two decimals with no trailing zeros, e.g. 15.87 gives "15.87" and 5.8 gives
     * "5.8".
     */
    private DecimalFormat numberFormat = new DecimalFormat("#.##");

    /**
     * Taken from the "back_name" extra; getStringExtra returns null when that extra is absent.
     */
    private String backName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bi_generator_report);
        backName = getIntent().getStringExtra("back_name");
        t_back_text.setText(backName);
        setupDashboard();
        setupListView();
        lineBarView = (LineBarView)findViewById(R.id.elcectric_detaile_line_chart);
        buildLineBarData();
        lineBarView.setLineBarObj(lineBarObj);
    }

    private void buildLineBarData() {
        // 32 x labels: the first loop fills indices 0 to 21 (i from 10 to 31, minus 10), and the
        // second fills 22 to 31 (i from 1 to 10, plus 21), one label for each of the 32 values in
        // each series.
        String[] xValus = new String[32];
        for (int i = 10; i<= 31; i++){
            xValus[i-10] = "3月" + i + "日";
        }
        for (int i = 1; i <= 10; i++){
            xValus[i+21] = "4月" + i +"日";
        }
        Float[] y2Values = new Float[]{17.98f, 17.9f, 18.05f, 18.13f, 17.8f, 17.0f, 17.7f, 17.93f, 18.02f,
                18.20f, 18.50f, 17.60f, 16.90f, 17.86f, 17.70f, 17.66f, 17.10f, 17.20f, 17.02f, 16.01f,
                16.80f, 18.02f, 16.60f, 16.97f, 17.01f, 15.81f, 13.97f, 15.76f, 16.80f, 16.87f, 16.41f, 16.20f};
        Float[] y1Values = new Float[]{17.20f, 17.15f, 16.60f, 15.98f, 16.25f, 16.89f, 16.68f, 16.57f,
                16.58f, 16.10f, 15.08f, 16.21f, 16.26f, 16.41f, 16.80f, 17.20f, 17.00f, 16.20f, 16.320f,
                16.731f, 17.10f, 17.20f, 16.70f, 16.97f, 15.28f, 14.32f, 15.72f, 16.20f, 16.10f, 15.90f,
                15.86f, 15.34f};

        // LinkedHashMap keeps insertion order, so the series order and orderedKeys stay fixed.
        // Each key joins a series name, "_LINE_", the int from parseColor and "_0".
        LinkedHashMap<String, Float[]> dataSet = new LinkedHashMap<>();
        dataSet.put("去年当日值_LINE_" + Color.parseColor("#3636ff") +"_0",y2Values);
        dataSet.put("当日值_LINE_" + Color.parseColor("#ff5454") + "_0", y1Values);

        ArrayList<String> orderedKeys = BIComputeTool.getKeys(dataSet);
        // Index 0 of the bounds is used as the upper limit and index 1 as the lower; both are
        // rounded outward to whole numbers before the tick labels are built.
        float[] limits = BIComputeTool.computeBounds(dataSet, 1, "0.0");
        limits = BIComputeTool.mergeBounds(limits, 20, 12);
        float yMax = (float) Math.ceil(limits[0]);
        float yMin = (float) Math.floor(limits[1]);
        String[] yValues = BIComputeTool.buildTickLabels(yMax, yMin, 1, 5, "0.0");

        lineBarObj = new LineBarObj(new Paint(), yValues, xValus,yMax, yMin, "亿千瓦时", "日发电量趋势", dataSet, orderedKeys);
        lineBarObj.setShowPoints(true);
    }

    private void setupListView() {
        ListView listView = (ListView)findViewById(R.id.layout_bi_report_listview);

        String[] itemsTexts = new String[]{"月累计值", "日历进度", "月预算值"};
        Float[] itemsValues = new Float[]{8.49f, 5.82f, 15.87f};
        int[] itemsColors = new int[]{
                ContextCompat.getColor(getBaseContext(), R.color.bi_red),
                ContextCompat.getColor(getBaseContext(), R.color.bi_blue),
                ContextCompat.getColor(getBaseContext(), R.color.bi_orange)
        };

        // Each ratio is the value over the largest value: 8.49/15.87 ≈ 0.535, 5.82/15.87 ≈ 0.367,
        // and 15.87 gives 1.0.
        float maxValue = maxOf(Arrays.asList(itemsValues));

        ArrayList<ListViewCellObj> listViewCellObjs = new ArrayList<>();
        for (int i = 0; i < itemsTexts.length; i++){
            // The ratio sets the bar width, which the adapter scales to 60% of the list width; the
            // text is the formatted number with the unit string appended.
            listViewCellObjs.add(new ListViewCellObj(itemsTexts[i], Indicator.NULL, itemsValues[i] / maxValue, numberFormat.format(itemsValues[i]) + "亿元", itemsColors[i]));
        }

        BIListViewAdapter listViewAdapter = new BIListViewAdapter(getBaseContext(), listViewCellObjs);
        listView.setAdapter(listViewAdapter);

        Util.setListViewHeightToContent(listView);

        LinearLayout headerSection = (LinearLayout) findViewById(R.id.layout_bi_generator_report_single_colored_listview_header);
        TextView headerTextView = (TextView)headerSection.findViewById(R.id.layout_bi_report_listview_header);
        headerTextView.setText("集团公司发电分析");
    }

    /**
     * The highlights and angles are set on the bean before it is passed to the view, and only then
     * are the value and title set. The caption figures are literal strings, not computed from the
     * gauge value.
     */
    private void setupDashboard() {
        NewDashboardView dashboard = (NewDashboardView) findViewById(R.id.layout_bi_report_dashboard);
        List<HighlightCR> highlights = new ArrayList<>();

        highlights.add(new HighlightCR(135,120,Color.parseColor("#EE1C2D")));
        highlights.add(new HighlightCR(255,30,Color.parseColor("#EEC900")));
        highlights.add(new HighlightCR(285,120,Color.parseColor("#4caf50")));

        DashboradBean dashboradBean = new DashboradBean();
        dashboradBean.setHighlights(highlights);

        dashboradBean.setStartAngle(270);
        dashboradBean.setSweepAngle(135);
        dashboradBean.setArcWidth(9);
        dashboradBean.setOuterRingOffset(5);
        dashboradBean.setMinValueAngle(180);
        dashboradBean.setMaxValueAngle(90);
        dashboradBean.setDrawInnerLine(false);

        dashboard.setDashboradBean(dashboradBean);

        // The same 158.66 also appears below as the monthly caption text.
        dashboard.setRealTimeValue(158.66f);
        dashboard.setTitle("158", 33, 0);

        TextView titleTextView = (TextView)findViewById(R.id.layout_bi_report_dashboard_title);
        titleTextView.setText("发电量");
        TextView unitTextView = (TextView)findViewById(R.id.layout_bi_report_dashboard_title_unit);
        unitTextView.setText("(亿千瓦时)");
        TextView dateSpaceTextView = (TextView)findViewById(R.id.layout_bi_report_dashboard_date_space);
        dateSpaceTextView.setText("15.34");
        TextView monthSpaceTextView = (TextView)findViewById(R.id.layout_bi_report_dashboard_month_space);
        monthSpaceTextView.setText("158.66");
        TextView yearSpaceTextView = (TextView)findViewById(R.id.layout_bi_report_dashboard_year_space);
        yearSpaceTextView.setText("1588.96");
        TextView monthPercentageSpaceTextView = (TextView)findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
        monthPercentageSpaceTextView.setText("35.70%");
        TextView yearPercentageSpaceTextView = (TextView)findViewById(R.id.layout_bi_report_dashboard_year_percentage_space);
        yearPercentageSpaceTextView.setText("0.00%");
    }

    /**
     * Linear scan for the maximum; the list must be non-empty because of get(0). For {8.49, 5.82,
     * 15.87} it returns 15.87.
     */
    private float maxOf(List<Float> values) {
        float maxValue = values.get(0);
        for (float value : values){
            if (value > maxValue) maxValue = value;
        }
        return maxValue;
    }

    /**
     * Returns false to the swipe-back hook declared in BaseActivity.
     */
    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }
}
