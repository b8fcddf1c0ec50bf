/*
 * Shows the next step of an OA workflow action for one document and submits the user's choice.
 * onCreate reads the list row from the intent, loads the oaaction, actiontreedep and oapwdlist
 * tables from MyApplication.oaSet, and renders the stored action row for adocid. statusOf sorts a
 * row into one of five type strings, and render, fillByType and refreshAdapter fill the
 * ExpandableListView and attach click handlers for that type. A choice goes through
 * submitSelection, which logs in and sends the row on background threads. The reply is saved,
 * broadcast as OA_Handle, and fed back through handleRow by a receiver that is registered only
 * between onResume and onPause.
 */
package com.example.netvmeet.oldOA.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.adapter.OAHandlerAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OAHandlerActivity2 extends Activity implements View.OnClickListener {
	// 广播 Action
	private static final String OA_Handle = "iHN.chng.com.cn.OA_Handle";
	/**
	 * Receiving this action opens the password screen through showPwdDialog.
	 */
	private static final String OA_PWD = "iHN.chng.com.cn.OA_PWD";

	private ExpandableListView listView;
	private OAHandlerAdapter adapter;
	private ArrayList<Row> rows;
	/**
	 * In both tree types fillByType assigns childMap = groupMap, so the two fields name the same
	 * map and clearing one empties the other.
	 */
	private LinkedHashMap<String, ArrayList<Row>> groupMap;
	private LinkedHashMap<String, ArrayList<Row>> childMap;
	private RelativeLayout msgLayout, hintLayout;
	private TextView msgText;
	public Button confirmButton;
	public TextView backText;
	public ImageView backImage;
	/**
	 * Copied into every submit row and into the relaunch intent; the value "HoldComplete" also
	 * picks the label shown when the deal is finished.
	 */
	private String flowAction;
	private Row oaListRow;
	private String adocId;
	private Intent intentMsg;
	private OaHandlerReceiver receiver;
	private Tbl oaActionTbl, treeDepTbl;
	private Row treeRow;
	/**
	 * Set to true by checkTreeDept or checkTreeFlag and never set back to false here; while true,
	 * statusOf returns only tree types or "完成".
	 */
	private boolean treeMode = false;
	/**
	 * Serialized current oaaction row; each submit rebuilds a Row from it, and markRequested and
	 * handleRow replace it.
	 */
	private String rowStr;
	/**
	 * Set once render shows a finished deal; goBack then returns to OADetailActivity instead of
	 * just closing.
	 */
	private boolean dealFinished = false;
	private String rowId1;
	private Tbl personTbl;
	private Tbl pwdTbl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: bindViews uses backText and confirmButton created in initViews, and
		// readIntent must set adocId before loadTables looks it up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oahandler);
		initViews();
		bindViews();
		readIntent();
		loadTables();
	}

	private void initViews() {
		getActionBar().setCustomView(R.layout.titlebar_layout);// 自定义Actionbar样式，去掉原来默认的图标和标题
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// 控件实例化--注意一定要在用控件前实例化--在xml里已经添加了控件
		backImage = (ImageView) findViewById(R.id.t_back);
		backText = (TextView) findViewById(R.id.t_back_text);
		confirmButton = (Button) findViewById(R.id.btn_ok);
		ImageView head = (ImageView) findViewById(R.id.t_head);
		head.setVisibility(View.GONE);
		// 设置响应事件监听
		backImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void readIntent() {
		Intent intent = getIntent();
		flowAction = intent.getStringExtra("flowAction");
		String oalistStr = intent.getStringExtra("oalistRow");
		oaListRow = new Row(oalistStr);
		// adocid is the key used for the oaaction and actiontreedep lookups and for filtering
		// OA_Handle broadcasts.
		adocId = oaListRow.getValue("adocid");
	}

	private void registerOaReceiver() {
		// Runs on every onResume with a fresh receiver that onPause unregisters, so replies are
		// only handled while this screen is in front.
		IntentFilter filterHandle = new IntentFilter();
		filterHandle.addAction(OA_Handle);
		filterHandle.addAction(OA_PWD);
		receiver = new OaHandlerReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the flag keeps the receiver from other apps; the result intent is also
			// limited to this package through setPackage.
			registerReceiver(receiver, filterHandle, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filterHandle);
		}
	}

	private void loadTables() {
		oaActionTbl = MyApplication.oaSet.getTable("oaaction");
		/* 如果此表不在内存时，load from DB */
		if (oaActionTbl.rows.size() == 0) {
			oaActionTbl.load();
		}

		treeDepTbl = MyApplication.oaSet.getTable("actiontreedep");
		/* 如果此表不在内存时，load from DB */
		if (treeDepTbl.rows.size() == 0) {
			treeDepTbl.load();
		}

		// The password table is reloaded on every start, unlike the two tables above.
		pwdTbl = MyApplication.oaSet.getTable("oapwdlist");
		pwdTbl.load();

		loadData();
		// One intent object is reused for every result broadcast; its action is overwritten with
		// OA_Handle before sending.
		intentMsg = new Intent("com.example.netvmeet.msgList.MsgMain");
		intentMsg.setPackage(getPackageName());
	}

	private void loadData() {
		// With no stored row for this document nothing is rendered and the hint layout from
		// bindViews stays visible.
		Row oaActionRow = oaActionTbl.rowMap.get(adocId);

		if (oaActionRow != null) {
			rowStr = oaActionRow.rowStr;

			// Only tree flows whose Prompt asks for a handler get a person table; fillByType
			// relies on this for the handler tree.
			if ("tree".equals(oaActionRow.getValue("flowtype"))) {
				if (oaActionRow.getValue("Prompt").contains("请选择办理人")) {
					loadPersonTable(oaActionRow);
				}
			}

			// Must run before render so statusOf already sees treeMode for documents listed in
			// actiontreedep.
			checkTreeDept();
			render(oaActionRow, false);
		}
	}

	private void loadPersonTable(Row oaActionRow) {
		rowId1 = oaActionRow.getValue("rowid1");
		// The table is named by the row's rowid1 value; when oaSet has none,
		// ServiceHelper.getTableForRow supplies it.
		personTbl = MyApplication.oaSet.getTable(rowId1);

		if (personTbl == null) {
			personTbl = ServiceHelper.getTableForRow(oaActionRow);

		}
		/* 如果此表不在内存时，load from DB */
		if (personTbl.rows.size() == 0) {
			personTbl.load();
		}
	}

	/**
	 * Checks the type, the ids and the network, builds the submit row, sends it on background
	 * threads and marks the action row as requested.
	 */
	private void submitSelection(Row readRow, String ids, final String type,
			final boolean noSubmit) {

		// A finished deal has nothing to submit.
		if ("完成".equals(type)) {
			return;
		}

		if (TextUtils.isEmpty(ids)) {
			Toast.makeText(this, "选项不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!NetTools.isNetworkAvailable(OAHandlerActivity2.this)) {
			Toast.makeText(this, getString(R.string.net_No_internet),
					Toast.LENGTH_SHORT).show();
			return;
		}

		long time = System.currentTimeMillis();
		// When OAHandlerUtil.isDealExpired returns false, notifyBusy is shown instead and nothing
		// is sent or marked.
		if (OAHandlerUtil.isDealExpired(null, readRow, time)) {

			// In the handler tree the submit row is built from treeRow, the department row kept by
			// fillByType, rather than from the current action row.
			Row sendRow = "tree选择办理人".equals(type) && treeRow != null ? OAHandlerUtil
					.buildSubmitRow(treeRow, ids, flowAction,
							MyApplication.attachmentCode, oaListRow) : OAHandlerUtil
					.buildSubmitRow(readRow, ids, flowAction,
							MyApplication.attachmentCode, oaListRow);

			if (NetTools.isNetworkAvailable(this)) {
				final Row submitRow = sendRow;

				final OALogin oaLogin = new OALogin();
				final NetAndData netData = new NetAndData();

				// Login and sending both use the network, so they run off the UI thread; a null
				// session id ends the submit with no message.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String sessionId = oaLogin.login();
						if (sessionId != null) {
							submitRow.setValue("primaryKey", oaListRow.getValue("primaryKey"));
							submitRow.setValue("sessionId", sessionId);

							String httpUrl = MyApplication.globalPref.getString("myUserUrl",
									MyApplication.userUrl);
							// With a user host set the stored user URL is used; otherwise the
							// service address is first fetched by MAC address.
							if (MyApplication.userHost != null && !MyApplication.userHost.equals("")) {

								submitRow.setValue("url",MyApplication.userUrl);

								// Payload layout: set name, table name and row text joined with
								// Separator.section.
								final String infoStr = "OASET" + Separator.section
										+ "oaaction" + Separator.section + submitRow.rowStr;

								final Row oaRow = new Row(infoStr);

								new Thread(new Runnable() {
									@Override
									public void run() {
										String result = new NetAndData()
												.sendRow(oaRow,
														InfoType.OAction);
										// A null reply ends the thread with no toast and no
										// broadcast.
										if (result == null) {
											return;
										}

										// Replies are checked in order: text with "错误" is shown as
										// is, "远程" is replaced by a fixed notice, "会话失效" only logs
										// in again without resending, and anything else is parsed
										// as a result row.
										if (result.contains("错误")) {
											// Toasts go through handler because this code runs on
											// a worker thread and handler was built on the main
											// thread.
											Message message = handler
													.obtainMessage();
											message.what = 1;
											message.obj = result;
											handler.sendMessage(message);
										} else if (result.contains("远程")) {
											Message message = handler
													.obtainMessage();
											message.what = 1;
											message.obj = "OA服务不可用，正在紧急处理中…";
											handler.sendMessage(message);
										} else if (result.contains("会话失效")) {
											oaLogin.loginFromRow();
										} else {
											Row resultRow = new Row(result);

											Tbl oaActionTbl = MyApplication.oaSet
													.getTable("oaaction");
											/* 如果此表不在内存时，load from DB */
											if (oaActionTbl.rows.size() == 0) {
												oaActionTbl.load();
											}

											// Only rows without ErrInfo are saved, with state and
											// lastDealTime cleared; rows with ErrInfo are still
											// broadcast, and statusOf then reads them as "完成".
											if (TextUtils.isEmpty(resultRow.getValue("ErrInfo"))) {
												resultRow.setValue("state", "");
												resultRow.setValue("lastDealTime",
														"");
												oaActionTbl.addRow(resultRow);
												oaActionTbl.save();
												ServiceHelper
														.handleFlowPrompt(resultRow);
											}
											// OaHandlerReceiver picks this up only if the activity
											// is still resumed.
											intentMsg.setAction(OA_Handle);
											intentMsg.putExtra("rowStr",
													resultRow.rowStr);
											intentMsg.putExtra("rowid1",
													resultRow.getValue("rowid1"));
											sendBroadcast(intentMsg);
										}
									}
								}).start();
							} else {// 未设置用户主机时，先按 MAC 获取服务地址

								// Asks the server for this device's row by MAC address; its url
								// field gives the service host.
								String infoStr = "H14" + Separator.section + "h14";
								Msgobj msgobj = new Msgobj();
								msgobj.type = InfoType.GetRowByMac;
								msgobj.content = infoStr;

								String strAdress = netData.sendMessage(msgobj,
										MyApplication.macAddress);
								Row getNetRow = new Row(strAdress);

								String urlStr = getNetRow.getValue("url");
								String httpWeb = "http://";
								String serviceUrl = httpWeb + urlStr;
								serviceUrl = serviceUrl + ":9000/emobileservices.do";

								submitRow.setValue("url", serviceUrl);

								Log.e("url", httpUrl + "===");

								final String infoStr2 = "OASET" + Separator.section
										+ "oaaction" + Separator.section + submitRow.rowStr;

								final Row oaRow = new Row(infoStr2);

								new Thread(new Runnable() {
									@Override
									public void run() {
										String result = new NetAndData()
												.sendRow(oaRow,
														InfoType.OAction);
										if (result == null) {
											return;
										}

										if (result.contains("错误")) {
											Message message = handler
													.obtainMessage();
											message.what = 1;
											message.obj = result;
											handler.sendMessage(message);
										} else if (result.contains("远程")) {
											Message message = handler
													.obtainMessage();
											message.what = 1;
											message.obj = "OA服务不可用，正在紧急处理中…";
											handler.sendMessage(message);
										} else {
											if (result.contains("会话失效")) {
												oaLogin.loginFromRow();
											} else {
												Row resultRow = new Row(result);

												Tbl oaActionTbl = MyApplication.oaSet
														.getTable("oaaction");
												/* 如果此表不在内存时，load from DB */
												if (oaActionTbl.rows.size() == 0) {
													oaActionTbl.load();
												}

												if (TextUtils.isEmpty(resultRow.getValue("ErrInfo"))) {
													resultRow.setValue("state", "");
													resultRow.setValue(
															"lastDealTime", "");
													oaActionTbl
															.addRow(resultRow);
													oaActionTbl.save();
													ServiceHelper
															.handleFlowPrompt(resultRow);
												}
												intentMsg
														.setAction(OA_Handle);
												intentMsg.putExtra("rowStr",
														resultRow.rowStr);
												intentMsg.putExtra("rowid1",
														resultRow.getValue("rowid1"));
												sendBroadcast(intentMsg);
											}
										}
									}
								}).start();
							}
						}
					}
				}).start();

				// This toast appears as soon as the threads start, before any reply; the row is
				// then marked requested whatever the outcome.
				Toast.makeText(this, getString(R.string.oa_wait_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "当前网络不可以", Toast.LENGTH_SHORT).show();
			}

			// 提交后，置为req
			markRequested(readRow);
		} else {
			// Reports that the deal is still being handled rather than sending again.
			OAHandlerUtil.notifyBusy(this, null, readRow, time, false);
		}
	}

	/**
	 * Clears the lists in place, which empties what the adapter shows, and empties the adapter's
	 * selection buffer before redrawing.
	 */
	private void clearData() {
		if (groupMap != null) {
			groupMap.clear();
		}

		if (rows != null) {
			rows.clear();
		}

		if (childMap != null) {
			childMap.clear();
		}

		if (adapter != null) {
			if (adapter.getSelectedIds().length() > 0) {
				adapter.getSelectedIds().delete(0,
						adapter.getSelectedIds().length());
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * For "单选" a row tap submits that row's id at once; in both tree types a group tap submits
	 * only when the group has no children.
	 */
	private void setListeners(final String type) {
		if ("单选".equals(type)
				|| "tree选择部门".equals(type)
				|| "tree选择办理人".equals(type)) {
			if ("单选".equals(type)) {// 点击一项选项直接提交
				adapter.setListener(new RowSelectListener() {
					@Override
					public void onRowSelected(Row readRow) {
						Row actionRow = new Row(rowStr);
						submitSelection(actionRow, readRow.getValue("id"), type, true);
					}
				});
			}
			if ("tree选择部门".equals(type) || "tree选择办理人".equals(type)) {
				listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// 处理一级选项列表点击事件
						Row groupRow = rows.get(groupPosition);
						// childMap is keyed by the group row's id; a null list means the group is
						// a leaf.
						ArrayList<Row> childRows = childMap
								.get(groupRow.getValue("id"));
						if (childRows == null) {// 只有一级
							Row readRow = new Row(rowStr);
							submitSelection(readRow, groupRow.getValue("id"), type,
									true);
						}
						// Returning false lets the list still expand or collapse the group.
						return false;
					}
				});
			}
		}
	}

	/**
	 * Marks the row "req" with the current time and saves it to memory and the database, so
	 * isDealExpired can check it on the next submit.
	 */
	private void markRequested(Row handleRow) {
		handleRow.setValue("state", "req");
		handleRow.setValue("lastDealTime", "" + System.currentTimeMillis());
		/* 将状态置为req，写入内存和数据库 */
		rowStr = handleRow.rowStr;
		oaActionTbl.addRow(handleRow);
		oaActionTbl.save();
	}

	/**
	 * Builds a new adapter on first use and for "多选" and "tree选择部门"; other types reuse the adapter
	 * and only redraw.
	 */
	private void refreshAdapter(String type, boolean keepState) {
		if (adapter == null || "多选".equals(type) || "tree选择部门".equals(type)) {
			adapter = new OAHandlerAdapter(this, rows, childMap, confirmButton);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		if (!keepState) {
			// On a fresh handler tree, each group that has children is expanded; with keepState
			// the current expansion is left alone.
			if ("tree选择办理人".equals(type)) {
				for (int i = 0; i < rows.size(); i++) {
					Row groupRow = rows.get(i);
					ArrayList<Row> childRows = childMap.get(groupRow.getValue("id"));
					if (childRows != null) {
						listView.expandGroup(i);
					}
				}
			}
		}

		// Listeners are set again after each refresh because the adapter may have been replaced.
		setListeners(type);
	}

	/**
	 * Fills rows, childMap and groupMap for the given type from the row; keepState is read only
	 * for "tree选择办理人".
	 */
	private void fillByType(Row readRow, String type, boolean keepState) {
		switch (type) {
		case "单选":
		case "多选":
			rows = OAHandlerUtil.getOptionRows(readRow);
			break;
		case "tree选择部门":
			if (groupMap == null) {
				groupMap = new LinkedHashMap<>();
			} else {
				groupMap.clear();
			}

			rows = OAHandlerUtil.getOptionRows(readRow);
			// The department row is kept as treeRow; submitSelection builds the handler submission
			// from it.
			treeRow = new Row(readRow.rowStr);
			childMap = groupMap;
			break;
		case "tree选择办理人":
			if (keepState) {
				// With keepState the reply's options are merged into the current groups and rows
				// is kept, so the tree keeps its layout.
				childMap = OAHandlerUtil.putGroupOptions(groupMap,
						readRow);
				groupMap = childMap;
			} else {
				if (groupMap == null) {
					groupMap = new LinkedHashMap<>();
				} else {
					groupMap.clear();
				}

				// A fresh handler tree takes its groups from this document's actiontreedep row and
				// its children from the person table.
				treeRow = treeDepTbl.rowMap.get(adocId);
				rows = OAHandlerUtil.getOptionRows(treeRow);
				// This uses personTbl, which loadPersonTable sets only for a tree flow whose
				// prompt asks for a handler. Without it no group has children.
				childMap = personTbl == null ? new LinkedHashMap<String, ArrayList<Row>>()
						: OAHandlerUtil.groupByGroupId(personTbl.rows);
				groupMap = childMap;
			}
			break;
		default:
			break;
		}
	}

	private void bindViews() {
		// The start state shows only the hint until render picks a type.
		backText.setText(getString(R.string.back));

		listView = (ExpandableListView) findViewById(R.id.oa_listview);

		msgLayout = (RelativeLayout) findViewById(R.id.oa_handle_msg_con);
		msgText = (TextView) findViewById(R.id.oa_handle_msg_tv2);
		hintLayout = (RelativeLayout) findViewById(R.id.oa_handle_hint_con);

		confirmButton.setVisibility(View.GONE);
		msgLayout.setVisibility(View.GONE);
		hintLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The confirm button always submits the joined selected ids with type "多选", whatever
			// type is on screen.
			Row readRow = new Row(rowStr);
			String ids = OAHandlerUtil.joinRowIds(adapter
					.getSelectedIds());
			submitSelection(readRow, ids, "多选", false);

			break;
		case R.id.t_back:
			goBack();

			break;

		default:
			break;
		}
	}

	/**
	 * Handles a reply from the broadcast: "完成" goes to OADetailActivity and closes this screen,
	 * the handler tree is redrawn in place with its state kept, and any other type opens a new
	 * copy of this activity that reloads the saved row.
	 */
	private void handleRow(final Row readRow) {
		if (readRow == null) {
			return;
		}

		checkTreeFlag(readRow);

		String type = statusOf(readRow);

		if (type.equals("完成")) {
			Intent intent = new Intent(this, OADetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("dealFinish", true);
			intent.putExtra("rowid1", oaListRow.getValue("rowid1"));
			intent.putExtra("rowOAAction", readRow.rowStr);
			intent.putExtra("rowOAListStr", oaListRow.rowStr);
			startActivity(intent);

			finish();
		} else if (type.equals("tree选择办理人")) {
			rowStr = readRow.rowStr;
			render(readRow, true);
		} else {
			Intent intent = new Intent(this, OAHandlerActivity2.class);
			intent.putExtra("flowAction", flowAction);
			intent.putExtra("oalistRow", oaListRow.rowStr);
			intent.putExtra("isSend", "show");
			startActivity(intent);
		}

	}

	private void render(Row readRow, boolean keepState) {
		if (readRow == null) {
			return;
		}

		// checkTreeFlag must come first so statusOf sees the tree mode this reply may switch on.
		checkTreeFlag(readRow);

		String type = statusOf(readRow);

		switch (type) {
		case "完成":
			dealFinished = true;
			confirmButton.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
			msgLayout.setVisibility(View.VISIBLE);
			// The back label shows "完成" for HoldComplete and "退回" for any other flowAction.
			if ("HoldComplete".equals(flowAction)) {
				backText.setText("完成");
			} else {
				backText.setText("退回");
			}
			msgText.setText(readRow.getValue("message"));

			// Empties the option list so only the message stays visible.
			clearData();

			break;

		case "单选":
			confirmButton.setVisibility(View.GONE);
			backText.setText(readRow.getValue("Prompt"));
			hintLayout.setVisibility(View.GONE);
			msgLayout.setVisibility(View.GONE);

			fillByType(readRow, type, keepState);
			refreshAdapter(type, keepState);
			break;

		case "多选":
			confirmButton.setVisibility(View.VISIBLE);
			backText.setText(readRow.getValue("Prompt"));
			hintLayout.setVisibility(View.GONE);
			msgLayout.setVisibility(View.GONE);

			fillByType(readRow, type, keepState);
			refreshAdapter(type, keepState);

			break;

		case "tree选择部门":
			confirmButton.setVisibility(View.VISIBLE);
			backText.setText(readRow.getValue("Prompt"));
			hintLayout.setVisibility(View.GONE);
			msgLayout.setVisibility(View.GONE);

			fillByType(readRow, type, keepState);
			refreshAdapter(type, keepState);
			break;

		case "tree选择办理人":
			confirmButton.setVisibility(View.VISIBLE);
			hintLayout.setVisibility(View.GONE);
			msgLayout.setVisibility(View.GONE);

			fillByType(readRow, type, keepState);
			refreshAdapter(type, keepState);
			break;

		default:
			break;
		}
	}

	/**
	 * Order: ErrInfo or message set gives "完成"; treeMode gives a department or handler tree by
	 * Prompt; multiselect "1" gives "多选"; else "单选". For example, with empty ErrInfo and message,
	 * treeMode false and multiselect "1", the result is "多选".
	 */
	private String statusOf(Row row) {
		if (TextUtils.isEmpty(row.getValue("ErrInfo"))) {
			if (!TextUtils.isEmpty(row.getValue("message"))) {
				return "完成";
			}

			if (treeMode) {
				if (row.getValue("Prompt").contains("请选择办理部门")) {
					return "tree选择部门";
				}
				return "tree选择办理人";
			}

			if ("1".equals(row.getValue("multiselect"))) {
				return "多选";
			}

			return "单选";
		}

		return "完成";
	}

	/**
	 * Turns on tree mode when flowtype is set and the Prompt asks for a department; it never turns
	 * it off.
	 */
	private void checkTreeFlag(Row readRow) {
		if (!TextUtils.isEmpty(readRow.getValue("flowtype"))) {
			if (readRow.getValue("Prompt").contains("请选择办理部门")) {
				treeMode = true;
			}
		}
	}

	private void checkTreeDept() {
		// A row for this document in actiontreedep is enough to turn on tree mode.
		Row treeRow = treeDepTbl.rowMap.get(adocId);
		if (treeRow != null) {
			treeMode = true;
		}
	}

	private void goBack() {
		// After a finished deal, CLEAR_TOP brings back OADetailActivity with the deal flag and
		// list row.
		if (dealFinished) {
			Intent intent = new Intent(OAHandlerActivity2.this,
					OADetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("dealFinish", dealFinished);
			intent.putExtra("rowid1", oaListRow.getValue("rowid1"));
			intent.putExtra("rowOAListStr", oaListRow.rowStr);
			startActivity(intent);
			finish();

		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			goBack();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerOaReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onStop() {
		// Warns when this screen stops while AntiHijackingUtil finds the app no longer in the
		// foreground.
		if (!AntiHijackingUtil.isAppInForeground(this)) {
			Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全",
					Toast.LENGTH_LONG).show();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the text sent by the worker threads as a toast; what value 1 is the only case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String toast = (String) msg.obj;
				Toast.makeText(OAHandlerActivity2.this, toast, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	// 接收 OA_Handle 广播
	class OaHandlerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(OA_Handle)) {
				String rowId = intent.getStringExtra("rowid1");
				String rowStr = intent.getStringExtra("rowStr");
				// Replies for other documents are ignored.
				if (rowId.equals(adocId)) {
					Row readRow = new Row(rowStr);
					handleRow(readRow);
				}
			} else if (action.equals(OA_PWD)) {
				showPwdDialog();
			}
		}
	};

	private void showPwdDialog() {
		// The password screen opens when this device's MAC has no row or its status is not "1";
		// SINGLE_TOP keeps it from stacking on repeat broadcasts.
		Row pwdRow = pwdTbl.rowMap.get(MyApplication.macAddress);
		if(pwdRow==null||!pwdRow.getValue("status").equals("1")){
			
			Intent intent = new Intent(this,PwdDilogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

}
