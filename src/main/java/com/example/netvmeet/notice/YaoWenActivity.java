/*
 * Shows one filtered view of the shared "notice" table, chosen by the "type" extra, and keeps that
 * view current after a detail screen reports a read row. onCreate gets the table from
 * MyApplication.bizSet, loads it from storage only when it has no rows in memory, filters it into
 * the rows list and hands that list to YaoWenAdapter. onActivityResult adds the returned row,
 * saves the table, refills the same list and tells the adapter to redraw.
 */
package com.example.netvmeet.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.notice.adapter.YaoWenAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 集团要闻 (type "URL": rows with a URL) or 生产简报 (type "source": rows with a source and no URL)
 * from the shared "notice" table. A row read in the detail screen comes back (1313) and is saved.
 */
public class YaoWenActivity extends BaseActivity {
	private Tbl table;
	private ArrayList<Row> rows = new ArrayList<>();
	private YaoWenAdapter adapter;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaowen);
		type = getIntent().getStringExtra("type");
		t_back_text.setText("URL".equals(type) ? "集团要闻" : "生产简报");
		table = MyApplication.bizSet.getTable("notice");
		// The table is shared, so it is loaded from storage only when it holds no rows in memory;
		// a table that another screen has already filled is reused.
		if (table.rows.size() == 0) {
			table.load();
		}
		loadRows();
		// The adapter gets this same list object. loadRows clears and refills it in place and
		// never replaces it.
		adapter = new YaoWenAdapter(this, rows, "URL".equals(type) ? "URL" : "source");
		ListView listView = (ListView) findViewById(R.id.listview1);
		listView.setAdapter(adapter);
	}

	private void loadRows() {
		rows.clear();
		for (Row row : table.rows) {
			boolean hasUrl = !TextUtils.isEmpty(row.getValue("URL"));
			// The ternary splits by type. Any type other than "URL", null included, takes the
			// source branch. For example, a row with both a URL and a source shows only in the
			// "URL" list.
			if ("URL".equals(type) ? hasUrl : !hasUrl && !TextUtils.isEmpty(row.getValue("source"))) {
				rows.add(row);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1313 && resultCode == RESULT_OK && data != null) {
			// The row string sent back by the detail screen is turned into a Row and added, and
			// the table is saved before the rows are filtered again.
			table.addRow(new Row(data.getStringExtra("rowStr")));
			table.save();
			loadRows();
			adapter.notifyDataSetChanged();
			// Passes success on to the screen that opened this one, so that screen can refresh as
			// well.
			setResult(RESULT_OK);
		}
	}
}
