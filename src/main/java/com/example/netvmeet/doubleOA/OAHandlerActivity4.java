/*
 * Shows one OA workflow step for the document passed in the oalistRow extra and submits the user's
 * choice for it. The step row is read from the shared oaaction table by the list row's adocid.
 * resolveState maps it to one of five states: finished, single choice, multiple choice, tree
 * department or tree handler. showRow, applyMode and refreshAdapter then fill an
 * ExpandableListView to match. submitSelection logs in and posts the choice on background threads,
 * stores the reply row and broadcasts it inside the app, where OAActionReceiver hands it to
 * onRowReceived to show the next step. Shared fields such as rowStr, rows, groupRows and
 * isTreeFlow carry the state between these calls.
 */
package com.example.netvmeet.doubleOA;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.example.netvmeet.oldOA.activity.OAHandlerUtil;
import com.example.netvmeet.oldOA.activity.PwdDilogActivity;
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
 * Implements OnClickListener itself, so the title-bar back image and the OK button share one
 * onClick.
 */
public class OAHandlerActivity4 extends Activity implements View.OnClickListener {

    public TextView backText;
    public ImageView backButton;
    public Button okButton;
    private ExpandableListView listView;
    private RelativeLayout messageContainer, hintContainer;
    private TextView messageText;
    /**
     * Set to true by markTreeDept or checkTreeDept and never set back to false in this class;
     * resolveState reads it to choose between the tree states and the plain choice states.
     */
    private boolean isTreeFlow = false;
    /**
     * True once showRow has displayed a finished step; goBack then opens the detail screen instead
     * of only finishing.
     */
    private boolean dealFinished = false;

    /**
     * listRow is the document row passed in by the caller; treeRow holds the first-level tree row
     * that handler submissions are built from.
     */
    private Row listRow, treeRow;
    /**
     * rowId is the list row's adocid. It is the key into oaaction and actiontreedep and the value
     * incoming broadcasts are matched against. rowId1 names the table holding the second-level
     * tree options.
     */
    private String rowId, rowId1, flowAction;
    /**
     * Serialized form of the current step row. Every submission rebuilds a fresh Row from it, and
     * markRequested and onRowReceived replace it.
     */
    private String rowStr;

    private Tbl oaActionTbl, rowId1Tbl, treeDepTbl, pwdTbl;
    /**
     * Broadcast intent created in loadTables and reused by the reply threads, which set its action
     * and extras before each sendBroadcast; setPackage limits delivery to this app.
     */
    private Intent intent;
    private ArrayList<Row> rows;//第一层 数据
    /**
     * Second-level options keyed by group id. After applyMode both fields usually point to the
     * same map, so clearing one clears the other.
     */
    private LinkedHashMap<String, ArrayList<Row>> groupRows, childRows;
    private OAHandlerAdapter adapter;
    private OAActionReceiver receiver;

    /**
     * The calls run in this order because initViewRefs writes to backText found by initViews, and
     * loadTables needs rowId from initData as well as the views that showRow fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oahandler);

        initViews();

        initViewRefs();

        initData();

        loadTables();
    }

    /**
     * Puts the custom title bar into the action bar and hides its head image.
     */
    private void initViews() {
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        backButton = (ImageView) findViewById(R.id.t_back);
        backText = (TextView) findViewById(R.id.t_back_text);
        okButton = (Button) findViewById(R.id.btn_ok);
        ImageView head = (ImageView) findViewById(R.id.t_head);
        head.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * The oalistRow extra holds the list row as a string; its adocid becomes rowId.
     */
    private void initData() {
        Intent intent = getIntent();
        flowAction = intent.getStringExtra("flowAction");
        String rowStr = intent.getStringExtra("oalistRow");
        listRow = new Row(rowStr);
        rowId = listRow.getValue("adocid");
    }

    /**
     * Called from every onResume with a new receiver and undone in onPause, so results broadcast
     * while the activity is paused never reach it.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.OA_Handle");//处理结果
        filter.addAction("iHN.chng.com.cn.OA_PWD");//显示对话框
        receiver = new OAActionReceiver();
        // From Android 13 registerReceiver accepts RECEIVER_NOT_EXPORTED, which stops other apps
        // from delivering these actions to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The two lookup tables are loaded only when they are still empty in the shared set. oasession
     * is reloaded every time, so showPwdDialog sees its current status.
     */
    private void loadTables() {
        oaActionTbl = MyApplication.oaSet1.getTable("oaaction");
        if (oaActionTbl.rows.size() == 0) {
            oaActionTbl.load();
        }
        treeDepTbl = MyApplication.oaSet1.getTable("actiontreedep");
        if (treeDepTbl.rows.size() == 0) {
            treeDepTbl.load();
        }

        pwdTbl = MyApplication.oaSet1.getTable("oasession");
        pwdTbl.load();

        // Runs before the broadcast intent exists. The intent is only needed by the reply threads
        // of a later submission.
        loadCurrentRow();

        intent = new Intent("com.example.netvmeet.msgList.MsgMain");
        intent.setPackage(getPackageName());

    }

    /**
     * If oaaction has no row for rowId, the screen stays empty apart from the title bar.
     */
    private void loadCurrentRow() {
        Row row = oaActionTbl.rowMap.get(rowId);
        if (row != null) {
            rowStr = row.rowStr;

            // A tree step whose prompt asks for a handler needs the second-level table up front,
            // because applyMode groups the children from rowId1Tbl.
            if ("tree".equals(row.getValue("flowtype"))) {
                String prompt = row.getValue("Prompt");
                if (prompt.contains("请选择办理人")) {
                    loadRowTable(row);
                }
            }

            markTreeDept();
            showRow(row, false);

        }
    }

    /**
     * The table is named by the step's rowid1 value. When the shared set has no such table,
     * ServiceHelper supplies one for the row, and it is loaded only if it is empty.
     */
    private void loadRowTable(Row row) {
        rowId1 = row.getValue("rowid1");
        rowId1Tbl = MyApplication.oaSet1.getTable(rowId1);
        if (rowId1Tbl == null) {
            rowId1Tbl = ServiceHelper.getTableForRow(row);
        }
        if (rowId1Tbl.rows.size() == 0) {
            rowId1Tbl.load();
        }
    }

    // 提交选中项到服务器，状态: 单选, 多选, tree选择部门, tree选择办理人
    private void submitSelection(Row row, String selected, String status, boolean needRefresh) {
        // Checks run in order: a finished status or an empty selection stops at once, and a
        // missing network shows a toast. needRefresh is not read here.
        if ("完成".equals(status)) {
            return;
        }
        if (TextUtils.isEmpty(selected)) {
            Toast.makeText(this, "选项不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetTools.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        long now = System.currentTimeMillis();
        // If the interval check fails, only a busy toast is shown. If it passes, the request is
        // sent and markRequested then stamps the original row with state req and the current time.
        if (OAHandlerUtil1.checkDealInterval(null, row, now)) {
            Row request;
            // For a handler choice in a tree flow, the request is built from the first-level
            // treeRow when one is set, not from the current step row.
            if ("tree选择办理人".equals(status) && treeRow != null) {
                request = OAHandlerUtil1.createOptionSubmitRow(treeRow, selected, flowAction, MyApplication.attachmentCode, listRow);
            } else {
                request = OAHandlerUtil1.createOptionSubmitRow(row, selected, flowAction, MyApplication.attachmentCode, listRow);
            }
            // The network is checked a second time here. If it is gone, only a toast is shown, but
            // the row is still marked as requested.
            if (NetTools.isNetworkAvailable(this)) {
                final OALogin oaLogin = new OALogin();
                final NetAndData netAndData = new NetAndData();
                final Row requestRow = request;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread. If no session id comes back, the thread ends
                        // without any message to the user.
                        String sessionId = oaLogin.loginAlternate();
                        if (sessionId != null) {

                            requestRow.setValue("primaryKey", listRow.getValue("primaryKey"));
                            requestRow.setValue("sessionId", sessionId);

                            // myUserUrl is only logged below. The request url comes either from
                            // the server lookup or from MyApplication.userUrl.
                            String myUserUrl = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
                            if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
                                String strSIn = "H14" + Separator.section + "h14";
                                Msgobj obj = new Msgobj();
                                obj.type = InfoType.GetRowByMac;
                                obj.content = strSIn;
                                String result = netAndData.sendMessage(obj, MyApplication.macAddress);
                                Row rowout = new Row(result);
                                String url = rowout.getValue("url");
                                url = "http://" + url + ":9000/emobileservices.do";
                                requestRow.setValue("url", url);
                                Log.e("url", myUserUrl + "===");
                                // The request travels as set name, table name and row data, joined
                                // with Separator.field.
                                String rowTbl = "OASET1" + Separator.section + "oaaction" + Separator.section + requestRow.rowStr;
                                final Row sendRow = new Row(rowTbl);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rowStr = new NetAndData().sendRow(sendRow, InfoType.OAction);
                                        // A null reply ends the thread silently. The text checks
                                        // run in order, so a reply containing 错误 is toasted as it
                                        // is, even if it also mentions a lost session.
                                        if (rowStr == null) {
                                            return;
                                        }
                                        if (rowStr.contains("错误")) {
                                            // Toasts have to run on the main thread, so the text
                                            // is passed through handler with what set to 1.
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.obj = rowStr;
                                            handler.sendMessage(msg);
                                        } else if (rowStr.contains("远程")) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.obj = "OA服务不可用，正在紧急处理中…";
                                            handler.sendMessage(msg);
                                        } else if (rowStr.contains("会话失效")) {
                                            oaLogin.loginAlternateFromRow();
                                        } else {
                                            Row rowOut = new Row(rowStr);
                                            Tbl tbl = MyApplication.oaSet1.getTable("oaaction");
                                            if (tbl.rows.size() == 0) {
                                                tbl.load();
                                            }
                                            // A reply without ErrInfo is stored as the new step
                                            // with state and lastDealTime emptied, which drops the
                                            // req mark set by markRequested. A reply with ErrInfo
                                            // is not stored but is still broadcast, and
                                            // resolveState treats it as finished.
                                            if (TextUtils.isEmpty(rowOut.getValue("ErrInfo"))) {
                                                rowOut.setValue("state", "");
                                                rowOut.setValue("lastDealTime", "");

                                                tbl.addRow(rowOut);
                                                tbl.save();
                                                ServiceHelper.handleFlowPrompt(rowOut);
                                            }

                                            // The table is saved before the broadcast, so a new
                                            // instance started by onRowReceived can read the next
                                            // step from oaaction.
                                            intent.setAction("iHN.chng.com.cn.OA_Handle");
                                            intent.putExtra("rowStr", rowOut.rowStr);
                                            intent.putExtra("rowid1", rowOut.getValue("rowid1"));
                                            sendBroadcast(intent);
                                        }
                                    }
                                }).start();

                            } else {
                                // Same send and reply handling as the branch above, only using the
                                // stored user url.
                                requestRow.setValue("url", MyApplication.userUrl);
                                // The request is the set name, the table name and the row data
                                // joined with Separator.section.
                                String rowTbl = "OASET1" + Separator.section + "oaaction" + Separator.section + requestRow.rowStr;
                                final Row sendRow = new Row(rowTbl);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rowStr = new NetAndData().sendRow(sendRow, InfoType.OAction);
                                        if (rowStr == null) {
                                            return;
                                        }
                                        if (rowStr.contains("错误")) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.obj = rowStr;
                                            handler.sendMessage(msg);
                                        } else if (rowStr.contains("远程")) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.obj = "OA服务不可用，正在紧急处理中…";
                                            handler.sendMessage(msg);
                                        } else if (rowStr.contains("会话失效")) {
                                            oaLogin.loginAlternateFromRow();
                                        } else {
                                            Row rowOut = new Row(rowStr);
                                            Tbl tbl = MyApplication.oaSet1.getTable("oaaction");
                                            if (tbl.rows.size() == 0) {
                                                tbl.load();
                                            }
                                            if (TextUtils.isEmpty(rowOut.getValue("ErrInfo"))) {
                                                rowOut.setValue("state", "");
                                                rowOut.setValue("lastDealTime", "");

                                                tbl.addRow(rowOut);
                                                tbl.save();
                                                ServiceHelper.handleFlowPrompt(rowOut);
                                            }

                                            intent.setAction("iHN.chng.com.cn.OA_Handle");
                                            intent.putExtra("rowStr", rowOut.rowStr);
                                            intent.putExtra("rowid1", rowOut.getValue("rowid1"));
                                            sendBroadcast(intent);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }

                }).start();

                // Shown as soon as the thread starts; the real result arrives later as a toast or
                // a broadcast.
                Toast.makeText(this, getString(R.string.oa_wait_hint), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "当前网络不可以", Toast.LENGTH_SHORT).show();
            }
            //标记状态已发送
            markRequested(row);

        } else {
            OAHandlerUtil1.showBusyToast(this, null, row, now, false);
        }
    }

    /**
     * Created on the main thread while the activity is built, so messages posted from the worker
     * threads are handled there. Only what 1, which carries a toast text, is used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String info = (String) msg.obj;
                Toast.makeText(OAHandlerActivity4.this, info, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Used when a step is finished. It empties the option lists and the adapter's selected ids so
     * nothing stays selectable.
     */
    private void clearLists() {
        if (groupRows != null) groupRows.clear();
        if (rows != null) rows.clear();
        if (childRows != null) childRows.clear();
        if (adapter != null) {
            if (adapter.getSelectedIds().length() > 0) {
                adapter.getSelectedIds().delete(0, adapter.getSelectedIds().length());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only single choice and the two tree states get a listener; multiple choice is submitted
     * through the OK button.
     */
    private void setupSelectListener(final String status) {
        if (!"单选".equals(status) && !"tree选择部门".equals(status)
                && !"tree选择办理人".equals(status)) {
            return;
        }
        if ("单选".equals(status)) {
            //一般单选
            adapter.setListener(new RowSelectListener() {
                @Override
                public void onRowSelected(Row selected) {
                    Row row = new Row(rowStr);//原始数据
                    submitSelection(row, selected.getValue("id"), status, true);
                }
            });
        }
        //tree结构
        if ("tree选择部门".equals(status) || "tree选择办理人".equals(status)) {
            // Groups without children in childRows are leaf choices and are submitted on tap.
            // Returning false lets groups that have children still expand or collapse.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//点击没分组 发请求
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    Row groupRow = rows.get(groupPosition);
                    ArrayList<Row> list = childRows.get(groupRow.getValue("id"));
                    if (list == null) {
                        Row row = new Row(rowStr);//原始数据
                        submitSelection(row, groupRow.getValue("id"), status, true);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Changes row in place and saves it again; rowStr follows it, so later submissions start from
     * the stamped copy.
     */
    private void markRequested(Row row) {
        row.setValue("state", "req");
        row.setValue("lastDealTime", System.currentTimeMillis() + "");
        rowStr = row.rowStr;

        oaActionTbl.addRow(row);//状态改变
        oaActionTbl.save();
    }

    /**
     * A new adapter is built for multiple choice, for the department tree, or when none exists
     * yet. Single choice and the handler tree reuse the adapter and only notify it.
     */
    private void refreshAdapter(String status, boolean needRefresh) {
        if (adapter == null || "多选".equals(status) || "tree选择部门".equals(status)) {
            adapter = new OAHandlerAdapter(this, rows, childRows, okButton);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // On the first display of the handler tree, every group that has children is expanded;
        // after a refresh the groups are left as they are.
        if (!needRefresh && "tree选择办理人".equals(status)) {
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                ArrayList<Row> list = childRows.get(row.getValue("id"));
                if (list != null) {
                    listView.expandGroup(i);
                }
            }
        }
        //单多选 listener
        setupSelectListener(status);
    }

    /**
     * Fills rows, groupRows, childRows and treeRow for the given status; 完成 changes nothing here.
     */
    private void applyMode(Row currentRow, String status, boolean needRefresh) {
        switch (status) {
            case "多选" :
            case "单选" : {
                rows = OAHandlerUtil1.getOptionList(currentRow);
                break;
            }
            case "tree选择部门" : {
                if (groupRows == null) {
                    groupRows = new LinkedHashMap<>();
                } else {
                    groupRows.clear();
                }
                rows = OAHandlerUtil1.getOptionList(currentRow);//第一层
                treeRow = new Row(currentRow.rowStr);//原始数据 第一层
                // childRows and groupRows now share one empty map, so the department level starts
                // with no children.
                childRows = groupRows;//第二层初始化 clear
                break;
            }
            case "tree选择办理人" : {
                // rows 是 第一层节点 未变
                if (needRefresh) {
                    // On refresh, the new step's options are merged into the existing group map,
                    // and the first level in rows is kept.
                    childRows = OAHandlerUtil1.addGroupOptions(groupRows, currentRow);

                    groupRows = childRows;//下次传参用
                } else {

                    if (groupRows == null) {
                        groupRows = new LinkedHashMap<>();
                    } else {
                        groupRows.clear();
                    }
                    // On first entry to the handler step the first level is read from the
                    // department table by rowId, and the children come from rowId1Tbl. That table
                    // is loaded here by loadRowTable if it has not been loaded yet.
                    treeRow = treeDepTbl.rowMap.get(rowId);
                    // Here rows comes from the actiontreedep row for rowId, not from currentRow.
                    rows = OAHandlerUtil.getOptionRows(treeRow);//第一层打开时 获取正确的第一层 rows
                    if (rowId1Tbl == null) {
                        loadRowTable(currentRow);
                    }

                    childRows = OAHandlerUtil1.groupByGroupId(rowId1Tbl.rows);//第二层 处理

                    groupRows = childRows;
                }
                break;
            }
        }
    }

    /**
     * Hides the OK button and the message area until showRow decides what the step needs.
     */
    private void initViewRefs() {
        backText.setText(getString(R.string.back));
        listView = (ExpandableListView) findViewById(R.id.oa_listview);//树
        messageContainer = (RelativeLayout) findViewById(R.id.oa_handle_msg_con);
        messageText = (TextView) findViewById(R.id.oa_handle_msg_tv2);
        hintContainer = (RelativeLayout) findViewById(R.id.oa_handle_hint_con);
        okButton.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back: {
                goBack();
                break;
            }
            // Submits the adapter's selected ids as one joined string with needRefresh false. A
            // department tree step is sent as 多选, because only the handler state is kept separate.
            case R.id.btn_ok: {
                //多选
                Row row = new Row(rowStr);//原始数据
                String ids = OAHandlerUtil1.joinIds(adapter.getSelectedIds());
                String status = "tree选择办理人".equals(resolveState(row)) ? "tree选择办理人" : "多选";
                submitSelection(row, ids, status, false);
            }

        }
    }

    /**
     * Handles a reply broadcast for this document. checkTreeDept runs first, so a department
     * prompt switches the flow to tree before the state is worked out.
     */
    private void onRowReceived(Row row) {
        if (row == null) {
            return;
        }
        checkTreeDept(row);//检查是否为树形结构 进而根据 办理人 是否多选 来切换 树 多选 单选

        String status = resolveState(row);

        // A finished step hands over to the detail screen, clearing the activities above it, and
        // closes this one.
        if (status.equals("完成")) {
            Intent intent = new Intent(this, OADetailActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("dealFinish", true);
            intent.putExtra("rowid1", listRow.getValue("rowid1"));
            intent.putExtra("rowOAAction", row.rowStr);
            intent.putExtra("rowOAListStr", listRow.rowStr);
            startActivity(intent);
            finish();
        } else if (status .equals("tree选择办理人")) {

            rowStr = row.rowStr;
            showRow(row, true);

        } else {//正常的第一层单选 多选 tree选择部门
            // Any other next step opens a new instance of this activity, which reads its step from
            // oaaction by adocid; this instance is not finished.
            Intent intent = new Intent(this, OAHandlerActivity4.class);
            intent.putExtra("flowAction", flowAction);
            intent.putExtra("oalistRow", listRow.rowStr);
            intent.putExtra("isSend", "show");
            startActivity(intent);

        }

    }

    // 按流程状态展示
    private void showRow(Row row, boolean needRefresh) {
        // Draws the row according to resolveState and passes needRefresh on to applyMode and
        // refreshAdapter.
        if (row == null) {
            return;
        }
        checkTreeDept(row);//检查是否为树形结构 进而根据 办理人 是否多选 来切换 树 多选 单选

        String status = resolveState(row);
        switch (status) {
            case "完成": {
                dealFinished = true;
                okButton.setVisibility(View.GONE);
                hintContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);
                // The back text becomes the label for leaving the finished screen, and goBack
                // routes that to the detail screen.
                if ("HoldComplete".equals(flowAction)) {
                    backText.setText("完成");
                } else {
                    backText.setText("退回");
                }
                messageText.setText(row.getValue("message"));

                clearLists();
                break;
            }
            case "多选" : {
                okButton.setVisibility(View.VISIBLE);
                backText.setText(row.getValue("Prompt"));
                hintContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.GONE);

                applyMode(row, status, needRefresh);
                refreshAdapter(status, needRefresh);
                break;
            }
            case "单选" : {
                // Single choice needs no OK button, because one tap submits through the adapter
                // listener.
                okButton.setVisibility(View.GONE);

                backText.setText(row.getValue("Prompt"));
                hintContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.GONE);

                applyMode(row, status, needRefresh);
                refreshAdapter(status, needRefresh);
                break;
            }
            case "tree选择部门" : {
                okButton.setVisibility(View.VISIBLE);
                backText.setText(row.getValue("Prompt"));
                hintContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.GONE);

                applyMode(row, status, needRefresh);
                refreshAdapter(status, needRefresh);
                break;
            }
            // Unlike the other choice states, the back text is not set to the prompt here.
            case "tree选择办理人" : {
                okButton.setVisibility(View.VISIBLE);
                hintContainer.setVisibility(View.GONE);
                messageContainer.setVisibility(View.GONE);

                applyMode(row, status, needRefresh);
                refreshAdapter(status, needRefresh);
                break;
            }

        }
    }

    /**
     * A non-empty ErrInfo or message always gives 完成. Otherwise, with isTreeFlow false and
     * multiselect set to 1 the result is 多选, and any other multiselect value gives 单选. With
     * isTreeFlow true, a prompt asking for a department gives tree选择部门 and any other prompt gives
     * tree选择办理人.
     */
    private String resolveState(Row row) {
        if (!TextUtils.isEmpty(row.getValue("ErrInfo"))) {
            return "完成";
        } else if (!TextUtils.isEmpty(row.getValue("message"))) {
            return "完成";
        } else {
            if (isTreeFlow) {
                String prompt = row.getValue("Prompt");
                if (prompt.contains("请选择办理部门")) {
                    return "tree选择部门";
                } else {
                    return "tree选择办理人";
                }
            } else {
                if ("1".equals(row.getValue("multiselect"))) {
                    return "多选";
                } else {
                    return "单选";
                }
            }
        }
    }

    /**
     * Only ever sets isTreeFlow to true; a row that is not a tree step leaves an earlier true in
     * place.
     */
    private void checkTreeDept(Row row) {
        if (!TextUtils.isEmpty(row.getValue("flowtype"))) {
            String prompt = row.getValue("Prompt");
            if (prompt.contains("请选择办理部门")) {
                isTreeFlow = true;
            }
        }
    }

    /**
     * A step counts as a tree flow if actiontreedep holds a row for this document's adocid.
     */
    private void markTreeDept() {
        Row row = treeDepTbl.rowMap.get(rowId);
        if (row != null) {
            isTreeFlow = true;
        }
    }

    /**
     * After a finished step, the detail screen is opened with the deal result; otherwise the
     * activity just closes.
     */
    private void goBack() {
        if (dealFinished) {
            Intent intent = new Intent(this, OADetailActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("dealFinish", dealFinished);
            intent.putExtra("rowid1", listRow.getValue("rowid1"));
            intent.putExtra("rowOAListStr", listRow.rowStr);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        // The key event is still passed to super after goBack has run.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerActionReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // receiver is null only if onResume never ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStop() {
        // Warns when isAppInForeground reports that the whole app has left the foreground, not
        // just this activity.
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全",
                    Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Started by an OA_PWD broadcast. The dialog is skipped only when the oasession row for this
     * device's MAC address has status 1; a missing row shows the dialog.
     */
    private void showPwdDialog() {
        Row row = pwdTbl.rowMap.get(MyApplication.macAddress);
        if (row != null) {
            String status = row.getValue("status");
            if (status.equals("1")) {
                return;
            }
        }
        Intent intent = new Intent(this, PwdDilogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * An inner class, so it can call the activity's methods directly; onReceive runs on the main
     * thread.
     */
    class OAActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("iHN.chng.com.cn.OA_Handle")) {
                String rowid1 = intent.getStringExtra("rowid1");
                String rowStr = intent.getStringExtra("rowStr");
                // Only broadcasts whose rowid1 equals this screen's adocid are handled, so replies
                // for other documents are ignored.
                if (rowid1.equals(rowId)) {
                    Row row = new Row(rowStr);
                    onRowReceived(row);//进入 重新展示 界面
                }
            } else if (action.equals("iHN.chng.com.cn.OA_PWD")) {
                showPwdDialog();
            }
        }

    }

}
