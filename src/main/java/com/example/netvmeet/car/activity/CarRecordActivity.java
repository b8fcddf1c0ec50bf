/*
 * Lists car orders from the shared "order" table, newest first. The "flag" extra picks between
 * orders this device created and unread orders from other users. Tapping an order opens its detail
 * screen, and on return the list is rebuilt and scrolled back. Car broadcasts rebuild the list. In
 * the pending view, a title-bar button opens the read-orders history.
 */
package com.example.netvmeet.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.car.adapter.CarRecordAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CarRecordActivity extends BaseActivity {

	private ListView listView;
	/**
	 * "me" lists this device's own orders; any other value lists unread orders from others.
	 * "danBan" also shows the history button.
	 */
	private String listFlag;
	private ArrayList<Row> rows;
	private RecordListRefreshReceiver receiver;
	private CarRecordAdapter adapter;
	private int scrollPosition = 0;
	private int scrollOffset = 0;
	private Tbl orderTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_record);
		// Must run before the table check below, because it is what assigns orderTable.
		readIntent();
		registerUpdateReceiver();
		if (orderTable.rows.size() == 0) {
			orderTable.load();
		}
		initViews();
		loadRows();
		adapter = new CarRecordAdapter(this, rows);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// remember the scroll position to restore it after returning from the detail page
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPosition = view.getFirstVisiblePosition();
					View firstView = view.getChildAt(0);
					scrollOffset = firstView.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.car");
		filter.addAction("iHN.chng.com.cn.car_me");
		receiver = new RecordListRefreshReceiver();
		registerReceiver(receiver, filter);
	}

	private void readIntent() {
		Intent intent = getIntent();
		listFlag = intent.getStringExtra("flag");
		orderTable = MyApplication.orderCarSet.getTable("order");
	}

	private void loadRows() {
		if (rows == null) {
			rows = new ArrayList<Row>();
		} else {
			rows.clear();
		}
		// Skips the "temp" placeholder row in both modes.
		if ("me".equals(listFlag)) {
			// orders created by this user
			for (Row row : orderTable.rows) {
				if (row.getValue("rowid1").equals("temp")
						|| !row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
					continue;
				}
				rows.add(row);
			}
		} else {
			// unread orders from others
			for (Row row : orderTable.rows) {
				if (row.getValue("rowid1").equals("temp")
						|| row.getValue("rowCreatMac").equals(MyApplication.macAddress)
						|| row.getValue("isread").equals("1")) {
					continue;
				}
				rows.add(row);
			}
		}
		// newest first
		Collections.sort(rows, new Comparator<Row>() {
			@Override
			public int compare(Row lhs, Row rhs) {
				String lht = lhs.getValue("rowCreatTime");
				String rht = rhs.getValue("rowCreatTime");
				long lhLong = DateTool.toMillis(lht);
				long rhLong = DateTool.toMillis(rht);
				// rhs minus lhs puts the later creation time first.
				return DateTool.toCompareResult(rhLong - lhLong);
			}
		});
	}

	private void initViews() {
		if ("danBan".equals(listFlag)) {
			t_back_text.setText("待办记录");
			t_head.setBackgroundResource(R.drawable.sandian_bai);
			t_head.setVisibility(View.VISIBLE);
		} else {
			t_back_text.setText("申请记录");
		}
		listView = (ListView) findViewById(R.id.listview1);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CarRecordActivity.this,
						CarDetailActivity.class);
				// Positions match because the adapter was built on this same rows list, which is
				// refilled in place.
				intent.putExtra("rowid1", rows.get(position).getValue("rowid1"));
				startActivityForResult(intent, 892);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 216) {
				loadRows();
				adapter.setRows(rows);
			} else if (requestCode == 892) {
				// Passes RESULT_OK up so the screen that opened this list also reloads.
				setResult(RESULT_OK);
				loadRows();
				adapter.notifyDataSetChanged();
				// Restores the first visible item and its offset saved when scrolling last
				// stopped.
				listView.setSelectionFromTop(scrollPosition, scrollOffset);

			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.t_head:
			Intent intent = new Intent(this, CarHistoryRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Listens for both car actions and rebuilds the list in its current mode.
	 */
	class RecordListRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRows();
			adapter.setRows(rows);
		}
	}
}
