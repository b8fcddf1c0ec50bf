/*
 * Shows the details of one OA mail item, read from the local oalist table by the rowid1 intent
 * extra, across three pages: content, attachments and process. onCreate reads the extras and
 * tables, then initData builds a form path from the row's content and the stored webservice, marks
 * the row read, and fetches the form HTML through SocketClient. The HTML is parsed into the shared
 * MyApplication.paramsMap, attachment names are then fetched into extraMap, and showFrag hands
 * both maps to the fragments in bundles. A broadcast receiver, registered from onResume to
 * onPause, and the dealFinish path both show a result dialog and remove the item from the table.
 */
package com.example.netvmeet.newoa.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.example.netvmeet.callback.DismissListener;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.EmailAttachBean;
import com.example.netvmeet.newoa.bean.FlowShowBean;
import com.example.netvmeet.newoa.fragment.EmailAttachmentFragment;
import com.example.netvmeet.newoa.fragment.EmailContentConfigFragment;
import com.example.netvmeet.newoa.fragment.EmailProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DialogUtil;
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

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements View.OnClickListener only for the title bar buttons; onClick reacts to t_back alone.
 */
public class EmailInfoActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout layoutZhuti;
    private TextView tvTopic;
    private RadioButton rb_content;
    private RadioButton rb_attachment;
    private RadioButton rb_process;
    private ViewPager viewpagerOaDetail;
    /**
     * The button order gives the page indexes (content 0, attachment 1, process 2) that
     * PagerRBsChangeListener uses to check the button for the page shown.
     */
    private RadioButton[] radioButtons;
    /**
     * Its order, set in initFragmentList, is the page order of the ViewPager and must match
     * radioButtons.
     */
    private ArrayList<Fragment> fragmentList;
    private void initAdapter() {
        // Runs only from showFrag, after each fragment has its final arguments, so the pager stays
        // empty until the form and attachment requests have finished.
        viewpagerOaDetail.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragmentList));
        // 给viewpager添加滑动监听
        viewpagerOaDetail.setOnPageChangeListener(new PagerRBsChangeListener
                (radioButtons));
    }
    //设置fragment和传递数据
    private void initFragmentList() {
        // Each call makes fresh fragment instances, so every showFrag run builds a new set that
        // initAdapter then installs.
        mOCF = new EmailContentConfigFragment();
        mOAF = new EmailAttachmentFragment();
        mOPF = new EmailProcessFragment();
        fragmentList = new ArrayList<>();
        fragmentList.add(mOCF);
        fragmentList.add(mOAF);
        fragmentList.add(mOPF);
        // These placeholder bundles are replaced in showFrag by filled ones before the adapter is
        // set; mOAF gets its bundle only there.
        Bundle bundle = new Bundle();
        mOCF.setArguments(bundle);
        Bundle bundle1 = new Bundle();
        mOPF.setArguments(bundle1);
    }
    private void initView() {
        layoutZhuti = (RelativeLayout) findViewById(R.id.layout_zhuti);
        tvTopic = (TextView) findViewById(R.id.tv_topic);
        rb_content = (RadioButton) findViewById(R.id.rb_content);
        rb_attachment = (RadioButton) findViewById(R.id.rb_attachment);
        rb_process = (RadioButton) findViewById(R.id.rb_process);
        viewpagerOaDetail = (ViewPager) findViewById(R.id.viewpager_oa_detail);

        // Same order as the indexes 0, 1 and 2 given to RButtonPagerClickListener below, so a
        // click and a swipe select the same page.
        radioButtons = new RadioButton[]{rb_content, rb_attachment, rb_process};
        // 给按钮添加监听
        rb_content.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 0));
        rb_attachment.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 1));
        rb_process.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 2));
        // Checks the content button at start to match page 0, which the pager shows first.
        rb_content.setChecked(true);
        t_back_text = (TextView) findViewById(R.id.t_back_text);
        t_head_text = (TextView) findViewById(R.id.t_head_text);
        title_text = (TextView) findViewById(R.id.title_text);
        t_back_text.setText("详情");
        t_back = (ImageView) findViewById(R.id.t_back);// 左上角的返回键
        t_head = (ImageView) findViewById(R.id.t_head);
        // The right-hand button is hidden, but it still gets a background and this activity as its
        // listener.
        t_head.setVisibility(View.GONE);// 设置右上角按钮不可见
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_back.setOnClickListener(this);// 点击左上角
        t_head.setOnClickListener(this);// 点击右上角
    }
    @Override
    public void onClick(View v) {
        // Only the back button has a case, and it closes the screen; any other id falls through
        // with no effect.
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
        }
    }
    //================================================================================================
    private Handler handlerTurn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TURN_HANDLER:
                    break;
            }
        }
    };
    /**
     * Called from onCreate with the loaded list row. When dealFinish is set, it shows the message
     * of the action row passed in the intent. Otherwise it looks up the oaaction row with the same
     * rowid1. If that row has a message and an empty ErrInfo, the finish dialog shows the message;
     * if it has neither and its state is not req, TURN_HANDLER is posted after 300 ms.
     */
    private void turn2Handler(Row row) {
        if (this.row == null) {
            return;
        }
        if (dealFinish) {  //处理后的广播
            dealBroadActionRow(rowOAAction, this.row);
        } else {
            // Only list rows with a non-empty state are checked against the oaaction table.
            if (!TextUtils.isEmpty(row.getValue("state"))) {
                Row row1 = tbl_oaAction.rowMap.get(row.getValue("rowid1"));
                if (row1 != null) {
                    // Example: message "ok" with an empty ErrInfo shows a dialog with "ok"; any
                    // non-empty ErrInfo shows nothing, whatever the message holds.
                    if (!TextUtils.isEmpty(row1.getValue("message")) || !TextUtils.isEmpty(row1.getValue("ErrInfo"))) {//请求有了结果
                        if (TextUtils.isEmpty(row1.getValue("ErrInfo")) && !TextUtils.isEmpty(row1.getValue("message"))) {
                            showFinishDiolog(row1.getValue("message"));
                        }
                    } else {//请求未处理...
                        if (!row1.getValue("state").equals("req")) {
                            handlerTurn.sendEmptyMessageDelayed(TURN_HANDLER, 300);
                        }
                    }
                }
            }
        }
    }
    /**
     * Shows the message of the action row in the finish dialog, so dismissing it removes the list
     * item and closes the screen; a null action row does nothing.
     */
    private void dealBroadActionRow(Row row, Row row2) {
        if(row==null){
            return;
        }
        showFinishDiolog(row.getValue("message"));
    }



    /**
     * Opens EmailAction1Activity with the action name, the list row serialized as rowStr, and
     * isSend set to "show"; a null row opens nothing.
     */
    private void turn2HanlerActivity(String action,Row row) {
        if (row == null) {
            return;
        }
        Intent intent = new Intent(EmailInfoActivity.this, EmailAction1Activity.class);
        intent.putExtra("flowAction",action);
        intent.putExtra("oalistRow", row.rowStr);
        intent.putExtra("isSend", "show");
        startActivity(intent);
    }
    private Row rowOAAction;
    private boolean dealFinish;
    private Tbl tbl_oaAction;
    private Tbl tbl;
    public static final int REQESR_OA_DETAIL = 293;
    private String rowid1;
    private ImageView t_back;
    private TextView t_back_text;
    private ImageView t_head;
    private TextView t_head_text;
    private TextView title_text;

    /**
     * The order matters: initView must run first because initData and fillData2View write into its
     * views, and getParams_2 must run before initData because initData reads tbl and rowid1.
     * setResult(RESULT_OK) comes before any finish, so the caller always gets OK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_info);
        // initView looks up the title bar views (t_back, t_head and the texts) by id, so this
        // custom view must be set before it runs.
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        initView();
        getParams_2();
        initData();
        fillData2View();
        setResult(RESULT_OK);
        turn2Handler(row);
    }
    /**
     * Finds the oaaction row that shares the given row's rowid1 and opens the handling screen with
     * that row's action; with no matching action row it does nothing.
     */
    public void actionRow2Handler(Row row) {
        Row actionRow = tbl_oaAction.rowMap.get(row.getValue("rowid1"));
        if (actionRow == null) {
            return;
        }
        turn2HanlerActivity(actionRow.getValue("action"),row);
    }
    /**
     * Shows the subject and the document number from the list row; an empty wenhao shows the
     * placeholder "[无文号]" instead.
     */
    private void fillData2View() {
        if(row==null){
            return;
        }

        tvTopic.setText(row.getValue("zhuti"));
        if (TextUtils.isEmpty(row.getValue("wenhao"))) {
            title_text.setText("[无文号]");
        }else {
            title_text.setText(row.getValue("wenhao"));
        }
    }
    private EmailContentConfigFragment mOCF;
    private EmailAttachmentFragment mOAF;
    private EmailProcessFragment mOPF;

    /**
     * Loads both tables from MyApplication.oaSet2 and reads the intent extras. rowOAAction is
     * rebuilt from its serialized string only when dealFinish is true; otherwise it stays null.
     */
    private void getParams_2() {
        tbl = MyApplication.oaSet2.getTable("oalist");
        tbl.load();
        tbl_oaAction = MyApplication.oaSet2.getTable("oaaction");
        tbl_oaAction.load();
        rowid1 = getIntent().getStringExtra("rowid1");
        dealFinish = getIntent().getBooleanExtra("dealFinish", false);
        if (dealFinish) {
            String rowOAActionStr = getIntent().getStringExtra("rowOAAction");
            rowOAAction = new Row(rowOAActionStr);
        }
    }
    private Row row;
    private String rowOAListStr;
    /**
     * After the user dismisses the dialog, marks the row read, removes the record keyed by unid
     * (the shown item's rowid1) from both rows and rowMap, saves, reloads, refreshes the launcher
     * badge and closes the screen.
     */
    private void showFinishDiolog(String message){
        DialogUtil.getInstance().showMessageDialog(this, message, new DismissListener() {
            @Override
            public void onDismiss() {
                row.setValue("currentMac","无");
                row.setValue("isread","1");
                Row row1 = tbl.rowMap.get(unid);
                tbl.rows.remove(row1);
                tbl.rowMap.remove(unid);
                // Saving and then reloading keeps the in-memory table in step with what was
                // stored.
                tbl.save();
                tbl.load();
                Log.e("tbl.rows",""+ tbl.rows.size());
                BadgeUtil.updateBadge(EmailInfoActivity.this);
                EmailInfoActivity.this.finish();
            }
        });
    }
    private String unid;
    private OAActionBroad oaActionBroad;

    /**
     * Removes pending handler messages so that none is delivered after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerTurn.removeMessages(TURN_HANDLER);
        handlerTurn.removeMessages(ATTACH_UPDATE);
        conut = 0;
    }



    /**
     * The receiver is registered on every resume and unregistered in onPause, so broadcasts are
     * handled only while this screen is in the foreground, the period isCurrentActivity marks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initBroad();
        isCurrentActivity=true;
    }
    private void initBroad() {
        oaActionBroad = new OAActionBroad();
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is compared in onReceive to pick the handling branch.
        intentFilter.addAction("iHN.chng.com.cn.OA_Handle1");
        registerReceiver(oaActionBroad, intentFilter);
    }
    private String errStr="";
    private int conut = 0;
    /**
     * For the handle action, it rebuilds a Row from the rowStr extra and shows its message in the
     * finish dialog. When a list row is loaded, it also removes that row's record from tbl at once
     * and saves, without waiting for the dialog to be dismissed.
     */
    class OAActionBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String message;
            if ("iHN.chng.com.cn.OA_Handle1".equals(action)) {
                intent.getStringExtra("rowid1");
                String rowStr = intent.getStringExtra("rowStr");
                Row row1 = new Row(rowStr);
                message = row1.getValue("message");
                if(EmailInfoActivity.this.row==null){
                    showFinishDiolog(message);
                }else{
                    showFinishDiolog(message);
                    EmailInfoActivity.this.row.setValue("currentMac","无");
                    EmailInfoActivity.this.row.setValue("isread","1");
                    Row record = EmailInfoActivity.this.tbl.rowMap.get(unid);
                    Log.e("asdf",unid);
                    EmailInfoActivity.this.tbl.rows.remove(record);
                    EmailInfoActivity.this.tbl.rowMap.remove(unid);

                    EmailInfoActivity.this.tbl.save();
                    EmailInfoActivity.this.tbl.load();
                }

            } else if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
            }
        }

    }

    /**
     * On dismiss, rebuilds a Row from errStr, sets its state to res, adds it to oaaction, saves,
     * reloads and closes the screen.
     */
    private void showErrDiolog(String message) {
        DialogUtil.getInstance().showMessageDialog(this, message, new DismissListener() {
            @Override
            public void onDismiss() {
                Row row = new Row(errStr);
                row.setValue("state", "res");
                tbl_oaAction.addRow(row);
                tbl_oaAction.save();
                tbl_oaAction.load();
                finish();
            }
        });
    }

    private String token;
    private String webservice;
    private String shijian;
    private String title;
    private String formPath;

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is created only in onResume, so this check covers a pause that comes before
        // any registration.
        if(oaActionBroad!=null){
            unregisterReceiver(oaActionBroad);
        }
        isCurrentActivity=false;
    }

    /**
     * Reads the session token and webservice from the oapwdlist row keyed by
     * MyApplication.macAddress. It then derives formPath from the row's content by dropping its
     * first path segment. Example: content "/abc/def/form?x" splits into "", "abc", "def", ...,
     * and split[1].length()+2 = 5, so urlString is "def/form?x". Webservice "oa" gives
     * "/oa/def/form?x", "/oa" gives the same path, and a null or blank webservice gives
     * "/WebOffice/def/form?x".
     */
    private void initData() {
        Tbl tbl1= MyApplication.oaSet2.getTable("oapwdlist");
        tbl1.load();
        Row row1 = tbl1.rowMap.get(MyApplication.macAddress);
        token = row1.getValue("sessionid");
        webservice = row1.getValue("webservice");

        Log.e("emailBean",tbl.rows.toString());
        Log.e("emailBean1",rowid1);
        row = tbl.rowMap.get(rowid1);
        MyApplication.paramsMap.clear();
        String urlFiled = row.getValue("content");
        if(urlFiled!=null){
            String[] split = urlFiled.split("/");
            // A content value with no second segment leaves formPath unset for the Hepers.Form
            // call below.
            if (split.length > 1) {
                if(webservice==null||webservice.trim().length()==0){
                    String urlString = urlFiled.substring(split[1].length() + 2, urlFiled.length());
                    if(webservice!=null&&webservice.contains("/")){
                        formPath = webservice+ "/" + urlString;
                    }else{
                        formPath = "/WebOffice/" + urlString;
                    }
                }else{
                    String urlString = urlFiled.substring(split[1].length() + 2, urlFiled.length());
                    if(webservice.contains("/")){
                        formPath = webservice+ "/" + urlString;
                    }else{
                        formPath ="/"+ webservice+ "/" + urlString;
                    }
                }
            }
        }
        // unid is the row's own rowid1; the dialogs and the broadcast path use it as the key to
        // remove this item from tbl.
        unid = row.getValue("rowid1");
        shijian = row.getValue("shijian");
        title = row.getValue("zhuti");
        String reqHtml = Hepers.Form(formPath, token);
        Log.e("reqHtml22", reqHtml);
        tvTopic.setText(title);
        // The item is marked read and written back before the network request, so it counts as
        // read even if the request fails.
        row.setValue("isread","1");
        tbl.addRow(row);
        tbl.save();
        tbl.load();
        if (unid.equals(MyApplication.paramsMap.get("fldActDocUNID"))) {
            showFrag();
        } else {
            // The fetch runs asynchronously; every later step (parseHtml, getAttList, showFrag)
            // runs from its callback chain.
            SocketClient.getInstance().fetchBytes(reqHtml,
                    new BytesResponseCallback<byte[]>() {


                        @Override
                        public void onSuccess(byte[] data) {
                            String dataStr = null;
                            try {
                                // The page is decoded as GB18030 before the text and regex
                                // matching below.
                                dataStr = new String(data, "GB18030");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Login page text in the response means the session has expired. After
                            // a successful reLogin, initData runs again from the start and rereads
                            // the token from oapwdlist; if reLogin returns null, nothing more is
                            // loaded.
                            if (dataStr.contains("欢迎登录")) {//session失效
                                String session = EmailHelpers.reLogin();
                                if (session != null) {
                                    initData();
                                }
                            } else {
                                // Both shared maps are cleared before they are filled from this
                                // page, so values from an earlier document do not remain.
                                MyApplication.paramsMap.clear();
                                MyApplication.extraMap.clear();
                                // Captures the quoted argument of _doClick in the anchor whose id
                                // is RunWorkAgent; if there are several matches, the last one
                                // stays in __Click and in paramsMap.
                                String regctI = "<a[\\s\\S]*? _doClick[(]'([\\s\\S]*?)'[\\s\\S]*?id=\"RunWorkAgent\">";
                                Pattern patternI = Pattern.compile(regctI);
                                Matcher itemI = patternI.matcher(dataStr);
                                while (itemI.find()) {
                                    __Click = itemI.group(1);
                                    MyApplication.paramsMap.put("__Click",__Click);
                                }
                                // The group runs from value=" up to the first '>', and the split
                                // keeps the part before the closing quote. Example: value="abc" />
                                // captures abc" / and gives Proc "abc". parseHtml then reads Proc,
                                // so this must run first.
                                String regctP1 = "<.*name=\"fldProcShow\".*?value=\"(.*?)>";
                                Pattern patternP1 = Pattern.compile(regctP1);
                                Matcher itemP1 = patternP1.matcher(dataStr);

                                while (itemP1.find()) {
                                    Proc = itemP1.group(1);
                                    String[] split1 = Proc.split("\"");
                                    Proc = split1[0];
                                    MyApplication.paramsMap.put("fldProcShow",Proc);
                                }

                                parseHtml(dataStr);
                            }

                        }
                    });
        }
    }
    /**
     * Copies form fields into paramsMap with jsoup: each textarea's text by name, then each
     * input's value by name. Some names are rewritten or left out, and the attachment request is
     * started with three of the collected values.
     */
    private void parseHtml(String dataStr) {
        Log.e("asdfdf","asdffffffff");

        Document doc = org.jsoup.Jsoup.parse(dataStr);
        Elements elementsInputs = doc.select("input");
        Elements elementsTextAreas = doc.select("textarea");
        for (Element itemTextAreas : elementsTextAreas) {
            String nameT = itemTextAreas.attr("name");
            String valueT = itemTextAreas.text();
            MyApplication.paramsMap.put(nameT,valueT);
        }

        for (Element itemInputs : elementsInputs) {
            String nameI = itemInputs.attr("name");
            String valueI = itemInputs.attr("value");
            // Turns "MM/DD/YYYY hh:mm" into "YYYY-MM-DD+hh%3Amm": each part is URL-encoded as
            // gb2312, which turns the colon into %3A, and the two are joined with "+".
            if (nameI.equals("fldFirstDate")) {
                String[] dateTime = valueI.split(" ");
                String[] split1 = dateTime[0].split("/");
                String date = null;
                String time;
                try {
                    date = URLEncoder.encode(split1[2] + "-" + split1[0] + "-" + split1[1], "gb2312");
                    time = URLEncoder.encode(dateTime[1], "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    time = null;
                }
                String dateAndTime = date + "+" + time;
                MyApplication.paramsMap.put("fldFirstDate",dateAndTime);
            }
            // A non-empty Actions value is used as it is. Otherwise the arguments of every
            // $flow.CallFormAction anchor are joined, each followed by a comma, and prefixed with
            // "完成,". Example: matches A and B give "完成,A,B,".
            if (nameI.equals("Actions")) {
                Log.e("Actions", valueI + "===");
                if (valueI.trim().length() > 0) {
                    MyApplication.paramsMap.put("Actions",valueI);
                }else{
                    String regctA = "<a[\\s\\S]*? onclick=\"\\$flow.CallFormAction[(]'([\\s\\S]*?)'";
                    Pattern patternA = Pattern.compile(regctA);
                    Matcher itemA = patternA.matcher(dataStr);
                    count = 0;
                    while (itemA.find()) {
                        count++;
                        if (count == 1) {
                            callForm = itemA.group(1) + ",";
                        } else {
                            callForm += itemA.group(1) + ",";
                        }
                    }
                    if(callForm!=null){
                        MyApplication.paramsMap.put("Actions","完成,"+ callForm);
                    }
                    Log.e("Actions", callForm + "==2");
                }
            }


            // Reorders "MM/DD/YYYY" into "YYYY-MM-DD"; an empty value is stored unchanged.
            if (nameI.equals("fldYWRQ")) {
                if (valueI != null&&valueI.length()!=0) {
                    String[] split1 = valueI.split("/");
                    String unitConversion = split1[2] + "-" + split1[0] + "-" + split1[1];
                    MyApplication.paramsMap.put("fldYWRQ",unitConversion);
                } else {
                    MyApplication.paramsMap.put("fldYWRQ",valueI);
                }
            }
            // Proc comes from the fldProcShow match in the callback. fldXBRQ and fldSWRQ are
            // reordered the same way only for a Proc containing 收文 and a value with at least three
            // slash-separated parts.
            if (Proc.contains("收文")) {
                if (nameI.equals("fldXBRQ")) {
                    String[] split1 = valueI.split("/");
                    if (split1.length > 2) {
                        String unitConversion = split1[2] + "-" + split1[0] + "-" + split1[1];
                        MyApplication.paramsMap.put("fldXBRQ", unitConversion);
                    }
                }
                if (nameI.equals("fldSWRQ")) {
                    String[] split1 = valueI.split("/");
                    if (split1.length > 2) {
                        String unitConversion = split1[2] + "-" + split1[0] + "-" + split1[1];
                        MyApplication.paramsMap.put("fldSWRQ",unitConversion);
                    }
                }
            }
            // Skips the names handled above, plus buttons whose value is 更新 or save, so the
            // generic copy cannot overwrite the regex and date results. fldXBRQ and fldSWRQ
            // therefore stay absent when they were not converted.
            if (nameI.equals("__Click")
                    || nameI.equals("fldXBRQ")
                    || valueI.equals("更新")
                    || nameI.equals("fldSWRQ")
                    || nameI.equals("fldYWRQ")
                    || valueI.equals("save")
                    || nameI.equals("fldFirstDate")
                    || nameI.equals("fldProcShow")
                    || nameI.equals("Actions")) {
            } else {
                MyApplication.paramsMap.put(nameI,valueI);
            }

        }
        Log.e("bendsfjf", MyApplication.paramsMap.toString());
        // Keys missing from the page are passed as null to Hepers.Attach.
        getAttList(MyApplication.paramsMap.get("fldQxxxDbName"), MyApplication.paramsMap.get("fldQXXXID"), MyApplication.paramsMap.get("fldQbQXXXID"));
    }



    private static final int ATTACH_UPDATE = 114;
    private static final int TURN_HANDLER = 112;


    /**
     * Fetches the attachment page. A login page restarts the whole initData chain after reLogin.
     * Otherwise it takes the text between the '>' after name="fldInitAttachName" and the next '<'.
     * Example: name="fldInitAttachName">a.doc</textarea> gives ">a.doc", and the replace leaves
     * "a.doc", which goes into extraMap under Atts before showFrag runs.
     */
    private void getAttList(String dbName, String attkey, String attname) {
        String attachUrl = Hepers.Attach(dbName, attkey, attname, token, webservice);
        Log.e("reqAtt", attachUrl);
        SocketClient.getInstance().fetchBytes(attachUrl,
                new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] data) {
                        try {
                            String attStr = new String(data, "GB18030");
                            if (attStr.contains("欢迎登录")) {
                                String session = EmailHelpers.reLogin();
                                if (session != null) {
                                    initData();
                                }
                            } else {
                                int startIndex = attStr.indexOf("name=\"fldInitAttachName\"");
                                int startI = attStr.indexOf(">", startIndex);
                                int endI = attStr.indexOf("<", startI);
                                Atts = attStr.substring(startI, endI);
                                Atts = Atts.replace(">", "");
                                MyApplication.extraMap.put("Atts",Atts);
                                showFrag();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private String Proc;
    /**
     * True from onResume to onPause and false otherwise.
     */
    private boolean isCurrentActivity = true;
    private List<String> fileList = new ArrayList<String>();

    /**
     * Builds new fragments and fills their bundles from the row and the shared maps. The content
     * page gets the row, the isYJ flag, Actions and unid; the attachment page gets the file names
     * and the database name and id; the process page gets the log database and the case id. The
     * pager adapter is installed last.
     */
    private void showFrag() {

        initFragmentList();
        Bundle bundle = new Bundle();
        // Only rows without commentLocal get the sender, department and node fields copied from
        // paramsMap and saved, so the stored list row also carries them.
        if(row.getValue("commentLocal")==null||!row.rowStr.contains("commentLocal")){
            row.setValue("zhubanbumen",MyApplication.paramsMap.get("fldZBBMShow"));
            row.setValue("ZSDW","");
            row.setValue("chaosongdanwei","");
            row.setValue("nigaoren",MyApplication.paramsMap.get("fldFirstUserShow"));
            row.setValue("nodename",MyApplication.paramsMap.get("fldNodeShow"));
            row.setValue("shijian",row.getValue("shijian"));
            row.setValue("proname",row.getValue("proname"));
            tbl.addRow(row);
            tbl.save();
            tbl.load();
        }
        bundle.putString("row", row.rowStr);
        if(MyApplication.paramsMap.containsKey("fldYijian")){
            // isYJ tells the content fragment whether the form has an fldYijian field, whatever
            // its value.
            bundle.putBoolean("isYJ",true);
        }else{
            bundle.putBoolean("isYJ",false);
        }
        bundle.putString("Actions",MyApplication.paramsMap.get("Actions"));

        bundle.putString("unid",unid);
        mOCF.setArguments(bundle);
        Bundle attBundle = new Bundle();
        attBundle.putString("fileNames",MyApplication.extraMap.get("Atts"));
        attBundle.putString("DbName",MyApplication.paramsMap.get("fldQxxxDbName"));
        attBundle.putString("DbId",MyApplication.paramsMap.get("fldQXXXID"));
        mOAF.setArguments(attBundle);
        Bundle processBundle = new Bundle();
        processBundle.putString("LogDbName", MyApplication.paramsMap.get("fldLogDbName"));
        processBundle.putString("CaseID", MyApplication.paramsMap.get("fldCaseDocUNID"));
        mOPF.setArguments(processBundle);
        viewpagerOaDetail.setCurrentItem(0);
        initAdapter();
    }

    private int count = 0;
    private String callForm;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK returns at once; an OK result causes no further action here
        // either.
        if (resultCode != RESULT_OK) {
            return;
        }
    }

    /**
     * Holds the attachment name text from getAttList; the same text is stored in extraMap under
     * Atts for the attachment fragment.
     */
    private String Atts;
    private String __Click;
    private EmailAttachBean emailAttachBean;
    private FlowShowBean flowShowBean;
    private boolean isYJ = false;
    private List<String> list = new ArrayList<String>();
    private String db ;
    private String id;
    private String v;
    private CommitBean commitBean;
    private String fileName;
    private String rowid;
    private String[] data = new String[]{};
    HashMap<String, String> beanHash = new HashMap<>();
    private ArrayList<FlowShowBean> emailBeanList = new ArrayList<>();

}
