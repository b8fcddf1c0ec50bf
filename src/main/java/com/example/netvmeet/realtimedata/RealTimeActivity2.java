/*
 * Shows a real-time screen whose data arrives as downloaded row files rather than as a direct
 * socket query. onCreate deletes the local folders for the "yxzt" and "sssj" tables under HANA and
 * requests both files again. A broadcast receiver then loads whichever file was reported: sssj.dat
 * refills the company tree and yxzt.dat refills the dashboard. The flags hasFirmData and
 * hasStatusData are shared by both paths, and the content shows when either is true. The title
 * icon inherited from BaseActivity reloads both tables through onClick.
 */
package com.example.netvmeet.realtimedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.BITree.fadian.adapter.FaDianTreeAdapter;
import com.example.netvmeet.BITree.fadian.adapter.FaDianTreeBaseAdapter;
import com.example.netvmeet.BITree.util.BITreeHelper;
import com.example.netvmeet.BITree.util.ListViewHelper;
import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.realtimedata.newDashboard.bean.DashboradBean;
import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;
import com.example.netvmeet.realtimedata.newDashboard.view.NewDashboardView;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RealTimeActivity2 extends BaseActivity {

	// fadian tree
	private boolean hasFirmData = false;

	private boolean expanded;
	private ImageView expandIcon;
	private RelativeLayout titleContainer;
	private LinearLayout nameParent;
	private LinearLayout valuesParent;
	private LinearLayout firmLv1Parent;
	private LinearLayout reportLayout;
	private ListView namesList, othersList;
	private TextView emptyText, firmTitle;

	private FaDianTreeAdapter namesAdapter, othersAdapter;
	private Tbl firmTable;

	// dashboard
	private NewDashboardView dashboard;
	private TextView dashboardTitle, dashboardUnit, dashboardDate,
			dashboardMonth, dashboardYear, dashboardMonthPercent;

	// 状态数据
	private Tbl statusTable;
	/**
	 * True only when the company code is HN01 and the status table has at least one row.
	 */
	private boolean hasStatusData = false;
	private FileDownloadReceiver fileReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_time2);
		initTitleBar();
		// The receiver is registered before either download is requested and is unregistered in
		// onDestroy.
		registerFileReceiver();
		initViews();
		// Needs the dashboard views found by initViews, so it must follow it.
		showDashboard();

		showContent(false);

		String dirName = "yxzt", tbName = "HANA";
		// Removes the table's local folder before requesting it again; the table is loaded only
		// when the receiver hears that yxzt.dat arrived.
		File statusFileDir = new File(DataTool.getRowFilePath(tbName, dirName));
		FileTool.deleteRecursive(statusFileDir);
		DataTool.downloadRowFile(dirName, tbName, PathType.pub, false);

		// Same sequence for the sssj table, reusing the variable with the same HANA table set.
		dirName = "sssj";
		File firmFileDir = new File(DataTool.getRowFilePath(tbName, dirName));
		FileTool.deleteRecursive(firmFileDir);
		DataTool.downloadRowFile(dirName, tbName, PathType.pub, false);
	}

	/**
	 * 加载状态数据
	 */
	private void loadStatusData() {
		// Reloads the status table only while the network is up; offline, the dashboard keeps its
		// current labels and only a toast is shown.
		if (NetTools.isNetworkAvailable(this)) {
			statusTable = MyApplication.hanaSet.getTable("yxzt");
			statusTable.load();
			updateDashboard();
		} else {
			Toast.makeText(this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 注册文件下载完成广播接收器
	 */
	private void registerFileReceiver() {
		fileReceiver = new FileDownloadReceiver();
		IntentFilter fileFilter = new IntentFilter();

		fileFilter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
		registerReceiver(fileReceiver, fileFilter);
	}

	/**
	 * 绑定树
	 */
	private void bindTrees() {
		String code = BITreeHelper.getComCode();
		Row companyData = firmTable.rowMap.get(code);

		if (companyData == null) {
			hasFirmData = false;
		} else
			hasFirmData = true;

		// Example: a company with no sssj row still shows the content when the code is HN01 and
		// status rows exist.
		boolean isTrue = hasStatusData || hasFirmData;

		if (!isTrue)
			showContent(false);
		else
			showContent(true);

		// fadian tree
		othersAdapter = new FaDianTreeAdapter("sssj", this, firmTable.rows,
				othersList, 4);
		othersList.setAdapter(othersAdapter);

		namesAdapter = new FaDianTreeAdapter("Name", this, firmTable.rows,
				namesList, 4);
		namesList.setAdapter(namesAdapter);

		namesAdapter.setLinkedAdapter(othersAdapter);
		othersAdapter.setLinkedAdapter(namesAdapter);

		ListViewHelper.syncScroll(namesList, othersList);

		othersAdapter
				.setOnNodeClickListener(new FaDianTreeBaseAdapter.OnNodeClickListener() {
					@Override
					public void onClick(Node node, int selectedIndex) {
					}
				});
	}

	/**
	 * firmTable stays null until the first online load, which is why the offline branch guards it
	 * before rebinding the cached rows.
	 */
	private void loadFirmData() {
		if (NetTools.isNetworkAvailable(this)) {
			firmTable = MyApplication.hanaSet.getTable("sssj");
			firmTable.load();
			bindTrees();
		} else {
			t_head.setVisibility(android.view.View.VISIBLE);
			if (firmTable != null)
				bindTrees();
			Toast.makeText(this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void initTitleBar() {
		t_back_text.setText("实时数据");
		// t_head is inherited from BaseActivity; its taps reach the onClick override below.
		t_head.setOnClickListener(this);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(android.view.View.VISIBLE);
	}

	private void initViews() {
		// first level title
		firmTitle = (TextView) findViewById(R.id.tv_lv_tile);
		firmTitle.setText("公司");
		titleContainer = (RelativeLayout) findViewById(R.id.tv_lv_tile_con);
		expandIcon = (ImageView) findViewById(R.id.lv_tile_img);
		valuesParent = (LinearLayout) findViewById(R.id.linear_tv_parent);
		firmLv1Parent = (LinearLayout) findViewById(R.id.firm_lv1_parent);
		reportLayout = (LinearLayout) findViewById(R.id.firm_bi_report);
		emptyText = (TextView) findViewById(R.id.tv_empty);

		String[] menuNames = new String[] { "发电功率", "负荷率", "状态" };
		titleContainer
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						// Same width toggle as the names column elsewhere: half of metricsWidth
						// when expanded, the company_name_width dimension when collapsed.
						expanded = !expanded;
						if (expanded) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									MyApplication.metricsWidth / 2,
									LayoutParams.MATCH_PARENT);
							nameParent.setLayoutParams(params);
							expandIcon.setImageResource(R.drawable.expand_left);
						} else {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									getResources()
											.getDimensionPixelSize(
													R.dimen.company_name_width),
									LayoutParams.MATCH_PARENT);
							nameParent.setLayoutParams(params);
							expandIcon
									.setImageResource(R.drawable.expand_right);
						}
					}
				});

		LayoutParams nameParams = new LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.company_sssj_numbers_width),
				LayoutParams.MATCH_PARENT);

		for (String name : menuNames) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(nameParams);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.company_name_text_size));
			tv.setText(name);
			tv.setTextColor(getResources().getColor(
					R.color.firm_tree_head_tv));
			valuesParent.addView(tv);
		}

		namesList = (ListView) findViewById(R.id.firm_names);
		othersList = (ListView) findViewById(R.id.firm_others);
		nameParent = (LinearLayout) findViewById(R.id.lv_name_parent);

		// 仪表盘
		dashboard = (NewDashboardView) findViewById(R.id.layout_bi_report_dashboard);
		dashboardTitle = (TextView) findViewById(R.id.layout_bi_report_dashboard_title);
		dashboardUnit = (TextView) findViewById(R.id.layout_bi_report_dashboard_title_unit);
		dashboardDate = (TextView) findViewById(R.id.layout_bi_report_dashboard_date_space);
		dashboardMonth = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_space);
		dashboardYear = (TextView) findViewById(R.id.layout_bi_report_dashboard_year_space);
		dashboardMonthPercent = (TextView) findViewById(R.id.layout_bi_report_dashboard_month_percentage_space);
	}

	@Override
	public void onClick(android.view.View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head: {
			t_head
					.startAnimation(Util
							.createRotateAnimation(0, 360, 500));
			// After the 500 ms spin, hides the icon and reloads both tables. The icon comes back
			// through showContent or the offline branch of loadFirmData.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					t_head.setVisibility(android.view.View.GONE);
					// 刷新服务器数据
					loadFirmData();
					// The firm table loads first, so updateDashboard's final visibility decision
					// already includes the fresh hasFirmData.
					loadStatusData();
				}
			}, 500);
		}
			break;
		}
	}

	private void showContent(boolean showData) {
		if (showData) {
			reportLayout.setVisibility(android.view.View.VISIBLE);
			firmLv1Parent.setVisibility(android.view.View.VISIBLE);
			emptyText.setVisibility(android.view.View.GONE);
			// Both branches restore the refresh icon.
			t_head.setVisibility(android.view.View.VISIBLE);
		} else {
			t_head.setVisibility(android.view.View.VISIBLE);
			reportLayout.setVisibility(android.view.View.GONE);
			firmLv1Parent.setVisibility(android.view.View.GONE);
			emptyText.setVisibility(android.view.View.VISIBLE);
		}
	}

	/**
	 * Sets up the dial: a 270° sweep starting at 135°, covered by three arcs at 135+120=255,
	 * 255+30=285 and 285+120=405 (that is, 45°), with a 0 to 60 range. The needle starts at 0 and
	 * the four value labels start blank until status data arrives.
	 */
	public void showDashboard() {
		// 三个圆弧
		List<HighlightCR> highlightList = new ArrayList<HighlightCR>();
		highlightList
				.add(new HighlightCR(135, 120, Color.parseColor("#EE1C2D")));
		highlightList
				.add(new HighlightCR(255, 30, Color.parseColor("#EEC900")));
		highlightList
				.add(new HighlightCR(285, 120, Color.parseColor("#4CAF50")));
		DashboradBean dashboradBean = new DashboradBean();
		dashboradBean.setHighlights(highlightList);
		dashboradBean.setSweepAngle(270);
		dashboradBean.setStartAngle(135);
		dashboradBean.setMajorTickCount(10);
		dashboradBean.setMinorTickCount(5);

		dashboradBean.setMaxValue(60);
		dashboradBean.setMinValue(0);

		dashboradBean.setShowDot(false);

		// 传入属性
		dashboard.setDashboradBean(dashboradBean);

		// 设定值
		dashboard.setRealTimeValue(0);

		// 修改文字
		dashboardTitle.setText("实时数据");
		dashboardUnit.setText("(WM)");
		dashboardDate.setText("");
		dashboardMonth.setText("");
		dashboardYear.setText("");
		dashboardMonthPercent.setText("");
	}

	/**
	 * For HN01 only, fills the labels from the first status row: yxts and tyts as integers through
	 * parseIntSafe, yxrl and tyrl with two decimals plus "MW". It then recomputes visibility from
	 * both flags.
	 */
	public void updateDashboard() {
		String comCode = BITreeHelper.getComCode();

		if ("HN01".equals(comCode)) {
			if (statusTable.rows.size() > 0) {
				hasStatusData = true;
				Row row = statusTable.rows.get(0);
				dashboardDate.setText("" + NumberHelper.parseIntSafe(row.getValue("yxts")));
				dashboardMonth.setText(NumberHelper.formatTwoDecimals(row.getValue("yxrl")) + "MW");
				dashboardYear.setText("" + NumberHelper.parseIntSafe(row.getValue("tyts")));
				dashboardMonthPercent.setText(NumberHelper.formatTwoDecimals(row.getValue("tyrl")) + "MW");
			} else
				hasStatusData = false;
		} else
			hasStatusData = false;

		boolean isTrue = hasStatusData || hasFirmData;
		if (!isTrue)
			showContent(false);
		else
			showContent(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the receiver field is set only by registerFileReceiver; unregistering
		// stops broadcasts from reaching a destroyed activity.
		if (fileReceiver != null)
			unregisterReceiver(fileReceiver);
	}

	/**
	 * 文件下载完成广播接收器
	 */
	class FileDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The extra names the downloaded file: sssj.dat reloads the tree, yxzt.dat reloads the
			// dashboard, and any other name is ignored.
			if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action)) {
				if (intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS")
						.equals("sssj.dat")) {
					loadFirmData();
				} else if (intent.getStringExtra(
						"iHN.chng.com.cn.DOWNLOADSUCCESS").equals("yxzt.dat")) {
					loadStatusData();
				}
			}
		}
	}
}
