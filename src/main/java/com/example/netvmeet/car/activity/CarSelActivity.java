/*
 * Shows the cars from the ORDERCAR car table so the user can pick some, or just view the ones
 * already picked. The caller passes the picked row ids and a view-only flag. loadData requests the
 * rows, and its callback marks or filters them against those ids before handing them to
 * CarSelAdapter. finishSelect sends the picked ids back as the activity result, and the header
 * button reloads the list.
 */
package com.example.netvmeet.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.car.adapter.CarSelAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

public class CarSelActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Ids passed in by the caller as one comma-joined string; isSelectedRowid splits it again on
	 * every lookup.
	 */
	private String carRowids;
	private boolean showOnly;// 是否只显示已选车辆
	private ArrayList<Row> rows;
	private Button finishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver);
		getIntentData();
		initView();
		loadData();
	}

	private void getIntentData() {
		Intent in = getIntent();
		carRowids = in.getStringExtra("carRowid1s");
		// Defaults to view-only when the extra is missing, so the finish bar stays hidden.
		showOnly = in.getBooleanExtra("isShow", true);
	}

	private void initView() {

		t_back_text.setText("车辆");
		listView = (ListView) findViewById(R.id.groupMember_list);

		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);

		RelativeLayout bottom_con = (RelativeLayout) findViewById(R.id.bottom_con);
		finishButton = (Button) findViewById(R.id.bottom_finish);
		finishButton.setOnClickListener(this);

		if (!showOnly) {
			finishButton.setVisibility(View.VISIBLE);
			bottom_con.setVisibility(View.VISIBLE);
		} else {
			finishButton.setVisibility(View.GONE);
			bottom_con.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// Detaches the refresh listener until the load callback reattaches it, so repeated
			// taps during a request do not start overlapping loads.
			t_head.setOnClickListener(null);
			loadData();
			break;
		case R.id.bottom_finish:
			finishSelect();
			break;
		}
	}

	// //done with the selection
	private void finishSelect() {
		// With nothing loaded there is nothing to return, so the activity stays open.
		if (rows == null) {
			return;
		}
		// Joins the rowid1 of each row marked isSel "1"; for example, picked ids 3 and 7 give "3",
		// separator, "7", separator.
		StringBuilder sRowidsSB = new StringBuilder();
		for (Row row : rows) {
			String isSel = row.getValue("isSel");
			if (isSel.equals("1")) {
				String rowid1 = row.getValue("rowid1");
				sRowidsSB.append(rowid1);
				sRowidsSB.append(Separator.item);
			}
		}
		// Removes one character when the text ends with the item separator, so no separator
		// follows the last id; with no picks the result stays empty.
		if (sRowidsSB.toString().endsWith(Separator.item)) {
			sRowidsSB.deleteCharAt(sRowidsSB.length() - 1);
		}

		Intent in = new Intent();
		in.putExtra("carRowid1s", sRowidsSB.toString());
		setResult(RESULT_OK, in);
		finish();
	}

	private void loadData() {
		// Each load fills a fresh list, so the current adapter keeps its own list until the new one is set.
		if (rows == null) {
			rows = new ArrayList<Row>();
		} else {
			rows = new ArrayList<Row>();
		}

		String searchValue = "ORDERCAR" + Separator.section + "car" + Separator.section;
		GetDataInfo gInfo = new GetDataInfo(searchValue,
				InfoType.SearchRows, PathType.unit, MyApplication.socketObj.getHost(),
				MyApplication.socketObj.getPort(), MyApplication.socketObj,
				new ResultCallback() {

					@Override
					public void onResult(ArrayList<Row> result) {
						t_head.setOnClickListener(CarSelActivity.this);
						// showOnly时只显示被选中的车辆
						for (Row row : result) {
							// In select mode every car is listed and the previously picked ones
							// are pre-marked; in view-only mode only the picked cars are kept.
							if (!showOnly) {
								if (isSelectedRowid(row.getValue("rowid1"))) {
									// 设置已选中的状态
									row.setValue("isSel", "1");
								}
								rows.add(row);
							} else {
								if (isSelectedRowid(row.getValue("rowid1"))) {
									rows.add(row);
								}
							}
						}

						CarSelAdapter adapter = new CarSelAdapter(
								CarSelActivity.this, rows, showOnly,
								finishButton);
						listView.setAdapter(adapter);
					}
				});
		SocketUtil.requestData(gInfo);
	}

	/**
	 * Exact match against each comma-separated id; for example, carRowids "a,b" with rowid1 "b"
	 * gives true, and with "ab" gives false.
	 */
	private boolean isSelectedRowid(String rowid1) {
		for (String id : carRowids.split(",")) {
			if (id.equals(rowid1)) {
				return true;
			}
		}
		return false;
	}

}
