/*
 * Shows six demo charts, one per ListView row, built from hard-coded data. onCreate calls six
 * build methods, and each appends one BIChartDemo to the shared chartList, which BINewAdapter then
 * receives. The line and bar builders share one pattern. Series go into an insertion-ordered map
 * keyed by label, drawing type, color and a trailing digit. BIComputeTool then derives bounds and
 * merges them with fixed limits, and the rounded limits become y-axis tick labels for a
 * LineBarObj.
 */
package com.example.netvmeet.BIDemo.rilirun;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BIDeatilActivityDemo extends BaseActivity
{
	private ListView listView;
	private BINewAdapter adapter;
	/**
	 * Every build method appends here, so the order of the calls in onCreate is the row order.
	 */
	private ArrayList<BIChartDemo> chartList = new ArrayList<BIChartDemo>();

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bi_deatil);
		this.initViews();

		// The call order fixes the rows: the profit trend first, the pie third and the contrast
		// chart last.
		buildProfitTrendChart();//多直线展示
		buildWeekChart();
		buildPieChart();
		buildLastWeekChart();
		buildWeekLineBarChart();
		buildContrastChart();//双y轴直线展示

		// The adapter is created only after all six charts have been appended.
		adapter = new BINewAdapter(this, chartList);
		listView.setAdapter(adapter);
	}

	private void initViews()
	{
		t_back_text.setText(R.string.JinYinAnalyze_Chart);
		listView = (ListView) findViewById(R.id.bi_lv);
		listView.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
		// Rows are separated by a 40 px gap in the parsed gray.
		listView.setDividerHeight(40);
	}

	private void buildPieChart()
	{
		BIChartDemo mBIchart = new BIChartDemo();

		PieRotateBeanDemo mPieRotateBeanpie = new PieRotateBeanDemo();
		// The color, label and value lists are matched by index, with seven entries each.
		List<Integer> pieColors = toIntegerList(Color.rgb(0, 177, 212), Color.rgb(255, 145, 0),
				Color.rgb(255, 0, 54), Color.rgb(134, 74, 181), Color.rgb(222, 69, 116), Color.rgb(223, 216, 15),
				Color.rgb(0, 212, 53));
		List<String> pieTextFrom = toStringList(getString(R.string.dPDeatil_pie_data1),
				getString(R.string.dPDeatil_pie_data2), getString(R.string.dPDeatil_pie_data3),
				getString(R.string.dPDeatil_pie_data4), getString(R.string.dPDeatil_pie_data5),
				getString(R.string.dPDeatil_pie_data6), getString(R.string.dPDeatil_pie_data7));
		List<Float> pieDatas = toFloatList(8945.3f, 8945.3f, 11009.6f, 8945.3f, 9633.655f, 10321.545f, 11009.6f);
		mPieRotateBeanpie.setColors(pieColors);
		mPieRotateBeanpie.setLabels(pieTextFrom);
		mPieRotateBeanpie.setValues(pieDatas);
		// The total is set by hand, not computed. It equals the sum of pieDatas: 3 × 8945.3 + 2 ×
		// 11009.6 + 9633.655 + 10321.545 = 68810.3, so changing a value means changing this total
		// too.
		mPieRotateBeanpie.setTotal(68810.3f);
		mPieRotateBeanpie.setTitle("装机容量");
		mPieRotateBeanpie.setTextColor(Color.WHITE);
		mPieRotateBeanpie.setShowLabels(false);
		mPieRotateBeanpie.setRotatable(true);

		mBIchart.setPieRotateBean(mPieRotateBeanpie);
		mBIchart.setTitle("PIE");
		chartList.add(mBIchart);
	}

	/**
	 * Copies the varargs into a new ArrayList in argument order. The Integer and Float versions
	 * below do the same for boxed Color.rgb ints and float literals.
	 */
	private List<String> toStringList(String... strings)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String s : strings)
		{
			list.add(s);
		}
		return list;
	}

	private List<Integer> toIntegerList(Integer... in)
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Integer i : in)
		{
			list.add(i);
		}
		return list;
	}

	private List<Float> toFloatList(Float... fo)
	{
		ArrayList<Float> list = new ArrayList<Float>();
		for (Float i : fo)
		{
			list.add(i);
		}
		return list;
	}

	/**
	 * 构造每周发电量曲线累加效果图
	 */
	private void buildWeekChart()
	{
		String xItems[] = new String[] { getString(R.string.BI_week_mon), getString(R.string.BI_week_tues),
				getString(R.string.BI_week_wed), getString(R.string.BI_week_thur), getString(R.string.BI_week_fri),
				getString(R.string.BI_week_sat), getString(R.string.BI_week_sun) };
		// Each series has seven values, one per weekday label in xItems.
		Float Item1[] = new Float[] { 190f, 150f, 210f, 180f, 130f, 100f, 120f };
		Float Item2[] = new Float[] { 100f, 70f, 70f, 50f, 50f, 45f, 50f };

		LinkedHashMap<String, Float[]> dataMap = new LinkedHashMap<String, Float[]>();
		// The key joins label, drawing type, color and a digit with underscores. Color.parseColor
		// returns a signed int, so "#006be3" becomes 0xFF006BE3 = -16749597 and the key ends in
		// "_BARADD_-16749597_0". The minus sign adds no extra underscore.
		dataMap.put(getString(R.string.dPDeatil_lineBar_Total_mean1) + "_BARADD_" + Color.parseColor("#006be3") + "_0",
				Item1);
		dataMap.put(getString(R.string.dPDeatil_lineBar_Total_mean2) + "_BARADD_" + Color.parseColor("#de00ff") + "_0",
				Item2);

		ArrayList<String> f = BIComputeTool.getKeys(dataMap);
		// splitBarSeries gets the x count, 7 here. Only the first map of its result is used, and
		// the array under that map's last key becomes base.
		ArrayList<HashMap<String, Float[]>> a = BIComputeTool.splitBarSeries(dataMap, xItems.length);
		int size = a.size();
		HashMap<String, Float[]> stackedMap = null;
		Float[] base = null;

		// If the result list or its first map is empty, stackedMap or base stays null and is
		// passed on as is to computeBounds and LineBarObj.
		if (size > 0)
		{
			stackedMap = a.get(0);
			if (stackedMap.size() > 0)
			{
				ArrayList<String> k = new ArrayList<String>(stackedMap.keySet());
				base = stackedMap.get(k.get(k.size() - 1));
			}
		}

		float[] bounds = BIComputeTool.computeBounds(base, dataMap, 1.0f, "0");
		// The computed bounds are merged with the fixed limits 300 and 0.
		float[] boundsBar = BIComputeTool.mergeBounds(bounds, 300.0f, 0.0f);
		// The lower bound is rounded up and the upper bound down to whole numbers, for example 0.4
		// to 1.0 and 299.6 to 299.0. Both the axis range and the tick labels use these rounded
		// values.
		float guiMinValue = (float) Math.ceil(boundsBar[0]);
		float guiMaxValue = (float) Math.floor(boundsBar[1]);
		// This builds four tick labels between the rounded limits, with factor 1.0 and pattern
		// "0".
		String[] yItems = BIComputeTool
				.buildTickLabels(guiMinValue, guiMaxValue, 1.0f, 4, "0");

		// The unit is empty, and stackedMap from the split is the last argument.
		LineBarObj lineBarObj = new LineBarObj(new Paint(), yItems, xItems, guiMinValue, guiMaxValue, "",
				getString(R.string.dPDeatil_lineBar_Total_title), false, dataMap, f, stackedMap);
		lineBarObj.setShowBars(true);
		lineBarObj.setShowLines(true);
		lineBarObj.setShowPoints(false);

		BIChartDemo mBIchart = new BIChartDemo();
		mBIchart.setTitle("BARLINE");
		mBIchart.setLineBarObj(lineBarObj);
		chartList.add(mBIchart);
	}

	private void buildLastWeekChart()
	{
		// Only the length of these empty labels, 18, reaches splitBarSeries. It matches the 18
		// values in Item1.
		String xItems[] = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		Float Item1[] = new Float[] { 130f, 100f, 30f, 50f, 120f, 200f, 110f, 68f, 30f, 190f, 150f, 250f, 280f, 299f,
				210f, 180f, 130f, 135f };

		LinkedHashMap<String, Float[]> dataMap = new LinkedHashMap<String, Float[]>();
		dataMap.put(
				getString(R.string.dPDeatil_Bar_LastWeek_mean) + "_BARADD_" + Color.parseColor("#ff9100") + "_0",
				Item1);

		ArrayList<String> f = BIComputeTool.getKeys(dataMap);
		ArrayList<HashMap<String, Float[]>> a = BIComputeTool.splitBarSeries(dataMap, xItems.length);
		int size = a.size();
		HashMap<String, Float[]> stackedMap = null;
		Float[] base = null;

		if (size > 0)
		{
			stackedMap = a.get(0);
			if (stackedMap.size() > 0)
			{
				ArrayList<String> k = new ArrayList<String>(stackedMap.keySet());
				base = stackedMap.get(k.get(k.size() - 1));
			}
		}

		float[] bounds = BIComputeTool.computeBounds(base, dataMap, 1.0f, "0");
		// The limits are the same 300 and 0 as in buildWeekChart. Item1 peaks at 299, just under
		// 300.
		float[] boundsBar = BIComputeTool.mergeBounds(bounds, 300.0f, 0.0f);
		float guiMinValue = (float) Math.ceil(boundsBar[0]);
		float guiMaxValue = (float) Math.floor(boundsBar[1]);
		String[] yItems = BIComputeTool
				.buildTickLabels(guiMinValue, guiMaxValue, 1.0f, 4, "0");

		LineBarObj lineBarObj = new LineBarObj(new Paint(), yItems, xItems, guiMinValue, guiMaxValue, "",
				getString(R.string.dPDeatil_Bar_LastWeek_title), false, dataMap, f, stackedMap);
		lineBarObj.setShowBars(true);
		lineBarObj.setShowLines(true);
		lineBarObj.setShowPoints(false);

		BIChartDemo mBIchart = new BIChartDemo();
		mBIchart.setTitle("BARLINE");
		mBIchart.setLineBarObj(lineBarObj);
		chartList.add(mBIchart);
	}

	/**
	 * 构造每周发电量曲线累加效果图
	 */
	private void buildWeekLineBarChart()
	{
		String xItems[] = new String[] { getString(R.string.BI_week_mon), getString(R.string.BI_week_tues),
				getString(R.string.BI_week_wed), getString(R.string.BI_week_thur), getString(R.string.BI_week_fri),
				getString(R.string.BI_week_sat), getString(R.string.BI_week_sun) };
		// These values are about a tenth of those in buildWeekChart, and mergeBounds below gets 30
		// where that method passes 300.
		Float Item1[] = new Float[] { 19f, 15f, 21f, 18f, 13f, 10f, 12f };
		Float Item2[] = new Float[] { 10f, 7f, 7f, 5f, 5f, 4f, 5f };

		LinkedHashMap<String, Float[]> dataMap = new LinkedHashMap<String, Float[]>();
		dataMap.put(getString(R.string.dPDeatil_lineBar_Total_mean1) + "_BARADD_" + Color.parseColor("#006be3") + "_0",
				Item1);
		// This series is LINE, so bars and a line share one map and one set of y tick labels.
		dataMap.put(
				getString(R.string.dPDeatil_lineBar_Total_mean2) + "_LINE_" + Color.parseColor("#FF0080") + "_0",
				Item2);

		ArrayList<String> f = BIComputeTool.getKeys(dataMap);
		ArrayList<HashMap<String, Float[]>> a = BIComputeTool.splitBarSeries(dataMap, xItems.length);
		int size = a.size();
		HashMap<String, Float[]> stackedMap = null;
		Float[] base = null;

		if (size > 0)
		{
			stackedMap = a.get(0);
			if (stackedMap.size() > 0)
			{
				ArrayList<String> k = new ArrayList<String>(stackedMap.keySet());
				base = stackedMap.get(k.get(k.size() - 1));
			}
		}

		float[] bounds = BIComputeTool.computeBounds(base, dataMap, 1.0f, "0");
		float[] boundsBar = BIComputeTool.mergeBounds(bounds, 30.0f, 0.0f);
		float guiMinValue = (float) Math.ceil(boundsBar[0]);
		float guiMaxValue = (float) Math.floor(boundsBar[1]);
		String[] yItems = BIComputeTool
				.buildTickLabels(guiMinValue, guiMaxValue, 1.0f, 4, "0");

		LineBarObj lineBarObj = new LineBarObj(new Paint(), yItems, xItems, guiMinValue, guiMaxValue, "",
				getString(R.string.dPDeatil_lineBar_Total_title), false, dataMap, f, stackedMap);
		lineBarObj.setShowBars(true);
		lineBarObj.setShowLines(true);
		lineBarObj.setShowPoints(false);

		BIChartDemo mBIchart = new BIChartDemo();
		mBIchart.setTitle("BARLINE");
		mBIchart.setLineBarObj(lineBarObj);
		chartList.add(mBIchart);
	}

	/**
	 * 玩桶收益趋势
	 */
	private void buildProfitTrendChart()
	{
		String xItems[] = new String[] {  getString(R.string.BI_day_1),  getString(R.string.BI_day_2), getString(R.string.BI_day_3),
				getString(R.string.BI_day_4), getString(R.string.BI_day_5), getString(R.string.BI_day_6), getString(R.string.BI_day_7) };
		// All three series are LINE. No splitBarSeries call is made, and the bounds overload
		// without base and the LineBarObj constructor without stackedMap are used.
		Float Item1[] = new Float[] { 18770.3f, 19940.5f, 17321.6f, 15334.7f, 15732.8f, 17847.3f, 18234.6f };
		Float Item2[] = new Float[] { 15770.3f, 17340.5f, 15321.6f, 13334.7f, 14432.8f, 16888.3f, 14234.6f };
		Float Item3[] = new Float[] { 13560.0f, 14700.0f, 13000.0f, 12060.0f };

		LinkedHashMap<String, Float[]> dataMap = new LinkedHashMap<String, Float[]>();
		dataMap.put(getString(R.string.dPDeatil_line_ProfitTrend_meanH) + "_LINE_" + Color.parseColor("#7f7fff") + "_0"
				, Item1);
		dataMap.put(getString(R.string.dPDeatil_line_ProfitTrend_meanM) + "_LINE_" + Color.parseColor("#ff9100") + "_0"
				, Item2);
		dataMap.put(getString(R.string.dPDeatil_line_ProfitTrend_meanL) + "_LINE_" + Color.parseColor("#00d435") + "_0"
				, Item3);

		ArrayList<String> f = BIComputeTool.getKeys(dataMap);
		// Factor 0.0001 and pattern "0.0" are used here and in buildTickLabels. The limits 20000
		// and 12000 enclose every value in the three series, which run from 12060 to 19940.5.
		float[] bounds = BIComputeTool.computeBounds(dataMap, 0.0001f, "0.0");
		float[] boundsBar = BIComputeTool.mergeBounds(bounds, 20000.0f, 12000f);
		float guiMinValue = (float) Math.ceil(boundsBar[0]);
		float guiMaxValue = (float) Math.floor(boundsBar[1]);
		// This builds five tick labels, against four in the bar charts.
		String[] yItems = BIComputeTool
				.buildTickLabels(guiMinValue, guiMaxValue, 0.0001f, 5, "0.0");

		LineBarObj lineBarObj = new LineBarObj(new Paint(), yItems, xItems, guiMinValue, guiMaxValue,
				getString(R.string.dPDeatil_line_ProfitTrend_unit), getString(R.string.dPDeatil_line_ProfitTrend_title), false, dataMap, f);
		lineBarObj.setShowBars(true);
		lineBarObj.setShowLines(true);
		lineBarObj.setShowPoints(false);

		BIChartDemo mBIchart = new BIChartDemo();
		mBIchart.setTitle("BARLINE");
		mBIchart.setLineBarObj(lineBarObj);
		chartList.add(mBIchart);
	}

	/**
	 * 双y轴折线对比图
	 */
	private void buildContrastChart()
	{
		// Six day labels, matching six values in each series.
		String xItems[] = new String[] { getString(R.string.BI_day_1), getString(R.string.BI_day_2), getString(R.string.BI_day_3),
				getString(R.string.BI_day_4), getString(R.string.BI_day_5), getString(R.string.BI_day_6) };
		Float Item1[] = new Float[] { 18770.3f, 17321.6f, 19940.5f, 13334.7f, 16432.8f, 15847.3f };
		Float Item2[] = new Float[] { 5.34f, 4.5f, 5.6f, 4.7f, 5.8f, 5.3f };

		LinkedHashMap<String, Float[]> dataMap = new LinkedHashMap<String, Float[]>();
		dataMap.put(getString(R.string.dPDeatil_line_Contrast_meanH) + "_LINE_" + Color.parseColor("#ff3333") + "_0"
				, Item1);
		// Only this series has the suffix _1. Its values, 4.5 to 5.8, sit on a scale far from the
		// first series, 13334.7 to 19940.5, and this chart alone gets two sets of y labels.
		dataMap.put(getString(R.string.dPDeatil_line_Contrast_meanL) + "_LINE_" + Color.parseColor("#8d178d") + "_1"
				, Item2);

		ArrayList<String> f = BIComputeTool.getKeys(dataMap);
		// computeBounds takes two factors here and mergeBounds takes four limits. The result is
		// read as left min, left max, right min and right max at indexes 0 to 3.
		float[] bounds = BIComputeTool.computeBounds(dataMap, 0.0001f, 1.0f, "0.0");
		// The pair 20000/12000 encloses the left series' values, and the pair 6/4 encloses the
		// right series' values.
		float[] boundsBar = BIComputeTool.mergeBounds(bounds, 20000.0f, 12000f, 6f, 4f);
		float guiMinValue = (float) Math.ceil(boundsBar[0]);
		float guiMaxValue = (float) Math.floor(boundsBar[1]);
		float guiMinValueR = (float) Math.ceil(boundsBar[2]);
		float guiMaxValueR = (float) Math.floor(boundsBar[3]);
		// The left axis gets five ticks with factor 0.0001, and the right axis three ticks with
		// factor 1.0, both with pattern "0.0".
		String[] yItemsL = BIComputeTool
				.buildTickLabels(guiMinValue, guiMaxValue, 0.0001f, 5, "0.0");
		String[] yItemsR = BIComputeTool
				.buildTickLabels(guiMinValueR, guiMaxValueR, 1.0f, 3, "0.0");

		// This dual-axis constructor takes both tick arrays, both rounded ranges and a unit string
		// for each side.
		LineBarObj lineBarObj = new LineBarObj(new Paint(), yItemsL, yItemsR, xItems, guiMinValue, guiMaxValue,
				guiMinValueR, guiMaxValueR, getString(R.string.dPDeatil_line_Contrast_unitL), getString(R.string.dPDeatil_line_Contrast_unitR),
				getString(R.string.dPDeatil_line_Contrast_title), false, dataMap, f);
		lineBarObj.setShowBars(true);
		lineBarObj.setShowLines(true);
		lineBarObj.setShowPoints(false);

		BIChartDemo mBIchart = new BIChartDemo();
		mBIchart.setTitle("BARLINE");
		mBIchart.setLineBarObj(lineBarObj);
		chartList.add(mBIchart);
	}
}
