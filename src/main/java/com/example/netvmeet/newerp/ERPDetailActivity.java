/*
 * Opens the detail screen for one row of the local "erplist" table. It also reads a session id
 * from "oapwdlist", keyed by the device's MAC address. Each tap on the detail text starts a
 * background chain of up to three requests. The first reply must contain wi_id. Its value is sent
 * to fetch a form, whose hidden inputs supply sap-ext-sid and sap_wd_tstamp. Those, in turn,
 * request the final page, which parseHtml scans for file entries, approval history rows and titled
 * inputs, logging what it finds. Any failure along the chain is caught and logged, and the
 * remaining steps are skipped.
 */
package com.example.netvmeet.newerp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ERPDetailActivity extends BaseActivity {

    /**
     * Set in onCreate, then read by the worker thread; wi_id and the two sap fields are written
     * only by the worker.
     */
    private String id, userData, ndid, sid;
    private String token;
    private String wi_id;
    private String sap_ext_sid1;
    private String sap_wd_tstamp1;
    private String resorse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail);

        final TextView textView = (TextView) findViewById(R.id.tv_detial);
        Intent intent = getIntent();

        Tbl tbl = MyApplication.erpSet.getTable("erplist");
        tbl.load();

        sid = intent.getStringExtra("sid");
        ndid = intent.getStringExtra("ndid");

        String s = getIntent().getStringExtra("rowid1");
        // Precondition: the intent's "rowid1" must name an existing row, otherwise the getValue
        // call throws.
        Row row = tbl.rowMap.get(s);
        String userData2 = row.getValue("userData");

        userData = userData2;
        id = s;
        String secureId = row.getValue("sap_wd_secure_id");

        // Turns the escaped "&#x3d;" back into "=" before the id is sent as resorse.
        secureId = secureId.replace("&#x3d;", "=");
        resorse = secureId;


        Tbl pwdTbl = MyApplication.erpSet.getTable("oapwdlist");
        pwdTbl.load();

        Row pwdRow = pwdTbl.rowMap.get(MyApplication.macAddress);
        // Without a stored row for this device the token stays null, and taps later do nothing.
        token = pwdRow == null ? null : pwdRow.getValue("sessionid");


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDta();
            }
        });


    }

    private void initDta() {
        // No session token means no request is made at all.
        if (token == null) {
            return;
        }
        new Thread(new Runnable() {

            @SuppressLint("Assert")
            @Override
            public void run() {
                // Locking on the activity makes repeated taps run their request chains one after
                // another. Without it, they could interleave their writes to the shared fields.
                synchronized (ERPDetailActivity.this) {

                byte[] bytes = Hepers.Req(ERPHelpers.Form_Parameters(token, sid, ndid, resorse, id, userData));


                try {
                    String s1 = new String(bytes, "utf-8");

                    // A lone % not followed by two hex digits becomes %25, and every + becomes
                    // %2B. This makes URLDecoder keep them literally instead of throwing or
                    // turning + into a space. For example "50% a+b" becomes "50%25 a%2Bb", which
                    // decodes back to "50% a+b".
                    s1 = s1.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
                    String reStr = URLDecoder.decode(s1, "utf-8");
                    if (reStr.contains("wi_id")) {


                        wi_id = ERPHelpers.getVal("wi_id", reStr);

                        // The session tag is "WIDx" plus the current epoch milliseconds. It is
                        // reused unchanged in the GetFormLast request so both calls share it.
                        String sid_work = "WIDx" + new Date().getTime();
                        bytes = Hepers.Req(ERPHelpers.FormInfo(token, wi_id, sid_work));
                        String res = new String(bytes, "utf-8");
                        // Only checks that "200" appears anywhere in the body.
                        if (res.contains("200")) {

                            res = res.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
                            String rd = URLDecoder.decode(res, "utf-8");

                            String softkeystr = "<input type=\"hidden\" name=\"";
                            String softkeyEnd = "\"";

                            String valuestr = "value=\"";
                            String valueEnd = "\"";

                            int start = 0;
                            int index;
                            sap_ext_sid1 = "";
                            sap_wd_tstamp1 = "";

                            // collect the hidden form fields; each search continues after the last value read
                            while ((index = rd.indexOf(softkeystr, start)) >= 0) {
                                // index2 is the quote that closes the name. The substring still
                                // starts with the input prefix, which the next line strips. For
                                // example `<input type="hidden" name="sap-ext-sid" value="abc"`
                                // yields the name "sap-ext-sid" and the value "abc".
                                int index2 = rd.indexOf(softkeyEnd, index + softkeystr.length());
                                String part = rd.substring(index, index2);
                                part = part.replace(softkeystr, "");


                                // The value is searched from the end of the name. A missing
                                // closing quote makes substring throw, and the catch below ends
                                // the chain.
                                int valueIndex = rd.indexOf(valuestr, index2);
                                start = rd.indexOf(valueEnd, valueIndex + valuestr.length());
                                String values = rd.substring(valueIndex, start);
                                values = values.replace(valuestr, "");

                                if (part.equals("sap-ext-sid")) {
                                    sap_ext_sid1 = values;
                                }
                                if (part.equals("sap_wd_tstamp")) {
                                    sap_wd_tstamp1 = values;
                                }
                            }
                            // The last request needs sap-ext-sid; an empty sap_wd_tstamp is still
                            // sent as found.
                            if (!sap_ext_sid1.isEmpty()) {
                                bytes = Hepers.Req(ERPHelpers.GetFormLast(token, sap_ext_sid1, sid_work, sap_wd_tstamp1, wi_id));
                                String resformLast = new String(bytes, "utf-8");


                                Log.e("resformLast", resformLast);

                                if (resformLast.contains("200")) {
                                    parseHtml(resformLast);
                                }
                            }


                        }
                    }
                    Log.e("resStrdet", reStr);
                } catch (Exception e) {
                    Log.e("e", e.toString());
                }
                }


            }
        }).start();
    }


    private void parseHtml(String reStr) {

        if (reStr.contains("Flname_editor")) {

            // Group 1 is the rest of the span id after "FundsView.Flname_editor", up to its
            // closing quote. Group 2 is the span text up to the next '<'.
            Matcher matcher1 = Pattern.compile("<span id=\"[\\s\\S]*?FundsView.Flname_editor([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)<").matcher(reStr);


            while (matcher1.find()) {
                FileBean fileNetBean = new FileBean();
                fileNetBean.setId(matcher1.group(1));
                fileNetBean.setName(matcher1.group(2));
                Log.e("fileBean", "---");
            }


        }
        if (reStr.contains("ApproveHistory")) {
            // Starting at -1 is fine, because indexOf treats a negative fromIndex as 0.
            int indexh = -1;

            while ((indexh = reStr.indexOf("userData=\"ApproveComment.ApproveHistory", indexh)) >= 0) {
                // Each history segment runs to the next "</tr>". If that is missing, substring
                // throws and the caller's catch ends parsing.
                int indexe = reStr.indexOf("</tr>", indexh + "userData=\"ApproveComment.ApproveHistory".length());
                String userDataff = reStr.substring(indexh, indexe);

                userDataff = userDataff.replace("userData=\"ApproveComment.ApproveHistory", "");
                // Captures the text of every span with the class "urTxtStd urTxtColor" inside one
                // history row.
                Pattern pattern = Pattern.compile("<span.*?class=\"urTxtStd urTxtColor\".*?>([\\s\\S]*?)<");
                Matcher matcher1 = pattern.matcher(userDataff);
                while (matcher1.find()) {
                    String name = matcher1.group(1);
                    Log.e("kkkkk", name);
                }

                ERPFlowBean bean = new ERPFlowBean();

                Log.e("userDataff", userDataff);
                // Continuing from the row's end means each history row is visited once.
                indexh = indexe;
            }
        }

        Document doc = Jsoup.parse(reStr);
        Elements ospans = doc.select("label");
        Elements select = doc.select("input");

        for (Element ospan : select) {
            String id = ospan.attr("id");
            String name1 = ospan.attr("name");
            String key = ospan.attr("title");
            String value = ospan.attr("value");
            final InfoBean infoBean = new InfoBean();


            // Inputs with a blank title or value are skipped for the key/value log.
            if (key.trim().length() != 0 && value.trim().length() != 0) {
                infoBean.setKey(key);
                infoBean.setValue(value);

                Log.e("element==", key + ":" + value);
            }


            if (name1.equals("sap-ext-sid")){
                String sap_wd_secure_id = ospan.attr("value");
                // Logs only whether the stored and form values are non-empty, never the values
                // themselves.
                Log.e("sap_wd_secure_idff", "sap-ext-sid found, stored: " + !sap_ext_sid1.isEmpty() + ", form: " + !sap_wd_secure_id.isEmpty());
            }

            for (Element span : ospans) {
                // Jsoup returns "" for a missing attribute. An empty "f" is contained in every id,
                // so such a label matches every input.
                String forS = span.attr("f");
                if (id.contains(forS) && forS != null && id != null) {
                    ospan.attr("value");
                    span.text();
                }
            }

        }
    }


    private void getCanshu(String resStr) {
    }


}
