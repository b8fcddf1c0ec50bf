/*
 * Shows a multi-line chart of one of two cached data tables, chosen by the boolean "two" intent
 * extra, together with a y-axis, a touch indicator and a bottom panel holding the current row's
 * values. onCreate binds the views, loads the tables, and gives the chart the line colours and the
 * list of visible line names. It then feeds the chosen table's rows to the chart and indicator and
 * shows the first row. The indicator posts a row index to handler, which clamps it and calls
 * showRow. Clicks on the four legend labels toggle a line by editing the visible-name list and the
 * bottom texts, then redraw the chart.
 */
package com.example.netvmeet.BI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.BI.views.LongLineChart;
import com.example.netvmeet.BI.views.LongLineIndicator;
import com.example.netvmeet.BI.views.LongLineYaxis;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据详细展示界面
 */
public class BILongLineActivity extends BaseActivity {

	// 图表控件
	private LongLineChart chart;
	private LongLineYaxis yAxis; // 纵坐标
	private LongLineIndicator indicator;

	// 数据表
	private Tbl mtimeTable;
	/**
	 * Read when isKtimeMode is true; mtimeTable is read otherwise.
	 */
	private Tbl ktimeTable;

	// 是否是另一种模式（ktime数据）
	private boolean isKtimeMode;

	// 底部控件
	private TextView fuheText, wenduText, meihaoText, meiliangText, timeText;
	/**
	 * Legend labels that act as toggles; each click flips the matching *Hidden flag.
	 */
	private TextView fuClickText, wenduClickText, meihaoClickText, meiliangClickText;
	/**
	 * Value labels that are hidden and shown together with the matching number text.
	 */
	private TextView fuheValueText, wenduValueText, meihaoValueText, meiliangValueText;
	private LinearLayout bottomLayout;

	// 是否隐藏
	private boolean fuheHidden, wenduHidden, meihaoHidden, meiliangHidden;

	// 折线信息
	private HashMap<String, String> lineColors = new HashMap<>();;
	/**
	 * lineNames, lineColorHexes and the four Hidden flags are parallel by index, so index 0 pairs
	 * 负荷 with #ff2956. The names are also the column keys that showRow passes to Row.getValue.
	 */
	private String lineNames[] = { "负荷", "空预气出口烟气温度", "发电标煤耗", "入炉煤量" };
	private String lineColorHexes[] = { "#ff2956", "#ff9100", "#00d435", "#dfd80f" };
	/**
	 * Filled with all four names in onCreate because every Hidden flag starts false; onClick
	 * removes or appends names to keep it in step with the flags.
	 */
	private List<String> visibleLineNames = new ArrayList<>();

	// y轴数字
	private int longYAxisValues[] = { 100, 200, 300, 400, 500, 600 };
	private int shortYAxisValues[] = { 100, 200, 300, 400, 500};

	/**
	 * Fetches both tables from the shared MyApplication.chartSet and calls load() only on a table
	 * with no rows, so rows left from an earlier visit are reused as they are. It must run before
	 * onCreate reads any rows.
	 */
	private void loadTables() {
		mtimeTable = MyApplication.chartSet.getTable("tblmtime");
		ktimeTable = MyApplication.chartSet.getTable("tblktime");
		if (mtimeTable.rows.size() == 0) {
			mtimeTable.load();
		}
		if (ktimeTable.rows.size() == 0) {
			ktimeTable.load();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_long_line);
		// Defaults to false, so an intent without the extra, such as the ones sent from the
		// real-time grid screens, opens the mtime table.
		isKtimeMode = getIntent().getBooleanExtra("two",false);//get是否是另一个通用模式
		t_back_text.setText("实时数据");
		
		// Must come first, because every widget field stays null until it is found here.
		bindViews(); // 获取控件

		loadTables(); // 加载数据表

		// 准备折线信息
		for (int i = 0; i < lineNames.length; i++) {
			visibleLineNames.add(lineNames[i]);
			lineColors.put(lineNames[i], lineColorHexes[i]);
		}


		chart.setmLineColors(lineColors);
		chart.setLineNames(visibleLineNames);
		
		// 设置触摸类
		indicator.setmHandler(handler);
		if (!isKtimeMode) {
			yAxis.setY_axis(longYAxisValues);
			chart.setYLength(longYAxisValues.length - 1);
			chart.setDatas(mtimeTable.rows);
			
			// The indicator receives the last valid row index, so 10 rows give 9.
			indicator.setDataLength(mtimeTable.rows.size() - 1);
			indicator.setyLength(longYAxisValues.length - 1);
			indicator.invalidate();

			// Needs at least one row, because get(0) on an empty list throws
			// IndexOutOfBoundsException.
			showRow(mtimeTable.rows.get(0));

		} else {
			yAxis.setY_axis(shortYAxisValues);
			chart.setYLength(shortYAxisValues.length - 1);
			chart.setDatas(ktimeTable.rows);
			indicator.setDataLength(ktimeTable.rows.size() - 1);
			indicator.setyLength(shortYAxisValues.length - 1);
			// In ktime mode the indicator is made not clickable, and unlike the other branch no
			// explicit invalidate is called.
			indicator.setIsCanClick(false);

			showRow(ktimeTable.rows.get(0));
		}
	}

	/**
	 * 获取控件
	 */
	private void bindViews() {
		timeText = (TextView) findViewById(R.id.long_line_time);
		// 实时数据
		fuheText = (TextView) findViewById(R.id.long_line_fuhe);
		wenduText = (TextView) findViewById(R.id.long_line_wendu);
		meihaoText = (TextView) findViewById(R.id.long_line_mhao);
		meiliangText = (TextView) findViewById(R.id.long_line_mling);
		// 折线信息
		yAxis = (LongLineYaxis) findViewById(R.id.long_line_yaxis);
		chart = (LongLineChart) findViewById(R.id.long_line);
		indicator = (LongLineIndicator) findViewById(R.id.long_line_indicatior);

		fuClickText = (TextView) findViewById(R.id.tv_click_fu);
		wenduClickText = (TextView) findViewById(R.id.tv_click_wendu);
		meihaoClickText = (TextView) findViewById(R.id.tv_click_meihao);
		meiliangClickText = (TextView) findViewById(R.id.tv_click_meiliang);

		fuheValueText = (TextView) findViewById(R.id.long_line_fuhe_tv);
		wenduValueText = (TextView) findViewById(R.id.long_line_wendu_tv);
		meihaoValueText = (TextView) findViewById(R.id.long_line_mhao_tv);
		meiliangValueText = (TextView) findViewById(R.id.long_line_mling_tv);

		bottomLayout = (LinearLayout) findViewById(R.id.long_line_bottom);

		// 注册需要的监听
		fuClickText.setOnClickListener(this);
		wenduClickText.setOnClickListener(this);
		meihaoClickText.setOnClickListener(this);
		meiliangClickText.setOnClickListener(this);
	}

	/**
	 * 展示数据
	 */
	private void showRow(Row row) {
		timeText.setText(row.getValue("时间"));
		// The first two columns are parsed as BigDecimal and shown with two decimals, so "12.5"
		// becomes "12.50"; a non-numeric value throws NumberFormatException. The last two columns
		// are shown as raw text.
		fuheText.setText(decimalFormat.format(new BigDecimal(row.getValue(lineNames[0]))));
		wenduText.setText(decimalFormat.format(new BigDecimal(row.getValue(lineNames[1]))));
		meihaoText.setText(row.getValue(lineNames[2]));
		meiliangText.setText(row.getValue(lineNames[3]));
	}

	/**
	 * Created on the UI thread, so indicator messages are handled there and can update views
	 * directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int index = msg.what;// 其实就是获取index
			Row row = null;
			if (!isKtimeMode) {
				// Clamps only upward: an index past the end, such as 50 with 10 rows, becomes 9.
				index = index > mtimeTable.rows.size() - 1 ? mtimeTable.rows.size() - 1 : index;
				row = mtimeTable.rows.get(index);
			} else {
				index = index > ktimeTable.rows.size() - 1 ? ktimeTable.rows.size() - 1 : index;
				row = ktimeTable.rows.get(index);
			}
			if (row != null)
				showRow(row);
		}

	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All four cases follow one pattern. Flip the flag and swap the label colours: hidden
		// means coloured text on grey, shown means white text on the line colour. Then hide or
		// show both bottom texts, remove or append the line name, and redraw.
		switch (v.getId()) {
		case R.id.tv_click_fu:
			fuheHidden = !fuheHidden;
			if (fuheHidden) {
				fuClickText.setTextColor(Color.parseColor(lineColorHexes[0]));
				fuClickText.setBackgroundColor(Color.parseColor("#ededed"));
				fuheText.setVisibility(View.GONE);
				fuheValueText.setVisibility(View.GONE);
				visibleLineNames.remove(lineNames[0]);
			} else {
				fuClickText.setBackgroundColor(Color.parseColor(lineColorHexes[0]));
				fuClickText.setTextColor(Color.WHITE);
				fuheText.setVisibility(View.VISIBLE);
				fuheValueText.setVisibility(View.VISIBLE);
				// Re-adding appends at the end, so hiding and then showing 负荷 moves it from first
				// to last in the list.
				visibleLineNames.add(lineNames[0]);
			}
			// Redraws after the list edit so the chart's next draw reflects the new visibility.
			chart.invalidate();
			break;
		case R.id.tv_click_wendu:
			wenduHidden = !wenduHidden;
			if (wenduHidden) {
				wenduClickText.setTextColor(Color.parseColor(lineColorHexes[1]));
				wenduClickText.setBackgroundColor(Color.parseColor("#ededed"));
				wenduText.setVisibility(View.GONE);
				wenduValueText.setVisibility(View.GONE);
				visibleLineNames.remove(lineNames[1]);
			} else {
				wenduClickText.setBackgroundColor(Color.parseColor(lineColorHexes[1]));
				wenduClickText.setTextColor(Color.WHITE);
				wenduText.setVisibility(View.VISIBLE);
				wenduValueText.setVisibility(View.VISIBLE);
				visibleLineNames.add(lineNames[1]);
			}
			chart.invalidate();
			break;
		case R.id.tv_click_meihao:
			meihaoHidden = !meihaoHidden;
			if (meihaoHidden) {
				meihaoClickText.setTextColor(Color.parseColor(lineColorHexes[2]));
				meihaoClickText.setBackgroundColor(Color.parseColor("#ededed"));
				meihaoText.setVisibility(View.GONE);
				meihaoValueText.setVisibility(View.GONE);
				visibleLineNames.remove(lineNames[2]);
			} else {
				meihaoClickText.setBackgroundColor(Color.parseColor(lineColorHexes[2]));
				meihaoClickText.setTextColor(Color.WHITE);
				meihaoText.setVisibility(View.VISIBLE);
				meihaoValueText.setVisibility(View.VISIBLE);
				visibleLineNames.add(lineNames[2]);
			}
			chart.invalidate();
			break;
		case R.id.tv_click_meiliang:
			meiliangHidden = !meiliangHidden;
			if (meiliangHidden) {
				meiliangClickText.setTextColor(Color.parseColor(lineColorHexes[3]));
				meiliangClickText.setBackgroundColor(Color.parseColor("#ededed"));
				meiliangText.setVisibility(View.GONE);
				meiliangValueText.setVisibility(View.GONE);
				visibleLineNames.remove(lineNames[3]);
			} else {
				meiliangClickText.setBackgroundColor(Color.parseColor(lineColorHexes[3]));
				meiliangClickText.setTextColor(Color.WHITE);
				meiliangText.setVisibility(View.VISIBLE);
				meiliangValueText.setVisibility(View.VISIBLE);
				visibleLineNames.add(lineNames[3]);
			}
			chart.invalidate();
			break;
		}
	}

	/**
	 * As an instance field it is created before onCreate runs, so showRow can use it even though
	 * it is declared last. It uses the default locale's symbols and HALF_EVEN rounding, so
	 * BigDecimal 3.145 formats as "3.14".
	 */
	DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.

}
