/*
 * Shows the detail of one OA record picked by the "rowid1" extra. It reads the cached row from the
 * local "oalist" table and builds a form request from the row's "content" field and the login
 * row's session. It then fetches the form page, scrapes its fields into beanHash (shared as
 * MyApplication.paramsMap), fetches the attachment list, and hands arguments to the content,
 * attachment and process fragments of the pager. initView must run before initData, because
 * initData writes tvTopic. The fragments and adapter are only created inside the attachment
 * callback, so the pager stays empty until both requests succeed. If the form page is a login
 * page, it logs in again and repeats initData.
 */
package com.example.netvmeet.newoa.lishi;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.EmailAttachBean;
import com.example.netvmeet.newoa.bean.FlowShowBean;
import com.example.netvmeet.newoa.fragment.EmailAttachmentFragment;
import com.example.netvmeet.newoa.fragment.EmailProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * OA详情界面
 */
public class SerchlSlInfoActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tvTopic;

    /**
     * 内容、附件、流程
     */
    private RadioButton rb_content, rb_attachment, rb_process;
    private ViewPager viewpagerOaDetail;
    /**
     * Indexes 0, 1 and 2 match the pager positions given to the click listeners in initView. The
     * page-change listener gets this same array so the buttons follow swipes.
     */
    private RadioButton[] radioButtons;
    /**
     * Rebuilt by initFragmentList each time the attachment response arrives, in the order content,
     * attachment, process.
     */
    private ArrayList<Fragment> fragmentList;
    // 要显示Fragment布局集合

    private String rowOAListStr;
    private Tbl tbl;
    private Row row;
    private EmailAttachBean emailAttachBean;
    private String unid, title;
    private String rowid;
    /**
     * Read from the intent in getParams_2; initData reads the same extra again into a local
     * variable instead of using this field.
     */
    private String rowid1;
    private boolean dealFinish;
    /**
     * Stays null unless the "dealFinish" extra is true.
     */
    private Row rowOAAction;
    private String shijian;

    // 主题布局
    private RelativeLayout layoutZhuti;
    /**
     * 返回和更新按钮
     */
    private ImageView t_back, t_head;
    /**
     * 标题栏文本
     */
    private TextView t_back_text, t_head_text, title_text;
    /**
     * Proc and __Click are filled by regex from the form page; a Proc containing "收文" turns on the
     * fldXBRQ and fldSWRQ date rewrites in parseHtml.
     */
    private String token, webservice, db, Proc, __Click;
    private List<String> fileList = new ArrayList<String>();
    private CommitBean commitBean;
    private List<String> list = new ArrayList<String>();
    private String v;
    private String errStr = "";
    private int conut = 0;
    private String fileName;
    private EmailAttachmentFragment mOAF;
    private SerchLSContentConfigFragment mOCF;
    private EmailProcessFragment mOPF;
    /**
     * Both message codes are removed in onDestroy so no queued message is delivered after the
     * activity is gone.
     */
    private static final int TURN_HANDLER = 112;
    private static final int ATTACH_UPDATE = 114;
    private FlowShowBean flowShowBean;
    /**
     * True between onResume and onPause.
     */
    private boolean isCurrentActivity = true;

    private Handler handlerTurn = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TURN_HANDLER:
                    break;

            }
        }
    };
    /**
     * Form field name to value, gathered from the fetched page. After parseHtml runs it is the
     * same map object as MyApplication.paramsMap.
     */
    HashMap<String, String> beanHash = new HashMap<String, String>();
    /**
     * Passed to the process fragment under "emailBeanList".
     */
    private ArrayList<FlowShowBean> emailBeanList = new ArrayList<FlowShowBean>();

    /**
     * initView comes first because initData and fillData2View write to its views;
     * setResult(RESULT_OK) is set up front, so any later finish reports OK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_info);
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // 初始化控件
        initView();
        // 获取传入的参数
        getParams_2();

        // 访问网络获取数据
        initData();
        // 展示数据
        fillData2View();
        // 设置返回结果
        setResult(RESULT_OK);
    }


    /**
     * 展示数据
     */
    private void fillData2View() {

        // row is set by initData, which runs first, so this guard only matters if that lookup gave
        // null.
        if (row == null)
            return;
        tvTopic.setText(row.getValue("zhuti"));
        // An empty document number shows the "[无文号]" placeholder instead of a blank title.
        if (TextUtils.isEmpty(row.getValue("wenhao")))
            title_text.setText("[无文号]");
        else
            title_text.setText(row.getValue("wenhao"));
    }

    /**
     * 获取传入的参数
     */
    private void getParams_2() {

        rowid1 = getIntent().getStringExtra("rowid1");
        dealFinish = getIntent().getBooleanExtra("dealFinish", false);
        if (dealFinish) {
            String rowStr = getIntent().getStringExtra("rowOAAction");
            // The record action arrives as a serialized row string and is rebuilt here.
            rowOAAction = new Row(rowStr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerTurn.removeMessages(TURN_HANDLER);
        handlerTurn.removeMessages(ATTACH_UPDATE);
        // Resets the counter so it starts from zero if the object is reused.
        conut = 0;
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

    private void initData() {

        // load() is needed before rowMap is read, so the lookup sees the rows saved on disk.
        tbl = MyApplication.oaLsSet.getTable("oalist");
        tbl.load();
        String rowid1 = getIntent().getStringExtra("rowid1");
        // Everything below assumes the row exists; a missing rowid1 makes getValue fail.
        row = tbl.rowMap.get(rowid1);
        String sql_M = row.getValue("content");

        unid = row.getValue("rowid1");
        shijian = row.getValue("shijian");
        title = row.getValue("zhuti");
        // 获取登录信息
        Tbl tblLogin = MyApplication.oaSet2.getTable("oapwdlist");
        tblLogin.load();
        // The login row is keyed by the device MAC address; its sessionid becomes the token for
        // both requests.
        Row loginRow = tblLogin.rowMap.get(MyApplication.macAddress);
        token = loginRow.getValue("sessionid");
        webservice = loginRow.getValue("webservice");
        // Two layouts of "content" are handled. With "caseid", X('dbA','k') caseid='C9' gives db
        // "dbA" (the text in the first parentheses, with quotes removed, up to the first comma)
        // and sql_M "C9" (the text between the first pair of single quotes after "caseid").
        if (sql_M.contains("caseid")) {
            db = sql_M.substring(sql_M.indexOf("("),
                    sql_M.indexOf(")")).replace("'", "")
                    .replace("(", "").replaceAll("\"", "").split(",")[0];

            sql_M = sql_M.split("caseid")[1].split("'")[1];
        } else {
            // Without "caseid", Y('dbB','F1') gives form "dbB,F1", so db is "dbB" and sql_M is
            // "F1".
            String form = sql_M.substring(sql_M.indexOf("("), sql_M.indexOf(")"))
                    .replace("'", "").replace("(", "");
            db = form.replaceAll("\"", "").split(",")[0];
            sql_M = form.split(",")[1];
            Log.e("db", form);
        }

        String keyValues = Hepers.SerchForm1(token, db,
                sql_M, unid);

        Log.e("webservice", db);
        commitBean = new CommitBean();
        tvTopic.setText(title);

        Log.e("keyValues", keyValues);
        // The record is marked read and saved, then reloaded so the table matches storage before
        // the network call.
        row.setValue("isread", "1");
        tbl.addRow(row);
        tbl.save();
        tbl.load();
        SocketClient.getInstance().fetchBytes(keyValues,
                new BytesResponseCallback<byte[]>() {

                    @Override
                    public void onSuccess(byte[] result) {

                        try {
                            // The server page is decoded as GB18030; the same charset is used for
                            // the attachment response.
                            String oa = new String(result, "GB18030");
                            // A page holding the login prompt means the session expired. When
                            // reLogin returns non-null, initData reruns and rebuilds the request
                            // from the refreshed login row. When it returns null, nothing else
                            // happens and the pager stays empty.
                            if (oa.contains("欢迎登录")) {
                                if (EmailHelpers.reLogin() != null) {
                                    initData();
                                }
                            } else {
                                // Clear the shared caches before parsing, because parseHtml makes
                                // paramsMap point at beanHash itself, so later puts show up
                                // there too.
                                MyApplication.paramsMap.clear();
                                MyApplication.extraMap.clear();
                                beanHash.clear();

                                // Captures the argument of _doClick('...') on the anchor whose id
                                // is RunWorkAgent; if several match, the last one is kept.
                                Pattern pattern1 = Pattern
                                        .compile("<a[\\s\\S]*? _doClick[(]'([\\s\\S]*?)'[\\s\\S]*?id=\"RunWorkAgent\">");
                                Matcher matchers = pattern1.matcher(oa);
                                while (matchers.find()) {

                                    String group = matchers.group(1);
                                    __Click = group;
                                    beanHash.put("__Click", __Click);
                                }
                                // The group runs up to '>', so the value is cut at its first
                                // double quote: value="收文流程" /> gives the group 收文流程" / and then
                                // Proc 收文流程. The last match wins.
                                Pattern pattern = Pattern.compile("<.*name=\"fldProcShow\".*?value=\"(.*?)>");
                                Matcher m = pattern.matcher(oa);
                                while (m.find()) {
                                    Proc = m.group(1);
                                    String[] split = Proc.split("\"");
                                    Proc = split[0];
                                    beanHash.put("fldProcShow", Proc);
                                    Log.e("FirstUser", Proc + "==");
                                } parseHtml(oa);

                            } } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    }


                });


    }

    /**
     * Textareas are read before inputs, so an input with the same name as a textarea overwrites
     * its value. Ends by starting the attachment request with three of the collected fields.
     */
    private void parseHtml(String oa) {

        MyApplication.paramsMap = beanHash;
        org.jsoup.nodes.Document doc = Jsoup.parse(oa);
        Elements eles = doc.select("input");
        Elements es = doc.select("textarea");

        for (Element el : es) {
            String attr = el.attr("name");
            // A textarea's value is its inner text, not a value attribute.
            String text = el.text();
            beanHash.put(attr, text);
        }
        for (Element el : eles) {
            String name = el.attr("name");
            String value = el.attr("value");

            // "MM/DD/YYYY hh:mm:ss" is rewritten as "YYYY-MM-DD+hh%3Amm%3Ass", with each half
            // URL-encoded in gb2312. A value without a space and two slashes is kept as it is.
            if(name.equals("fldFirstDate")){
                String[] split = value.split(" ");
                String[] split1 = split[0].split("/");
                // The rewrite needs both a time part and three date parts; otherwise the raw value
                // is kept.
                if (split.length < 2 || split1.length < 3) {
                    beanHash.put("fldFirstDate", value);
                    continue;
                }
                String old = null;
                String oldTime = null;

                try {
                    // Parts are reordered from month/day/year to year-month-day; gb2312 encoding
                    // turns the time's colons into %3A.
                    old = URLEncoder.encode(split1[2]+"-"+split1[0]+"-"+split1[1],"gb2312");
                    oldTime = URLEncoder.encode(split[1], "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                old += "+"+ oldTime ;
                beanHash.put("fldFirstDate", old);
            }

            if (name.equals("fldYWRQ")) {
                // An empty value is kept as is; otherwise a/b/c becomes c-a-b. Unlike
                // fldFirstDate, this value is not URL-encoded.
                if (value==null||value.length() == 0) {
                    beanHash.put("fldYWRQ", value);
                } else {
                    String[] oldYw = value.split("/");
                    String oldData1 = oldYw[2] + "-" + oldYw[0] + "-" + oldYw[1];
                    beanHash.put("fldYWRQ", oldData1);
                }
            }
            // Only for a 收文 process are these two dates rewritten and stored. For other processes
            // the check at the end of the loop skips them, so they never reach beanHash.
            if (Proc != null && Proc.contains("收文")){
                if(name.equals("fldXBRQ")){
                    if (value.length() == 0) {
                        beanHash.put("fldXBRQ", value);
                    } else {
                        String[] oldwc = value.split("/");
                        String oldData = oldwc[2] + "-" + oldwc[0]+"-"+ oldwc[1];
                        beanHash.put("fldXBRQ",oldData);
                    }
                }
                if(name.equals("fldSWRQ")){
                    if (value.length() == 0) {
                        beanHash.put("fldSWRQ", value);
                    } else {
                        String[] oldwc = value.split("/");
                        String oldData = oldwc[2] + "-" + oldwc[0]+"-"+ oldwc[1];
                        beanHash.put("fldSWRQ",oldData);
                    }
                }
            }
            // Skipping these names keeps the rewritten dates and the regex-found __Click from
            // being overwritten by raw input values, and leaves out the inputs whose value is "更新"
            // or "save".
            if (name.equals("__Click")||name.equals("fldXBRQ")||value.equals("更新")||name.equals("fldSWRQ")||name.equals("fldYWRQ")||name.equals("fldFirstDate")||value.equals("save")) {
                continue;
            }
            beanHash.put(name, value);
        }

        // Keys missing from the page come back null and are passed on as null.
        String DbName = beanHash.get("fldQxxxDbName");
        String CaseId = beanHash.get("fldQXXXID");
        String DbId = beanHash.get("fldQbQXXXID");

        getAttList(DbName, CaseId, DbId);

    }

    /**
     * 获取附件列表
     */
    private void getAttList(String DbName, String CaseId, String DbId) {

        String AttsUrl = Hepers.Attach(DbName, CaseId, DbId, token,
                webservice);
        SocketClient.getInstance().fetchBytes(AttsUrl,
                new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] result) {

                        // If decoding throws, AttStr stays null and the indexOf call below fails.
                        String AttStr = null;
                        try {
                            AttStr = new String(result, "GB18030");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.e("AttStr", AttStr + "==");

                            // Takes the text between the '>' that follows fldInitAttachName and
                            // the next '<'. For example, name="fldInitAttachName">a.doc</textarea>
                            // gives ">a.doc", and removing '>' leaves "a.doc". That string goes to
                            // the attachment fragment as "fileNames".
                            int indexOf2 = AttStr.indexOf("name=\"fldInitAttachName\"");
                            int indexOf3 = AttStr.indexOf(">", indexOf2);


                            int indexOf4 = AttStr.indexOf("<", indexOf3);
                            String substring = AttStr.substring(indexOf3, indexOf4);
                            String replace = substring.replace(">", "");

                            Log.e("sfddd", fileList.size() + "==");


                        // Fresh fragments are created here, and the bundles below replace the
                        // empty ones initFragmentList set.
                        initFragmentList();

                        Bundle bundleOCF = new Bundle();
                        // Header fields are only filled in and saved when the row has no
                        // "commentLocal" entry, so a row that already has one keeps its stored
                        // fields.
                        if (row.getValue("commentLocal") == null || !row.rowStr.contains("commentLocal")) {
                            row.setValue("zhubanbumen", beanHash.get("fldZBBMShow"));
                            row.setValue("ZSDW", "");
                            row.setValue("chaosongdanwei", "");
                            row.setValue("nigaoren",
                                    beanHash.get("fldFirstUserShow"));
                            row.setValue("nodename", beanHash.get("fldNodeShow"));
                            row.setValue("shijian", shijian);
                            row.setValue("proname", beanHash.get("fldProcShow"));
                            tbl.addRow(row);
                            tbl.save();
                            tbl.load();
                        }
                        bundleOCF.putSerializable("commitBean", commitBean);
                        bundleOCF.putString("row", row.rowStr);
                        // isYJ tells the content fragment whether the form has an opinion field
                        // fldYijian.
                        if (beanHash.containsKey("fldYijian")) {
                            bundleOCF.putBoolean("isYJ", true);
                        } else {
                            bundleOCF.putBoolean("isYJ", false);
                        }
                        bundleOCF.putString("Actions", beanHash.get("Actions"));
                        bundleOCF.putString("unid", unid);
                        mOCF.setArguments(bundleOCF);
                        Bundle emailArgument = new Bundle();
                        emailArgument.putString("fileNames", replace);
                        emailArgument.putString("DbName", beanHash.get("fldQxxxDbName"));
                        emailArgument.putString("DbId", beanHash.get("fldQXXXID"));
                        mOAF.setArguments(emailArgument);

                        Bundle bundleOPF = new Bundle();
                        bundleOPF.putString("LogDbName", beanHash.get("fldLogDbName"));
                        bundleOPF.putString("CaseID", beanHash.get("fldCaseDocUNID"));
                        bundleOPF.putParcelableArrayList("emailBeanList", emailBeanList);
                        mOPF.setArguments(bundleOPF);
                        viewpagerOaDetail.setCurrentItem(0);
                        // The adapter is attached only after every fragment has its arguments, so
                        // each fragment reads the final bundles when it is created.
                        initAdapter();

                    }

                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {

            case RESULT_OK:
                break;
        }
    }

    /**
     * Built from the current fragmentList, so it must run after initFragmentList.
     */
    private void initAdapter() {

        // 添加适配器
        viewpagerOaDetail.setAdapter(new FragmentListAdapter(
                getSupportFragmentManager(), fragmentList));
        viewpagerOaDetail.setOnPageChangeListener(new PagerRBsChangeListener(
                radioButtons));
    }

    /**
     * The list order must match the radio indexes 0, 1 and 2 set in initView.
     */
    private void initFragmentList() {

        mOCF = new SerchLSContentConfigFragment();
        mOAF = new EmailAttachmentFragment();
        mOPF = new EmailProcessFragment();

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(mOCF);
        fragmentList.add(mOAF);
        fragmentList.add(mOPF);

        // 设置初始值
        // 表头
        Bundle bundleOCF = new Bundle();
        mOCF.setArguments(bundleOCF);

        // 流程
        Bundle bundleOPF = new Bundle();
        mOPF.setArguments(bundleOPF);
    }

    private void initView() {

        layoutZhuti = (RelativeLayout) findViewById(R.id.layout_zhuti);
        tvTopic = (TextView) findViewById(R.id.tv_topic);

        rb_content = (RadioButton) findViewById(R.id.rb_content);
        rb_attachment = (RadioButton) findViewById(R.id.rb_attachment);
        rb_process = (RadioButton) findViewById(R.id.rb_process);

        viewpagerOaDetail = (ViewPager) findViewById(R.id.viewpager_oa_detail);

        radioButtons = new RadioButton[]{rb_content, rb_attachment,
                rb_process
        };

        rb_content.setOnClickListener(new RButtonPagerClickListener(
                viewpagerOaDetail, 0));
        rb_attachment.setOnClickListener(new RButtonPagerClickListener(
                viewpagerOaDetail, 1));
        rb_process.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail,
                2));

        // Checks the content button up front, to match pager page 0.
        rb_content.setChecked(true);

        t_back_text = (TextView) findViewById(R.id.t_back_text);
        t_head_text = (TextView) findViewById(R.id.t_head_text);

        title_text = (TextView) findViewById(R.id.title_text);
        t_back_text.setText("详情");

        // 返回和更新的按键
        t_back = (ImageView) findViewById(R.id.t_back);
        t_head = (ImageView) findViewById(R.id.t_head);
        // t_head gets the update icon, but onClick only acts on t_back; other ids fall through to
        // default and do nothing.
        t_head.setBackgroundResource(R.drawable.contact_update);
        // 监听事件
        t_back.setOnClickListener(this);
        t_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.t_back:
                finish();
                break;

            default:
                break;


        }
    }
}
