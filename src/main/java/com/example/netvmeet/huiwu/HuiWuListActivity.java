package com.example.netvmeet.huiwu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 会务: the scheduled meetings (schlist) in alarm-time order. A meeting opened unread comes back
 * read (1212) and is saved.
 */
public class HuiWuListActivity extends BaseActivity {
	private Tbl table;
	private HuiWuMeetingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		t_back_text.setText("会务");
		// the caller refreshes its badge on return
		setResult(RESULT_OK);
		table = MyApplication.scheduleSet.getTable("schlist");
		if (table.rows.size() == 0) {
			table.load();
		}
		adapter = new HuiWuMeetingAdapter(this, meetings(), this, null);
		((ListView) findViewById(R.id.listview1)).setAdapter(adapter);
	}

	// sent meetings only: the draft ("temp") and rows without an alarm time are left out
	private ArrayList<Row> meetings() {
		ArrayList<Row> list = new ArrayList<>();
		for (Row row : table.rows) {
			if (!"temp".equals(row.getValue("rowid1")) && !TextUtils.isEmpty(row.getValue("alarmTime"))) {
				list.add(row);
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1212 && resultCode == RESULT_OK && data != null) {
			table.addRow(new Row(data.getStringExtra("rowStr")));
			table.save();
			adapter.refreshRows(meetings(), false);
		}
	}
}
