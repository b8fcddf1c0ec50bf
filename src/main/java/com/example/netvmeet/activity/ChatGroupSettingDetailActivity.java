/*
 * Lets the user rename a group chat named by the "currMac" extra. onCreate loads the shared
 * tables, finds the group row through GroupData, fills the editor with its name and dims the save
 * button until the text changes. Saving writes the name, saves grouplist, broadcasts
 * "updategroup_refresh" so the settings screen rebuilds, refreshes the recent-chat row and sends a
 * rename notice to the listed members before closing.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.example.netvmeet.R;
import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.ResultCallback;

/**
 *@description 群设置详情
 */
public class ChatGroupSettingDetailActivity extends BaseActivity {
	
	private EditText nameEdit;
	
	private String groupMac;
	private String groupName = "";
	
	private Tbl msgTable;
	private Tbl groupListTable,groupsTable;
	private Tbl userTable;
	private Row groupRow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_setting_detail);
		t_back_text.setText(R.string.groupName_back_text);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText(R.string.scrawl_save);
		// The alpha is only a visual cue; onClick does not check it, so saving an unchanged name
		// still runs the full save path.
		btn_ok.setAlpha(0.5f);
		nameEdit = (EditText) findViewById(R.id.et_name);
		loadTables();
		groupMac = getIntent().getStringExtra("currMac");
		groupRow = GroupData.findGroupRow(groupMac, groupListTable, groupsTable);
		if (groupRow != null) {
			groupName = groupRow.getValue("name");
		}
		nameEdit.setText(groupName);
		// groupName is "" when no row is found, so the text is empty and the cursor sits at 0.
		nameEdit.setSelection(groupName.length());
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btn_ok.setAlpha(1f);
			}
		});
	}
	
	/**
	 * Tables are loaded only when empty, reusing rows already cached in the shared sets.
	 */
	private void loadTables() {
		msgTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		if(msgTable.rows.size() == 0){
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
		if(userTable.rows.size() == 0){
			userTable.load();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_ok) {
			// Without a group row there is nothing to rename, so the screen just closes.
			if (groupRow == null) {
				finish();
				return;
			}
			String newName = nameEdit.getText().toString();
			groupRow.setValue("name", newName);
			groupListTable.save();
			
			sendBroadcast(new Intent("updategroup_refresh"));
			Row row = MsgData.findRecentRow(groupMac, msgTable);// 更新消息列表
			// The recent row is rebuilt from the group's members, creator MAC and new name; the
			// notice send's result is not acted on.
			MsgData.unsetTopRecent(row, groupMac, groupRow.getValue("members"), groupRow.getValue("rowCreatMac"), groupRow.getValue("name"), msgTable, userTable);
			Row sendRow = MsgData.newGroupMemberRow("\"" + MyApplication.userName +"\"修改群名为\"" + newName +"\"", "groupnewname", groupRow.getValue("rowid1"), groupRow.getValue("rowid1"), groupRow.getValue("members"), groupRow.getValue("name"));
			SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), groupMac, groupRow.getValue("members"), sendRow.toString(), MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj), new ResultCallback<String>() {

				@Override
				public void onSuccess(String arg0) {
				}

				@Override
				public void onFailure(String arg0) {

				}
			});

			finish();
		}
	}
	
	
}
