/*
 * Fetches a paged list of OA entries from a socket service, caches them in the local "oalist"
 * table and shows them newest first. On creation, the activity checks the stored password row for
 * this device. When that row's status is "1", it clears the cache and requests the first page;
 * otherwise it opens PwdDilogActivity3 and requests the page when that screen returns. Each
 * response is parsed into EmailBean objects. Rows whose unid is new are saved to the table, the
 * server total is saved to the "url" table, and initAdapter then redraws the list from the table.
 * The start, limt and total fields drive paging, canUpdate throttles manual refresh, and
 * OAReceiver broadcasts trigger redraws or a new password prompt.
 */
package com.example.netvmeet.newoa.serch;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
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
import com.example.netvmeet.newoa.adapter.OASerchListAdapter;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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
 * Serves as both the click listener for the title bar and the load/pull listener of
 * MyListViewUtils, so onLoad and PullLoad are the list's paging callbacks.
 */
public class SerchListActivity extends BaseActivity implements View.OnClickListener, MyListViewUtils.LoadListener {
    public static final int MSG_DOWN_FAIL = 2;
    public static final int REQESR_OA_DETAIL = 0x125;
    public static final int REQESR_OA_PWD = 0x126;
    public static final int REQUSET_DETAIL2 = 0x3b2;
    private static final int REQUSET_DETAIL3 = 0x3bd;
    /**
     * What value that re-enables manual refresh; it is posted 10 seconds after every server
     * response and removed in onDestroy.
     */
    private static final int HANDER_WHAT = 0x192; //handler的what值
    /**
     * Manual refresh is allowed only while this is true. It becomes false after each response and
     * true again through HANDER_WHAT or a non-delete OAReceiver broadcast.
     */
    private boolean canUpdate = true;
    private MyListViewUtils listView;
    /**
     * Read only in getListState, where rows with a non-empty state are looked up by adocid.
     */
    private Tbl tbl_action;//处理流程;
    private OASerchListAdapter adapter;
    private Tbl new_tbl_oa, tbl_pwd;

    private EmailBean itemBean;
    private TextView empty_tv, emptyTv;
    private RecyclerView recyclerView;
    private OAReceiver oaReceiver;
    private Tbl tbl_oa;
    private String token;
    private String fjbs;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HANDER_WHAT) canUpdate = true;
        }
    };
    private String TAG = "MySeOAList1Activity11";
    private Tbl tbl_url;
    /**
     * Number of entries the server reports. It is loaded from the "url" table in onCreate,
     * replaced from the XML root's total attribute on each successful response, and bounds the
     * paging in onLoad and PullLoad.
     */
    private int total;
    /**
     * Set in onResume and cleared in onPause, so a password broadcast only reprompts while this
     * screen is in front.
     */
    private boolean isCurrentActivity = true;
    /**
     * Every parsed EmailBean is appended here, across all pages and refreshes.
     */
    private List<EmailBean> emailBeanList = new ArrayList<>();
    private String ListType1;

    /**
     * Zero-based offset of the page currently requested; onLoad advances it and every refresh path
     * resets it to 0.
     */
    private int start = 0;
    /**
     * Page size sent with the request; it is normally 20 but shrinks to the remainder for the last
     * page.
     */
    private int limt = 20;
    private int isFristGet = 0;
    /**
     * Retry counter for responses without "total=". It is reset to 0 on success or when the guard
     * in sendRowSrv stops the retries.
     */
    private int count = 0;
    /**
     * Rebuilds the list from the table and refreshes the adapter when it receives MSG_DOWN_FAIL.
     */
    private Handler mHandler = new Handler() {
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
        setContentView(R.layout.tv_close_tab_item1);
        initView();
        // Sets the result before any user action, so a caller waiting for this activity gets
        // RESULT_OK unless onClick replaces it with 946.
        setResult(RESULT_OK);
        //清除通知
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the status-bar notification posted with id 10.
        manager.cancel(10);
        // Fixed list type passed to Hepers.ListXml; onActivityResult sets it again before
        // requesting after the password screen.
        ListType1 = "经办历史";
        regBoard();
        tbl_url = MyApplication.oaSet5.getTable("url");
        tbl_url.load();
        // The "url" table keeps one row per device, keyed by macAddress, whose count is the total
        // saved by the last successful response. It seeds total before the first request so onLoad
        // has a bound. A non-numeric count would throw NumberFormatException here.
        Row mineRow = tbl_url.rowMap.get(MyApplication.macAddress);
        if (mineRow != null) {
            String countString = mineRow.getValue("count");
            total = Integer.parseInt(countString);
            Log.e("mineRow99", mineRow.rowStr + "===" + total);
        }
        // Decides whether to fetch now or to ask for the password first.
        showPwdDiglog();
    }

    //列表为空时才需要全量获取
    private boolean canGetList() {
        return getReqtype().equals("all");
    }

    /**
     * Decides between fetching and prompting by looking up this device's row in "oapwdlist", and
     * also reloads tbl_oa so later steps see the current cache.
     */
    private void showPwdDiglog() {
        tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        tbl_oa = MyApplication.oaSet5.getTable("oalist");
        tbl_oa.load();
        Row row = tbl_pwd.rowMap.get(MyApplication.macAddress);
        if (row != null) {
            // Status "1" means a usable session. The cached list is emptied and reloaded before
            // sendPwdRow, so only rows from the new response remain.
            if (row.getValue("status").equals("1")) {
                tbl_oa.rows.clear();
                tbl_oa.save();
                tbl_oa.load();
                sendPwdRow();
            } else {
                // A missing row and a status other than "1" both prompt for the password. The
                // result arrives in onActivityResult with REQESR_OA_PWD, which sends the request
                // with the current start and limt.
                Intent intent = new Intent(this, PwdDilogActivity3.class);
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
    public void onClick(View item) {
        super.onClick(item);
        switch (item.getId()) {
            case R.id.t_back:
                Intent intent = new Intent(this, DaiBanActivity.class);
                // Only sets result code 946 with an intent naming DaiBanActivity; any closing of
                // the screen is left to the base class onClick.
                setResult(946, intent);
                break;
            case R.id.t_head:
                // Refresh is throttled: the first response sets canUpdate to false for 10 seconds,
                // and a tap during that window only shows a toast.
                if (canUpdate) {
                    t_head.startAnimation(Util.createRotateAnimation(0f, 360f, 500));
                    // Waits 500 ms so the 500 ms rotation finishes, then empties the cache and
                    // goes back to the first page of 20 before requesting again.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            tbl_oa.rows.clear();
                            tbl_oa.save();
                            tbl_oa.load();
                            start = 0;
                            limt = 20;
                            sendPwdRow();
                        }
                    }, 500);
                } else
                    Toast.makeText(this, "您请求的次数过于频繁，请稍后再试。",
                            Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns without touching the cache when there is no network. Otherwise it empties the cached
     * list and requests the page at the current start and limt.
     */
    private void sendPwdRow() {
        if (!NetTools.isNetworkAvailable(SerchListActivity.this)) {
            Toast.makeText(SerchListActivity.this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        tbl_oa.rows.clear();
        tbl_oa.save();
        tbl_oa.load();
        sendRowSrv(start, limt);

    }


    /**
     * Sends one list request and handles its reply. It re-reads the password row, because the
     * status may have changed since showPwdDiglog, and uses its sessionid and webservice values.
     * EmailHelpers.reLogin supplies the login data that Hepers.ListXml combines with the list
     * type, offset, limit and url into the request body. The reply is parsed into EmailBean
     * objects, saved to tbl_oa and shown through initAdapter.
     */
    private void sendRowSrv(final int start, final int limt) {
        // Caps the retries made from the failure branch below. The first request runs with count
        // 0. A failed reply sets count to 1 and sends one retry. A second failure sets count to 2,
        // and that call resets count and returns here without sending. So a request is sent at
        // most twice in a row.
        if (count > 1) {
            count = 0;
            return;
        }
        Tbl tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        Row row = tbl_pwd.rowMap.get(MyApplication.macAddress);
        if (row != null) {
            if (!row.getValue("status").equals("1")) {
                // Opened with startActivity, not for a result, so returning from the password
                // screen here does not resend the request.
                Intent intent = new Intent(this, PwdDilogActivity3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
            token = row.getValue("sessionid");
            String url = row.getValue("webservice");
            if (token == null) {
                return;
            }
            // A null result from reLogin means no request is sent and no callback runs, so
            // canUpdate and the adapter are left unchanged.
            String res = EmailHelpers.reLogin();
            if (res != null) {
                final String postBody = Hepers.ListXml(res, ListType1, start, limt, url);
                SocketClient.getInstance().fetchBytes(postBody, new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] resStr) {
                        try {
                            // The reply bytes are decoded as GB18030 before searching for the
                            // marker and parsing.
                            String res = new String(resStr, "GB18030");
                            Log.e("resStrsd", res);
                            // A reply containing "total=" is treated as a list; any other reply
                            // goes to the re-login and retry branch.
                            if (res.contains("total=")) {
                                count = 0;
                                // The XML starts after the first blank line (CRLF CRLF), and the
                                // +4 skips those four characters. If no blank line exists, indexOf
                                // gives -1 and the substring starts at index 3.
                                String xmlStr = res.substring(res.indexOf("\r\n\r\n") + 4);
                                // 得到XML返回的XML文档
                                DocumentBuilder builder = DocumentBuilderFactory
                                        .newInstance().newDocumentBuilder();
                                Document doc = builder.parse(new InputSource(
                                        new StringReader(xmlStr)));
                                // 得到根节点
                                Element root = doc.getDocumentElement();
                                String counts = root.getAttribute("total");
                                // Replaces total with the server's count so onLoad pages against
                                // the current size. A missing or non-numeric attribute throws, the
                                // exception is caught below, and the rest of this reply is
                                // skipped.
                                total = Integer.parseInt(counts);
                                //取出所有viewentry节点的集合
                                NodeList viewentryNodes = root.getElementsByTagName("viewentry");
                                for (int k = 0; k < viewentryNodes.getLength(); k++) {
                                    itemBean = new EmailBean();
                                    Element viewentryNode = (Element) viewentryNodes.item(k);
                                    //取出viewentry节点的属性值
                                    String unid = viewentryNode.getAttribute("unid");
                                    itemBean.setUnid(unid);
                                    // Every parsed bean gets state "1", whatever the server sent.
                                    itemBean.setState("1");
                                    //取出viewentry节点的所有子节点列表
                                    NodeList childNodeList = viewentryNode.getChildNodes();
                                    for (int j = 0; j < childNodeList.getLength(); j++) {
                                        //只处理元素节点
                                        if (childNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                            Element childNode = (Element) childNodeList.item(j);
                                            String name = childNode.getAttribute("name");
                                            // For the title field, the raw text is kept as the
                                            // content. The name is the text between an opening <a
                                            // ...> tag and the next "<". If several links match,
                                            // the last one wins; if none match, the name stays
                                            // unset. A text element without a child sets the name
                                            // to "" and the content to null.
                                            if (name.equals("【文件标题】")) {
                                                NodeList nodeList3 = childNode.getChildNodes();
                                                for (int a = 0; a < nodeList3.getLength(); a++) {

                                                    if (nodeList3.item(a).getNodeType() == Node.ELEMENT_NODE) {
                                                        Element elet3 = (Element) nodeList3.item(a);
                                                        if (elet3.getNodeName().equals("text")) {
                                                            String textContent = elet3.getFirstChild() != null ? elet3.getFirstChild().getNodeValue() : null;
                                                            Log.e("nodeValuewww", String.valueOf(textContent));
                                                            if (textContent != null) {
                                                                Matcher m4 = Pattern.compile("<a.*?>([\\s\\S]*?)<").matcher(textContent);
                                                                while (m4.find()) {
                                                                    String title = m4.group(1);
                                                                    itemBean.setName(title);
                                                                }

                                                            } else {
                                                                itemBean.setName("");
                                                            }
                                                            itemBean.setContent(textContent);
                                                        }
                                                    }
                                                }
                                            }

                                            // Time comes from a field named exactly FLDHANDLETIME.
                                            // A name that only contains FLDHANDLETIME sets
                                            // nothing, and only names without it fall through to
                                            // the "$1" check.
                                            if (name.contains("FLDHANDLETIME")) {
                                                if (name.equals("FLDHANDLETIME")) {
                                                    NodeList nodeList3 = childNode.getChildNodes();
                                                    for (int a = 0; a < nodeList3.getLength(); a++) {
                                                        if (nodeList3.item(a).getNodeType() == Node.ELEMENT_NODE) {
                                                            Element elet3 = (Element) nodeList3.item(a);
                                                            if (elet3.getNodeName().equals("text")) {
                                                                String textContent = elet3.getFirstChild() != null ? elet3.getFirstChild().getNodeValue() : "";
                                                                itemBean.setTime(textContent);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (name.equals("$1")) {
                                                    NodeList nodeList3 = childNode.getChildNodes();
                                                    for (int a = 0; a < nodeList3.getLength(); a++) {
                                                        if (nodeList3.item(a).getNodeType() == Node.ELEMENT_NODE) {
                                                            Element elet3 = (Element) nodeList3.item(a);
                                                            if (elet3.getNodeName().equals("text")) {
                                                                String time = elet3.getFirstChild() != null ? elet3.getFirstChild().getNodeValue() : "";
                                                                // When the "$1" text holds table markup, the time is
                                                                // the text after the last <td ...> opening tag up to
                                                                // the next "<"; otherwise the whole text is used.
                                                                if (time.contains("td")) {
                                                                    Matcher m4 = Pattern.compile("<td.*?>([\\s\\S]*?)<").matcher(time);
                                                                    while (m4.find()) {
                                                                        String timeA = m4.group(1);
                                                                        itemBean.setTime(timeA);
                                                                    }

                                                                } else {
                                                                    itemBean.setTime(time);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (name.equals("fldWH")) {
                                                NodeList nodeList4 = childNode.getChildNodes();
                                                for (int z = 0; z < nodeList4.getLength(); z++) {
                                                    if (nodeList4.item(z).getNodeType() == Node.ELEMENT_NODE) {
                                                        Element elet4 = (Element) nodeList4.item(z);
                                                        // The document number is set only when the text
                                                        // element has a non-null value, so entries without
                                                        // one keep the bean's default.
                                                        if (elet4.getNodeName().equals("text") && elet4.getFirstChild() != null
                                                                && elet4.getFirstChild().getNodeValue() != null) {
                                                            itemBean.setWenhao(elet4.getFirstChild().getNodeValue());
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    emailBeanList.add(itemBean);

                                    // Rows are keyed by unid, and an entry already cached is not
                                    // overwritten. This stops duplicates across pages and when a
                                    // pull reloads the first page. The table is saved after each
                                    // new row.
                                    if (!tbl_oa.rowMap.containsKey(unid)) {
                                        // Builds the row as name/value pairs, with the unid in
                                        // rowid1 and the bean's document number, title, time and
                                        // raw content in the remaining fields.
                                        Row row2 = new Row(new String("rowid1≈" + unid + "∫wenhao≈" + itemBean.getWenhao()
                                                + "∫zhuti≈" + itemBean.getName() + "∫shijian≈" + itemBean.getTime() + "∫state≈"
                                        + "∫content≈" + itemBean.getContent()));
                                        tbl_oa.addRow(row2);
                                        tbl_oa.save();
                                    }
                                }

                                // Only marks that at least one list reply has been parsed; the
                                // flag is not read anywhere else here.
                                if (isFristGet == 0) {
                                    isFristGet = 1;
                                }
                                // Stores the new total under this device's key so the next
                                // onCreate can page before any reply arrives.
                                Row rowUrl = new Row(new String("rowid1≈" + MyApplication.macAddress + "∫count≈" + total));
                                tbl_url.addRow(rowUrl);
                                tbl_url.save();
                            } else {
                                // Any non-list reply triggers a fresh login and, if it succeeds, a
                                // retry at the first page with 20 rows, whatever page was
                                // requested. The retry cap is kept by count.
                                String res2 = EmailHelpers.reLogin();
                                if (res2 != null) {
                                    count++;
                                    sendRowSrv(0, 20);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every reply, including exceptions and the retry branch. This
                        // starts the 10-second throttle and redraws from the table, so rows saved
                        // before an error still show.
                        canUpdate = false;
                        handler.sendEmptyMessageDelayed(HANDER_WHAT, 10000);
                        initAdapter();
                    }
                });
            }
        } else {
            Intent intent = new Intent(this, PwdDilogActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        }

    }

    //加载更多
    @Override
    public void onLoad() {
        // After 1.5 s it requests the next page, sized so the last page ends exactly at total.
        // Example with total 45: offset 0 and limit 20 leave 25, so the next page is offset 20 and
        // limit 20. That leaves 5, which is under 20, so the next page is offset 40 and limit 5.
        // Then 45 is not less than 45, so the toast shows. loadComplete runs right after sending,
        // not when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (start + limt < total) {
                    if ((total - start - limt) < 20) {
                        start = start + limt;
                        limt = total - start;
                        sendRowSrv(start, limt);
                    } else {
                        start = start + limt;
                        limt = 20;
                        sendRowSrv(start, limt);
                    }
                    listView.loadComplete();
                } else if (limt == total) {
                    Toast.makeText(SerchListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    listView.loadComplete();
                } else {
                    Toast.makeText(SerchListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    listView.loadComplete();
                }
            }
        }, 1500);
    }

    //刷新数据
    @Override
    public void PullLoad() {
        // A pull refreshes the first page only when limt is below total; otherwise it just ends
        // the loading state. The cache is not cleared here, so rows already present are kept and
        // only new unids are added.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (limt < total) {
                    start = 0;
                    limt = 20;
                    sendRowSrv(start, limt);
                }
                listView.loadComplete();
            }
        }, 1500);
    }


    /**
     * Listens for list-changed, handled, delete and password broadcasts; OAReceiver decides what
     * each one does, and onDestroy unregisters it.
     */
    private void regBoard() {
        oaReceiver = new OAReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("iHN.chng.com.cn.OA");
        intent.addAction("iHN.chng.com.cn.OA_Handle");
        intent.addAction("iHN.chng.com.cn.daiban.delRow");
        intent.addAction("iHN.chng.com.cn.General.delRow");
        intent.addAction("iHN.chng.com.cn.OA_PWD");
        this.registerReceiver(oaReceiver, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCurrentActivity = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrentActivity = false;
    }

    @Override
    protected void onStop() {
        // 切到后台
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (oaReceiver != null)
            this.unregisterReceiver(oaReceiver);
        // Removing the pending throttle message stops the handler from running after the activity
        // is gone.
        handler.removeMessages(HANDER_WHAT);
    }

    /**
     * 从处理流程表里获取数据列表的状态（req,res）
     *
     * @param row
     * @return
     */
    private String getListState(Row row) {
        // An empty state is returned unchanged. A non-empty state becomes "req" if the action row
        // for adocid has state "req" or does not exist, and "res" for any other action state.
        String state = row.getValue("state");
        if (!TextUtils.isEmpty(state)) {
            String adocid = row.getValue("adocid");
            Row actionRow = tbl_action.rowMap.get(adocid);
            if (actionRow != null) {
                String actionState = actionRow.getValue("state");
                if (actionState.equals("req"))
                    state = "req";
                else
                    state = "res";
            } else {
                state = "req";
            }
        }
        return state;
    }

    private ArrayList<Row> rows;

    /**
     * 获取数据并显示
     */
    private void initAdapter() {
        tbl_oa = MyApplication.oaSet5.getTable("oalist");
        tbl_oa.load();
        if (rows == null)
            rows = new ArrayList<>();
        else
            rows.clear();
        // An empty table replaces the adapter with one over the empty list and attaches the item
        // click handler again.
        if (tbl_oa.rows.size() == 0) {
            adapter = new OASerchListAdapter(this, rows);
            listView.setAdapter(adapter);
            itemClick();
        } else {
            for (Row row : tbl_oa.rows) {
                // Keeps only rows whose message is empty or "OK". Each kept row gets its state
                // recomputed from tbl_action before sorting.
                if (TextUtils.isEmpty(row.getValue("message")) || row.getValue("message").equals("OK")) {
                    row.setValue("state", getListState(row));
                    rows.add(row);
                }
            }
            sortList();
            // The adapter is created once for a non-empty table; after that only its data is
            // refreshed.
            if (adapter == null) {
                adapter = new OASerchListAdapter(this, rows);
                listView.setAdapter(adapter);
                itemClick();
            } else
                adapter.notifyDataSetChanged();
            if (tbl_oa.rows.size() == 0) {
                listView.setEmptyView(empty_tv);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Splits serialized table data on the row separator and parses each piece into a Row. rowStr
     * is kept as the raw piece.
     */
    public ArrayList<Row> getRows(String data) {

        String[] rowStrings = data.split(Separator.row);
        ArrayList<Row> r = new ArrayList<>();
        for (String rowString : rowStrings) {
            Row row = new Row(rowString);
            row.rowStr = rowString;
            r.add(row);
        }
        return r;
    }

    private void sortList() {
        // Sorts newest first. When the left row's time is later, time1 is larger, so -1 places it
        // ahead. A row with an empty time compares equal to every other row.
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row lResult, Row rResult) {
                String leftTime = getRightTime(lResult);
                String rightTime = getRightTime(rResult);
                if (!TextUtils.isEmpty(leftTime) && !TextUtils.isEmpty(rightTime)) {
                    long time1 = DateTool.toMillis(leftTime, DateTool.DEFAULT_FORMAT);
                    long time2 = DateTool.toMillis(rightTime, DateTool.DEFAULT_FORMAT);
                    return time2 > time1 ? 1 : time2 < time1 ? -1 : 0;
                }
                return 0;
            }
        });
    }

    /**
     * 根据rowid1判断是否要显示一个红点。
     *
     * @param rows
     * @param row
     * @return
     */
    private boolean haveRedDot(HashMap<String, Row> rows, Row row) {
        // A row with no entry in the given map counts as unread. An entry shows the dot unless its
        // isread value is "1".
        Row rowID = rows.get(row.getValue("rowid1"));
        if (rowID == null)
            return true;
        return !rowID.getValue("isread").equals("1");
    }

    private void itemClick() {
        if (adapter == null)
            return;
        adapter.setOnItemStringClick(new OnItemStringClick23() {
            @Override
            public void onItemStringClick(final String rowid1, String wenhao) {
                if (OAHandlerUtil.hasPwdRecordBackup()) {
                    Intent intentOA = new Intent(SerchListActivity.this, SerchlInfoActivity.class);
                    intentOA.putExtra("rowid1", rowid1);
                    intentOA.putExtra("dealFinish", false);
                    startActivityForResult(intentOA, REQESR_OA_DETAIL);
                } else {
                    isGetList = canGetList();
                    showPwdDiglog();
                }

            }
        });
    }

    /**
     * Set from canGetList before a password prompt and re-evaluated by OAReceiver only while it is
     * still true.
     */
    private boolean isGetList;

    /**
     * Returns the shijian value unchanged when it is empty; otherwise it normalizes it through
     * DateTool.formatTime so sortList can parse it with the default format.
     */
    private String getRightTime(Row data) {
        String oldStandard = data.getValue("shijian");
        if (TextUtils.isEmpty(oldStandard)) {
            oldStandard = data.getValue("shijian");
            return oldStandard;
        } else {
            return DateTool.formatTime(oldStandard);
        }
    }

    private void initData() {
        tbl_oa = MyApplication.oaSet5.getTable("oalist");
        tbl_oa.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the detail screen closes, the list is rebuilt from the table and a list-changed
        // broadcast is sent. This activity's own receiver also gets that broadcast, so it redraws
        // again and re-enables manual refresh. The badge count is then updated.
        if (requestCode == REQESR_OA_DETAIL) {
            //可以用本地广播
            Intent intent = new Intent();
            intent.setAction("iHN.chng.com.cn.OA");
            initData();
            initAdapter();
            sendBroadcast(intent);
            BadgeUtil.updateBadge(this);
        }
        // The request is sent whatever resultCode the password screen returned; sendRowSrv checks
        // the stored status again and reopens the prompt if it is not "1".
        if (requestCode == REQESR_OA_PWD) {
            ListType1 = "经办历史";
            sendRowSrv(start, limt);
        }

    }

    private void initView() {
        t_back_text.setText("经办历史工作");
        listView = (MyListViewUtils) findViewById(R.id.list_view);
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        empty_tv.setText(R.string.empty);
        listView.setEmptyView(empty_tv);
        // The list starts hidden and the title-bar refresh button is shown; setInteface registers
        // this activity for onLoad and PullLoad.
        listView.setVisibility(View.GONE);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        listView.setInteface(this);
    }

    /**
     * "add" when the displayed list already has rows, "all" when it is empty.
     */
    private String getReqtype() {
        if (rows.size() > 0) {
            return "add";
        }
        return "all";
    }


    class OAReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A password broadcast is acted on only while this activity is in front.
            if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
                if (isCurrentActivity) {
                    //判断此时到底是a.list还是add
                    if (isGetList)
                        isGetList = canGetList();
                    showPwdDiglog();
                }
            } else if ("iHN.chng.com.cn.daiban.delRow".equals(action)) {
                initAdapter();
            } else if ("iHN.chng.com.cn.General.delRow".equals(action)) {
                String setName = intent.getStringExtra("setName");
                String tblName = intent.getStringExtra("tblName");
                // Reloads only when the deleted row came from table "oalist" in set "OASET5", the
                // same table this list is built from.
                if ("OASET5".equals(setName) && "oalist".equals(tblName)) {
                    initData();
                    initAdapter();
                }
            } else {
                // The list-changed and handled broadcasts end any refresh throttle early before
                // redrawing.
                if (!canUpdate) {
                    canUpdate = true;
                }
                initAdapter();
            }
        }
    }

}
