/*
 * Shows legal-approval entries from the local "fawulist" table and refills that table from a
 * remote web page. onCreate binds an adapter over the table's rows and then checks the "oapwdlist"
 * row keyed by this device's MAC address: status "1" starts a network reload, otherwise a password
 * dialog opens and its result (request 294) resumes loading. fetchPage sends a navigate request on
 * a worker thread and turns the reply's hidden inputs into form parameters. It then posts a second
 * request whose decoded reply parseRows splits into saved rows. Session ids captured from that
 * reply go to the detail screen when an item is tapped (request 293).
 */
package com.example.netvmeet.newfawu;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.newemail.OnItemEmailBeanClick;
import com.example.netvmeet.newerp.ERPHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.bean.EmailBean;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DaiBanUtil;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FWListActivity extends BaseActivity implements View.OnClickListener, MyListViewUtils.LoadListener {

	/**
	 * Local store of list entries; the adapter is built over the rows list this table holds when
	 * the adapter is first created.
	 */
	private Tbl fawuTable;
	private TextView emptyView;
	private MyListViewUtils listView;
	private FWListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_close_tab_item);
		initViews();
		// Callers see RESULT_OK unless a later setResult replaces it, as the back button does with
		// 946.
		setResult(RESULT_OK);
		NotificationManager nMgr = (NotificationManager) this
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		// Clears any shown notification with id 10 when the list opens.
		nMgr.cancel(10);
		fawuTable = MyApplication.fawuSet.getTable("fawulist");
		fawuTable.load();
		// Cached rows are bound first; checkLoginAndLoad may then clear them and fetch fresh ones.
		bindAdapter();

		checkLoginAndLoad();
	}

	/**
	 * The first call sorts and then creates the adapter. Later calls, such as after returning from
	 * the detail screen, re-sort and reattach the same adapter so the list redraws with updated
	 * read flags.
	 */
	private void bindAdapter() {
		if (adapter == null) {
			sortRowsByTime();
			adapter = new FWListAdapter(this, fawuTable.rows);
			setItemClickListener();
			listView.setAdapter(adapter);
		} else {
			setItemClickListener();
			sortRowsByTime();
			listView.setAdapter(adapter);
		}
	}

	private void setItemClickListener() {
		if (adapter==null)
			return;
		adapter.setItemClickListener(new OnItemEmailBeanClick() {
			@Override
			public void onItemStringClick(Row row) {
				// The tapped row is looked up again in rowMap by its rowid1, so the read flag is
				// set on the table's own entry before it is saved.
				Row r = fawuTable.rowMap.get(row.getValue("rowid1"));
				r.setValue("isread", "1");
				fawuTable.save();
				Intent intent = new Intent(FWListActivity.this, FWInfoActivity.class);
				intent.putExtra("row", r.rowStr);
				intent.putExtra("sid", sapExtSid);
				intent.putExtra("ndid", sapWdCltWndId);
				intent.putExtra("rowid1", r.getValue("rowid1"));
				// Request 293 makes onActivityResult refresh the pending-work data, rebind the
				// list and update the badge.
				startActivityForResult(intent, 293);
			}
		});

	}

	// newest entries first
	private void sortRowsByTime() {
		// Sorts newest first: if row2's time is later, compare returns 1 and row2 goes before
		// row1. Any pair where one time is empty compares equal.
		Collections.sort(fawuTable.rows, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareRows((Row) o1, (Row) o2);
			}

			public int compareRows(Row row1, Row row2) {
				String time1 = getFormattedTime(row1);
				String time2 = getFormattedTime(row2);

				if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
					return 0;
				}

				// Both strings must parse with DateTool.DEFAULT_FORMAT after getFormattedTime has
				// passed them through DateTool.formatTime.
				long timestamp1 = DateTool.toMillis(time1, DateTool.DEFAULT_FORMAT);
				long timestamp2 = DateTool.toMillis(time2, DateTool.DEFAULT_FORMAT);

				int result = 0;

				if (timestamp2 > timestamp1) {
					result = 1;
				} else if (timestamp2 < timestamp1) {
					result = -1;
				}
				return result;
			}
		});
	}

	/**
	 * Returns the "shijian" value run through DateTool.formatTime, or the empty or null value
	 * unchanged, which the comparator treats as equal to anything.
	 */
	private String getFormattedTime(Row row) {

		String rawTime = row.getValue("shijian");

		if (TextUtils.isEmpty(rawTime)) {
			rawTime = row.getValue("shijian");
		} else {
			rawTime = DateTool.formatTime(rawTime);
		}
		return rawTime;
	}

	@SuppressWarnings("unchecked")
	private void checkLoginAndLoad() {

		// The login state is the row for this device's MAC address.
		oaPwdTable = MyApplication.fawuSet.getTable("oapwdlist");
		oaPwdTable.load();
		Row row = oaPwdTable.rowMap.get(MyApplication.macAddress);
		if (row != null && (row.getValue("status").equals("1"))) {
			// The table is emptied and saved before the refetch, so stale entries do not survive
			// on disk.
			fawuTable.rows.clear();
			fawuTable.save();
			fawuTable.load();
			reloadFromNetwork();
		} else {
			Intent intent = new Intent(this, FWPwdDilogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// onActivityResult handles request 294 by re-reading the table and reloading only when
			// status has become "1".
			startActivityForResult(intent, 294);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 293) {
			DaiBanUtil.refresh();
			bindAdapter();
			BadgeUtil.updateBadge(this);
		}
		if (requestCode == 294) {
			oaPwdTable.load();
			Row row = oaPwdTable.rowMap.get(MyApplication.macAddress);
			if (row != null && row.getValue("status").equals("1")) {
				reloadFromNetwork();
			}
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_back:
			// Result code 946 is returned to the caller on back.
			setResult(946, new Intent(this, DaiBanActivity.class));
			break;
		case R.id.t_head:
			// The refresh button drops the cache and fetches again.
			fawuTable.rows.clear();
			fawuTable.save();
			fawuTable.load();
			reloadFromNetwork();
			break;
		default:
			break;
		}
	}

	/**
	 * Without a network it only shows a toast and leaves the current rows alone.
	 */
	private void reloadFromNetwork() {
		if (!NetTools.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
		} else {
			fawuTable.rows.clear();
			fawuTable.save();
			fawuTable.load();
			// again counts session-expiry retries. fetchPage returns at once when it exceeds 1, so
			// a reload makes the first attempt plus at most one retry.
			again = 0;
			fetchPage();
		}
	}

	private Tbl oaPwdTable;
	private String sessionId;
	private ArrayList<Row> rows = new ArrayList<Row>();
	private boolean init=true;
	private String tag = "MySeOAList1Activity11";
	private boolean resume=true;
	private boolean loadmore =false;
	private List<EmailBean> li=new ArrayList<EmailBean>();
	private String category;
	
	/**
	 * total comes from the "count" value of the "url" table in onLoad; off and last mark the
	 * current window, starting at 0 and 20.
	 */
	private int total;
	private int off=0;
	private int last=20;
	private int currentpage = 0;
	private int again=0;
	private String sapExtSid;
	/**
	 * The sap-ext-sid value taken from the hidden inputs in buildFormParams; parseRows stores it
	 * in each new row.
	 */
	private String lastExtSid;
	private String sapWdCltWndId;
	private String sapWdSecureId;

	@SuppressWarnings("unchecked")
	private void fetchPage() {

		if (again>1)
			return;
		Tbl erpPwdTable = MyApplication.fawuSet.getTable("oapwdlist");
		erpPwdTable.load();
		Row row = erpPwdTable.rowMap.get(MyApplication.macAddress);
		// Only a row with status "1" and a non-null sessionid leads to a request.
		if (row != null && row.getValue("status").equals("1")) {
			sessionId = row.getValue("sessionid");
			if (sessionId == null)
				return;
			// Time-based value in milliseconds that is passed into the navigate request.
			String WIDt = "WID" + new Date().getTime() + "&";
			final String requestString =FWHelpers.buildNavigateRequest(sessionId, WIDt);
			// The blocking requests run off the main thread. Any exception, including a failed
			// parse, is caught and printed, and the list stays as it was.
			new Thread(new Runnable() {
				@Override
				public void run() {

					byte[] data = Hepers.Req(requestString);

					try {
						assert (data != null);
						String str = new String(data, "utf-8");
						String formParams = buildFormParams(str);

						// Turns the HTML hex references for ':', '/', '=' and '?' back into the
						// plain characters before the parameters are reused.
						formParams = formParams.replaceAll("&#x3a;", ":").replaceAll("&#x2f;", "/")
								.replaceAll("&#x3d;", "=").replaceAll("&#x3f;", "?");
						if(formParams!=null){
							final String requestString2 = FWHelpers.buildPageBuilderRequest(sessionId, formParams);
							if(requestString2 !=null){
								SocketClient.getInstance().fetchPayload(requestString2,
										new BytesResponseCallback<byte[]>() {
											@Override
											public void onSuccess(byte[] data) {

												String str = new String(data);
												// Escapes a '%' not followed by two hex digits as
												// %25 and '+' as %2B, so URLDecoder neither rejects
												// it nor turns '+' into a space. For example, "50%"
												// becomes "50%25" and decodes back to "50%".
												str = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
												str = str.replaceAll("\\+", "%2B");
												try {
													str = URLDecoder.decode(str, "utf-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// the session has expired: log in again and retry
												if (str.contains("db9")) {
													// A new session is saved to the table, and fetchPage
													// reads it from there. A null session ends the
													// attempt with the list still empty.
													String newSession =FWHelpers.loginAndSaveSession();
													if (newSession != null) {
														again++;
														fetchPage();
													}
												} else {
													String sap_ext_pre = "<input.*?name=\"sap-ext-sid\".*?value=\"([\\s\\S]*?)\"";
													Pattern sap_ext_rex = java.util.regex.Pattern
															.compile(sap_ext_pre);
													Matcher sap_ext_mat = sap_ext_rex.matcher(str);
													// Each loop keeps the last match if the field
													// appears more than once.
													while ((sap_ext_mat.find())) {
														sapExtSid = sap_ext_mat.group(1);
														sapExtSid = sapExtSid.replace("\"", "");
														sapExtSid = ERPHelpers.convertToChinese(sapExtSid);
													}

													String sap_wd_clt_pre = "<input.*?name=\"sap-wd-cltwndid\".*?value=\"([\\s\\S]*?)\"";
													Pattern sap_wd_clt_rex = java.util.regex.Pattern
															.compile(sap_wd_clt_pre);
													Matcher sap_wd_clt_mat = sap_wd_clt_rex.matcher(str);
													while ((sap_wd_clt_mat.find())) {
														sapWdCltWndId = sap_wd_clt_mat.group(1);
														sapWdCltWndId = sapWdCltWndId.replace("\"", "");
													}

													String sap_wd_secure_pre = "<input.*?name=\"sap-wd-secure-id\".*?value=\"([\\s\\S]*?)\"";
													Pattern sap_wd_Secure_rex = java.util.regex.Pattern
															.compile(sap_wd_secure_pre);
													Matcher sap_wd_Secure_mat = sap_wd_Secure_rex.matcher(str);
													while ((sap_wd_Secure_mat.find())) {
														sapWdSecureId = sap_wd_Secure_mat.group(1);
														sapWdSecureId = sapWdSecureId.replace("\"", "");
													}

													// Rows are parsed only in the non-expired branch.
													parseRows(str);
												}

											}

										});
								
							}
							
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		} else {
			Intent intent = new Intent(FWListActivity.this, FWPwdDilogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	// joins the hidden input fields into "name=value&..." up to the field setTableReadOnly
	private String buildFormParams(String str) {

		String returnStr = "";
		String begin = "<input type=\"hidden\" name=\"";
		// pos moves past each value, so every search starts after the previous field.
		int pos = 0;
		while (true) {
			int input_begin = str.indexOf(begin, pos);
			if (input_begin < 0)
				break;
			int name_begin = input_begin + begin.length();
			int name_end = str.indexOf("\"", name_begin);
			// The name runs from the end of the fixed prefix to the next quote. For example,
			// <input type="hidden" name="a" value="b"> adds "a=b&".
			String field_name = str.substring(input_begin, name_end).replace(begin, "");

			// the value is searched from the end of the field's name
			int value_begin = str.indexOf("value=\"", name_end);
			int value_end = str.indexOf("\"", value_begin + "value=\"".length());
			String field_value = str.substring(value_begin, value_end).replace("value=\"", "");
			pos = value_end;

			// Fields from setTableReadOnly onward are left out.
			if (field_name.equals("setTableReadOnly"))
				break;
			returnStr = returnStr + field_name + "=" + field_value + "&";
			if(field_name.equals("sap-ext-sid")){
				lastExtSid=field_value.replaceAll("&#x2a;", "*");
				lastExtSid=field_value;
				Log.e("shuju", "sap-ext-sid");
			}
			if(field_name.equals("sap-wd-cltwndid")){
			}
		}
		// Drops the trailing '&'. If no field was collected, substring(0, -1) throws, and
		// fetchPage's catch absorbs it.
		return  returnStr.substring(0, returnStr.length() -1);
	}

	// reads one list entry per uDat attribute and stores it in the table
	private void parseRows(String str) {

		// A reply without sap-wd-secure-id adds nothing and does not notify the adapter.
		if (str.contains("sap-wd-secure-id")) {
			String sapWdSecureId = extractInputValue("sap-wd-secure-id", str);
			Log.e("sap_ext_sidee", "==");
			int pos = 0;
			while (true) {
				// Each uDat attribute starts one entry, and its other fields are found by
				// searching forward from it.
				int uData_index = str.indexOf("uDat=\"", pos);
				if (uData_index < 0)
					break;

				String uData_pre = "uDat=\"";
				int uData_end = str.indexOf("\"", uData_index + uData_pre.length());
				String uData = str.substring(uData_index, uData_end).replace(uData_pre, "");

				String lsdata1_pre = "lsdata=\"{1:'";
				int lsdata1_begin = str.indexOf(lsdata1_pre, uData_end);
				int lsdata1_end = str.indexOf("'", uData_index + lsdata1_pre.length());

				int preIndex = str.indexOf(lsdata1_pre, uData_end);
				int indexEnd = str.indexOf("'", preIndex + lsdata1_pre.length());
				// The first lsdata value after uDat is read but not stored; the next one, zhuti,
				// becomes the title.
				String jieshourenjibie = str.substring(preIndex, indexEnd).replace(lsdata1_pre, "");

				int zhutiIndex = str.indexOf(lsdata1_pre, indexEnd);
				String zhuti = str.substring(zhutiIndex, str.indexOf("'", zhutiIndex + lsdata1_pre.length()))
						.replace(lsdata1_pre, "");

				String rowInPre = "\" id=\"";
				String rowPost = "\" ct=\"LN\"";
				// The id before ct="LN" is skipped, and the next one is used as rowId, the row's
				// key.
				int firstIdIndex = str.indexOf(rowInPre, lsdata1_end);
				int firstIdEnd = str.indexOf(rowPost, firstIdIndex + rowInPre.length());
				String firstId = str.substring(firstIdIndex, firstIdEnd).replace(rowInPre, "");

				int nextLsdata = str.indexOf(lsdata1_pre, firstIdEnd);
				// The next uDat search starts just past the first id found for this entry.
				pos = str.indexOf("'", firstIdIndex + lsdata1_pre.length());

				int rowIndexOf = str.indexOf(rowInPre, firstIdEnd);
				String rowId = str.substring(rowIndexOf, str.indexOf(rowPost, rowIndexOf + rowInPre.length()))
						.replace(rowInPre, "");

				Log.e("shuju", zhuti + "==" + rowId + "==" + uData);

				// Row text is key≈value pairs joined by ∫, and every new entry starts unread.
				Row r = new Row(
						"rowid1" + '\u2248' + rowId + '\u222b' + "isread" + '\u2248' + "0" + '\u222b'
								+ "zhuti" + '\u2248' + zhuti +'\u222b' + "userData" + '\u2248' + uData +'\u222b'
								 +"isread" + '\u2248' + "0" +'\u222b' + "sap_wd_secure_id" + '\u2248'
								+ sapWdSecureId +'\u222b'+  "sap_ext_sid" + '\u2248' + lastExtSid);



				// The table is saved after each row is added.
				fawuTable.addRow(r);
				fawuTable.save();

			}

			fawuTable.load();
			Log.e("shujuwe", fawuTable.rows.size() + "==");
			// The adapter already exists from onCreate, so this redraws the list with the new
			// rows.
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Returns the text between `name="X" value="` and the next quote. For example, name="k"
	 * value="v" gives "v". The leading text is used as a regex in replaceAll.
	 */
	public static String extractInputValue(final String name, final String text) {


		final String leading = "name=\"" + name + "\" value=\"";

		final int start_pos = text.indexOf(leading);
		final int end_pos = text.indexOf("\"", start_pos + leading.length());
		return text.substring(start_pos, end_pos).replaceAll(leading, "");
	}

	@Override
	public void onLoad() {

		// Runs 1.5 seconds after the list asks for more. The "count" value must be a decimal
		// integer string.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Tbl urlTbl = MyApplication.fawuSet.getTable("url");
				urlTbl.load();
				Row before_row = urlTbl.rowMap.get(MyApplication.macAddress);
				if (before_row != null) {
					String count = before_row.getValue("count");
					total = Integer.parseInt(count);
				}
				if (last < total) {
					// Example: off 0, last 20, total 35 gives off 20 and last 35.
					if (total - last < 20) {
						off = last;
						last = total;
						fetchPage();
					} else {
						off = last;
						last = last + 20;
						fetchPage();
					}
					listView.loadComplete();
				} else if (last == total) {
					category = "在办";
					off = 0;
					last = 20;
					fetchPage();
					listView.loadComplete();
				}else {
					category="在办";
					off = 0;
					last = 20;
					fetchPage();
					if (last < total) {
						if (total - last < 20) {
							// After the reset off is 0, so this makes off 20. For example, with
							// total 35 the window becomes 20 to 35.
							off = (off + 1) * 20;
							last = total;
							fetchPage();
						} else {
							off = (off + 1) * 20;
							last = last + 20;
							fetchPage();
						}
						listView.loadComplete();
					} else {
						Toast.makeText(FWListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
						listView.loadComplete();
					}

				} 
			}
		}, 1500);

	}

	@Override
	public void PullLoad() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A pull resets the window and the retry count only while more entries remain, and
				// it always ends the loading state.
				if (last < total) {
					off = 0;
					last = 20;
					again = 0;
					fetchPage();
				} 
				listView.loadComplete();
			}
		}, 0);

	}

	@Override
	protected void onResume() {

		super.onResume();
		resume=true;
	}

	@Override
	protected void onPause() {

		super.onPause();
		resume = false;
	}

	@Override
	protected void onStop() {

		// Warns the user when the app is no longer in the foreground.
		if (!AntiHijackingUtil.isAppInForeground(this)) {
			Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		currentpage = 0;
	}

	private void initViews() {

		// t_back_text and t_head come from BaseActivity; t_head acts as the refresh button handled
		// in onClick.
		t_back_text.setText("法务审批");
		listView = (MyListViewUtils) findViewById(R.id.list_view);
		emptyView = (TextView) findViewById(R.id.empty_tv);
		emptyView.setText(R.string.empty);
		listView.setEmptyView(emptyView);
		listView.setVisibility(View.GONE);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		// Registers this activity for the list view's onLoad and PullLoad callbacks.
		listView.setInteface(this);
	}

	/**
	 * Created with the activity on the main thread, so message 2 redraws the list there.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
