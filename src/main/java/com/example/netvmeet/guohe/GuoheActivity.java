/*
 * Shows monthly operating income as a tree list and as a bar-plus-line chart, both fed from the
 * "guohe" table. onCreate runs initList first, which builds nodesByMonth. It then runs
 * loadMonthlyTotals, which sums each month's root nodes into three 12-slot arrays. initChart runs
 * last because it needs those arrays filled. Moving along the chart reports an index that swaps
 * that month's nodes into the adapter, so the chart and the list share nodesByMonth.
 */
package com.example.netvmeet.guohe;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.BInew.Tools.IntCallback;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.scene.keyindex.util.keyindexTreeHelp;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 国合数据分析
 */
public class GuoheActivity extends BaseActivity {

	private ListView listView;
	private GuoheAdapter adapter;
	private LineBarView lineBarView;


	private int currentMonth=0;
	/**
	 * Maps a month index from 0 to 11 to that month's tree nodes. initList fills it, and
	 * loadMonthlyTotals and the chart listener read it.
	 */
	private HashMap<Integer, List<Node>> nodesByMonth;
	/**
	 * The per-month sums below are indexed 0 to 11, one slot per x label of the chart.
	 */
	private Float[] operatingIncome;		//营业收入
	private Float[] samePeriodIncome;		//同期营业收入
	private Float[] planIncome;		//计划营业收入
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guohe);
		t_back_text.setText(R.string.JinYinAnalyze_OperatingIncome);
		listView=(ListView)findViewById(R.id.lv_guohe);
		lineBarView=(LineBarView) findViewById(R.id.guohe_lineBarView);
		initList();
		loadMonthlyTotals();
		initChart();
		for (int m = 0; m < 12; m++) {
		}
	}


	/** 坐标轴步长与上下留白 */
	private static final float CHART_STEP = 1;
	/**
	 * These padding values are passed to BIComputeTool.padRange to widen the computed axis range.
	 */
	private static final float CHART_PAD = 4000;
	private static final float CHART_PAD_MIN = 2000;
	private static final String LINE_ADD = "LINE";
	private static final String BAR_ADD = "BARADD";
	
	/** 统计月份折线图（柱状+折线） */
	private void initChart() {
		int colorRed = getResources().getColor(R.color.bi_alert_red_line);
		int colorYellow = getResources().getColor(R.color.bi_alert_yellow_line);
		int colorBlue = getResources().getColor(R.color.bi_alert_blue_line);
		String[] xLables = new String[] { "1月", "2月", "3月", "4月", "5月", "6月",
				"7月", "8月", "9月", "10月", "11月", "12月" };

		LinkedHashMap<String, Float[]> data = new LinkedHashMap<String, Float[]>();
		// Each series key joins a name, a draw mode, a colour and 0 with underscores. The
		// LinkedHashMap keeps insertion order, so the bar series comes first and the two lines
		// follow.
		data.put("营业收入" + "_" + BAR_ADD + "_" + colorRed + "_" + 0, operatingIncome);
		data.put("同期" + "_" + LINE_ADD + "_" + colorYellow + "_" + 0, samePeriodIncome);
		data.put("计划" + "_" + LINE_ADD + "_" + colorBlue + "_" + 0, planIncome);

		ArrayList<String> fsxl = BIComputeTool.getKeys(data); // 分类序列
		ArrayList<HashMap<String, Float[]>> bars = BIComputeTool.splitBarSeries(data, xLables.length); // 多柱子序列

		Float[] baseValues = null;
		HashMap<String, Float[]> firstBars;
		/** 基准线取值条目 */
		if (bars.size() > 0) {
			// 取第一组柱子中的最后一条序列
			firstBars = bars.get(0);
			// The base series comes from the last key, in key order, of the first bar group. If
			// there are no bars, baseValues stays null for computeBounds.
			if (firstBars.size() > 0) {
				ArrayList<String> barKeys = new ArrayList<String>(firstBars.keySet());
				baseValues = firstBars.get(barKeys.get(barKeys.size() - 1));
			}
		} else {
			firstBars = null;
		}

		// 计算坐标轴最大最小值
		float[] minMax = BIComputeTool.padRange(
				BIComputeTool.computeBounds(baseValues, data, CHART_STEP, "0"), CHART_PAD, CHART_PAD_MIN);

		Paint p = new Paint();

		// minMax holds the upper bound first and the lower bound second. Rounding each one outward
		// to a whole number keeps every value inside the axis.
		float max = (float) Math.ceil(minMax[0]);
		float min = (float) Math.floor(minMax[1]);
		String[] yLables = BIComputeTool.buildTickLabels(max, min, CHART_STEP, 3, "0");
		

		LineBarObj linebars = new LineBarObj(p, yLables, xLables, max, min, "次",
				"经营收入", false, data, fsxl, firstBars);

		linebars.setShowBars(true);
		linebars.setShowLines(true);
		linebars.setShowPoints(false);

		lineBarView.setLineBarObj(linebars);

		lineBarView.setOnMoveListen(new IntCallback() {

			@Override
			public void onValue(int x) {
				// x is used directly as a key into nodesByMonth, so it is expected to be a month
				// index from 0 to 11.
				adapter.setNodes(nodesByMonth.get(x));
				
			}
		});
		
	}
	
	private void initList(){
		// The table is loaded from storage only when it holds no rows yet, so rows already in
		// memory are reused.
		Tbl tbl = MyApplication.chartSet.getTable("guohe");
		if (tbl.rows.size() == 0) {
			tbl.load();
		}
		keyindexTreeHelp kt=new keyindexTreeHelp();
		nodesByMonth=kt.buildMonthlyTree(tbl.rows);
		// The list starts on month index 0, which matches the first x label.
		adapter=new GuoheAdapter(listView,this,nodesByMonth.get(0));
		listView.setAdapter(adapter);
	}
	public void loadMonthlyTotals() {
		operatingIncome = new Float[12];
		samePeriodIncome = new Float[12];
		planIncome = new Float[12];
		for (int m = 0; m < 12; m++) {
			float allIncome = 0;
			float sameIncome=0;
			float planIncome=0;
			// Only root nodes, those with no parent, are summed. Each name is split on "⊥" and
			// fields 1 to 3 are parsed, so a root named "A⊥10⊥8⊥12" adds 10, 8 and 12 to the three
			// totals. The local planIncome shadows the field, which is why the field is written
			// through this.
			for (Node node : nodesByMonth.get(m)) {
				if(node.getParent()==null){
					allIncome+=Float.parseFloat(node.getName().split("⊥")[1]);
					sameIncome+=Float.parseFloat(node.getName().split("⊥")[2]);
					planIncome+=Float.parseFloat(node.getName().split("⊥")[3]);
				}
			}
			this.operatingIncome[m]=allIncome;
			this.samePeriodIncome[m]=sameIncome;
			this.planIncome[m]=planIncome;
		}
	}
	
}
