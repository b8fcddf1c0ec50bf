/*
 * Lists drivers for a car order, either to pick drivers for it or only to view the ones already
 * dispatched. In pick mode, loadDrivers fetches all drivers and then this order's dispatch
 * records, and merges them so each driver row carries an isSel state. In view mode,
 * loadOrderDrivers shows only the dispatch records. The loadCount counter discards answers from
 * superseded loads, and finishSelect sends the chosen driver ids and names back as the activity
 * result.
 */
package com.example.netvmeet.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.ContactRowAdapter;
import com.example.netvmeet.car.CarUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;
import java.util.HashMap;

public class DriverActivity extends BaseActivity {

	private Button finishButton;//完成按钮
	private ListView listView;

	private String orderId;//订单id，用来查询已派的司机
	/**
	 * Ids of the drivers the caller has already picked; loadDrivers matches against them by
	 * substring.
	 */
	private String macs;
	private String bannedMacs;//黑名单

	private boolean showOnly ;//是否只显示
	private ArrayList<Row> rows;//结果集
	/**
	 * Incremented on each load; a pending merge callback whose captured value no longer equals it
	 * drops its result.
	 */
	private int loadCount;//加载次数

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
		orderId = in.getStringExtra("orderId");
		macs = in.getStringExtra("macs");
		// Defaults to pick mode when the extra is missing, unlike the car screen.
		showOnly = in.getBooleanExtra("isShow", false);
		bannedMacs=in.getStringExtra("macsBan");
	}

	private void initView() {

		t_back_text.setText("司机");
		listView = (ListView) findViewById(R.id.groupMember_list);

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
		
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// Refresh stays disabled until the driver query answers and reattaches the listener.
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
		if (rows == null) {
			return;
		}
		// An empty or unloaded list returns nothing and leaves the activity open.
		if (rows.size() == 0) {
			return;
		}
		StringBuilder macSB = new StringBuilder();
		StringBuilder nameSB = new StringBuilder();
		StringBuilder tempMacSB = new StringBuilder();
		for (Row row : rows) {
			String is_Sel = row.getValue("isSel");
			// Both newly picked ("1") and already dispatched ("-1") drivers go into macs and
			// names. Each name comes from DataTool with the unknown-name fallback and is followed
			// by "、", which leaves a trailing one.
			if (is_Sel.equals("1") || is_Sel.equals("-1")) {
				String mac = row.getValue("rowid1");
				macSB.append(mac);
				macSB.append(Separator.item);
				nameSB.append(DataTool.getUserName(mac, getString(R.string.myApp_unknown_name)));
				nameSB.append("、");

				// tempMacs gets only the newly picked ids, each followed by a comma; for example,
				// "a,b,".
				if (is_Sel.equals("1")){
					tempMacSB.append(mac);
					tempMacSB.append(",");
				}
			}
		}
		Intent in = new Intent();
		in.putExtra("macs", macSB.toString());
		in.putExtra("names", nameSB.toString());
		in.putExtra("tempMacs", tempMacSB.toString());
		setResult(RESULT_OK, in);
		finish();
	}

	private void loadData() {
		loadDrivers();
	}

	private void loadDrivers() {
		if (rows == null) {
			rows = new ArrayList<Row>();
		} else {
			// The same list is reused, so the adapter showing it is detached before it is cleared.
			rows.clear();
			listView.setAdapter(null);
		}
		final int count = ++loadCount;

		if (showOnly) {//只显示
			loadOrderDrivers();
		}
		else{
			String searchValue = "ORDERCAR" + Separator.section + "driver" + Separator.section;
			GetDataInfo gInfo = new GetDataInfo(searchValue, InfoType.SearchRows,
					PathType.unit, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
					MyApplication.socketObj, new ResultCallback() {
	
						@Override
						public void onResult(final ArrayList<Row> list) {
							t_head.setOnClickListener(DriverActivity.this);
							// With no drivers, the second query is skipped and the list stays
							// empty.
							if (list.size() > 0) {
								String searchValue = "ORDERCAR" + Separator.section + "expatriate"
										+ Separator.section + "orderId" + Separator.keyValue + orderId;
								GetDataInfo gInfo = new GetDataInfo(searchValue,
										InfoType.SearchRows, PathType.unit,
										MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
										MyApplication.socketObj, new StringCallback() {
	
											@Override
											public void onResult(String result) {
												// Only this inner callback checks the counter, so a
												// stale driver list still arrives here but is
												// dropped before it touches rows.
												if (count != loadCount)
													return;
												HashMap<String, Row> driverMap = parseDriverMap(result);
												for (Row row : list) {
													String driver = row.getValue("rowid1");
													// A driver with a dispatch record for this order is
													// shown as that record converted by toDriverRow
													// (isSel "-1"). Any other driver gets "-2" if its id
													// occurs in the banned string, else "1" if it occurs
													// in macs, else "0". Each check uses contains on the
													// whole string.
													Row r = driverMap.get(driver);
													if (r != null) {
														r = toDriverRow(r);
														rows.add(r);
													} else {
														if (bannedMacs.contains(driver))
															row.setValue("isSel", "-2");
														else if (macs.contains(driver))
															row.setValue("isSel", "1");
														else
															row.setValue("isSel", "0");
														rows.add(row);
													}
												}
												ContactRowAdapter adapter = new ContactRowAdapter(
														DriverActivity.this, rows, !showOnly,finishButton);
												listView.setAdapter(adapter);
											}
										});
								SocketUtil.requestData(gInfo);
							}
						}
					});
			SocketUtil.requestData(gInfo);
		}

	}

	private void loadOrderDrivers() {
		String searchValue = "ORDERCAR" + Separator.section + "expatriate" + Separator.section
				+ "orderId" + Separator.keyValue + orderId;
		GetDataInfo gInfo = new GetDataInfo(searchValue, InfoType.SearchRows,
				PathType.unit, MyApplication.socketObj.getHost(), MyApplication.socketObj
						.getPort(),MyApplication.socketObj, new ResultCallback() {

			@Override
			public void onResult(ArrayList<Row> result) {
				t_head.setOnClickListener(DriverActivity.this);
				for (Row ro : result) {
					Row row = toDriverRow(ro);
					rows.add(row);
				}
				ContactRowAdapter adapter = new ContactRowAdapter(
						DriverActivity.this, rows,false,null);
				listView.setAdapter(adapter);				
			}
		});
		SocketUtil.requestData(gInfo);
	}

	// 按司机整理派车记录，第三段为记录数据
	private HashMap<String, Row> parseDriverMap(String value) {
		HashMap<String, Row> map = new HashMap<String, Row>();
		// Fewer than three segments yields an empty map. Empty row strings are skipped, and when
		// one driver has several records the last one parsed wins.
		String[] temp = value.split("\u2208");
		if (temp.length > 2) {
			String values = temp[2];
			temp = values.split(Separator.row);
			for (String data : temp) {
				if (TextUtils.isEmpty(data))
					continue;
				Row row = new Row(data);				
				row.rowStr = data;

				String driver = row.getValue("driver");
				map.put(driver, row);
			}
		}
		return map;
	}

	// 将派车记录转换为司机行
	private Row toDriverRow(Row row) {
		// Copies the record fields into a new row whose rowid1 is the driver id, so it sits in the
		// same list and finishSelect reads it like a driver row.
		Row r = new Row();
		String driver = row.getValue("driver");
		r.setValue("rowid1", driver);
		r.setValue("driverName", DataTool.getUserName(driver, getString(R.string.myApp_unknown_name)));
		r.setValue("agree", row.getValue("agree"));
		r.setValue("comment", row.getValue("comment"));
		r.setValue("rowCreatTime", row.getValue("rowCreatTime"));
		r.setValue("distance", row.getValue("distance"));
		r.setValue("useTime", row.getValue("useTime"));
		r.setValue("isSel", "-1");//已派
		r.setValue("state", CarUtil.getAgreeText(row));
		return r;
	}
}
