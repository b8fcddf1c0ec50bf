/*
 * Collects an account and password, then logs in to the portal on a background thread in two
 * requests: a GET whose response supplies cookies and a salt, then a login request built from
 * them. Cookies from both responses are joined into one session string, and success is judged by
 * whether that string contains MYSAPSSO2. A row is saved to the table whether login succeeds or
 * fails. The screen then finishes on the UI thread.
 */
package com.example.netvmeet.newfawu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Portal login for the legal approvals (same form as ERPPwdDilogActivity). The account, password,
 * status ("1" when the portal returned MYSAPSSO2) and session cookies are stored in FAWUSET
 * oapwdlist under this device's mac address, which FWListActivity reads.
 */
public class FWPwdDilogActivity extends Activity implements View.OnClickListener {
    /**
     * Result code sent back to the caller on every finish after a submit, whether or not login
     * succeeded, so the caller must read status from the table.
     */
    public static final int REQESR_OA_PWD = 294;
    private EditText accountEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erp_login);
        accountEdit = (EditText) findViewById(R.id.oa_pwd_et);
        pwdEdit = (EditText) findViewById(R.id.oa_pwd_et1);
        ((Button) findViewById(R.id.oa_pwd_cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.oa_pwd_submit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.oa_pwd_cancel) {
            finish();
        } else if (view.getId() == R.id.oa_pwd_submit) {
            final String account = accountEdit.getText().toString();
            final String pwd = pwdEdit.getText().toString();
            // Blank or whitespace-only input stops here with a toast and sends no request.
            if (account.trim().length() == 0 || pwd.trim().length() == 0) {
                Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            // Network calls run off the UI thread; login posts back with runOnUiThread before
            // touching views or finishing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    login(account, pwd);
                }
            }).start();
        }
    }

    private void login(String account, String pwd) {
        String res = Hepers.Req2(FWHelpers.buildPortalGetRequest());
        Row row = new Row();
        row.setValue("No", account);
        row.setValue("pwd", pwd);
        row.setValue("rowid1", MyApplication.macAddress);
        // Status starts at "0" and only becomes "1" after a successful login, so every failure
        // path saves a "0" row.
        row.setValue("status", "0");
        if (res != null && res.contains("set-cookie")) {
            // the portal sets three cookies and puts a salt in the login form
            String cookies = "";
            String lastCookie = "";
            int end = 0;
            // Takes at most the first three "set-cookie:" headers and joins them with ';', for
            // example a=1, b=2, c=3 gives "a=1;b=2;c=3" with lastCookie "c=3"; the loop stops
            // early if a header or its ';' is missing.
            for (int i = 0; i < 3; i++) {
                int start = res.indexOf("set-cookie:", end);
                end = res.indexOf(";", start);
                if (start < 0 || end < 0) {
                    break;
                }
                lastCookie = res.substring(start + "set-cookie:".length(), end).trim();
                cookies += (i == 0 ? "" : ";") + lastCookie;
            }
            String salt = "";
            int form = res.indexOf("name=\"j_salt\" value=\"");
            if (form >= 0) {
                form += "name=\"j_salt\" value=\"".length();
                // The salt is the text between the value's opening quote and the next quote,
                // URL-encoded before it goes into the login request.
                salt = URLEncoder.encode(res.substring(form, res.indexOf("\"", form)));
            }
            byte[] reply = Hepers.Req(FWHelpers.buildLoginRequest(account, pwd, cookies, salt));
            if (reply != null) {
                try {
                    // The login reply is decoded as GB18030 before its headers are searched.
                    String loginStr = new String(reply, "GB18030");
                    // The session starts from the last cookie of the first response; each
                    // "set-cookie: " value of the reply is then appended with a ';', and a fixed
                    // active flag ends the string.
                    String session = lastCookie + ";";
                    int index = 0;
                    while ((index = loginStr.indexOf("set-cookie: ", index)) >= 0) {
                        int cookieEnd = loginStr.indexOf(";", index);
                        if (cookieEnd < 0) {
                            break;
                        }
                        session += loginStr.substring(index + "set-cookie: ".length(), cookieEnd) + ";";
                        index = cookieEnd;
                    }
                    session += "SAPWP_active=1";
                    if (session.contains("MYSAPSSO2")) {
                        row.setValue("status", "1");
                        row.setValue("lastTime", new OALogin().getCurrentTime());
                        row.setValue("sessionid", session);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Loading the table before addRow keeps its stored rows, and save writes them back with
        // the new row.
        Tbl pwdTable = MyApplication.fawuSet.getTable("oapwdlist");
        pwdTable.load();
        pwdTable.addRow(row);
        pwdTable.save();
        final boolean ok = row.getValue("status").equals("1");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    Toast.makeText(FWPwdDilogActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                setResult(REQESR_OA_PWD);
                finish();
            }
        });
    }
}
