/*
 * Lists discussion groups from the shared grouplist table and refreshes the list whenever a
 * message-data broadcast arrives. The receiver is created in onCreate, registered in onResume and
 * unregistered in onDestroy, so it exists before the first registration.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.QunLiaoAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

/**
 * 讨论组
 */
public class QunliaoActivity extends BaseActivity {
	private ListView listView;
	private Tbl groupTbl;
	private QunLiaoAdapter adapter;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_qunliao);
		loadGroups();
		receiver = new DataReceiver();
		initViews();
	}

	private void loadGroups(){
		groupTbl = MyApplication.baseSet.getTable("grouplist");
		// Loads from storage only when the table is empty, so rows already in memory are shown as
		// they are.
		if(groupTbl.rows.size()==0){
			groupTbl.load();
		}
	}

	private void initViews(){
		t_back_text.setText(R.string.fra_message_DiscussionGroup);
		listView = findViewById(R.id.lv);
		TextView tv = findViewById(R.id.tv);
		// The text view is shown in place of the list while the adapter has no rows.
		listView.setEmptyView(tv);
		adapter = new QunLiaoAdapter(this);
		listView.setAdapter(adapter);
		adapter.setRows(groupTbl.rows);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check means the receiver is registered only once, even though onResume runs on
		// every return to the screen.
		if (filter == null) {
			filter = new IntentFilter();
			filter.addAction("iHN.chng.com.cn.Action_Msg_Data");
			registerReceiver(receiver, filter);
		}
	}
	private DataReceiver receiver;
	private IntentFilter filter;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("iHN.chng.com.cn.Action_Msg_Data")){
				// Re-sets the rows of the same table, so the list shows whatever the table holds
				// at that moment.
				adapter.setRows(groupTbl.rows);
			}
		}
	}
}
