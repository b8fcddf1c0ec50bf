/*
 * Lets the user pick dispatchers from a list fetched from the server and returns the chosen ids
 * and display names to the caller. The caller passes the ids chosen before, the ids that are
 * excluded, and whether the screen is view-only. In view-only mode the finish bar is hidden. The
 * title-bar button reloads the list from the server.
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
import com.example.netvmeet.car.adapter.CarDispatcherAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

public class CarDispatcherActivity extends BaseActivity {

	private Button finishButton;
	private ListView listView;
	private ArrayList<Row> rows;
	private CarDispatcherAdapter adapter;
	/**
	 * Previously selected dispatcher ids. When empty, every dispatcher not excluded is
	 * preselected.
	 */
	private String macs;
	/**
	 * Excluded dispatcher ids. These are never preselected, and the string is passed on to the
	 * adapter.
	 */
	private String macsBan;
	/**
	 * True means view-only: the finish bar is hidden and the adapter receives false for its
	 * editable flag.
	 */
	private boolean isShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver);
		readIntent();
		initViews();
		loadDispatchers();
	}

	private void readIntent() {
		Intent intent = getIntent();
		macs = intent.getStringExtra("macs");
		macsBan = intent.getStringExtra("macsBan");
		isShow = intent.getBooleanExtra("isShow", false);
	}

	private void initViews() {
		t_back_text.setText("调度员");
		listView = (ListView) findViewById(R.id.groupMember_list);
		RelativeLayout bottomContainer = (RelativeLayout) findViewById(R.id.bottom_con);
		finishButton = (Button) findViewById(R.id.bottom_finish);
		finishButton.setOnClickListener(this);
		if (!isShow) {
			finishButton.setVisibility(View.VISIBLE);
			bottomContainer.setVisibility(View.VISIBLE);
		} else {
			finishButton.setVisibility(View.GONE);
			bottomContainer.setVisibility(View.GONE);
		}
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.bottom_finish:
			finishSelection();
			break;
		case R.id.t_head:
			// The listener is removed until the server answers, so repeated taps cannot start
			// overlapping loads; the callback puts it back.
			t_head.setOnClickListener(null);
			loadDispatchers();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing while no list has loaded yet, so the screen stays open. Each selected id is
	 * followed by Separator.item and each name by "、", so both strings end with a trailing
	 * separator, and both are empty if nothing is selected.
	 */
	private void finishSelection() {
		if (rows == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder nameStr = new StringBuilder();
		for (Row r : rows) {
			if (r.getValue("isSel").equals("1")) {
				sb.append(r.getValue("rowid1"));
				sb.append(Separator.item);
				String name = DataTool.getNamesFromMacs(r.getValue("rowid1"),
						getString(R.string.myApp_unknown_name));
				nameStr.append(name);
				nameStr.append("、");
			}
		}
		Intent intent = new Intent();
		intent.putExtra("dispatcherRowid1s", sb.toString());
		intent.putExtra("dispatcherNames", nameStr.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Empties the current list and refreshes any adapter first, so old entries are not shown while
	 * the request is pending.
	 */
	private void loadDispatchers() {
		if (rows == null) {
			rows = new ArrayList<Row>();
		} else {
			rows.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		String flow = "ORDERCAR" + Separator.section + "dispatcher" + Separator.section;
		SocketUtil.requestData(new GetDataInfo(flow, InfoType.SearchRows, PathType.unit,
				MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
				MyApplication.socketObj, new ResultCallback() {
					@Override
					public void onResult(ArrayList<Row> result) {
						t_head.setOnClickListener(CarDispatcherActivity.this);
						for (Row r : result) {
							// preselect all allowed dispatchers when none were chosen before
							if (!macsBan.contains(r.getValue("rowid1"))) {
								if (TextUtils.isEmpty(macs)) {
									r.setValue("isSel", "1");
								} else {
									if (macs.contains(r.getValue("rowid1"))) {
										r.setValue("isSel", "1");
									}
								}
							}
							rows.add(r);
						}
						adapter = new CarDispatcherAdapter(
								CarDispatcherActivity.this, rows, macsBan,
								!isShow, finishButton);
						listView.setAdapter(adapter);
					}
				}));
	}
}
