/*
 * Shows a password dialog that logs the employee into OA over the socket client and reports the
 * outcome to the caller with result code 294 and `msgIntent`. Submit or Enter checks for a
 * non-empty password and a network connection, then saves the password to preferences. It then
 * builds a login Row of No, pwd, url and fjbs, fetching url and fjbs from the server first when
 * `userHost` is unset. The response callback parses the reply with OALogin, appends the row with a
 * status to `oapwdlist`, and on success also stores the session in `oasession` and in preferences.
 * The submit button is disabled while a request is pending and re-enabled by `enableLogin`, either
 * directly or through the OA_PWD broadcast receiver; the OA tables are loaded in `onCreate` before
 * any click can read them.
 */
package com.example.netvmeet.oldOA.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.oldOA.LoginBean;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.SystemHepler;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

public class PwdDilogActivity extends Activity implements View.OnClickListener {
	// 登录时需要的变量
	private EditText pwd_edittext;
	private Button pwd_cancel, pwd_submit;
	/**
	 * Result intent passed to setResult with code 294; its action is set to OA_PWD after each
	 * request is sent.
	 */
	private Intent msgIntent;
	private LoginBean loginBean = null;
	private OaPwdReceiver oaPwdReceiver;
	/**
	 * Read from the "isClearList" extra; when true, the whole OA set is cleared before every login
	 * request.
	 */
	private boolean clearList;
	private NetAndData mNetAndData;
	private boolean flag = false;

	private Toast toast;
	private TextView textView;

	private Tbl oaMapping;
	private Tbl pwdList;
	private Tbl oaListTbl;

	/**
	 * Stays null until the first successful login; its rows are cleared before each later request.
	 */
	private Tbl oaSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_dilog);

		// Views come first because getTbl and the receiver are used only from click and response
		// handlers, which need the widgets to exist.
		initViews();
		getIsClearList();
		getTbl();
		// Registered for the whole life of the activity and unregistered in onDestroy.
		registerReceiver();
	}

	/**
	 * 获取是否清空列表标志位
	 */
	private void getIsClearList() {
		Intent intent = this.getIntent();
		clearList = intent.getBooleanExtra("isClearList", false);
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iHN.chng.com.cn.OA_PWD");
		oaPwdReceiver = new OaPwdReceiver();
		registerReceiver(oaPwdReceiver, intentFilter);
	}

	/**
	 * get OA tables and load them
	 */
	private void getTbl() {
		// pwdList must be loaded here: rowList1 reads its rows on every submit, and the response
		// callback appends to it and saves it.
		pwdList = MyApplication.oaSet.getTable("oapwdlist");
		pwdList.load();

		oaMapping = MyApplication.oaSet.getTable("oamapping");
		oaMapping.load();

		// 获取oa列表
		oaListTbl = MyApplication.oaSet.getTable("oalist");
		oaListTbl.load();
	}

	/**
	 * initilize views
	 */
	private void initViews() {

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout);

		// {====处理密码输入=============
		pwd_edittext = (EditText) findViewById(R.id.oa_pwd_et);

		// The key listener returns false, so the EditText still handles Enter; checking
		// ACTION_DOWN makes each press start only one login instead of one on down and one on up.
		pwd_edittext.setOnKeyListener(keyCode);

		pwd_cancel = (Button) findViewById(R.id.oa_pwd_cancel);
		pwd_submit = (Button) findViewById(R.id.oa_pwd_submit);
		pwd_submit.setOnClickListener(this);
		pwd_cancel.setOnClickListener(this);

		boolean oaEnabled = MyApplication.flagOa;
        msgIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
		mNetAndData = new NetAndData();
	}

	/**
	 * handle key code event
	 */
	View.OnKeyListener keyCode = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				attemptLogin();
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oa_pwd_cancel:
			finish();
			break;

		case R.id.oa_pwd_submit:
			// Submit first wipes the saved password rows, then logs in; Enter calls attemptLogin
			// without clearing them, and cancel just closes with no result set.
			rowList1();
			attemptLogin();
			break;
		}
	}

	private void attemptLogin() {
		String password = pwd_edittext.getText().toString();
		// An empty password or no network stops here with a toast, before anything is stored or
		// sent.
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!NetTools.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT)
			.show();
			return;
		}

		if (MyApplication.myRow == null) {
			prepareLogin(MyApplication.myRow);
		}else{
			prepareLogin(MyApplication.myRow);
		}
	}

	/**
	 * preparing for login
	 */
	private void prepareLogin(final Row loginRow) {

		final String password = pwd_edittext.getText().toString();
		// The password is saved to spPwd and the "sppwd" preference before the server replies, so
		// it is kept even when the login fails.
		MyApplication.spPwd = password;
		MyApplication.mainPrefEditor.putString("sppwd",
				MyApplication.spPwd);
		MyApplication.mainPrefEditor.commit();
		// oaLoginRow
		final Row row = new Row();

		row.setValue("No", MyApplication.employeeNo);
		row.setValue("pwd", password);

		String userUrlfromSp = MyApplication.globalPref.getString(
				"myUserUrl", MyApplication.userUrl);

		// 如果 url未获取到 先获取url和fjbs
		if (MyApplication.userHost == null
				|| MyApplication.userHost.equals("")) {
			String URLPwd = "H14" + Separator.section + "h14";

			final Msgobj msgobj = new Msgobj();
			msgobj.type = InfoType.GetRowByMac;
			msgobj.content = URLPwd;
			new Thread(new Runnable() {
				public void run() {
					String getString = mNetAndData.sendMessage(msgobj,
							MyApplication.macAddress);
					Row urlRow = new Row(getString);
					// 读取采集的row
					String userUrl = urlRow.getValue("url");
					String attachmentCode = urlRow.getValue("fjbs");
					userUrl = "http://" + userUrl + ":9000/emobileservices.do";

					row.setValue("url", userUrl);
					row.setValue("fjbs", attachmentCode);
					runOnUiThread(new Runnable() {
						public void run() {
							sendLoginRequest(row, password);
						}
					});
				}
			}).start();

		} else {
			row.setValue("url", MyApplication.userUrl);
			row.setValue("fjbs", MyApplication.attachmentCode);
			sendLoginRequest(row, password);
		}
		// These run at once, even while the worker thread is still fetching. In the direct branch,
		// the enableLogin inside sendLoginRequest runs before this disableLogin, so the button
		// stays off until the OA_PWD broadcast. In the threaded branch, it is re-enabled right
		// after the send.
		oaLogin(true);
		disableLogin();
	}

	/**
	 * send OA login request
	 * 
	 * @param row
	 */
	private void sendLoginRequest(final Row row, final String password) {
		final OALogin oaLogin = new OALogin();
		final Msgobj msgobj = new Msgobj();
		msgobj.type = InfoType.OAlogin;
		// The serialized row carries No, pwd, url and fjbs to the server.
		msgobj.content = row.rowStr;
		if (oaSession != null) {
			oaSession.rows.clear();
		}
		if (clearList) {
			clearCache();
		}
		SocketClient.getInstance().sendMessage(MyApplication.socketObj,
				msgobj, new BytesResponseCallback() {

					@Override
					public void onSuccess(Object response) {
						handleResponse((String) response);
					}

					public void handleResponse(String result) {
						// A null parse result shows the failure toast but leaves the dialog open.
						// A non-"Succeed" type records status 0 and closes; only "Succeed" marks
						// the user logged in.
						loginBean = oaLogin.parseLoginResponse(result);
						Intent intent = new Intent(PwdDilogActivity.this,
								OAListActivity.class);
						if (loginBean == null) {
							if (clearList) {
								intent.putExtra("isClearList", true);
								PwdDilogActivity.this.setResult(294, msgIntent);
							}

							// Toast
							if (toast == null) {
								View view = View.inflate(
										PwdDilogActivity.this,
										R.layout.view_custoast, null);
								PwdDilogActivity.this.toast = new Toast(
										PwdDilogActivity.this);
								toast.setView(view);
								toast.setDuration(Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 10, 10);
								textView = (TextView) view
										.findViewById(R.id.TextViewInfo);
							}

							textView.setText(R.string.pwdDilog_failure);
							toast.show();
						} else {

							if ("Succeed".equals(loginBean.getType())) {
								MyApplication.oaLoggedIn = true;
								PwdDilogActivity.this.setResult(294,
										msgIntent);

								MyApplication.spPwd = password;
								MyApplication.mainPrefEditor.putString(
										"sppwd", MyApplication.spPwd);
								MyApplication.mainPrefEditor.commit();

								// mark the login status
								row.setValue("status", "1");
								row.setValue("rowid1", MyApplication.macAddress);
								row.setValue("lastTime", oaLogin.getCurrentTime());
								row.setValue("sessionid", loginBean.getSessionid());
								SharedPreferences.Editor editor = MyApplication.mainPref
										.edit();
								editor.putString("seid",
										loginBean.getSessionid());
								editor.putString("status", "1");
								editor.commit();
								pwdList.addRow(row);
								pwdList.save();

								// save the new values to sessionTable in
								// database
								oaSession = new Tbl();
								oaSession.dbName = "OASET";
								oaSession.tableName = "oasession";
								oaSession.addRow(row);
								oaSession.save();

								// Toast
								if (toast == null) {
									View view = View.inflate(
											PwdDilogActivity.this,
											R.layout.view_custoast, null);
									PwdDilogActivity.this.toast = new Toast(
											PwdDilogActivity.this);
									toast.setView(view);
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 10, 10);
									textView = (TextView) view
											.findViewById(R.id.TextViewInfo);
								}

								textView.setText(R.string.pwdDilog_success);
								toast.show();

								finish();

							} else {
								row.setValue("status", "0");
								pwdList.addRow(row);
								pwdList.save();

								MyApplication.oaLoggedIn = false;
								PwdDilogActivity.this.setResult(294,
										msgIntent);
								// Toast
								if (toast == null) {
									View view = View.inflate(
											PwdDilogActivity.this,
											R.layout.view_custoast, null);
									PwdDilogActivity.this.toast = new Toast(
											PwdDilogActivity.this);
									toast.setView(view);
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 10, 10);
									textView = (TextView) view
											.findViewById(R.id.TextViewInfo);
								}

								textView.setText(R.string.pwdDilog_failure);
								toast.show();

								finish();
							}

						}
					}

				});

		// This runs right after the send is issued, not after the reply; the callback later passes
		// this same msgIntent object to setResult.
		msgIntent.setAction("iHN.chng.com.cn.OA_PWD");
		enableLogin();
	}

	/**
	 * clear the cached OA tables
	 */
	private void clearCache() {
		MyApplication.oaSet.clear();
	}

	/**
	 * disable the login button indicates that login is doing
	 */
	private void disableLogin() {
		// Only the click listener is removed, so the Enter key in the password field can still
		// call attemptLogin.
		pwd_submit.setOnClickListener(null);
		pwd_submit.setBackgroundResource(R.drawable.circle_corner_white_stroke);
		SystemHepler.hideKeyboard(this);
	}

	/**
	 * enable the login button after doing login
	 */
	private void enableLogin() {
		pwd_submit.setOnClickListener(this);
		// Re-enabling also empties the password field, so a retry needs a fresh entry.
		pwd_edittext.setText("");
		pwd_submit.setBackgroundResource(R.drawable.circle_corner_white);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (oaPwdReceiver != null) {
			unregisterReceiver(oaPwdReceiver);
		}
	}

	/**
	 * change OA flag to enable the utility
	 * 
	 * @param enableOA
	 */
	private void oaLogin(Boolean enableOA) {
		// The in-memory flag and the "oaFlag" preference in globalPref are updated together so
		// they match after a restart.
		MyApplication.flagOa = enableOA;
		SharedPreferences.Editor editor = MyApplication.globalPref.edit();
		editor.putBoolean("oaFlag", enableOA);
		editor.commit();
	}

	/**
	 * 清空已保存的OA密码列表
	 */
	private void rowList1() {
		// When saved rows exist, they are cleared, the empty table is saved and then reloaded; an
		// empty table is left untouched.
		if (pwdList.rows.size() > 0) {
			pwdList.rows.clear();
			pwdList.save();
			pwdList.load();
			return;
		}
	}

	/**
	 * On an OA_PWD broadcast, re-enables the submit button while this activity is registered.
	 */
	class OaPwdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
				enableLogin();
			}
		}

	}
}
