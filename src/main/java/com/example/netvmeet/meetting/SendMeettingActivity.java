/*
 * Composes a new schedule entry and keeps an unsent draft in the "schlist" table as the row with
 * rowid1 "temp". Each edit to a field writes into that one scheduleRow and saves the whole table,
 * so the draft is restored by fillForm the next time the screen opens. Participants come back from
 * SelectUserActivity as a comma-separated MAC list, the creator's MAC is appended when missing,
 * and the list is stored with Separator.item. Sending needs a network. It gives the row a
 * time-based id, fills in any empty times, sends it both publicly to the recipients and as a
 * private update, adds a calendar event, saves it, and returns the new rowid1.
 */
package com.example.netvmeet.meetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.callback.StringCallback;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.listener.EditTextChangeListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

public class SendMeettingActivity extends BaseActivity {

	private RelativeLayout sendTimeContainer;
	private RelativeLayout startTimeContainer;
	private RelativeLayout endTimeContainer;
	private RelativeLayout memberContainer;
	private EditText topicEdit;
	private EditText descEdit;
	private TextView membersText;// 参与人名称
	private TextView timeText;
	/**
	 * Comma-separated, as SelectUserActivity returns it; converted to Separator.item before it is
	 * stored in the row.
	 */
	private String memberMacs = "";// 成员macs
	private String memberNames = "";// 成员名称
	private TextView startTimeText;
	private TextView endTimeText;
	private Button sendButton;
	/**
	 * Matched in onActivityResult to recognise the participant picker's reply.
	 */
	private final int requestCode = 0x3039;

	private Tbl scheduleTable;
	/**
	 * One shared object: every listener mutates it and re-adds it, and collectRow turns this same
	 * object into the sent row.
	 */
	private Row scheduleRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_meetting);
		loadScheduleTable();
		initViews();
	}

	private void loadScheduleTable() {
		scheduleTable = MyApplication.scheduleSet.getTable("schlist");
		scheduleTable.load();
	}

	private void initViews() {
		t_back_text.setText("发起日程");
		sendTimeContainer = ((RelativeLayout) findViewById(R.id.meetting_send_time_container));
		startTimeContainer = ((RelativeLayout) findViewById(R.id.meetting_start_time_container));
		endTimeContainer = ((RelativeLayout) findViewById(R.id.meetting_end_time_container));
		memberContainer = ((RelativeLayout) findViewById(R.id.meetting_send_canyuren_container));// 参与人的容器
		topicEdit = ((EditText) findViewById(R.id.meetting_send_topic_edit));
		descEdit = ((EditText) findViewById(R.id.meetting_send_edit_desc));
		membersText = ((TextView) findViewById(R.id.meetting_send_tv_canyuren_detail));// 参与人
		timeText = ((TextView) findViewById(R.id.meetting_send_tv_time_detail));// 提醒时间
		startTimeText = ((TextView) findViewById(R.id.meetting_start_tv_time_detail));// 开始时间
		endTimeText = ((TextView) findViewById(R.id.meetting_end_tv_time_detail));// 结束时间
		sendButton = ((Button) findViewById(R.id.meetting_send_btn));
		// fillForm must come first, because createTempRow builds a new draft only when no saved
		// "temp" row was found. The text listeners are added afterwards, so restoring the saved
		// text does not fire their save callbacks.
		fillForm();
		createTempRow();
		startTimeContainer.setOnClickListener(this);
		endTimeContainer.setOnClickListener(this);
		memberContainer.setOnClickListener(this);
		sendTimeContainer.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		topicEdit.addTextChangedListener(new EditTextChangeListener(
				new StringCallback() {
					@Override
					public void onResult(String content) {
						// Every change re-adds the draft and saves the whole table, so nothing
						// typed is lost if the screen closes before sending.
						scheduleRow.setValue("topic", content);
						scheduleTable.addRow(scheduleRow);
						scheduleTable.save();
					}
				}));
		descEdit.addTextChangedListener(new EditTextChangeListener(
				new StringCallback() {
					@Override
					public void onResult(String content) {
						scheduleRow.setValue("desc", content);
						scheduleTable.addRow(scheduleRow);
						scheduleTable.save();
					}
				}));
	}

	private void createTempRow() {
		if (scheduleRow != null) {
			return;
		} else {
			scheduleRow = new Row();
			scheduleRow.setValue("rowid1", "temp");
			scheduleRow.setValue("rowCreatMac", MyApplication.macAddress);
			scheduleRow.setValue("isread", "1");
		}
	}

	private void fillForm() {
		scheduleRow = scheduleTable.rowMap.get("temp");
		if (scheduleRow == null) {
			return;
		}
		topicEdit.setText(scheduleRow.getValue("topic"));
		descEdit.setText(scheduleRow.getValue("desc"));
		timeText.setText(scheduleRow.getValue("alarmTime"));
		if (!TextUtils.isEmpty(scheduleRow.getValue("startTime"))) {
			startTimeText.setText(scheduleRow.getValue("startTime"));
		} else {
			startTimeText.setText("");
		}
		endTimeText.setText(scheduleRow.getValue("EndTime"));
		// Turns the stored form back into commas. For example, "m1" + Separator.item + "m2"
		// becomes "m1,m2", and the names are shown only when that result is not empty.
		memberMacs = scheduleRow.getValue("members").replaceAll(Separator.item, ",");
		if (!TextUtils.isEmpty(memberMacs)) {
			String memberNames = DataTool.getNamesFromMacs(memberMacs,
					getString(R.string.myApp_unknown_name));
			membersText.setText(memberNames);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.meetting_send_canyuren_container:
			Intent mintent = new Intent(this, SelectUserActivity.class);
			mintent.putExtra("back_text", "选人");
			mintent.putExtra("macs", memberMacs);
			startActivityForResult(mintent, requestCode);
			break;
		case R.id.meetting_send_time_container:
			Util.showDateTimePicker(this, new StringResultListener() {
				@Override
				public void onStringResult(String result) {
					timeText.setText(result);
					scheduleRow.setValue("alarmTime", result);
					scheduleTable.addRow(scheduleRow);
					scheduleTable.save();
				}
			});
			break;
		// Order on send: the final row is built, sent publicly to the addresses in "recs", sent as
		// a private updateById, then saved locally, and its new id is returned to the caller.
		case R.id.meetting_send_btn:// 发送事件
			if (NetTools.isNetworkAvailable(this)) {
				Row row = collectRow();
				DataTool.sendRowPublic(InfoType.DataObj, "SCHSET", "schlist",
						row, row.getValue("recs"));
				DataTool.sendRowData(InfoType.updateById, PathType.prv,
						"SCHSET", "schlist", row);
				saveSchedule(row);
				Intent intent = new Intent();
				intent.putExtra("rowid1", row.getValue("rowid1"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, getString(R.string.net_No_internet),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.meetting_start_time_container:
			Util.showDateTimePicker(this, new StringResultListener() {
				@Override
				public void onStringResult(String result) {
					startTimeText.setText(result);
					scheduleRow.setValue("startTime", result);
					scheduleTable.addRow(scheduleRow);
					scheduleTable.save();
				}
			});
			break;
		case R.id.meetting_end_time_container:
			Util.showDateTimePicker(this, new StringResultListener() {
				@Override
				public void onStringResult(String result) {
					endTimeText.setText(result);
					scheduleRow.setValue("EndTime", result);
					scheduleTable.addRow(scheduleRow);
					scheduleTable.save();
				}
			});
			break;
		}
	}

	/**
	 * Replaces the "temp" id with the current time in milliseconds, so the sent row no longer
	 * matches the draft key. Each empty time field falls back to the creation time; for example,
	 * with no end time chosen, "EndTime" equals "rowCreatTime".
	 */
	private Row collectRow() {
		scheduleRow.setValue("rowid1", System.currentTimeMillis() + "");
		String creatTime = DateTool.formatTime(System.currentTimeMillis());
		scheduleRow.setValue("rowCreatTime", creatTime);
		if (!TextUtils.isEmpty(timeText.getText().toString())) {
			scheduleRow.setValue("alarmTime", timeText.getText().toString());
		} else {
			scheduleRow.setValue("alarmTime", creatTime);
		}
		if (!TextUtils.isEmpty(startTimeText.getText().toString())) {
			scheduleRow.setValue("startTime", startTimeText.getText().toString());
		} else {
			scheduleRow.setValue("startTime", creatTime);
		}

		if (!TextUtils.isEmpty(endTimeText.getText().toString())) {
			scheduleRow.setValue("EndTime", endTimeText.getText().toString());
		} else {
			scheduleRow.setValue("EndTime", creatTime);
		}

		// The same participants are kept twice: "members" uses Separator.item, while "recs" keeps
		// the comma form used as the send target.
		scheduleRow.setValue("members", memberMacs.replaceAll(",", Separator.item));// 参与人
		scheduleRow.setValue("recs", memberMacs);// 参与人
		return scheduleRow;
	}

	@Override
	protected void onActivityResult(int requestCodes, int resultCode, Intent data) {
		super.onActivityResult(requestCodes, resultCode, data);
		// No data means the picker closed without a reply, so the current selection stays as it
		// is.
		if (data == null) {
			return;
		}

		if (requestCodes == requestCode && resultCode == RESULT_OK) {
			memberMacs = data.getStringExtra("macs");
			// Ensures the creator is a participant. For example, "a,b," without own MAC "c"
			// becomes "a,b,c,", and the names label and stored members are updated to match.
			if (!memberMacs.contains(MyApplication.macAddress)) {
				memberMacs = data.getStringExtra("macs")
						+ MyApplication.macAddress + ",";
			} else {
				memberMacs = data.getStringExtra("macs");
			}
			memberNames = DataTool.getNamesFromMacs(memberMacs,
					getString(R.string.myApp_unknown_name));
			membersText.setText(memberNames);
			scheduleRow.setValue("members", memberMacs.replaceAll(",", Separator.item));
			scheduleTable.addRow(scheduleRow);
			scheduleTable.save();
		}
	}

	/**
	 * 
	 * @param row
	 *            将日程作为备忘录保存到日历中
	 */
	public void saveSchedule(Row row) {
		// The calendar entry starts and ends at "alarmTime", so it has zero length and ignores
		// "startTime" and "EndTime".
		long startTime = DateTool.toMillis(row.getValue("alarmTime"));
		long endTime = startTime;
		Util.addCalendarEvent(MyApplication.appContext, row.getValue("topic"),
				row.getValue("desc"), startTime, endTime);
		scheduleTable.addRow(row);
		scheduleTable.save();
	}
}
