/*
 * Shows the user's mailbox as a list backed by a locally stored table, and fetches pages of mail
 * from a server once this device's password row marks the user as logged in. On start it loads the
 * table, binds the adapter, registers a broadcast receiver and then either opens the login screen
 * or clears the table and requests the first page. Each response is parsed with Gson and new mails
 * are saved as rows in the table, whose rows list the adapter displays directly; the rows are then
 * sorted newest first and the unread/total header is recomputed. Paging state (start, limt) is
 * advanced by pull-up loading and reset by pull-down or the refresh button, and isRead must be
 * zeroed before each request because the response handler only adds to it. Returning from the
 * detail or login screens recounts read state or retries the list request.
 */
package com.example.netvmeet.newemail;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DaiBanUtil;
import com.example.netvmeet.util.Util;
import com.google.gson.Gson;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class EmailListActivity extends BaseActivity implements View.OnClickListener, MyListViewUtils.LoadListener {
	private MyListViewUtils listView;
	private RecyclerView recyclerView;
	private EmailListAdapter adapter;
	private Tbl tbl_oa, tbl_action, new_tbl_oa,tbl_pwd;
	private static final int HANDER_WHAT = 402;
	private boolean isGetList;
	private boolean isFrist;
	private String token,db,fjbs;
	private EmailListBean emailListBean;
	private List<EmailListBean.ViewDataBean> emailBeanList = new ArrayList<>();
	private TextView emptyTv;
	/**
	 * start is the request offset (0 for the first page, 1-based afterwards), limt is the page
	 * size and isRead is the unread count shown in the header; all three are reset together before
	 * a fresh request.
	 */
	private int start=0,limt=20,isRead=0;
	private boolean canUpdate = true;
	/**
	 * Posting HANDER_WHAT re-enables canUpdate; onDestroy removes any such message still pending.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HANDER_WHAT) {
				canUpdate = true;
			}
		};
	};
	private OAReceiver oaReceiver;
	public static final int REQESR_OA_DETAIL = 293;
	public static final int REQESR_OA_PWD = 294;
	private String TAG = "MySeOAList1Activity11";
	private TextView empty_tv;
	private boolean isCurrentActivity = true;
	/**
	 * toatal holds totalCount from the latest response and bounds paging in onLoad; count tallies
	 * successful responses.
	 */
	private int toatal=0;
	private int count=0;
	public static final int REQUSET_DETAIL2 = 946;
	public static final int MSG_DOWN_FAIL = 2;
	private static final int REQUSET_DETAIL3 = 957;
	/**
	 * Rebinds and redraws the list when MSG_DOWN_FAIL is posted.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DOWN_FAIL) {
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_close_tab_item);
		initView();
		setResult(RESULT_OK);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(10);// 清除notification

		// The adapter is later handed this table's rows list, so the table must be loaded before
		// initAdapter runs.
		tbl_oa = MyApplication.oaSet1.getTable("oalist");
		tbl_oa.load();
		initAdapter();
		regBoard();
		// Called last so that the receiver is registered and the adapter exists before the first
		// response calls notifyDataSetChanged.
		showPwdDiglog();
	}

	private boolean canGetList() {
		return getReqtype().equals("all");
	}

	/**
	 * Treats the user as logged in only when the password table has a row keyed by this device's
	 * MAC address with status 1. Otherwise it opens login for a result handled in
	 * onActivityResult; if logged in, it wipes the cached list so the first page is fetched from
	 * scratch.
	 */
	private void showPwdDiglog() {
		tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
		tbl_pwd.load();
		Row row = tbl_pwd.rowMap.get(MyApplication.macAddress);
		if (row == null || !row.getValue("status").equals("1")) {
			// /未登录
			Intent intent = new Intent(EmailListActivity.this, EmailLoginActivity.class);
			// SINGLE_TOP keeps a repeated prompt from stacking a second login screen when one is
			// already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQESR_OA_PWD);
		}else {
			// /已登录发送密码列表
			tbl_oa.rows.clear();//清除text数据
			tbl_oa.save();
			tbl_oa.load();//清楚数据库的数据
			sendPwdRow();//清除之后，重新获取网络数据
		}
	}
	private void initView(){
		t_back_text.setText("收件箱");
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		listView=(MyListViewUtils) findViewById(R.id.list_view);
		listView.setInteface(this);


		empty_tv = (TextView) findViewById(R.id.empty_tv);
		empty_tv.setText(R.string.empty);
		listView.setEmptyView(empty_tv);
		listView.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_setting:
				startActivity(new Intent(EmailListActivity.this, EmailSettingActivity.class));
				break;
			case R.id.t_back:
				finish();
				break;
			case R.id.t_head:
				t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
				// The reload waits 500 ms, the length of the spin animation. It then resets paging
				// to the first 20 mails and empties both the bean list and the stored table before
				// refetching.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						start=0;
						limt=20;
						isRead=0;
						emailBeanList.clear();
						tbl_oa.rows.clear();
						tbl_oa.save();
						tbl_oa.load();
						sendPwdRow();
					}
				}, 500);

				break;
		}
	}


	/*
	 * 发送密码列表
	 */
	private void sendPwdRow(){
		// Without a network the local table is left untouched; it is cleared only after this check
		// passes.
		if (!NetTools.isNetworkAvailable(EmailListActivity.this)) {
			Toast.makeText(EmailListActivity.this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
			return;
		}

		tbl_oa.rows.clear();//清除text数据
		tbl_oa.save();
		tbl_oa.load();//清楚数据库的数据
		sendRowSrv();
	}
	/*
	 * 请求邮件列表
	 */

	private void sendRowSrv() {
		// Reads the session id and db from this device's password row and requests one page using
		// start and limt. The request is sent only when db is set and EmailHelpers.reLogin()
		// returns non-null, and the page is handled asynchronously in onSuccess.
		Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");

		tbl.load();
		Row row = tbl.rowMap.get(MyApplication.macAddress);//获取token
		if (row == null || !row.getValue("status").equals("1")) {
			// /未登录
			Intent intent = new Intent(EmailListActivity.this, EmailLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Unlike showPwdDiglog, this opens login without a result, so a successful login from
			// here does not trigger a refetch by itself.
			startActivity(intent);
			return;
		}
		token = row.getValue("sessionid");
		db=row.getValue("db");
		if (token == null ){return;}
		if (db != null && EmailHelpers.reLogin()!=null) {
			String url = EmailHelpers.List(db,token,start,limt);//拼接请求服务器的url
			SocketClient.getInstance().fetchPayload(url, new BytesResponseCallback<byte[]>() {
						@Override
						public void onSuccess(byte[] payload) {
							try {
								count++;
								// The payload is decoded as GB18030; a body without totalCount is
								// treated as a failed request and leaves the list unchanged.
								String json = new String(payload,"GB18030");
								if (!json.contains("totalCount")) {
									Toast.makeText(EmailListActivity.this, "获取邮件列表失败", Toast.LENGTH_SHORT).show();
									return;
								}
								Gson gson = new Gson();
								emailListBean = gson.fromJson(json, EmailListBean.class);
								toatal = emailListBean.getTotalCount();
								List<EmailListBean.ViewDataBean> viewData = emailListBean.getViewData();
								// emailBeanList keeps every page since the last reset, so the loop
								// below walks earlier pages too; only SIDs not yet keyed in rowMap
								// are written.
								emailBeanList.addAll(viewData);
								for (int i = 0; i < emailBeanList.size(); i++) {
									EmailListBean.ViewDataBean viewDataBean=emailBeanList.get(i);
									if (!tbl_oa.rowMap.containsKey(viewDataBean.getSID())){
										// A mail the server marks as read is stored with isread 1
										// and an unread one with 0. Each row is one string of
										// name/value pairs, with one separator character between a
										// name and its value and another between fields.
										if (viewDataBean.isIsUnread() == false){
											Log.e("viewDataBean",""+viewDataBean.toString());
											String rowStr = new String(("rowid1"+"\u2248"+viewDataBean.getSID())
													+"\u222b"+("isread"+"\u2248"+1)
													+"\u222b"+("zhuti"+"\u2248"+viewDataBean.get主题())
													+"\u222b"+("shijian"+"\u2248"+viewDataBean.get日期()+" "+viewDataBean.get时间())
													+"\u222b"+("fajianren"+"\u2248"+viewDataBean.get发件人())
													+"\u222b"+ ("SametimeInfo"+"\u2248"+viewDataBean.getSametimeInfo()));
											Row row = new Row(rowStr);
											tbl_oa.addRow(row);
											tbl_oa.save();
										}else {
											Log.e("viewDataBean",""+viewDataBean.toString());
											String rowStr = new String(("rowid1"+"\u2248"+viewDataBean.getSID())
													+"\u222b"+("isread"+"\u2248"+0)
													+"\u222b"+("zhuti"+"\u2248"+viewDataBean.get主题())
													+"\u222b"+("shijian"+"\u2248"+viewDataBean.get日期()+" "+viewDataBean.get时间())
													+"\u222b"+("fajianren"+"\u2248"+viewDataBean.get发件人())
													+"\u222b"+ ("SametimeInfo"+"\u2248"+viewDataBean.getSametimeInfo()));
											Row row = new Row(rowStr);
											tbl_oa.addRow(row);
											tbl_oa.save();
										}
									}
								}

								// Reloading refreshes rows and rowMap from storage before sorting,
								// so the adapter shows the newly saved mails newest first.
								tbl_oa.load();
								sortList();
								adapter.notifyDataSetChanged();
								// isRead is only incremented here, so callers zero it before each
								// request; for example, 3 rows whose isread is not 1 with a
								// totalCount of 45 give the header 收件箱3/45.
								for (Row row : tbl_oa.rows) {
									if (!row.getValue("isread").equals("1")) {
										isRead++;
									}
								}
								t_back_text.setText("收件箱"+isRead+"/"+toatal);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
			);
		}
	}
	/**
	 * Waits 1500 ms, then works out how many mails have been requested as loaded = max(start,1) -
	 * 1 + limt, since the server's start counts from 1. With toatal 45, the first page (start 0,
	 * limt 20) gives loaded 20, so start becomes 21 with limt 20. Next, loaded is 40 and only 5
	 * remain, so start becomes 41 with limt 5. Then loaded is 45 and the all-loaded toast shows.
	 */
	@Override
	public void onLoad() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Log.e("toatal",""+toatal);
				isRead=0;
				int loaded=Math.max(start,1)-1+limt;//已请求到第几封（服务器的start从1起）
				if (loaded < toatal){
					if (toatal-loaded<20){
						start=loaded+1;
						limt=toatal-loaded;
						sendRowSrv();

					}else {
						start=loaded+1;
						limt=20;
						sendRowSrv();
					}
					// loadComplete is called as soon as the request is sent, not when its response
					// arrives.
					listView.loadComplete();

				}else {
					Toast.makeText(EmailListActivity.this,"已加载全部数据",Toast.LENGTH_SHORT).show();
					listView.loadComplete();
				}

				//接口调用，上拉加载更多数据
			}
		}, 1500);
	}

	/**
	 * Pull-down refresh restarts at the first 20 mails but, unlike the refresh button, keeps the
	 * table and emailBeanList, so only mails whose SID is not yet stored become new rows.
	 */
	@Override
	public void PullLoad() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				start=0;
				limt=20;
				isRead=0;
				sendRowSrv();
				listView.loadComplete();
				//接口调用，下拉刷新
			}
		}, 1500);
	}
	/**
	 * Listens for six actions; the receiver is unregistered in onDestroy.
	 */
	private void regBoard() {
		oaReceiver = new OAReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.OA");
		filter.addAction("iHN.chng.com.cn.OA_Handle");
		filter.addAction("iHN.chng.com.cn.daiban.delRow");
		filter.addAction("iHN.chng.com.cn.General.delRow");
		filter.addAction("iHN.chng.com.cn.OA_PWD");
		filter.addAction("iHN.chng.com.cn.Action_Exit_Activity1");
		registerReceiver(oaReceiver, filter);
	}
	class OAReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("iHN.chng.com.cn.OA_PWD".equals(intent.getAction())) {
				// isCurrentActivity is true only between onResume and onPause, so a password
				// broadcast re-runs the login check only while this screen is in front.
				if (isCurrentActivity) {// 是否是当前Activity
					if (isGetList) {
						isGetList = canGetList();
					}
					showPwdDiglog();
				}
			} else if ("iHN.chng.com.cn.daiban.delRow".equals(intent
					.getAction())) {
				initAdapter();
				
			} else if ("iHN.chng.com.cn.Action_Exit_Activity1".equals(intent.getAction())) {
				// oaSet2 is cleared and reloaded from storage; if the password table then has no
				// rows, the list is emptied and the user is sent to login.
				Set set = MyApplication.oaSet2;
				set.clear();
				set.load();
				if (tbl_pwd.rows.size()==0){
					emailBeanList.clear();
					initAdapter();
					showPwdDiglog();
				}
				
			} else if ("iHN.chng.com.cn.General.delRow".equals(intent
					.getAction())) {
				String setName = intent.getStringExtra("setName");
				String tbltName = intent.getStringExtra("tblName");
				// Only deletions from table oalist in set OASET2 rebind the list.
				if ("OASET2".equals(setName) && "oalist".equals(tbltName)) {
					initAdapter();
				}
			} else {
				// The remaining actions re-enable canUpdate and rebind the list.
				if (!canUpdate) {
					canUpdate = true;
				}
				initAdapter();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isCurrentActivity = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isCurrentActivity = false;
	}

	@Override
	protected void onStop() {
		// The warning is shown before super.onStop whenever the app is no longer in the
		// foreground.
		if (!AntiHijackingUtil.isAppInForeground(this)) {
			Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (oaReceiver != null) {
			unregisterReceiver(oaReceiver);
		}
		handler.removeMessages(HANDER_WHAT);
	}
	/**
	 * Maps a row's state through the action table keyed by adocid. An action row with state req
	 * gives req, any other action state gives res, and no action row gives req; an empty state is
	 * returned as it is.
	 */
	private String getListState(Row row) {
		String state = row.getValue("state");
		if (!TextUtils.isEmpty(state)) {
			String adocid = row.getValue("adocid");
			Row actionRow = tbl_action.rowMap.get(adocid);
			if (actionRow != null) {
				String status = actionRow.getValue("state");
				if (status.equals("req")) {// 请求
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

	/**
	 * The adapter is handed tbl_oa.rows itself, so sorting that list in place reorders what is
	 * shown; later calls only re-sort, re-wire clicks and reattach.
	 */
	private void initAdapter() {
		if (adapter == null) {
			sortList();
			adapter = new EmailListAdapter(EmailListActivity.this,tbl_oa.rows);
			itemClick();
			listView.setAdapter(adapter);
		} else {
			itemClick();
			sortList();
			listView.setAdapter(adapter);
		}
	}
	private void sortList() {
		// Sorts newest first: time1 5000 and time2 3000 return -1, so r1 goes ahead. A row with no
		// time compares equal to any other row.
		Collections.sort(tbl_oa.rows, new Comparator<Row>() {// 按时间降序
					@Override
					public int compare(Row r1, Row r2) {
						String t1 = getRightTime(r1);
						String t2 = getRightTime(r2);
						if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2)) {
							return 0;
						}
						long time1 = DateTool.toMillis(t1, DateTool.DEFAULT_FORMAT);
						long time2 = DateTool.toMillis(t2, DateTool.DEFAULT_FORMAT);
						return time1 > time2 ? -1 : time1 == time2 ? 0 : 1;
					}
				});
	}
	/**
	 * Splits text on the row separator and builds one Row per piece, keeping the raw piece in
	 * rowStr.
	 */
	public ArrayList<Row> getRows(String text) {
		String[] longTextArray = text.split(Separator.row);
		ArrayList<Row> al = new ArrayList<Row>();
		for (String temp : longTextArray) {
			Row row = new Row(temp);
			row.rowStr = temp;
			al.add(row);
		}
		return al;
	}
	/**
	 * A row gets a red dot when its rowid1 is missing from the old set or its old isread value is
	 * anything other than 1.
	 */
	private boolean haveRedDot(HashMap<String, Row> oldSet, Row newRow) {
		Row oldRow = oldSet.get(newRow.getValue("rowid1"));
		if (oldRow == null) {
			return true;
		} else {
			String isRead = oldRow.getValue("isread");
			return !isRead.equals("1");
		}
	}

	private void itemClick() {
		if (adapter == null) {
			return;
		}
		// A tap marks the mail read in the table and saves it before opening the detail screen, so
		// the unread count recomputed in onActivityResult already leaves it out.
		adapter.setOnItemStringClick(new OnItemEmailBeanClick() {
			@Override
			public void onItemStringClick(Row row) {
				tbl_oa.rowMap.get(row.getValue("rowid1")).setValue("isread","1");
				tbl_oa.save();
				Intent intent = new Intent(EmailListActivity.this, EmailDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("str", row.rowStr);
				bundle.putString("db",db);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQESR_OA_DETAIL);
			}
		});
	}
	/**
	 * Returns the shijian value passed through DateTool.formatTime, or the empty value unchanged
	 * so that the comparator treats it as equal.
	 */
	private String getRightTime(Row row) {//获取时间
		String sendTime = row.getValue("shijian");
		if (TextUtils.isEmpty(sendTime)) {
			sendTime = row.getValue("shijian");
		}
		return TextUtils.isEmpty(sendTime) ? sendTime : DateTool
				.formatTime(sendTime);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a detail screen refreshes pending items, re-sorts the list and recounts
		// unread rows for the header and the badge; resultCode is not checked.
		if (requestCode == REQESR_OA_DETAIL) {
			DaiBanUtil.refresh();
			initAdapter();
			isRead = 0;
			for (Row row : tbl_oa.rows) {
				if (!row.getValue("isread").equals("1")) {
					isRead++;
				}
			}
			t_back_text.setText("收件箱"+isRead+"/"+toatal);
			BadgeUtil.updateBadge(EmailListActivity.this);
		}
		//获取邮件密码
		if (requestCode == REQESR_OA_PWD) {
			// After the login screen the password row is re-read. Status 1 triggers the first list
			// request, any other status only shows a failure message, and a missing row does
			// nothing further.
			isFrist = true;
			Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
			tbl.load();
			Row row = tbl.rowMap.get(MyApplication.macAddress);
			if (row != null) {
				if (tbl.rows.size() > 0) {
					String status = row.getValue("status");
					if (status != null && status.equals("1")) {
						Toast.makeText(EmailListActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						sendRowSrv();
					} else {
						Toast.makeText(EmailListActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			Log.e("sendRowSrv", "sendRowSrv");
		}
	}
	/**
	 * Always returns all, so canGetList is always true.
	 */
	private String getReqtype() {
		return "all";
	}
}
