/*
 * Shows a dialog that takes an ERP account and password, then logs in on a background thread and
 * returns the resulting cookie token to the caller. Submitting by button or Enter key checks that
 * both fields are non-empty and builds a row holding No and pwd. When the isClearList1 extra was
 * true, it first clears erpSet and writes a host row to the url table, and stops if that table
 * stays empty. The login thread reads cookies and a j_salt value from a first response, posts the
 * credentials, collects the returned cookies into a token, records the attempt in the oapwdlist
 * table and finishes with result code REQESR_OA_PWD.
 */
package com.example.netvmeet.newerp;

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
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ERPPwdDilogActivity extends Activity implements View.OnClickListener {
    public static final int MSG_DOWN_FAIL = 1;
    public static final int MSG_DOWN_FAIL1 = 2;
    private EditText edit;
    private boolean isOk = false;
    private EditText edit1;
    /**
     * Values taken from the first three set-cookie headers of the initial response; Cookie3 also
     * starts the final token.
     */
    private String Cookie1;
    private String Cookie2;
    private String Cookie3;
    private boolean isClearList;
    private TextView text;
    /**
     * Cookie1, Cookie2 and Cookie3 joined with semicolons and passed to ERPHelpers.LoginApi.
     */
    private String Cookies;
    /**
     * Row for the current attempt, created in goLogin and filled further by the login thread
     * before it is added to tbl_pwd.
     */
    private Row reqRow;
    private Tbl tbl_pwd;
    private String token;
    private boolean isGetList;
    private Button submitBtn;
    private Button cancelBtn;
    /**
     * Result code set for both successful and failed logins; the token extra carries the cookies
     * either way.
     */
    public static final int REQESR_OA_PWD = 294;
    private String emailStr = "";
    private String emailStr1 = "";
    private OALogin oaLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erp_login);

        // Views must exist before listeners are attached, and initData loads tbl_pwd so the login
        // thread can append to it.
        initView();
        getParams_2();
        initData();


    }

    private void initData() {
        tbl_pwd = MyApplication.erpSet.getTable("oapwdlist");
        tbl_pwd.load();
    }

    private void initView() {
        RelativeLayout oa_pwd_edittext_layout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout);
        edit = (EditText) findViewById(R.id.oa_pwd_et);
        edit1 = (EditText) findViewById(R.id.oa_pwd_et1);
        edit.setOnKeyListener(onKey);
        edit1.setOnKeyListener(onKey);
        cancelBtn = (Button) findViewById(R.id.oa_pwd_cancel);
        submitBtn = (Button) findViewById(R.id.oa_pwd_submit);
        text = (TextView) findViewById(R.id.text);

        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

     /**
      * Treats Enter pressed in either field as a tap on submit. Only ACTION_DOWN counts, so one
      * key press submits once, and returning false leaves the key event to default handling.
      */
     View.OnKeyListener onKey = new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
          if(keyCode==KeyEvent.KEYCODE_ENTER && keyEvent.getAction()==KeyEvent.ACTION_DOWN){
            onClick(submitBtn);
          }
          return false;
      }
    };

    private void getParams_2() {
        // Defaults to false when the extra is absent, in which case goLogin skips clearing and
        // host selection.
        isClearList = getIntent().getBooleanExtra("isClearList1", false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.oa_pwd_cancel://取消
                finish();
                break;
            case R.id.oa_pwd_submit://提交
                emailStr = edit.getText().toString();
                emailStr1 = edit1.getText().toString();
                // Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
                if (emailStr.trim().length() == 0 || emailStr1.trim().length() == 0) {
                    Toast.makeText(ERPPwdDilogActivity.this, "账号或密码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    goLogin();
                }
                break;
        }
    }

    private void goLogin() {

        reqRow = new Row();
        reqRow.setValue("No", emailStr);
        reqRow.setValue("pwd", emailStr1);

        // Clearing comes before getUrl so the host row is written into a freshly cleared set; if
        // no host row results, login is not attempted.
        if (isClearList) {
            clearOA();
            if (!getUrl())
                return;

            //更改URL成功才会进行下面的登陆
            login();
        } else {
            login();
        }

    }

    private void login() {


        // Network work runs off the UI thread; each early return on a missing response or header
        // ends the thread and leaves the dialog open with no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = Hepers.Req2(ERPHelpers.getCookies());
                if (res == null) return;

                //1.解析三个set-cookie
                int indexOfCookie1 = res.indexOf("set-cookie:");
                // Each cookie is the text from a set-cookie marker to the next semicolon, with the
                // marker removed, and each search starts after the previous cookie. For example,
                // set-cookie: A=1 … set-cookie: B=2 … set-cookie: C=3, each followed by a
                // semicolon, gives Cookies " A=1;B=2;C=3". The first value keeps the space after
                // its colon because only set-cookie: without a space is stripped.
                int indexOfCookie2 = res.indexOf(";", indexOfCookie1);
                if (indexOfCookie1 == -1 || indexOfCookie2 == -1) return;
                Cookie1 = res.substring(indexOfCookie1, indexOfCookie2).replace("set-cookie:", "");

                int indexOfCookie12 = res.indexOf("set-cookie: ", indexOfCookie2);
                int indexOfCookie22 = res.indexOf(";", indexOfCookie12);
                if (indexOfCookie12 == -1 || indexOfCookie22 == -1) return;
                Cookie2 = res.substring(indexOfCookie12, indexOfCookie22).replace("set-cookie: ", "");

                int indexOfCookie13 = res.indexOf("set-cookie: ", indexOfCookie22);
                int indexOfCookie23 = res.indexOf(";", indexOfCookie13);
                if (indexOfCookie13 == -1 || indexOfCookie23 == -1) return;
                Cookie3 = res.substring(indexOfCookie13, indexOfCookie23).replace("set-cookie: ", "");

                //2.拼接上面的三个cookie到请求login
                Cookies = Cookie1 + ";" + Cookie2 + ";" + Cookie3;
                //3.定位j_salt的位置
                int indexOfs1 = res.indexOf("FORM  AUTOCOMPLETE=\"on\"", indexOfCookie23);
                // The salt is the text between name="j_salt" value=" and the next " />, searched
                // after the form marker, then URL-encoded, so a salt of a+b/c becomes a%2Bb%2Fc.
                int indexOfs2 = res.indexOf("name=\"j_salt\" value=\"", indexOfs1);
                int indexOfs3 = res.indexOf("\" />", indexOfs2);
                ERPHelpers.j_salt = URLEncoder.encode(res.substring(indexOfs2, indexOfs3).replace("name=\"j_salt\" value=\"", ""));
                //提交login拿到set-cookie
                emailStr1 = URLEncoder.encode(emailStr1);
                String loginApi = ERPHelpers.LoginApi(emailStr, emailStr1, Cookies);
                byte[] byLogin = Hepers.Req(loginApi);
                if (byLogin == null) return;
                try {
                    // The login response bytes are decoded as GB18030 before cookies are searched.
                    String resStr1 = new String(byLogin, "GB18030");
                    int indexOfESS = 0;
                    int indexOfESE = 0;
                    token = Cookie3 + ";";
                    // Appends each set-cookie value in the login response to the token. Each
                    // search resumes at the previous semicolon, so the loop moves forward and
                    // stops when no marker or semicolon is left. With Cookie3 C=3 and one header
                    // set-cookie: MYSAPSSO2=x; the token becomes C=3;MYSAPSSO2=x;SAPWP_active=1.
                    while (true) {
                        indexOfESS = resStr1.indexOf("set-cookie: ", indexOfESE);
                        if (indexOfESS == -1) break;
                        indexOfESE = resStr1.indexOf(";", indexOfESS);
                        if (indexOfESE == -1) break;
                        String wholeToken = resStr1.substring(indexOfESS, indexOfESE).replace("set-cookie: ", "");
                        token += wholeToken.replace("set-cookie: ", "") + ";";
                    }
                    token += "SAPWP_active=1";


                    if (oaLogin == null) {
                        oaLogin = new OALogin();

                    }
                    // A MYSAPSSO2 cookie in the token marks success: the row also gets lastTime
                    // and sessionid, and the token is saved as seid5 with status 1 in mainPref.
                    if (token.contains("MYSAPSSO2")) {
                        reqRow.setValue("status", "1");
                        reqRow.setValue("rowid1", MyApplication.macAddress);
                        reqRow.setValue("lastTime", oaLogin.getCurrentTime());
                        reqRow.setValue("sessionid", token);

                        SharedPreferences.Editor editor = MyApplication.mainPref.edit();
                        editor.putString("seid5", token);
                        editor.putString("status", "1");
                        editor.commit();

                        tbl_pwd.addRow(reqRow);
                        tbl_pwd.save();
                        Intent intent = new Intent(ERPPwdDilogActivity.this, ERPListActivity.class);
                        intent.putExtra("token", token);
                        setResult(REQESR_OA_PWD, intent);
                        finish();

                    } else {
                        reqRow.setValue("status", "0");
                        reqRow.setValue("rowid1", MyApplication.macAddress);
                        tbl_pwd.addRow(reqRow);
                        tbl_pwd.save();
                        Intent intent = new Intent(ERPPwdDilogActivity.this, ERPListActivity.class);
                        intent.putExtra("token", token);
                        setResult(REQESR_OA_PWD, intent);
                        finish();
                    }


                } catch (
                        UnsupportedEncodingException e)

                {
                    e.printStackTrace();
                }

            }
        }).

                start();

    }

    /**
     * Adds one url row holding the device MAC and a host on port 80. One of two hosts is picked by
     * employee number, unit code or company code, and users in neither list get no new row.
     * Returns whether the url table then holds any row.
     */
    private boolean getUrl() {
        //URL地址
        Tbl tbl_url = MyApplication.erpSet.getTable("url");
        tbl_url.load();
        if (MyApplication.employeeNo.equals("user01") || MyApplication.employeeNo.equals("user02") || MyApplication.employeeNo.equals("user03") || MyApplication.employeeNo.equals("user04") || MyApplication.employeeNo.equals("user05") || MyApplication.employeeNo.equals("user06") || MyApplication.unitCode.equals("4502") || MyApplication.unitCode.equals("5402") || MyApplication.unitCode.equals("5002")) {
            String strInfoYD = new String("rowid1\u2248" + MyApplication.macAddress + "\u222bhost\u2248" + Tool.host("erp1.example") + ":80");
            tbl_url.addRow(new Row(strInfoYD));
            tbl_url.save();
            Log.e(" MyApplication.HostER", strInfoYD + "==");

        } else if (MyApplication.employeeNo.equals("66666667") || MyApplication.employeeNo.equals("66666666") || MyApplication.employeeNo.equals("user07") || MyApplication.employeeNo.equals("csry02") || MyApplication.employeeNo.equals("user08") || MyApplication.employeeNo.equals("user09") || MyApplication.employeeNo.equals("user10") || MyApplication.employeeNo.equals("user11") || MyApplication.employeeNo.equals("002") || MyApplication.employeeNo.equals("ceshizhanghao3") || MyApplication.employeeNo.equals("user12") || MyApplication.employeeNo.equals("user13") || MyApplication.unitCode.equals("47G0") || MyApplication.unitCode.equals("4002") || MyApplication.unitCode.equals("6600") || MyApplication.unitCode.equals("47H0") || MyApplication.comCode.equals("X155")) {
            String strInfoYD = new String("rowid1\u2248" + MyApplication.macAddress + "\u222bhost\u2248" + Tool.host("erp2.example") + ":80");
            tbl_url.addRow(new Row(strInfoYD));
            tbl_url.save();
        }
        return tbl_url.rows.size() > 0 ? true : false;
    }




    private void clearOA() {
        // Clears the whole erpSet, not only the password table.
        MyApplication.erpSet.clear();
    }


    //判断是否含有特殊字符
    private boolean isTeshu(String searchStr) {
        // Returns true when the text contains any of the ASCII or full-width punctuation
        // characters listed in this class.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(searchStr);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

}
