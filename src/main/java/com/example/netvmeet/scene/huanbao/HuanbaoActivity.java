/*
 * Builds a static environmental-monitoring screen with two parts: one combined bar-and-line chart
 * of alarm counts for SOx, NOx and 烟尘 over the items 1# and 2#, and four lists. The lists show
 * desulfurization and denitrification rates for two periods, material consumption, and seven-day
 * pollutant histograms. onCreate sets the layout and calls initViews, which looks up the views,
 * reads three colors, builds the chart object, hands it to the LineBarView and then fills the
 * lists through setupAdapters. All figures are hard-coded here. The three color fields are shared
 * state: the chart keys and the histogram beans both embed them, so they must be read first.
 */
package com.example.netvmeet.scene.huanbao;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.scene.huanbao.adapter.huanbaolistAdapter;
import com.example.netvmeet.scene.huanbao.bean.histogramBean;
import com.example.netvmeet.scene.huanbao.bean.huanbaoBean;
import com.example.netvmeet.BI.BIReport.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 环保监控分析
 */
public class HuanbaoActivity extends BaseActivity {
    /**
     * efficiencyList and efficiencyMonthList receive the two rate lists (adapter type 1),
     * consumptionList the material rows (type 2) and histogramList the pollutant histograms (type
     * 3).
     */
    private ListView efficiencyList;
    private ListView efficiencyMonthList;
    private ListView consumptionList;
    private ListView histogramList;
    private LineBarView lineBarView;
    /**
     * Built in buildLineBarObj and only then given to lineBarView, so initChartData must run
     * before setLineBarObj.
     */
    private LineBarObj lineBarObj;
    /**
     * Resolved once from resources in initColors. Each color is used twice, inside the chart
     * series key and as the matching histogram color, so a pollutant keeps the same color in the
     * chart and the list.
     */
    private int redLineColor;
    private int yellowLineColor;
    private int blueLineColor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huanbao);
        t_back_text.setText("环保监控分析");
        initViews();
    }
    /**
     * 初始化视图和数据
     */
    private void initViews() {
        efficiencyList = (ListView) findViewById(R.id.lv_xiaolv);
        efficiencyMonthList = (ListView) findViewById(R.id.lv_xiaolv_month);
        consumptionList = (ListView) findViewById(R.id.lv_haoyong);
        histogramList = (ListView) findViewById(R.id.lv_histogram);
        lineBarView = (LineBarView) findViewById(R.id.bi_item_lineBarView);
        // Colors come first because buildLineBarObj and setupAdapters both read the three color
        // fields, which are 0 until initColors runs.
        initColors();
        initChartData();
        lineBarView.setLineBarObj(lineBarObj);
        // Makes the chart focusable, also in touch mode, and asks for focus so it holds focus when
        // the screen opens.
        lineBarView.setFocusable(true);
        lineBarView.setFocusableInTouchMode(true);
        lineBarView.requestFocus();
        setupAdapters();
    }

    /** 初始化颜色 */
    private void initColors() {
        redLineColor = getResources().getColor(R.color.bi_alert_red_line);
        yellowLineColor = getResources().getColor(R.color.bi_alert_yellow_line);
        blueLineColor = getResources().getColor(R.color.bi_alert_blue_line);
    }


    /**
     * 初始化图表数据
     */
    private void initChartData() {
        buildLineBarObj();
    }

    /**
     * 构建线/柱图数据对象
     */
    private void buildLineBarObj() {
        // Each series array holds one value per entry of items, in the same order; items.length is
        // also passed as the split size below.
        String[] items = new String[]{"1#", "2#"};
        Float[] series1 = new Float[]{10f, 20f};
        Float[] series2 = new Float[]{20f, 15f};
        Float[] series3 = new Float[]{10f, 25f};

        // LinkedHashMap keeps insertion order, so keys and series stay in the order SOx, NOx, 烟尘.
        // Each key joins the label, the BARADD marker, the color int and "0" with underscores, so
        // the color travels inside the key itself.
        LinkedHashMap<String, Float[]> value = new LinkedHashMap<String, Float[]>();
        value.put("SOx" + "_" + "BARADD" + "_" + redLineColor + "_"
                + "0", series1);
        value.put("NOx" + "_" + "BARADD" + "_" + yellowLineColor + "_"
                + "0", series2);
        value.put("烟尘" + "_" + "BARADD" + "_" + blueLineColor + "_"
                + "0", series3);

        ArrayList<String> keys = BIComputeTool.getKeys(value);
        ArrayList<HashMap<String, Float[]>> part = BIComputeTool.splitBarSeries(
                value, items.length);
        // Stays null unless splitBarSeries returns at least one non-empty map.
        Float[] allValue = null;

        HashMap<String, Float[]> partLast = null;
        // Only the first map of the split result is used. The array under the last key in that
        // map's key-set iteration order becomes allValue. The map itself goes to LineBarObj, or
        // null when part is empty.
        if (part.size() > 0) {
            partLast = part.get(0);
            if (partLast.size() > 0) {
                ArrayList<String> lastKeys = new ArrayList<String>(partLast.keySet());
                String lastKey = lastKeys.get(lastKeys.size() - 1);
                allValue = partLast.get(lastKey);
            }
        }


        // The result is read as [upper, lower] below; mergeBounds is also given 100 and 0.
        float[] bounds = BIComputeTool.computeBounds(allValue, value, 1f, "0");
        float[] newBounds = BIComputeTool.mergeBounds(bounds, 100f, 0f);
        // Rounded outward to whole numbers, e.g. 99.2 up to 100 and 0.4 down to 0, so the axis
        // ends on whole values.
        float up = (float) Math.ceil(newBounds[0]);
        float down = (float) Math.floor(newBounds[1]);

        int level = 3;
        // Tick labels are built from the rounded bounds with step 1, level 3 and format "0", the
        // same step and format given to computeBounds.
        String[] nums = BIComputeTool.buildTickLabels(up, down, 1f, level, "0");

        Paint paint = new Paint();
        lineBarObj = new LineBarObj(paint, nums,
                items, up, down, "次", "污染物报警次数",
                false, value, keys, partLast);
        // Bars and lines are drawn; data points are not.
        lineBarObj.setShowBars(true);
        lineBarObj.setShowLines(true);
        lineBarObj.setShowPoints(false);
    }


    /**
     * 设置数据适配器
     */
    private void setupAdapters() {
        //脱硫脱硝效率
        List<huanbaoBean> list = new ArrayList<>();
        // The third argument is the numeric value that adapter type 1 draws against a fixed
        // maximum of 100. The second is the text shown beside it, so the two are kept in step by
        // hand (96f with "96%").
        huanbaoBean huanbao_xiaolv = new huanbaoBean("脱硫效率", "96%", 96f);
        huanbaoBean huanbao_xiaolv2 = new huanbaoBean("脱硫投入率", "100%", 100f);
        huanbaoBean huanbao_xiaolv3 = new huanbaoBean("脱硝效率", "96%", 96f);
        huanbaoBean huanbao_xiaolv4 = new huanbaoBean("脱硝投入率", "100%", 100f);
        list.add(huanbao_xiaolv);
        list.add(huanbao_xiaolv2);
        list.add(huanbao_xiaolv3);
        list.add(huanbao_xiaolv4);
        for (int i = 0; i < list.size(); i++) {
            // Both colors are set on each bean because the adapter reads them from the item when
            // it binds that row's percentView.
            list.get(i).setBackgroundColor(getResources().getColor(R.color.huanbao_bar_background));
            list.get(i).setBarColor(getResources().getColor(R.color.huanbao_bar));
        }
        //本月脱硫脱硝效率
        List<huanbaoBean> list2 = new ArrayList<>();
        huanbaoBean huanbao_xiaolv5 = new huanbaoBean("脱硫效率", "95%", 95f);
        huanbaoBean huanbao_xiaolv6 = new huanbaoBean("脱硫投入率", "97%", 97f);
        huanbaoBean huanbao_xiaolv7 = new huanbaoBean("脱硝效率", "99%", 99f);
        huanbaoBean huanbao_xiaolv8 = new huanbaoBean("脱硝投入率", "100%", 100f);
        list2.add(huanbao_xiaolv5);
        list2.add(huanbao_xiaolv6);
        list2.add(huanbao_xiaolv7);
        list2.add(huanbao_xiaolv8);
        for (int i = 0; i < list2.size(); i++) {
            list2.get(i).setBackgroundColor(getResources().getColor(R.color.huanbao_bar_background));
            list2.get(i).setBarColor(getResources().getColor(R.color.huanbao_bar));
        }
        //材料消耗
        List<huanbaoBean> list3 = new ArrayList<>();
        // These use the two-argument constructor because adapter type 2 shows only the name and
        // the number text, never a numeric value or colors.
        huanbaoBean huanbao_xiaolv9 = new huanbaoBean("石灰石耗量( t )", "163.73");
        huanbaoBean huanbao_xiaolv10 = new huanbaoBean("尿素耗量( t )", "4.99");
        huanbaoBean huanbao_xiaolv11 = new huanbaoBean("脱硫水耗( t )", "6046.14");
        list3.add(huanbao_xiaolv9);
        list3.add(huanbao_xiaolv10);
        list3.add(huanbao_xiaolv11);

        // The third argument picks the row layout in huanbaolistAdapter: 1 rate bars, 2 name and
        // number, 3 histograms.
        efficiencyList.setAdapter(new huanbaolistAdapter(list, this, 1));
        efficiencyMonthList.setAdapter(new huanbaolistAdapter(list2, this, 1));
        consumptionList.setAdapter(new huanbaolistAdapter(list3, this, 2));
        // Runs after setAdapter, since the height is taken from the list's content.
        Util.setListViewHeightToContent(efficiencyList);
        Util.setListViewHeightToContent(efficiencyMonthList);
        Util.setListViewHeightToContent(consumptionList);

        //污染物日统计
        List<huanbaoBean> list4 = new ArrayList<>();
        // Histogram rows carry their data only in a histogramBean; type 3 rows read every text
        // from it, not from the huanbaoBean's own fields.
        huanbaoBean huanbaobean=new huanbaoBean();
        histogramBean histogram=new histogramBean();
        histogram.setMaxValue(100f);
        histogram.setCount(7);
        histogram.setName("SOx");
        histogram.setUnit("mg/Nm3");
        histogram.setTime("近7日");
        histogram.setNumber("14.32");
        // Same color as the SOx series in the chart above.
        histogram.setColor(redLineColor);
        List<Float> list5 = new ArrayList<>();
        list5.add(40f);
        list5.add(50f);
        list5.add(60f);
        list5.add(70f);
        list5.add(80f);
        list5.add(90f);
        histogram.setValues(list5);
        huanbaobean.setHistogram(histogram);
        list4.add(huanbaobean);

        huanbaoBean huanbaobean2=new huanbaoBean();
        histogramBean histogram2=new histogramBean();
        histogram2.setMaxValue(100f);
        histogram2.setCount(7);
        histogram2.setName("NOx");
        histogram2.setUnit("mg/Nm3");
        histogram2.setTime("近7日");
        histogram2.setNumber("18.22");
        histogram2.setColor(yellowLineColor);
        List<Float> list6 = new ArrayList<>();
        list6.add(40f);
        list6.add(70f);
        list6.add(50f);
        list6.add(90f);
        list6.add(60f);
        list6.add(80f);
        histogram2.setValues(list6);
        huanbaobean2.setHistogram(histogram2);
        list4.add(huanbaobean2);

        huanbaoBean huanbaobean3=new huanbaoBean();
        histogramBean histogram3=new histogramBean();
        histogram3.setMaxValue(100f);
        histogram3.setCount(7);
        histogram3.setName("烟尘");
        histogram3.setUnit("mg/Nm3");
        histogram3.setTime("近7日");
        histogram3.setNumber("1.4");
        histogram3.setColor(blueLineColor);
        List<Float> list7 = new ArrayList<>();
        list7.add(40f);
        list7.add(50f);
        list7.add(70f);
        list7.add(60f);
        list7.add(90f);
        list7.add(80f);
        histogram3.setValues(list7);
        huanbaobean3.setHistogram(histogram3);
        list4.add(huanbaobean3);
        // Sized after setAdapter like the other three lists.
        histogramList.setAdapter(new huanbaolistAdapter(list4, this, 3));
        Util.setListViewHeightToContent(histogramList);
    }









}
