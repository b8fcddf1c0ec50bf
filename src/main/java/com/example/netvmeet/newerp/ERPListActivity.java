/*
 * Shows ERP approval items kept in the local "erplist" table and fills that table by scraping HTML
 * pages fetched with a stored session token. On start it reads the credential row for this device
 * from "oapwdlist". If the row's status is not "1", it opens the password dialog for a result;
 * otherwise it clears the list and fetches. A fetch first reads form fields from a main page
 * (getSca), then requests the list URL, reads hidden ids from the reply and turns each item into a
 * row (getShu). Paging (onLoad) and pull-to-refresh reuse the token, the hidden ids and the offset
 * `Value` left in fields by earlier fetches.
 */
package com.example.netvmeet.newerp;

import android.app.NotificationManager;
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
import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.newemail.OnItemEmailBeanClick;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.bean.EmailBean;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DaiBanUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @功能 列表
 */
public class ERPListActivity extends BaseActivity implements
        View.OnClickListener, MyListViewUtils.LoadListener {

    /**
     * Created once by initAdapter over tbl_oa.rows; getShu calls notifyDataSetChanged on it after
     * each parse.
     */
    private ERPListAdapter adapter;
    /**
     * Request codes: detail screen (refresh on return) and password dialog (fetch on success).
     */
    public static final int REQESR_OA_DETAIL = 0X125;
    public static final int REQESR_OA_PWD = 0X126;

    /**
     * Result code handed back to the caller when the back control is tapped.
     */
    public static final int REQUSET_DETAIL2 = 0X3b2;

    public static final int MSG_DOWN_FAIL = 2;
    /**
     * Parsed from the main page by getSca and sent with the list request.
     */
    private String jsessionid;
    private String sap_ext_sid;
    private String sap_wd_cltwndid;

    /**
     * These three come from hidden inputs in the list reply; getNextList sends all three, and sid
     * and ndid are also passed to the detail screen.
     */
    private String secureid;
    private String sid;
    private String ndid;
    /**
     * The "sessionid" value of the stored credential row; a null value stops both first-page and
     * next-page fetches.
     */
    private String token;
    private int total;

    private String fjbs;

    private Tbl tbl_action;
    private String  unid;
    private String ListType1;
    private OALogin oaLogin;

    private ArrayList<Row> rows = new ArrayList<Row>();
    private String time;
    private MyListViewUtils listView;

    private TextView empty_tv;
    private boolean canUpdate = true;
    private String TAG = "MySeOAList1Activity11";

    private boolean isCurrentActivity = true;
    /**
     * Row offset for the next-page request: reset to 10 on refresh and raised by 10 after each
     * page, so the requests go 10, 20, 30.
     */
    private int Value = 10;
    private boolean isGetList;
    private boolean isFinish = false;
    private  List<EmailBean> emailBeanList =  new ArrayList<EmailBean>();
    private EmailBean person;
    private int start = 0;
    private int limt = 20;
    private int isFristGet = 0;
    /**
     * Retry counter for sendRowSrv; calls stop once it exceeds 1.
     */
    private int count=0;
    private Tbl tbl_pwd;
    private Tbl tbl_oa;
    private static final int REQUSET_DETAIL3 = 957;
    private String reqHtml;

    private static final int HANDER_WHAT = 402;
    /**
     * Refreshes the list when a MSG_DOWN_FAIL message arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWN_FAIL:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * initView must run before initAdapter because the adapter is attached to listView, and
     * initData must run before both, since sorting and the password check use tbl_oa.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller sees success unless a later setResult
        // call replaces it.
        setContentView(R.layout.tv_close_tab_item);
        initView();
        setResult(RESULT_OK);
        // Clears any notification posted under id 10.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(10);
        initData();
        initAdapter();
        showPwdDiglog();


    }

    /**
     * Reloads both ERP tables from storage; onActivityResult calls it again after the detail
     * screen returns.
     */
    private void initData() {
        tbl_oa = MyApplication.erpSet.getTable("erplist");
        tbl_oa.load();
        tbl_action=MyApplication.erpSet.getTable("erpaction");
        tbl_action.load();
    }

    /**
     * Both branches sort tbl_oa.rows newest first and attach the adapter; only the first call
     * builds it.
     */
    private void initAdapter() {
        if (adapter == null) {
            sortList();
            adapter = new ERPListAdapter(this, tbl_oa.rows);
            itemClick();
            listView.setAdapter(adapter);//初始化适配器
        } else {
            itemClick();
            sortList();
            listView.setAdapter(adapter);//初始化适配器
        }

    }

    /**
     * Does nothing until the adapter exists, so initAdapter calls it after building one.
     */
    private void itemClick() {
        if (adapter == null){
            return;
        }
        adapter.setOnItemStringClick(new OnItemEmailBeanClick() {
            @Override
            public void onItemStringClick(Row row) {
                // Looks up the table's own row by rowid1, so that the read flag is set and saved
                // on the stored row, not just on the list item.
                Row storedRow=tbl_oa.rowMap.get(row.getValue("rowid1"));
                storedRow.setValue("isread", "1");
                tbl_oa.save();

                    Intent intent = new Intent(ERPListActivity.this,
                            ERPInfoActivity.class);
                    intent.putExtra("row", storedRow.rowStr);
                    intent.putExtra("sid", sid);
                    intent.putExtra("ndid", ndid);
                    intent.putExtra("dealFinish", false);
                    intent.putExtra("rowid1", storedRow.getValue("rowid1"));

                    // Returning from this screen triggers the refresh branch of onActivityResult.
                    startActivityForResult(intent, REQESR_OA_DETAIL);

                }

        });

    }

    /**
     * 列表排序
     */
    private void sortList() {

        // Sorts newest first. Example: if a parses to 1000 ms and b to 2000 ms, timebl > timeal
        // gives 1, so b is placed before a.
        Collections.sort(tbl_oa.rows, new Comparator<Row>() {
            @Override
            public int compare(Row sra, Row srb) {
                String timea = getRightTime(sra);
                String timeb = getRightTime(srb);
                int res = 0;
                // A row with an empty time compares equal to any other row, so those rows keep no
                // fixed place.
                if (!TextUtils.isEmpty(timea) && !TextUtils.isEmpty(timeb)) {
                    long timeal = DateTool.toMillis(timea,
                            DateTool.DEFAULT_FORMAT);
                    long timebl = DateTool.toMillis(timeb,
                            DateTool.DEFAULT_FORMAT);
                    if (timebl > timeal) {
                        res = 1;
                    } else if (timebl < timeal) {
                        res = -1;
                    }
                } else {
                    res = 0;
                }
                return res;
            }
        });
    }

    /**
     * Returns the "shijian" value run through DateTool.formatTime; when it is empty, the same
     * empty or null value is returned, and the comparator then treats it as equal.
     */
    private String getRightTime(Row taskObject) {
        String timeStr = taskObject.getValue("shijian");
        if (!TextUtils.isEmpty(timeStr)) {
        	timeStr = DateTool.formatTime(timeStr);
        } else {
            //用来排序
            timeStr = taskObject.getValue("shijian");
        }
        return timeStr;
    }
    /**
     * Status "1" on the row keyed by the device's MAC address counts as logged in; anything else,
     * or no row, opens the password dialog.
     */
    private void showPwdDiglog() {
        tbl_pwd=MyApplication.erpSet.getTable("oapwdlist");
        tbl_pwd.load();
        Row pwd=tbl_pwd.rowMap.get(MyApplication.macAddress);
        if(pwd==null||!pwd.getValue("status").equals("1")){
            Intent intent = new Intent(ERPListActivity.this, ERPPwdDilogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent,REQESR_OA_PWD);

        }else {
            // getShu only appends rows, so the table is emptied and saved before a fresh fetch.
            tbl_oa.rows.clear();
            tbl_oa.save();
            tbl_oa.load();
            sendPwdRow();


        }
    }

    /**
     * 重写返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the detail screen returns, pending counts, table data, sort order and the launcher
        // badge are refreshed.
        if(requestCode== REQESR_OA_DETAIL){
            DaiBanUtil.refresh();
            initData();
            initAdapter();
            BadgeUtil.updateBadge(ERPListActivity.this);
        }
        if(requestCode==REQESR_OA_PWD){//oa密码填写后
            Tbl tbl_pwd=MyApplication.erpSet.getTable("oapwdlist");
            tbl_pwd.load();
            Row pwd=tbl_pwd.rowMap.get(MyApplication.macAddress);
            // A row with status "1" after the dialog closes means the login worked; count is reset
            // so the fetch is not blocked by earlier retries.
            if(pwd!=null&&tbl_pwd.rows.size()>0){
                String stauts=pwd.getValue("status");
                if(stauts!=null&&stauts.equals("1")){
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    count = 0;

                    // Fetches straight away without clearing tbl_oa first, unlike the start-up and
                    // refresh paths.
                    sendRowSrv();
                }else {
                    Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
                }
            }


        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.t_back:
                // Reports REQUSET_DETAIL2 to the caller in place of the RESULT_OK set in onCreate.
                setResult(REQUSET_DETAIL2,new Intent(ERPListActivity.this, DaiBanActivity.class));
                break;

            case R.id.t_head:
                // The reload waits 500 ms, the same length as the spin animation on the refresh
                // icon.
                t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tbl_oa.rows.clear();
                        tbl_oa.save();
                        tbl_oa.load();
                        sendPwdRow();

                    }
                }, 500);
                break;
        }
    }
    /**
     * Resets the retry count and paging offset, then fetches only when a network is available.
     */
    private void sendPwdRow(){//发送请求
        count = 0;
        Value = 10;

        if (!NetTools.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        } else {
            sendRowSrv();
        }


    }
    /**
     * Fetches the first page on a background thread. The steps must run in this order: getSca sets
     * jsessionid, which the list URL needs, and the list reply supplies the hidden ids that
     * getNextList sends later.
     */
    private void sendRowSrv(){
        // count is 0 on the first call and rises by one per retry, so the call made at count 2
        // returns: three attempts at most.
        if(count>1){
            return;
        }

        Tbl tbl_pwd=MyApplication.erpSet.getTable("oapwdlist");
        tbl_pwd.load();
        Row pwd=tbl_pwd.rowMap.get(MyApplication.macAddress);

        // Opened without a request code, so closing this dialog does not reach onActivityResult.
        if(pwd==null||!pwd.getValue("status").equals("1")){
            Intent intent = new Intent(ERPListActivity.this, ERPPwdDilogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else {
             token=pwd.getValue("sessionid");
            if(token==null){
                return;
            }
            // Window id built from the current time in milliseconds and sent with the main-page
            // request.
            final  String winId="WID"+new Date().getTime();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String reqUrl = ERPHelpers.reLogin();//发送第一条请求

                    if (reqUrl != null) {

                        // The main page is decoded as UTF-8 and scanned by getSca for the form
                        // fields to post to the list URL.
                        byte[] bytes = Hepers.Req(ERPHelpers.getMainInfo(token,winId));//请求到的html页面
                        String s = null;
                        try {
                            s = new String(bytes, "utf-8");
                            String childStr = getSca(s);

                            if (childStr != null) {
                                String urlfirst = ERPHelpers.List(token,childStr,jsessionid);
                                if (urlfirst != null) {

                                    SocketClient.getInstance().fetchPayload(urlfirst, new BytesResponseCallback<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] data) {
                                            String s1 = new String(data);

                                            // Escapes each % not followed by two hex digits, and
                                            // each +, so URLDecoder neither fails nor turns + into
                                            // a space. Example: "50% a+b" becomes "50%25 a%2Bb"
                                            // and decodes back to "50% a+b".
                                            String s = s1.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
                                            try {
                                                s = URLDecoder.decode(s, "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            // A reply that contains "db9" is not parsed; a new
                                            // login is tried and the fetch is repeated while count
                                            // allows.
                                            if (!s.contains("db9")) {

                                                // When the input occurs more than once, the loop
                                                // keeps the last match. Quote characters are removed
                                                // from the value.
                                                Matcher m1 = Pattern.compile("<input.*?name=\"sap-wd-secure-id\".*?value=\"([\\s\\S]*?)\"").matcher(s);
                                                while (m1.find()) {
                                                    secureid = m1.group(1);
                                                    secureid = secureid.replace("\"", "");
                                                }

                                                Matcher m2 = Pattern.compile("<input.*?name=\"sap-ext-sid\".*?value=\"([\\s\\S]*?)\"").matcher(s);
                                                while (m2.find()) {
                                                    sid = m2.group(1);
                                                    sid = sid.replace("\"", "");
                                                }

                                                Matcher m3 = Pattern.compile("<input.*?name=\"sap-wd-cltwndid\".*?value=\"([\\s\\S]*?)\"").matcher(s);
                                                while (m3.find()) {
                                                    ndid = m3.group(1);
                                                    ndid = ndid.replace("\"", "");
                                                }
                                                // Runs after the three ids are set, because each row
                                                // stores secureid.
                                                getShu(s);

                                            }else {
                                                String reqUrl = ERPHelpers.reLogin();
                                                if (reqUrl != null) {
                                                    count++;
                                                    sendRowSrv();
                                                }
                                            }
                                        }
                                    });

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }
    /**
     * Builds the list request query from the main page. Example: for `name="a" value="1" ...
     * name="b" value="2"` after the jsessionid, the result is "windowId=WID<millis>&a=1&b=2".
     */
    private String getSca(String reqhtml) {//返回的发送参数
        String suijishu = "windowId=WID" + new Date().getTime() + "&";
        // jsessionid is the text between "jsessionid=" and the next double quote.
        int i1 = reqhtml.indexOf("jsessionid=", 0);
        int i2 = reqhtml.indexOf("\"", i1) + 1;
        jsessionid = reqhtml.substring(i1, i2-1).replace("jsessionid=", "");

        String childStr = "";
        int firstNameIndex = 0;
        // form fields are searched after the jsessionid value
        int lastNameIndex = i2 - 1;
        while ((firstNameIndex = reqhtml.indexOf("name=\"", lastNameIndex)) >= 0) {// 寻找表单中的name值
            int ll = reqhtml.indexOf("\"", "name=\"".length() + firstNameIndex);
            String name1 = reqhtml.substring(firstNameIndex, ll).replace("name=\"", "");
            // The value is searched for from the end of the previous value, not from this name, so
            // names and values are paired by their order in the page.
            int e1 = reqhtml.indexOf("value=\"", lastNameIndex);// 寻找value值
            if (e1 == -1) {
                break;
            }
            int e2 = reqhtml.indexOf("\"", "value=\"".length() + e1);
            String value1 = reqhtml.substring(e1, e2).replace("value=\"","");
            // The PagePath field is always sent with this fixed portal path instead of the page's
            // own value.
            if (name1.equals("PagePath")) {//查看
                value1 = "pcd:portal_content/every_user/general/eu_core_role/Worklist/Folder/MyUWLApp";
            }

            childStr = childStr + name1 + "=" + value1 + "&";
            // The ext-sid value is kept for the rows built by getShu; the window id is kept as
            // well.
            if (name1.equals("sap-ext-sid")) {
                sap_ext_sid = value1;
            }

            if (name1.equals("sap-wd-cltwndid")) {
                sap_wd_cltwndid = value1;
            }

            lastNameIndex = e2;
        }
        // Adds the window id before the pairs and drops the trailing "&".
        childStr = suijishu + childStr.substring(0, childStr.length() - 1);
        Log.e("KeyVals", childStr);
        return childStr;
    }

    /**
     * Appends one row per item found in the page and saves after each one. The rows are not
     * cleared first, which is why a refresh empties tbl_oa before fetching.
     */
    private void getShu(String reqhtml) {
        int keywardIndex = 0;
        int lastNameIndex = 0;
        String zhuti1="";
        // Each item starts at a userData attribute; its text is stored as the row's userData.
        while ((keywardIndex=reqhtml.indexOf("userData=\"",lastNameIndex))>=0){
            int userDataEnd=reqhtml.indexOf("\"", "userData=\"".length() + keywardIndex);
            String userData= reqhtml.substring(keywardIndex,userDataEnd).replace("userData=\"", "");
            // The first lsdata after userData only anchors the search: the row id is the next id
            // attribute after the following "urTxtStd".
            int lsdataStart= reqhtml.indexOf("lsdata=\"{1:'", userDataEnd) + "lsdata=\"{1:'".length();
            int lsdataEnd=reqhtml.indexOf("'", lsdataStart);
            int txtStdIndex=reqhtml.indexOf("urTxtStd", lsdataEnd);
            int idStart=reqhtml.indexOf("id=\"", txtStdIndex);
            int idEnd=reqhtml.indexOf("\"","id=\"".length()+idStart);
            String id= reqhtml.substring(idStart, idEnd).replace("id=\"", "");

            // The subject is the quoted text in the next lsdata after that id.
            int zhutiStart=reqhtml.indexOf("lsdata=\"{1:'",idEnd);
            int zhutiEnd=reqhtml.indexOf("'", "lsdata=\"{1:'".length()+zhutiStart);
            zhuti1= reqhtml.substring(zhutiStart, zhutiEnd).replace("lsdata=\"{1:'", "");
            // the item's own createDate_editor span, the first after its subject
            Pattern p = Pattern.compile("<span id=\"[\\s\\S]*?createDate_editor([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)<");
            Matcher m1 = p.matcher(reqhtml);
            // If no date span follows, `time` keeps the value from the previous item or an earlier
            // page.
            if (m1.find(zhutiEnd)) {
                time = m1.group(2);
                time= ERPHelpers.convertToChinese(time);
            }
            // Row text uses "≈" between key and value and "∫" between fields; isread starts at
            // "0", so the adapter shows an unread dot.
            String shuju="rowid1≈"+id+"∫isread≈0∫zhuti≈"+zhuti1+"∫userData≈"+userData+"∫isread≈0∫sap_wd_secure_id≈"+secureid+"∫sap_ext_sid≈"+sap_ext_sid+"∫shijian≈"+time;
            Row row1=new Row(shuju);

            tbl_oa.addRow(row1);

            tbl_oa.save();
            // The next search starts after this item's subject, so no item is read twice.
            lastNameIndex=zhutiEnd;
        }
        tbl_oa.load();
        Log.e("shujuwe",tbl_oa.rows.size()+"==");
        adapter.notifyDataSetChanged();
    }
    /**
     * Returns the text between `name="<name>" value="` and the next double quote.
     */
    public static String getVal(String name, String reqhtml) {

        String lastName="name=\"" + name + "\" value=\"";

        int e1 = reqhtml.indexOf(lastName);
        int e2 = reqhtml.indexOf("\"", lastName.length() + e1);

        return reqhtml.substring(e1, e2).replaceAll(lastName,"");

    }


    @Override
    public void onLoad() {
        // Fetches the next page 1.5 s after the list asks for more.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
               getNextList();
               listView.loadComplete();
            }
        }, 1500);
    }


    /**
     * Needs a logged-in credential row and a secureid from an earlier first-page fetch; without
     * either it does nothing.
     */
    private void getNextList() {
        Tbl tbl_pwd=MyApplication.erpSet.getTable("oapwdlist");
        tbl_pwd.load();
        Row pwd=tbl_pwd.rowMap.get(MyApplication.macAddress);
        if(pwd==null||!pwd.getValue("status").equals("1")){

        }else {
             token=pwd.getValue("sessionid");
            if(token==null){
                return;
            }
            // "&#x3d;" is the HTML character reference for "=". It is turned back before secureid
            // is sent.
            if(secureid==null){
                return;
            }
            secureid=secureid.replace("&#x3d;", "=");
            // Requests the page at offset Value; the rows in the reply are appended through
            // getShu.
            String next = ERPHelpers.Next(token, sid, ndid, secureid, Value);
            if (next != null) {

                SocketClient.getInstance().fetchPayload(next, new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] data) {
                        String s1 = new String(data);

                        String s = s1.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
                        try {
                            s = URLDecoder.decode(s, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        getShu(s);
                        // Raised only after a reply has been parsed, so a request that gets no
                        // reply asks for the same offset next time.
                        Value = Value + 10;

                    }
                });

            }
        }

    }


    /**
     * Empties the table and resets the retry count and offset, then fetches. The network check in
     * sendPwdRow is skipped.
     */
    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                tbl_oa.rows.clear();
                tbl_oa.save();
                tbl_oa.load();
                count = 0;
                Value = 10;
                sendRowSrv();

                listView.loadComplete();

            }
        }, 0);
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

    /**
     * Shows a warning toast when the app is no longer in the foreground as this screen stops.
     */
    @Override
    protected void onStop() {
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this,"iHN程序已到后台运行，请注意信息安全"
                    , Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFristGet=0;
    }

    /**
     * t_back_text and t_head come from BaseActivity; t_head is turned into the refresh button
     * handled in onClick.
     */
    private void initView() {
        t_back_text.setText("ERP审批");
        listView = (MyListViewUtils) findViewById(R.id.list_view);
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        empty_tv.setText(R.string.empty);
        listView.setEmptyView(empty_tv);
        // Starts hidden, with empty_tv registered as the list's empty view.
        listView.setVisibility(View.GONE);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        // Registers this activity as the list's load listener, which receives onLoad (next page)
        // and PullLoad (refresh).
        listView.setInteface(this);
    }
}
