/*
 * Shows the user's group, room number and seat for one meeting as a list, plus the meeting's image
 * when it is stored locally. onCreate registers a receiver for file-download broadcasts, reads the
 * meeting id from the intent and then calls loadBranch. loadBranch looks up the row keyed by
 * MyApplication.macAddress in the meeting's branch list table. It tries the in-memory and local
 * table first and falls back to a socket search. It also starts an image download when the file is
 * missing. When a broadcast names this meeting's image, loadBranch runs again and rebuilds the
 * list.
 */
package com.example.netvmeet.huiwu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.commonView.ListItemClickListenr;
import com.example.netvmeet.commonView.adapter.CommonListAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;

public class HuiWuMineActivity extends BaseActivity {
	private CommonListAdapter adapter;
	private ListView listView;
	private DownloadReceiver receiver;
	private ArrayList<Row> rows;
	private String meetingId;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hui_wu_mine);
		receiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
		// Registered before loadBranch starts any download and unregistered in onDestroy.
		registerReceiver(receiver, intentFilter);
		readMeetingId();
		initViews();
		// readMeetingId and initViews must run first, because loadBranch builds table and file
		// names from meetingId and showMeeting uses listView and emptyView.
		loadBranch(MyApplication.macAddress);
	}

	private void readMeetingId() {
		// If the extra is absent, meetingId is null and the table name becomes "branchlist_null".
		meetingId = getIntent().getStringExtra("meetingRowid1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	private void showMeeting(Row row) {
		if (row != null) {
			updateImageRow();
			rows = new ArrayList<Row>();
			String branch = row.getValue("branch");
			String room = row.getValue("room");
			String site = row.getValue("seat");
			// Each row gets a key, a Chinese label (group, room number, seat number) and the value
			// read from the matching column of the branch row.
			Row rowBranch = Row2ListUtil.buildRow(7, "branch", "分组", branch);
			Row rowRoom = Row2ListUtil.buildRow(7, "room", "房间号", room);
			Row rowSite = Row2ListUtil.buildRow(7, "seat", "座位号", site);
			rows.add(rowBranch);
			rows.add(rowRoom);
			rows.add(rowSite);
			String allPath = MyApplication.userDataDir
					+ "Data/rows/MEETINGSET/meetinglist/" + meetingId + ".jpg";
			File img = new File(allPath);
			// The image row is appended only when the file exists, so the list holds three or four
			// rows.
			if (img.exists()) {
				Row rowImg = Row2ListUtil.buildRow(8, "", "", allPath);
				rows.add(rowImg);
			}
			// A new adapter replaces any earlier one on each call.
			adapter = new CommonListAdapter(HuiWuMineActivity.this, rows);
			adapter.setItemClickListener(new ListItemClickListenr(
					HuiWuMineActivity.this));
			listView.setAdapter(adapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void loadBranch(String rowId) {
		String branchListTb = "branchlist_" + meetingId;
		// The table for this meeting is added to meetingSet the first time it is needed.
		if (MyApplication.meetingSet.getTable(branchListTb) == null) {
			MyApplication.addTable(MyApplication.meetingSet, branchListTb);
		}
		Tbl tbl = MyApplication.meetingSet.getTable(branchListTb);
		// Local storage is read only when the in-memory table is empty, so a table that loaded
		// zero rows is read again on the next call.
		if (tbl.rows.size() == 0) {
			tbl.load();
		}
		Row row = tbl.rowMap.get(rowId);
		if (row != null) {
			// 刷新列表
			showMeeting(row);
		} else {
			// The search clause names the MEETINGSET set, this meeting's table and the condition
			// rowid1 equal to the device's MAC address.
			String whereclause = "MEETINGSET" + Separator.section
					+ branchListTb + Separator.section + "rowid1" + Separator.keyValue
					+ MyApplication.macAddress;
			GetDataInfo socketSendInfo = new GetDataInfo(whereclause,
					InfoType.SearchRows, PathType.pub,
					MyApplication.socketObj.getHost(),
					MyApplication.socketObj.getPort(), MyApplication.socketObj,
					new RowCallback() {
						@Override
						public void onResult(Row row) {
							// showMeeting shows the empty view when the row is null.
							showMeeting(row);
						}
					});
			SocketUtil.requestData(socketSendInfo);
		}
		String allPath = MyApplication.userDataDir
				+ "Data/rows/MEETINGSET/meetinglist/" + meetingId + ".jpg";
		File img = new File(allPath);
		// Runs whether or not the row was found, with no callback; DownloadReceiver handles the
		// success broadcast for this file.
		if (!img.exists()) {
			SocketUtil.downloadFile(
					new GetFileInfo(meetingId + ".jpg",
							"Data/rows/MEETINGSET/meetinglist/",
							"Data/rows/MEETINGSET/meetinglist/",
							MyApplication.userDataDir,
							MyApplication.socketObj.getHost(),
							MyApplication.socketObj.getPort(), 1, PathType.pub.value(),
							MyApplication.socketObj), null);
		}
	}

	private void updateImageRow() {
		if (rows != null) {
			String allPath = MyApplication.userDataDir
					+ "Data/rows/MEETINGSET/meetinglist/" + meetingId + ".jpg";
			// With four rows the image row is already at index 3 and is replaced; with three rows,
			// inserting at index 3 appends it.
			if (rows.size() == 4) {
				Row rowImg = Row2ListUtil.buildRow(8, "", "", allPath);
				rows.set(3, rowImg);
			} else {
				Row rowImg = Row2ListUtil.buildRow(8, "", "", allPath);
				rows.add(3, rowImg);
			}
		}
	}

	private void initViews() {
		t_back_text.setText("我的信息");
		listView = (ListView) findViewById(R.id.listview1);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.empty_tv);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// The 500 ms spin matches the 500 ms delay below, so the refresh starts as the
			// animation ends.
			t_head.startAnimation(Util.createRotateAnimation(0.0F, 360.0F, 500));
			final Handler handler = new Handler();
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					File img = new File(MyApplication.userDataDir
							+ "Data/rows/MEETINGSET/meetinglist/" + meetingId
							+ ".jpg");
					// The local image is removed before a fresh copy is requested from the server.
					FileTool.deleteRecursive(img);
					SocketUtil.downloadFile(new GetFileInfo(meetingId + ".jpg",
							"Data/rows/MEETINGSET/meetinglist/",
							"Data/rows/MEETINGSET/meetinglist/",
							MyApplication.userDataDir,
							MyApplication.socketObj.getHost(),
							MyApplication.socketObj.getPort(), 1,
							PathType.pub.value(), MyApplication.socketObj),
							null);
				}
			};
			handler.postDelayed(mRunnable, 500L);
			break;
		default:
			break;
		}
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent
					.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
			// Only the success broadcast for this meeting's image is acted on; other file names
			// are ignored.
			String allName = meetingId + ".jpg";
			// 判断如果设置图片下载成功
			if (allName.equals(name)) {
				// Rebuilding the list now adds the image row, and because the file exists, no new
				// download is started.
				loadBranch(MyApplication.macAddress);
			}
		}

	}
}
