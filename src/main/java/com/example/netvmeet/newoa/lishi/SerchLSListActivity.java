/*
 * Shows a paged list of finished OA items fetched over a socket once a stored password session is
 * valid, caching each item as a row in the local "oalist" table and always drawing the list from
 * that table. onCreate goes through showPwdDiglog, which either requests the first page at once or
 * opens a password dialog whose result starts the request. sendRowSrv sends an XML request,
 * decodes the GB18030 reply, parses each viewentry into an EmailBean, saves unseen items, stores
 * the server total under the device MAC key and rebuilds the adapter. onLoad, PullLoad and the
 * refresh button move the shared start/limt window within total, and broadcasts trigger rebuilds.
 */
package com.example.netvmeet.newoa.lishi;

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
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.activity.PwdDilogActivity3;
import com.example.netvmeet.newoa.adapter.OASerchListAdapter;
import com.example.netvmeet.newoa.bean.EmailBean;
import com.example.netvmeet.newoa.onclick.OnItemStringClick23;
import com.example.netvmeet.oldOA.activity.OAHandlerUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements the custom list view's load listener so its scroll-to-end and pull gestures reach
 * onLoad and PullLoad.
 */
public class SerchLSListActivity extends BaseActivity implements View.OnClickListener,
		MyListViewUtils.LoadListener {
	/**
	 * tbl_oa is the cached "oalist" table, keyed by each item's unid; initAdapter reloads it from
	 * storage every time, so rows saved by the network callback show up on the next rebuild.
	 */
	private Tbl tbl_oa, new_tbl_oa;
	private MyListViewUtils listView;
	/**
	 * The same list instance is cleared and refilled on each rebuild, so an existing adapter sees
	 * the new contents through notifyDataSetChanged.
	 */
	private ArrayList<Row> rows;
	private OASerchListAdapter adapter;
	private String ListType1;
	private TextView empty_tv;
	private String fjbs;
	private TextView emptyTv;
	private String token;
	private Tbl tbl_url, tbl_action;
	private boolean isGetList;
	private RecyclerView recyclerView;
	/**
	 * Server-reported item count; read from the "url" table in onCreate, replaced by every
	 * successful reply and used as the paging bound.
	 */
	private int total;
	/**
	 * Cleared after every reply and set back to true by the handler below 10 seconds later, or at
	 * once by a list broadcast.
	 */
	private boolean canUpdate = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDER_WHAT) {
				canUpdate = true;
			}
		}
	};
	private static final int HANDER_WHAT = 402;
	private String TAG = "MySeOAList1Activity11";
	private OAReceiver oaReceiver;
	private boolean isCurrentActivity = true;
	public static final int REQESR_OA_DETAIL = 293;
	public static final int REQESR_OA_PWD = 294;
	public static final int REQUSET_DETAIL2 = 946;
	private static final int REQUSET_DETAIL3 = 957;
	private EmailBean itemBean;
	private Tbl tbl_pwd;
	private List<EmailBean> emailBeanList = new ArrayList<>();
	/**
	 * Offset and page size of the next request; the refresh button and PullLoad put them back to 0
	 * and 20.
	 */
	private int start = 0;
	private int limt = 20;
	private int isFristGet = 0;
	public static final int MSG_DOWN_FAIL = 2;
	/**
	 * Retry counter for expired sessions: first failure makes it 1 and retries, a second makes it
	 * 2 and retries, and that retry sees 2 > 1, resets to 0 and sends nothing.
	 */
	private int count = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DOWN_FAIL:
					initAdapter();
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_close_tab_item1);
		initView();
		// Set before any user action so the caller gets RESULT_OK unless the back button replaces
		// it.
		setResult(RESULT_OK);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(10);
		ListType1 = "办毕";
		regBoard();
		// Must follow initView, because the reply callback calls initAdapter, which needs
		// listView.
		showPwdDiglog();
		//得到当前数据的总数量
		tbl_url = MyApplication.oaLsSet.getTable("url");
		tbl_url.load();
		Row row = tbl_url.rowMap.get(MyApplication.macAddress);
		if (row != null) {
			// parseInt throws if the stored count is missing or not an integer.
			total = Integer.parseInt(row.getValue("count"));
		}
	}

	/**
	 * True only when no rows are shown; rows must already exist, so initAdapter has to have run
	 * first.
	 */
	private boolean canGetList() {
		return getReqtype().equals("all");
	}

	/**
	 * A status of "1" on the device's stored password row lets the request go out at once after
	 * emptying the cache; any other status or no row opens the password dialog, whose result comes
	 * back through onActivityResult.
	 */
	private void showPwdDiglog() {
		tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
		tbl_pwd.load();
		Row pwdRow = tbl_pwd.rowMap.get(MyApplication.macAddress);
		tbl_oa = MyApplication.oaLsSet.getTable("oalist");
		tbl_oa.load();
		if (pwdRow != null && pwdRow.getValue("status").equals("1")) {
			tbl_oa.rows.clear();
			tbl_oa.save();
			tbl_oa.load();
			sendPwdRow();
		} else {
			Intent intent = new Intent(this, PwdDilogActivity3.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQESR_OA_PWD);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.t_back:
				// Gives the caller result code REQUSET_DETAIL2 instead of the RESULT_OK set in
				// onCreate.
				Intent data = new Intent(this, DaiBanActivity.class);
				setResult(REQUSET_DETAIL2, data);
				break;
			case R.id.t_head:
				// The icon spins for 500 ms, and after the same delay the cache is emptied and the
				// first page is requested again.
				t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tbl_oa.rows.clear();
						tbl_oa.save();
						tbl_oa.load();
						start = 0;
						limt = 20;
						sendPwdRow();
					}
				}, 500);
				break;
			default:
				break;
		}
	}

	/**
	 * Without network only a toast is shown and the cache is left as it is; otherwise the cache is
	 * emptied so only fresh pages fill it.
	 */
	private void sendPwdRow() { //密码通过之后
		if (!NetTools.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		tbl_oa.rows.clear();
		tbl_oa.save();
		tbl_oa.load();
		sendRowSrv(start, limt);
	}

	/**
	 * The parameters shadow the fields of the same name; callers move the fields before calling,
	 * and this method never changes them.
	 */
	private void sendRowSrv(int start,int limt) {//发送请求数据的 请求
		if (count > 1) {
			count = 0;
			return;
		}
		Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
		tbl.load();
		Row pwdRow = tbl.rowMap.get(MyApplication.macAddress);
		// The password row is read again on every request; with no usable session the dialog is
		// started without a result code, so no request follows from it here.
		if (pwdRow == null || !pwdRow.getValue("status").equals("1")) {
			Intent intent = new Intent(this, PwdDilogActivity3.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return;
		}
		token = pwdRow.getValue("sessionid");  //sessionid
		final String webservice = pwdRow.getValue("webservice");
		if (token == null) {
			return;
		}
		// The new connection value is put into the request XML; if it is null nothing is sent and
		// the list stays as it is.
		final String reConnect = EmailHelpers.reLogin();  //重新获取一个连接
		if (reConnect == null) {
			return;
		}
		String strXml = Hepers.ListXml(reConnect, ListType1, start, limt, webservice);        //请求数据的xml
		SocketClient.getInstance().fetchBytes(strXml, new BytesResponseCallback<byte[]>() {
			@Override
			public void onSuccess(byte[] stringData) {
				try {
					String resStr = new String(stringData , "GB18030");
					Log.e("resStrsd", resStr);
					// A reply carrying "total=" is taken as a list; any other reply is handled as
					// an expired session in the else branch.
					boolean contains = resStr.contains("total=");
					if (contains) {
						count = 0;
						// The body starts after the first blank line; if there is none, indexOf
						// gives -1 and parsing starts at the fourth character.
						String xml = resStr.substring(resStr.indexOf("\r\n\r\n") + 4);         //响应的数据
						//建造的xml文档
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new StringReader(xml)));
						Element fulrEl = document.getDocumentElement();
						String number = fulrEl.getAttribute("total");
						total = Integer.parseInt(number);
						NodeList viewentries = fulrEl.getElementsByTagName("viewentry");
						for (int b = 0; b<viewentries.getLength(); b++ ) {
							itemBean = new EmailBean();//封装数据
							Element viewentry = (Element) viewentries.item(b);
							String unid = viewentry.getAttribute("unid");      //unid
							itemBean.setUnid(unid);
							itemBean.setState("1");
							NodeList entrydatas = viewentry.getChildNodes();
							for (int a = 0; a<entrydatas.getLength(); a++) {
								if (entrydatas.item(a).getNodeType() == Node.ELEMENT_NODE) {
									Element entrydata = (Element) entrydatas.item(a);
									String name = entrydata.getAttribute("name");
									// The title text holds HTML; the regex takes the text between
									// an opening anchor tag and the next '<', so "<a
									// href=x>Plan</a>" gives "Plan", and with several anchors the
									// last one wins. The raw value becomes the content.
									if (name.equals("【文件标题】")) {  //主题名称
										NodeList children1 = entrydata.getChildNodes();
										for (int k = 0; k<children1.getLength(); k++) {
											if (children1.item(k).getNodeType() == Node.ELEMENT_NODE) {
												Element text1 = (Element) children1.item(k);
												String nodeName1 = text1.getNodeName();
												if (nodeName1.equals("text")) {
													Node item1 = text1.getFirstChild();
													String nodeValue1 = item1 != null ? item1.getNodeValue() : null;
													Log.e("nodeValuewww", String.valueOf(nodeValue1));
													if (nodeValue1 != null) {
														String regex = "<a.*?>([\\s\\S]*?)<";
														Pattern pattern = Pattern.compile(regex);
														Matcher matcher = pattern.matcher(nodeValue1);
														while (matcher.find()) {
															String group1 = matcher.group(1);
															itemBean.setName(group1);//主题
														}
													} else {
														itemBean.setName("");
													}
													itemBean.setContent(nodeValue1);       //主题的内容
												}
											}
										}
									}
									// The handle-time column comes as "FLDHANDLETIME" or
									// "fldHandleTime"; the lower-case form only supplies anchor
									// text, which overwrites the name, while the upper-case form
									// in the else branch supplies the time.
									if (!name.contains("FLDHANDLETIME")) {
										if (name.contains("fldHandleTime")) {  //处理期限  办毕为FLDHANDLETIME 其它为   fldHandleTime 两种格式的不一样
											NodeList children1 = entrydata.getChildNodes();
											for (int k = 0; k<children1.getLength(); k++) {
												if (children1.item(k).getNodeType() == Node.ELEMENT_NODE) {
													Element text1 = (Element) children1.item(k);
													String nodeName1 = text1.getNodeName();
													if (nodeName1.equals("text")) {
														Node item1 = text1.getFirstChild();
														String nodeValue1 = item1 != null ? item1.getNodeValue() : "";
														String regex = "<a.*?>([\\s\\S]*?)<";
														Pattern pattern = Pattern.compile(regex);
														Matcher matcher = pattern.matcher(nodeValue1);
														while (matcher.find()) {
															String group1 = matcher.group(1);
															itemBean.setName(group1);//主题
														}
													}
												}
											}
										}
										// The "$2" column gives the time: with a td tag the text
										// after the last td up to '<' is used, so "<td
										// align=c>A1</td>" gives "A1"; otherwise the raw text is
										// kept.
										if (name.equals("$2")) {
											NodeList children1 = entrydata.getChildNodes();
											for (int k = 0; k<children1.getLength(); k++) {
												if (children1.item(k).getNodeType() == Node.ELEMENT_NODE) {
													Element text1 = (Element) children1.item(k);
													String nodeName1 = text1.getNodeName();
													if (nodeName1.equals("text")) {
														Node item1 = text1.getFirstChild();
														String nodeValue1 = item1 != null ? item1.getNodeValue() : "";
														if (nodeValue1.contains("td")) {
															String regex = "<td.*?>([\\s\\S]*?)<";
															Pattern pattern = Pattern.compile(regex);
															Matcher matcher = pattern.matcher(nodeValue1);
															while (matcher.find()) {
																String group1 = matcher.group(1);
																itemBean.setTime(group1);//处理期限
															}
														} else {
															itemBean.setTime(nodeValue1);
														}
													}
												}
											}
										}
									} else {
										// Raw text is used as the time, or an empty string when
										// the text element has no child.
										if (name.equals("FLDHANDLETIME")) {
											NodeList children1 = entrydata.getChildNodes();
											for (int k = 0; k<children1.getLength(); k++) {
												if (children1.item(k).getNodeType() == Node.ELEMENT_NODE) {
													Element text1 = (Element) children1.item(k);
													String nodeName1 = text1.getNodeName();
													if (nodeName1.equals("text")) {
														String nodeValue2 = text1.getFirstChild() != null ? text1.getFirstChild().getNodeValue() : "";
														itemBean.setTime(nodeValue2);
													}
												}
											}
										}
									}
									// The document number is set only when the text node has a
									// value; otherwise it is left unset.
									if (name.equals("fldWH")) {
										NodeList children1 = entrydata.getChildNodes();
										for (int k = 0; k<children1.getLength(); k++) {
											if (children1.item(k).getNodeType() == Node.ELEMENT_NODE) {
												Element text1 = (Element) children1.item(k);
												String nodeName1 = text1.getNodeName();
												if (nodeName1.equals("text")) {
													if (text1.getFirstChild() != null) {
														if (text1.getFirstChild().getNodeValue() != null) {
															String nodeValue2 = text1.getFirstChild().getNodeValue();
															itemBean.setWenhao(nodeValue2);//文号
														}
													}
												}
											}
										}
									}
								}
							}
							emailBeanList.add(itemBean);
							//判断是否已经存入---
							if (!tbl_oa.rowMap.containsKey(unid)) {
								String rowStr = new String("rowid1≈" + unid   //user_rowid唯一id
										+ "∫wenhao≈" + itemBean.getWenhao() + "∫zhuti≈" + itemBean.getName() + "∫shijian≈" +itemBean.getTime()
										+ "∫state≈" + "" + "∫content≈" + itemBean.getContent() );
								Row row = new Row(rowStr);
								tbl_oa.addRow(row);
								tbl_oa.save();
							}
						}
						if (isFristGet == 0) {
							isFristGet = 1;
						}
						// The total is stored under the device MAC key so onCreate can read it
						// back on the next launch.
						String rowStr = new String("rowid1≈" + MyApplication.macAddress + "∫count≈"   //user_rowid唯一id
								+ total );
						Row row = new Row(rowStr);
						tbl_url.addRow(row);
						tbl_url.save();
						initAdapter();
					} else {
						// 会话失效时重新登录后再请求一次
						if (EmailHelpers.reLogin() != null) {
							count++;
							sendRowSrv(0, 20);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				canUpdate = false;
				handler.sendEmptyMessageDelayed(HANDER_WHAT, 10000);
				initAdapter();
			}

		});
	}

	@Override
	public void onLoad() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (start + limt < total) {
					if (total - start - limt < 20) {
						start = start + limt;
						limt = total - start;
						sendRowSrv(start, limt);
					} else {
						start = start + limt;
						limt = 20;
						sendRowSrv(start, limt);
					}
					listView.loadComplete();
				} else if (limt == total) {
					Toast.makeText(SerchLSListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
					listView.loadComplete();
				}else {
					Toast.makeText(SerchLSListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
					listView.loadComplete();
				}
			}
		}, 1500);
	}

	@Override
	public void PullLoad() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (limt < total) {
					start = 0;
					limt = 20;
					sendRowSrv(start, limt);
				}
				listView.loadComplete();
			}
		}, 1500);
	}

	/**
	 * Covers five actions, all handled by OAReceiver; the receiver is unregistered in onDestroy.
	 */
	private void regBoard() {
		oaReceiver = new OAReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.OA");
		filter.addAction("iHN.chng.com.cn.OA_Handle");
		filter.addAction("iHN.chng.com.cn.daiban.delRow");
		filter.addAction("iHN.chng.com.cn.General.delRow");
		filter.addAction("iHN.chng.com.cn.OA_PWD");
		registerReceiver(oaReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isCurrentActivity = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, password broadcasts no longer reopen the dialog.
		isCurrentActivity = false;
	}

	@Override
	protected void onStop() {
		if (!AntiHijackingUtil.isAppInForeground(this)) {
			Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG)
					.show();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (oaReceiver != null) {
			unregisterReceiver(oaReceiver);
		}
		// Removes the pending canUpdate message so the handler does not fire after the activity is
		// gone.
		handler.removeMessages(HANDER_WHAT);
	}

	/**
	 * An empty state is returned unchanged, which is the case for rows saved by sendRowSrv;
	 * otherwise the action row for adocid decides it: "req" when that row is missing or its state
	 * is "req", and "res" otherwise.
	 */
	private String getListState(Row row) {
		String state = row.getValue("state");
		if (!TextUtils.isEmpty(state)) {
			String tag = row.getValue("adocid");
			Row actionRow = tbl_action.rowMap.get(tag);
			if (actionRow != null) {
				if (actionRow.getValue("state").equals("req")) {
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

	private void initAdapter() {  //初始化数据
		tbl_oa = MyApplication.oaLsSet.getTable("oalist");
		tbl_oa.load();
		if (rows == null) {
			rows = new ArrayList<>();
		} else {
			rows.clear();
		}
		// With an empty table, a new adapter over an empty list replaces any old one and click
		// handling is attached again.
		if (tbl_oa.rows.size() == 0) {
			adapter = new OASerchListAdapter(this, rows);
			listView.setAdapter(adapter);
			itemClick();
		} else {
			for (Row row : tbl_oa.rows) {
				// Rows that have a message other than "OK" are left out of the list.
				if (!TextUtils.isEmpty(row.getValue("message"))
						&& !row.getValue("message").equals("OK")) {
					continue;
				}
				String state = getListState(row);
				// The state is written into the cached row object itself, not only into the list.
				row.setValue("state", state);
				rows.add(row);
			}
			// Sorted before the adapter is created or notified, so the first draw is already in
			// order.
			sortList();
			if (adapter == null) {
				adapter = new OASerchListAdapter(this, rows);
				listView.setAdapter(adapter);
				itemClick();
			} else {
				adapter.notifyDataSetChanged();
			}
			if (tbl_oa.rows.size() == 0) {
				listView.setEmptyView(empty_tv);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each piece split by Separator.row becomes a Row that keeps its raw string; an empty input
	 * still gives one row.
	 */
	public ArrayList<Row> getRows(String ListS) {
		String[] rowStr = ListS.split(Separator.row);
		ArrayList<Row> rows = new ArrayList<>();
		Row row;
		for (int i = 0; i < rowStr.length; i++) {
			row = new Row(rowStr[i]);
			row.rowStr = rowStr[i];
			rows.add(row);
		}
		return rows;
	}

	private void sortList() {
		Collections.sort(rows, new Comparator<Row>() {

			@Override
			public int compare(Row row1, Row row2) {
				String time1 = getRightTime(row1);
				String time2 = getRightTime(row2);
				if (!TextUtils.isEmpty(time1) && !TextUtils.isEmpty(time2)) {
					long millis1 = DateTool.toMillis(time1, DateTool.DEFAULT_FORMAT);
					long millis2 = DateTool.toMillis(time2, DateTool.DEFAULT_FORMAT);
					return millis2 > millis1 ? 1 : millis2 < millis1 ? -1 : 0;
				}
				return 0;
			}

		});
	}

	/**
	 * A red dot is shown when the row is missing from the map or its isread value is not "1".
	 */
	private boolean haveRedDot(HashMap<String, Row> tag, Row row) {
		Row oaRow = tag.get(row.getValue("rowid1"));
		if (oaRow == null) {
			return true;
		}
		return !oaRow.getValue("isread").equals("1");
	}

	private void itemClick() {
		if (adapter != null) {
			adapter.setOnItemStringClick(new OnItemStringClick23() {
				@Override
				public void onItemStringClick(String rowId, String fjbs) {
					if (OAHandlerUtil.hasPwdRecordBackup()) {
						Intent intent = new Intent(SerchLSListActivity.this,
								SerchlSlInfoActivity.class);
						intent.putExtra("rowid1", rowId);
						intent.putExtra("dealFinish", false);
						startActivityForResult(intent, REQESR_OA_DETAIL);
					} else {
						isGetList = canGetList();
						showPwdDiglog();
					}
				}
			});
		}
	}

	/**
	 * An empty shijian is returned as is; a present one is normalized by formatTime before
	 * sortList parses it with DEFAULT_FORMAT.
	 */
	private String getRightTime(Row row) {
		String time = row.getValue("shijian");
		if (TextUtils.isEmpty(time)) {
			time = row.getValue("shijian");
		} else {
			time = DateTool.formatTime(time);
		}
		return time;
	}

	private void initData() {
		tbl_oa = MyApplication.oaLsSet.getTable("oalist");
		tbl_oa.load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the detail screen reloads the list and sends the OA broadcast; this
		// activity's own receiver also gets that broadcast and rebuilds the list once more.
		if (requestCode == REQESR_OA_DETAIL) {
			Intent intent = new Intent();
			intent.setAction("iHN.chng.com.cn.OA");
			initData();
			initAdapter();
			sendBroadcast(intent);
			BadgeUtil.updateBadge(this);
		}
		// The request goes out whatever result code the password dialog returned; sendRowSrv
		// checks the session itself.
		if (requestCode == REQESR_OA_PWD) {
			ListType1 = "办毕";
			sendRowSrv(start, limt);  //发送请求数据的 请求
		}
	}

	private void initView() {
		t_back_text.setText("已办待收");
		listView = (MyListViewUtils) findViewById(R.id.list_view);
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		empty_tv.setText(R.string.empty);
		listView.setEmptyView(empty_tv);
		listView.setVisibility(View.GONE);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		// Registers this activity for the list view's load and pull callbacks.
		listView.setInteface(this);
	}

	/**
	 * "add" while any row is shown, "all" when the list is empty.
	 */
	private String getReqtype() {
		String type;
		if (rows.size() > 0) {
			type = "add";
		} else {
			type = "all";
		}
		return type;
	}

	class OAReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Acts only while this activity is in the foreground; isGetList is refreshed only if
			// it was already set.
			if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
				if (isCurrentActivity) {
					if (isGetList) {
						isGetList = canGetList();
					}
					showPwdDiglog();
				}
			}else if("iHN.chng.com.cn.daiban.delRow".equals(action)){
				initAdapter();
			} else if ("iHN.chng.com.cn.General.delRow".equals(action)) {
				String setName = intent.getStringExtra("setName");
				String tblName = intent.getStringExtra("tblName");
				if ("OASETLS".equals(setName) && "oalist".equals(tblName)) {
					initData();
					initAdapter();
				}
			} else {
				if (!canUpdate) {
					canUpdate = true;
				}
				initAdapter();
			}
		}
	}
}
