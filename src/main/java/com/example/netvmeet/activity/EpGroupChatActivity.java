/*
 * Lists the enterprise groups this device belongs to, from the local "groups" table of groupSet.
 * When the network is up, fetchGroups asks the server for groups whose members match this device's
 * mac address. A non-empty reply replaces the cached rows, saves them and stores an avatar for
 * each group. When offline, avatars are rebuilt from the cache. Both paths end in refreshList. A
 * fetch is started from onCreate, from the search-row broadcast and from the t_head button. The
 * button is disabled while a fetch runs and re-enabled when it finishes. loadGroupTable must run
 * before fetchGroups, because every path reads groupTable.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.EpQunLiaoAdapter;
import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.task.WriteGroupIcon;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class EpGroupChatActivity extends BaseActivity {

	private final String tag = "EpGroupChatActivity";
	private ListView listView;
	private EpQunLiaoAdapter adapter;
	private EpGroupChatReceiver receiver;
	private IntentFilter receiverFilter;
	private Tbl groupTable;
	/**
	 * The same list object as groupTable.rows once refreshList first runs, so clearing and
	 * refilling that list is what the adapter redraws.
	 */
	private ArrayList<Row> rows;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ep_group_chat);
		receiver = new EpGroupChatReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter
				.addAction("iHN.chng.com.cnAction_searchRow_Groups");
		// Registered before the first fetch so a broadcast during loading is not missed.
		registerReceiver(receiver, receiverFilter);
		initViews();
		loadGroupTable();
		fetchGroups();
	}

	/* ========================================================================================= */
	private void refreshList() {
		// The adapter is created only on the first call; later calls just notify it.
		if (adapter == null) {
			rows = groupTable.rows;
			adapter = new EpQunLiaoAdapter(
					EpGroupChatActivity.this, rows);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// The empty view is shown or hidden here only.
		if (rows.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/* ========================================================================================= */
	private void loadGroupTable() {
		groupTable = MyApplication.groupSet
				.getTable("groups");
		groupTable.load();
		
	}
	
	/* ========================================================================================= */
	
	private void cacheGroupData(){
		
		for (Row row : groupTable.rows) {
			String gid = row.getValue("rowid1");
			// Members are stored with Separator.item between them and converted to
			// Separator.listSeparator before the avatar is built; fetchGroups does the same
			// conversion.
			String members=row.getValue("members").replace(Separator.item, Separator.listSeparator);
			GroupData.saveGroupAvatar(this, members, gid);
		}
	}

	/* ========================================================================================= */
	private void initViews() {
		t_back_text.setText(R.string.fra_message_EnterpriseGroup);
		// t_head acts as the refresh button; onClick handles it.
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		emptyView = (TextView) findViewById(R.id.ep_chat_empty);
		listView = (ListView) findViewById(R.id.ep_chat_list);
		t_head.setOnClickListener(this);
	}

	/* ========================================================================================= */
	private void fetchGroups() {

		// The network check decides between asking the server and using only the cache.
		boolean checkNet = NetTools.isNetworkAvailable(this);
		
		if (checkNet) {
			
			// Local rows are cleared and saved once a non-empty reply arrives, so the cache is
			// replaced by the server result.

			String tblName = "GROUPSET" + Separator.section
					+ "groups" + Separator.section + "members" + Separator.keyValue
					+ MyApplication.macAddress;

			SocketUtil.requestData(new GetDataInfo(tblName,
					InfoType.SearchRowsLike, PathType.pub, MyApplication.socketObj.getHost(),
					MyApplication.socketObj.getPort(),
					MyApplication.socketObj,
					new StringCallback() {

						@Override
						public void onResult(String response) {

							// Re-enables the refresh button that onClick turned off.
							t_head.setOnClickListener(EpGroupChatActivity.this);
							
							// Keeps the cached rows and redraws them.
							if (TextUtils.isEmpty(response)) {// 防止又出现空数据并保存到本地
								refreshList();
								return;
							}
							// Rows and rowMap are cleared and saved first, so groups missing from
							// the reply do not survive in the cache.
							if (groupTable.rows != null) {
								groupTable.rows.clear();// 先清空原有数据
								groupTable.rowMap.clear();
								groupTable.save();//删除缓存数据库中的数据
							}
							if (response.contains(Separator.section)) {
								// Anything up to the last section separator is dropped. Since
								// index + 1 skips exactly one character, this relies on
								// Separator.section being a single character.
								int index = response.lastIndexOf(Separator.section);
								response = response.substring(index + 1);

							}
							String[] data = response.split(Separator.row);
							for (String str : data) {// 逐个处理每个群组
								// Empty pieces, such as the one after a trailing row separator,
								// are skipped.
								if (!TextUtils.isEmpty(str)) {
									Row row = new Row(str);

									// Keeps the raw row text on the Row.
									row.rowStr = str;
									groupTable.addRow(row);

									new WriteGroupIcon(row.getValue("members")
											.replace(Separator.item, Separator.listSeparator),
											row.getValue("rowid1"));
									String members = row.getValue("members").replace(
											Separator.item, Separator.listSeparator);
									String gid = row.getValue("rowid1");

									GroupData.saveGroupAvatar(EpGroupChatActivity.this, members, gid);
								
								}
							}
							// Saved once after all rows have been added.
							groupTable.save();
							refreshList();

						}
					}));
			
		} else {
			
			// Offline, the button is re-enabled at once, because no callback will do it.
			t_head.setOnClickListener(this);
			cacheGroupData();
			refreshList();
		}

	}

	private class EpGroupChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("iHN.chng.com.cnAction_searchRow_Groups".equals(intent
					.getAction())) {
				fetchGroups();
			}
		}
	}

	/* ========================================================================================= */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// Spins the icon for 500 ms and blocks further taps. The fetch is posted to start just
			// as the spin ends.
			t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
			t_head.setOnClickListener(null);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fetchGroups();
				}
			}, 500);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receiver is set in onCreate; the check guards against a destroy before that point.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
