/*
 * Lists the orders from other users that this user has already read, newest first, with a text
 * search across the order fields. Tapping an order opens its detail screen. On return the list is
 * rebuilt and scrolled back to where the user left it. A car broadcast also rebuilds the list from
 * the shared "order" table.
 */
package com.example.netvmeet.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.callback.StringCallback;
import com.example.netvmeet.car.adapter.CarRecordAdapter;
import com.example.netvmeet.listener.EditTextChangeListener;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CarHistoryRecordActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Every order that passes the filter, sorted; this is the base the search filters from.
	 */
	private ArrayList<Row> allRows;
	/**
	 * Rows the adapter shows; it is the same list object that the adapter was given, cleared and
	 * refilled in place.
	 */
	private ArrayList<Row> displayRows;
	private RecordRefreshReceiver receiver;
	private CarRecordAdapter adapter;
	private EditText searchEdit;
	private Tbl orderTable;
	/**
	 * First visible item and its top offset, saved whenever scrolling stops and restored after the
	 * detail screen returns.
	 */
	private int scrollPosition = 0;
	private int scrollOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_history_record);
		registerUpdateReceiver();
		orderTable = MyApplication.orderCarSet.getTable("order");
		if (orderTable.rows.size() == 0) {
			orderTable.load();
		}
		initViews();
		refreshRows();
		adapter = new CarRecordAdapter(this, displayRows);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// remember the scroll position to restore it after returning from the detail page
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPosition = view.getFirstVisiblePosition();
					View firstView = view.getChildAt(0);
					// The offset falls back to 0 when the list has no child views.
					scrollOffset = firstView == null ? 0 : firstView.getTop();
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
		receiver = new RecordRefreshReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Skips the "temp" placeholder row, rows this device created, and rows not yet marked read.
	 * What remains are read orders from others.
	 */
	private void refreshRows() {
		if (displayRows == null) {
			displayRows = new ArrayList<Row>();
		} else {
			displayRows.clear();
		}
		if (allRows == null) {
			allRows = new ArrayList<Row>();
		} else {
			allRows.clear();
		}
		for (Row row : orderTable.rows) {
			if (row.getValue("rowid1").equals("temp")
					|| row.getValue("rowCreatMac").equals(MyApplication.macAddress)
					|| !row.getValue("isread").equals("1")) {
				continue;
			}
			allRows.add(row);
		}
		// newest first
		Collections.sort(allRows, new Comparator<Row>() {
			@Override
			public int compare(Row lhs, Row rhs) {
				String lht = lhs.getValue("rowCreatTime");
				String rht = rhs.getValue("rowCreatTime");
				long lhLong = DateTool.toMillis(lht);
				long rhLong = DateTool.toMillis(rht);
				// rhs minus lhs puts the later creation time first; for example, a row created at
				// 2000 ms sorts before one created at 1000 ms.
				return DateTool.toCompareResult(rhLong - lhLong);
			}
		});
		displayRows.addAll(allRows);
	}

	private void initViews() {
		t_back_text.setText("已办记录");
		listView = (ListView) findViewById(R.id.listview1);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CarHistoryRecordActivity.this,
						CarDetailActivity.class);
				intent.putExtra("rowid1", displayRows.get(position)
						.getValue("rowid1"));
				startActivityForResult(intent, 892);
			}
		});
		searchEdit = (EditText) findViewById(R.id.search_edit);
		initSearch();
	}

	private void initSearch() {
		searchEdit.addTextChangedListener(new EditTextChangeListener(
				new StringCallback() {
					@Override
					public void onResult(String r) {
						// An empty query shows every row. Otherwise a row matches when any of the
						// listed fields contains the text, except result, which must equal it
						// exactly.
						displayRows.clear();
						if (TextUtils.isEmpty(r)) {
							displayRows.addAll(allRows);
						} else {
							for (Row row : allRows) {
								if (row.getValue("rowCreatTime").contains(r)
										|| row.getValue("department").contains(r)
										|| row.getValue("nameAndDep").contains(r)
										|| row.getValue("applicantName").contains(r)
										|| row.getValue("departureTime").contains(r)
										|| row.getValue("returnTime").contains(r)
										|| row.getValue("peopleNo").contains(r)
										|| row.getValue("reason").contains(r)
										|| row.getValue("route").contains(r)
										|| row.getValue("range").contains(r)
										|| row.getValue("result").equals(r)) {
									displayRows.add(row);
								}
							}
						}
						adapter.setRows(displayRows);
					}
				}));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload. The detail screen always sets it, so returning from an
		// order reloads the list.
		if (resultCode == RESULT_OK) {
			if (requestCode == 216) {
				refreshRows();
				adapter.setRows(displayRows);
			} else if (requestCode == 892) {
				// Passes RESULT_OK up so the screen that opened this list also reloads.
				setResult(RESULT_OK);
				refreshRows();
				adapter.notifyDataSetChanged();
				// Restores the position saved by the scroll listener, since an order read in the
				// detail screen can change which rows are listed.
				listView.setSelectionFromTop(scrollPosition, scrollOffset);

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	class RecordRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshRows();
			adapter.setRows(displayRows);
		}
	}
}
