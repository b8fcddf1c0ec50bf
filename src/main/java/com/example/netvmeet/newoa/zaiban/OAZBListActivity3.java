/*
 * Shows a paged list of OA entries fetched from a server, cached in the "oalist" table of
 * MyApplication.oaZbSet and drawn from that cache. On create it looks up the password row keyed by
 * MyApplication.macAddress. With status "1" it wipes the cache and requests a page; otherwise it
 * opens PwdDilogActivity3 for a result. sendRowSrv sends the request built by Hepers.ListXml
 * through SocketClient, parses the XML reply into EmailBean items, adds unseen ones to the cache,
 * prunes stale rows on first-page replies and stores the server total in the "url" table. The
 * fields start, limt and total carry paging state across onLoad, PullLoad, the refresh button and
 * the callbacks, and initAdapter rebuilds the sorted list from the cache after every reply.
 */
package com.example.netvmeet.newoa.zaiban;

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
import com.example.netvmeet.newoa.activity.PwdDilogActivity3;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 处理栏目：在办
 */
public class OAZBListActivity3 extends BaseActivity implements View.OnClickListener, MyListViewUtils.LoadListener {
    /**
     * What code for mHandler, which rebuilds the adapter from the cache when it receives this
     * message.
     */
    public static final int MSG_DOWN_FAIL = 2;
    /**
     * reqHtml keeps the last request string built by Hepers.ListXml and sent through SocketClient.
     */
    private String fjbs, reqHtml;
    /**
     * Request code for ZBInfoActivity; its result reloads the cache and updates the badge in
     * onActivityResult.
     */
    public static final int REQESR_OA_DETAIL = 293;
    /**
     * Request code for the password dialog opened by showPwdDiglog; its result triggers a fetch
     * when a password row exists.
     */
    public static final int REQESR_OA_PWD = 294;
    /**
     * Passed as the result code when the back header view is clicked.
     */
    public static final int REQUSET_DETAIL2 = 946;
    private static final int REQUSET_DETAIL3 = 957;
    /**
     * Cached list rows; reassigned and reloaded from storage by initAdapter and initData, so other
     * methods see whatever was last loaded.
     */
    private Tbl tbl_oa;
    /**
     * Loaded in initData and read by getListState through rowMap keyed by adocid.
     */
    private Tbl tbl_action;
    /**
     * Assigned and loaded only in showPwdDiglog; onActivityResult reads its rowMap without
     * reloading, relying on onCreate having called showPwdDiglog.
     */
    private Tbl tbl_pwd;
    private MyListViewUtils listView;
    private OAListAdapter3 adapter;
    /**
     * The single list handed to OAListAdapter3; initAdapter clears and refills it in place so
     * notifyDataSetChanged reflects the new contents.
     */
    private ArrayList<Row> rows = new ArrayList<Row>();
    /**
     * Set on item click to the state argument of the clicked item.
     */
    private String unid;
    private boolean isGetList;
    /**
     * Set false after each server reply and back to true by handler ten seconds later.
     */
    private boolean canUpdate = true;
    private String token;
    /**
     * Only reacts to HANDER_WHAT, which sendRowSrv posts with a 10000 ms delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDER_WHAT) {
                canUpdate = true;
            }
        }
    };
    private TextView empty_tv;
    private String TAG = "MySeOAList1Activity11";
    private String ListType1;
    private EmailBean itemBean;
    private boolean isCurrentActivity = true;
    private List<EmailBean> emailBeanList = new ArrayList<EmailBean>();
    /**
     * Server-side item count; read from the "url" table before a request and overwritten from the
     * reply's total attribute.
     */
    private int total;
    /**
     * Paging offset and page size; onLoad, PullLoad and the refresh button change them before
     * calling sendRowSrv.
     */
    private int start = 0;
    private int limt = 20;
    private int isFristGet = 0;
    /**
     * Retry counter for replies lacking "total=": it allows one re-login retry and is reset to 0
     * afterwards or on any good reply.
     */
    private int count = 0;
    private static final int HANDER_WHAT = 402;
    /**
     * Posting MSG_DOWN_FAIL here redraws the list from whatever the cache holds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOWN_FAIL) {
                initAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before showPwdDiglog, since the fetch path ends in initAdapter, which
        // uses listView and empty_tv.
        setContentView(R.layout.tv_close_tab_item1);
        initView();

        // RESULT_OK is set up front, so the caller receives it unless a later call replaces it.
        setResult(RESULT_OK);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels any shown notification with id 10.
        manager.cancel(10);
        // ListType1 must be set before showPwdDiglog, because sendRowSrv passes it into the
        // request.
        ListType1 = "在办";
        showPwdDiglog();
    }

    /**
     * True only while rows is empty, since getReqtype returns "all" in that case.
     */
    private boolean canGetList() {

        return getReqtype().equals("all") ? true : false;
    }

    /**
     * Loads both the password table and the cache. A status "1" row means logged in: the cache is
     * emptied and persisted so the list is rebuilt from the server. Any other case asks for a
     * password via a dialog whose result comes back as REQESR_OA_PWD.
     */
    private void showPwdDiglog() {
        tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        tbl_oa = MyApplication.oaZbSet.getTable("oalist");
        tbl_oa.load();
        Row pwdRow = tbl_pwd.rowMap.get(MyApplication.macAddress);
        if (pwdRow != null && pwdRow.getValue("status").equals("1")) {
            tbl_oa.rows.clear();
            tbl_oa.save();
            tbl_oa.load();
            sendPwdRow();
        } else {
            Intent intent = new Intent(this, PwdDilogActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQESR_OA_PWD);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The t_head branch animates for 500 ms, then resets paging to offset 0 and size 20, wipes
        // and reloads the cache, and requests the first page.
        switch (v.getId()) {
            case R.id.t_head:
                t_head.startAnimation(Util.createRotateAnimation(0f, 360f, 500));
                // The 500 ms delay matches the rotation length, so the refresh starts once the
                // animation ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start = 0;
                        limt = 20;
                        tbl_oa.rows.clear();
                        tbl_oa.save();
                        tbl_oa.load();
                        ListType1 = "在办";
                        sendRowSrv(0, 20);
                    }
                }, 500);

                break;
            case R.id.t_back:
                // Back click only sets REQUSET_DETAIL2 as the result code here, with an intent
                // naming DaiBanActivity.
                setResult(REQUSET_DETAIL2, new Intent(this, DaiBanActivity.class));
                break;
        }
    }

    /**
     * 向服务器发送请求，获取数据
     */
    private void sendPwdRow() {
        // Without a network it only shows a toast and sends nothing; the cached list stays as it
        // is.
        if (!NetTools.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        sendRowSrv(start, limt);
    }

    /**
     * 向服务器发送请求，获取数据
     */
    private void sendRowSrv(final int start, int limt) {
        Tbl pwdTbl = MyApplication.oaSet2.getTable("oapwdlist");
        pwdTbl.load();
        Row pwdRow = pwdTbl.rowMap.get(MyApplication.macAddress);
        Tbl tbl_url = MyApplication.oaZbSet.getTable("url");
        tbl_url.load();
        Row tblRows = tbl_url.rowMap.get(MyApplication.macAddress);
        // Restores the last stored total so paging decisions have a value before the reply
        // arrives; Integer.parseInt throws if count is not numeric.
        if (tblRows != null) {
            String count = tblRows.getValue("count");
            total = Integer.parseInt(count);


        }
        emailBeanList.clear();

        if (pwdRow != null && pwdRow.getValue("status").equals("1")) {
            token = pwdRow.getValue("sessionid");
            String webservice = pwdRow.getValue("webservice");

            // A null sessionid stops the request without any message or dialog.
            if (token == null) {
                return;
            }

            // reLogin only gates the request; the request itself uses token and webservice from
            // the password row.
            String session = EmailHelpers.reLogin();
            if (session != null) {


                reqHtml = Hepers.ListXml(token, ListType1, start, limt, webservice);
                SocketClient.getInstance().fetchBytes(reqHtml, new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] results) {
                        try {
                            // The reply bytes are decoded as GB18030 before any checks.
                            String xml = new String(results, "GB18030");
                            // A reply without "total=" is treated as failed. With count 0 and a
                            // non-null reLogin, count becomes 1 and page 0/20 is requested again.
                            // A second failure finds count 1, resets it to 0 and stops, so at most
                            // one retry runs per failure chain.
                            if (!xml.contains("total=")) {
                                String session = EmailHelpers.reLogin();
                                if (session != null && count < 1) {
                                    count += 1;
                                    sendRowSrv(0, 20);
                                } else {
                                    count = 0;
                                }
                            } else {
                                count = 0;
                                // Takes the body after the first blank line; if "\r\n\r\n" is
                                // absent, indexOf gives -1 and the substring starts at index 3.
                                String xmlstr = xml.substring(xml.indexOf("\r\n\r\n") + 4);
                                DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                                        .newDocumentBuilder();
                                InputSource inputsource = new InputSource(
                                        new StringReader(xmlstr));
                                Document doc = builder.parse(inputsource);
                                Element root = doc.getDocumentElement();
                                String total1 = root.getAttribute("total");
                                // The reply's total replaces the stored total, and it is saved to
                                // the "url" table after the loop.
                                total = Integer.parseInt(total1);

                                NodeList books = root
                                        .getElementsByTagName("viewentry");

                                // Each viewentry becomes one EmailBean keyed by its unid
                                // attribute, with state fixed to "1"; its child elements are
                                // matched by their name attribute.
                                for (int i = 0; i < books.getLength(); i++) {
                                    itemBean = new EmailBean();
                                    Element book = (Element) books.item(i);
                                    String attr = book.getAttribute("unid");
                                    itemBean.setUnid(attr);
                                    itemBean.setState("1");

                                    NodeList childNodes = book.getChildNodes();
                                    for (int j = 0; j < childNodes.getLength(); j++) {
                                        Node node = childNodes.item(j);
                                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                                            Element book1 = (Element) node;
                                            String name = book1.getAttribute("name");
                                            // Only the "$5" element supplies name, pro and
                                            // content, all parsed from the first child value of
                                            // its text element.
                                            if (name.equals("$5")) {
                                                NodeList childNodes1 = book1.getChildNodes();
                                                for (int p = 0; p < childNodes1.getLength(); p++) {
                                                    Node node1 = childNodes1.item(p);
                                                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                                        Element book2 = (Element) node1;
                                                        if (book2.getNodeName().equals("text")) {

                                                            String textContent = book2.getFirstChild() != null ? book2.getFirstChild().getNodeValue() : null;
                                                            if (textContent != null) {


                                                                //取文件名
                                                                String REGEX = "<a.*?>([\\s\\S]*?)<";
                                                                Pattern pattern = Pattern.compile(REGEX);
                                                                Matcher m = pattern.matcher(textContent);
                                                                while (m.find()) {
                                                                    String substring = m.group(1);
                                                                    itemBean.setName(substring);

                                                                }


                                                                // For "...proc='abc'node..." split[1] starts with
                                                                // "'abc'", so pro becomes "abc". If both quote kinds
                                                                // are present, the double-quote replace runs second
                                                                // on the original, so single quotes remain.
                                                                if (textContent.contains("proc=")) {
                                                                    String[] split = textContent.split("proc=");
                                                                    String pro = split[1];
                                                                    if (pro != null && pro.contains("node")) {
                                                                        String[] split1 = pro.split("node");
                                                                        if (split1[0].contains("'")) {
                                                                            itemBean.setPro(split1[0].replace("'", ""));
                                                                        }
                                                                        if (split1[0].contains("\"")) {
                                                                            itemBean.setPro(split1[0].replace("\"", ""));
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                itemBean.setName("");
                                                            }

                                                            // Double quotes become single so both quote styles
                                                            // share one search: open("id1") gives "id1". If "('"
                                                            // or "')" is missing, substring throws, the catch
                                                            // ends parsing of the rest of the reply, and items
                                                            // already saved stay in the cache.
                                                            if (textContent != null && textContent.contains("open")) {
                                                                String content = textContent.replace("\"", "'");
                                                                int i1 = content.indexOf("('");
                                                                int i2 = content.indexOf("')", i1);
                                                                String substring1 = content.substring(i1 + 2, i2);
                                                                itemBean.setContent(substring1);


                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Both "$2" and "$13" elements set the time, so
                                            // whichever comes later inside the entry decides it.
                                            if (!name.contains("$13")) {
                                                if (name.equals("$2")) {

                                                    NodeList childNodes1 = book1.getChildNodes();
                                                    for (int p = 0; p < childNodes1.getLength(); p++) {
                                                        Node node1 = childNodes1.item(p);
                                                        if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                                            Element book2 = (Element) node1;
                                                            if (book2.getNodeName().equals("text")) {
                                                                itemBean.setTime(book2.getFirstChild() != null ? book2.getFirstChild().getNodeValue() : "");

                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (name.equals("$13")) {
                                                NodeList childNodes1 = book1.getChildNodes();
                                                for (int p = 0; p < childNodes1.getLength(); p++) {
                                                    Node node1 = childNodes1.item(p);
                                                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                                        Element book2 = (Element) node1;
                                                        if (book2.getNodeName().equals("text")) {
                                                            itemBean.setTime(book2.getFirstChild() != null ? book2.getFirstChild().getNodeValue() : "");

                                                        }
                                                    }
                                                }
                                            }

                                            // Wenhao is set only when the text element has a
                                            // non-null first child value; otherwise the bean keeps
                                            // its existing value.
                                            if (name.equals("fldWH")) {
                                                NodeList childNodes1 = book1.getChildNodes();
                                                for (int p = 0; p < childNodes1.getLength(); p++) {
                                                    Node node1 = childNodes1.item(p);
                                                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                                        Element book2 = (Element) node1;
                                                        if (book2.getNodeName().equals("text") && book2.getFirstChild() != null && book2.getFirstChild().getNodeValue() != null) {
                                                            itemBean.setWenhao(book2.getFirstChild().getNodeValue());

                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    // The bean is added before its time is rewritten; the list
                                    // holds the same object, so it also sees the rewritten time.
                                    emailBeanList.add(itemBean);

                                    // Rewrites a date part with slashes into dashes and joins the
                                    // time with a dash: "A/B/C T" becomes "A-B-C-T", and "A/B T"
                                    // becomes "A-B-T".
                                    if (itemBean.getTime().contains(" ")) {
                                        String[] split = itemBean.getTime().split(" ");
                                        String s = split[0];

                                        if (s.contains("/")) {
                                            String[] split2 = s.split("/");
                                            if (split2.length > 2) {
                                                itemBean.setTime(split2[0] + "-" + split2[1] + "-" + split2[2] + "-" + split[1]);
                                            } else {
                                                itemBean.setTime(split2[0] + "-" + split2[1] + "-" + split[1]);
                                            }
                                        }
                                    }

                                    // Only unids not already cached are added; existing rows keep
                                    // their old values. Fields use "≈" between key and value and
                                    // "∫" between fields. isread starts at "0", and date records
                                    // fetch time for initData's 120-minute check. The table is
                                    // saved after every added row.
                                    if (!tbl_oa.rowMap.containsKey(attr)) {
                                        String rowStr = new String("rowid1" + "≈" + attr + "∫" +
                                                "wenhao" + "≈" + itemBean.getWenhao() + "∫" +
                                                "zhuti" + "≈" + itemBean.getName() + "∫" +
                                                "shijian" + "≈" + itemBean.getTime() + "∫" +
                                                "state" + "≈" + "" + "∫" +
                                                "isread" + "≈" + "0" + "∫" +
                                                "date" + "≈" + getData() + "∫" +
                                                "content" + "≈" + itemBean.getContent());
                                        Row row = new Row(rowStr);
                                        tbl_oa.addRow(row);
                                        tbl_oa.save();
                                    }
                                }
                                //判断本地是否存在已删除的数据
                                if (start == 0) {
                                    compareList(emailBeanList, tbl_oa.rows);
                                }
                                String tblStr = new String("rowid1" + "≈" + MyApplication.macAddress + "∫" +
                                        "count" + "≈" + total);
                                Row row = new Row(tblStr);
                                tbl_url.addRow(row);
                                tbl_url.save();

                                Log.e("tbl_oa222", tbl_oa.rows.size() + "===");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // Runs after both good and failed replies: updates are blocked for 10 s,
                        // then the list is redrawn from the cache.
                        canUpdate = false;
                        handler.sendEmptyMessageDelayed(HANDER_WHAT, 10000);
                        initAdapter();

                    }
                });
            }
        } else {
            // Not logged in: the dialog is started without a request code, so onActivityResult
            // does not run for it.
            Intent intent = new Intent(this, PwdDilogActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Collects the reply's unids in a set, then walks a copy of list2 because tbl_oa.rows is
     * changed inside the loop. Each missing row is dropped from both rows and rowMap, then saved
     * and reloaded.
     */
    private void compareList(List<EmailBean> list, List<Row> list2) {
        Set<String> unids = new HashSet<>();
        for (EmailBean row : list) {
            unids.add(row.getUnid());
        }
        for (Row row : new ArrayList<Row>(list2)) {
            if (!unids.contains(row.getValue("rowid1"))) {
                Row row1 = tbl_oa.rowMap.get(row.getValue("rowid1"));
                tbl_oa.rows.remove(row1);//删除要删除表里的一行
                tbl_oa.rowMap.remove(row.getValue("rowid1"));
                tbl_oa.save();
                tbl_oa.load();
            }
        }
    }

    /**
     * Current local time in the same pattern that getGapMinutes parses.
     */
    public String getData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        return time;

    }


    /**
     * Runs 1.5 s after the list asks for more and reloads total first. With total 45: 0/20 goes to
     * 20/20, then 40/5 since only 5 remain, and at 40+5 == 45 it restarts at 0/20.
     */
    @Override
    public void onLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Tbl tbl_url = MyApplication.oaZbSet.getTable("url");
                tbl_url.load();
                Row tblRows = tbl_url.rowMap.get(MyApplication.macAddress);
                if (tblRows != null) {
                    String count = tblRows.getValue("count");
                    total = Integer.parseInt(count);
                }
                if (start + limt < total) {
                    if (total - start - limt < 20) {
                        start = start + limt;
                        limt = total - start;
                        sendRowSrv(start, limt);
                    } else {
                        start = start + limt;
                        limt = 20;
                        sendRowSrv(start, limt);
                    }
                    listView.loadComplete();
                } else {
                    // When start+limt has passed total, it requests 0/20 and, if total exceeds 20,
                    // right away the next page. With total 30 that is 20/10. Both requests go out
                    // without waiting for the first reply.
                    if (start + limt == total) {
                        ListType1 = "在办";
                        start = 0;
                        limt = 20;
                        sendRowSrv(start, limt);
                    } else {
                        ListType1 = "在办";
                        start = 0;
                        limt = 20;
                        sendRowSrv(start, limt);
                        if (limt < total) {
                            if (total - limt < 20) {
                                start = (start + 1) * 20;
                                limt = total - limt;
                                sendRowSrv(start, limt);
                            } else {
                                start = (start + 1) * 20;
                                limt = 20;
                                sendRowSrv(start, limt);
                            }
                        } else {
                            // Shows the all-loaded toast only when total is exactly 20; a smaller
                            // total gets just the first-page request.
                            if (limt == total) {
                                Toast.makeText(OAZBListActivity3.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                                listView.loadComplete();
                            }
                        }
                    }
                    listView.loadComplete();
                }

            }
        }, 1500);

    }

    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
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
        // initData may start a refresh if the cache is old; initAdapter then shows the current
        // cache immediately.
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
        // Warns the user with a long toast when AntiHijackingUtil reports the app is not in the
        // foreground as the activity stops.
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed message so handler does not fire after destroy.
        handler.removeMessages(HANDER_WHAT);
        isFristGet = 0;
    }

    /**
     * An empty state is returned unchanged. A non-empty state becomes "req" when tbl_action has no
     * row for adocid or that row's state is "req", and "res" otherwise. tbl_action must have been
     * loaded by initData first.
     */
    private String getListState(Row row) {
        String state = row.getValue("state");
        if (!TextUtils.isEmpty(state)) {
            String adocid = row.getValue("adocid");
            Row adocRow = tbl_action.rowMap.get(adocid);
            if (adocRow != null) {
                if (adocRow.getValue("state").equals("req")) {
                    state = "req";
                } else {
                    state = "res";
                }
            } else {
                state = "req";
            }
        }
        return state;
    }

    /**
     * Reloads the cache and refills rows in place. An empty cache only shows the empty view.
     * Otherwise rows are sorted; the adapter and item-click handler are created on the first
     * non-empty call, and later calls only notify.
     */
    private void initAdapter() {
        tbl_oa = MyApplication.oaZbSet.getTable("oalist");
        tbl_oa.load();
        if (rows != null) {
            rows.clear();
        }
        if (tbl_oa.rows.size() == 0) {
            listView.setEmptyView(empty_tv);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            rows.addAll(tbl_oa.rows);
            sortList();
            if (adapter == null) {
                adapter = new OAListAdapter3(this, rows);
                listView.setAdapter(adapter);
                itemClick();
            } else {
                adapter.notifyDataSetChanged();
            }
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
     * Splits on Separator.row and builds one Row per piece, also storing the raw piece in rowStr.
     */
    public ArrayList<Row> getRows(String s) {
        String[] split = s.split(Separator.row);
        ArrayList<Row> list = new ArrayList<Row>();
        for (String aSplit : split) {
            Row row = new Row(aSplit);
            row.rowStr = aSplit;
            list.add(row);
        }
        return list;
    }

    /**
     * 按时间倒序排列列表
     */
    private void sortList() {
        Collections.sort(rows, new Comparator<Row>() {
            public int compare(Row s, Row t) {
                String s1 = getRightTime(s);
                String t1 = getRightTime(t);
                if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(t1)) {
                    return 0;
                }
                long a = DateTool.toMillis(s1, DateTool.DEFAULT_FORMAT);
                long b = DateTool.toMillis(t1, DateTool.DEFAULT_FORMAT);

                long minus = b - a;
                int result = 0;
                if (minus > 0) {
                    result = 1;
                } else if (minus < 0) {
                    result = -1;
                }
                return result;
            }
        });
    }

    /**
     * True when the action table has no row for this rowid1 or its isread is not "1".
     */
    private boolean haveRedDot(HashMap<String, Row> actionMap, Row row) {
        Row actionRow = actionMap.get(row.getValue("rowid1"));
        if (actionRow == null) {
            return true;
        } else {
            return !actionRow.getValue("isread").equals("1");
        }
    }

    /**
     * Wired once when the adapter is created. With a stored password record it opens
     * ZBInfoActivity for the clicked rowid1 and stores the state argument in the unid field.
     * Without one it recomputes isGetList and goes through the password flow again.
     */
    private void itemClick() {
        if (adapter == null) {
            return;
        }
        adapter.setOnItemStringClick(new OnItemStringClick23() {
            @Override
            public void onItemStringClick(String unid, String state) {
                if (OAHandlerUtil.hasPwdRecordBackup()) {
                    OAZBListActivity3.this.unid = state;


                    Intent intent = new Intent(OAZBListActivity3.this, ZBInfoActivity.class);
                    intent.putExtra("rowid1", unid);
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
     * An empty shijian is returned as is; otherwise DateTool.formatTime normalizes it for
     * sortList.
     */
    private String getRightTime(Row row) {
        String last_time = row.getValue("shijian");
        if (TextUtils.isEmpty(last_time)) {
            last_time = row.getValue("shijian");
        } else {
            last_time = DateTool.formatTime(last_time);
        }
        return last_time;
    }

    /**
     * Loads the cache and the action table. If the first cached row's date is more than 120
     * minutes old, it requests page 0/20. For example, 09:00 against 11:01 gives 121 and triggers
     * a refresh.
     */
    private void initData() {
        tbl_oa = MyApplication.oaZbSet.getTable("oalist");
        tbl_oa.load();
        Log.e("REQUSET_DETAIL21", tbl_oa.rows.toString() + "==");
        tbl_action = MyApplication.oaZbSet.getTable("oaaction");
        tbl_action.load();
        if (tbl_oa.rows.size() > 0) {
            Row row = tbl_oa.rows.get(0);
            String shijian = row.getValue("date");
            int gapMinutes = getGapMinutes(shijian, getData());
            if (gapMinutes > 120) {
                sendRowSrv(0, 20);
                Log.e("asdf", "adfgsdg");

            } else {
                Log.e("asdf", "adfgsdg1");
            }
        }
    }

    /**
     * Both times use the getData pattern. A failed parse leaves that side at 0, so a bad start
     * time gives a very large gap. Integer division truncates, so 119 min 59 s counts as 119.
     */
    public static int getGapMinutes(String startTime, String endTime) {
        long begin = 0;
        long end = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            begin = sdf.parse(startTime).getTime();
            end = sdf.parse(endTime).getTime();
        } catch (Exception e) {
        }
        long between = (end - begin);
        int time = (int) (between / (60 * 1000));
        return time;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the detail screen reloads both tables, redraws the list and updates the
        // badge, since the detail may have changed the cache.
        if (requestCode == REQESR_OA_DETAIL) {
            initData();
            initAdapter();
            BadgeUtil.updateBadge(this);
            Log.e("tbldasd", tbl_oa.rows.size() + "===");
        }

        if (requestCode == REQESR_OA_PWD) {
            // Checks only that a password row exists, not its status, and then fetches with the
            // current start and limt.
            if (tbl_pwd.rowMap.get(MyApplication.macAddress) != null) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                sendRowSrv(start, limt);

            } else {
                Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        // t_back_text and t_head come from BaseActivity; t_head becomes the refresh button handled
        // in onClick.
        t_back_text.setText("在办工作");
        listView = findViewById(R.id.list_view);
        empty_tv =  findViewById(R.id.empty_tv);
        empty_tv.setText(R.string.empty);
        listView.setEmptyView(empty_tv);
        listView.setVisibility(View.GONE);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        // Registers this activity as the LoadListener, so the list calls onLoad and PullLoad.
        listView.setInteface(this);
    }

    /**
     * "add" when rows already holds entries, "all" when it is empty.
     */
    private String getReqtype() {
        String type = rows.size() > 0 ? "add" : "all";
        return type;
    }

}
