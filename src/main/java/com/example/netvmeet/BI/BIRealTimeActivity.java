/*
 * Shows a real-time screen built from fixed numbers: a list of two charts and a six-cell grid of
 * unit values. The pie chart shows each unit's share of capacity, and the bar-and-line chart
 * compares capacity with live power. A Runnable on the main-thread Handler rewrites one grid cell
 * every 3 seconds and rebuilds the grid adapter, and onDestroy removes it to end the loop. Tapping
 * grid cell 0 or 1 opens one of the two detail screens.
 */
package com.example.netvmeet.BI;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.example.netvmeet.BI.adapter.BIRealTimeGridOldAdapter;
import com.example.netvmeet.BI.adapter.BIRealTimeListAdapter;
import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class BIRealTimeActivity extends BaseActivity {

	private ListView listView;
	private GridView gridView;
	private BIRealTimeListAdapter listAdapter;
	private BIRealTimeGridOldAdapter gridAdapter;

	// 数据
	private ArrayList<BIChart> charts = new ArrayList<BIChart>();

	private ArrayList<String> gridNames = new ArrayList<>();
	private ArrayList<String> gridValues = new ArrayList<>();

	private Handler handler = new Handler();
	/**
	 * Reposts itself after each run, so once started in onCreate it repeats every 3000 ms until
	 * onDestroy removes it.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			refreshValues();
			handler.postDelayed(this, 3000);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bi_real_time);
		t_back_text.setText("实时数据");

		listView = (ListView) findViewById(R.id.bi_lv_real_time);
		gridView = (GridView) findViewById(R.id.bi_gv_real_time);

		// 准备表
		buildPieChart();
		buildLineBarChart();

		fillGridData();

		listAdapter = new BIRealTimeListAdapter(this, charts);
		listView.setAdapter(listAdapter);

		gridAdapter = new BIRealTimeGridOldAdapter(this, gridNames, gridValues);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 0 and 1 open a screen, and other cells do nothing. The intent has
				// no "two" extra, so the long-line screen opens in its default mode.
				switch (position) {
				case 0:
					Intent intent = new Intent(BIRealTimeActivity.this, BILongLineActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent1 = new Intent(BIRealTimeActivity.this, BILongLineScrollActivity.class);
					startActivity(intent1);
					break;
				}
			}
		});

		handler.postDelayed(refreshTask, 3000);
	}

	/**
	 * The grid cell the next refreshValues call updates; it cycles from 0 to 5.
	 */
	int index = 0;

	String currentValue;
	float currentFloat;

	/**
	 * Each call lowers one cell by 1.01 and formats it to two decimals, so "209.99" becomes
	 * "208.98". Cell 2 is skipped and stays "0.0". index then advances and wraps from 6 to 0, so
	 * each other cell drops once every six ticks, which is every 18 seconds.
	 */
	private void refreshValues() {
		if (index != 2) {
			currentValue = gridValues.get(index);
			currentFloat = Float.parseFloat(currentValue) - 1.01f;
			currentValue = decimalFormat.format(new BigDecimal("" + currentFloat));
			gridValues.set(index, currentValue);

			// 在线刷新数据
			gridAdapter = new BIRealTimeGridOldAdapter(this, gridNames, gridValues);
			gridView.setAdapter(gridAdapter);
		}

		index++;
		if (index == 6)
			index = 0;

	}

	/**
	 * Locale.US fixes '.' as the decimal separator, so Float.parseFloat can read the stored string
	 * back on the next pass.
	 */
	DecimalFormat decimalFormat=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
	  

	/**
	 * gridNames and gridValues are parallel by index, and refreshValues expects six entries in
	 * each.
	 */
	private void fillGridData() {
		gridNames.add("1号");
		gridNames.add("2号");
		gridNames.add("3号");
		gridNames.add("4号");
		gridNames.add("5号");
		gridNames.add("6号");

		gridValues.add("209.99");
		gridValues.add("210.7");
		gridValues.add("0.0");
		gridValues.add("240.77");
		gridValues.add("310.97");
		gridValues.add("330.01");
	}

	/**
	 * 填充饼图
	 */
	private void buildPieChart() {
		// The six fractions add up to 1.0 and match the labels: capacity totals 300 (30+30+4×60),
		// so 30 is 10% and 60 is 20%.
		BIChart pieChart = new BIChart();
		ArrayList<Float> values = new ArrayList<>();
		values.add(0.1f);
		values.add(0.1f);
		values.add(0.2f);
		values.add(0.2f);
		values.add(0.2f);
		values.add(0.2f);
		ArrayList<String> labels = new ArrayList<>();
		labels.add("1号机组 装机容量30.0 百分比10.00%");
		labels.add("2号机组 装机容量30.0 百分比10.00%");
		labels.add("3号机组 装机容量60.0 百分比20.00%");
		labels.add("4号机组 装机容量60.0 百分比20.00%");
		labels.add("5号机组 装机容量60.0 百分比20.00%");
		labels.add("6号机组 装机容量60.0 百分比20.00%");
		pieChart.setTitle("PIE");
		pieChart.setValues(values);
		pieChart.setLabels(labels);

		charts.add(pieChart);
	}

	/**
	 * 填充折线柱形图
	 */
	private void buildLineBarChart() {
		// 01 初始化数据
		String[] tick = { "1号机组", "2号机组", "3号机组", "4号机组", "5号机组", "6号机组" };
		Float y[] = { 30.0f, 30.0f, 60.0f, 60.0f, 60.0f, 60.0f };
		Float y2[] = { 27.4f, 27.0f, 0.0f, 37.7f, 50.1f, 55.3f };

				
		LinkedHashMap<String, Float[]> arrMap = new LinkedHashMap<String, Float[]>();
		// Each series key joins the name, "_BAR_", the resolved colour int and "_0" into one
		// string.
		arrMap.put("装机容量_BAR_" + getResources().getColor(R.color.bi_realtime_bar_blue) + "_0", y);
		arrMap.put("实时功率_BAR_" + getResources().getColor(R.color.bi_realtime_bar_blue_hui) + "_0", y2);

		ArrayList<String> seriesLabels = BIComputeTool.getKeys(arrMap);
		ArrayList<HashMap<String, Float[]>> pageSeries = BIComputeTool.splitBarSeries(arrMap, tick.length);
		// Null when splitting returns no page; y3Arr then stays null when it is passed to
		// computeBounds.
		HashMap<String, Float[]> firstPageMap = pageSeries.size() > 0 ? pageSeries.get(0) : null;
		Float[] y3Arr = null;
		if (firstPageMap != null && firstPageMap.size() > 0) {
			ArrayList<String> keys = new ArrayList<>(firstPageMap.keySet());
			// Takes the array under the last key in the first page's key-set order, which is
			// HashMap iteration order rather than arrMap's insertion order.
			y3Arr = firstPageMap.get(keys.get(keys.size() - 1));
		}

		float[] bounds = BIComputeTool.computeBounds(y3Arr, arrMap, 1.0f, "0");
		bounds = BIComputeTool.mergeBounds(bounds, 60.0f, 0.0f);
		// Rounds the bounds outward to whole numbers, so a max of 59.6 becomes 60 and a min of 0.4
		// becomes 0.
		float yMaxComputed = (float) Math.ceil(bounds[0]);
		float yMinComputed = (float) Math.floor(bounds[1]);
		String[] y_axis = BIComputeTool.buildTickLabels(yMaxComputed, yMinComputed, 1.0f, 4, "0");

		LineBarObj lineBarObj = new LineBarObj(new Paint(), y_axis, tick, yMaxComputed, yMinComputed, "WM", "实时功率", false, arrMap,
				seriesLabels, firstPageMap);
		lineBarObj.setShowBars(true);
		lineBarObj.setShowLines(true);
		lineBarObj.setShowPoints(false);

		BIChart lineBarChart = new BIChart();
		lineBarChart.setTitle("LINEBAR");
		lineBarChart.setLineBar(lineBarObj);

		charts.add(lineBarChart);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 3-second loop so the Runnable is not posted again after the screen closes.
		handler.removeCallbacks(refreshTask);
	}

}
