/*
 * Activity listing OA1 to-do items kept in the oalist table of MyApplication.oaSet1. It fetches a
 * fresh list over the socket on create, on resume and when the header is tapped. Each request
 * carries the session's No plus a URL and fjbs. When MyApplication.userUrl is empty, these come
 * from a GetRowByMac lookup on a background thread; otherwise they come from stored settings. Each
 * reply is merged into a new oalist table, which is saved, swapped into oaSet1 and shown newest
 * first. A 10-second timer and incoming broadcasts decide when the header refresh is allowed
 * again.
 */
package com.example.netvmeet.doubleOA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.oldOA.NetUtil;
import com.example.netvmeet.oldOA.adapter.OAListAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 新OA列表活动类
 */
public class OAListActivity1 extends BaseActivity {

	/**
	 * sessionTable supplies sessionRow, actionTable maps adocid to the states used by getRowState,
	 * and listTable is what refreshList displays.
	 */
	private Tbl sessionTable,actionTable,listTable,tempTable;
	private String sessionId;
	private Row sessionRow;
	private ListView listView;
	/**
	 * Backing list shared with the adapter; refreshList clears and refills it in place so that
	 * notifyDataSetChanged sees the new contents.
	 */
	private ArrayList<Row> rows;

	private OAReceiver receiver;
	private OAListAdapter adapter;
	private TextView emptyView;

	/**
	 * True between onResume and onPause; the receiver checks it before updating pendingPwdCheck.
	 */
	private boolean resumed = true;

	/**
	 * Message 402 is posted 10 seconds after each header-triggered request and re-enables the
	 * header refresh.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 402){
				canRefresh = true;
			}
		}
	};
	/**
	 * False during the cool-down that follows executeInitCommand; a tap at that time only shows a
	 * warning toast.
	 */
	private boolean canRefresh = true;
	private String tag = "MySeOAList1Activity11";
	/**
	 * Set by parseList when a reply holds a rowid1 that is not yet stored, and cleared once the
	 * alert has played.
	 */
	private boolean hasNewRows = false;
	private boolean pendingPwdCheck;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_listview_empty);
		// initViews must run before loadData, because loadData may call setEmptyView on listView.
		initViews();
		setResult(RESULT_OK);
		loadData();
		registerActionReceiver();
	}

	private boolean isAllMode() {
		// An empty rows list means all mode and a non-empty one means add mode.
		return getListMode().equals("all");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_back:
			finish();
			break;
		case R.id.t_head:
			// The refresh runs 500 ms after the tap, so the 500 ms rotation animation finishes
			// first.
			if (canRefresh) {
				t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refresh();					}
				}, 500);
			} else {
				Toast.makeText(this, "您请求的次数过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void refresh() {
		// Without a network, nothing is sent and the cool-down does not start.
		if(!NetTools.isNetworkAvailable(this)){
			Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
			return;
		}
		if(MyApplication.myRow==null){
			executeInitCommand();
		}else{
			executeInitCommand();
		}
	}

	/**
	 * Same request path as fetchList, plus the 10-second cool-down on the header button.
	 */
	private void executeInitCommand() {
		Row row = new Row();
		row.setValue("No", sessionRow.getValue("No"));
		final NetAndData netAndData=new NetAndData();
		String myUserWebServie = MyApplication.webServiceUrl;
		if (MyApplication.userUrl == null || MyApplication.userUrl.equals("")) {
			String myUserName = "H14";
			String mm = "h14";
			String nameandpassword = myUserName + Separator.section + mm;
			// A GetRowByMac lookup keyed by the device MAC returns a row whose ws host and fjbs
			// fill in the request.
			final Msgobj msg = new Msgobj();
			msg.type = InfoType.GetRowByMac;
			msg.content = nameandpassword;
			// sendMessage here blocks until the lookup answers, so it runs off the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String getMessage = netAndData.sendMessage(msg, MyApplication.macAddress);
					Row getRow = new Row(getMessage);
					String ws = getRow.getValue("ws");
					String fjbs = getRow.getValue("fjbs");
					row.setValue("fjbs", fjbs);
					String url = "http://" + ws + "/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo" ;
					row.setValue("url", url);
					// With no ws value in the lookup reply, no list request is sent.
					if (ws != null) {
						final Msgobj msg = new Msgobj();
						msg.type = InfoType.OAList;
						msg.content = row.rowStr;
						SocketClient.getInstance().sendMessage(MyApplication.socketObj, msg, new BytesResponseCallback() {
							@Override
							public void onSuccess(Object obj) {
								handleResponse((String) obj);
							}

							private void handleResponse(String s) {
								// A reply containing the first marker text shows the
								// service-unavailable toast, and one containing URL shows the URL
								// error. Any other non-blank reply is parsed as the list.
								if ((s.contains("远程"))) {
									Toast.makeText(OAListActivity1.this, "OA服务不可用，正在紧急处理中…", Toast.LENGTH_SHORT).show();
								} else if (!(s.trim().length() == 0) && !(s.equals("")) && (s != null)) {
									if (!s.contains("URL")) {
										parseList(s);
									} else {
										Toast.makeText(OAListActivity1.this, "url错误", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(OAListActivity1.this, "列表获取失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}).start();
		} else {
			// With a configured user URL, MyApplication.webServiceUrl and the stored
			// attachmentCode are used directly, without the lookup.
			row.setValue("url", myUserWebServie);
			row.setValue("fjbs", MyApplication.attachmentCode);
			final Msgobj msg = new Msgobj();
			msg.type = InfoType.OAList;
			msg.content = row.rowStr;
			SocketClient.getInstance().sendMessage(MyApplication.socketObj, msg, new BytesResponseCallback() {
				@Override
				public void onSuccess(Object obj) {
					handleResponse((String) obj);
				}

				private void handleResponse(String s) {
					if ((s.contains("远程"))) {
						Toast.makeText(OAListActivity1.this, "OA服务不可用，正在紧急处理中…", Toast.LENGTH_SHORT).show();
					} else if (!(s.trim().length() == 0) && !(s.equals("")) && (s != null)) {
						if (!s.contains("URL")) {
							parseList(s);
						} else {
							Toast.makeText(OAListActivity1.this, "url错误", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OAListActivity1.this, "列表获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		// The cool-down starts as soon as the request is issued, before any reply arrives. Message
		// 402 ends it after 10000 ms unless an OA broadcast ends it first.
		canRefresh = false;
		handler.sendEmptyMessageDelayed(402, 10000);
	}

	private void fetchList() {
		Row row = new Row();
		NetAndData netAndData = new NetAndData();
		row.setValue("No", sessionRow.getValue("No"));
		// Unlike executeInitCommand, the URL is read from globalPref, with webServiceUrl as the
		// default.
		String myUserWebServie = MyApplication.globalPref.getString("myUserWebServie", MyApplication.webServiceUrl);
		if (MyApplication.userUrl == null || MyApplication.userUrl.equals("")) {

			String myUserName = "H14";
			String mm = "h14";
			String nameandpassword = myUserName + Separator.section + mm;
			final Msgobj bali = new Msgobj();
			bali.type = InfoType.GetRowByMac;
			bali.content = nameandpassword;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String s = netAndData.sendMessage(bali, MyApplication.macAddress);
					Row taoRow = new Row(s);
					String ws = taoRow.getValue("ws");
					String fjbs = taoRow.getValue("fjbs");
					row.setValue("fjbs", fjbs);
					String url = "http://" + ws + "/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo";
					row.setValue("url", url);
					if (ws != null) {
						requestListWithRow(row);
					}
				}
			}).start();
		} else {
			row.setValue("url", myUserWebServie);
			row.setValue("fjbs", MyApplication.attachmentCode);
			requestListWithRow(row);
		}
	}

	/**
	 * Sends the row as an OAList message; the reply goes through the same three-way check used in
	 * executeInitCommand.
	 */
	private void requestListWithRow(Row row) {
		final Msgobj msg = new Msgobj();
		msg.type = InfoType.OAList;
		msg.content = row.rowStr;
		SocketClient.getInstance().sendMessage(MyApplication.socketObj, msg, new BytesResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				handleResponse((String) obj);
			}

			private void handleResponse(String s) {
				if ((s.contains("远程"))) {
					Toast.makeText(OAListActivity1.this, "OA服务不可用，正在紧急处理中…", Toast.LENGTH_SHORT).show();
				} else if (!(s.trim().length() == 0) && !(s.equals("")) && (s != null)) {
					if (!s.contains("URL")) {
						parseList(s);
					} else {
						Toast.makeText(OAListActivity1.this, "url错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OAListActivity1.this, "列表获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Strips the leading table marker and splits the rest into row strings on ∮.
	 */
	private void parseList(String t) {
		// 处理原有列表
		Tbl oldTbl = MyApplication.oaSet1.getTable("oalist");
		// 创建新列表
		Tbl tbl = new Tbl("oalist");
		tbl.dbName = "OASET1";
		// 去掉开头的标识
		String unprocessRowStr1 = t.replace("OASET∈oalist∈", "");
		// 拆分出未处理列表
		String[] unprocRowStrs1 = unprocessRowStr1.split("∮");
		// 处理未处理列表
		Row _row;
		Row oldRow;
		for (String _rowString : unprocRowStrs1) {
			if (!(_rowString.trim().length() == 0)) {
				_row = new Row(_rowString);
				_row.tbl = oldTbl;
				String uk = _row.getValue("rowid1");
				// A rowid1 already stored keeps its stored copy, so local field values survive a
				// refresh. Stored rows that are absent from the reply are dropped, because the new
				// table holds only reply rows.
				if (oldTbl.rowMap.containsKey(uk)) {
					oldRow = oldTbl.rowMap.get(uk);
					tbl.addRow(new Row(oldRow.rowStr));
				} else {
					tbl.addRow(_row);
					hasNewRows = true;
				}
			}
		}
		// The merged table is saved and then replaces the old one in oaSet1, so refreshList loads
		// the merged rows.
		tbl.save();
		// 重新填充
		MyApplication.oaSet1.tables.remove(oldTbl);
		MyApplication.oaSet1.tables.add(tbl);
		refreshList();
		// At most one alert plays per reply, however many rows are new.
		if (hasNewRows) {
			hasNewRows = false;
			Util.playNotificationAlert(getApplicationContext());
		}
	}

	private void registerActionReceiver() {
		receiver = new OAReceiver();
		IntentFilter filter = new IntentFilter();
		// OA_PWD only updates pendingPwdCheck; the other three actions redraw the list.
		filter.addAction("iHN.chng.com.cn.OA");
		filter.addAction("iHN.chng.com.cn.OA_Handle");
		filter.addAction("iHN.chng.com.cn.daiban.delRow");
		filter.addAction("iHN.chng.com.cn.OA_PWD");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a server fetch and also redraws from the stored table at once, before
		// the reply arrives.
		loadData();
		refreshList();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onStop() {
		// Warns when the whole app has left the foreground, not when another screen of the app
		// covers this one.
		if (!AntiHijackingUtil.isAppInForeground(this)) {
			Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Removing pending message 402 keeps the handler from firing after the activity is
		// destroyed.
		handler.removeMessages(402);
	}

	class OAReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
				if (resumed && pendingPwdCheck) {
					pendingPwdCheck = isAllMode();
				}
			} else if ("iHN.chng.com.cn.daiban.delRow".equals(action)) {
				refreshList();
			} else {
				// OA broadcasts, including the one sent on return from the detail screen, end the
				// cool-down early.
				if(!canRefresh){
					canRefresh = true;
				}
				refreshList();
			}
		}
	}

	private String getRowState(Row row) {
		// A row with no state keeps it empty. Any stored state is replaced by the action-table
		// entry for its adocid: req if that entry's state is req, res for any other value, and req
		// when no entry exists.
		String state = row.getValue("state");
		if (!TextUtils.isEmpty(state)) {
			String adocid1 = row.getValue("adocid");
			Row sRow = actionTable.rowMap.get(adocid1);
			if (sRow != null) {
				if (sRow.getValue("state").equals("req")) {
					state = "req";
				} else {
					state = "res";
				}
			} else {
				state = "req";
			}
		}
		return state;
	}

	private void refreshList() {
		listTable = MyApplication.oaSet1.getTable("oalist");
		// Reloads from storage so rows saved by parseList or by other screens are picked up.
		listTable.load();
		if (rows==null) {
			rows = new ArrayList<Row>();
		} else {
			rows.clear();
		}
		if (listTable.rows.size() == 0) {
			listView.setEmptyView(emptyView);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}else{
			for (Row row : listTable.rows) {
				// Rows whose message is something other than OK are hidden; rows with no message
				// are shown.
				if (!TextUtils.isEmpty(row.getValue("message")) && !row.getValue("message").equals("OK")) {
					continue;
				}
				String state = getRowState(row);
				row.setValue("state", state);
				rows.add(row);
			}
			// Reversed so the last stored row appears first.
			reverseRows();
			// The adapter and the click listener are created once; later calls only notify the
			// adapter.
			if (adapter == null) {
				adapter = new OAListAdapter(this, rows);
				listView.setAdapter(adapter);
				setItemClickListener();
			} else {
				adapter.notifyDataSetChanged();
			}
			if (listTable.rows.size() == 0) {
				listView.setEmptyView(emptyView);
				adapter.notifyDataSetChanged();
			}
			int adfs = listTable.rows.size();
			if (adfs > 0) {
				Row lastRow = listTable.rows.get(adfs - 1);
			}
		}
	}


	private void reverseRows() {
		Collections.reverse(rows);
	}

	private void setItemClickListener() {
		if (adapter == null) {
			return;
		}
		adapter.setListener(new StringResultListener() {
			@Override
			public void onStringResult(String result) {
				Intent intent = new Intent(OAListActivity1.this, OADetailActivity1.class);
				intent.putExtra("rowid1", result);
				intent.putExtra("sessionId", sessionId);
				// Request code 293 is what onActivityResult matches in order to rebroadcast and
				// update the badge.
				startActivityForResult(intent, 293);
			}
		});
	}

	private void loadData() {
		sessionTable = MyApplication.oaSet1.getTable("oasession");
		sessionTable.load();
		if (sessionTable != null) {
			// oasession must contain a row, because its first row becomes sessionRow and both
			// request paths read No from it.
			sessionRow = sessionTable.rows.get(0);
		}
		tempTable = MyApplication.oaSet1.getTable("oalisttemp");
		tempTable.load();
		actionTable = MyApplication.oaSet1.getTable("oaaction");
		actionTable.load();
		// sessionId is read from the sessionid extra and passed on to the detail screen.
		sessionId = getIntent().getStringExtra("sessionid");
		if (!NetUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可以", Toast.LENGTH_SHORT).show();
			listView.setEmptyView(emptyView);
		} else {
			fetchList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the detail screen, whatever its resultCode, sends the OA broadcast,
		// which this activity's own receiver also gets, and then refreshes the badge.
		if (requestCode == 293) {
			Intent fentaraIntent = new Intent();
			fentaraIntent.setAction("iHN.chng.com.cn.OA");
			sendBroadcast(fentaraIntent);
			BadgeUtil.updateBadge(this);
		}

	}

	private void initViews() {
		t_back_text.setText("OA1");
		listView = (ListView) findViewById(R.id.groupMember_list);
		emptyView = (TextView) findViewById(R.id.empty_tv);
		emptyView.setText(R.string.empty);
		listView.setEmptyView(emptyView);
		// The list starts hidden; once an adapter is set, setEmptyView switches between it and
		// emptyView.
		listView.setVisibility(View.GONE);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
	}

	private String getListMode() {
		return rows.size() > 0 ? "add" : "all";
	}
}
