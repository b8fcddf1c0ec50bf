/*
 * Lists the documents in the "docshared" table whose macFrom equals MyApplication.macAddress, lets
 * the user narrow them with a search box, and fetches or opens each one on tap. onCreate binds
 * both tables, fills rows, and only then builds the adapter around that list, so later refills of
 * rows followed by adapter.sortRows() change what is shown. The "mydocdownload" table, keyed by a
 * row's rowid1, holds downloadstate: a tap on "1" starts a download and sets "2", a broadcast sets
 * "3", and a tap on "3" opens the viewer.
 */
package com.example.netvmeet.clouds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.clouds.adapter.MySharedAdapter;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.SystemHepler;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的分享界面
 *
 */
public class MySharedActivity extends BaseActivity {
	private ListView listView;
	private MySharedAdapter adapter;
	/**
	 * docSharedTbl supplies the rows to show; downloadTbl holds each document's downloadstate,
	 * looked up in rowMap by a shared row's rowid1.
	 */
	private Tbl docSharedTbl, downloadTbl;
	/**
	 * Cleared and refilled in place and never reassigned after onCreate, so the object given to
	 * the adapter constructor stays the one loadAllRows and filterRows fill.
	 */
	private List<Row> rows;
	private MySharedReceiver receiver;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shared);
		t_back_text.setText("我的分享");
		// Tables must be bound before loadAllRows reads docSharedTbl.rows, and rows must exist
		// before initViews hands it to the adapter.
		loadTables();
		registerReceivers();
		rows = new ArrayList<>();
		loadAllRows();
		initViews();
		setListeners();
	}

	/**
	 * 加载所有的数据表
	 */
	private void loadTables(){
		// 绑定关于文档分享的表
		docSharedTbl = MyApplication.docSet.getTable("docshared");
		// Loads from storage only when the in-memory table is empty, so rows already present are
		// reused and a table that stays empty is loaded again on each visit.
		if (docSharedTbl.rows.size() == 0) {
			docSharedTbl.load();
		}
		// 绑定下载文档的表
		downloadTbl = MyApplication.docSet.getTable("mydocdownload");
		if (downloadTbl.rows.size() == 0) {
			downloadTbl.load();
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceivers() {
		//过滤需要接收的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");//接收下载文档结果的广播
		filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");//接收下载文档结果的广播
		filter.addAction("iHN.chng.com.cndel");//接收文档删除的广播
		filter.addAction("iHN.chng.com.cncloud_update");
		receiver = new MySharedReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 内部类，广播接收器
	 */
	class MySharedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A dirName such as "r7.vPdf" is stripped to "r7"; if that key is in downloadTbl its
			// downloadstate becomes "3" and is saved, so the next tap opens the viewer. Names
			// without the suffix or unknown keys are ignored.
			if (("iHN.chng.com.cn.socket_getfiledirSucess")
					.equals(intent.getAction())) {// 文档下载完毕
				String fileName = intent.getStringExtra("dirName");
				if (fileName.endsWith(".vPdf")) {
					fileName = fileName.replace(".vPdf", "");
					if (MySharedActivity.this.downloadTbl.rowMap.containsKey(fileName)) {
						MySharedActivity.this.downloadTbl.rowMap.get(fileName).setValue("downloadstate", "3");
						MySharedActivity.this.downloadTbl.save();
						if (MySharedActivity.this.adapter != null) {
							MySharedActivity.this.adapter.notifyDataSetChanged();
						}
					}
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it does not stay attached after the
		// activity is gone.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void setListeners() {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard as soon as a touch starts on the list; returning false lets
				// the list still scroll and deliver item clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SystemHepler.hideKeyboard(MySharedActivity.this);
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断该文档数据是否已经准备好,如果准备好,直接进入
				if (MySharedActivity.this.downloadTbl.rowMap.get(rows.get(position).getValue("rowid1")).getValue("downloadstate")
						.equals("1")) {
					// 发起请求，获取VPDF
					if (NetTools.isNetworkAvailable(MySharedActivity.this)) {

						// Only these seven extensions start a download; a row in state "1" with
						// any other name does nothing on tap.
						if ((rows.get(position).getValue("name").endsWith(".ppt")
								|| rows.get(position).getValue("name").endsWith(".pptx")
								|| rows.get(position).getValue("name").endsWith(".pdf")
								|| rows.get(position).getValue("name").endsWith(".doc")
								|| rows.get(position).getValue("name").endsWith(".docx")
								|| rows.get(position).getValue("name").endsWith(".xlsx")
								|| rows.get(position).getValue("name").endsWith(".xls"))) {
							// State goes to "2" and is saved before the request, so while it is
							// "2" a tap matches neither branch until the success broadcast sets
							// "3".
							MySharedActivity.this.downloadTbl.rowMap.get(rows.get(position).getValue("rowid1"))
									.setValue("downloadstate", "2");
							MySharedActivity.this.downloadTbl.save();
							MySharedActivity.this.adapter.notifyDataSetChanged();
							// Requests the directory named rowid1 plus ".vPdf" into
							// MyApplication.userDataDir over the app-wide socket object;
							// completion arrives later as the receiver's dirName extra.
							SocketUtil.downloadDirectory(
									new GetFileInfo(null,
											rows.get(position).getValue("rowid1") + ".vPdf", MyApplication.userDataDir, null, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, PathType.prv.value(),MyApplication.socketObj));
						}

					} else {
						Toast.makeText(MySharedActivity.this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
					}
				} else if (MySharedActivity.this.downloadTbl.rowMap.get(rows.get(position).getValue("rowid1")).getValue("downloadstate")
						.equals("3")) {
					// 准备完毕,进入文档查看页面
					Intent intent = new Intent(MySharedActivity.this, ScrawlActivityPerPage2.class);
					// 这个字段确定是不是VPDF
					intent.putExtra("InfoType", "vpdf");
					// Only the file name is passed, e.g. "r7.vPdf", matching the download above,
					// which targeted userDataDir itself rather than a per-sharer folder.
					intent.putExtra("path", rows.get(position).getValue("rowid1") + ".vPdf");// VPDF的名字
					intent.putExtra("flag", "VpdfActivity");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 加载我的分享的全部数据
	 */
	private void loadAllRows(){
		rows.clear();
		for (Row row : docSharedTbl.rows) {
			// Keeps rows whose macFrom equals MyApplication.macAddress, the same ownership test
			// filterRows applies.
			if (row.getValue("macFrom").equals(MyApplication.macAddress)) {
				rows.add(row);
			}
		}
	}

	/**
	 * 根据搜索关键字过滤数据
	 */
	private void filterRows(String search){
		rows.clear();
		for (Row row : docSharedTbl.rows) {
			if(row.getValue("macFrom").equals(MyApplication.macAddress)){
				// A case-sensitive substring match on name, type or the sharer's display name
				// (DataTool.getUserName falls back to the unknown-name string); for example "doc"
				// matches "plan.docx" but "DOC" does not.
				if(row.getValue("name").contains(search)
						|| row.getValue("type").contains(search)
						|| DataTool.getUserName(row.getValue("macFrom"), getString(R.string.myApp_unknown_name)).contains(search)){
					rows.add(row);
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		listView = (ListView) findViewById(R.id.lv_shared);
		adapter = new MySharedAdapter(this, rows);
		listView.setAdapter(adapter);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit rebuilds rows from the table: empty text restores all owned rows,
				// other text filters them, and adapter.sortRows() follows in both cases.
				if(TextUtils.isEmpty(s.toString())){
					loadAllRows();
					adapter.sortRows();
				} else {
					filterRows(s.toString());
					adapter.sortRows();
				}
			}
		});
	}

}
