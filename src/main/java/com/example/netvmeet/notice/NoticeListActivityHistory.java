/*
 * Shows the notice rows kept in the "noticelist" table of MyApplication.noticeSet, newest dateTime
 * first. onCreate loads the table from storage if it holds no rows, shows it, then asks the server
 * for rows whose members value matches MyApplication.macAddress. The reply replaces the table's
 * rows with those that pass two time filters, is saved and reloaded, and then sortAndRefresh sorts
 * the table's own row list in place and binds it to a single adapter. The header button reruns the
 * request, and its click listener stays off until the reply arrives.
 */
package com.example.netvmeet.notice;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.notice.adapter.NoticeListAdapterHistory;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 已结束通知列表
 */

public class NoticeListActivityHistory extends BaseActivity {
	private ListView listView;
	private NoticeListAdapterHistory adapter;
	private Tbl reload;
	private ArrayList<Row> rows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaowen);
		initViews();
		reload = MyApplication.noticeSet.getTable("noticelist");
		// The table is shared through MyApplication, so rows already in memory are reused rather
		// than read from storage again.
		if (reload.rows.size() == 0) {
			reload.load();
		}
		showData();
		loadFromServer();
	}

	/** 刷新适配器 */
	private void refreshAdapter() {
		// The adapter is built once around the list in rows; later calls only notify it, so this
		// relies on rows still being the list the adapter was given.
		if (adapter == null) {
			adapter = new NoticeListAdapterHistory(this, rows);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		t_back_text.setText("通知公告");
		listView = (ListView) findViewById(R.id.listview1);
		View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_divider_view, null);
		// Passing false makes the divider header unselectable, so it cannot be clicked like a
		// notice row.
		listView.addHeaderView(headView, null, false);
		listView.setHeaderDividersEnabled(false);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// 进行刷新
			t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
			// The 500 ms delay matches the 500 ms rotation, so the request starts after the spin
			// ends. The listener is removed in run so that taps during the request do nothing
			// until onResult restores it.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					t_head.setOnClickListener(null);
					// 进行刷新
					loadFromServer();
				}
			}, 500);
			break;
		}
	}

	/** 展示数据 */
	public void showData() {
		sortAndRefresh();
	}

	/** 从服务器获取最新数据 */
	private void loadFromServer() {
		if (NetTools.isNetworkAvailable(this)) {
			// The key joins the set, the table and the "members" column with Separator.section,
			// then adds Separator.keyValue and the macAddress, for a SearchRowsLike query.
			String idsStr = "NOTICESET" + Separator.section + "noticelist" + Separator.section + "members" + Separator.keyValue
					+ MyApplication.macAddress;
			GetDataInfo getInfo = new GetDataInfo(idsStr, InfoType.SearchRowsLike, PathType.pub,
					MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj,
					new StringCallback() {
						@Override
						public void onResult(String resultStr) {
							// The listener is restored before the empty check, so the refresh
							// button works again even when the reply is empty.
							t_head.setOnClickListener(NoticeListActivityHistory.this);
							if (TextUtils.isEmpty(resultStr)) {
								return;
							}
							// The shown rows are the table's own, so the table is emptied only once a
							// reply is in; after it the table holds only the rows that pass the two
							// filters below.
							reload.rowMap.clear();
							reload.rows.clear();
							if (resultStr.contains(Separator.section)) {
								// Only the text after the last section separator is kept. For
								// example, "x<section>y<section>rows" becomes "rows", which is
								// then split on Separator.row.
								resultStr = resultStr.substring(resultStr.lastIndexOf(Separator.section) + 1);
							}
							String[] rowStrings = resultStr.split(Separator.row);
							for (String rowStr : rowStrings) {
								if (TextUtils.isEmpty(rowStr)) {
									continue;
								}
								Row newrow = new Row(rowStr);
								newrow.rowStr = rowStr;
								//获取为过期但是时间没到
								if (TextUtils.isEmpty(newrow.getValue("endTime"))&& DateTool.isPast(newrow.getValue("finishTime")) == false) {
									reload.addRow(newrow);
								}
								//结束时间不为空 完成时间不为空 完成时间为过期 结束时间已过期 时间未到
								if (!TextUtils.isEmpty(newrow.getValue("endTime")) && !TextUtils.isEmpty(newrow.getValue("finishTime")) && DateTool.isPast(newrow.getValue("finishTime")) == false &&DateTool.isPast(newrow.getValue("endTime")) == true && DateTool.isNotExpired(newrow.getValue("TIMING")) == true) {
									reload.addRow(newrow);
								}
							}
							// Saving and then loading makes the in-memory table match what was
							// persisted before it is sorted.
							reload.save();
							reload.load();

							sortAndRefresh();
						}
					});
			SocketUtil.requestData(getInfo);
		} else {
			// With no network, the button is re-enabled at once and the local rows are sorted and
			// shown again.
			t_head.setOnClickListener(this);
			sortAndRefresh();
		}
	}

	/** 对数组排序并刷新 */
	private void sortAndRefresh() {
		rows = reload.rows;
		Collections.sort(rows, new Comparator() {
			@Override
			public int compare(Object row1, Object row2) {
				return compareRows((Row) row1, (Row) row2);
			}

			public int compareRows(Row a1, Row a2) {
				String h1 = a1.getValue("dateTime");
				String h2 = a2.getValue("dateTime");
				long result1 = DateTool.toMillis(h1);
				long result2 = DateTool.toMillis(h2);
				// The second row's millis minus the first's is passed, the reverse of an ascending
				// comparison; rows at 1000 and 2000 ms give 1000.
				return DateTool.toCompareResult(result2 - result1);
			}
		});
		refreshAdapter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
