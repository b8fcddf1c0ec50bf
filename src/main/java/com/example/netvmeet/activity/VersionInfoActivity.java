/*
 * Lists the rows of the "version" table in MyApplication.baseSet and asks for a fresh copy of that
 * table's file. onCreate registers the broadcast receiver before starting the download so the
 * finish broadcast is not missed, loads the table, and binds the adapter. On a success broadcast
 * for "version.dat", the table is reloaded and the adapter resorted. The receiver is unregistered
 * in onDestroy.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.VersionAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class VersionInfoActivity extends BaseActivity {
	private ListView listView;
	private VersionAdapter adapter;
	private List<Row> rows;
	private Tbl table;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_listview);
		
		initViews();
		registerDownloadReceiver();
		loadTable();
		setupAdapter();
		
		DataTool.downloadRowFile("version", "BASE", PathType.pub, true);
	}
	
	private void loadTable() {
		table = MyApplication.baseSet.getTable("version");
		// A missing table is added to baseSet first, so table is set before refreshRows runs.
		if (table == null) {
			MyApplication.addTable(MyApplication.baseSet, "version");
			table = MyApplication.baseSet.getTable("version");
		}
		
		refreshRows();
	}
	
	private void refreshRows() {
		if (rows == null)
			rows = new ArrayList<Row>();
		else
			rows.clear();
		
		// Both of the table's collections are cleared before load, so the table holds only what
		// this load reads.
		table.rowMap.clear();
		table.rows.clear();
		table.load();
		
		// rows is the same list object the adapter was given, refilled in place on each refresh.
		for (Row tmpRow : table.rows) {
			rows.add(tmpRow);
		}
	}
	
	private FileDownloadReceiver receiver;
	private void registerDownloadReceiver() {
		receiver = new FileDownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
		filter.addAction("iHN.chng.com.cn.DOWNLOADFAIL");
		if (receiver != null)
			registerReceiver(receiver, filter);
	}
	
	private class FileDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String filename = intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
			// Broadcasts for other files are ignored; the fail action is registered but changes
			// nothing here.
			if (filename.equals("version.dat")) {
				if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action)) {
					refreshRows();
					adapter.resortRows(rows, false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	private void setupAdapter() {
		adapter = new VersionAdapter(this, rows, this);
		listView.setAdapter(adapter);
	}
	
	private void initViews() {
		t_back_text.setText(R.string.setting_version_info);
		listView = (ListView) findViewById(R.id.version_listview);
	}
}
