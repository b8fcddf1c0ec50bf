/*
 * Shows a real-time data screen: a two-column company tree of names and values above a two-page
 * pager with a dot indicator. onCreate builds the title bar, takes the "sssj" table from the
 * shared hanaSet, builds the views and pages, hides the content, then asks the socket service for
 * fresh rows. The reply callback replaces the table's rows, passes the HN01 row to the gauge page,
 * rebinds both tree columns and saves the table. bindTrees shows the content only when the current
 * company code has a row. The refresh icon hides while a request runs and comes back on the reply
 * or on the offline path.
 */
package com.example.netvmeet.realtimedata;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.realtimedata.fragment.fadianFragment;
import com.example.netvmeet.realtimedata.fragment.yibiaoFragment;
import com.example.netvmeet.BI.views.CircleIndicator;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class RealTimeActivity extends FragmentActivity {

	// 页面
	private fadianFragment fadianPage;
	private yibiaoFragment yibiaoPage;

	private CircleIndicator circleIndicator;
	private FragmentAdapter pagerAdapter;
	private List<Fragment> fragments;

	/**
	 * Toggled by taps on the title container; true means the names column is half the screen wide,
	 * false means the company_name_width dimension.
	 */
	private boolean expanded;

	private ImageView expandIcon;
	private RelativeLayout titleContainer;
	private LinearLayout nameParent;
	private LinearLayout valuesParent;
	private LinearLayout firmLv1Parent;
	private ViewPager viewPager;

	private ListView namesList, othersList;
	private TextView emptyText, dateText, titleText;
	private ImageView headImage;

	private FaDianTreeAdapter namesAdapter, othersAdapter;
	private Tbl firmTable;
	/**
	 * Row of the current company code, found by bindTrees; null keeps the empty text showing
	 * instead of the data.
	 */
	private Row selectedRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_time);
		initTitleBar();
		loadFirmTable();
		initViews();

		// Needs the views found in initViews, so it must run after it; the content stays hidden
		// until bindTrees finds the company row.
		showContent(false);
		requestRealTimeData();
	}

	private void requestRealTimeData() {
		if (NetTools.isNetworkAvailable(this)) {
			// Remote key for the SearchRows request, naming the HANA set and the sssj table
			// together.
			String remote = "HANA∈sssj";
			SocketUtil.requestData(new GetDataInfo(remote, InfoType.SearchRows,
					PathType.pub, MyApplication.socketObj.getHost(),
					MyApplication.socketObj.getPort(), MyApplication.socketObj,
					new ResultCallback() {
						@Override
						public void onResult(ArrayList<Row> rows) {
							// Brings back the refresh icon that the click handler hid before the
							// request.
							headImage.setVisibility(android.view.View.VISIBLE);
							// An empty reply leaves the cached rows in place and only rebinds
							// them.
							if (rows.size() == 0) {
								// 如果更新结果为0,那么也是一种完成数据更新操作
								bindTrees();
							} else {
								// Clears both the row list and the lookup map so that, after the
								// loop, the table holds only the rows of this reply.
								firmTable.rows.clear();
								firmTable.rowMap.clear();
								for (Row row : rows) {
									// The HN01 row's fhl, zirl and fdgl values are pushed to the
									// gauge page before the row joins the table.
									if (row.getValue("rowid1").equals("HN01")) {
										yibiaoPage.placeholder(row.getValue("fhl"),
												row.getValue("zirl"), row.getValue("fdgl"));
									}
									firmTable.addRow(row);
								}
								// The trees are rebound from memory first, and the refreshed rows
								// are then written back by save().
								bindTrees();
								firmTable.save();
							}
						}
					}));
		} else {
			// Offline path: binds whatever rows the table already holds, so the screen still shows
			// the last saved data.
			headImage.setVisibility(android.view.View.VISIBLE);
			bindTrees();
			Toast.makeText(this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Looks up the current company code, sets content visibility, then builds two
	 * FaDianTreeAdapter over the same rows ("sssj" for the values column, "Name" for the names
	 * column) and couples them to each other and to both lists' scrolling through the helpers.
	 */
	private void bindTrees() {
		String code = BITreeHelper.getComCode();
		selectedRow = firmTable.rowMap.get(code);

		if (selectedRow == null) {
			showContent(false);
		} else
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
	 * Reuses rows already held in memory by the shared table and only calls load() when it is
	 * empty.
	 */
	private void loadFirmTable() {
		firmTable = MyApplication.hanaSet.getTable("sssj");
		if (firmTable.rows.size() == 0)
			firmTable.load();
	}

	private void initTitleBar() {
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView back_text = (TextView) findViewById(R.id.t_back_text);
		back_text.setText(R.string.fra_apply_RealTimeData);
		ImageView back_iamge = (ImageView) findViewById(R.id.t_back);
		headImage = (ImageView) findViewById(R.id.t_head);
		headImage.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Spins the icon for 500 ms; after the same 500 ms delay it hides the icon, sends
				// a new request and asks the gauge page to refresh its labels.
				headImage.startAnimation(Util.createRotateAnimation(0, 360,
						500));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						headImage.setVisibility(android.view.View.GONE);
						// 刷新服务器数据
						requestRealTimeData();
						// 重新绑定
						yibiaoPage.refreshLabels();
					}
				}, 500);
			}
		});
		headImage.setBackgroundResource(R.drawable.contact_update);
		headImage.setVisibility(android.view.View.VISIBLE);
		back_iamge.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				finish();
			}
		});
	}

	private void initViews() {
		// first level title
		titleText = (TextView) findViewById(R.id.tv_lv_tile);
		titleText.setText("公司");
		titleContainer = (RelativeLayout) findViewById(R.id.tv_lv_tile_con);
		expandIcon = (ImageView) findViewById(R.id.lv_tile_img);
		valuesParent = (LinearLayout) findViewById(R.id.linear_tv_parent);
		firmLv1Parent = (LinearLayout) findViewById(R.id.firm_lv1_parent);
		emptyText = (TextView) findViewById(R.id.tv_empty);

		String[] menuNames = new String[] { "发电功率", "负荷率", "状态" };
		titleContainer
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						// Example: with metricsWidth 1080 the expanded names column gets 540 px;
						// collapsing restores the fixed company_name_width dimension.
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

		// One LayoutParams is shared by the three header labels, giving each the fixed
		// company_sssj_numbers_width so the right-aligned headers sit over the value columns.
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
			tv.setTextColor(getResources()
					.getColor(
							R.color.firm_tree_head_tv));
			valuesParent.addView(tv);
		}

		namesList = (ListView) findViewById(R.id.firm_names);
		othersList = (ListView) findViewById(R.id.firm_others);
		nameParent = (LinearLayout) findViewById(R.id.lv_name_parent);

		// fragment
		viewPager = (ViewPager) findViewById(R.id.vp_realtime);
		dateText = (TextView) findViewById(R.id.tv_date);

		// The fragment list must exist before initPager hands it to the adapter, and the indicator
		// is attached only after the pager has its adapter.
		initFragments();
		initPager();

		circleIndicator = (CircleIndicator) findViewById(R.id.realtime_circleindicator);
		circleIndicator.setViewPager(viewPager);
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		// After recreation the pager restores its pages by tag, so reuse those instances.
		FragmentManager fm = getSupportFragmentManager();
		// FragmentPagerAdapter tags pages as "android:switcher:<pager id>:<position>"; position 0
		// is the gauge page and 1 the other page, matching the add order below, so the fields
		// point at the attached instances that placeholder and refreshLabels update.
		Fragment restoredYibiao = fm.findFragmentByTag("android:switcher:"
				+ R.id.vp_realtime + ":0");
		Fragment restoredFadian = fm.findFragmentByTag("android:switcher:"
				+ R.id.vp_realtime + ":1");
		fadianPage = restoredFadian instanceof fadianFragment ? (fadianFragment) restoredFadian
				: new fadianFragment();
		yibiaoPage = restoredYibiao instanceof yibiaoFragment ? (yibiaoFragment) restoredYibiao
				: new yibiaoFragment();
		fragments.add(yibiaoPage);
		fragments.add(fadianPage);
	}

	/**
	 * Toggles the pager, the tree container and the indicator together, with the empty text shown
	 * only when they are hidden.
	 */
	private void showContent(boolean showData) {
		if (showData) {
			viewPager.setVisibility(android.view.View.VISIBLE);
			firmLv1Parent.setVisibility(android.view.View.VISIBLE);
			circleIndicator.setVisibility(android.view.View.VISIBLE);
			emptyText.setVisibility(android.view.View.GONE);
		} else {
			viewPager.setVisibility(android.view.View.GONE);
			firmLv1Parent.setVisibility(android.view.View.GONE);
			circleIndicator.setVisibility(android.view.View.GONE);
			emptyText.setVisibility(android.view.View.VISIBLE);
		}
	}

	private void initPager() {
		pagerAdapter = new FragmentAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		// Opens on position 0, the gauge page.
		viewPager.setCurrentItem(0);
	}

	/**
	 * Serves pages from the activity's list; FragmentPagerAdapter calls getItem only for a
	 * position whose tagged fragment is not already in the manager.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		/**
		 * The initializer is replaced in the constructor, so the adapter shares the activity's
		 * list rather than copying it.
		 */
		List<Fragment> fragments = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
