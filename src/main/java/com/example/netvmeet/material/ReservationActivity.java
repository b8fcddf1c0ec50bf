/*
 * Shows and submits this device's canteen reservations for the current week. On creation it takes
 * the shared canteenmenu and reservateorder tables, adds a reservation row with isEat "0" for each
 * menu entry lacking one this week, then lists only this week's rows. Pressing OK with a network
 * available sends the reservation rows to the server and saves the table locally. loadTables must
 * run before setupAdapter, since the adapter is built from orderRows.
 */
package com.example.netvmeet.material;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.material.Adapter.ReservateAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class ReservationActivity extends BaseActivity {

	private ListView listView;

	private Tbl canteenMenuTbl;

	private Tbl reservateOrderTbl;

	private String weekNum;

	private ArrayList<Row> orderRows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initViews();
		loadTables();
		setupAdapter();
	}

	private void setupAdapter() {
		ReservateAdapter adapter = new ReservateAdapter(this, orderRows);
		listView.setAdapter(adapter);
	}

	private void loadTables() {
		// Tables come from the application-wide canteenSet and are loaded from storage only when
		// empty, so rows already in memory are reused.
		canteenMenuTbl = MyApplication.canteenSet.getTable("canteenmenu");
		reservateOrderTbl = MyApplication.canteenSet.getTable("reservateorder");

		if (canteenMenuTbl.rows.size() == 0) {
			canteenMenuTbl.load();
		}

		if (reservateOrderTbl.rows.size() == 0) {
			reservateOrderTbl.load();
		}

		// 计算这是第几周;
		// Kept as text because it is compared with the stored weekNum field using equals.
		// WEEK_OF_YEAR follows the device locale's rules for week start; the year leads it, so
		// the same week number of another year is another week.
		weekNum = DateTool.formatWeek(System.currentTimeMillis());

		// 缓存预约数据表;
		ensureOrderRows();

		// 初始化要展现的预约数据行;
		loadOrderRows();
	}

	private void loadOrderRows() {
		orderRows = new ArrayList<Row>();
		for (Row row : reservateOrderTbl.rows) {
			String rowWeekNum = row.getValue("weekNum");
			// Keeps only rows tagged with the current weekNum; rows from earlier weeks stay in the
			// table but are not shown.
			if (rowWeekNum.equals(weekNum)) {
				orderRows.add(row);
			}
		}
	}

	/**
	 * Must run after weekNum is set, since the id prefix and createOrderRow both read it, and
	 * before loadOrderRows so that rows created here are listed.
	 */
	private void ensureOrderRows() {
		// Ids have the form mac_year-week_dayAndType, so each device gets one row per menu entry
		// per week, and rerunning never adds duplicates.
		String rowIdPre = MyApplication.macAddress + "_" + weekNum + "_";
		for (Row row : canteenMenuTbl.rows) {
			String week = row.getValue("week");
			String menutype = row.getValue("menutype");
			// A menu week written as 周一 becomes 星期一, so both spellings of a day yield the same
			// weekAndType and rowId.
			if (week.contains("周")) {
				week = week.replace("周", "星期");
			}
			String weekAndType = week + menutype;
			String rowId = rowIdPre + weekAndType;
			Row orderRow = reservateOrderTbl.rowMap.get(rowId);// 取得预约行,通过预约行的ID;
			if (orderRow == null) {
				Row newRow = createOrderRow(rowId, "0", weekAndType);
				reservateOrderTbl.addRow(newRow);
				// The table is saved after each added row, not once after the loop.
				reservateOrderTbl.save();
			}
		}
	}

	private void initViews() {
		t_back_text.setText("预约订餐");
		btn_ok.setVisibility(View.VISIBLE);
		listView = findViewById(R.id.listview1);
	}

	private Row createOrderRow(String rowid1, String isEat, String weekAndType) {
		// 创建一个新预约行;
		Row row = new Row();
		row.setValue("rowid1", rowid1);
		row.setValue("isEat", isEat);
		row.setValue("weekNum", weekNum);
		row.setValue("weekAndType", weekAndType);
		return row;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Without a network the user only gets a toast, and nothing is sent or saved.
		if (v.getId() == R.id.btn_ok) {
			boolean netWork = NetTools.isNetworkAvailable(ReservationActivity.this);
			if (netWork) {
				submitReservation();
			} else {
				Toast.makeText(ReservationActivity.this,
						getString(R.string.net_No_internet), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void submitReservation() {
		StringBuilder sb = new StringBuilder();
		sb.append("CANTEEN∈reservateorder∈");
		// Every row in the table is sent, other weeks included, each rowStr followed by
		// Separator.row after the CANTEEN and reservateorder prefix.
		for (Row row : reservateOrderTbl.rows) {
			sb.append(row.rowStr + Separator.row);
		}
		DataTool.sendRowServer(InfoType.updateById, PathType.unit,
				sb.toString());
		reservateOrderTbl.save();
		// The success toast follows the send directly; no result from sendRowServer is checked.
		Toast.makeText(ReservationActivity.this, "预约成功", Toast.LENGTH_SHORT)
				.show();
	}
}
