/*
 * Password dialog that logs the current employee into the OA server and caches the attempt in the
 * oapwdlist table. Login turns MyApplication.employeeNo and the typed password into a raw HTTP
 * login POST, and goLogin sends it through Hepers.Req on a worker thread. The LtpaToken cookie
 * value in the reply becomes MyApplication.emailSessionId. Every attempt is saved to oapwdlist
 * with a status, after which a result code is set and the activity finishes.
 */
package com.example.netvmeet.newoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;

public class EmailActivity extends Activity implements View.OnClickListener{
    /**
     * Result code for both login outcomes: on success it carries an intent with the token, on
     * failure no data.
     */
    public static final int REQESR_OA_PWD = 294;
    private String emailStr = "";
    private EditText edit;
    private Button cancelBtn, submitBtn;
    private Tbl tbl_pwd;
    private Row reqRow;
    /**
     * Result code returned when the user cancels.
     */
    private static final int REQUSET_DETAIL3 = 957;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pwd_dilog);

        initView();
        // The table is loaded here so goLogin can append to it and save.
        tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
    }


    private void initView(){
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout);
        edit = (EditText) findViewById(R.id.oa_pwd_et);
        edit.setOnKeyListener(onKey);
        cancelBtn = (Button) findViewById(R.id.oa_pwd_cancel);
        submitBtn = (Button) findViewById(R.id.oa_pwd_submit);
        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }


    /**
     * Can run from both the submit button and the Enter key; each call starts its own network
     * thread.
     */
    private void goLogin(){
        emailStr = edit.getText().toString();
        final String str = Login(MyApplication.employeeNo, emailStr);
        reqRow = new Row();
        reqRow.setValue("No", MyApplication.employeeNo);
        reqRow.setValue("pwd", emailStr);
        final OALogin oaLogin = new OALogin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = Hepers.Req(str);
                String s = null;
                try {
                    s = new String(data, "GB18030");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The cookie value runs from "LtpaToken=" to the next ";". For example,
                // "LtpaToken=abc12; Path=/" gives "abc12" once the prefix is removed.
                if (s.contains("LtpaToken")) {
                    int indexa = s.indexOf("LtpaToken=");
                    int indexb = s.indexOf(";", indexa);
                    MyApplication.emailSessionId = s.substring(indexa, indexb).replace("LtpaToken=", "");

                    // 成功登录OA后缓存密码等信息
                    reqRow.setValue("status", "1");
                    // rowid1 is the device's macAddress; EmailActionbackActivity looks up the
                    // sessionid in oapwdlist's rowMap by that same macAddress.
                    reqRow.setValue("rowid1", MyApplication.macAddress);
                    reqRow.setValue("lastTime", oaLogin.getCurrentTime());
                    reqRow.setValue("sessionid", s.substring(indexa, indexb).replace("LtpaToken=",""));
                    tbl_pwd.addRow(reqRow);
                    tbl_pwd.save();

                    Intent intent = new Intent(EmailActivity.this, OAListActivity3.class);
                    intent.putExtra("token", MyApplication.emailSessionId);
                    setResult(REQESR_OA_PWD, intent);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EmailActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Failed attempts are stored with status "0" and without rowid1 or sessionid.
                    reqRow.setValue("status", "0");
                    tbl_pwd.addRow(reqRow);
                    tbl_pwd.save();
                    setResult(REQESR_OA_PWD, null);
                }
                // finish is posted to the UI thread after setResult, so the caller receives the
                // code set above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacting only to ACTION_DOWN keeps one Enter press from logging in twice. Returning
            // false lets the EditText process the key as well.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                goLogin();
            return false;
        }
    };

    /**
     * Builds the whole request text, not just the body. The username and password are appended to
     * the form body as given.
     */
    public String Login(String loginName, String Pwd) {
        String a = "%25%25ModDate=0000000000000000"
                + "&Username="
                + loginName
                + "&Password="
                + Pwd
                + "&RememberPwd=on";

        // Headers are separated by CRLF, and a blank line precedes the body. Content-Length is the
        // body's character count.
        String date = "POST /names.nsf?Login HTTP/1.1"
                + "\r\nHost: "
                + MyApplication.serverIpA
                + "\r\nContent-Length: "
                + a.length()
                + "\r\n\r\n"
                + a;
        return date;
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.oa_pwd_cancel:
                setResult(REQUSET_DETAIL3);
                finish();
                break;
            case R.id.oa_pwd_submit:
                goLogin();
                break;
        }
    }
}
