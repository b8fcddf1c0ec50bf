/*
 * Builds the user's task menu from whether this device has a canteen-worker row. With a network it
 * asks the server for the CANTEEN canteener row whose rowid1 is the device MAC address and caches
 * the reply in a local file; offline it reads that file instead. Either path ends in showTasks,
 * which shows an empty message or fills the list with task entries, and setItemClickListener then
 * opens the matching screen by entry text.
 */
package com.example.netvmeet.material;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.listener.GetRowListener;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;

public class TaskActivity extends BaseActivity {

	private TextView emptyText;

	private ListView listView;

	private File canteenFile;
	private File driverFile;

	private ArrayList<IconStrBean> taskItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_empty);
		initViews();
		loadTasks();
	}

	private void loadTasks() {
		String canteenPathString = DataTool.getRowFilePath("CANTEEN", "canteener");
		String driverPathString = DataTool.getRowFilePath(
				"ORDERCAR", "driver");
		canteenFile = new File(canteenPathString);
		driverFile = new File(driverPathString);

		// Both cache files are created up front so the offline read and the later overwrite have a
		// file to use.
		FileTool.createFileIfAbsent(canteenPathString);
		FileTool.createFileIfAbsent(driverPathString);
		boolean netWork = NetTools.isNetworkAvailable(this);
		if (netWork) {
			// 去服务器拉取本地文件存在;
			String searchString = "CANTEEN" + Separator.section
					+ "canteener" + Separator.section + "rowid1"
					+ Separator.keyValue + MyApplication.macAddress;
			GetDataInfo rowInfo = new GetDataInfo(searchString,
					InfoType.SearchRows, PathType.unit, MyApplication.socketObj.getHost(),
					MyApplication.socketObj.getPort(), MyApplication.socketObj,
					new GetRowListener() {
						// The reply is shown first; the cache is overwritten only for a non-null
						// row, so an empty reply keeps the previous file contents.
						@Override
						public void onGetRow(Row row) {
							showTasks(row, null);
							if (row != null) {
								FileTool.writeText(canteenFile, row.rowStr, false);
							}
						}
					});
			SocketUtil.requestData(rowInfo);
		} else {
			// 使用本地保存的数据来展现;
			Row canteenRow = parseCanteenRow(FileTool.readText(canteenFile));
			showTasks(canteenRow, null);
		}
	}

	/**
	 * Returns null for empty text or for text lacking this device's rowid1 key-value pair, so a
	 * cached row saved for another MAC address is ignored.
	 */
	private Row parseCanteenRow(String rowString) {
		if (TextUtils.isEmpty(rowString)) {
			return null;
		} else {
			if (rowString.contains("rowid1" + Separator.keyValue
					+ MyApplication.macAddress)) {
				return new Row(rowString);
			} else {
				return null;
			}
		}

	}

	/**
	 * 根据传入的数据行,用来展现的参数;
	 */
	private void showTasks(Row canteenRow, Row driverRow) {

		// With neither row the list gets no adapter and only the empty text is shown.
		if (canteenRow == null && driverRow == null) {
			emptyText.setText("没有任务");
			emptyText.setVisibility(View.VISIBLE);
		} else {
			taskItems = new ArrayList<IconStrBean>();
			if (canteenRow != null) {
				// 如果食堂的行条目不为空;添加任务展示;
				IconStrBean bean1 = new IconStrBean(R.drawable.app_canteen,
						"食堂订单", 1);
				IconStrBean bean2 = new IconStrBean(R.drawable.canteen_rtjrs_e,
						"用餐人数统计", 0);
				IconStrBean bean3 = new IconStrBean(R.drawable.takeaway_e, "外卖订单", 1);
				taskItems.add(bean1);
				taskItems.add(bean2);
				taskItems.add(bean3);
			}

			if (driverRow != null) {
				IconStrBean bean1 = new IconStrBean(R.drawable.app_car,
						"司机台账", 1);
				taskItems.add(bean1);
			}

			// The adapter is rebuilt from a fresh taskItems list on each call, and the click
			// listener reads that same list by position.
			IconStrListAdapter iconStrListAdapter = new IconStrListAdapter(
					this, taskItems);
			listView.setAdapter(iconStrListAdapter);
			setItemClickListener();
		}
	}

	private void setItemClickListener() {
		if (taskItems == null) {
			return;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch is by display text, so these case labels must match the strings built
				// in showTasks exactly.
				String name = taskItems.get(position).getText();
				switch (name) {
				case "食堂订单":
					// 跳转到订单展示界面;
					Intent intent = new Intent(TaskActivity.this,
							MRActivity.class);
					// Both order entries open MRActivity, told which table to show through
					// tblNameFrom and given range all.
					intent.putExtra("tblNameFrom", "order");
					intent.putExtra("range", "all");
					startActivity(intent);
					break;
				case "用餐人数统计":
					// 跳转到用餐人数统计;
					Intent intent2 = new Intent(TaskActivity.this,
							NumberActivity.class);
					startActivity(intent2);

					break;
				case "外卖订单":
					Intent intent3 = new Intent(TaskActivity.this,
							MRActivity.class);
					intent3.putExtra("tblNameFrom", "goodslist");
					intent3.putExtra("range", "all");
					startActivity(intent3);

					break;
				// This entry is matched but opens nothing.
				case "司机台账":
					break;

				default:
					break;
				}
			}
		});
	}

	private void initViews() {
		t_back_text.setText("我的任务");
		listView = findViewById(R.id.groupMember_list);
		emptyText = findViewById(R.id.empty_tv);
	}

}
