/*
 * Builds a detail screen of six charts from fixed sample series and shows them as rows of one
 * ListView through a BINewAdapter. onCreate calls initListView first, then one add method per
 * chart, each appending a BIChart to the charts list. The call order sets the row order: profit
 * trend, week bars, pie, single-series bars, week total, then quantity-versus-price. Except for
 * the pie, each chart puts its series in a LinkedHashMap keyed as name + type marker (_BARADD_ or
 * _LINE_) + colour int + a trailing digit. It runs the map through BIComputeTool calls to get
 * labels, axis bounds and tick labels, and wraps the resulting LineBarObj in a BIChart titled
 * "BARLINE".
 */
package com.example.netvmeet.BI;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.BI.adapter.BINewAdapter;
import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BIDeatilActivity extends BaseActivity {

	/**
	 * Shared by all add methods and then handed to the adapter, so insertion order is display
	 * order.
	 */
	private ArrayList<BIChart> charts = new ArrayList<>();
	private ListView listView;
	private BINewAdapter adapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bi_deatil);
		t_back_text.setText(R.string.fra_apply_DailyProfit);
		initListView();
		addProfitTrendChart();  //效益走势
		addWeekBarLineChart();  //周指标
		addPieChart();  //饼图
		addLastWeekBarChart();  //昨日报价
		addWeekTotalChart(); //周量
		addContrastChart();    //量价对比
		// Created only after every add call, so the adapter receives the finished list of six
		// charts.
		adapter = new BINewAdapter(this,charts);
		listView.setAdapter(adapter);
	}
	
	private void initListView(){
		listView = (ListView) findViewById(R.id.bi_lv);
		// ListView.setDivider resets the divider height from the drawable's intrinsic height, so
		// the explicit height must be set after it, as the next line does.
		listView.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
		listView.setDividerHeight(40); //预设一下高度
	}
	
	//饼图
	private void addPieChart(){
		// Seven fractions paired by index with the seven labels below. This chart carries values
		// and labels directly, has no LineBarObj, and is the only one titled "PIE" instead of
		// "BARLINE".
		BIChart pieChart = new BIChart();
		ArrayList<Float> values = new ArrayList<>();
		values.add(0.13F);
		values.add(0.13F);
		values.add(0.16F);
		values.add(0.13F);
		values.add(0.14F);
		values.add(0.15F);
		values.add(0.17F);
		ArrayList<String> label = new ArrayList<>();
		label.add(getString(R.string.dPDeatil_pie_data1));
		label.add(getString(R.string.dPDeatil_pie_data2));
		label.add(getString(R.string.dPDeatil_pie_data3));
		label.add(getString(R.string.dPDeatil_pie_data4));
		label.add(getString(R.string.dPDeatil_pie_data5));
		label.add(getString(R.string.dPDeatil_pie_data6));
		label.add(getString(R.string.dPDeatil_pie_data7));
		pieChart.setLabels(label);
		pieChart.setTitle("PIE");
		pieChart.setValues(values);
		charts.add(pieChart);
	}
	
	//周指标
	private void addWeekBarLineChart(){
		// Seven weekday labels; xline.length is passed to splitBarSeries, so each bar array must
		// also hold seven values.
		String[] xline = {getString(R.string.BI_week_mon),
				          getString(R.string.BI_week_tues),
				          getString(R.string.BI_week_wed),
				          getString(R.string.BI_week_thur),
				          getString(R.string.BI_week_fri),
				          getString(R.string.BI_week_sat),
				          getString(R.string.BI_week_sun)};
		Float[] bar1 = {190.0F, 150.0F, 210.0F, 180.0F, 130.0F, 100.0F, 120.0F};
		Float[] bar2 = {100.0F, 70.0F, 70.0F, 50.0F, 50.0F, 45.0F, 50.0F};
		LinkedHashMap<String, Float[]> values = new LinkedHashMap<>();
		// LinkedHashMap keeps insertion order, so the first series put here stays first when
		// labels and values are extracted.
		values.put(getString(R.string.dPDeatil_lineBar_Total_mean1)+"_BARADD_"+Color.parseColor("#006be3")+"_0", bar1);
		values.put(getString(R.string.dPDeatil_lineBar_Total_mean2)+"_BARADD_"+Color.parseColor("#de00ff")+"_0", bar2);
		//处理掉特殊字符,返回正确的标签
		ArrayList<String> segLabels =  BIComputeTool.getKeys(values);
		//处理掉特殊字符,返回正确的浮点数数据
		ArrayList<HashMap<String,Float[]>> segValues = BIComputeTool.splitBarSeries(values,xline.length);
		//提取线数据（最前面的是线数据）
		HashMap<String,Float[]> line;
		Float[] localVLine = null;
		// localVLine stays null when splitBarSeries returns an empty list or its first map is
		// empty. line is set to null only in the empty-list case; an empty first map is still
		// passed on.
		if(segValues.size()>0){
			line = segValues.get(0);
			if(line.size()>0){
				ArrayList<String> key = new ArrayList<>(line.keySet());
				// Takes the array under the last key of the first split map, in that map's key
				// iteration order.
				localVLine = line.get(key.get(key.size()-1));
			}
		}else line = null;
		//找出最值
		float[] left = BIComputeTool.computeBounds(localVLine, values, 1F, "0");
		//生成对应数字上下限以及刻度数值
		float[] leftFloat = BIComputeTool.mergeBounds(left, 300F, 0F);
		// The merged bounds are rounded outward to whole numbers: bounds of 299.2 and 0.4 would
		// become a max of 300 and a min of 0.
		float leftMax = (float) Math.ceil(leftFloat[0]);
		float leftMin = (float) Math.floor(leftFloat[1]);
		// Four tick labels between leftMax and leftMin, with a scale of 1 and the integer pattern
		// "0".
		String[] leftContent = BIComputeTool.buildTickLabels(leftMax,leftMin,1F,4,"0");
		
		//指标单位
		String leftUnit = "";
		//指标名称
		String title = getString(R.string.dPDeatil_lineBar_Total_title);
		//生成对象
		LineBarObj lbo = new LineBarObj(new Paint(), leftContent, xline, leftMax, leftMin, leftUnit, title,false,values,segLabels,line);
		//是否显示线数据
		lbo.setShowLines(true);
		//是否显示标点
		lbo.setShowPoints(true);
		// Lines and points are switched on while labels are switched off; the other LineBarObj
		// charts here use the same three settings.
		lbo.setShowLabels(false);
		//添加到集合中其他图标同（实现类为LineBarObj）
		BIChart chart = new BIChart();
		// Marks this BIChart as a LineBarObj chart, the same title as every chart except the pie.
		chart.setTitle("BARLINE");
		chart.setLineBar(lbo);

		charts.add(chart);
	}
	//昨日指标
	private void addLastWeekBarChart(){
		// Eighteen empty category labels, so the axis has eighteen slots with no text. The bar
		// array below must match this length, because xline.length goes to splitBarSeries.
		String[] xline = {"",
				          "",
				          "",
				          "",
				          "",
				          "",
				          "",
			              "",
			              "",
			              "",
			              "",
			              "",
			              "",
			              "",
			              "",
			              "",
			              "",
			              ""};
		// Eighteen values, one per empty label; the largest, 299, is just under the 300 passed to
		// mergeBounds.
		Float[] bar1 = {130.0F, 100F, 30.0F, 50.0F, 120.0F, 200.0F, 110.0F, 68.0F,30.0F,190.0F, 150F, 250.0F, 280.0F, 299.0f,210.0F, 180.0F, 130.0F, 135.0F};
		LinkedHashMap<String, Float[]> values = new LinkedHashMap<>();
		// One orange bar series, using the same key format as the week chart.
		values.put(getString(R.string.dPDeatil_Bar_LastWeek_mean)+"_BARADD_"+Color.parseColor("#ff9100")+"_0", bar1);
		//处理掉特殊字符,返回正确的标签
		ArrayList<String> segLabels =  BIComputeTool.getKeys(values);
		//处理掉特殊字符,返回正确的浮点数数据
		ArrayList<HashMap<String,Float[]>> segValues = BIComputeTool.splitBarSeries(values,xline.length);
		//提取线数据（最前面的是线数据）
		HashMap<String,Float[]> line;
		// Same extraction of the first split map's last series as in the week bar chart, with the
		// same null cases.
		Float[] localVLine = null;
		if(segValues.size()>0){
			line = segValues.get(0);
			if(line.size()>0){
				ArrayList<String> key = new ArrayList<>(line.keySet());
				localVLine = line.get(key.get(key.size()-1));
			}
		}else line = null;
		//找出最值
		float[] left = BIComputeTool.computeBounds(localVLine, values, 1F, "0");
		//生成对应数字上下限以及刻度数值
		float[] leftFloat = BIComputeTool.mergeBounds(left, 300F, 0F);
		// Bounds are rounded outward to whole numbers before ticks are built.
		float leftMax = (float) Math.ceil(leftFloat[0]);
		float leftMin = (float) Math.floor(leftFloat[1]);
		String[] leftContent = BIComputeTool.buildTickLabels(leftMax,leftMin,1F,4,"0");
		
		//指标单位
		String leftUnit = "";
		//指标名称
		String title = getString(R.string.dPDeatil_Bar_LastWeek_title);
		//生成对象
		LineBarObj lbo = new LineBarObj(new Paint(), leftContent, xline, leftMax, leftMin, leftUnit, title,false,values,segLabels,line);
		//是否显示线数据
		lbo.setShowLines(true);
		//是否显示标点
		lbo.setShowPoints(true);
		lbo.setShowLabels(false);
		//添加到集合中其他图标同（实现类为LineBarObj）
		BIChart chart = new BIChart();
		chart.setTitle("BARLINE");
		chart.setLineBar(lbo);

		charts.add(chart);
	}
	//周量
	private void addWeekTotalChart(){
		// Same seven weekday labels as the week bar chart, so each series array needs seven
		// values.
		String[] xline = {getString(R.string.BI_week_mon),
				          getString(R.string.BI_week_tues),
				          getString(R.string.BI_week_wed),
				          getString(R.string.BI_week_thur),
				          getString(R.string.BI_week_fri),
				          getString(R.string.BI_week_sat),
				          getString(R.string.BI_week_sun)};
		// These values are a tenth of the week bar chart's, which is why mergeBounds below gets 30
		// instead of 300.
		Float[] bar1 = {19.0F, 15.0F, 21.0F, 18.0F, 13.0F, 10.0F, 12.0F};
		Float[] bar2 = {10.0F, 7.0F, 7.0F, 5.0F, 5.0F, 4.0F, 5.0F};
		LinkedHashMap<String, Float[]> values = new LinkedHashMap<>();
		values.put(getString(R.string.dPDeatil_lineBar_Total_mean1)+"_BARADD_"+Color.parseColor("#006be3")+"_0", bar1);
		// The only chart here that mixes a bar series with a _LINE_ series in one map.
		values.put(getString(R.string.dPDeatil_lineBar_Total_mean2)+"_LINE_"+Color.parseColor("#FF0080")+"_0", bar2);
		//处理掉特殊字符,返回正确的标签
		ArrayList<String> segLabels =  BIComputeTool.getKeys(values);
		//处理掉特殊字符,返回正确的浮点数数据
		ArrayList<HashMap<String,Float[]>> segValues = BIComputeTool.splitBarSeries(values,xline.length);
		//提取线数据（最前面的是线数据）
		HashMap<String,Float[]> line;
		// Same first-map, last-key extraction as the other bar charts.
		Float[] localVLine = null;
		if(segValues.size()>0){
			line = segValues.get(0);
			if(line.size()>0){
				ArrayList<String> key = new ArrayList<>(line.keySet());
				localVLine = line.get(key.get(key.size()-1));
			}
		}else line = null;
		//找出最值
		float[] left = BIComputeTool.computeBounds(localVLine, values, 1F, "0");
		//生成对应数字上下限以及刻度数值
		float[] leftFloat = BIComputeTool.mergeBounds(left, 30F, 0F);
		// With the 30/0 bounds, a merged max of 21 stays 21 after ceil, and a min of 0 stays 0.
		float leftMax = (float) Math.ceil(leftFloat[0]);
		float leftMin = (float) Math.floor(leftFloat[1]);
		String[] leftContent = BIComputeTool.buildTickLabels(leftMax,leftMin,1F,4,"0");
		
		//指标单位
		String leftUnit = "";
		//指标名称
		String title = getString(R.string.dPDeatil_lineBar_Total_title);
		//生成对象
		LineBarObj lbo = new LineBarObj(new Paint(), leftContent, xline, leftMax, leftMin, leftUnit, title,false,values,segLabels,line);
		//是否显示线数据
		lbo.setShowLines(true);
		//是否显示标点
		lbo.setShowPoints(true);
		lbo.setShowLabels(false);
		//添加到集合中其他图标同（实现类为LineBarObj）
		BIChart chart = new BIChart();
		chart.setTitle("BARLINE");
		chart.setLineBar(lbo);

		charts.add(chart);
	}
	
	
	//效益走势
	private void addProfitTrendChart(){
		// Seven day labels for the profit trend x axis.
		String[] xline = {getString(R.string.BI_day_1),
						  getString(R.string.BI_day_2),
						  getString(R.string.BI_day_3),
						  getString(R.string.BI_day_4),
						  getString(R.string.BI_day_5),
						  getString(R.string.BI_day_6),
						  getString(R.string.BI_day_7)};
		Float[] val1 = {18770.3F, 19940.5F, 17321.6F, 15334.7F,15732.8F,17847.3F,18234.6F};
		Float[] val2 = {15770.3F, 17340.5F, 15321.6F, 13334.7F,14432.8F,16888.3F,14234.6F};
		// This series holds four values while the other two hold seven.
		Float[] val3 = {13560.00F, 14700.00F, 13000.00F,12060.00F};
		LinkedHashMap<String, Float[]> values = new LinkedHashMap<>();
		// All three series use the _LINE_ marker, so this chart skips splitBarSeries and the line
		// extraction used by the bar charts.
		values.put(getString(R.string.dPDeatil_line_ProfitTrend_meanH)+"_LINE_"+Color.parseColor("#7f7fff")+"_0", val1);
		values.put(getString(R.string.dPDeatil_line_ProfitTrend_meanM)+"_LINE_"+Color.parseColor("#ff9100")+"_0", val2);
		values.put(getString(R.string.dPDeatil_line_ProfitTrend_meanL)+"_LINE_"+Color.parseColor("#00d435")+"_0", val3);
		//处理掉特殊字符,返回正确的标签
		ArrayList<String> segLabels =  BIComputeTool.getKeys(values);
		//处理-解析，按精度缩放
		float[] segValues = BIComputeTool.computeBounds(values,0.0001f,"0.0");
		//计算极值
		float[] leftL = BIComputeTool.mergeBounds(segValues, 20000F, 12000F);
		//申明左上下极值
		float leftMax =(float) Math.ceil(leftL[0]);
		float leftMin =(float) Math.floor(leftL[1]);
		// Five tick labels with the same 0.0001 scale and "0.0" pattern used for the bounds.
		String[] leftContent = BIComputeTool.buildTickLabels(leftMax,leftMin,0.0001F,5,"0.0");
		//指标单位
		String leftUnit = getString(R.string.dPDeatil_line_ProfitTrend_unit);
		//指标名称
		String title = getString(R.string.dPDeatil_line_ProfitTrend_title);
		//生成对象
		LineBarObj lbo = new LineBarObj(new Paint(), leftContent, xline, leftMax, leftMin, leftUnit, title,false,values,segLabels);
		//是否显示线数据
		lbo.setShowLines(true);
		//是否显示标点
		lbo.setShowPoints(true);
		lbo.setShowLabels(false);
		//添加到集合中其他图标同（实现类为LineBarObj）
		BIChart chart = new BIChart();
		// Uses the LineBarObj constructor without the trailing line map, unlike the bar charts.
		chart.setTitle("BARLINE");
		chart.setLineBar(lbo);

		charts.add(chart);
	}
	
	//量价对比
	private void addContrastChart(){
		// Six day labels; both series below hold six values each.
		String[] xline = {getString(R.string.BI_day_1),
				          getString(R.string.BI_day_2),
						  getString(R.string.BI_day_3),
						  getString(R.string.BI_day_4),
						  getString(R.string.BI_day_5),
						  getString(R.string.BI_day_6)};
		Float[] val1 = {18770.3F, 17321.6F, 19940.5F, 13334.7F, 16432.8F,15847.3F};
		Float[] val2 = {5.34F, 4.5F, 5.6F, 4.7F, 5.8F,5.3F};
		LinkedHashMap<String, Float[]> values = new LinkedHashMap<>();
		values.put(getString(R.string.dPDeatil_line_Contrast_meanH)+"_LINE_"+Color.parseColor("#ff3333")+"_0", val1);
		// The only key ending in _1; this chart is also the only one that builds a second,
		// right-hand set of bounds and ticks.
		values.put(getString(R.string.dPDeatil_line_Contrast_meanL)+"_LINE_"+Color.parseColor("#8d178d")+"_1", val2);
		//处理掉特殊字符,返回正确的标签
		ArrayList<String> segLabels =  BIComputeTool.getKeys(values);
		//处理-解析，左右分别按精度缩放
		float[] segValues = BIComputeTool.computeBounds(values,0.0001f,1f,"0.0");
		//计算极值
		float[] leftL = BIComputeTool.mergeBounds(segValues, 20000F, 12000F,6f,4f);
		//申明左右上下极值
		float leftMax =(float) Math.ceil(leftL[0]);
		float leftMin =(float) Math.floor(leftL[1]);
		float rightMax =(float) Math.ceil(leftL[2]);
		float rightMin =(float) Math.floor(leftL[3]);
		String[] leftContent = BIComputeTool.buildTickLabels(leftMax,leftMin,0.0001F,5,"0.0");
		// Three right-axis ticks at scale 1, versus five on the left.
		String[] rightContent = BIComputeTool.buildTickLabels(rightMax,rightMin,1F,3,"0.0");
		//指标单位
		String leftUnit = getString(R.string.dPDeatil_line_Contrast_unitL);
		String rightUnit = getString(R.string.dPDeatil_line_Contrast_unitR);
		//指标名称
		String title = getString(R.string.dPDeatil_line_Contrast_title);//名称
		//生成对象
		LineBarObj lbo = new LineBarObj(new Paint(),
				                        leftContent,
				                        rightContent,
				                        xline,
				                        leftMax,
				                        leftMin,
				                        rightMax,
				                        rightMin,
				                        leftUnit,
				                        rightUnit,
				                        title,
				                        false,
				                        values,
				                        segLabels);
		//是否显示线数据
		lbo.setShowLines(true);
		//是否显示标点
		lbo.setShowPoints(true);
		lbo.setShowLabels(false);
		//添加到集合中其他图标同（实现类为LineBarObj）
		BIChart chart = new BIChart();
		chart.setTitle("BARLINE");
		chart.setLineBar(lbo);

		charts.add(chart);
	}
}
