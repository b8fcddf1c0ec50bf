/*
 * Collects an OA password in a dialog and, on submit or Enter, runs the whole login on a
 * background thread. The thread fetches the mail URL, logs in, and reads the session id from the
 * Set-Cookie header. It then looks up the mail database name and the fldWebOfficeList value and
 * appends the result to the oapwdlist table and the main preferences. onCreate must load both
 * tables before goLogin runs, because the thread appends to and saves them. Every path through the
 * thread ends with setResult(REQESR_OA_PWD, intent) and finish.
 */
package com.example.netvmeet.newoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.LoginBean;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PwdDilogActivity3 extends Activity implements View.OnClickListener {
	private RelativeLayout relme_pwd_edittext_layout;
	private EditText edit;
	private Button submitBtn, cancelBtn;
	private Tbl tbl_pwd, tbl_url, tbl_mine, tbl_oalist, tbl_oamapping;
	public static final int MSG_DOWN_FAIL = 1;
	public static final int MSG_DOWN_FAIL1 = 2;
	/**
	 * Result code handed back to the caller on each exit path of the login thread.
	 */
	public static final int REQESR_OA_PWD = 294;
	private String webservice, fileName, id, db;
	private boolean isGetList, isClearList;
	private boolean isOk = false;

	private NetAndData netAndData;
	private Row reqRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_dilog);
		initView();
		// Both tables come from oaSet2 and are loaded here, so addRow/save in the login thread
		// append to their stored contents.
		tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
		tbl_pwd.load();
		tbl_url = MyApplication.oaSet2.getTable("url");
		tbl_url.load();
		getParams_2();
	}

	private void initView() {
		relme_pwd_edittext_layout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout);
		edit = (EditText) findViewById(R.id.oa_pwd_et);
		edit.setOnKeyListener(onKey);
		cancelBtn = (Button) findViewById(R.id.oa_pwd_cancel);
		submitBtn = (Button) findViewById(R.id.oa_pwd_submit);

		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	private LoginBean loginBean = null;

	private void getParams_2() {
		// Defaults to false; when true, goLogin empties both OA sets before logging in.
		isClearList = getIntent().getBooleanExtra("isClearList1", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oa_pwd_cancel:
			finish();
			break;
		case R.id.oa_pwd_submit:
			goLogin();
			break;
		default:
			break;
		}

	}

	private String emailStr = "";

	private void goLogin() {
		emailStr = edit.getText().toString();
		// Encoding happens only when a listed special character is present: "abc" is sent as is,
		// while "a&b" becomes "a%26b".
		if (isTeshu(emailStr)) {
			emailStr = URLEncoder.encode(emailStr);
		}
		// This check runs before the thread starts; on this path no result is set and the dialog
		// stays open.
		if (!NetTools.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
			return;
		}
		if (isClearList) {
			clearOA();
		}
		final OALogin oaLogin = new OALogin();
		new Thread(new Runnable() {
			@Override
			public void run() {

				Msgobj msgobj = new Msgobj();
				msgobj.type = InfoType.getEmailUrl;
				// Only a reply containing "mailUrl" is stored as a Row; any other reply ends the
				// attempt before login.
				String mailUrl = Hepers.get2003(msgobj);
				Log.e("str33", mailUrl);
				Row ro;
				if (mailUrl.contains("mailUrl")) {
					ro = new Row(mailUrl);
					tbl_url.addRow(ro);
					tbl_url.save();
				} else {
					setResult(REQESR_OA_PWD, intent);
					finish();
					return;
				}
				// The row gets the employee number and the possibly encoded password, and is saved
				// on both the success and the failure path.
				reqRow = new Row();
				reqRow.setValue("No", MyApplication.employeeNo);
				reqRow.setValue("pwd", emailStr);

				String requestID = Hepers.Login(MyApplication.employeeNo, emailStr);

				byte[] result = Hepers.Req(requestID);
				String loginReply = null;
				try {
					loginReply = new String(result, "GB18030");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The session id is the text between "Set-Cookie: " and the next ';', e.g.
				// "Set-Cookie: SID=abc; path=/" gives "SID=abc".
				if (loginReply.contains("Set-Cookie")) {
					String sessionid = loginReply.substring(loginReply.indexOf("Set-Cookie: "), loginReply.indexOf(";", loginReply.indexOf("Set-Cookie: "))).replace("Set-Cookie: ", "");

					MyApplication.emailSessionId = sessionid;
					// When mailUrl equals this literal, the database lookup is skipped and db
					// keeps whatever it already held.
					if (!ro.getValue("mailUrl").equals("mailhost.example")) {
						String reqHtml = EmailHelpers.MailDbName(sessionid);
						Log.e("reqHtml2", reqHtml);
						if (reqHtml != null) {
							byte[] result2 = Hepers.Req(reqHtml);
							String mailDbReply = null;
							try {
								mailDbReply = new String(result2, "GB18030");
								Log.e("reqHtml1", reqHtml);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (!mailDbReply.contains("mailfilename")) {
								db = "";
							} else {
								// Read the mail database name from the "mailfilename" form field
								Pattern pt = Pattern.compile("<.*name=\"mailfilename\".*?value=\"(.*?)>");
								Matcher mr = pt.matcher(mailDbReply);
								// Each match overwrites db, so the last one wins; e.g. a capture
								// of mail/u1.nsf" loses its quote and is URL-encoded to
								// mail%2Fu1.nsf.
								while (mr.find()) {
									db = mr.group(1);
									if (db != null) {
										if (db.contains("\"")) {
											String db2 = db.replace("\"", "");
											if (db2.trim().length() > 0) {
												db = URLEncoder.encode(db2);
											}
										}
									}
								}
							}

						}
					}
					String reqIDWebOfficeList;
					// Company code X112 selects a different request builder for the same
					// fldWebOfficeList page.
					if (MyApplication.comCode.equals("X112")) {
						reqIDWebOfficeList = Hepers.get_fldWebOfficeList1(MyApplication.emailSessionId);
					} else {
						reqIDWebOfficeList = Hepers.get_fldWebOfficeList(MyApplication.emailSessionId);
					}
					byte[] result1 = Hepers.Req(reqIDWebOfficeList);
					try {
						String resStr1 = new String(result1, "GB18030");
						Log.e("resStr1", resStr1);
						if (resStr1 != null) {
							// The lazy group runs up to the next '>', so the text is cut at its
							// first quote. If nothing matches, webservice keeps its previous
							// value.
							Pattern pt = Pattern.compile("<.*name=\"fldWebOfficeList\".*?value=\"(.*?)>");
							Matcher mr = pt.matcher(resStr1);
							if (mr.find()) {
								webservice = mr.group(1);
								String[] split1 = webservice.split("\"");
								webservice = split1[0];
								Log.e("webservice", webservice);
							}
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Status "1" marks a successful login, and the device MAC address is stored as
					// rowid1.
					reqRow.setValue("status", "1");
					reqRow.setValue("rowid1", MyApplication.macAddress);
					reqRow.setValue("lastTime", oaLogin.getCurrentTime());
					reqRow.setValue("webservice", webservice);
					reqRow.setValue("sessionid", sessionid);
					reqRow.setValue("db", db);
					tbl_pwd.addRow(reqRow);
					tbl_pwd.save();

					// commit writes synchronously, so the session is in preferences before the
					// dialog finishes.
					SharedPreferences.Editor mainPrefsEditor = MyApplication.mainPref.edit();
					mainPrefsEditor.putString("seid7", sessionid);
					mainPrefsEditor.putString("status", "1");
					mainPrefsEditor.commit();

					// This intent only carries the token back as result data; it does not start
					// OAListActivity3.
					intent = new Intent(PwdDilogActivity3.this, OAListActivity3.class);
					intent.putExtra("token", MyApplication.emailSessionId);
					setResult(REQESR_OA_PWD, intent);
					finish();
				} else {
					// Failure path: no Set-Cookie in the reply, so status "0" is stored without a
					// session, webservice or db.
					reqRow.setValue("status", "0");
					reqRow.setValue("rowid1", MyApplication.macAddress);
					tbl_pwd.addRow(reqRow);
					tbl_pwd.save();
					setResult(REQESR_OA_PWD, intent);
					finish();
				}
			}
		}).start();
	}

	/**
	 * Clears oaSet2, which also backs tbl_pwd and tbl_url, and oaSet1.
	 */
	private void clearOA() {
		Set pwdSet = MyApplication.oaSet2;
		Set urlSet = MyApplication.oaSet1;
		pwdSet.clear();
		urlSet.clear();
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Only the key-down half of Enter triggers login, so one press does not log in
				// twice; returning false leaves the event to default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					goLogin();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Assigned only on the success path; the other setResult calls pass whatever this field holds
	 * at that moment.
	 */
	private Intent intent;

	// 特殊字符
	private boolean isTeshu(String sSource) {
		// Mixes ASCII and full-width punctuation, and one occurrence is enough; "pass_word"
		// returns false because '_' is not listed.
		Pattern ptn = Pattern
				.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher ma = ptn.matcher(sSource);
		if (ma.find())
			return true;
		else
			return false;
	}

}
