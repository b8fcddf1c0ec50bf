/*
 * Shows the members of one group, without the local user, in a checkable contact list, and on
 * confirm removes the checked members from the group's comma-terminated member string. onCreate
 * runs initViews before setupAdapter because the adapter is given t_head_text. It also runs
 * loadTables before loadGroupData, since the group lookup needs the loaded group tables. On
 * confirm, the new member list and a rebuilt group name are written to the group row and saved,
 * and the group avatar and recent-chat entry are updated. A refresh broadcast follows, then a
 * "delmac" notice row is handed to SocketUtil.sendMessage with the new member list before the
 * screen closes.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.example.imagecheckdemo.Bimp;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.ContactListAdapter2;
import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.example.netvmeet.views.QuickAlphabeticBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.ResultCallback;

import java.util.ArrayList;

public class RemoveGroupUserActivity extends BaseActivity {

	public ArrayList<Row> memberRows = null;
	public PinnedHeaderListView listView;
	public QuickAlphabeticBar alphabeticBar;
	public ContactListAdapter2 adapter;
	private String members;
	private String creatorMac;
	private String groupMac;

	private Tbl msgTable, groupTable;
	private Tbl groupsTable;
	private Tbl userTable;
	private String tag = "RemoveGroupUserActivityNew";
	private ImageLoader imageLoader;
	private Row groupRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_groupuser_new);
		Shared.indexByName.clear();

		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			System.gc();
		} else {
			// 初始化 ImageLoader
			Bimp.initImageLoader(getApplicationContext());
		}

		initViews();
		loadTables();
		loadGroupData();
		setupAdapter();
	}

	/**
	 * Each table comes from a shared application set and is read from storage only while it has no
	 * rows, so a table already in memory is reused as is.
	 */
	private void loadTables() {
		msgTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		if (msgTable.rows.size() == 0) {
			msgTable.load();
		}
		groupTable = MyApplication.baseSet.getTable("grouplist");
		if (groupTable.rows.size() == 0) {
			groupTable.load();
		}
		groupsTable = MyApplication.groupSet.getTable("groups");
		if (groupsTable.rows.size() == 0) {
			groupsTable.load();
		}
		userTable = MyApplication.baseSet.getTable("userlist");
		if (userTable.rows.size() == 0) {
			userTable.load();
		}
	}

	private void loadGroupData() {
		groupMac = getIntent().getStringExtra("currmac");
		// groupRow is kept because onClick later edits its members and name and saves it back into
		// groupTable.
		groupRow = GroupData.findGroupRow(groupMac, groupTable, groupsTable);
		members = groupRow.getValue("members");
		creatorMac = groupRow.getValue("rowCreatMac");
		memberRows = parseMembers(members);
	}

	private void setupAdapter() {
		adapter = new ContactListAdapter2(RemoveGroupUserActivity.this, memberRows, true, t_head_text);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.listview_head, listView, false));
	}

	/**
	 * Splits the member string on commas and skips empty pieces and the local user, so "A,B,me,"
	 * yields rows for A and B only. A mac with no cached row gets a placeholder row named with the
	 * unknown-name string, which is stored in MyApplication.rowMap under the raw, unnormalized
	 * mac.
	 */
	private ArrayList<Row> parseMembers(String members) {
		ArrayList<Row> result = new ArrayList<Row>();
		if (!TextUtils.isEmpty(members)) {
			for (String mac : members.split(",")) {
				if (TextUtils.isEmpty(mac)) {
					continue;
				}
				String userMac = DataTool.normalizeMac(mac);
				if (userMac.equals(MyApplication.macAddress)) {
					continue;
				}
				Row row = DataTool.getCachedRow(userMac);
				if (row == null) {
					String userName = getString(R.string.myApp_unknown_name);
					row = new Row();
					row.setValue("name", userName);
					row.setValue("rowid1", mac);
					// Placeholder rows get a fixed "py" value that depends on
					// MyApplication.languageCn.
					if (MyApplication.languageCn) {
						row.setValue("py", "wzxm");
					} else {
						row.setValue("py", "un");
					}
					MyApplication.rowMap.put(mac, row);
				}
				result.add(row);
			}
		}
		return result;
	}

	private void initViews() {
		t_head.setVisibility(View.GONE);
		t_back_text.setText(R.string.removeUser_back_text);
		t_head_text.setVisibility(View.VISIBLE);
		t_head_text.setBackground(null);
		t_head_text.setTextSize(16);
		t_head_text.setText(R.string.ensure);
		listView = (PinnedHeaderListView) findViewById(R.id.contact_list);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The alphabet bar is initialised against the list only once the window has focus.
		if (hasFocus == true) {
			alphabeticBar.initFromActivity(this, listView);
			alphabeticBar.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.t_head_text) {
			final String ids = adapter.getSelectedIds();
			if (!TextUtils.isEmpty(ids)) {
				// 把本地的成员列表更新
				String members2 = members;
				// Removal relies on every mac in members being followed by a comma: members
				// "A,B,C," with selection "B" becomes "A,C,".
				for (String mac : ids.split(",")) {
					members2 = members2.replace(mac + ",", "");
				}

				// The local user is appended again if the string no longer contains their mac, so
				// they always stay a member.
				if (!members2.contains("" + MyApplication.macAddress)) {
					members2 += MyApplication.macAddress + ",";
				}

				final String members3 = members2;

				String[] macs3 = members3.split(",");
				// The group must keep at least two entries: "A,me," splits into 2 and passes,
				// while "me," splits into 1 and only shows a toast, with nothing saved or sent.
				if (macs3.length < 2) {
					Toast.makeText(this, "群成员至少为2人", Toast.LENGTH_SHORT).show();
					return;
				}
				groupRow.setValue("members", members3);
				String remote_name = "";
				// The group name is rebuilt from the remaining members' names, each followed by a
				// comma, and falls back to the unknown-name string.
				for (String mac : members3.split(",")) {
					remote_name = remote_name + DataTool.getUserName(mac, getString(R.string.myApp_unknown_name)) + ",";
				}

				groupRow.setValue("name", remote_name);

				groupTable.addRow(groupRow);
				groupTable.save(); // 保存本地群成员的数据
				/** 被移除成员的名字 */
				String groupName = "";
				for (String mac : ids.split(",")) {
					groupName = groupName + DataTool.getUserName(mac, getString(R.string.myApp_unknown_name)) + ",";
				}
				// Drops the trailing comma so the notice text reads like "A,B" rather than "A,B,".
				groupName = groupName.substring(0, groupName.length() - 1);
				// 保存群头像
				GroupData.saveGroupAvatar(this, members3, groupMac);

				Row mRow = MsgData.findRowById(groupMac, msgTable); // 找到群本地数据
				/** 保存为该群最新消息 */
				MsgData.unsetTopRecent(mRow, groupMac, members3, creatorMac, remote_name, msgTable, userTable);

				final Intent i = new Intent("updategroup_refresh");
				sendBroadcast(i);

				// The notice row has type "delmac" and passes the group's rowid1 as two separate
				// arguments, together with the sender mac, the new member list and the new group
				// name.
				Row row = MsgData.newGroupNoticeRow("\"" + groupName + "\"被移除群聊", "delmac", groupRow.getValue("rowid1"),
						groupRow.getValue("rowid1"), MyApplication.macAddress, members3, remote_name);

				// The message is stamped with the current time, addressed with groupMac and the
				// remaining members, and carries the notice row as text over the shared socket
				// object.
				MessageObj msgObj = new MessageObj(InfoType.DataObj, System.currentTimeMillis(), groupMac, members3,
						row.toString(), MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
						MyApplication.socketObj);

				SocketUtil.sendMessage(msgObj, new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						handleSuccess((String) result);
					}

					@Override
					public void onFailure(Object result) {
						handleFailure((String) result);
					}

					public void handleSuccess(String result) {
					}

					public void handleFailure(String result) {
					}

				});

				// The screen closes right after the send call, without waiting for either
				// callback, and both callbacks do nothing.
				finish();
			}
		}
	}
}
