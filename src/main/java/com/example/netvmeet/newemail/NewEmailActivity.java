/*
 * Composes a reply or forward to an earlier message. onCreate takes the subject, the reply/forward
 * type and LinkTarget from the Intent. initData picks the compose URL from MyApplication.urlMap
 * through getUrl and takes the session from the oapwdlist table. On a worker thread it then loads
 * the compose page and copies its Body text and every input field into the shared
 * MyApplication.nameMap. send overwrites the recipient, body, action and subject entries there and
 * requests a send URL built from urlStr. It does nothing until that page has put a Subject1 entry
 * into nameMap.
 */
package com.example.netvmeet.newemail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 新建邮件主页面
 */
public class NewEmailActivity extends BaseActivity implements View.OnClickListener {
    private Button mDizhibo;
    private Button mSend;
    private Button mCaogao;
    private LinearLayout mLl;
    private EditText mShoujianren;
    private RelativeLayout mOaPwdEdittextLayout;
    private EditText mZhuti;
    private TextView mTvAddfujian;
    private TextView mTvBigAddfujian;
    private EditText mZhengwen;
    private String zhuti;
    private String type;
    private String token;
    private String urlStr;
    private String LinkTarget;
    private Tbl tbl_pwd;
    /**
     * The Body as first loaded, captured at the first send. Later sends then prepend the typed
     * text to that same original rather than to an already combined body.
     */
    private String baseBody;
    private boolean baseBodySet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_eamil);
        initView();
        Intent intent = getIntent();
        zhuti = intent.getStringExtra("zhuti");
        type = intent.getStringExtra("type");
        LinkTarget = intent.getStringExtra("LinkTarget");
        // LinkTarget is required, since a missing extra makes replace fail on null. Quotes are
        // stripped before it goes into either URL.
        LinkTarget = LinkTarget.replace("\"", "");
        mZhuti.setText(zhuti);
        initData();
    }

    private void initData() {
        tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        // Session id saved by a successful login in EmailLoginActivity, looked up under this
        // device's MAC address. If no such row exists, getValue fails on null.
        token = tbl_pwd.rowMap.get(MyApplication.macAddress).getValue("sessionid");
        // Computed on the main thread before the worker starts; this also leaves urlStr set for
        // send.
        final String url = getUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url1 = EmailHelpers.newSendPage(url, LinkTarget, token);
                byte[] bts = Hepers.Req(url1);
                try {
                    String resStr = new String(bts, "GB18030");
                    if (resStr != null) {
                        // [\s\S] matches across line breaks, so both the textarea's attributes and
                        // multi-line content are captured. The lazy group ends at the first
                        // closing tag.
                        String regExp = "<textarea name=\"Body\"[\\s\\S]*?>([\\s\\S]*?)<\\/textarea>";
                        Pattern p = Pattern.compile(regExp);
                        Matcher m = p.matcher(resStr);
                        while (m.find()) {
                            String value1 = m.group(1);
                            // For example, "a&lt;b&gt;<br>c" becomes "a<b><br />", a newline, then
                            // "c". Each later match replaces the stored Body, so the last textarea
                            // wins.
                            String v = value1.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("<br>", "<br />\n");
                            MyApplication.nameMap.remove("Body");
                            MyApplication.nameMap.put("Body", v + "\n");
                        }
                        // Runs after Body is stored, so an input also named Body would replace it.
                        // nameMap is shared and not cleared here, so keys from an earlier compose
                        // remain unless this page sets them again.
                        parseHtml(resStr);


                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 把页面中所有 input 的 name/value 存入表单数据
    private void parseHtml(String resStr) {
        // Inputs sharing a name overwrite each other, leaving the last one in document order.
        for (Element e : Jsoup.parse(resStr).select("input")) {
            String key = e.attr("name");
            String value = e.attr("value");
            MyApplication.nameMap.put(key, value);
        }
        Log.e("emailDetilHash", MyApplication.nameMap.toString());
    }

    private void initView() {
        t_back_text = (TextView) findViewById(R.id.t_back_text);
        t_back_text.setText("新建邮件");
        mDizhibo = (Button) findViewById(R.id.dizhibo);
        mDizhibo.setOnClickListener(this);
        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(this);
        mCaogao = (Button) findViewById(R.id.caogao);
        mCaogao.setOnClickListener(this);
        mLl = (LinearLayout) findViewById(R.id.ll);
        mShoujianren = (EditText) findViewById(R.id.shoujianren);
        mOaPwdEdittextLayout = (RelativeLayout) findViewById(R.id.oa_pwd_edittext_layout);
        mZhuti = (EditText) findViewById(R.id.zhuti);
        mTvAddfujian = (TextView) findViewById(R.id.tv_addfujian);
        mTvBigAddfujian = (TextView) findViewById(R.id.tv_big_addfujian);
        mZhengwen = (EditText) findViewById(R.id.zhengwen);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.send) {
            send();

        } else if (i == R.id.t_back) {
            finish();
        } else if (i == R.id.dizhibo) {

        }
    }

    /**
     * Each type label selects one urlMap key, and that stored value must contain ('...'). The text
     * between (' and ') becomes urlStr, e.g. "go('p?Open&a=1')" gives "p?Open&a=1". An unmatched
     * type or absent key returns urlStr unchanged, which is null on first use.
     */
    private String getUrl() {
        //转发
        if (type.equals("转发")) {
            if (MyApplication.urlMap.containsKey("ZF")) {
                String str = MyApplication.urlMap.get("ZF");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
            //转发（不带附件）
        } else if (type.equals("转发（不带附件）")) {
            if (MyApplication.urlMap.containsKey("ZFBDFJ")) {
                String str = MyApplication.urlMap.get("ZFBDFJ");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
            //答复
        } else if (type.equals("答复")) {
            if (MyApplication.urlMap.containsKey("HX")) {
                String str = MyApplication.urlMap.get("HX");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
            //答复（附带原文）
        } else if (type.equals("答复（附带原文）")) {
            if (MyApplication.urlMap.containsKey("HXDYW")) {
                String str = MyApplication.urlMap.get("HXDYW");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
            //答复（不带附件）
        } else if (type.equals("答复（不带附件）")) {
            if (MyApplication.urlMap.containsKey("HXBDFJ")) {
                String str = MyApplication.urlMap.get("HXBDFJ");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
        } else if (type.equals("答复所有人")) {
            if (MyApplication.urlMap.containsKey("HXSYR")) {
                String str = MyApplication.urlMap.get("HXSYR");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
        } else if (type.equals("答复所有人（附带原文）")) {
            if (MyApplication.urlMap.containsKey("HXDYWSYR")) {
                String str = MyApplication.urlMap.get("HXDYWSYR");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
        } else if (type.equals("答复所有人（不带附件）")) {
            if (MyApplication.urlMap.containsKey("HXBDFJSYR")) {
                String str = MyApplication.urlMap.get("HXBDFJSYR");
                String[] s = str.split("\\('");
                if (s != null) {
                    String[] s1 = s[1].split("'\\)");
                    urlStr = s1[0];
                }
            }
        }
        return urlStr;
    }

    private void send() {
        // A recipient is required before anything in nameMap is changed.
        if (mShoujianren.getText() == null || mShoujianren.getText().length() == 0) {
            Toast.makeText(this, "请填写收件人!!!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Subject1 exists only after the compose page's inputs were copied in, so a send before
        // loading finishes is silently ignored.
        if (MyApplication.nameMap.containsKey("Subject1")) {
            MyApplication.nameMap.remove("SendTo");
            MyApplication.nameMap.remove("SendTos");
            MyApplication.nameMap.remove("ActionName");
            MyApplication.nameMap.remove("WebSubject");
            MyApplication.nameMap.put("SendTo", mShoujianren.getText().toString());
            MyApplication.nameMap.put("SendTos", mShoujianren.getText().toString());
            // Example: with a loaded Body of "Q" plus a newline and typed text "hi", Body becomes
            // "hi", a newline, then "Q" and a newline. A second send rebuilds from the same "Q"
            // text.
            if (!baseBodySet) {
                baseBody = MyApplication.nameMap.get("Body");
                baseBodySet = true;
            }
            MyApplication.nameMap.put("Body", mZhengwen.getText() + "\n" + baseBody);
            MyApplication.nameMap.put("ActionName", "发送");
            MyApplication.nameMap.put("WebSubject", mZhuti.getText().toString());
            // urlStr must have at least five &-separated parts. Seq=1 is inserted after the second
            // part and anything after the fifth is dropped, so p?Open&a=1&b=2&c=3&d=4 becomes
            // p?Open&a=1&Seq=1&b=2&c=3&d=4.
            String[] str = urlStr.split("&");
            String s = str[0] + "&" + str[1] + "&Seq=1&" + str[2] + "&" + str[3] + "&" + str[4];
            final String send = EmailHelpers.Send(s, LinkTarget, token);
            Log.e("sengfg", send);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The reply is only decoded and logged; the screen shows no success or failure
                    // message and stays open.
                    byte[] bts = Hepers.Req(send);
                    String resStr = null;
                    try {
                        resStr = new String(bts, "GB18030");
                        Log.e("sengall", resStr);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
