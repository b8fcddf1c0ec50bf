/*
 * Lists recent message conversations from the msgSet recent-list table through MessageLvAdapter
 * and refreshes them on broadcasts. The receiver is registered in onActivityCreated and
 * unregistered in onDestroyView. Group-rename and group-delete broadcasts update the stored row's
 * name before the refresh, and every other action only refreshes. The table is read from storage
 * only when it holds no rows in memory.
 */
package com.example.netvmeet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.MessageLvAdapter;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

	private Activity activity;
	
	private Tbl table;
	
	private MessageLvAdapter adapter;
	/**
	 * For the two group actions, the "content" extra is parsed as a Row, the conversation row is
	 * looked up by its groupMac, and its name is replaced with groupName.
	 */
	private BroadcastReceiver messageReceiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if (actionStr.equals("iHN.chng.com.cn.Action_newname_Group") || actionStr.equals("iHN.chng.com.cn.Action_Del_Group")) {
				Row row = new Row(intent.getStringExtra("content"));
				Row messageR = table.rowMap.get(row.getValue("groupMac"));
				// An unknown group still triggers a refresh, so the list reflects the current
				// data.
				if (messageR == null) { adapter.refresh(); return; }
				messageR.setValue("name", row.getValue("groupName"));
				// The changed row is written to storage and then the in-memory rows are cleared
				// before the adapter refreshes.
				table.addRow(messageR);
				table.save();
				table.clear();
				adapter.refresh();
			} else {
				adapter.refresh();
			}
		}
	};
	private ListView listView;
	private TextView emptyView;
	
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.Action_UserState");
		filter.addAction("updategroup_refresh");
		filter.addAction("msgChat_back");
		filter.addAction("remove_group");
		filter.addAction("iHN.chng.com.cn.Action_newname_Group");
		activity.registerReceiver(messageReceiver, filter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The adapter is built after loadTable so that it receives the loaded table; the empty
	    // view shows while the list has no items.
	    View rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_message, null);
	    listView = (ListView) rootView.findViewById(R.id.msg_list);
	    emptyView = (TextView) rootView.findViewById(R.id.msg_tv);
	    listView.setEmptyView(emptyView);
	    loadTable();
	    adapter = new MessageLvAdapter(getActivity(), table);
	    listView.setAdapter(adapter);
	    adapter.refresh();
		return rootView;
	}
	
	private void loadTable() {
		table = MyApplication.msgSet.getTable(MsgData.recentListTable);
		// Skips the reload when rows are already in memory, for example when this view is
		// recreated.
		if (table.rows.size() == 0) {
			table.load();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (messageReceiver != null) {
			activity.unregisterReceiver(messageReceiver);
		}
	}
	@Override
	public void onRefresh() {
		
	}

}
