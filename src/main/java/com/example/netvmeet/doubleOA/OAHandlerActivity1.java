/*
 * Drives one OA flow step for a document. The list row arrives in the launching intent, the stored
 * action row for its adocid is looked up in the oaaction table, and resolveState maps that row to
 * one of five states that decide which options are shown and how they are picked. A tap on a
 * single-select row, a click on a leaf group or the OK button goes through submitChoice. That
 * method checks the choice, the network and the deal interval, and then sendRequest logs in and
 * posts the row from a background thread. The server's answer is saved and broadcast under the
 * OA_Handle action, and while this screen is resumed HandleReceiver passes it through handleRow to
 * show the next step or leave; listRowStr, treeMode, treeRow and the group maps carry state
 * between these calls.
 */
package com.example.netvmeet.doubleOA;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.adapter.OAHandlerAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the options of an OA flow action, lets the user choose them and submits the choice.
 */
public class OAHandlerActivity1 extends Activity implements View.OnClickListener {
    /**
     * These three title-bar views are found in initActionBar, which must run before
     * initContentViews because that method writes to backTitleText and okButton.
     */
    public TextView backTitleText;
    public Button okButton;
    public ImageView backButton;
    private ExpandableListView listView;
    /**
     * lines for display
     */
    private ArrayList<Row> groupRows;
    /**
     * In both tree steps updateGroups makes childMap point at this same map instance, so after a
     * tree step clearing or filling one also changes the other.
     */
    private LinkedHashMap<String, ArrayList<Row>> groupMap;
    /**
     * Maps a group row's id to its child rows; a group whose id has no entry is treated as a leaf
     * and is submitted directly when clicked in a tree step.
     */
    private LinkedHashMap<String, ArrayList<Row>> childMap;

    private RelativeLayout msgContainer;
    private RelativeLayout hintContainer;
    private TextView msgText;
    private String flowAction;
    private Row listRow;
    /**
     * Row string of the current action row; loadSelectedRow sets it first, markRequested and
     * handleRow replace it, and the single-select, group-click and OK paths rebuild a fresh Row
     * from it before submitting.
     */
    private String listRowStr;
    /**
     * Key for the oaaction and actiontreedep rowMaps, and the value HandleReceiver compares
     * incoming rowid1 extras against.
     */
    private String adocId;
    /**
     * Created in the constructor, so it binds to the main looper where the framework builds
     * activities; the worker thread in sendRequest posts toast texts to it with what set to 1.
     */
    private Handler handler;
    private HandleReceiver handleReceiver;
    /**
     * Reused for every answer broadcast; sendRequest sets its action and overwrites its rowStr and
     * rowid1 extras before each send.
     */
    private Intent handleIntent;
    private Tbl pwdTbl; // OA password information table
    private Tbl actionTbl; // OA action information table
    private Row treeRow; // row of the current tree selection
    private Tbl treeDepTbl; // tree department table
    private Tbl deptTbl; // options table of the tree selection
    private OAHandlerAdapter adapter; //adapter of list
    private String rowId1; // table ID of the options table
    /**
     * Only ever set to true, by checkTreeFlag or checkTreeDept, so once a tree flow is seen
     * resolveState keeps returning tree states for the rest of this activity's life.
     */
    private boolean treeMode = false; // whether the flow uses tree selection
    /**
     * Set only when showRow reaches the 完成 state; goBack uses it to choose between the detail
     * screen and a plain finish.
     */
    private boolean finished = false; // whether handling is finished

    public OAHandlerActivity1() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Only what == 1 is handled, with obj holding the toast text; any other message is
                // ignored.
                if (msg.what == 1) {
                    String msgInfo = (String) msg.obj;
                    Toast.makeText(OAHandlerActivity1.this, msgInfo, Toast.LENGTH_SHORT).show();
                }

            }
        };

    }

    /**
     * The order matters: initActionBar finds the title-bar views that initContentViews uses, and
     * readIntent sets adocId before loadTables looks up the stored action row by it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oahandler);
        initActionBar();
        initContentViews();
        readIntent();
        loadTables();
    }

    /**
     * Initialize ActionBar
     */
    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.titlebar_layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // These views live in the custom title bar, so they can only be found after setCustomView
        // has inflated it.
        backButton = (ImageView) findViewById(R.id.t_back);
        backTitleText = (TextView) findViewById(R.id.t_back_text);
        okButton = (Button) findViewById(R.id.btn_ok);
        // The head icon of the shared title bar is not used on this screen.
        ImageView button = (ImageView) findViewById(R.id.t_head);
        button.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    /**
     * retrieve the parameters from intent
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        // flowAction is passed on to createOptionSubmitRow and to the next screen; a value of
        // HoldComplete makes the finished title read 完成 rather than 退回.
        this.flowAction = intent.getStringExtra("flowAction");
        String oalistRowStr = intent.getStringExtra("oalistRow"); //row information of operation list
        // The list row is rebuilt from its row string, and its adocid becomes the document key for
        // every table lookup below.
        listRow = new Row(oalistRowStr);
        adocId = listRow.getValue("adocid");
    }

    /**
     * Register receiving actions: iHN.chng.com.cn.OA_Handle and iHN.chng.com.cn.OA_PWD
     */
    private void registerHandleReceiver() {
        // Called from onResume and undone in onPause, so answers are handled only while this
        // screen is in front.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iHN.chng.com.cn.OA_Handle");
        intentFilter.addAction("iHN.chng.com.cn.OA_PWD");
        handleReceiver = new HandleReceiver();
        registerReceiver(handleReceiver, intentFilter);
    }

    /**
     * Load OA action, tree department and OA password tables
     * and show the stored action row
     */
    private void loadTables() {
        // The two tables are read from storage only when they hold no rows in memory, so rows
        // already held by the shared oaSet1 are reused.
        actionTbl = MyApplication.oaSet1.getTable("oaaction");
        if (actionTbl.rows.size() == 0) {
            actionTbl.load();
        }
        treeDepTbl = MyApplication.oaSet1.getTable("actiontreedep");
        if (treeDepTbl.rows.size() == 0) {
            treeDepTbl.load();
        }
        this.pwdTbl = MyApplication.oaSet1.getTable("oasession");
        // Unlike the two tables above, the session table is reloaded every time.
        this.pwdTbl.load();
        // loadSelectedRow reads both actionTbl and treeDepTbl, so it must come after they are
        // ready.
        loadSelectedRow();
        // Binding the intent to this app's package limits delivery of the answer broadcast to
        // receivers inside the app.
        this.handleIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
        this.handleIntent.setPackage(getPackageName());
    }

    /**
     * Load the stored action row of this document, set the tree marker
     * and show the options; nothing happens if no row is stored
     */
    private void loadSelectedRow() {
        // Rows are keyed by document id. If no row is stored for adocId, listRowStr stays unset
        // and the screen keeps showing only the hint.
        Row actionRow = actionTbl.rowMap.get(this.adocId);
        if (null != actionRow) {
            this.listRowStr = actionRow.rowStr;
            // The options table is loaded here only for a tree flow whose Prompt contains 请选择办理人.
            // For other rows, updateGroups loads it later if it is still missing.
            if ("tree".equals(actionRow.getValue("flowtype"))
                    && actionRow.getValue("Prompt").contains("请选择办理人")) {
                loadTreeTable(actionRow);
            }
            // checkTreeDept must run before showRow because resolveState reads treeMode. For
            // example, a stored row with no message and no ErrInfo, for a document with a tree
            // department entry, resolves to tree选择办理人 unless its Prompt contains 请选择办理部门.
            checkTreeDept();
            showRow(actionRow, false);
        }

    }

    /**
     * Load the options table of the tree selection
     *
     * @param actionRow selected information row
     */
    private void loadTreeTable(Row actionRow) {
        // The action row's rowid1 names the options table inside oaSet1; when oaSet1 has no such
        // table, ServiceHelper builds one from the row.
        rowId1 = actionRow.getValue("rowid1");
        deptTbl = MyApplication.oaSet1.getTable(rowId1);
        if (deptTbl == null) {
            deptTbl = ServiceHelper.getTableForRow(actionRow);
        }
        // Read from storage only if the table holds no rows yet.
        if (deptTbl.rows.size() == 0) {
            deptTbl.load();
        }
    }

    /**
     * Send the chosen options to the server and mark the action row as requested in the local table
     *
     * @param oaActionRow  selected information row
     * @param choiceIds    selected ID
     * @param actionType   extracted from row information
     * @param isSingleItem if is single selection or not
     */
    private void submitChoice(Row oaActionRow, String choiceIds,
                              String actionType, boolean isSingleItem) {

        // A finished step has nothing to submit, so this returns without any message.
        if ("完成".equals(actionType)) {
            return;
        }
        // blank choice check
        if (TextUtils.isEmpty(choiceIds)) {
            Toast.makeText(this, "选项不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // network availability check
        if (!NetTools.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_No_internet),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        //deal with the interval with operation
        long currentTime = System.currentTimeMillis();
        // checkDealInterval receives the row that markRequested stamps with state req and
        // lastDealTime after each send, together with the current time. A false result leads to
        // showBusyToast with the same arguments instead of a send.
        boolean interval = OAHandlerUtil1.checkDealInterval(null, oaActionRow, currentTime);
        if (interval) {
            Row sendRow = null;
            // In the handler-picking tree step the request is built from treeRow with the app's
            // attachment code. Otherwise it is built from the action row with the fixed code
            // hnscsd.
            if ("tree选择办理人".equals(actionType) && treeRow != null) {
                sendRow = OAHandlerUtil1.createOptionSubmitRow(
                        treeRow, choiceIds, this.flowAction, MyApplication.attachmentCode, this.listRow);
            } else {
                sendRow = OAHandlerUtil1.createOptionSubmitRow(
                        oaActionRow, choiceIds, this.flowAction, "hnscsd", this.listRow);
            }
            // The row is marked as requested right after the send starts rather than after the
            // answer, because sendRequest returns at once while the network work runs on its own
            // thread.
            sendRequest(sendRow);
            markRequested(oaActionRow);
        } else {
            OAHandlerUtil1.showBusyToast(
                    this,
                    null, oaActionRow, currentTime, false);
        }
    }

    /**
     * Log in to OA, send the request row to the server on a background thread
     * and broadcast the answer row
     */
    private void sendRequest(final Row oaRow) {
        // The wait hint below is shown at once, while the thread does its work in the background.
        if (NetTools.isNetworkAvailable(this)) {
            final OALogin oaLogin = new OALogin();
            final NetAndData netData = new NetAndData();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Logging in runs off the main thread; a null session id ends the thread with
                    // no request and no message to the user.
                    String sessionId = oaLogin.loginAlternate();
                    if (sessionId != null) {
                        // The request carries the list row's primaryKey and the fresh session id.
                        oaRow.setValue("primaryKey", listRow.getValue("primaryKey"));
                        oaRow.setValue("sessionId", sessionId);

                        // preurl is the user URL saved in globalPref, falling back to
                        // MyApplication.userUrl. It is sent as the service URL only in the
                        // known-host branch; in this branch it is only logged.
                        final String preurl = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
                        // With no known user host, the OA address is first fetched with a
                        // GetRowByMac request carrying this device's mac address, and the url
                        // value of the answer row is wrapped into a full service URL.
                        if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
                            // ask for the OA server address first
                            String rowStr = "H14" + Separator.section +
                                    "h14";
                            Msgobj msgGetRow = new Msgobj();
                            msgGetRow.type = InfoType.GetRowByMac;
                            msgGetRow.content = rowStr;
                            String oaUrl = netData.sendMessage(msgGetRow, MyApplication.macAddress);

                            Row urlR = new Row(oaUrl);
                            String myOAUrl = urlR.getValue("url");

                            oaRow.setValue("url", "http://" + myOAUrl + ":9000" + "/emobileservices.do");
                            Log.e("url", preurl + "===");

                            // The request row string is the table set name, the table name and the
                            // row, joined by Separator.section.
                            String tableStr1 = "OASET1" + Separator.section + "oaaction" + Separator.section + oaRow.rowStr;
                            Row sendRow1 = new Row(tableStr1);
                            String resultRow = new NetAndData().sendRow(sendRow1, InfoType.OAction);
                            // A null answer ends the thread without any message.
                            if (resultRow == null) {
                                return;
                            }

                            // The answer text is checked in this order. An error text is toasted
                            // as it is, and an answer containing 远程 is replaced by a fixed toast.
                            // An expired session only triggers a fresh login and is not resent,
                            // and anything else is parsed as the next action row.
                            if (resultRow.contains("错误")) {
                                // The toast goes through handler because Toast needs a thread with
                                // a looper, and this worker thread has none.
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = resultRow;
                                handler.sendMessage(msg);
                            } else if (resultRow.contains("远程")) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = "OA服务不可用，正在紧急处理中…";
                                handler.sendMessage(msg);
                            } else if (resultRow.contains("会话失效")) {
                                oaLogin.loginAlternateFromRow();
                            } else {
                                Row resultR = new Row(resultRow);
                                Tbl oaActionTbl = MyApplication.oaSet1.getTable("oaaction");
                                if (oaActionTbl.rows.size() == 0) {
                                    oaActionTbl.load();
                                }
                                // The answer is stored only when ErrInfo is empty. Its state and
                                // lastDealTime are blanked before addRow, so the stored copy
                                // carries no req mark.
                                if (TextUtils.isEmpty(resultR.getValue("ErrInfo"))) {
                                    resultR.setValue("state", "");
                                    resultR.setValue("lastDealTime", "");
                                    oaActionTbl.addRow(resultR);
                                    oaActionTbl.save();
                                    ServiceHelper.handleFlowPrompt(resultR);
                                }
                                // The answer is broadcast even when ErrInfo is set; resolveState
                                // later reads such a row as 完成.
                                handleIntent.setAction("iHN.chng.com.cn.OA_Handle");
                                handleIntent.putExtra("rowStr", resultR.rowStr);
                                // HandleReceiver compares this rowid1 with adocId, so an answer
                                // for another document is ignored there.
                                handleIntent.putExtra("rowid1", resultR.getValue("rowid1"));
                                sendBroadcast(handleIntent);
                            }
                        } else {
                            // With a known user host the saved preurl is the service URL, and the
                            // answer is handled the same way as in the branch above.
                            oaRow.setValue("url", preurl);

                            String sRowStr = "OASET1" + Separator.section + "oaaction" + Separator.section + oaRow.rowStr;
                            Row sRow = new Row(sRowStr);
                            String rResult = new NetAndData().sendRow(sRow, InfoType.OAction);
                            if (rResult == null) {
                                return;
                            }

                            if (rResult.contains("错误")) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = rResult;
                                handler.sendMessage(msg);
                            } else if (rResult.contains("远程")) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = "OA服务不可用，正在紧急处理中…";
                                handler.sendMessage(msg);
                            } else if (rResult.contains("会话失效")) {
                                oaLogin.loginAlternateFromRow();
                            } else {
                                Row row = new Row(rResult);
                                Tbl oaActionTbl = MyApplication.oaSet1.getTable("oaaction");
                                if (oaActionTbl.rows.size() == 0) {
                                    oaActionTbl.load();
                                }
                                if (TextUtils.isEmpty(row.getValue("ErrInfo"))) {
                                    row.setValue("state", "");
                                    row.setValue("lastDealTime", "");
                                    oaActionTbl.addRow(row);
                                    oaActionTbl.save();
                                    ServiceHelper.handleFlowPrompt(row);
                                }
                                handleIntent.setAction("iHN.chng.com.cn.OA_Handle");
                                handleIntent.putExtra("rowStr", row.rowStr);
                                handleIntent.putExtra("rowid1", row.getValue("rowid1"));
                                sendBroadcast(handleIntent);
                            }
                        }
                    }

                }
            }).start();

            Toast.makeText(this, getString(R.string.oa_wait_hint),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(OAHandlerActivity1.this, "当前网络不可以", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Clean cache lines after finishing operation
     */
    private void clearData() {
        // In tree steps groupMap and childMap may be one shared map, so the second clear may find
        // it already empty.
        if (this.groupMap != null) {
            this.groupMap.clear();
        }
        if (this.groupRows != null) {
            this.groupRows.clear();
        }
        if (this.childMap != null) {
            this.childMap.clear();
        }
        if (null != adapter) {
            // The adapter's selected-id buffer is emptied with delete from 0 to its length, so no
            // earlier picks stay in the adapter.
            if (adapter.getSelectedIds().length() > 0) {
                adapter.getSelectedIds().delete(0, adapter.getSelectedIds().length());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Bind list option listener
     *
     * @param actionType row type
     */
    private void bindSelectListener(final String actionType) {
        // Only the single-select and the two tree steps get a listener; in 多选 the picks stay in
        // the adapter and are sent with the OK button.
        if (!"单选".equals(actionType) && !"tree选择部门".equals(actionType)
                && !"tree选择办理人".equals(actionType)) {
            return;
        }
        if ("单选".equals(actionType)) {
            // In single-select, tapping a row submits it at once. The action row is rebuilt from
            // listRowStr, so each submit starts from the latest marked copy.
            this.adapter.setListener(new RowSelectListener() {
                @Override
                public void onRowSelected(Row row) {
                    Row actionRow = new Row(listRowStr);
                    submitChoice(actionRow, row.getValue("id"), actionType, true);
                }
            });
        }
        if ("tree选择部门".equals(actionType) || "tree选择办理人".equals(actionType)) {
            // In tree steps, a group with no child list in childMap is a leaf and is submitted on
            // click. Returning false lets the list expand or collapse the group as usual.
            this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    Row groupRow = groupRows.get(groupPosition);
                    ArrayList<Row> rows = childMap.get(groupRow.getValue("id"));
                    if (rows == null) {
                        Row actionRow = new Row(listRowStr);
                        submitChoice(actionRow, groupRow.getValue("id"), actionType, true);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Set utility flag marker:req
     *
     * @param row information collection actionRow
     */
    private void markRequested(Row row) {
        // The stamp lands on the row submitChoice was given. listRowStr is updated so the next
        // listener submit starts from the marked row, and the row is saved into actionTbl.
        row.setValue("state", "req");
        row.setValue("lastDealTime", System.currentTimeMillis() + "");
        this.listRowStr = row.rowStr;
        this.actionTbl.addRow(row);
        this.actionTbl.save();
    }

    /**
     * Refresh list
     *
     * @param actionType operation type
     * @param isBack     whether the row came back from the server
     */
    private void refreshList(String actionType, boolean isBack) {
        // The existing adapter is reused with notifyDataSetChanged only for 单选 and tree选择办理人. The
        // first call, and every 多选 or tree选择部门 step, creates a new adapter over the current
        // groupRows and childMap.
        if (this.adapter != null && !"多选".equals(actionType) && !"tree选择部门".equals(actionType)) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new OAHandlerAdapter(this, this.groupRows, this.childMap, okButton);
            this.listView.setAdapter(this.adapter);
        }
        // Groups with children are expanded only on a fresh handler-picking screen; for an answer
        // from the server the list's expansion is left as it was.
        if (!isBack && "tree选择办理人".equals(actionType)) {
            for (int i = 0; i < this.groupRows.size(); i++) {
                Row groupRow = this.groupRows.get(i);
                ArrayList<Row> rows = this.childMap.get(groupRow.getValue("id"));
                if (rows != null) {
                    this.listView.expandGroup(i);
                }
            }
        }
        // Listeners are bound again on each refresh, so they capture the current actionType.
        bindSelectListener(actionType);
    }

    /**
     * Update the group and child lines
     *
     * @param actionRow  operation action row information
     * @param actionType operation type
     * @param isBack     whether the row came back from the server
     */
    private void updateGroups(Row actionRow, String actionType, boolean isBack) {
        switch (actionType) {
            case "单选":
                // Single and multi selection both take their options straight from the action row;
                // only the OK button and listener differ later.
                this.groupRows = OAHandlerUtil1.getOptionList(actionRow);
                break;
            case "多选":
                this.groupRows = OAHandlerUtil1.getOptionList(actionRow);
                break;
            case "tree选择部门":
                // A department step starts from an empty group map and keeps a copy of the action
                // row in treeRow, which submitChoice later uses for the handler-picking request.
                if (groupMap == null) {
                    this.groupMap = new LinkedHashMap<String, ArrayList<Row>>();
                } else {
                    this.groupMap.clear();
                }
                this.groupRows = OAHandlerUtil1.getOptionList(actionRow);
                this.treeRow = new Row(actionRow.rowStr);
                this.childMap = this.groupMap;
                break;
            case "tree选择办理人":
                // A server answer merges its options into the existing group map through
                // addGroupOptions, and groupRows is left unchanged.
                if (isBack) {
                    this.childMap = OAHandlerUtil1.addGroupOptions(groupMap, actionRow);
                    this.groupMap = this.childMap;
                } else {
                    if (groupMap == null) {
                        this.groupMap = new LinkedHashMap<String, ArrayList<Row>>();
                    } else {
                        this.groupMap.clear();
                    }
                    // A fresh handler-picking step builds everything locally. The group rows come
                    // from this document's tree department row, and the children come from the
                    // options table rows grouped by group id.
                    this.treeRow = this.treeDepTbl.rowMap.get(this.adocId);
                    this.groupRows = OAHandlerUtil1.getOptionList(this.treeRow);
                    // deptTbl is still null when loadSelectedRow skipped loadTreeTable, so it is
                    // loaded here from the action row.
                    if (this.deptTbl == null) {
                        loadTreeTable(actionRow);
                    }
                    this.childMap = OAHandlerUtil1.groupByGroupId(this.deptTbl.rows);
                    this.groupMap = this.childMap;
                }

                break;
        }

    }

    /**
     * Get view and initialize relative layout
     */
    private void initContentViews() {
        // Runs after initActionBar because backTitleText and okButton come from the title bar; the
        // hint stays visible until showRow picks a state.
        this.backTitleText.setText(getString(R.string.back));
        this.listView = (ExpandableListView) findViewById(R.id.oa_listview);
        this.msgContainer = (RelativeLayout) findViewById(R.id.oa_handle_msg_con);
        this.msgText = (TextView) findViewById(R.id.oa_handle_msg_tv2);
        this.hintContainer = (RelativeLayout) findViewById(R.id.oa_handle_hint_con);
        this.okButton.setVisibility(View.GONE);
        this.msgContainer.setVisibility(View.GONE);
        this.hintContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OK submits the adapter's selected ids joined by joinIds, with the type resolved
            // again from the current action row.
            case R.id.btn_ok:
                Row row = new Row(this.listRowStr);
                this.submitChoice(row, OAHandlerUtil1.joinIds(this.adapter.getSelectedIds()), resolveState(row), false);
                break;
            case R.id.t_back:
                this.goBack();
                break;
        }

    }

    /**
     * handle the row information
     *
     * @param actionRow action information row
     */
    private void handleRow(Row actionRow) {
        // Answers reach here from HandleReceiver. A finished answer opens the detail screen and
        // closes this one, a handler-picking answer is shown in place with isBack true, and any
        // other type opens OAHandlerActivity4 while this screen stays open.
        if (actionRow == null) {
            return;
        }
        // checkTreeFlag runs before resolveState, so a department prompt in this answer already
        // counts as a tree step.
        this.checkTreeFlag(actionRow);
        String actionType = resolveState(actionRow);
        if (actionType.equals("完成")) {
            Intent intent = new Intent(this, OADetailActivity1.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing detail screen,
            // so going back does not return to this handling flow.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("dealFinish", true);
            intent.putExtra("rowid1", this.listRow.getValue("rowid1"));
            intent.putExtra("rowOAAction", actionRow.rowStr);
            intent.putExtra("rowOAListStr", this.listRow.rowStr);
            this.msgText.setText(actionRow.getValue("message"));
            this.startActivity(intent);
            finish();
        } else if (actionType.equals("tree选择办理人")) {
            this.listRowStr = actionRow.rowStr;
            this.showRow(actionRow, true);
        } else {
            Intent intent = new Intent(this, OAHandlerActivity4.class);
            intent.putExtra("flowAction", this.flowAction);
            intent.putExtra("oalistRow", this.listRow.rowStr);
            intent.putExtra("isSend", "show");
            startActivity(intent);
        }
    }

    /**
     * show the row information
     *
     * @param actionRow action information row
     * @param isBack    whether the row came back from the server
     */
    private void showRow(Row actionRow, boolean isBack) {
        if (actionRow == null) {
            return;
        }
        // The four choosing states differ only in OK visibility and title. 单选 hides OK because a
        // tap submits, and tree选择办理人 keeps the current title text.
        this.checkTreeFlag(actionRow);
        String currentState = resolveState(actionRow);
        switch (currentState) {
            case "单选":
                this.okButton.setVisibility(View.GONE);
                this.backTitleText.setText(actionRow.getValue("Prompt"));
                this.hintContainer.setVisibility(View.GONE);
                this.msgContainer.setVisibility(View.GONE);
                updateGroups(actionRow, currentState, isBack);
                refreshList(currentState, isBack);
                break;
            case "多选":
                this.okButton.setVisibility(View.VISIBLE);
                this.backTitleText.setText(actionRow.getValue("Prompt"));
                this.hintContainer.setVisibility(View.GONE);
                this.msgContainer.setVisibility(View.GONE);
                updateGroups(actionRow, currentState, isBack);
                refreshList(currentState, isBack);
                break;
            case "tree选择部门":
                this.okButton.setVisibility(View.VISIBLE);
                this.backTitleText.setText(actionRow.getValue("Prompt"));
                this.hintContainer.setVisibility(View.GONE);
                this.msgContainer.setVisibility(View.GONE);
                updateGroups(actionRow, currentState, isBack);
                refreshList(currentState, isBack);
                break;
            case "tree选择办理人":
                this.okButton.setVisibility(View.VISIBLE);
                this.hintContainer.setVisibility(View.GONE);
                this.msgContainer.setVisibility(View.GONE);
                updateGroups(actionRow, currentState, isBack);
                refreshList(currentState, isBack);
                break;
            case "完成":
                // For 完成 the message area is shown, the title reads 完成 for a HoldComplete flow and
                // 退回 otherwise, and all cached options are cleared.
                this.finished = true;
                this.okButton.setVisibility(View.GONE);
                this.hintContainer.setVisibility(View.GONE);
                this.msgContainer.setVisibility(View.VISIBLE);
                if ("HoldComplete".equals(this.flowAction)) {
                    this.backTitleText.setText("完成");
                } else {
                    this.backTitleText.setText("退回");
                }
                this.clearData();
                break;
        }
    }

    /**
     * Get current action handler type from the row:
     * if ErrInfo is not empty, return "完成"
     * if message is not empty, return "完成"
     * in tree mode: if Prompt contains "请选择办理部门", return "tree选择部门",
     * else return "tree选择办理人"
     * if multiselect is "1", return "多选"
     * else return "单选"
     *
     * @param actionRow action information row
     */
    private String resolveState(Row actionRow) {
        // For example, with ErrInfo and message empty, treeMode false and multiselect 1, the
        // result is 多选. The same row with treeMode true and a Prompt without 请选择办理部门 gives
        // tree选择办理人. Every branch assigns a state, so the empty start value is never returned.
        String state = "";
        if (TextUtils.isEmpty(actionRow.getValue("ErrInfo"))) {
            if (!TextUtils.isEmpty(actionRow.getValue("message"))) {
                state = "完成";
            } else if (this.treeMode) {
                if (actionRow.getValue("Prompt").contains("请选择办理部门")) {
                    state = "tree选择部门";
                } else {
                    state = "tree选择办理人";
                }
            } else {
                if ("1".equals(actionRow.getValue("multiselect"))) {
                    state = "多选";
                } else {
                    state = "单选";
                }
            }
        } else {
            state = "完成";
        }
        return state;
    }

    /**
     * Check if current information is a tree department selection
     *
     * @param actionRow Action information row
     */
    private void checkTreeFlag(Row actionRow) {
        // Any non-empty flowtype counts here, while loadSelectedRow requires the value tree; the
        // flag is never cleared again.
        if (!TextUtils.isEmpty(actionRow.getValue("flowtype"))
                && actionRow.getValue("Prompt").contains("请选择办理部门")) {
            this.treeMode = true;
        }
    }

    /**
     * Set the tree marker if the tree department table holds a row for this document.
     */
    private void checkTreeDept() {
        // The same tree department row is later used by updateGroups as treeRow for a fresh
        // handler-picking step.
        Row row = this.treeDepTbl.rowMap.get(this.adocId);
        if (row != null) {
            this.treeMode = true;
        }
    }

    /**
     * If handling is finished, return to detail information screen;
     * if not, return to previous screen
     */
    private void goBack() {
        // The detail screen receives dealFinish, rowid1 and the list row so it can show the
        // finished document.
        if (this.finished) {
            Intent intent = new Intent(this, OADetailActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("dealFinish", this.finished);
            intent.putExtra("rowid1", this.listRow.getValue("rowid1"));
            intent.putExtra("rowOAListStr", this.listRow.rowStr);
            this.startActivity(intent);
            finish();
        } else {
            finish();
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack, and the key event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume registers a new receiver, and onPause unregisters it, so the two calls pair
        // up across the lifecycle.
        this.registerHandleReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // handleReceiver is set once onResume has run, and onResume always comes before onPause.
        if (this.handleReceiver != null) {
            unregisterReceiver(handleReceiver);
        }
    }

    /**
     * Warn when the app went to background
     */
    @Override
    protected void onStop() {
        // The toast shows only when AntiHijackingUtil reports that the app is not in the
        // foreground.
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receive the information from other component and handle it ..
     */
    class HandleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the OA_Handle action is acted on; the OA_PWD action is registered but does
            // nothing here.
            if (intent.getAction().equals("iHN.chng.com.cn.OA_Handle")) {
                String rowid = intent.getStringExtra("rowid1"); // compared with the document id of the list row
                String oaActionStr = intent.getStringExtra("rowStr");
                // Only answers whose rowid1, set by sendRequest from the answer row, equals this
                // screen's adocId are handled.
                if (rowid.equals(adocId)) {
                    Row actionRow = new Row(oaActionStr);
                    handleRow(actionRow);
                }
            }

        }
    }

}
