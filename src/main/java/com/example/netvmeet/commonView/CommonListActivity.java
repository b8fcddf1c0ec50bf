/*
 * Shows a fixed list of rows and fills in their values from pickers. onCreate finds the ListView,
 * builds the rows, then hands them to a CommonListAdapter. The adapter's click callback branches
 * on the row type: type 2 opens a date-time picker, and types 4 and 5 start SelectUserActivity for
 * a result. The clicked row is kept in selectedRow so the picker callback and onActivityResult
 * know which row to write to. Each of them writes the result into that row's "value" and refreshes
 * the adapter.
 */
package com.example.netvmeet.commonView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.commonView.adapter.CommonListAdapter;
import com.example.netvmeet.commonView.adapter.ItemClickListener;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class CommonListActivity extends Activity {

	private ArrayList<Row> rows;
	private ListView listView;
	private CommonListAdapter adapter;
	/**
	 * Set on every row click before any picker opens, and read later when the picked value comes
	 * back.
	 */
	private Row selectedRow;//listView中选中的行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);

		// Must run before setupAdapter, which attaches the adapter to listView.
		findViews();
		loadRows();

		setupAdapter();

	}

	// 设置适配器
	private void setupAdapter() {
		adapter = new CommonListAdapter(this, rows);
		listView.setAdapter(adapter);
		setupItemClickListener();
	}

	/*
	 * 为适配器设置：子类点击监听器
	 */
	private void setupItemClickListener() {
		adapter.setItemClickListener(new ItemClickListener() {//得到了哪一行的回调，和点击的哪个类型的回调
			@Override
			public void onItemClick(Row row, int type) {
				selectedRow=row;
				Intent intent;
				switch (type) {
				case 2://选择时间
					// The callback writes into selectedRow rather than row; notifyDataSetChanged
					// then redraws the time text from the updated row.
					Util.showDateTimePicker(CommonListActivity.this, new StringResultListener() {
						@Override
						public void onStringResult(String datetime) {
							selectedRow.setValue("value",datetime);
							adapter.notifyDataSetChanged();
						}
					});
					break;
				case 4:  //选择人
					intent = new Intent(CommonListActivity.this, SelectUserActivity.class);
					intent.putExtra("back_text", "选人");
					// Passes the row's current value under "macs"; the picked value comes back
					// under the same key in onActivityResult.
					intent.putExtra("macs", row.getValue("value"));
					startActivityForResult(intent, 111);			
					break;
				case 5:
					intent = new Intent(CommonListActivity.this, SelectUserActivity.class);
					intent.putExtra("back_text", "选人");
					intent.putExtra("macs", row.getValue("value"));
					// Request code 222 tells the type 5 picker apart from the type 4 one (111),
					// though both results are handled the same way.
					startActivityForResult(intent, 222);			
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without an Intent, such as from a picker left with back, leaves the row
		// unchanged.
		if (data == null) {
			return;
		}
		//人员字符串返回
		if (requestCode==111&&resultCode==RESULT_OK) {
			String macs = data.getStringExtra("macs");
			selectedRow.setValue("value", macs);
			adapter.notifyDataSetChanged();
		}else if (requestCode==222&&resultCode==RESULT_OK) {
			String macs=data.getStringExtra("macs");
			selectedRow.setValue("value", macs);
			adapter.notifyDataSetChanged();
		}
	}


	// 加载数据
	private void loadRows() {
		rows = new ArrayList<Row>();
		
		// The first argument matches the type cases in the click handler: 2 for time, 4 and 5 for
		// user selection.
		Row row1 = Row2ListUtil.buildRow(2, "selTime", "时间1", "");
		Row row2 = Row2ListUtil.buildRow(2, "selTime", "时间2", "");
		Row row3 = Row2ListUtil.buildRow(4, "selUserStr", "选人1", "");
		Row row4 = Row2ListUtil.buildRow(4, "selUserStr", "选人2", "");
		Row row7 = Row2ListUtil.buildRow(5, "selUserImg", "选人3", "");
		Row row6 = Row2ListUtil.buildRow(5, "selUserImg", "选人4", "");
		
		rows.add(row1);
		rows.add(row2);
		rows.add(row3);
		rows.add(row4);
		rows.add(row7);
		rows.add(row6);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.lv);
	}

}
