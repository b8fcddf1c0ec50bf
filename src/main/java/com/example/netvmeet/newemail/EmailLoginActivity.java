/*
 * Collects the mail password and, on the submit button or the Enter key, logs in on a worker
 * thread and records the session for later mail screens. goLogin first validates the input and
 * fetches the mail address record into the url table. It then requests the login URL, takes the
 * session from the first Set-Cookie line, and scrapes two further pages for a mail database name
 * and a web-office value. All of this is saved as a row in the oapwdlist table and partly in
 * MyApplication.mainPref. Both tables are loaded in onCreate, before any submit can run.
 */
package com.example.netvmeet.newemail;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮件登录密码页面
 */
public class EmailLoginActivity extends Activity implements View.OnClickListener {
    /**
     * The Message what-value the worker posts when the server reply reports a wrong account or
     * password.
     */
    private static final int HANDER_WHAT = 402;
    private EditText edit;
    private Button cancelBtn, submitBtn;
    /**
     * Holds the typed password, not an address. It is URL-encoded when isTeshu finds a special
     * character and is stored in that form in the pwd column.
     */
    private String emailStr = "";
    private String emailStr1 = "";
    private static final int REQUSET_DETAIL3 = 0x3bd;
    private Tbl tbl_pwd;
    private Tbl tbl_url;
    /**
     * Filled on the worker thread from scraped pages and written into the saved row. db becomes
     * empty when its page lacks mailfilename, and it stays null if that page is never requested.
     */
    private String db;
    /**
     * Stays null, and is saved as null, when the web-office page has no matching fldWebOfficeList
     * tag.
     */
    private String webservice;
    private Row reqRow;

    /**
     * Result code returned after both a successful and a rejected login; only success supplies an
     * Intent carrying the token extra.
     */
    public static final int REQESR_OA_PWD = 0x126;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * login worker are handled here on the UI thread, where a Toast may be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDER_WHAT) {
                Toast.makeText(EmailLoginActivity.this, "账号密码错误", Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_dilog3);
        initView();
        // Loaded up front because the login worker later appends rows to these tables and saves
        // them.
        tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
    }

    private void initView() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout);
        edit = (EditText) findViewById(R.id.oa_pwd_et1);
        edit.setOnKeyListener(onKey);
        edit.setOnKeyListener(onKey);
        cancelBtn = (Button) findViewById(R.id.oa_pwd_cancel);
        submitBtn = (Button) findViewById(R.id.oa_pwd_submit);
        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }


    /**
     * Acts only on the key-down half of Enter, so one press starts one login. Returning false
     * leaves the event to the EditText's normal handling.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                goLogin();
            }
            return false;
        }
    };


    private void goLogin() {
        emailStr = edit.getText().toString();
        // Encoding happens only when a listed special character is present: "ab#1" becomes
        // "ab%231", while a password of letters and digits passes unchanged. The one-argument
        // encode uses the platform default charset.
        if (isTeshu(emailStr)) {
            emailStr = URLEncoder.encode(emailStr);
        }
        if (TextUtils.isEmpty(edit.getText())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetTools.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Used only for the getCurrentTime value stamped on the saved row.
        final OALogin oaLogin = new OALogin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Msgobj msgbj = new Msgobj();
                msgbj.type = InfoType.getEmailUrl;
                // The reply is returned directly, so this call blocks, which is why the whole
                // sequence runs on a separate thread. If the reply lacks mailUrl, nothing further
                // happens and the screen stays open.
                String str = Hepers.get2003(msgbj);
                Log.e("str33", str);
                if (str.contains("mailUrl")) {
                    Row row = new Row(str);
                    tbl_url.addRow(row);
                    tbl_url.save(); //保存数据到本地文件
                    tbl_url.load();
                    String url = EmailHelpers.Login(MyApplication.employeeNo, emailStr);
                    // Row for the oapwdlist table. No and pwd are set now; the remaining columns
                    // depend on which reply arrives.
                    reqRow = new Row();
                    reqRow.setValue("No", MyApplication.employeeNo);
                    reqRow.setValue("pwd", emailStr);

                    if (str.contains("mail")) {
                        byte[] bts = Hepers.Req(url);
                        String resStr = null;
                        try {
                            // The reply bytes are decoded as GB18030 and searched as plain text
                            // for the markers checked below.
                            resStr = new String(bts, "GB18030");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (resStr.contains("Set-Cookie")) {
                            // Takes the text from the first "Set-Cookie: " up to the next
                            // semicolon and drops the prefix, so "Set-Cookie: SID=abc; path=/"
                            // yields "SID=abc". Only the first cookie line is used.
                            String sessionId = resStr.substring(resStr.indexOf("Set-Cookie: "), resStr.indexOf(";", resStr.indexOf("Set-Cookie: "))).replace("Set-Cookie: ", "");
                            MyApplication.emailSessionId = sessionId;
                            String mailUrl = EmailHelpers.MailDbName(MyApplication.emailSessionId);
                            if (mailUrl != null) {
                                byte[] mailDbBytes = Hepers.Req(mailUrl);
                                try {
                                    String mailDbPage = new String(mailDbBytes, "GB18030");
                                    if (!mailDbPage.contains("mailfilename")) {
                                        db = "";
                                    } else {
                                        // The lazy group stops at the first '>', so it keeps the
                                        // closing quote and any later attributes. Because '.' does
                                        // not cross line breaks, the tag must sit on one line.
                                        String regExp2 = "<.*" + "name=\"mailfilename\"" + ".*?" + "value=\"(.*?)" + ">";
                                        Pattern p1 = Pattern.compile(regExp2);
                                        Matcher m = p1.matcher(mailDbPage);
                                        // Every match overwrites db, so the last mailfilename tag
                                        // wins. For value="x/y"> the group is x/y", the quote is
                                        // stripped and the result encoded to x%2Fy; a group
                                        // without quotes is kept raw.
                                        while (m.find()) {
                                            db = m.group(1);
                                            if (db != null && db.contains("\"")) {
                                                String name = db.replace("\"", "");
                                                if (name.trim().length() > 0) {
                                                    db = URLEncoder.encode(name);
                                                }
                                            }
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            byte[] webOfficeBytes;
                            // Company code X112 selects a different URL builder for the web-office
                            // page; every other code uses the default builder.
                            if (MyApplication.comCode.equals("X112")) {
                                webOfficeBytes = Hepers.Req(Hepers.get_fldWebOfficeList1(MyApplication.emailSessionId));
                            } else {
                                webOfficeBytes = Hepers.Req(Hepers.get_fldWebOfficeList(MyApplication.emailSessionId));
                            }

                            try {
                                String webOfficePage = new String(webOfficeBytes, "GB18030");
                                Log.e("resStr1", webOfficePage);
                                String regExp2 = "<.*" + "name=\"fldWebOfficeList\"" + ".*?" + "value=\"" + "(.*?)>";
                                Pattern p1 = Pattern.compile(regExp2);
                                Matcher m = p1.matcher(webOfficePage);
                                // Only the first match is used. Splitting on the quote keeps the
                                // text before it, so value="abc" id="f"> gives abc.
                                if (m.find()) {
                                    webservice = m.group(1);
                                    String[] split = webservice.split("\"");
                                    webservice = split[0];
                                    Log.e("webservice", webservice);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // Status 1 marks a working login, and rowid1 is the device MAC
                            // address. NewEmailActivity later reads sessionid from the oapwdlist
                            // entry under MyApplication.macAddress.
                            reqRow.setValue("status", "1");
                            reqRow.setValue("rowid1", MyApplication.macAddress);
                            reqRow.setValue("lastTime", oaLogin.getCurrentTime());
                            reqRow.setValue("webservice", webservice);
                            reqRow.setValue("sessionid", sessionId);
                            reqRow.setValue("db", db);
                            tbl_pwd.addRow(reqRow);
                            tbl_pwd.save();
                            // The session is also kept in shared preferences under seid7, with
                            // status 1. apply writes asynchronously.
                            SharedPreferences.Editor editor = MyApplication.mainPref.edit();
                            editor.putString("seid7", sessionId);
                            editor.putString("status", "1");
                            editor.apply();
                            Intent info = new Intent(EmailLoginActivity.this, EmailListActivity.class);
                            info.putExtra("token", MyApplication.emailSessionId);
                            setResult(REQESR_OA_PWD, info);
                            finish();
                        } else if (resStr.contains("您的账号或密码填写错误")) {
                            // The Toast goes through the handler because this code runs on the
                            // worker thread. The saved row gets status 0 and no session.
                            handler.sendEmptyMessage(HANDER_WHAT);
                            reqRow.setValue("status", "0");
                            reqRow.setValue("rowid1", MyApplication.macAddress);
                            tbl_pwd.addRow(reqRow);
                            tbl_pwd.save();
                            setResult(REQESR_OA_PWD, null);
                            finish();
                        }
                    }
                }
            }
        }).start();
    }

    //判断特殊字符
    private boolean isTeshu(String str) {
        // Covers ASCII and full-width punctuation; find returns true if any single such character
        // occurs anywhere in the string.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oa_pwd_cancel:
                // Cancel returns REQUSET_DETAIL3 without a data Intent, so the caller can tell it
                // apart from either login outcome.
                setResult(REQUSET_DETAIL3);
                finish();
                break;
            case R.id.oa_pwd_submit:
                goLogin();
                break;
        }
    }
}
