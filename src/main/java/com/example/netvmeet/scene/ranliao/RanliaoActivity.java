/*
 * Builds a screen with a four-row summary list and three line charts for the 耗煤, 来煤 and 存煤
 * metrics, each comparing a current period with an earlier one. The week, month and year chart
 * objects are all built up front, and the chart list starts on the week versions. A radio click
 * inside a chart row swaps in the month or year object stored at that row's index, then refreshes
 * the adapter. initColors must run before initCharts because the colours are concatenated into the
 * series keys. The chart adapter is created only after initCharts has filled chartList.
 */
package com.example.netvmeet.scene.ranliao;

import android.content.res.Resources;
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
import com.example.netvmeet.scene.huanbao.adapter.huanbaolistAdapter;
import com.example.netvmeet.scene.huanbao.bean.huanbaoBean;
import com.example.netvmeet.BI.BIReport.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RanliaoActivity extends BaseActivity {
	
	/**
	 * Colour ints resolved in initColors. The green one marks each current-period series and the
	 * red one each comparison series, by way of the series keys.
	 */
	private int greenColor;
	private int redColor;
	
	private ListView ranliaoListView;
	private ListView chartListView;
	/**
	 * Row order is cost, in, stock. It must match the order inside weekObjs, monthObjs and
	 * yearObjs, because a click uses one index for both.
	 */
	private ArrayList<BIChart> chartList;
	
	/**
	 * Index-aligned with chartList and filled at the end of initCharts.
	 */
	private LineBarObj[] weekObjs;
	private LineBarObj[] monthObjs;
	private LineBarObj[] yearObjs;
	
	private LineBarObj weekCostObj;
	private LineBarObj weekInObj;
	private LineBarObj weekStockObj;
	
	private LineBarObj monthCostObj;
	private LineBarObj monthInObj;
	private LineBarObj monthStockObj;

	private LineBarObj yearCostObj;
	private LineBarObj yearInObj;
	private LineBarObj yearStockObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranliao);

		// t_back_text is inherited from BaseActivity, and this sets the screen's title text.
		t_back_text.setText("燃料存耗");
		
		initViews();
		
		// Must come before initCharts, whose build methods read greenColor and redColor into every
		// series key.
		initColors();
		
		initCharts();

		// Declared final so the anonymous listener below can call notifyDataSetChanged on it.
		final BINewAdapter chartAdapter = new BINewAdapter(this, chartList);
		chartListView.setAdapter(chartAdapter);
		
		chartAdapter.setOnItemClickListener(new BINewAdapter.OnChartClickListener() {
			
			@Override
			public void onClick(View view, int index) {
				// index is the clicked chart's row, so the same metric is swapped to another
				// period. For example, the month radio in row 2 sets monthObjs[2], which is
				// monthStockObj.
				BIChart chart = chartList.get(index);
				switch (view.getId()) {
				case R.id.radio_week:
					chart.setLineBar(weekObjs[index]);
					break;
				case R.id.radio_month:
					chart.setLineBar(monthObjs[index]);
					break;
				case R.id.radio_year:
					chart.setLineBar(yearObjs[index]);
					break;
				// Any other view id changes nothing, though the adapter is still refreshed.
				default:
					break;
				}
				// The chart was changed in place, so this refresh is what shows the new period.
				chartAdapter.notifyDataSetChanged();
			}
		});
		
		// Called after setAdapter, in the same order initViews uses for the summary list.
		Util.setListViewHeightToContent(chartListView);

	}
	
	
	private void initColors() {
		Resources r = getResources();
		greenColor = r.getColor(R.color.bi_mei_green_line);
		redColor = r.getColor(R.color.bi_mei_red_line);
	}

	private void initCharts() {
		// A fresh list, so chartList holds exactly the three charts added below.
		chartList = new ArrayList<BIChart>();
		// Each build method assigns three of the nine LineBarObj fields. All three must run before
		// the arrays at the end are filled, because each array captures the field values at that
		// moment and would otherwise hold nulls.
		buildWeekCharts();
		buildMonthCharts();
		buildYearCharts();
		BIChart biCostChart = new BIChart();
		// All three charts share the title "BARLINE". The metric name travels in the LineBarObj
		// instead.
		biCostChart.setTitle("BARLINE");
		// Every chart starts on its week object until a radio click replaces it.
		biCostChart.setLineBar(weekCostObj);
		
		BIChart biInChart = new BIChart();
		biInChart.setTitle("BARLINE");
		biInChart.setLineBar(weekInObj);
		
		BIChart biStockChart = new BIChart();
		biStockChart.setTitle("BARLINE");
		biStockChart.setLineBar(weekStockObj);
		
		// This add order sets the row index later used to look up the period arrays.
		chartList.add(biCostChart);
		chartList.add(biInChart);
		chartList.add(biStockChart);
		
		// Same order as the add calls above: cost, in, stock.
		weekObjs = new LineBarObj[]{weekCostObj, weekInObj, weekStockObj};
		monthObjs = new LineBarObj[]{monthCostObj, monthInObj, monthStockObj};
		yearObjs = new LineBarObj[]{yearCostObj, yearInObj, yearStockObj};
	}
	/**
	 * Builds the week objects: seven day labels and, for each metric, two series of seven values,
	 * one value per label.
	 */
	private void buildWeekCharts() {
		
		//数据
		String[] valueNames = new String[] {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		// The arrays pair up: dataLine1 and 11 feed cost, 2 and 22 feed in, 3 and 33 feed stock.
		// The first of each pair is keyed green and the second red.
		Float[] dataLine1 = new Float[] { 2500.3f, 1400.5f, 2220.6f, 1720.7f, 2240.8f, 1000.3f , 2250.6f};//第一行数据
		Float[] dataLine11 = new Float[] { 700.3f, 550.5f, 1520.6f, 800.7f, 1240.8f, 900.3f , 1250.6f};//第一行数据
		Float[] dataLine2 = new Float[] { 2900.3f, 1600.5f, 2520.6f, 1920.7f, 2540.8f, 1300.3f , 2550.6f};//来
		Float[] dataLine22 = new Float[] { 900.3f, 750.5f, 1620.6f, 900.7f, 1540.8f, 1000.3f , 1550.6f};
		Float[] dataLine3 = new Float[] { 2000.3f, 1000.5f, 1220.6f, 1220.7f, 1840.8f, 700.3f , 1750.6f};//存
		Float[] dataLine33 = new Float[] { 300.3f, 150.5f, 1020.6f, 300.7f, 740.8f, 500.3f , 950.6f};



		//线
		LinkedHashMap<String, Float[]> lineMap1 = new LinkedHashMap<String, Float[]>();//第一行
		LinkedHashMap<String, Float[]> lineMap2 = new LinkedHashMap<String, Float[]>();
		LinkedHashMap<String, Float[]> lineMap3 = new LinkedHashMap<String, Float[]>();
		// Keys follow the pattern label_LINE_colour_0. LinkedHashMap keeps insertion order, so the
		// current-period series stays first.
		lineMap1.put("本周_LINE_"+greenColor+"_0", dataLine1);
		lineMap1.put("上周_LINE_"+redColor+"_0", dataLine11);

		lineMap2.put("本周_LINE_"+greenColor+"_0", dataLine2);
		lineMap2.put("上周_LINE_"+redColor+"_0", dataLine22);

		lineMap3.put("本周_LINE_"+greenColor+"_0", dataLine3);
		lineMap3.put("上周_LINE_"+redColor+"_0", dataLine33);

		//数据处理
		ArrayList<String> lineList1=BIComputeTool.getKeys(lineMap1);
		ArrayList<String> lineList2=BIComputeTool.getKeys(lineMap2);
		ArrayList<String> lineList3=BIComputeTool.getKeys(lineMap3);

		//最大值最小值
		float[] bounds1 = BIComputeTool.computeBounds(lineMap1, 1, "0");
		float[] bounds2 = BIComputeTool.computeBounds(lineMap2, 1, "0");
		float[] bounds3 = BIComputeTool.computeBounds(lineMap3, 1, "0");

		float[] bounds11 = BIComputeTool.mergeBounds(bounds1, 3000, 0);
		float[] bounds22 = BIComputeTool.mergeBounds(bounds2, 3000, 0);
		float[] bounds33 = BIComputeTool.mergeBounds(bounds3, 3000, 0);

		// Rounding outward gives whole-number axis limits that still contain the bounds. For
		// example, 2900.3 becomes 2901 and 150.5 becomes 150.
		float maxY1 = (float) Math.ceil(bounds11[0]);
		float minY1 = (float) Math.floor(bounds11[1]);

		float maxY2 = (float) Math.ceil(bounds22[0]);
		float minY2 = (float) Math.floor(bounds22[1]);

		float maxY3 = (float) Math.ceil(bounds33[0]);
		float minY3 = (float) Math.floor(bounds33[1]);

		// Tick labels are built from the rounded limits, so the axis text agrees with maxY and
		// minY.
		String[] yValues1 = BIComputeTool.buildTickLabels(maxY1, minY1, 1, 4, "0.0");
		String[] yValues2 = BIComputeTool.buildTickLabels(maxY2, minY2, 1, 4, "0.0");
		String[] yValues3 = BIComputeTool.buildTickLabels(maxY3, minY3, 1, 4, "0.0");

		//本周耗燃料
		weekCostObj = new LineBarObj(new Paint(), yValues1, valueNames, maxY1, minY1, "千万吨", "耗煤",true, lineMap1, lineList1);
		weekCostObj.setShowLabels(true);
		weekInObj = new LineBarObj(new Paint(), yValues2, valueNames, maxY2, minY2, "千万吨", "来煤",true, lineMap2, lineList2);
		weekInObj.setShowLabels(true);
		weekStockObj = new LineBarObj(new Paint(), yValues3, valueNames, maxY3, minY3, "千万吨", "存煤",true, lineMap3, lineList3);
		weekStockObj.setShowLabels(true);

	}
	/**
	 * Follows the same steps as buildWeekCharts, but with 30 day labels and 30 values per series,
	 * which repeat the week values in sequence.
	 */
	private void buildMonthCharts() {
//数据
		String[] valueNames = new String[] { "1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日",
						"13日", "14日", "15日","16日","17日","18日", "19日", "20日","21日","22日","23日", "24日", "25日","26日","27日","28日","29日", "30日"
						};
		Float[] dataLine1 = new Float[] { 2500.3f, 1400.5f, 2220.6f, 1720.7f, 2240.8f, 1000.3f , 2250.6f,
				2500.3f, 1400.5f, 2220.6f, 1720.7f, 2240.8f, 1000.3f , 2250.6f,2500.3f, 1400.5f,
				2220.6f, 1720.7f, 2240.8f, 1000.3f , 2250.6f,2500.3f, 1400.5f, 2220.6f, 1720.7f, 2240.8f, 1000.3f , 2250.6f,
				2500.3f, 1400.5f};//第一行数据
		Float[] dataLine11 = new Float[] { 700.3f, 550.5f, 1520.6f, 800.7f, 1240.8f, 900.3f , 1250.6f,
				700.3f, 550.5f, 1520.6f, 800.7f, 1240.8f, 900.3f , 1250.6f, 700.3f, 550.5f,
				1520.6f, 800.7f, 1240.8f, 900.3f , 1250.6f, 700.3f, 550.5f, 1520.6f,
				800.7f, 1240.8f, 900.3f , 1250.6f, 700.3f, 550.5f};//第一行数据
		Float[] dataLine2 = new Float[] { 2900.3f, 1600.5f, 2520.6f, 1920.7f, 2540.8f, 1300.3f , 2550.6f,
				2900.3f, 1600.5f, 2520.6f, 1920.7f, 2540.8f, 1300.3f , 2550.6f, 2900.3f, 1600.5f,
				2520.6f, 1920.7f, 2540.8f, 1300.3f , 2550.6f, 2900.3f, 1600.5f, 2520.6f,
				1920.7f, 2540.8f, 1300.3f , 2550.6f, 2900.3f, 1600.5f};
		Float[] dataLine22 = new Float[] { 900.3f, 750.5f, 1620.6f, 900.7f, 1540.8f, 1000.3f , 1550.6f,
				900.3f, 750.5f, 1620.6f, 900.7f, 1540.8f, 1000.3f , 1550.6f, 900.3f, 750.5f,
				1620.6f, 900.7f, 1540.8f, 1000.3f , 1550.6f, 900.3f, 750.5f, 1620.6f, 900.7f,
				1540.8f, 1000.3f , 1550.6f, 900.3f, 750.5f};
		Float[] dataLine3 = new Float[] { 2000.3f, 1000.5f, 1220.6f, 1220.7f, 1840.8f, 700.3f , 1750.6f,
				2000.3f, 1000.5f, 1220.6f, 1220.7f, 1840.8f, 700.3f , 1750.6f, 2000.3f, 1000.5f,
				1220.6f, 1220.7f, 1840.8f, 700.3f , 1750.6f, 2000.3f, 1000.5f, 1220.6f,
				1220.7f, 1840.8f, 700.3f , 1750.6f, 2000.3f, 1000.5f};
		Float[] dataLine33 = new Float[] { 300.3f, 150.5f, 1020.6f, 300.7f, 740.8f, 500.3f , 950.6f,
				300.3f, 150.5f, 1020.6f, 300.7f, 740.8f, 500.3f , 950.6f, 300.3f, 150.5f,
				1020.6f, 300.7f, 740.8f, 500.3f , 950.6f, 300.3f, 150.5f, 1020.6f,
				300.7f, 740.8f, 500.3f , 950.6f, 300.3f, 150.5f};


		//线
		LinkedHashMap<String, Float[]> lineMap1 = new LinkedHashMap<String, Float[]>();//第一行
		LinkedHashMap<String, Float[]> lineMap2 = new LinkedHashMap<String, Float[]>();
		LinkedHashMap<String, Float[]> lineMap3 = new LinkedHashMap<String, Float[]>();
		// Uses the same green and red scheme as the week maps; only the period labels in the keys
		// differ.
		lineMap1.put("本月_LINE_"+greenColor+"_0", dataLine1);
		lineMap1.put("去年该月_LINE_"+redColor+"_0", dataLine11);

		lineMap2.put("本月_LINE_"+greenColor+"_0", dataLine2);
		lineMap2.put("去年该月_LINE_"+redColor+"_0", dataLine22);

		lineMap3.put("本月_LINE_"+greenColor+"_0", dataLine3);
		lineMap3.put("去年该月_LINE_"+redColor+"_0", dataLine33);

		//数据处理
		ArrayList<String> lineList1=BIComputeTool.getKeys(lineMap1);
		ArrayList<String> lineList2=BIComputeTool.getKeys(lineMap2);
		ArrayList<String> lineList3=BIComputeTool.getKeys(lineMap3);

		//最大值最小值
		float[] bounds1 = BIComputeTool.computeBounds(lineMap1, 1, "0");
		float[] bounds2 = BIComputeTool.computeBounds(lineMap2, 1, "0");
		float[] bounds3 = BIComputeTool.computeBounds(lineMap3, 1, "0");

		float[] bounds11 = BIComputeTool.mergeBounds(bounds1, 3000, 0);
		float[] bounds22 = BIComputeTool.mergeBounds(bounds2, 3000, 0);
		float[] bounds33 = BIComputeTool.mergeBounds(bounds3, 3000, 0);

		float maxY1 = (float) Math.ceil(bounds11[0]);
		float minY1 = (float) Math.floor(bounds11[1]);

		float maxY2 = (float) Math.ceil(bounds22[0]);
		float minY2 = (float) Math.floor(bounds22[1]);

		float maxY3 = (float) Math.ceil(bounds33[0]);
		float minY3 = (float) Math.floor(bounds33[1]);

		String[] yValues1 = BIComputeTool.buildTickLabels(maxY1, minY1, 1, 4, "0.0");
		String[] yValues2 = BIComputeTool.buildTickLabels(maxY2, minY2, 1, 4, "0.0");
		String[] yValues3 = BIComputeTool.buildTickLabels(maxY3, minY3, 1, 4, "0.0");

		// Fills the month fields that initCharts later places into monthObjs.
		monthCostObj = new LineBarObj(new Paint(), yValues1, valueNames, maxY1, minY1, "千万吨", "耗煤",true, lineMap1, lineList1);
		monthCostObj.setShowLabels(true);
		monthInObj = new LineBarObj(new Paint(), yValues2, valueNames, maxY2, minY2, "千万吨", "来煤",true, lineMap2, lineList2);
		monthInObj.setShowLabels(true);
		monthStockObj = new LineBarObj(new Paint(), yValues3, valueNames, maxY3, minY3, "千万吨", "存煤",true, lineMap3, lineList3);
		monthStockObj.setShowLabels(true);
	

	}
	/**
	 * Follows the same steps with twelve month labels. Each series has twelve values: its seven
	 * week values, then the first five again.
	 */
	private void buildYearCharts() {
//数据
		String[] valueNames = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"
		};
		Float[] dataLine1 = new Float[] { 2500.3f, 1400.5f, 2220.6f, 1720.7f, 2240.8f, 1000.3f , 2250.6f,
				2500.3f, 1400.5f, 2220.6f, 1720.7f, 2240.8f };//第一行数据
		Float[] dataLine11 = new Float[] { 700.3f, 550.5f, 1520.6f, 800.7f, 1240.8f, 900.3f , 1250.6f,
				700.3f, 550.5f, 1520.6f, 800.7f, 1240.8f};//第一行数据
		Float[] dataLine2 = new Float[] { 2900.3f, 1600.5f, 2520.6f, 1920.7f, 2540.8f, 1300.3f , 2550.6f,
				2900.3f, 1600.5f, 2520.6f, 1920.7f, 2540.8f };
		Float[] dataLine22 = new Float[] { 900.3f, 750.5f, 1620.6f, 900.7f, 1540.8f, 1000.3f , 1550.6f,
				900.3f, 750.5f, 1620.6f, 900.7f, 1540.8f};
		Float[] dataLine3 = new Float[] { 2000.3f, 1000.5f, 1220.6f, 1220.7f, 1840.8f, 700.3f , 1750.6f,
				2000.3f, 1000.5f, 1220.6f, 1220.7f, 1840.8f };
		Float[] dataLine33 = new Float[] { 300.3f, 150.5f, 1020.6f, 300.7f, 740.8f, 500.3f , 950.6f,
				300.3f, 150.5f, 1020.6f, 300.7f, 740.8f };


		//线
		LinkedHashMap<String, Float[]> lineMap1 = new LinkedHashMap<String, Float[]>();//第一行
		LinkedHashMap<String, Float[]> lineMap2 = new LinkedHashMap<String, Float[]>();
		LinkedHashMap<String, Float[]> lineMap3 = new LinkedHashMap<String, Float[]>();
		lineMap1.put("今年_LINE_"+greenColor+"_0", dataLine1);
		lineMap1.put("去年_LINE_"+redColor+"_0", dataLine11);

		lineMap2.put("今年_LINE_"+greenColor+"_0", dataLine2);
		lineMap2.put("去年_LINE_"+redColor+"_0", dataLine22);

		lineMap3.put("今年_LINE_"+greenColor+"_0", dataLine3);
		lineMap3.put("去年_LINE_"+redColor+"_0", dataLine33);

		//数据处理
		ArrayList<String> lineList1=BIComputeTool.getKeys(lineMap1);
		ArrayList<String> lineList2=BIComputeTool.getKeys(lineMap2);
		ArrayList<String> lineList3=BIComputeTool.getKeys(lineMap3);

		//最大值最小值
		float[] bounds1 = BIComputeTool.computeBounds(lineMap1, 1, "0");
		float[] bounds2 = BIComputeTool.computeBounds(lineMap2, 1, "0");
		float[] bounds3 = BIComputeTool.computeBounds(lineMap3, 1, "0");

		float[] bounds11 = BIComputeTool.mergeBounds(bounds1, 3000, 0);
		float[] bounds22 = BIComputeTool.mergeBounds(bounds2, 3000, 0);
		float[] bounds33 = BIComputeTool.mergeBounds(bounds3, 3000, 0);

		float maxY1 = (float) Math.ceil(bounds11[0]);
		float minY1 = (float) Math.floor(bounds11[1]);

		float maxY2 = (float) Math.ceil(bounds22[0]);
		float minY2 = (float) Math.floor(bounds22[1]);

		float maxY3 = (float) Math.ceil(bounds33[0]);
		float minY3 = (float) Math.floor(bounds33[1]);

		String[] yValues1 = BIComputeTool.buildTickLabels(maxY1, minY1, 1, 4, "0.0");
		String[] yValues2 = BIComputeTool.buildTickLabels(maxY2, minY2, 1, 4, "0.0");
		String[] yValues3 = BIComputeTool.buildTickLabels(maxY3, minY3, 1, 4, "0.0");

		// Fills the year fields that initCharts later places into yearObjs.
		yearCostObj = new LineBarObj(new Paint(), yValues1, valueNames, maxY1, minY1, "千万吨", "耗煤",true, lineMap1, lineList1);
		yearCostObj.setShowLabels(true);
		yearInObj = new LineBarObj(new Paint(), yValues2, valueNames, maxY2, minY2, "千万吨", "来煤",true, lineMap2, lineList2);
		yearInObj.setShowLabels(true);
		yearStockObj = new LineBarObj(new Paint(), yValues3, valueNames, maxY3, minY3, "千万吨", "存煤",true, lineMap3, lineList3);
		yearStockObj.setShowLabels(true);
	

	}
	/**
	 * Finds both ListViews and fills the summary list. The chart list gets its adapter later, in
	 * onCreate.
	 */
	private void initViews() {
		//初始化ListView
		ranliaoListView=(ListView)findViewById(R.id.lv_ranliao);
		//初始化ListView
		chartListView=(ListView)findViewById(R.id.listview);
		//构建Adapter所需的数据
		List<huanbaoBean> mData=new ArrayList<huanbaoBean>();


		huanbaoBean bean1=new huanbaoBean();
		// Each row name is a label followed by two "_0" parts, added in the display order below.
		bean1.setName("昨日存_0_0");
		huanbaoBean bean2=new huanbaoBean();
		bean2.setName("本日来_0_0");
		huanbaoBean bean3=new huanbaoBean();
		bean3.setName("本日耗_0_0");
		huanbaoBean bean4=new huanbaoBean();
		bean4.setName("本日存_0_0");
		mData.add(bean1);
		mData.add(bean2);
		mData.add(bean3);
		mData.add(bean4);

		//构建adapter
		huanbaolistAdapter adapter=new huanbaolistAdapter(mData,this, 4);

	ranliaoListView.setAdapter(adapter);
		// Called after the adapter is attached, matching the order used for the chart list.
		Util.setListViewHeightToContent(ranliaoListView);

	}
}
