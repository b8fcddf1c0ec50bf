/*
 * Shows one record from the fawulist table in three swipeable tabs for content, attachments and
 * process history, fetching the record's details over the network when it is not yet marked as
 * loaded. onCreate binds the views, then loadData reads the cached tables and the intent extras,
 * then initFragments hands the row id and the loaded flag to each fragment, and the pager is wired
 * only if the row exists. On the network path a background thread chains three requests.
 * parseResponse then writes links, names, session fields and form values into the tables and posts
 * message 402, so the fragments reload on the main thread.
 */
package com.example.netvmeet.newfawu;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.example.netvmeet.newerp.ERPFlowBean;
import com.example.netvmeet.newerp.ERPHelpers;
import com.example.netvmeet.newerp.InfoBean;
import com.example.netvmeet.newfawu.fragment.FWAttachmentFragment;
import com.example.netvmeet.newfawu.fragment.FWContentConfigFragment;
import com.example.netvmeet.newfawu.fragment.FWProcessFragment;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.NetUtil;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Handles clicks from the title bar; the Handler field is created while the activity is
 * constructed on the main thread, so its messages run on that thread even when sent from the
 * loader thread.
 */
public class FWInfoActivity extends FragmentActivity  implements View.OnClickListener {

    private  TextView backText;
    private  ImageView backIcon;

    private TextView headText;
    private ImageView headIcon;
    private TextView titleText;

    private RelativeLayout topLayout;  //整个页面的顶层布局
    private TextView topicText; //主题

    // ViewPager头部 相关 RadioButton按钮
    private RadioButton contentButton; //正文按钮
    private RadioButton attachmentButton; //附件按钮
    private RadioButton processButton; //历史流程按钮
    /**
     * Holds the three tab buttons in page order 0, 1, 2, matching the order of the fragments list,
     * so the pager listener and click listeners agree on indexes.
     */
    private RadioButton[] tabButtons;

    //ViewPager
    private ViewPager viewPager;
    /**
     * Filled in initFragments; initPager hands it to the adapter, so initFragments must run before
     * initPager.
     */
    private ArrayList<Fragment> fragments;
    private FWContentConfigFragment contentFragment;
    private FWAttachmentFragment attachmentFragment;
    private FWProcessFragment processFragment;

    /**
     * Each table is loaded from MyApplication.fawuSet in loadData; fawuRow is the entry of
     * fawulist keyed by the intent's rowid1.
     */
    private Tbl fawuTable, infoTable, attachTable, processTable;
    private String rowId;
    private Row fawuRow, infoRow, attachRow;
    /**
     * secureId, userData and sessionId feed the outgoing requests. pageSapExtSid, clientWindowId,
     * noRefresh and pageSecureId are read back from the parsed page and passed on to the process
     * fragment.
     */
    private String sessionId, secureId, userData, lastRowId, wiId, sid, ndid, pageSapExtSid, clientWindowId, noRefresh, pageSecureId,sapExtSidValue,sapTstamp;
    private List<InfoBean> infoBeans=new ArrayList<InfoBean>();
    private List<String> items = new ArrayList<String>();
    private int counter = 0;
    /**
     * Collects the value of every input whose id contains AttachCompView.InputField, in page
     * order.
     */
    private List<String> attachmentNames = new ArrayList<String>();
    private List<ERPFlowBean> flowBeans = new ArrayList<ERPFlowBean>();
    /**
     * Becomes true only when the stored row already has messages equal to ok; each fragment
     * receives it as its flag argument.
     */
    private boolean isInfoOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erp_info);
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // loadData must run before initFragments because it sets rowId and isInfoOk, which are
        // copied into the fragment bundles.
        initViews();
        loadData();
        initFragments();
        // Without a stored row, the pager gets no adapter and the tabs show nothing.
        if (fawuRow != null) {
            initPager();
        }
        // The caller always receives an OK result.
        setResult(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData() {
        fawuTable = MyApplication.fawuSet.getTable("fawulist");
        attachTable = MyApplication.fawuSet.getTable("getattach");
        processTable = MyApplication.fawuSet.getTable("pross");
        infoTable = MyApplication.fawuSet.getTable("info");
        attachTable.load();
        processTable.load();
        infoTable.load();
        fawuTable.load();
        Intent it = getIntent();
        sid = it.getStringExtra("sid");
        ndid = it.getStringExtra("ndid");
        infoRow=new Row();
        rowId = getIntent().getStringExtra("rowid1");
        // A missing row ends loading here, leaving isInfoOk false and starting no request.
        fawuRow = fawuTable.rowMap.get(rowId);
        if (fawuRow == null) {
            return;
        }
        infoRow.setValue("rowid1",rowId);
        userData = fawuRow.getValue("userData");
        lastRowId = rowId;
        secureId = fawuRow.getValue("sap_wd_secure_id");
        // "&#x3d;" is the HTML hex character reference for '=', so the stored secure id is turned
        // back into its plain form.
        secureId = secureId.replace("&#x3d;", "=");
        Tbl oapwdlist = MyApplication.fawuSet.getTable("oapwdlist");
        oapwdlist.load();
        // Login data is kept per device, keyed by MyApplication.macAddress; without a row or a
        // sessionid the method returns before any network call.
        Row pwdRow = oapwdlist.rowMap.get(MyApplication.macAddress);
        if (pwdRow == null) {
            return;
        }
        sessionId = pwdRow.getValue("sessionid");
        if (sessionId == null) {
            return;
        }
        Log.e("dddd",fawuRow.getValue("messages")+"==");
        // A row already marked ok is shown from the cached tables; any other value, including
        // null, triggers a fresh fetch if the network is up.
        if (fawuRow.getValue("messages") != null&&fawuRow.getValue("messages").equals("ok")) {
            isInfoOk = true;
        } else {
            if (NetUtil.isNetworkAvailable(this)) {
                // Network calls run off the main thread. Results reach the UI only through handler
                // messages: 402 after parsing, 403 on any exception.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] response = Hepers.Req(FWHelpers.buildLinkActivateRequest(sessionId, ERPHelpers.convertToChinese(sid), ndid, secureId, lastRowId, userData));
                        try {
                            assert response!=null;
                            // Lone percent signs are escaped first so URLDecoder does not reject
                            // them, and plus signs are escaped so they stay plus signs instead of
                            // turning into spaces. For example, "50%" becomes "50%25" and decodes
                            // back to "50%", and "a+b" decodes to "a+b".
                            String resStr = URLDecoder.decode(new String(response, "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B"), "utf-8");
                            // The chain goes on only if the activation reply carries wi_id;
                            // otherwise nothing is parsed and no 402 is sent.
                            if (resStr.contains("wi_id")) {
                                wiId = ERPHelpers.getVal("wi_id", resStr);
                                // The request id is WIDx followed by the current time in
                                // milliseconds; the same id is reused for the third request.
                                String requestId = "WIDx" + (new Date().getTime());
                                response = Hepers.Req(FWHelpers.buildTaskLaunchRequest(sessionId, wiId, requestId));
                                assert response!=null;
                                String launchStr = URLDecoder.decode(new String(response, "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B"), "utf-8");

                                // scan the hidden inputs for the session id and timestamp
                                int a = 0;
                                sapExtSidValue = "";
                                sapTstamp = "";
                                // Walks every hidden input in the launch page. The value search
                                // starts at the end of the input's name, so each hidden input
                                // must carry a value attribute after its name.
                                while (true) {
                                    int start = launchStr.indexOf("<input type=\"hidden\" name=\"", a);
                                    // When no further hidden input is found, the third request is
                                    // sent only if sap-ext-sid was seen. Its reply is parsed only
                                    // when the text contains 200.
                                    if (start < 0) {
                                        if (sapExtSidValue.length() != 0){
                                            Log.e("sap_ext_sidfff","sap-ext-sid received");
                                            response = Hepers.Req(FWHelpers.buildTaskInstanceRequest(sessionId,sapExtSidValue,requestId,sapTstamp,wiId));
                                            assert response!=null;
                                            String resform=new String(response,"utf-8");
                                            Log.e("resformLast",resform);
                                            if (resform.contains("200")){
                                                parseResponse(resform);
                                            }
                                        }
                                        break;
                                    }
                                    // For an input such as name="sap-ext-sid" value="X", the name
                                    // is read up to the next quote. The value is then taken from
                                    // the first value=" after it, giving sap-ext-sid and X.
                                    // Setting a to the value's closing quote makes the next search
                                    // start past this input.
                                    int a1 = start + "<input type=\"hidden\" name=\"".length();
                                    int a2 = launchStr.indexOf("\"", a1);
                                    String name = launchStr.substring(start, a2).replace("<input type=\"hidden\" name=\"", "");
                                    int valueStart = launchStr.indexOf("value=\"", a2);
                                    a1 = valueStart + "value=\"".length();
                                    a = launchStr.indexOf("\"", a1);
                                    String value = launchStr.substring(valueStart, a).replace("value=\"", "");
                                    if (name.equals("sap-ext-sid")) {
                                        sapExtSidValue = value;
                                    }
                                    if (name.equals("sap-wd-tstamp")) {
                                        sapTstamp = value;
                                    }
                                }
                            }
                            Log.e("resStrdet",resStr);
                        } catch (Exception ex) {
                            Log.e("e",ex.toString());
                            handler.obtainMessage(403, "加载失败").sendToTarget();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Runs on the loader thread, so every table write here happens off the main thread. The UI
     * learns of the result only through the 402 message posted at the end.
     */
    private void parseResponse(String responseData) {
        String attachNames = "";
        // Pages with plain link anchors store each FundsView.LinkToURL link as its own attachment
        // row. Other pages store the AttachCompView.LinkToAction links on the record row instead.
        if (responseData.contains("urLnk urTxtStd")){
            String scripes1 = "<a class=\"urLnk urTxtStd\" id=\"([\\s\\S]*?)\".*?href=\"([\\s\\S]*?)\".*?>([\\s\\S]*?)<";
            Pattern pattern = Pattern.compile(scripes1);
            Matcher matcher = pattern.matcher(responseData);
            List<Row> urlRows = new ArrayList<Row>();
            while (matcher.find()){
                if (matcher.group(1).contains("FundsView.LinkToURL.")){
                    String finalVal;
                    // The row text pairs rowid1 with the link's id and url with its href, each key
                    // followed by ≈ and its value, with ∫ between the pairs.
                    finalVal = new String(  "rowid1" + '≈' + matcher.group(1) + '∫' + "url" + '≈' + matcher.group(2));
                    attachRow=new Row(finalVal);
                    urlRows.add(attachRow);
                    attachTable.addRow(attachRow);
                    attachTable.save();
                }
            }
            String scripes2="<span id=\"[\\s\\S]*?FundsView.Flname_editor([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)<";
            Pattern pattern2 = Pattern.compile(scripes2);
            Matcher matcher2 = pattern2.matcher(responseData);
            int nameIndex = 0;
            while (matcher2.find()){
                // File names are matched to link rows by position, so the nth Flname_editor span
                // names the nth link row. With two links and three spans, the third span is
                // ignored.
                if (nameIndex < urlRows.size()) {
                    attachRow = urlRows.get(nameIndex++);
                    attachRow.setValue("fileName",matcher2.group(2));
                    attachTable.addRow(attachRow);
                    attachTable.save();
                }
            }
            Log.e("tblatt",attachTable.rows.toString());
        }else {
            String scripes3 = "<a class=\"urLnkFunction urTxtStd\".*?id=\"([\\s\\S]*?)\".*?>([\\s\\S]*?)<";
            Pattern pattern3 = Pattern.compile(scripes3);
            Matcher matcher3 = pattern3.matcher(responseData);
            String x = "";
            while (matcher3.find()){
                if (matcher3.group(1).contains("AttachCompView.LinkToAction.")){
                   // The text builds up as id,text/ for each matching link, for example
                   // "id1,name1/id2,name2/" after two links. The whole string is saved again after
                   // each match.
                   x=x+matcher3.group(1)+","+matcher3.group(2)+"/";
                    fawuRow.setValue("filename",x);
                    fawuRow.setValue("messages","ok");
                    Log.e("callFormss",x);
                    attachTable.addRow(fawuRow);
                    attachTable.save();
                }
            }
        }
//     parse    info
         Document doc = Jsoup.parse(responseData);
        doc.select("label");
        // Every input, not just the session fields, causes fawuRow to be rewritten and saved.
        // Fields not yet seen in the page are stored with whatever value they currently hold.
        for (Element element : doc.select("input")) {
            String idString = element.attr("id");
            String nameString = element.attr("name");
            if (nameString.equals("sap-ext-sid")){
                pageSapExtSid=element.attr("value");
            }
            if (nameString.equals("sap-wd-cltwndid")){
                clientWindowId=element.attr("value");
            }
            if (nameString.equals("sap-wd-norefresh")){
                noRefresh=element.attr("value");
            }
            if (nameString.equals("sap-wd-secure-id")){
                pageSecureId=element.attr("value");
            }
            if (idString.contains("AttachCompView.InputField")){
                attachNames=attachNames+element.attr("value")+",";
                attachmentNames.add(element.attr("value"));
            }
            Log.e("sidss","session fields updated");
            fawuRow.setValue("sap_ext_sid",pageSapExtSid);
            fawuRow.setValue("sap_wd_cltwndid",clientWindowId);
            fawuRow.setValue("sap_wd_norefresh",noRefresh);
            fawuRow.setValue("sap_wd_secure_id",pageSecureId);
            fawuTable.addRow(fawuRow);
            fawuTable.save();
            String key = element.attr("title");
            String value = element.attr("value");
            // Only inputs with a non-blank title and value become info entries. Each one is copied
            // to both fawuRow and infoRow under its title, and messages is set to ok so the next
            // opening of this record skips the network.
            if (key.trim().length() != 0 && value.trim().length() != 0) {
                InfoBean infoBean = new InfoBean();
                infoBean.setKey(key);
                infoBean.setValue(value);
                Log.e("element==", key+":"+value);
                infoBeans.add(infoBean);
                fawuRow.setValue(infoBean.getKey(), infoBean.getValue());
                fawuRow.setValue("messages","ok");
                fawuTable.addRow(fawuRow);
                fawuTable.save();
                infoRow.setValue(infoBean.getKey(), infoBean.getValue());
                infoRow.setValue("messages","ok");
                infoTable.addRow(infoRow);
                infoTable.save();
            }
            if (nameString.equals("sap-ext-sid")){
                Log.e("sap_wd_secure_idff","sap-ext-sid received");
            }
        }
        Log.e("tbldfff",infoBeans.toString());
        // The tables are reloaded from storage before the fragments are told to refresh, so the
        // fragments read the rows just saved.
        fawuTable.load();
        attachTable.load();
        Message message = handler.obtainMessage();
        message.what = 402;
        handler.sendMessage(message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code is handled the same way, with nothing beyond the superclass call.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                break;
        }
    }

    private void initPager() {
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The page listener gets the same button array, so swiping to page n checks button n.
        viewPager.setOnPageChangeListener(new PagerRBsChangeListener(tabButtons));
    }

    private void initFragments() {
        contentFragment = new FWContentConfigFragment();
        attachmentFragment = new FWAttachmentFragment();
        processFragment = new FWProcessFragment();

        fragments = new ArrayList<>();
        fragments.add(contentFragment);
        fragments.add(attachmentFragment);
        fragments.add(processFragment);

        Bundle bundleOne = new Bundle();
        bundleOne.putString("rowid1", rowId);
        // All three fragments get the same row id and flag; on the network path the flag starts
        // false and is set true later only on the content and process fragments.
        bundleOne.putBoolean("flag", isInfoOk);
        contentFragment.setArguments(bundleOne);

        Bundle bundletwo = new Bundle();
        bundletwo.putString("rowid1", rowId);
        bundletwo.putBoolean("flag", isInfoOk);
        attachmentFragment.setArguments(bundletwo);

        Bundle bundleThree = new Bundle();
        bundleThree.putString("rowid1", rowId);
        bundleThree.putBoolean("flag", isInfoOk);
        processFragment.setArguments(bundleThree);
    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.layout_zhuti);
        topicText = (TextView) findViewById(R.id.tv_topic);

        contentButton = (RadioButton) findViewById(R.id.rb_content);
        attachmentButton = (RadioButton) findViewById(R.id.rb_attachment);
        processButton = (RadioButton) findViewById(R.id.rb_process);

        viewPager = (ViewPager) findViewById(R.id.viewpager_oa_detail);


        tabButtons = new RadioButton[]{contentButton, attachmentButton, processButton};

        // Click indexes 0, 1 and 2 match the order in which initFragments adds the content,
        // attachment and process fragments.
        contentButton.setOnClickListener(new RButtonPagerClickListener(viewPager, 0));
        attachmentButton.setOnClickListener(new RButtonPagerClickListener(viewPager, 1));
        processButton.setOnClickListener(new RButtonPagerClickListener(viewPager, 2));

        // Checking the content button up front matches the pager's starting page 0.
        contentButton.setChecked(true);

        backText = (TextView) findViewById(R.id.t_back_text);
        headText = (TextView) findViewById(R.id.t_head_text);
        titleText = (TextView) findViewById(R.id.title_text);
        backText.setText("法务详情");
        backIcon = (ImageView) findViewById(R.id.t_back);
        headIcon = (ImageView) findViewById(R.id.t_head);
        // The head icon is hidden and onClick ignores its id, so only the back icon has an effect.
        headIcon.setVisibility(View.GONE);
        headIcon.setBackgroundResource(R.drawable.contact_update);
        backIcon.setOnClickListener(this);
        headIcon.setOnClickListener(this);
    }

    /*     * handler处理消息     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only at the end of parseResponse, after onCreate has built the fragments.
                // The process fragment also receives the session values read from the parsed page.
                case 402:
                    contentFragment.flag = true;
                    processFragment.flag = true;
                    if (this != null) {
                        contentFragment.loadData();
                        attachmentFragment.loadData();
                        processFragment.loadProcess(pageSapExtSid,clientWindowId,pageSecureId,rowId);
                        Log.e("wodd",rowId);
                    }
                    break;
                // Both 403 and 404 show the message's object as a short toast; 403 carries the
                // load-failure text from the loader thread.
                case 403:
                    String s = (String) msg.obj;
                    Toast.makeText(FWInfoActivity.this, s, Toast.LENGTH_SHORT).show();
                    break;
                case 404:
                    String sn = (String) msg.obj;
                    Toast.makeText(FWInfoActivity.this, sn, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back icon closes the screen; the result was already set to OK in onCreate.
        if (v.getId() == R.id.t_back) {
            finish();
        }
    }
}
