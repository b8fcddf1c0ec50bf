/*
 * Runs a dialog-style screen where the user enters an OA account and password and logs in over the
 * app's socket connection. Pressing Enter in either field, or tapping submit, first asks the
 * server for a row tied to the device MAC address. That row's fjbs value is stored in
 * MyApplication.strOaType and decides which fixed set of account IDs is accepted. An accepted
 * account passes through validateAndLogin to submitCredentials, which builds the credential Row,
 * and then to performOALogin, which sends it. On success the row is saved to the oasession table,
 * and the password, account number and session id go into MyApplication statics and shared
 * preferences.
 */
package com.example.netvmeet.doubleOA;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.oldOA.LoginBean;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

/**
 * 说明 ：一条OA的输入密码
 */
public class PwdDilogActivity1 extends Activity implements View.OnClickListener {

    private Button cancelButton, submitButton;
    private RelativeLayout secondInputLayout;
    private boolean pending = false;
    /**
     * onDestroy unregisters this only when it is non-null.
     */
    private OaPwdReceiver receiver;
    /**
     * Passed to setResult with code 294 on both the success path and the rejected-login path.
     */
    private Intent resultIntent;
    private EditText accountEditText, passwordEditText;
    private NetAndData netAndData;
    /**
     * Taken from the isClearList1 extra, false when absent. When true, disconnectSession runs
     * before sending the login and again after an unparseable reply, and a successful login just
     * closes the screen instead of opening OAListActivity1.
     */
    private boolean clearListFlag;
    /**
     * Replaced by each login reply; null means the reply could not be parsed.
     */
    private LoginBean loginBean = null;
    private boolean loggedIn = false;
    /**
     * Built anew on every successful login; a later submit clears the rows of the previous one.
     */
    private Tbl table;
    /**
     * The fjbs value from the server reply; it selects which account list applies.
     */
    private String oaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_dilog2);
        // Must follow setContentView, because initViews looks its views up with findViewById.
        initViews();
        readClearListFlag();
    }

    class OaPwdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            "iHN.chng.com.cn.OA_PWD".equals(intent.getAction());
        }
    }

    /**
     * Shared by both text fields. It reacts only to the ACTION_DOWN of Enter, so one key press
     * sends one request, not a second one on key-up.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener(){

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
                final String account = accountEditText.getText().toString();
                // Same request content as the submit button path and the fallback in
                // submitCredentials; it is sent as GetRowByMac together with the MAC address.
                String str = "H14" + Separator.section + "h14";
                Msgobj mb = new Msgobj();
                mb.type = InfoType.GetRowByMac;
                mb.content = str;
                SocketClient.getInstance().sendWithHeader(mb, MyApplication.macAddress, new BytesResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        String result = (String) data;
                        handleData(result);
                    }

                    public void handleData(String str) {
                        Row outrow = new Row(str);
                        outrow.getValue("url");
                        oaType = outrow.getValue("fjbs");
                        MyApplication.strOaType = oaType;
                        // Any fjbs value other than "hnr" or "hnxz" gives no toast and no login
                        // attempt.
                        if (oaType.equals("hnr")) {
                            // Exact, case-sensitive match against W0000001 to W0000017 or
                            // W0000100. For example, "W0000018" or "w0000001" only gets the
                            // wrong-account toast.
                            if (!account.equals("W0000001") && !account.equals("W0000002") &&
                                    !account.equals("W0000003") && !account.equals("W0000004") && !account.equals("W0000005") &&
                                    !account.equals("W0000006") && !account.equals("W0000007") && !account.equals("W0000008") &&
                                    !account.equals("W0000009") && !account.equals("W0000010") && !account.equals("W0000011") &&
                                    !account.equals("W0000012") && !account.equals("W0000013") && !account.equals("W0000014") &&
                                    !account.equals("W0000015") && !account.equals("W0000016") && !account.equals("W0000017") && !account.equals("W0000100")) {
                                Toast.makeText(PwdDilogActivity1.this, "请输入正确的文书账号", Toast.LENGTH_SHORT).show();
                            } else {
                                validateAndLogin();
                            }
                        } else if (oaType.equals("hnxz")) {
                            // Accepts only 00010000 to 00010014 or "jinglibuwenshu"; any other
                            // text gets the wrong-account toast.
                            if (!account.equals("00010000") && !account.equals("00010001") &&
                                    !account.equals("00010002") && !account.equals("00010003") &&
                                    !account.equals("00010004") && !account.equals("00010005") &&
                                    !account.equals("00010006") && !account.equals("00010007") &&
                                    !account.equals("00010008") && !account.equals("00010009") &&
                                    !account.equals("00010010") && !account.equals("00010011") &&
                                    !account.equals("00010012") && !account.equals("00010013") &&
                                    !account.equals("00010014") && !account.equals("jinglibuwenshu")) {
                                Toast.makeText(PwdDilogActivity1.this, "请输入正确的文书账号", Toast.LENGTH_SHORT).show();
                            } else {
                                validateAndLogin();
                            }
                        }
                    }
                });
            }
            // Returning false leaves the key event to the EditText's own handling.
            return false;
        }

    };


    private void readClearListFlag() {
        clearListFlag = getIntent().getBooleanExtra("isClearList1", false);
    }

    private void initViews() {
        RelativeLayout inputLayout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout);
        accountEditText = (EditText) findViewById(R.id.oa_pwd_et);
        passwordEditText = (EditText) findViewById(R.id.oa_pwd_et1);
        secondInputLayout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout1);
        accountEditText.setOnKeyListener(keyListener);
        passwordEditText.setOnKeyListener(keyListener);

        cancelButton = (Button) findViewById(R.id.oa_pwd_cancel);
        submitButton = (Button) findViewById(R.id.oa_pwd_submit);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Used only by the blocking request on the worker thread in submitCredentials.
        netAndData = new NetAndData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.oa_pwd_cancel:
                finish();
                break;
            case R.id.oa_pwd_submit:
                    // The account is captured when the button is tapped, for the callback to
                    // check. The password is read later, in validateAndLogin, once the reply has
                    // arrived.
                    final String account = accountEditText.getText().toString();
                    String str = "H14" + Separator.section + "h14";
                    Msgobj mb = new Msgobj();
                    mb.type = InfoType.GetRowByMac;
                    mb.content = str;
                    SocketClient.getInstance().sendWithHeader(mb, MyApplication.macAddress, new BytesResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            String result = (String) data;
                            handleData(result);
                        }

                        public void handleData(String str) {
                            Row outrow = new Row(str);
                            outrow.getValue("url");
                            oaType = outrow.getValue("fjbs");
                            MyApplication.strOaType = oaType;
                            if (oaType.equals("hnr")) {
                                if (!account.equals("W0000001") && !account.equals("W0000002") &&
                                        !account.equals("W0000003") && !account.equals("W0000004") && !account.equals("W0000005") &&
                                        !account.equals("W0000006") && !account.equals("W0000007") && !account.equals("W0000008") &&
                                        !account.equals("W0000009") && !account.equals("W0000010") && !account.equals("W0000011") &&
                                        !account.equals("W0000012") && !account.equals("W0000013") && !account.equals("W0000014") &&
                                        !account.equals("W0000015") && !account.equals("W0000016") && !account.equals("W0000017") && !account.equals("W0000100")) {
                                    Toast.makeText(PwdDilogActivity1.this, "请输入正确的文书账号", Toast.LENGTH_SHORT).show();
                                } else {
                                    validateAndLogin();
                                }
                            } else if (oaType.equals("hnxz")) {
                                if (!account.equals("00010000") && !account.equals("00010001") &&
                                        !account.equals("00010002") && !account.equals("00010003") &&
                                        !account.equals("00010004") && !account.equals("00010005") &&
                                        !account.equals("00010006") && !account.equals("00010007") &&
                                        !account.equals("00010008") && !account.equals("00010009") &&
                                        !account.equals("00010010") && !account.equals("00010011") &&
                                        !account.equals("00010012") && !account.equals("00010013") &&
                                        !account.equals("00010014") && !account.equals("jinglibuwenshu")) {
                                    Toast.makeText(PwdDilogActivity1.this, "请输入正确的文书账号", Toast.LENGTH_SHORT).show();
                                } else {
                                    validateAndLogin();
                                }
                            }
                        }
                    });
                break;
            default:
                break;
        }
    }

    /**
     * The password is checked before the account, so when both are empty only the empty-password
     * toast shows. Without a network connection it returns before anything is sent.
     */
    private void validateAndLogin() {
        if (TextUtils.isEmpty(passwordEditText.getText())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(accountEditText.getText())) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (!NetTools.isNetworkAvailable(this)) {
                Toast.makeText(PwdDilogActivity1.this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
                return;
            } else {
                if ((MyApplication.myRow == null)) {
                    submitCredentials(MyApplication.myRow);
                }else {
                    submitCredentials(MyApplication.myRow);
                }
            }
        }

    }

    /**
     * Reads both fields again at this point, so the values sent are the ones present when the MAC
     * reply arrives.
     */
    private void submitCredentials(final Row rowRow) {
        final String faPwd = passwordEditText.getText().toString();
        final String faNo = accountEditText.getText().toString();
        if (table != null) {
            table.rows.clear();
        }
        // Starts with only No and pwd; url and fjbs are added below before the row is sent.
        final Row credentials = new Row();
        credentials.setValue("No", faNo);
        credentials.setValue("pwd", faPwd);
        MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
        // With no stored user URL, the server address is fetched here. netAndData.sendMessage
        // returns its reply directly, so the call runs on a new thread.
        if (MyApplication.userUrl == null || MyApplication.userUrl.equals("")) {
            String str = "H14" + Separator.section + "h14";
            final Msgobj msgobj = new Msgobj();
            msgobj.type = InfoType.GetRowByMac;
            msgobj.content = str;
            //开启一个线程去请求数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //请求数据
                    String result = netAndData.sendMessage(msgobj, MyApplication.macAddress);
                    Row outrow = new Row(result);
                    String url = outrow.getValue("url");
                    String fjbs = outrow.getValue("fjbs");
                    url = "http://" + url + ":9000/emobileservices.do";
                    credentials.setValue("url", url);
                    credentials.setValue("fjbs", fjbs);
                    // On this path the login is sent from the worker thread. On the else path it
                    // is sent from the calling thread.
                    performOALogin(credentials, faPwd);
                }
            }).start();
        } else {
            credentials.setValue("url", MyApplication.userUrl);
            credentials.setValue("fjbs", MyApplication.strOaType);
            performOALogin(credentials, faPwd);
        }
        // Runs right after the login is started, before any reply, so oaFlag is true whether or
        // not the login later succeeds.
        saveOaFlag(true);

    }

    /**
     * Sends the credential row's rowStr as an OAlogin message over MyApplication.socketObj and
     * handles the reply in the callback.
     */
    private void performOALogin(final Row credentials, final String pwd) {
        final OALogin oaLogin = new OALogin();
        Msgobj msgobj = new Msgobj();
        msgobj.type = InfoType.OAlogin;
        msgobj.content = credentials.rowStr;
        if (clearListFlag) {
            disconnectSession();
        }
        SocketClient.getInstance().sendMessage(MyApplication.socketObj, msgobj, new BytesResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                handleResponse(result);
            }

            public void handleResponse(String str) {
                // When parsing fails, a failure toast is shown and the screen stays open so the
                // user can retry.
                loginBean = oaLogin.parseLoginResponse(str);
                if (loginBean == null) {
                    Toast.makeText(PwdDilogActivity1.this, getString(R.string.pwdDilog_failure), Toast.LENGTH_SHORT).show();
                    if (clearListFlag) {
                        disconnectSession();
                    }
                } else if ("Succeed".equals(loginBean.getType())) {
                    setResult(294, resultIntent);
                    // These fields are added only to the row that gets saved; the row already sent
                    // is unchanged.
                    credentials.setValue("status", "1");
                    credentials.setValue("rowid1", MyApplication.macAddress);
                    credentials.setValue("lastTime", oaLogin.getCurrentTime());
                    credentials.setValue("sessionid", loginBean.getSessionid());
                    Toast.makeText(PwdDilogActivity1.this, getString(R.string.pwdDilog_success), Toast.LENGTH_SHORT).show();
                    // A new single-row table in database OASET1, table oasession, is saved on each
                    // success.
                    table = new Tbl();
                    table.dbName = "OASET1";
                    table.tableName = "oasession";
                    table.addRow(credentials);
                    table.save();

                    MyApplication.strNowPassword = credentials.getValue("pwd");
                    MyApplication.employeeNo = credentials.getValue("No");
                    // These go through the shared mainPrefEditor under the keys sppwd1 and spno;
                    // commit writes them synchronously.
                    MyApplication.mainPrefEditor.putString("sppwd1", MyApplication.strNowPassword);
                    MyApplication.mainPrefEditor.putString("spno", MyApplication.employeeNo);
                    MyApplication.mainPrefEditor.commit();

                    // The session id and status "1" go into mainPref through a separate editor.
                    SharedPreferences.Editor seidEditor = MyApplication.mainPref.edit();
                    seidEditor.putString("seid1", loginBean.getSessionid());
                    seidEditor.putString("status", "1");
                    seidEditor.commit();
                    MyApplication.oaLoggedIn = true;
                    // Either closes the screen directly or first opens OAListActivity1 with the
                    // session id. The finish call below runs in both cases.
                    if (clearListFlag) {
                        finish();
                    } else {
                        Intent oaListIntent = new Intent(PwdDilogActivity1.this, OAListActivity1.class);
                        oaListIntent.putExtra("sessionid", loginBean.getSessionid());
                        startActivity(oaListIntent);
                    }
                    finish();
                } else {
                    SharedPreferences.Editor seidEditor = MyApplication.mainPref.edit();
                    seidEditor.putString("seid1", loginBean.getSessionid());
                    seidEditor.putString("status", "0");
                    seidEditor.commit();
                    MyApplication.oaLoggedIn = false;
                    setResult(294, resultIntent);
                    Toast.makeText(PwdDilogActivity1.this, getString(R.string.pwdDilog_failure), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }


    /**
     * Saves MyApplication.oaSet1; called around a login only when clearListFlag is set.
     */
    private void disconnectSession() {
        MyApplication.oaSet1.save();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Keeps the static MyApplication.flagOa and the "oaFlag" key in globalPref equal; commit
     * writes synchronously.
     */
    private void saveOaFlag(Boolean oaFlag) {
        MyApplication.flagOa = oaFlag;
        SharedPreferences.Editor oaFlagEditor = MyApplication.globalPref.edit();
        oaFlagEditor.putBoolean("oaFlag", oaFlag);
        oaFlagEditor.commit();

    }


}
