/*
 * Shows and edits the settings of one group chat, identified by the MAC passed as the "currmac"
 * extra. onCreate binds views, loads four shared tables, then refresh() resolves the group row
 * (grouplist first, then groups) and the recent-chat row, derives the member list, owner flag and
 * switch states, and fills the member grid. Clicks go to onClick, which toggles do-not-disturb,
 * pinning and saved state, clears history, or leaves the group; the leave path updates tables,
 * notifies the remaining members over the socket and broadcasts so other screens refresh. A
 * receiver rebuilds the screen on "updategroup_refresh" and closes it on "remove_group".
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.ChatGroupSettingAdapter;
import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.ResultCallback;

/**
 *@description 群聊天设置
 */
public class ChatGroupSettingActivity extends BaseActivity {
	private GridView userGrid;
	private TextView countText;
	private View nameLayout;
	private TextView nameText;
	private TextView exitText;
	private ImageView blockMsgOnIcon;
	private ImageView blockMsgOffIcon;
	private ImageView topOnIcon;
	private ImageView topOffIcon;
	private ImageView saveOnIcon;
	private ImageView saveOffIcon;
	private RelativeLayout searchLayout;

	private ChatGroupSettingAdapter adapter;
	private ChatGroupSettingReceiver receiver;
	private IntentFilter filter;

	private Tbl msgTable;
	private Tbl groupListTable, groupsTable;
	private Tbl userTable;
	/**
	 * groupRow is set by findGroup and may come from grouplist or groups; msgRow is this chat's
	 * row in the recent list; either may be null after refresh.
	 */
	private Row groupRow, msgRow;

	private String currMac = "";// 聊天用户的mac
	private String groupName;// 群名
	private String ownerMac = "";// 群创建人Mac
	private String members = "";// 群成员macs
	private String logTag = ChatGroupSettingActivity.class.getSimpleName();
	private boolean isOwner;// 是否是群主

	/**
	 * Member MACs split from members; grid positions below its length are members, and any higher
	 * positions are the add and remove buttons.
	 */
	private String[] memberMacs;

	/**
	 * Set to true by findGroup when the group exists only in groups; it forces isOwner to false
	 * and limits the grid to plain members.
	 */
	private boolean fromGroupsTable = false;// 是否来自于本地之前存在的groups表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_setting);
		receiver = new ChatGroupSettingReceiver();
		currMac = getIntent().getStringExtra("currmac");// 聊天记录中传过来的值

		groupName = getIntent().getStringExtra("name");
		// Null or empty extras become "" so later equals and contains calls on these fields never
		// meet null.
		if (TextUtils.isEmpty(currMac)) {
			currMac = "";
		}
		if (TextUtils.isEmpty(groupName)) {
			groupName = "";
		}
		// Views must be bound before refresh, which writes into them and whose findGroup may hide
		// exitText.
		bindViews();
		loadTables();
		refresh();

		// 设置点击一个人的事件
		userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name;
				if (isOwner) {
					// 群主显示的最后一个是删除按钮,倒数第二个是加号
					if (position == memberMacs.length + 1) {
						Intent intent = new Intent(ChatGroupSettingActivity.this, RemoveGroupUserActivity.class);
						intent.putExtra("currmac", currMac);
						startActivity(intent);
					} else if (position == memberMacs.length) {
						openSelectUser();
					} else {
						name = DataTool.getUserName(memberMacs[position], getString(R.string.myApp_unknown_name));
						openUserDetail(memberMacs[position], name);
					}
				} else {
					// Non-owners outside groups get an add button at memberMacs.length but no
					// remove button; for groups-only rows every position is a member.
					if (!fromGroupsTable) {
						if (position == memberMacs.length) {
							openSelectUser();
						} else {
							name = DataTool.getUserName(memberMacs[position], getString(R.string.myApp_unknown_name));
							openUserDetail(memberMacs[position], name);
						}
					} else {
						name = DataTool.getUserName(memberMacs[position], getString(R.string.myApp_unknown_name));
						openUserDetail(memberMacs[position], name);
					}
				}
			}
		});
	}

	/**
	 * Each table is loaded from storage only when its in-memory copy is empty, so rows already
	 * cached in the shared sets are reused as they are.
	 */
	private void loadTables() {
		msgTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		if (msgTable.rows.size() == 0) {
			msgTable.load();
		}
		groupListTable = MyApplication.baseSet.getTable("grouplist");
		if (groupListTable.rows.size() == 0) {
			groupListTable.load();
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

	private void bindViews() {
		userGrid = (GridView) findViewById(R.id.gv_user);
		countText = (TextView) findViewById(R.id.tv_count);// 群人数
		nameLayout = findViewById(R.id.ll_name);
		nameText = (TextView) findViewById(R.id.tv_name_content);// 群名称
		exitText = (TextView) findViewById(R.id.tv_delete_exit);// 群主：“删除并退出”
		// 成员：“退出该群聊”
		blockMsgOnIcon = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);// 消息不屏蔽
		blockMsgOffIcon = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);// 消息免扰
		topOnIcon = (ImageView) findViewById(R.id.iv_switch_groupchattotop);// 聊天置顶开
		topOffIcon = (ImageView) findViewById(R.id.iv_switch_groupunchattotop);// 聊天置顶关
		saveOnIcon = (ImageView) findViewById(R.id.iv_switch_groupsave);// 群保存
		saveOffIcon = (ImageView) findViewById(R.id.iv_switch_groupunsave);// 未保存群
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);

		nameLayout.setOnClickListener(this);
		blockMsgOnIcon.setOnClickListener(this);
		blockMsgOffIcon.setOnClickListener(this);
		topOnIcon.setOnClickListener(this);
		topOffIcon.setOnClickListener(this);
		saveOnIcon.setOnClickListener(this);
		saveOffIcon.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		findViewById(R.id.tv_clear_msg).setOnClickListener(this);
		exitText.setOnClickListener(this);
		exitText.setVisibility(View.VISIBLE);
	}

	/**
	 * 先在grouplist表中查找群,找不到时再查groups表
	 */
	public Row findGroup(String currUserMac) {
		// The tables are read here rather than through the fields, so this does not depend on
		// loadTables having run. When grouplist has no row for the MAC the exit button is hidden
		// whether or not groups has one, so leaving is offered only for grouplist groups.
		Tbl groupListTable = MyApplication.baseSet.getTable("grouplist");
		if (groupListTable.rows.size() == 0) {
			groupListTable.load();
		}

		Row groupRow = groupListTable.rowMap.get(currUserMac);
		if (groupRow == null) {
			Tbl groupsTable = MyApplication.groupSet.getTable("groups");
			if (groupsTable.rows.size() == 0) {
				groupsTable.load();
			}

			groupRow = groupsTable.rowMap.get(currUserMac);
			if (groupRow != null) {
				fromGroupsTable = true;
			}

			exitText.setVisibility(View.GONE);
		}

		return groupRow;
	}

	/**
	 * 刷新群信息和各开关状态
	 */
	public void refresh() {
		// The recent-chat row supplies the pin state and, when no group row exists, the member
		// list from its sendMac value.
		msgRow = MsgData.findRecentRow(currMac, msgTable);

		groupRow = findGroup(currMac);
		if (groupRow != null) {
			members = groupRow.getValue("members");
			// The owner is taken as the leading 17 characters of the member string.
			ownerMac = members.substring(0, 17);
		} else if (msgRow != null) {
			members = msgRow.getValue("sendMac");
			ownerMac = members.substring(0, 17);
		}

		if (groupRow != null) {
			Row lastRow = msgRow;
		}

		// Groups-only rows are never owned here; otherwise ownership means that leading MAC equals
		// MyApplication.macAddress.
		if (fromGroupsTable) {
			isOwner = false;
		} else {
			if (ownerMac.equals(MyApplication.macAddress)) {
				isOwner = true;
			} else {
				isOwner = false;
			}
		}
		// 得到群成员
		if (members.contains(Separator.item)) {
			memberMacs = members.split(Separator.item);
		} else if (members.contains(Separator.listSeparator)) {
			memberMacs = members.split(Separator.listSeparator);
		} else {
			memberMacs = members.split(",");
		}

		// A new adapter is built on every refresh, so broadcast-driven refreshes pick up
		// membership and owner changes.
		adapter = new ChatGroupSettingAdapter(memberMacs, isOwner, fromGroupsTable, this);
		userGrid.setAdapter(adapter);

		int memberCount = memberMacs != null ? memberMacs.length : 0;
		countText.setText(getString(R.string.cahtGroup_Numbers_count) + "（" + memberCount + "）");
		t_back_text.setText(getString(R.string.chatSetting_back_text) + "(" + memberCount + ")");
		if (groupRow != null) {
			nameText.setText(groupRow.getValue("name"));

			// Groups-only names cannot be edited, so the edit drawable is cleared; onClick applies
			// the same table check before opening the rename screen.
			if (groupRow.tbl.tableName.equals("groups")) {
				nameText.setCompoundDrawables(null, null, null, null);// 来自groups表时，不能改群名
			}
		}

		// disturbMacs is a comma-terminated MAC list, and a substring match on this MAC decides
		// which of the paired icons shows.
		if (MyApplication.disturbMacs.contains(currMac)) {
			blockMsgOnIcon.setVisibility(View.VISIBLE);
			blockMsgOffIcon.setVisibility(View.GONE);
		} else {
			blockMsgOnIcon.setVisibility(View.GONE);
			blockMsgOffIcon.setVisibility(View.VISIBLE);
		}
		// Without a recent row the chat counts as unpinned; isTop must be exactly "true" to count
		// as pinned.
		if (msgRow == null) {
			topOffIcon.setVisibility(View.VISIBLE);
			topOnIcon.setVisibility(View.GONE);
		} else {
			if (msgRow.getValue("isTop").equals("true")) {
				topOnIcon.setVisibility(View.VISIBLE);
				topOffIcon.setVisibility(View.GONE);
			} else {
				topOffIcon.setVisibility(View.VISIBLE);
				topOnIcon.setVisibility(View.GONE);
			}
		}
		// Saved means a group row was found in either table.
		if (groupRow == null) {
			saveOffIcon.setVisibility(View.VISIBLE);
			saveOnIcon.setVisibility(View.GONE);
		} else {
			saveOnIcon.setVisibility(View.VISIBLE);
			saveOffIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开已有联系人界面.
	 */
	protected void openSelectUser() {
		Intent intent = new Intent(ChatGroupSettingActivity.this, SelectUserGroupActivity.class);
		intent.putExtra("back_text", getString(R.string.Laun_menu_addGroup));
		// Current members are passed with Separator.listSeparator rewritten to Separator.item, so
		// the selector receives them in one separator form under macsMustSelcted.
		intent.putExtra("macsMustSelcted", members.replace(Separator.listSeparator, Separator.item));
		intent.putExtra("currmac", currMac);
		intent.putExtra("source", "ChatGroupSetting");
		startActivity(intent);

	}

	/**
	 * 打开成员详情界面
	 */
	protected void openUserDetail(String mac, String name) {
		Intent intent = new Intent(ChatGroupSettingActivity.this, XiangXiActivity.class);

		// A user missing from userlist is passed as an empty row string, with the MAC and name
		// still set.
		Row row = UserData.findUserRow(mac, userTable);
		if (row == null) {
			intent.putExtra("rowStr", "");
		} else {
			intent.putExtra("rowStr", row.rowStr);
		}
		intent.putExtra("currMac", mac);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	/**
	 * Runs refresh on "updategroup_refresh" and closes the screen on "remove_group"; any other
	 * action in the filter is ignored here.
	 */
	private class ChatGroupSettingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("updategroup_refresh")) {
				refresh();
			} else if (action.equals("remove_group")) {
				finish();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on the first resume only and stays until onDestroy.
		if (filter == null) {
			filter = new IntentFilter();
			filter.addAction("updategroup_refresh");
			filter.addAction("remove_group");
			filter.addAction("iHN.chng.com.cn.Action_Msg_Data");
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_name: // 群名称修改
			// Renaming is only offered for groups not held in the groups table.
			if (groupRow != null && !groupRow.tbl.tableName.equals("groups")) {
				Intent intent = new Intent(this, ChatGroupSettingDetailActivity.class);
				intent.putExtra("currMac", currMac);
				startActivity(intent);
			}
			break;
		case R.id.iv_switch_unblock_groupmsg: // 开启消息屏蔽
			blockMsgOnIcon.setVisibility(View.VISIBLE);
			blockMsgOffIcon.setVisibility(View.GONE);
			// Example: with disturbMacs "A," enabling for B gives "A,B,", and disabling B removes
			// exactly "B," to give "A," again; each change is committed to preferences at once.
			MyApplication.disturbMacs = MyApplication.disturbMacs + currMac + ",";
			MyApplication.mainPrefEditor.putString("unditurbMacs", MyApplication.disturbMacs);
			MyApplication.mainPrefEditor.commit();
			break;
		case R.id.iv_switch_block_groupmsg: // 关闭消息屏蔽
			blockMsgOnIcon.setVisibility(View.GONE);
			blockMsgOffIcon.setVisibility(View.VISIBLE);
			MyApplication.disturbMacs = MyApplication.disturbMacs.replace(currMac + ",", "");
			MyApplication.mainPrefEditor.putString("unditurbMacs", MyApplication.disturbMacs);
			MyApplication.mainPrefEditor.commit();
			break;
		case R.id.iv_switch_groupunchattotop: // 开启聊天置顶
			topOnIcon.setVisibility(View.VISIBLE);
			topOffIcon.setVisibility(View.GONE);
			// Pinning goes through MsgData.setTopRecent. The broadcast lets other screens redraw
			// their state.
			MsgData.setTopRecent(msgRow, currMac, members, ownerMac, msgTable, userTable);
			sendBroadcast(new Intent("iHN.chng.com.cn.Action_UserState"));
			break;
		case R.id.iv_switch_groupchattotop: // 关闭聊天置顶
			topOffIcon.setVisibility(View.VISIBLE);
			topOnIcon.setVisibility(View.GONE);
			// This icon is visible only when refresh found a recent row with isTop "true", so
			// msgRow is set here; the table is re-sorted by the top flag before it is saved.
			msgRow.setValue("isTop", "false");
			MsgData.sortByTop(msgTable);
			msgRow.tbl.save();
			sendBroadcast(new Intent("iHN.chng.com.cn.Action_UserState"));
			break;
		case R.id.iv_switch_groupsave: // 取消保存至通讯录
			saveOffIcon.setVisibility(View.VISIBLE);
			saveOnIcon.setVisibility(View.GONE);
			// GroupData removes the row for this MAC from grouplist and groups; the icons are
			// switched locally without a refresh.
			GroupData.removeGroupRow(currMac, groupListTable, groupsTable);
			break;
		
		case R.id.tv_clear_msg: // 清空聊天记录

			Util.showConfirmDialog(ChatGroupSettingActivity.this, getString(R.string.setting_clean_chat), getString(R.string.chatSetting_clean_chatAll), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Messages for this chat are deleted from the message list table, with the
					// recent table passed alongside; LongClickRefresh tells other screens to
					// redraw.
					MsgData.deleteConversation(MyApplication.msgSet.getTable(MsgData.msgListTable), currMac, msgTable);
					Intent intent = new Intent("LongClickRefresh");
					sendBroadcast(intent);
				}
			}, null);

			break;
		case R.id.tv_delete_exit: // 群主：”删除并退出“ 群成员：”退出该群聊“

			DialogUtil.getInstance().showConfirmDialog(this, getString(R.string.qunLiao_diolog_content), "确定", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Works on a copy so members keeps the full list; only the exact "ownMac,"
					// form is removed.
					String members1 = members;
					if (members1.contains(MyApplication.macAddress + ",")) {
						members1 = members1.replace(MyApplication.macAddress + ",", "");
					}

					String showName = "";
					Intent intent = new Intent();
					// If the own MAC is still present, for example as a last entry with no
					// trailing comma, nothing is changed and the screen just closes.
					if (!members1.contains(MyApplication.macAddress)) {
						// The exit button shows only for grouplist groups, so groupRow is set on
						// this path.
						groupRow.setValue("members", members1);// 删除自己,更新群列表
						String[] showNames = members1.split(",");
						for (String mac : showNames) {
							showName += DataTool.getUserName(mac, getString(R.string.myApp_unknown_name)) + ",";
						}
						// A name containing a comma is rebuilt from the remaining members' names,
						// e.g. "Ann,Bob," with a trailing comma. Any other name is kept as the
						// group row's current name.
						if (groupRow.getValue("name").contains(",")) {
							groupRow.setValue("name", showName);
						}
						else{
							groupRow.setValue("name", groupRow.getValue("name"));
						}
						groupListTable.addRow(groupRow);
						groupListTable.save();

						// The notice row carries the leaver's name, the "delmac" type, the group's
						// rowid1 twice and the own MAC; it is sent to the remaining members, and
						// the send result is not acted on.
						Row sendRow = MsgData.newGroupNoticeRow("\"" + MyApplication.myRow.getValue("name") + "\"退出群聊", "delmac", groupRow.getValue("rowid1"), groupRow.getValue("rowid1"), MyApplication.macAddress, // 自己的mac
								members1, groupRow.getValue("name"));
						SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), currMac, members1, sendRow.toString(), MyApplication.socketObj.getHost(),
								MyApplication.socketObj.getPort(), MyApplication.socketObj), new ResultCallback<String>() {

							@Override
							public void onSuccess(String arg0) {
							}

							@Override
							public void onFailure(String arg0) {

							}
						});

						// 以下是在我删除群的情况下更新群其它信息.
						Row row = MsgData.findRecentRow(currMac, msgTable);// 更新消息列表
						// The recent row is passed to setTopRecent with the reduced member list
						// before it is deleted, and then the conversation's messages are cleared.
						MsgData.setTopRecent(row, currMac, members1, ownerMac, msgTable, userTable);
						GroupData.saveGroupAvatar(ChatGroupSettingActivity.this, members1, currMac);// group avatar from the remaining members
						if (row != null) {
							row.delete();// 删除聊天记录.
							msgTable.save();
						}
						MsgData.deleteConversation(MyApplication.msgSet.getTable(MsgData.msgListTable), currMac, msgTable);// 清空聊天记录
						// 更新群列表
						intent = new Intent("updategroup_refresh");
						sendBroadcast(intent);
						// 通知结束activity
						intent = new Intent("remove_group");
						sendBroadcast(intent);
					}
					// Runs on both paths, so confirming always closes the screen.
					finish();
				}
			}, new DialogInterface.OnClickListener() {// 取消

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			break;
		case R.id.rl_search: // 查询聊天记录
			// The search screen is opened in msglist mode with no chat MAC passed.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("flag", "msglist");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
