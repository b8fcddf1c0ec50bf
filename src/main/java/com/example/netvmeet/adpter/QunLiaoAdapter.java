/*
 * Lists group chats for the user to open, with rows supplied through setRows. Each item shows the
 * group head looked up by "rowid1" and the group name, falling back to member names when the name
 * is empty. Tapping an item opens MsgMain with the group id, members, name and creator, then
 * resets MyApplication.selectedIndex to 0. The constructor makes sure three shared tables have
 * been loaded.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.myImageutil.helper.ImageHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class QunLiaoAdapter extends BaseAdapter {
	private Context context;
	private Tbl groupTable;
	private Tbl grouplistTable;
	private ArrayList<Row> rows;
	private Tbl groupsTable;
	private QunLiaoItemHolder holder;

	private ImageHelper imageHelper ;



	/**
	 * Each table is loaded only when it has no rows, so tables already in memory are not read
	 * again.
	 */
	public QunLiaoAdapter(Context context) {
		super();
		this.context = context;
		imageHelper = new ImageHelper();
		groupTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		if (groupTable.rows.size() == 0) {
			groupTable.load();
		}

		grouplistTable = MyApplication.baseSet.getTable("grouplist");
		if (grouplistTable.rows.size() == 0) {
			grouplistTable.load();
		}

		groupsTable = MyApplication.groupSet.getTable("groups");

		if (groupsTable.rows.size() == 0) {
			groupsTable.load();
		}

	}

	@Override
	public int getCount() {
		// Shows nothing until setRows has been called.
		if (rows != null) {
			return rows.size();
		}
		return 0;
	}

	/**
	 * Replaces the list reference and redraws; the caller keeps ownership of the list.
	 */
	public void setRows(ArrayList<Row> rows){
		this.rows = rows ;
		notifyDataSetChanged();
	}

	public Row getRow(int position){
		return rows.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class QunLiaoItemHolder {
		TextView nameView;
		ImageView iconView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new QunLiaoItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_qunliao_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.qunliao_item_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.qunliao_item_iv);
			convertView.setTag(holder);
		} else {
			holder = (QunLiaoItemHolder) convertView.getTag();
		}

		final Row row = getRow(position);

		String name = row.getValue("name");
		// An empty group name is replaced by the resolved member names, comma separated.
		if(TextUtils.isEmpty(name)){
			name = resolveNames(row.getValue("members"));
		}

		// Final copies let the click listener use the values computed at bind time.
		final String groupName = name ;

		final String rowId = row.getValue("rowid1");

		ImageShowHelper.ShowGroupHead(imageHelper,rowId,holder.iconView,0);

		holder.nameView.setText(groupName);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MsgMain.class);
				// currmac表示的是 当前对话的用户 或者 群类标识 名称在后文中name中获取
				// name 会话的名称 如果是群聊 则是群名称 如果是单聊 则是用户姓名
				intent.putExtra("currmac", rowId);
				// The member list is passed under "sendMac", the same key the recent-message list
				// uses for a group's members.
				intent.putExtra("sendMac", row.getValue("members"));
				intent.putExtra("name", groupName);
				intent.putExtra("rowCreatMac", row.getValue("rowCreatMac"));
				context.startActivity(intent);
				// The index is reset after the chat activity has been started.
				MyApplication.selectedIndex = 0;
			}
		});
		return convertView;
	}


	/**
	 * Same mapping as the recent list: "a,b" becomes "NameA,NameB,", with a trailing comma and the
	 * unknown-name string for ids with no match.
	 */
	private String resolveNames(String ids) {
		if (TextUtils.isEmpty(ids)) {
			return "";
		}

		String[] userIdArray = ids.split(",");
		String userList = "";

		for (String userId : userIdArray) {
			userList += DataTool.getUserName(userId, context.getString(R.string.myApp_unknown_name)) + ",";
		}

		return userList;
	}


}
