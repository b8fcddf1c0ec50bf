/*
 * Shows a paged list of pending office items fetched over a socket as XML, keeps them in the local
 * "oalist" table and displays them newest first. Startup reads the "oapwdlist" row for
 * MyApplication.macAddress: with status "1" it clears the cache and requests the first page,
 * otherwise it opens PwdDilogActivity3 and carries on in onActivityResult. The reply callback in
 * sendRowSrv turns each viewentry into an EmailBean, adds unseen ones to tbl_oa, stores the server
 * total in the "url" table, and initAdapter then reloads tbl_oa into rows for the adapter. The
 * start and limt fields form the paging window shared by refresh, onLoad, PullLoad and sendPwdRow.
 */
package com.example.netvmeet.newoa.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.adapter.OAListAdapter3;
import com.example.netvmeet.newoa.bean.EmailBean;
import com.example.netvmeet.newoa.onclick.OnItemStringClick23;
import com.example.netvmeet.oldOA.activity.OAHandlerUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements View.OnClickListener for the header buttons. It also implements
 * MyListViewUtils.LoadListener, so the list view calls onLoad on pull-up and PullLoad on
 * pull-down.
 */
public class OAListActivity3 extends BaseActivity implements View.OnClickListener, MyListViewUtils.LoadListener {
    private OAListAdapter3 adapter;
    private MyListViewUtils listView;
    /**
     * All three tables come from MyApplication.oaSet2. tbl_oa is fetched again from
     * getTable("oalist") and reloaded in several methods before it is read. tbl_action is assigned
     * only in initData and is read by getListState.
     */
    private Tbl tbl_pwd, tbl_oa, tbl_action;
    private boolean isGetList;
    /**
     * The list that backs the adapter. initAdapter clears and refills this same object, so the
     * adapter stays bound to it and only needs notifyDataSetChanged.
     */
    private ArrayList<Row> rows = new ArrayList<Row>();
    private TextView empty_tv;
    private String unid, fjbs;
    public static final int MSG_DOWN_FAIL = 2;
    /**
     * List type passed to Hepers.ListXml. It is set to "待办" at startup and again on refresh.
     */
    private String ListType1;
    /**
     * Request code for the password dialog. onActivityResult uses it to decide whether to fetch
     * after login.
     */
    public static final int REQESR_OA_PWD = 294;
    /**
     * Request code for the detail screen. When it returns, onActivityResult reloads the list and
     * updates the badge.
     */
    public static final int REQESR_OA_DETAIL = 293;
    /**
     * Used as the result code, not a request code, when the back button is pressed.
     */
    public static final int REQUSET_DETAIL2 = 946;
    private String reqHtml;
    private String token;
    private EmailBean itemBean;
    /**
     * Item count reported by the server. It is read back from the "url" table's count column and
     * overwritten by every parsed reply, and it bounds paging in onLoad and PullLoad.
     */
    private int total;
    /**
     * Set to false after each processed reply and back to true 10 seconds later through the
     * HANDER_WHAT message.
     */
    private boolean canUpdate = true;
    private static final int HANDER_WHAT = 402;
    /**
     * Its only job is to reset canUpdate when the delayed HANDER_WHAT message arrives.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDER_WHAT:
                    canUpdate = true;
                    break;
            }
        }

        ;
    };
    private String TAG = "MySeOAList1Activity11";
    private boolean isCurrentActivity = true;
    /**
     * Beans parsed from the current reply. sendRowSrv clears it before each request, so
     * compareList sees only the unids of that one reply.
     */
    private List<EmailBean> emailBeanList = new ArrayList<EmailBean>();
    /**
     * The paging window: start is the offset and limt is the page size, which is 20 by default.
     * onLoad moves the window forward, while refresh and PullLoad reset it to 0 and 20.
     */
    private int start = 0;
    private int limt = 20;
    /**
     * Stays 0 until the first non-empty reply is parsed, then becomes 1. onDestroy resets it to 0.
     */
    private int isFristGet = 0;
    /**
     * Number of re-login retries since the last reply that contained "total=". It limits the
     * automatic retry to one.
     */
    private int count = 0;
    /**
     * On MSG_DOWN_FAIL it rebuilds the list from the table and refreshes the adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWN_FAIL:
                    initAdapter();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private static final int REQUSET_DETAIL3 = 957;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_close_tab_item1);
        initView();
        // Sets RESULT_OK up front so the caller gets it unless the back button replaces it with
        // REQUSET_DETAIL2.
        setResult(RESULT_OK);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any shown notification that has id 10.
        manager.cancel(10);
        ListType1 = "待办";
        // Starts the login-or-fetch flow. Nothing is requested until the password status is "1".
        showPwdDiglog();
    }

    /**
     * Returns true only while rows is empty, because getReqtype gives "all" in that case and "add"
     * otherwise.
     */
    private boolean canGetList() {
        String reqType = getReqtype();
        if (reqType.equals("all"))
            return true;
        else
            return false;
    }

    /**
     * Reads the stored password row for this device. With no row, or a status other than "1", it
     * opens PwdDilogActivity3 for a result, and onActivityResult fetches after a successful login.
     */
    private void showPwdDiglog() {
        tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        tbl_oa = MyApplication.oaSet2.getTable("oalist");
        tbl_oa.load();
        Row pwdRow = tbl_pwd.rowMap.get(MyApplication.macAddress);
        if (pwdRow != null) {
            String status = pwdRow.getValue("status");
            if (status.equals("1")) {
                // Clears, saves and reloads the cached list so the first page fully replaces the
                // old entries.
                tbl_oa.rows.clear();
                tbl_oa.save();
                tbl_oa.load();
                sendPwdRow();
            } else {
                Intent intent = new Intent(this, PwdDilogActivity3.class);
                // With SINGLE_TOP, a new dialog is not started if PwdDilogActivity3 is already at
                // the top of the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQESR_OA_PWD);
            }
        } else {
            Intent intent = new Intent(this, PwdDilogActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQESR_OA_PWD);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.t_back:
                // The back button only sets the result code and an Intent naming DaiBanActivity.
                // It does not finish the activity here.
                setResult(REQUSET_DETAIL2, new Intent(this, DaiBanActivity.class));
                break;
            case R.id.t_head:
                // Spins the refresh icon for 500 ms. The reload below is delayed by the same 500
                // ms.
                t_head.startAnimation(Util.createRotateAnimation(0f, 360f, 500));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resets paging to the first 20 items and wipes the cache before
                        // requesting, so the list shows only the new first page.
                        start = 0;
                        limt = 20;
                        tbl_oa.rows.clear();
                        tbl_oa.save();
                        tbl_oa.load();
                        ListType1 = "待办";
                        sendRowSrv(0, 20);
                    }
                }, 500);
                break;
            default:
                break;
        }
    }

    /**
     * 发送行函数
     */
    private void sendPwdRow() {
        // Without a network, it shows a toast and stops, leaving the cache untouched.
        if (!NetTools.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Wipes the cache, then requests the current window, which is 0 and 20 unless paging has
        // moved it.
        tbl_oa.rows.clear();
        tbl_oa.save();
        tbl_oa.load();
        sendRowSrv(start, limt);
    }

    /**
     * 发送行请求
     */
    private void sendRowSrv(final int start, final int limt) {
        // The start and limt parameters shadow the fields, so the callback below sees the values
        // this call was made with. The device's password row supplies the session status and the
        // web service address.
        final Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
        tbl.load();
        Row pwdRow = tbl.rowMap.get(MyApplication.macAddress);
        final Tbl tbl_url = MyApplication.oaSet2.getTable("url");
        tbl_url.load();
        Row contact_url = tbl_url.rowMap.get(MyApplication.macAddress);
        // Loads the last stored total so paging limits hold even before this reply is parsed.
        if (contact_url != null) {
            String count = contact_url.getValue("count");
            total = Integer.parseInt(count);
        }
        // Clearing here keeps compareList working on this reply's items only.
        this.emailBeanList.clear();
        if (pwdRow != null) {
            String status = pwdRow.getValue("status");
            if (status.equals("1")) {
                token = pwdRow.getValue("sessionid");
                String webService = pwdRow.getValue("webservice");
                // A null sessionid ends the call without sending a request.
                if (token == null) {
                    return;
                } else {
                    // Logs in again for every request. If reLogin returns null, nothing is sent
                    // and the list is not refreshed.
                    String phpsession = EmailHelpers.reLogin();
                    if (phpsession != null) {
                        reqHtml = Hepers.ListXml(phpsession, ListType1, start, limt, webService);
                        // The callback runs when the reply arrives. Only onSuccess is handled, so
                        // the rest of this method goes on before any data is processed.
                        SocketClient.getInstance().fetchBytes(reqHtml, new BytesResponseCallback<byte[]>() {
                            @Override
                            public void onSuccess(byte[] res) {
                                try {
                                    // The reply bytes are decoded as GB18030 text.
                                    String html = new String(res, "GB18030");
                                    // A reply without "total=" counts as an expired session. The
                                    // code logs in again and restarts from the first page of 20
                                    // once in a row, and count records the retries since the last
                                    // reply that had it.
                                    if (!html.contains("total=")) {
                                        String session = EmailHelpers.reLogin();
                                        if (session != null && count < 1) {
                                            count += 1;
                                            sendRowSrv(0, 20);
                                        }
                                    } else {
                                        count = 0;
                                        // Drops the HTTP header: everything up to the first blank
                                        // line, plus the four separator characters, is removed,
                                        // and the XML body is kept.
                                        int headStart = html.indexOf("\r\n\r\n");
                                        html = html.substring(headStart + 4);
                                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                        try {
                                            // Tells the parser to reject any DOCTYPE, so no DTD or
                                            // external entity is processed. Parsers that do not
                                            // support the feature skip it and parse normally.
                                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                        } catch (ParserConfigurationException ignored) {
                                            // the parser does not support this feature
                                        }
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        InputSource is = new InputSource(new StringReader(html));
                                        Document dom = db.parse(is);
                                        Element element = dom.getDocumentElement();
                                        String totalstr = element.getAttribute("total");
                                        // When total is 0, return leaves onSuccess. canUpdate, the
                                        // delayed message and initAdapter at the end are then
                                        // skipped, and the table and stored count are not changed.
                                        total = Integer.parseInt(totalstr);
                                        if (total == 0) {
                                            return;
                                        } else {
                                            // Each viewentry becomes one EmailBean. Its unid comes
                                            // from the attribute and its state is set to "1".
                                            NodeList viewentry = element.getElementsByTagName("viewentry");
                                            for (int i = 0; i < viewentry.getLength(); i++) {
                                                itemBean = new EmailBean();
                                                Element view = (Element) viewentry.item(i);
                                                String unid = view.getAttribute("unid");
                                                itemBean.setUnid(unid);
                                                itemBean.setState("1");
                                                NodeList entrydata = view.getChildNodes();
                                                // Child elements are told apart by their name
                                                // attribute: "$5" holds the title link, "$4" or
                                                // "$16" holds the time, and "fldWH" holds the
                                                // wenhao.
                                                for (int j = 0; j < entrydata.getLength(); j++) {
                                                    if (entrydata.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                                        Element databean = (Element) entrydata.item(j);
                                                        String name = databean.getAttribute("name");
                                                        if (name.equals("$5")) {
                                                            NodeList text = databean.getChildNodes();
                                                            for (int k = 0; k < text.getLength(); k++) {
                                                                if (text.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                    Element body = (Element) text.item(k);
                                                                    String nodeName = body.getNodeName();
                                                                    if (nodeName.equals("text")) {
                                                                        String nodeValue = body.getFirstChild().getNodeValue();
                                                                        Log.e("nodeValuewww", nodeValue);
                                                                        if (nodeValue != null) {
                                                                            // Captures the text between the end of an "<a" tag
                                                                            // and the next '<', which is the anchor text. For
                                                                            // example, "<a href='x'>Report</a>" gives "Report",
                                                                            // and if there are several anchors the last one
                                                                            // wins.
                                                                            Pattern p = Pattern.compile("<a.*?>([\\s\\S]*?)<");
                                                                            Matcher matcher = p.matcher(nodeValue);
                                                                            while (matcher.find()) {
                                                                                String wzmc = matcher.group(1);
                                                                                itemBean.setName(wzmc);
                                                                            }
                                                                            // Takes the text after the first "proc=" up to the
                                                                            // first "node" and strips the quotes. For example,
                                                                            // "proc=\"P7\"node=2" gives "P7". If that part has
                                                                            // no quote at all, pro is not set.
                                                                            if (nodeValue.contains("proc=")) {
                                                                                String proc = nodeValue.split("proc=")[1];
                                                                                if (proc != null) {
                                                                                    if (proc.contains("node")) {
                                                                                        String jdid = proc.split("node")[0];
                                                                                        if (jdid.contains("'")) {
                                                                                            itemBean.setPro(jdid.replace("'",""));
                                                                                        }
                                                                                        if (jdid.contains("\"")) {
                                                                                            itemBean.setPro(jdid.replace("\"",""));
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        } else {
                                                                            itemBean.setName("");
                                                                        }
                                                                        // After double quotes are turned into single quotes,
                                                                        // content is the text between the first "('" and the
                                                                        // next "')". For example, open('doc/1') gives
                                                                        // "doc/1".
                                                                        if (nodeValue.contains("open")) {
                                                                            //截取open
                                                                            String open = nodeValue;
                                                                            open = open.replace("\"", "\'");
                                                                            int openStart = open.indexOf("('");
                                                                            int openEnd = open.indexOf("')", openStart);
                                                                            String content = open.substring(openStart + 2, openEnd);
                                                                            itemBean.setContent(content);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // "$4" is read only when the name does not contain
                                                        // "$16". The time is the text between the first '>'
                                                        // and the next '<', so "<b>T</b>" gives "T".
                                                        if (!name.contains("$16")) {
                                                            if (name.equals("$4")) {
                                                                NodeList text = databean.getChildNodes();
                                                                for (int k = 0; k < text.getLength(); k++) {
                                                                    if (text.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                        Element body = (Element) text.item(k);
                                                                        String nodeName = body.getNodeName();
                                                                        if (nodeName.equals("text")) {
                                                                            String nodeValue = body.getFirstChild().getNodeValue();
                                                                            if (nodeValue != null && nodeValue.contains(">")) {
                                                                                String split[] = nodeValue.split(">");
                                                                                if (split[1] != null) {
                                                                                    String num = split[1];
                                                                                    if (num.contains("<")) {
                                                                                        String[] split1 = num.split("<");
                                                                                        itemBean.setTime(split1[0]);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } else if (name.equals("$16")) {
                                                            // The "$16" text is used exactly as it is, or as an
                                                            // empty string when the element has no child.
                                                            // Whichever time field comes later in the entry
                                                            // overwrites the earlier one.
                                                            NodeList text = databean.getChildNodes();
                                                            for (int k = 0; k < text.getLength(); k++) {
                                                                if (text.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                    Element body = (Element) text.item(k);
                                                                    String nodeName = body.getNodeName();
                                                                    if (nodeName.equals("text")) {
                                                                        String shijian = body.getFirstChild() != null ? body.getFirstChild().getNodeValue() : "";
                                                                        itemBean.setTime(shijian);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // The wenhao is set only when the text element has a
                                                        // non-null value, so otherwise it keeps its earlier
                                                        // value.
                                                        if (name.equals("fldWH")) {
                                                            NodeList text = databean.getChildNodes();
                                                            for (int k = 0; k < text.getLength(); k++) {
                                                                if (text.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                    Element body = (Element) text.item(k);
                                                                    String nodeName = body.getNodeName();
                                                                    if (nodeName.equals("text")) {
                                                                        if (body.getFirstChild() != null) {
                                                                            if (body.getFirstChild().getNodeValue() != null) {
                                                                                String wenhao = body.getFirstChild().getNodeValue();
                                                                                itemBean.setWenhao(wenhao);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // The bean is added before its time is normalized.
                                                // Because the list holds the same object, the later
                                                // setTime change also shows up in the list.
                                                emailBeanList.add(itemBean);
                                                // Turns date slashes into dashes and joins the time
                                                // with a dash. For example, "A/B/C T" becomes
                                                // "A-B-C-T", and "A/B T" becomes "A-B-T". Times
                                                // without a space or a slash are left as they are.
                                                if (itemBean.getTime().contains(" ")) {
                                                    String split[] = itemBean.getTime().split(" ");
                                                    String time1 = split[0];
                                                    if (time1.contains("/")) {
                                                        String time2[] = time1.split("/");
                                                        if (time2.length > 2) {
                                                            itemBean.setTime(time2[0] + "-" + time2[1] + "-" + time2[2] + "-" + split[1]);
                                                        } else {
                                                            itemBean.setTime(time2[0] + "-" + time2[1] + "-" + split[1]);
                                                        }
                                                    }
                                                }
                                                // Only unids that are not yet cached are added, so
                                                // rows already stored keep their isread and date.
                                                // The row string puts "≈" between each key and value
                                                // and "∫" between fields, with isread 0 and the
                                                // current time as date.
                                                if (!tbl_oa.rowMap.containsKey(unid)) {
                                                    String str = new String("rowid1≈" + unid
                                                            + "∫wenhao≈" + itemBean.getWenhao()
                                                            + "∫zhuti≈" + itemBean.getName()
                                                            + "∫shijian≈" + itemBean.getTime()
                                                            + "∫state≈∫isread≈0∫date≈" + getData()
                                                            + "∫content≈" + itemBean.getContent());
                                                    Row row = new Row(str);
                                                    tbl_oa.addRow(row);
                                                    tbl_oa.save();
                                                }
                                            }
                                            // For the first page, emailBeanList was cleared before
                                            // this request, so local rows whose rowid1 is not among
                                            // this reply's unids are dropped.
                                            if (start == 0)
                                                compareList(emailBeanList, tbl_oa.rows);
                                            if (isFristGet == 0) {
                                                isFristGet = 1;
                                            }
                                            // Saves the total under the device's mac address so
                                            // that onLoad and later requests can read it back.
                                            String st = new String("rowid1≈" + MyApplication.macAddress
                                                    + "∫count≈" + total);
                                            Row row = new Row(st);
                                            tbl_url.addRow(row);
                                            tbl_url.save();
                                            Log.e("tbl_oa222", tbl_oa.rows.size() + "===");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Marks the list as just updated for 10 seconds, then rebuilds the
                                // view from the table.
                                canUpdate = false;
                                handler.sendEmptyMessageDelayed(HANDER_WHAT, 10000);
                                initAdapter();
                            }
                        });
                    }
                }
            } else {
                // When the status is not "1", the dialog is opened without asking for a result, so
                // a login there does not trigger a fetch from onActivityResult.
                Intent intent = new Intent(this, PwdDilogActivity3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, PwdDilogActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Removes from tbl_oa every row whose rowid1 is not among the reply's unids. For example, if
     * the cache holds A, B and C and the reply has A and C, then B is removed. The table is saved
     * and reloaded after each removal.
     */
    private void compareList(List<EmailBean> emailBeanList, List<Row> list) {
        Set<String> unids = new HashSet<String>();
        for (EmailBean emailBean : emailBeanList) {
            unids.add(emailBean.getUnid());
        }
        // iterate over a copy, the table's list is changed inside the loop
        for (Row row : new ArrayList<Row>(list)) {
            String rowId = row.getValue("rowid1");
            if (!unids.contains(rowId)) {
                Row row2 = tbl_oa.rowMap.get(row.getValue("rowid1"));
                tbl_oa.rows.remove(row2);
                tbl_oa.rowMap.remove(row.getValue("rowid1"));
                tbl_oa.save();
                tbl_oa.load();
            }
        }
    }

    /**
     * Returns the current local time in the same "yyyy-MM-dd HH:mm:ss" pattern that getGapMinutes
     * parses. It is stored in each row's date column.
     */
    public String getData() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 上拉加载更多*
     */
    @Override
    public void onLoad() {
        // Paging runs 1500 ms after the pull-up. For example, with total 50, start 0 and limt 20,
        // the next request uses start 20 and limt 20.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the stored total again, since a reply may have changed it.
                Tbl tbl_url = MyApplication.oaSet2.getTable("url");
                tbl_url.load();
                Row contact_url = tbl_url.rowMap.get(MyApplication.macAddress);
                if (contact_url != null) {
                    String count = contact_url.getValue("count");
                    total = Integer.parseInt(count);
                }
                if (start + limt < total) {
                    // Shrinks the last page to what is left. For example, with total 50, start 20
                    // and limt 20, the window moves to start 40 and limt 10. On the next pull, 40
                    // + 10 is not below 50, so the toast shows instead.
                    if (total - start - limt < 20) {
                        start = start + limt;
                        limt = total - start;
                        sendRowSrv(start, limt);
                    } else {
                        start = start + limt;
                        limt = 20;
                        sendRowSrv(start, limt);
                    }
                    // Ends the loading state as soon as the request is sent, without waiting for
                    // the reply.
                    listView.loadComplete();
                } else {
                    Toast.makeText(OAListActivity3.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    listView.loadComplete();
                }
            }
        }, 1500);
    }

    @Override
    public void PullLoad() {
        // 从0开始请求20条数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refetches the first page only when limt is below total. For example, with total
                // 15 and limt 20 nothing is requested, but loadComplete still runs.
                if (limt < total) {
                    start = 0;
                    limt = 20;
                    sendRowSrv(start, limt);
                }
                listView.loadComplete();
            }
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData may start a refetch if the cache is stale. initAdapter shows the cached rows
        // right away in the meantime.
        initData();
        initAdapter();
        isCurrentActivity = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrentActivity = false;
    }

    @Override
    protected void onStop() {
        // Shows a warning toast when the app has moved to the background.
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending reset message so it does not arrive after the activity is gone.
        handler.removeMessages(HANDER_WHAT);
        isFristGet = 0;
    }

    /**
     * Leaves an empty state as it is. Otherwise it looks up the action row by adocid: it returns
     * "req" when that row is missing or its state is "req", and "res" in every other case.
     * tbl_action must already be loaded by initData.
     */
    private String getListState(Row row) {
        String state = row.getValue("state");
        if (!TextUtils.isEmpty(state)) {
            String txid = row.getValue("adocid");
            Row row2 = tbl_action.rowMap.get(txid);
            if (row2 != null) {
                if (row2.getValue("state").equals("req")) {
                    state = "req";
                } else {
                    state = "res";
                }
            } else
                state = "req";
        }
        return state;
    }

    private void initAdapter() {
        // Reloads the table from storage, so the view reflects what sendRowSrv and compareList
        // saved.
        tbl_oa = MyApplication.oaSet2.getTable("oalist");
        tbl_oa.load();
        if (rows != null)
            rows.clear();
        // With an empty table, only the empty view is set. The adapter is neither created nor
        // notified in that case.
        if (tbl_oa.rows.size() == 0)
            listView.setEmptyView(empty_tv);
        else {
            rows.addAll(tbl_oa.rows);
            sortList();
            // The adapter is created once, and the click handler is attached at that point. Later
            // calls only notify it of changes.
            if (adapter == null) {
                adapter = new OAListAdapter3(this, rows);
                listView.setAdapter(adapter);
                itemClick();
            } else
                adapter.notifyDataSetChanged();
            if (tbl_oa.rows.size() == 0) {
                listView.setEmptyView(empty_tv);
                adapter.notifyDataSetChanged();
            }
            int size = tbl_oa.rows.size();
            if (size > 0) {
                Row row = tbl_oa.rows.get(size - 1);
            }
        }
    }

    /**
     * Every piece split on Separator.row becomes a row that keeps its raw text, so an empty string
     * still gives one row.
     */
    public ArrayList<Row> getRows(String pststr) {
        String[] s1 = pststr.split(Separator.row);
        ArrayList<Row> rs = new ArrayList<Row>();
        for (String sd : s1) {
            Row row = new Row(sd);
            row.rowStr = sd;
            rs.add(row);
        }
        return rs;
    }

    /**
     * Newest first by normalized shijian. Rows with an empty time sort after the others.
     */
    private void sortList() {
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                String l1 = getRightTime(lhs);
                String l2 = getRightTime(rhs);
                if (TextUtils.isEmpty(l1) || TextUtils.isEmpty(l2))
                    return TextUtils.isEmpty(l1) ? (TextUtils.isEmpty(l2) ? 0 : 1) : -1;
                long n1 = DateTool.toMillis(l1, DateTool.DEFAULT_FORMAT);
                long n2 = DateTool.toMillis(l2, DateTool.DEFAULT_FORMAT);
                int result = 0;
                // The comparison is reversed so that later times come first. For example, n1 1000
                // and n2 2000 gives 1, which puts rhs before lhs.
                if (n2 > n1)
                    result = 1;
                else if (n2 < n1)
                    result = -1;
                return result;
            }
        });
    }

    /**
     * 判断是否有小红点
     */
    private boolean haveRedDot(HashMap<String, Row> read_list, Row row) {
        // Returns true when the row is missing from read_list or its isread value is anything
        // other than "1".
        Row row2 = read_list.get(row.getValue("rowid1"));
        if (row2 == null)
            return true;
        else {
            String isRead = row2.getValue("isread");
            return !isRead.equals("1");
        }
    }

    private void itemClick() {
        if (adapter == null) {
            return;
        }

        adapter.setOnItemStringClick(new OnItemStringClick23() {
            @Override
            public void onItemStringClick(String rowid1, String unid1) {
                // When a password backup exists, it opens the detail screen for a result with the
                // clicked rowid1. Otherwise it recomputes isGetList and goes through the password
                // dialog again.
                if (OAHandlerUtil.hasPwdRecordBackup()) {
                    unid = unid1;
                    Intent intent = new Intent(OAListActivity3.this, EmailInfoActivity.class);
                    intent.putExtra("rowid1", rowid1);
                    intent.putExtra("dealFinish", false);
                    startActivityForResult(intent, REQESR_OA_DETAIL);
                } else {
                    isGetList = canGetList();
                    showPwdDiglog();
                }
            }
        });
    }


    /**
     * A non-empty shijian is passed through DateTool.formatTime. An empty one is returned
     * unchanged, and sortList then places that row last.
     */
    private String getRightTime(Row row) {
        String rq = row.getValue("shijian");
        if (TextUtils.isEmpty(rq)) {
            rq = row.getValue("shijian");
        } else {
            rq = DateTool.formatTime(rq);
        }
        return rq;
    }

    /**
     * Loads both tables. When the cache is not empty, it compares the first row's date with the
     * current time.
     */
    private void initData() {
        tbl_oa = MyApplication.oaSet2.getTable("oalist");
        tbl_oa.load();
        Log.e("REQUSET_DETAIL21", tbl_oa.rows.toString() + "==");
        tbl_action = MyApplication.oaSet2.getTable("oaaction");
        tbl_action.load();
        if (tbl_oa.rows.size() > 0) {
            String date = getData();
            String time = tbl_oa.rows.get(0).getValue("date");
            int gapMinutes = getGapMinutes(time, date);
            // Refetches the first page only when that date is more than 120 minutes old. For
            // example, a date of 10:00 checked at 12:01 gives 121 and triggers a refetch.
            if (gapMinutes > 120) {
                sendRowSrv(0, 20);
                Log.e("asdf", "adfgsdg");
            } else {
                Log.e("asdf", "adfgsdg1");
            }
        }
    }

    /**
     * 获取日期时间差(单位是分钟)
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     */
    public static int getGapMinutes(String startTime, String endTime) {
        // If the start fails to parse, both values stay 0 and the result is 0. If only the end
        // fails, end becomes 0 and the result is negative. Either way, initData does not refetch.
        long statr = 0;
        long end;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            statr = format.parse(startTime).getTime();
            end = format.parse(endTime).getTime();
        } catch (Exception e) {
            end = 0;
        }
        // Integer division truncates the result, so a gap of 90 seconds gives 1 minute.
        return (int) ((end - statr) / (1000 * 60));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the detail screen reloads the list and updates the badge count.
        if (requestCode == REQESR_OA_DETAIL) {
            initData();
            initAdapter();
            BadgeUtil.updateBadge(this);
        }
        if (requestCode == REQESR_OA_PWD) {
            Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
            tbl.load();
            Row row = tbl.rowMap.get(MyApplication.macAddress);
            // If there is no password row or the table is empty, the dialog result is ignored.
            if (row == null || tbl.rows.size() <= 0) {
                return;
            }
            String status = row.getValue("status");
            if (status != null && status.equals("1")) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                // A successful login fetches the current window, which is 0 and 20 when it comes
                // right after startup.
                sendRowSrv(start, limt);
            } else
                Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * t_back_text and t_head are used here but not declared in this class. The list starts hidden,
     * and setInteface registers this activity for the pull-up and pull-down callbacks.
     */
    private void initView() {
        t_back_text.setText("待办待阅");
        listView = (MyListViewUtils) findViewById(R.id.list_view);
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        empty_tv.setText(R.string.empty);
        listView.setEmptyView(empty_tv);
        listView.setVisibility(View.GONE);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        listView.setInteface(this);
    }

    /**
     * Returns "all" while no rows are loaded and "add" once rows is non-empty.
     */
    private String getReqtype() {
        String reqType = "all";
        if (rows.size() > 0)
            reqType = "add";
        return reqType;
    }


}
