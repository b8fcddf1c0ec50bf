/*
 * Shows one car order in two swipeable pages, a content page and a process page, selected by radio
 * buttons and tracked by a sliding cursor image. The order is looked up by the "rowid1" extra in
 * the shared "order" table, loading the table from storage first if it is empty. Orders that need
 * nothing from this user are marked read and saved on open. The title-bar refresh button fetches
 * the row again from the server, and a broadcast receiver re-reads it from the table. Either path
 * then reloads both fragments.
 */
package com.example.netvmeet.car.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.car.CarUtil;
import com.example.netvmeet.car.fragment.CarContentFragment;
import com.example.netvmeet.car.fragment.CarProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class CarDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView cursor;
	private RadioButton contentRadio, processRadio;
	/**
	 * Left margin in pixels that centres the cursor inside a quarter of the screen width; set in
	 * initCursor.
	 */
	private int cursorOffset;
	private int cursorWidth;
	/**
	 * Page the cursor currently sits under, used as the start point of the next cursor animation.
	 */
	private int currentIndex;
	/**
	 * Static so that showProcessPage can reach it; it holds the pager of the screen that most
	 * recently ran initViews.
	 */
	private static ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	/**
	 * Static for showProcessPage: the fragment of the screen that most recently ran initFragments.
	 */
	private static CarProcessFragment processFragment;
	private final CarContentFragment contentFragment = new CarContentFragment();
	/**
	 * Key of the shown order, kept so the receiver can look the row up again in the table.
	 */
	private String rowId;
	private Tbl tbl;
	/**
	 * May be null if no row in the table has rowId; initFragments and the later refresh paths read
	 * it without a check.
	 */
	private Row row;
	private OrderRefreshReceiver receiver;
	private IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_review);
		Intent intent = getIntent();
		rowId = intent.getStringExtra("rowid1");
		tbl = MyApplication.orderCarSet.getTable("order");
		// An empty in-memory table means it has not been read from storage yet, so it is loaded
		// before the lookup.
		if (tbl.rows.size() == 0) {
			tbl.load();
		}
		row = tbl.rowMap.get(rowId);
		// initTitleBar must run before initViews, because it calls initCursor and the page
		// listener built in initViews reads the cursor sizes when it is constructed.
		initTitleBar();
		initViews();
		receiver = new OrderRefreshReceiver();
		// Set up front so that a list that started this screen for a result sees RESULT_OK however
		// the screen is closed, and reloads its rows.
		setResult(RESULT_OK);
		filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.car");
		filter.addAction("iHN.chng.com.cn.car_me");
		registerReceiver(receiver, filter);
	}

	/**
	 * Requires a detail screen to have run onCreate first, since both static fields are null until
	 * then. It jumps to the process page (index 1) and reloads it.
	 */
	public static void showProcessPage() {
		viewPager.setCurrentItem(1);
		processFragment.refresh();
	}

	private void initViews() {
		contentRadio = (RadioButton) findViewById(R.id.rb_content);
		processRadio = (RadioButton) findViewById(R.id.rb_process);
		viewPager = (ViewPager) findViewById(R.id.viewpager_oa_detail);
		contentRadio.setChecked(true);
		contentRadio.setOnClickListener(new txListener(0));
		processRadio.setOnClickListener(new txListener(1));
		// orders that need no action from this user are marked as read right away
		if (row != null
				&& (row.getValue("rowCreatMac").equals(MyApplication.macAddress)
						|| row.getValue("result").equals("撤回")
						|| row.getValue("result").equals("已废单")
						|| CarUtil.getRowRoleText(row).equals("")
				|| needsMarkRead())
		) {
			row.setValue("isread", "1");
			tbl.addRow(row);
			tbl.save();
			BadgeUtil.updateBadge(this);
		}
		initFragments();
		viewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Returns true only when the row's role text is the driver role and the driver status is empty
	 * or one of the two listed statuses; every other role returns false.
	 */
	private boolean needsMarkRead() {
		String handleRole = CarUtil.getRowRoleText(row);
		if (handleRole.equals("司机")) {
			String sjStatus = CarUtil.getDriverStatusText(row);
			return sjStatus.equals("") || sjStatus.equals("司机不同意后")
					|| sjStatus.equals("司机交车后");
		}
		return false;
	}

	/**
	 * Serves the pages straight from the given list, so a page's index is its position in that
	 * list.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
	}

	/**
	 * Requires row to be non-null. Both fragments get the same bundle with the order key and the
	 * full row string. The process fragment is created anew each time and also stored in the
	 * static field.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		bundle.putString("rowid1", row.getValue("rowid1"));
		bundle.putString("rowStr", row.rowStr);
		contentFragment.setArguments(bundle);
		processFragment = new CarProcessFragment();
		processFragment.setArguments(bundle);
		fragments.add(contentFragment);
		fragments.add(processFragment);
	}

	/**
	 * Moves the pager to a fixed page index, 0 for content and 1 for process.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	private void initTitleBar() {
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView text = (TextView) findViewById(R.id.t_back_text);
		ImageView img = (ImageView) findViewById(R.id.t_back);
		ImageView rightImg = (ImageView) findViewById(R.id.t_head);
		rightImg.setVisibility(View.VISIBLE);
		initCursor();
		text.setText("审批详情");
		rightImg.setBackgroundResource(R.drawable.contact_update);
		rightImg.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.t_back:
			finish();
			break;
		case R.id.t_head:
			refreshRow();
			break;
		}
	}

	/**
	 * Builds a search for the row whose rowid1 matches in the "order" table of ORDERCAR and hands
	 * the server's answer to updateRow.
	 */
	public void refreshRow() {
		String flow = "ORDERCAR" + Separator.section + "order" + Separator.section
				+ "rowid1" + Separator.keyValue + row.getValue("rowid1");
		SocketUtil.requestData(new GetDataInfo(flow, InfoType.SearchRows, PathType.unit,
				MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
				MyApplication.socketObj, new RowCallback() {
					@Override
					public void onResult(Row r) {
						updateRow(r);
					}
				}));
	}

	/**
	 * A null result is ignored. Otherwise the new row replaces the old one in the table, is saved,
	 * and both pages reload from it.
	 */
	public void updateRow(Row r) {
		if (r != null) {
			row = r;
			tbl.addRow(row);
			tbl.save();
			contentFragment.reloadOrderRow();
			contentFragment.reloadDetail(true);
			processFragment.refresh();
		}
	}

	/**
	 * Uses the launcher icon's width as the cursor width. For example, with a 1080 px screen and a
	 * 144 px icon, the offset is (270 − 144) / 2 = 63.
	 */
	public void initCursor() {
		cursor = (ImageView) findViewById(R.id.cursor);
		cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// centre the cursor within a quarter of the screen width
		cursorOffset = (screenW / 4 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursor.setImageMatrix(matrix);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between two cursor positions, equal to a quarter of the screen: with the
		 * numbers above, 63 × 2 + 144 = 270. It is fixed when the listener is built.
		 */
		int one = cursorOffset * 2 + cursorWidth;

		@Override
		public void onPageSelected(int arg0) {
			// Animates from the old page's slot to the new one, for example from 0 to 270 px when
			// moving to page 1. fillAfter keeps the cursor where the animation ends.
			Animation animation = new TranslateAnimation(currentIndex * one,
					one * arg0, 0, 0);
			currentIndex = arg0;
			switch (arg0) {
			case 0:
				contentRadio.setChecked(true);
				break;
			case 1:
				processRadio.setChecked(true);
				break;
			}
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Reacts to both car broadcast actions by re-reading the row from the local table, not from
	 * the server. It marks the row read only if this device created it, then reloads both pages.
	 */
	private class OrderRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			row = tbl.rowMap.get(rowId);
			if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
				row.setValue("isread", "1");
				tbl.addRow(row);
				tbl.save();
				BadgeUtil.updateBadge(CarDetailActivity.this);
			}
			contentFragment.reloadOrderRow();
			contentFragment.reloadDetail(true);
			processFragment.refresh();
		}
	}
}
