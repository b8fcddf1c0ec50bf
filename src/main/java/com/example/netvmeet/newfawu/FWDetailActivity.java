/*
 * Shows a detail screen for one record of the fawulist table and, when the detail text is tapped,
 * runs a three-request chain against the portal server on a background thread. onCreate reads the
 * record named by the rowid1 extra, the sid and ndid extras, and the session cookie string stored
 * for this device in oapwdlist. loadWorkItem sends a link-activate request and reads wi_id from
 * the decoded reply. It then launches the task with a fresh window id and scrapes two hidden form
 * fields from that reply. Last, it posts the task-instance request and hands the reply to
 * parseResponse, which reads the page and writes what it finds to the log.
 */
package com.example.netvmeet.newfawu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newerp.ERPFlowBean;
import com.example.netvmeet.newerp.ERPHelpers;
import com.example.netvmeet.newerp.FileBean;
import com.example.netvmeet.newerp.InfoBean;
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

public class FWDetailActivity extends BaseActivity {
    /**
     * Secure id from the selected record, turned back to '=' form in onCreate and sent as
     * sap-wd-secure-id in the first request.
     */
    private String secureId;
    /**
     * Cookie string saved by FWHelpers.loginAndSaveSession for this device; loadWorkItem sends
     * nothing while it is null.
     */
    private String sessionId;
    private String sid;
    private String ndid;
    /**
     * Filled by the hidden-input scan in loadWorkItem and reset to empty before each scan, so a
     * value from an earlier tap is not reused.
     */
    private String sapExtSid;
    private String sapWdTstamp;
    /**
     * Value of wi_id from the first reply; the later requests also derive taskId from its part
     * before '@'.
     */
    private String workItemId;
    private String userData;
    private String rowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail);
        TextView tvDetailFlow = (TextView) findViewById(R.id.tv_detial);
        Intent itn = getIntent();
        Tbl contact_row = MyApplication.fawuSet.getTable("fawulist");
        contact_row.load();
        sid = itn.getStringExtra("sid");
        ndid = itn.getStringExtra("ndid");
        String rowid1 = getIntent().getStringExtra("rowid1");
        // onCreate expects rowid1 to name a row already in fawulist; the values read from it are
        // used without a null check.
        Row contact_row1 = contact_row.rowMap.get(rowid1);
        this.userData = contact_row1.getValue("userData");
        this.rowId = rowid1;
        secureId = contact_row1.getValue("sap_wd_secure_id");
        // The stored id carries the HTML entity for '=', which is restored before the id is sent.
        secureId = secureId.replace("&#x3d;","=");
        Tbl mine = MyApplication.fawuSet.getTable("oapwdlist");
        mine.load();
        // Session cookies are looked up by this device's macAddress, the same value
        // loginAndSaveSession stores as rowid1 in the row it saves.
        sessionId = mine.rowMap.get(MyApplication.macAddress).getValue("sessionid");
        Log.e("daskd",userData+"=="+sid);
        // The network chain starts only on a tap, not when the screen is created.
        tvDetailFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadWorkItem();
            }
        });

    }

    //获取workItem
    private void loadWorkItem() {
        // A null session means no login has stored cookies yet, so no request is sent.
        if (sessionId == null) {//未获取cookies
            return;
        }
        // Each tap starts a new thread because Android does not allow network calls on the main
        // thread.
        new Thread(new Runnable() {
            @SuppressLint("Assert")

            @Override
            public void run() {
                //1.跳转至秘要详情
                byte[] bt1 = Hepers.Req(FWHelpers.buildLinkActivateRequest(sessionId, sid, ndid, secureId, rowId, userData));//1.需要工作流Id
                assert bt1 != null;
                // Locking on the activity makes chains started by quick repeated taps run one
                // after another, so the shared fields are not written by two threads at once.
                synchronized (FWDetailActivity.this) {
                try {
                    String resStrdet = new String(bt1, "utf-8");
                    // Rewrites each '%' not followed by two hex digits as %25 and each '+' as %2B,
                    // so URLDecoder.decode neither throws on a stray '%' nor turns '+' into a
                    // space; "a%zz+b" becomes "a%25zz%2Bb" and decodes back to "a%zz+b".
                    String regEx = "%(?![0-9a-fA-F]{2})";
                    resStrdet = resStrdet.replaceAll(regEx, "%25").replaceAll("\\+", "%2B");
                    resStrdet = java.net.URLDecoder.decode(resStrdet, "utf-8");

                    if (resStrdet.contains("wi_id")) {
                        workItemId = ERPHelpers.getVal("wi_id", resStrdet);
                        // 'WIDx' plus the current epoch milliseconds gives each tap a fresh window
                        // id, which is reused as sap-wd-cltwndid in the third request.
                        String windowId = "WIDx" + new Date().getTime();
                        byte[] bt2 = Hepers.Req(FWHelpers.buildTaskLaunchRequest(sessionId, workItemId, windowId));
                        assert bt2 != null;
                        String res2Form = new String(bt2, "utf-8");
                        // A reply counts as successful when its raw text contains "200" anywhere.
                        if (res2Form.contains("200")) {
                            //url解码
                            res2Form = URLDecoder.decode(res2Form.replaceAll(regEx, "%25").replaceAll("\\+", "%2B"), "utf-8");
                            int tempIndex = 0;
                            sapExtSid = "";
                            sapWdTstamp = "";
                            // Walks each hidden input in turn: the name runs from the prefix to
                            // the next quote and the value from value=" to the next quote, and
                            // tempIndex moves past what was read so each tag is visited once.
                            while (true) {
                                int indexInputStrBegin = res2Form.indexOf("<input type=\"hidden\" name=\"", tempIndex);
                                if (indexInputStrBegin < 0)
                                    break;
                                int indexInputStrAttriEnd = res2Form.indexOf("\"", indexInputStrBegin + "<input type=\"hidden\" name=\"".length());
                                String idAttri = res2Form.substring(indexInputStrBegin, indexInputStrAttriEnd);
                                idAttri = idAttri.replace("<input type=\"hidden\" name=\"", "");
                                int indexOfID = res2Form.indexOf("value=\"", indexInputStrAttriEnd);
                                int indexTagEnd = res2Form.indexOf(">", indexInputStrAttriEnd);
                                // If no value=" follows, or the first one lies after this tag's
                                // closing '>', the tag has no value of its own, so the scan
                                // resumes after the name rather than taking a later tag's value.
                                if (indexOfID < 0 || (indexTagEnd >= 0 && indexOfID > indexTagEnd)) {
                                    tempIndex = indexInputStrAttriEnd;
                                    continue;
                                }
                                int indexOfIDEnd = res2Form.indexOf("\"", indexOfID + "value=\"".length());
                                String idVlue = res2Form.substring(indexOfID, indexOfIDEnd);
                                idVlue = idVlue.replace("value=\"", "");
                                tempIndex = indexOfIDEnd;
                                // When a name appears more than once, the last value found wins.
                                if (idAttri.equals("sap-ext-sid")) {
                                    sapExtSid = idVlue;
                                }

                                if (idAttri.equals("sap_wd_tstamp")) {
                                    sapWdTstamp = idVlue;
                                }
                            }
                            // Without sap-ext-sid the third request is not sent.
                            if (sapExtSid.length() > 0) {
                                //跳转至具体审批页
                                byte[] bt3 = Hepers.Req(FWHelpers.buildTaskInstanceRequest(sessionId, sapExtSid, windowId, sapWdTstamp, workItemId));
                                assert bt3 != null;
                                String resformLast = new String(bt3, "utf-8");
                                Log.e("resformLast", resformLast);
                                if (resformLast.contains("200")) {
                                    parseResponse(resformLast);
                                }

                            }


                        }


                    }
                    Log.e("resStrdet", resStrdet);
                } catch (Exception ex) {
                    // Any failure in the chain, such as a decode error, is only logged; the chain
                    // stops at that step and the screen is not changed.
                    Log.e("e", ex.toString());

                }
                }
            }


        }).start();


    }


    /**
     * Reads the task page in three passes: file entries by regex, approval-history rows by string
     * search, and input fields through a Jsoup DOM.
     */
    private void parseResponse(String resStr) {
        if (resStr.contains("Flname_editor")) {
            // Group 1 is the text after FundsView.Flname_editor in the span id, up to the closing
            // quote; group 2 is the span's text up to the next '<'. The lazy [\s\S]*? crosses line
            // breaks and keeps each match as short as possible.
            String pFileName = "<span id=\"[\\s\\S]*?FundsView.Flname_editor([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)<";
            Pattern infoP = Pattern.compile(pFileName);
            Matcher match = infoP.matcher(resStr);
            while (match.find()) {
                FileBean fileBean = new FileBean();
                fileBean.setId(match.group(1));
                fileBean.setName(match.group(2));
                Log.e("fileBean", "---");
            }

        }
        if (resStr.contains("ApproveHistory")) {
            int tempIndex1 = 0;
            while (true) {
                // Each pass takes the text from an ApproveComment.ApproveHistory userData marker
                // to the next </tr>, which is the rest of that table row, then searches again from
                // that </tr>.
                int firstApprovHisIndex = resStr.indexOf("userData=\"ApproveComment.ApproveHistory", tempIndex1);
                if (firstApprovHisIndex < 0) {
                    break;
                }
                int firstRowIndex = resStr.indexOf("</tr>", firstApprovHisIndex + "userData=\"ApproveComment.ApproveHistory".length());
                tempIndex1 = firstRowIndex;
                String userDataff = resStr.substring(firstApprovHisIndex, firstRowIndex);
                userDataff = userDataff.replace("userData=\"ApproveComment.ApproveHistory", "");
                // Takes the text of each span with class urTxtStd urTxtColor in the row; '.*?'
                // does not cross line breaks, so the span's opening tag must sit on one line.
                String pFromApprove = "<span.*?class=\"urTxtStd urTxtColor\".*?>([\\s\\S]*?)<";
                Pattern infoP = Pattern.compile(pFromApprove);
                Matcher match = infoP.matcher(userDataff);
                while (match.find()) {
                    Log.e("kkkkk", match.group(1));
                }
                ERPFlowBean erpFlowBean = new ERPFlowBean();
                Log.e("userDataff", userDataff);
            }

        }

        // Jsoup parses the page into a DOM, so attributes are read whatever their order or
        // quoting.
        Document docff = Jsoup.parse(resStr);
        Elements labells = docff.select("label");
        Elements ll = docff.select("input");
        for (Element element : ll) {
            String id = element.attr("id");
            String name = element.attr("name");
            String key = element.attr("title");
            String value = element.attr("value");

            InfoBean infoBean = new InfoBean();
            // Only inputs whose title and value are both non-blank become key/value pairs.
            if (key.trim().length() != 0 && value.trim().length() != 0) {
                infoBean.setKey(key);
                infoBean.setValue(value);
                Log.e("element==", key + ":" + value);


            }
            if (name.equals("sap-ext-sid")) {
                String keyVal = element.attr("value");
                Log.e("sap_wd_secure_idff", sapExtSid + "===" + keyVal);

            }
            // Each input is compared with every label, matching when the input id contains the
            // label's f attribute, so the work grows with inputs times labels.
            for (Element element1 : labells) {
                String f = element1.attr("f");
                if (id.contains(f) && f != null && id != null) {
                    value = element.attr("value");
                    String key1 = element1.text();

                }

            }


        }
    }
}
