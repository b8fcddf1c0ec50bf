/*
 * Runs a demo monitoring screen with four gauge views and a bar chart that are fed random values.
 * onCreate fixes the value limits, binds the views and sets the digital font. It then configures
 * the gauges and builds the chart, which sets maxY and minY, and finally starts a worker thread.
 * The thread sends one message code per second to the main-thread handler, and the handler updates
 * one view per code. The fields tick, limits, maxY and minY are shared by the thread, the handler
 * and the setup code. The ordering matters because the handler reads limits and maxY/minY, so both
 * must be set before the thread starts.
 */
package com.example.netvmeet.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Views.DashBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DashBoardsActivity extends BaseActivity {

	/**
	 * The network gauge is drawn as a 180-degree arc; RAM, CPU and storage use 330-degree arcs.
	 */
	private NewDashboardView networkDashboard, ramDashboard, cpuDashboard, storageDashboard;

	private  DashBarView barView;
	
	private TextView currentYText;

	private TextView currentYShadowText;

	/**
	 * Only the worker thread changes this, and it always holds a value from 0 to 4.
	 */
	private int tick = 0;

	/**
	 * limits[0] (100) scales the shared value; the storage gauge is scaled by limits[1] (8000).
	 */
	private int limits[];
	/**
	 * Set once by setupBarChart from the chart data, with maxY rounded up and minY rounded down to
	 * whole numbers.
	 */
	private float maxY;
	private float minY;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Computed for every message even though codes 0 and 2 ignore it. It falls in 0 to
			// under 100 with two decimals, so the network, RAM and CPU gauges all share this
			// range.
			float value = BIComputeTool.roundToFloat(Math.random() * limits[0], "0.00");
			switch (msg.what) {
			case 0:
				// Range runs from minY up to, but not including, maxY. With minY 0 and maxY
				// 106 that is 0 to 105.
				int currentY = (int) (Math.random() * (maxY - minY) + minY);
				// The bar view's marker and the digital label always show the same number.
				barView.setCurrentY(currentY);
				currentYText.setText(""+currentY);
				break;
			case 1:
				networkDashboard.setRealTimeValue(value);
				break;
			case 2:
				// The storage gauge gets its own draw up to limits[1], which matches that gauge's
				// maxValue of 8000.
				storageDashboard.setRealTimeValue(BIComputeTool.roundToFloat(Math.random() * limits[1], "0.00"));
				break;
			case 3:
				ramDashboard.setRealTimeValue(value);
				break;
			case 4:
				cpuDashboard.setRealTimeValue(value);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_boards);
		
		// Must be set before the thread starts, because every handler message reads limits[0].
		limits = new int[]{100,8000,100,100};
		initViews();
		
		// Needs currentYText and currentYShadowText, so it comes after initViews.
		applyDigitalFont();
		
		configureDashboards();
		
		setupBarChart();
		
		// maxY is only valid here because setupBarChart has already run.
		currentYText.setText(""+(int)maxY);
		// The shadow view gets "8888", which fills four digit places behind the live number.
		showValues("8888",""+(int)maxY);
		
		
		// The thread has no other stop signal; it ends once isDestroyed() returns true.
		new Thread(new MyThread()).start();
	}
	
	/**
	 * Sends one message per second. Codes cycle 1, 2, 3, 4, 0, updating one view per tick. An
	 * interrupt is logged and the loop continues until the screen is destroyed.
	 */
	public class MyThread implements Runnable {

		@Override
		public void run() {
			
			while (!isDestroyed()) {
				// The new code is worked out before the one-second sleep and sent after it. Each
				// view is therefore updated every five seconds.
				tick++;
				
				tick = tick % 5;
				
				try {
					Thread.sleep(1000);
					//发送到Handler
					handler.sendEmptyMessage(tick);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}


		}
	}
	
	private void applyDigitalFont() {
		/**
		 * 设置数字字体为：数码管
		 */
		Typeface type = Typeface.createFromAsset(getAssets(), "digital_7.ttf");
		// Both texts share the typeface so the shadow digits line up under the live ones.
		currentYText.setTypeface(type);
		currentYShadowText.setTypeface(type);
	}
	
	public void showValues(String shadow, String text) {
		currentYShadowText.setText(shadow);
		currentYText.setText(text);
	}
	
	private void setupBarChart() {
		//柱数
		String[] lineBarXScale = new String[40];
		
		//生成每一列的数据
		Float[] subSO = new Float[lineBarXScale.length];
		for (int i = 0; i < lineBarXScale.length; i++) {
			// Gives an exponential curve: at i = 0 it is 300 × e^-2.99, about 15.1, and at i = 39
			// it is 300 × e^-1.04, about 106.0.
			subSO[i] = (float) (300 * Math.exp(i / 20.0 - 3 + 0.01));
		}
		
		//映射：联系key与对应值
		LinkedHashMap<String, Float[]> keyAndYs = new LinkedHashMap<String, Float[]>();
		// A LinkedHashMap keeps insertion order for getKeys; it holds this single series only.
		keyAndYs.put("SOx_BARADD_-16711936_0", subSO);
		
		//计算一个key的集合
		ArrayList<String> keys = BIComputeTool.getKeys(keyAndYs);
		ArrayList<HashMap<String, Float[]>> splitDatas = BIComputeTool.splitBarSeries(keyAndYs, lineBarXScale.length);
		HashMap<String, Float[]> lastEffectiveSplitDatas = null;
		Float[] lastEffectiveYs = null;
		
		// lastEffectiveYs is the value array under the last key of the first split group. It stays
		// null if the split yields nothing.
		if (splitDatas.size()>0) {
			lastEffectiveSplitDatas = splitDatas.get(0);
			if (lastEffectiveSplitDatas.size()>0) {
				ArrayList<String> lastEffectiveKeys = new ArrayList<String>(lastEffectiveSplitDatas.keySet());		
				//结束点：有数据的最后一组
				lastEffectiveYs = lastEffectiveSplitDatas.get(lastEffectiveKeys.get(lastEffectiveKeys.size()-1));	
			}
		}
		
		String accuracy = "0";
		//step  Tick间的yInterval 
		float step = 1;
		//最大值,最小值
		float[] computeBounds = BIComputeTool.computeBounds(lastEffectiveYs, keyAndYs, 1, accuracy);
		// computeBounds returns {max, min}; ceil and floor widen them to whole numbers for the
		// axis and for handler case 0.
		maxY = (float) Math.ceil(computeBounds[0]);
		minY = (float) Math.floor(computeBounds[1]);
		
		//对应刻度渲染
		BIComputeTool.buildTickLabels(maxY, minY, step , 3, accuracy);
				
		LineBarObj lineBarObj = new LineBarObj(new Paint(), null, lineBarXScale, maxY, minY, "次", "污染物报警次数", false, keyAndYs, keys, lastEffectiveSplitDatas);
		lineBarObj.setShowLabels(true);
			
		barView.setLineBarObj(lineBarObj);
				
		
	}
	
	private void configureDashboards() {
		// The two argument pairs match the start and sweep angles of the gauges they decorate:
		// (180, 180) for network and (105, 330) for the rest.
		List<HighlightCR> mainHighlights = buildHighlights(180, 180);
		List<HighlightCR> highlights = buildHighlights(105, 330);

		// A fresh bean is made for each gauge, so settings never carry over. The highlights list,
		// though, is one shared instance.
		DashboradBean bean = null;
		bean = new DashboradBean();
		bean.setHighlights(mainHighlights);
		bean.setSweepAngle(180);
		bean.setStartAngle(180);
		bean.setMajorTickCount(5);
		bean.setMinorTickCount(5);
		bean.setMaxValue(100);
		bean.setMinValue(0);
		bean.setShowText(true);
		
		networkDashboard.setDashboradBean(bean);   //绘制表盘
		// These starting pointer values stay on screen until the gauge's first tick.
		networkDashboard.setRealTimeValue(90);     //给指针赋值,显示指针位置
		
		bean = new DashboradBean();
		bean.setHighlights(highlights);
		bean.setSweepAngle(330);
		bean.setStartAngle(105);
		bean.setMajorTickCount(10);
		bean.setMinorTickCount(5);
		bean.setMaxValue(100);
		bean.setMinValue(0);
		bean.setShowText(false);
		bean.setTextColor(Color.BLACK);
		bean.setTickColor(Color.BLACK);
		bean.setPointerColor(Color.parseColor("#FF6347"));
		bean.setArcColor(Color.parseColor("#164564"));
		cpuDashboard.setDashboradBean(bean);
		cpuDashboard.setRealTimeValue(90);
		
		bean = new DashboradBean();
		bean.setHighlights(highlights);
		bean.setSweepAngle(330);
		bean.setStartAngle(105);
		bean.setMajorTickCount(8);
		bean.setMinorTickCount(5);
		bean.setMaxValue(8000);
		bean.setMinValue(0);
		bean.setShowText(false);
		bean.setTextColor(Color.BLACK);
		bean.setTickColor(Color.BLACK);
		bean.setPointerColor(Color.parseColor("#FF6347"));
		bean.setArcColor(Color.parseColor("#164564"));
		storageDashboard.setDashboradBean(bean);
		storageDashboard.setRealTimeValue(1000);
		
		bean = new DashboradBean();
		bean.setHighlights(highlights);
		bean.setSweepAngle(330);
		bean.setStartAngle(105);
		bean.setMajorTickCount(10);
		bean.setMinorTickCount(5);
		bean.setMaxValue(100);
		bean.setMinValue(0);
		bean.setShowText(false);
		bean.setTextColor(Color.BLACK);
		bean.setTickColor(Color.BLACK);
		bean.setPointerColor(Color.parseColor("#FF6347"));
		bean.setArcColor(Color.parseColor("#164564"));
		ramDashboard.setDashboradBean(bean);
		ramDashboard.setRealTimeValue(90);

	}
	/**
	 * Builds a one-element list, in a single highlight colour, from the two angles.
	 */
	private List<HighlightCR> buildHighlights(int startAngle, int highlightStart) {
		List<HighlightCR> highlights;
		HighlightCR high;
		highlights = new ArrayList<>();
		high = new HighlightCR(startAngle, highlightStart, Color.parseColor("#216795"));
		highlights.add(high);
		return highlights;
	}

	private void initViews() {
		t_back_text.setText("安全生产");
		barView = (DashBarView) findViewById(R.id.activity_dashboardBar);
		
		networkDashboard = (NewDashboardView) findViewById(R.id.activity_dashboardN);
		ramDashboard = (NewDashboardView) findViewById(R.id.activity_dashboardS);
		cpuDashboard = (NewDashboardView) findViewById(R.id.activity_dashboardL);
		storageDashboard = (NewDashboardView) findViewById(R.id.activity_dashboardR);
		// The last two arguments are 0 for all four gauges.
		networkDashboard.setTitle("nework usage(%)", 0,0);
		ramDashboard.setTitle("RAM(MB)",0,0);
		cpuDashboard.setTitle("CPU(%)",0,0);
		storageDashboard.setTitle("Storage(TB)",0,0);
		
		currentYText = (TextView) findViewById(R.id.activity_dashboardBar_currentY);
		currentYShadowText = (TextView) findViewById(R.id.activity_dashboardBar_currentY_bg);
	}
	

}
