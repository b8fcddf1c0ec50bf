/*
 * An activity that lists the user's meetings, showing the saved meetinglistnew table at once and
 * then merging rows found by a members search on meetinglist. The server rows keep each meeting's
 * local isread value before the table is saved and shown again. In history mode it lists only
 * finished meetings. Returning RESULT_OK from an opened meeting reloads the table.
 */
package com.example.netvmeet.huiwu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 会务: the user's meetings not yet finished (MEETINGSET meetinglistnew, refreshed from
 * meetinglist by members). A meeting opens in HuiWuActivity, which marks it read (flag 888).
 * The history button opens the same list with "history": finished meetings, shown in HuiWuActivityHistory.
 */
public class HuiWuListActivity extends BaseActivity {
	private Tbl table;
	private final ArrayList<Row> rows = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	/**
	 * When true, the list shows finished meetings and opens them in HuiWuActivityHistory.
	 */
	private boolean history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		t_back_text.setText("会务");
		history = getIntent().getBooleanExtra("history", false);
		// The history list hides its own history button, so history screens don't open one from
		// another.
		t_history.setVisibility(history ? View.GONE : View.VISIBLE);
		// the caller refreshes its badge on return
		setResult(RESULT_OK);
		table = MyApplication.meetingSet.getTable("meetinglistnew");
		// Saved rows are loaded and shown before the server answers.
		table.load();
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listview1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HuiWuListActivity.this, history ? HuiWuActivityHistory.class : HuiWuActivity.class);
				// The meeting screen receives the row's raw string, not its id.
				intent.putExtra("perMeetStr", rows.get(position).rowStr);
				intent.putExtra("flag", 888);
				// 1212 is the request code that onActivityResult checks.
				startActivityForResult(intent, 1212);
			}
		});
		show();
		String condition = "MEETINGSET" + Separator.section + "meetinglist" + Separator.section + "members"
				+ Separator.keyValue + MyApplication.macAddress;
		SocketUtil.requestData(new GetDataInfo(condition, InfoType.SearchRowsLike, PathType.pub,
				MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj,
				new ResultCallback() {
					@Override
					public void onResult(ArrayList<Row> result) {
						for (Row row : result) {
							Row old = table.rowMap.get(row.getValue("rowid1"));
							// Server rows carry no isread value of their own. Each one takes the
							// saved row's value, or "" when the meeting is new here.
							row.setValue("isread", old == null ? "" : old.getValue("isread"));
							table.addRow(row);
						}
						table.save();
						show();
					}
				}));
	}

	// finished meetings left out (in the history: only those), soonest first
	private void show() {
		rows.clear();
		for (Row row : table.rows) {
			// A meeting whose finishTime has not passed is kept when history is false. One that
			// has passed is kept when history is true.
			if (DateTool.isNotExpired(row.getValue("finishTime")) != history) {
				rows.add(row);
			}
		}
		// Start times are compared as strings, so they sort by time only if all are written in one
		// fixed-width format.
		Collections.sort(rows, (a, b) -> a.getValue("startTime").compareTo(b.getValue("startTime")));
		// The names are rebuilt in the same order as rows, so a click position indexes the right
		// row.
		adapter.clear();
		for (Row row : rows) {
			adapter.add(row.getValue("name"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.t_history) {
			startActivity(new Intent(this, HuiWuListActivity.class).putExtra("history", true));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1212 && resultCode == RESULT_OK) {
			// The saved table is reread, so changes the meeting screen saved show up.
			table.load();
			show();
		}
	}
}
