/*
 * Shows app entries in three grid sections built from the "saveApply" table, above a five-page
 * image pager with dot indicators. On view creation it loads the tables, merges the "applist" rows
 * into "saveApply" as third-category entries, splits the visible rows by type1 into three lists,
 * and builds new adapters for them. Broadcasts registered in onActivityCreated, and activity
 * results sorted by request code, either refresh one item through the first-section adapter or
 * rerun the merge and rebuild. Both receivers are unregistered in onDestroyView.
 */
package com.example.netvmeet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.AppFragentAdapter;
import com.example.netvmeet.adpter.AppFragentAdapter2;
import com.example.netvmeet.adpter.AppViewPagerAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataUtil;
import com.example.netvmeet.views.MyGridView;
import com.example.netvmeet.views.MyViewPager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 应用页的Fragment
 */
public class ApplyFragment extends Fragment {
	/**
	 * Set in onAttach and used for inflating views, registering and unregistering receivers, and
	 * building every adapter.
	 */
	private Activity activity;
	private View rootView = null;
	private MyGridView gridView1, gridView2, gridView3;
	/**
	 * Adapter for the first section only; every refreshItem call in this class goes through it, so
	 * items in sections two and three are not refreshed by broadcasts or results.
	 */
	private AppFragentAdapter adapter;
	private AppFragentAdapter2 adapter2;
	/**
	 * Five indicator images; the index of each matches the pager page it marks.
	 */
	private ImageView[] dots;
	private TextView sectiontitle1, sectiontitle2, sectiontitle3;
	/**
	 * The "saveApply" table is the single source for all three sections, and syncRoleApps rewrites
	 * it and saves it.
	 */
	private Tbl tb;
	private IWXAPI api;
	private BroadcastReceiver wxReceiver;
	private Tbl app_tb;
	private Tbl applist_tb;
	/**
	 * The three section lists are created once, then cleared and refilled in place by
	 * collectVisibleRows.
	 */
	private ArrayList<Row> yiList;
	private ArrayList<Row> erList;
	private ArrayList<Row> sanList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here because onActivityCreated runs after onCreateView, so adapter already
		// exists when the first broadcast arrives.
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.notice");
		filter.addAction("iHN.chng.com.cn.car");
		filter.addAction("iHN.chng.com.cn.car_me");
		filter.addAction("iHN.chng.com.cn.quick");
		filter.addAction("iHN.chng.com.cn.quick_me");
		filter.addAction("iHN.chng.com.cn.OA");
		filter.addAction("iHN.chng.com.cn.huiwu");
		filter.addAction("iHN.chng.com.cndocShared");
		filter.addAction("iHN.chng.com.cnPJ");
		filter.addAction("iHN.chng.com.cn.richeng");
		filter.addAction("iHN.chng.com.cn.Action_Apply_Refresh_Setting");
		filter.addAction("iHN.chng.com.cn.Action_update_appRole1");
		filter.addAction("iHN.chng.com.cn.General.delRow");
		activity.registerReceiver(receiver, filter);
		registerWeChat();

	}

	// 收到更新广播后刷新对应的应用图标
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "iHN.chng.com.cn.notice":
				adapter.refreshItem("通知公告");
				break;
			// The car, quick and OA broadcasts all refresh the same "我的工作" item.
			case "iHN.chng.com.cn.car":
				adapter.refreshItem("我的工作");// 选择用车
				break;
			case "iHN.chng.com.cn.quick":
				adapter.refreshItem("我的工作");// 快速申请
				break;
			case "iHN.chng.com.cn.car_me":
				adapter.refreshItem("用车申请");// 申请用车
				break;
			case "iHN.chng.com.cn.quick_me":
				adapter.refreshItem("快速申请");// 快速申请
				break;
			case "iHN.chng.com.cn.OA":
				adapter.refreshItem("我的工作");// OA申请
				break;
			case "iHN.chng.com.cn.huiwu":
				adapter.refreshItem("会务");
				break;
			case "iHN.chng.com.cndocShared":
				adapter.refreshItem("资料");
				break;
			case "iHN.chng.com.cnPJ":
				adapter.refreshItem("评价");
				break;
			case "iHN.chng.com.cn.richeng":
				adapter.refreshItem("日程");
				break;
			// This broadcast carries which set and table lost a row; refreshWorkList decides
			// whether anything on this page depends on it.
			case "iHN.chng.com.cn.General.delRow":
				String setName = intent.getStringExtra("setName");
				String tblName = intent.getStringExtra("tblName");
				refreshWorkList(setName, tblName);

				break;
			// Reloads tb from storage and rebuilds the lists and adapters without rerunning the
			// role merge.
			case "iHN.chng.com.cn.Action_Apply_Refresh_Setting":
				tb.load();
				collectVisibleRows();
				refreshAdapters();
				break;
			// A role change reruns the merge of applist rows before the lists are rebuilt, so
			// third-category entries follow the new applist.
			case "iHN.chng.com.cn.Action_update_appRole1":
				syncRoleApps();
				collectVisibleRows();
				refreshAdapters();
				break;
			}
		}
	};

	/**
	 * Only the pair "OASET" and "oalist" refreshes the work item; any other pair, including
	 * missing extras, does nothing, because equals is called on the literals and returns false for
	 * null.
	 */
	private void refreshWorkList(String setName, String tblName) {
		if ("OASET".equals(setName) && "oalist".equals(tblName))
			adapter.refreshItem("我的工作");

	}

	// 向微信注册
	private void registerWeChat() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);

		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 监听微信刷新广播，重新注册到微信
		wxReceiver = new BroadcastReceiver() {

			// Registers the same app id again whenever the refresh broadcast arrives.
			@Override
			public void onReceive(Context context, Intent intent) {

				// 将该app注册到微信
				api.registerApp("YOUR_WECHAT_APP_ID");
			}
		};
		// Unregistered and set to null in onDestroyView.
		activity.registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createView();
	}

	/**
	 * Order matters: the grids and titles must be looked up before refreshAdapters uses them, and
	 * loadTables must set tb before collectVisibleRows reads its rows.
	 */
	private View createView() {
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.activity_find_app, null);
		initDots(rootView);
		gridView1 = (MyGridView) rootView.findViewById(R.id.find_app_gridview1);
		gridView2 = (MyGridView) rootView.findViewById(R.id.find_app_gridview2);
		gridView3 = (MyGridView) rootView.findViewById(R.id.find_app_gridview3);
		sectiontitle1 = (TextView) rootView.findViewById(R.id.find_app_tv1);
		sectiontitle2 = (TextView) rootView.findViewById(R.id.find_app_tv2);
		sectiontitle3 = (TextView) rootView.findViewById(R.id.find_app_tv3);
		DataUtil.initApplyList();
		loadTables();
		collectVisibleRows();
		refreshAdapters();
		return rootView;
	}

	/**
	 * The language code passed to the adapter is "cn" or "en". Each section's title is shown or
	 * hidden on every call.
	 */
	private void refreshAdapters() {
		String lan = "cn";
		if (MyApplication.languageCn == false)
			lan = "en";
		// A section title is hidden when its list is empty, so an empty section shows neither its
		// title nor any grid items.
		if (yiList.size() == 0)
			sectiontitle1.setVisibility(View.GONE);
		else
			sectiontitle1.setVisibility(View.VISIBLE);

		if (erList.size() == 0)
			sectiontitle2.setVisibility(View.GONE);
		else
			sectiontitle2.setVisibility(View.VISIBLE);

		// Adapters are rebuilt on every call, and the field is replaced so later refreshItem calls
		// reach the adapter now shown in the first grid.
		adapter = new AppFragentAdapter(activity, this, yiList, lan, tb);
		adapter2 = new AppFragentAdapter2(activity, this, sanList);
		if (sanList.size() == 0) {
			sectiontitle3.setVisibility(View.GONE);
		} else {
			sectiontitle3.setVisibility(View.VISIBLE);
		}
		gridView1.setAdapter(adapter);
		// The second section's adapter is not kept in a field, so nothing else in this class can
		// refresh it.
		gridView2.setAdapter(new AppFragentAdapter(activity, this, erList, lan, tb));
		gridView3.setAdapter(adapter2);
	}

	private void collectVisibleRows() {
		// 第一类，显示visible等于1的
		if (yiList == null)
			yiList = new ArrayList<>();
		else
			yiList.clear();

		// 第二类
		if (erList == null)
			erList = new ArrayList<>();
		else
			erList.clear();

		// 第三类
		if (sanList == null)
			sanList = new ArrayList<>();
		else
			sanList.clear();

		// A row needs visible exactly "1" and one of the three type1 values to be shown; for
		// example a row with visible "1" and type1 "第二类" goes to erList, while a row with any
		// other type1 is dropped.
		for (Row row : tb.rows) {// 这里是申请类表,按visible,type1分类
			if (!row.getValue("visible").equals("1"))
				continue;// 不可见的跳过
			if (row.getValue("type1").equals("第一类")) {
				yiList.add(row);
			} else if (row.getValue("type1").equals("第二类")) {
				erList.add(row);
			} else if (row.getValue("type1").equals("第三类")) {
				sanList.add(row);
			}
		}
	}

	// 起来先加载表
	private void loadTables() {
		// The saved-apply and local-app tables both come from MyApplication.configSet; app_tb is
		// loaded from storage only when it has no rows yet.
		tb = MyApplication.configSet.getTable("saveApply");// 保存申请类
		app_tb = MyApplication.configSet.getTable("saveLocalApp");// 本地应用列表
		if (app_tb.rows.size() == 0)
			app_tb.load();

		syncRoleApps();
	}

	/**
	 * 移除申请类表中所有第三类应用，再把applist中的应用加入申请类表
	 */
	private void syncRoleApps() {
		if (MyApplication.getRow != null)
			MyApplication.getRow.getValue("role1");

		// 先删除以前所有的第三类应用
		Iterator<Row> iter = tb.rows.iterator();
		while (iter.hasNext()) {
			Row row = iter.next();
			if (row.getValue("type1").equals("第三类"))
				iter.remove();
		}
		// The table is saved without its third-category rows and reloaded from that state before
		// the applist rows are added again.
		tb.save();// 保存
		tb.load();
		// 加入第三类到申请类的表中
		applist_tb = MyApplication.appConfigSet.getTable("applist");
		applist_tb.load();
		// Each applist row is added. A row whose visible is null or empty becomes visible with
		// type1 "第三类", so it shows in section three; a row with visible "0" is added as it is, and
		// collectVisibleRows then skips it.
		for (Row row : applist_tb.rows) {
			String vis = row.getValue("visible");// 未设置visible的按第三类可见处理
			if (vis == null || vis.equals("")) {
				row.setValue("visible", "1");
				row.setValue("type1", "第三类");
				tb.addRow(row);// 添加到申请类中
			} else {
				tb.addRow(row);
			}
		}
		tb.save();// 最后保存一下
	}

	// ======小圆点=======
	private void initDots(View rootView) {

		ImageView dot1 = (ImageView) rootView.findViewById(R.id.find_app_dot1);
		ImageView dot2 = (ImageView) rootView.findViewById(R.id.find_app_dot2);
		ImageView dot3 = (ImageView) rootView.findViewById(R.id.find_app_dot3);
		ImageView dot4 = (ImageView) rootView.findViewById(R.id.find_app_dot4);
		ImageView dot5 = (ImageView) rootView.findViewById(R.id.find_app_dot5);

		// The first dot starts selected to match page 0.
		dot1.setImageResource(R.drawable.d2);
		dots = new ImageView[] { dot1, dot2, dot3, dot4, dot5 };

		// 设置viewpager
		MyViewPager viewPager = (MyViewPager) rootView
				.findViewById(R.id.find_app_viewpager);

		// Five images to match the five dots, because onPageSelected uses the page index directly
		// as an index into dots.
		int[] images = new int[] { R.drawable.img_01, R.drawable.img_02,
				R.drawable.img_03, R.drawable.img_04, R.drawable.img_05 };
		AppViewPagerAdapter adapter = new AppViewPagerAdapter(activity, images);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int index) {

			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {

				// The selected page's dot gets d2 and every other dot gets d1.
				for (int i = 0; i < dots.length; i++) {
					if (index == i) {
						dots[i].setImageResource(R.drawable.d2);
					} else {
						dots[i].setImageResource(R.drawable.d1);
					}
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results refresh anything; request codes not listed below are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0x4c0) {// 通知公告
				adapter.refreshItem("通知公告");
			} else if (requestCode == 0x45C) {// 我的工作
				adapter.refreshItem("我的工作");
			} else if (requestCode == 0x466) {// 用车申请
				adapter.refreshItem("用车申请");
			} else if (requestCode == 0x467) {// 快速申请
				adapter.refreshItem("快速申请");
			} else if (requestCode == 0x4c1) {// 会务
				adapter.refreshItem("会务");
			} else if (requestCode == 0x4c2) {// 资料
				adapter.refreshItem("资料");
			} else if (requestCode == 0x4c3) {// 评价
				adapter.refreshItem("评价");
			} else if (requestCode == 0x4c4) {// 日程
				adapter.refreshItem("日程");
			}
		}
	}

	// 当系统销毁的时候
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		// wxReceiver is set back to null after it is unregistered.
		if (wxReceiver != null) {
			activity.unregisterReceiver(wxReceiver);
			wxReceiver = null;
		}

	}

	// 当这个fragment为用户可视时调用
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
