/*
 * Lists documents from the "docshared" table that others shared with this device: rows whose
 * macsTo contains MyApplication.macAddress, skipping those whose macFrom is that address. The
 * "otherdocdownload" table, keyed by rowid1, tracks each document's downloadstate as on the
 * own-shares screen, but each download goes into a subfolder named after the sharer's macFrom and
 * uses a fresh SocketObj carrying that mac. A docShared broadcast rebuilds the list, a
 * directory-success broadcast marks a document ready, and a RESULT_OK coming back under
 * requestCode is passed on to this screen's own caller.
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
import com.example.netvmeet.clouds.adapter.OthersSharedAdapter;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.SystemHepler;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人的分享界面
 *
 */
public class OthersSharedActivity extends BaseActivity {
	private ListView listView;
	private OthersSharedAdapter adapter;
	private Tbl docSharedTbl, downloadTbl;
	private List<Row> rows;
	private OthersSharedReceiver receiver;
	private EditText searchEdit;

	/**
	 * Only a result carrying this code together with RESULT_OK is forwarded by onActivityResult;
	 * other results are ignored.
	 */
	public static int requestCode = 1212;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shared);
		// Here the receiver is registered before the tables are bound; rows is still created
		// before initViews hands it to the adapter.
		registerReceivers();
		loadTables();
		t_back_text.setText("他人分享");
		rows = new ArrayList<>();
		loadAllRows();
		initViews();
		setListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes RESULT_OK on to whoever started this screen and redraws the list from the current
		// table values.
		if(requestCode == OthersSharedActivity.requestCode && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载所有的数据表
	 */
	private void loadTables(){
		// 绑定关于文档分享的表
		docSharedTbl = MyApplication.docSet.getTable("docshared");
		// Loads from storage only when the in-memory table is empty, so rows already present are
		// reused.
		if (docSharedTbl.rows.size() == 0) {
			docSharedTbl.load();
		}
		// 绑定下载文档的表
		downloadTbl = MyApplication.docSet.getTable("otherdocdownload");
		if (downloadTbl.rows.size() == 0) {
			downloadTbl.load();
		}
	}

	private void setListeners() {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when a touch starts on the list; returning false keeps
				// scrolling and item clicks working.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SystemHepler.hideKeyboard(OthersSharedActivity.this);
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row and its rowid1 key are read once; key indexes downloadTbl.rowMap in both
				// state checks and names the file the viewer opens.
				Row row = rows.get(position);
				String key = row.getValue("rowid1");
				// 判断该文档数据是否已经准备好,如果准备好,直接进入
				if (OthersSharedActivity.this.downloadTbl.rowMap.get(key).getValue("downloadstate").equals("1")) {
					// 发起请求，获取VPDF
					if (NetTools.isNetworkAvailable(OthersSharedActivity.this)) {

						// Only these seven extensions start a download; other names in state "1"
						// do nothing on tap.
						if ((row.getValue("name").endsWith(".ppt")
								|| row.getValue("name").endsWith(".pptx")
								|| row.getValue("name").endsWith(".pdf")
								|| row.getValue("name").endsWith(".doc")
								|| row.getValue("name").endsWith(".docx")
								|| row.getValue("name").endsWith(".xlsx")
								|| row.getValue("name").endsWith(".xls"))) {

							// Marked "2" and saved before sending, so repeated taps while waiting
							// match neither state branch.
							OthersSharedActivity.this.downloadTbl.rowMap.get(key)
									.setValue("downloadstate", "2");
							OthersSharedActivity.this.downloadTbl.save();
							OthersSharedActivity.this.adapter.notifyDataSetChanged();

							// A new SocketObj carrying the sharer's macFrom and the application
							// context goes with this request instead of the app-wide one, while
							// host and port still come from MyApplication.socketObj.
							SocketObj socketObj = new SocketObj();
							socketObj.setMac(row.getValue("macFrom"));
							socketObj.setContext(MyApplication.appContext);
							// Files go under userDataDir + macFrom + "/", so equal rowids from
							// different sharers stay apart. The viewer path below uses the same
							// layout, for example macFrom "m1" and key "r7" give "m1/r7.vPdf".
							SocketUtil.downloadDirectory(
									new GetFileInfo(null,
											row.getValue("rowid1") + ".vPdf", MyApplication.userDataDir + row.getValue("macFrom") + "/", null,
											MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, PathType.prv.value(),socketObj));
						}
					} else {
						// Shown only when the state is "1" and no network is available; the state
						// stays "1", so a later tap tries again.
						Toast.makeText(OthersSharedActivity.this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
					}
				} else if (OthersSharedActivity.this.downloadTbl.rowMap.get(key).getValue("downloadstate")
						.equals("3")) {
					// 准备完毕,进入文档查看页面
					Intent intent = new Intent(OthersSharedActivity.this, ScrawlActivityPerPage2.class);
					// 这个字段确定是不是VPDF
					intent.putExtra("InfoType", "vpdf");
					// 这个字段确定VPDF文件的路径
					intent.putExtra("path", row.getValue("macFrom") + "/"+key + ".vPdf");
					intent.putExtra("flag", "VpdfActivity");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceivers() {
		// 绑定广播
		IntentFilter filter = new IntentFilter();
		// Two actions: a share update that rebuilds the list, and the directory-download success.
		filter.addAction("iHN.chng.com.cndocShared");
		filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
		receiver = new OthersSharedReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 内部类，广播接收器
	 */
	class OthersSharedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			// Rebuilds rows with loadAllRows, without reapplying any text in the search box, then
			// re-sorts.
			if (("iHN.chng.com.cndocShared").equals(action)) {
				// 收到了分享文档的消息 这里需要更新数据
				loadAllRows();
				adapter.sortRows();
			} else if (("iHN.chng.com.cn.socket_getfiledirSucess").equals(action)) {// 文档下载完毕
				String fileName = intent.getStringExtra("dirName");
				// Here dirName must end in ".vPdf\imgs": "r7.vPdf\imgs" gives key "r7", and a
				// matching downloadTbl row is set to "3" and saved. Other names leave every state
				// unchanged.
				if (fileName.endsWith(".vPdf\\imgs")) {
					fileName = fileName.replace(".vPdf\\imgs", "");
					if (OthersSharedActivity.this.downloadTbl.rowMap.containsKey(fileName)) {
						OthersSharedActivity.this.downloadTbl.rowMap.get(fileName)
								.setValue("downloadstate", "3");
						OthersSharedActivity.this.downloadTbl.save();
						if (OthersSharedActivity.this.adapter != null) {
							OthersSharedActivity.this.adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate so it does not outlive the activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 加载他人分享给我的全部数据
	 */
	private void loadAllRows(){
		rows.clear();
		for (Row row : docSharedTbl.rows) {
			// Rows this device shared are skipped first, so they never appear here even when
			// macsTo lists this device; the rest need macsTo to contain macAddress as a substring.
			if(row.getValue("macFrom").equals(MyApplication.macAddress)){
				continue;
			}
			if(row.getValue("macsTo").contains(MyApplication.macAddress)){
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
			// Same sender and recipient tests as loadAllRows, then a case-sensitive substring
			// match on name, type or the sharer's display name; typing a sharer's name lists every
			// document from that sharer.
			if(row.getValue("macFrom").equals(MyApplication.macAddress)){
				continue;
			}
			if(row.getValue("macsTo").contains(MyApplication.macAddress)){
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
		adapter = new OthersSharedAdapter(this, rows);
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
				// Each edit rebuilds rows: empty text reloads everything shared with this device,
				// other text filters it, and adapter.sortRows() runs after either.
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
