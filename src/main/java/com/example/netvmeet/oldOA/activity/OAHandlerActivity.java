/*
 * Shows the choices for one OA approval step of a document and submits the user's pick to the
 * server. onCreate reads the list row from the Intent and loads the oaaction, actiontreedep and
 * oapwdlist tables from the shared MyApplication.oaSet. It then finds the document's action row by
 * adocid, and resolveRowState sorts it into single select, multi select, tree department, tree
 * handler or finished; applyRowState then sets up the title bar, the hint and message areas and
 * the list. A choice goes through submitSelection to sendHandleRequest, which logs in on a worker
 * thread, posts the request, saves a good reply into oaaction and broadcasts it. OAActionReceiver
 * is registered only between onResume and onPause, and it feeds a reply for this document back
 * through handleRow. The fields currentRowStr, treeRow, rows, groupedRows and treeDeptMode carry
 * state between these steps.
 */
package com.example.netvmeet.oldOA.activity;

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
 * OA 审批处理主界面（OAHandlerActivity）。
 *
 * <p>该 Activity 负责加载审批节点、展示处理选项、处理用户选择操作并与服务端进行交互，
 * 按照审批流程类型（单选、多选、树状选择等）分发处理逻辑。</p>
 *
 * <p>界面布局（activity_oahandler.xml）包含以下主要元素：</p>
 * <ul>
 *     <li>{@code titlebar_layout} — 标题栏，显示当前审批标题，提供返回和完成操作</li>
 *     <li>{@link ExpandableListView}（oa_listview） — 可展开列表，用于展示处理选项</li>
 *     <li>{@code oa_handle_msg_con}（RelativeLayout） — 审批已完成时显示的反馈消息区域</li>
 *     <li>{@code oa_handle_hint_con}（RelativeLayout） — 审批进行中的提示区域</li>
 * </ul>
 *
 * <p>核心业务流程：</p>
 * <ol>
 *     <li>从 {@link #loadIntentData()} 获取 Intent 传入的行数据和动作类型</li>
 *     <li>从 {@link #loadCurrentRow()} 加载数据库中当前记录的审批行</li>
 *     <li>根据行内容判断流程类型（{@link #resolveRowState(Row)}），支持：
 *         <ul>
 *             <li>单选</li>
 *             <li>多选</li>
 *             <li>树状选择（部门/办理人）</li>
 *             <li>完成 — 流程已结束，显示最终反馈</li>
 *         </ul>
 *     </li>
 *     <li>用户确认选择后，通过 {@link #submitSelection(Row, String, String, boolean)}
 *         提交至服务端进行处理</li>
 *     <li>接收 {@link OAActionReceiver} 广播回调更新 UI</li>
 * </ol>
 *
 * <p>关联组件：</p>
 * <ul>
 *     <li>{@link OAHandlerAdapter} — 处理选项列表的适配器</li>
 *     <li>{@link OAHandlerActivity2}</li>
 *     <li>{@link PwdDilogActivity} — 密码输入对话框</li>
 *     <li>{@link OAHandlerUtil} — 审批处理工具类</li>
 *     <li>{@link RowSelectListener} — 列表项选择回调</li>
 * </ul>
 *
 * @see OAHandlerAdapter
 * @see OAHandlerActivity2
 * @see OAHandlerUtil
 */
public class OAHandlerActivity extends Activity implements View.OnClickListener {

    /** 可展开列表视图，用于展示和选择处理选项 */
    private ExpandableListView listView;

    /** 标题栏"完成"确认按钮 */
    public Button okButton;

    /** 标题栏返回按钮（ImageView） */
    public ImageView backButton;

    /** 标题栏返回文字标签 */
    public TextView backText;

    /** 审批流程标识，标识当前处理的流程键名 */
    private String flowAction;

    /** 当前审批文档 ID（adocid），用于匹配广播回调 */
    private String docId;

    /** OA 动作结果广播接收器 */
    private OAActionReceiver receiver;

    /** 用于发送处理结果广播的 Intent */
    private Intent broadcastIntent;

    /** 当前审批行对应的数据表 */
    private Tbl rowTbl;

    /** 包含当前节点信息的行（从外部传入） */
    private Row listRow;

    /** 当前审批行对应数据表的表名 */
    private String rowTableName;

    /** 审批动作配置表 */
    private Tbl actionTbl;

    /** 审批树选择表 */
    private Tbl treeDeptTbl;

    /** OA 可处理人选项列表 */
    private ArrayList<Row> rows;

    /** 处理选项列表的适配器 */
    private OAHandlerAdapter adapter;

    /**
     * 树状选择模式下的二级分组数据映射。
     * <p>key: 上级节点 id，value: 该分组下的可选行列表</p>
     */
    private LinkedHashMap<String, ArrayList<Row>> treeGroups;

    /** 用于多选/树状选择的分组行数据映射 */
    private LinkedHashMap<String, ArrayList<Row>> groupedRows;

    /** 审批消息反馈区域布局 */
    private RelativeLayout handleMsgLayout;

    /** 审批提示信息区域布局 */
    private RelativeLayout hintLayout;

    /** 审批消息反馈文本 */
    private TextView handleMsgText;

    /** 当前处理中的审批行的字符串形式 */
    private String currentRowStr;

    /** 当前正在处理的树状节点 */
    private Row treeRow;

    /** 安全密码验证表 */
    private Tbl pwdTbl;

    /** 是否处于树状选择模式 */
    private boolean treeDeptMode = false;

    /** 标记当前审批流程是否已完成 */
    private boolean finishedFlag = false;

    /**
     * 主线程消息处理器，用于在后台操作完成后更新 UI。
     *
     * <p>收到 what 为 1 的消息时以 Toast 显示消息内容，保证 UI 操作在主线程执行。</p>
     */
    private Handler messageHandler = new Handler() {
        // The no-arg Handler binds to the Looper of the thread that creates it, which here is the
        // main thread, because the field is set up when the Activity is built. The worker thread
        // in sendHandleRequest therefore posts messages here so that its Toasts are shown on the
        // UI thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Senders with what == 1 always put a String in obj: either the server's reply
                // text or a fixed notice.
                String err = (String) msg.obj;
                Toast.makeText(OAHandlerActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Activity 创建回调，初始化界面、绑定布局、加载数据。
     *
     * @param savedInstanceState 保存的实例状态（如果有）
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oahandler);

        // The order matters. bindLayoutViews calls backText and okButton, which initViews looks
        // up. loadIntentData must set docId before loadTables, whose loadCurrentRow looks up this
        // document's rows by docId.
        initViews();
        bindLayoutViews();
        loadIntentData();
        loadTables();
    }

    /**
     * 初始化视图组件，获取标题栏按钮引用并设置点击监听器。
     */
    private void initViews() {
        // Passing only DISPLAY_SHOW_CUSTOM hides the default title and home icon, so only
        // titlebar_layout shows.
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        backButton = (ImageView) findViewById(R.id.t_back);
        backText = (TextView) findViewById(R.id.t_back_text);
        okButton = (Button) findViewById(R.id.btn_ok);

        ImageView head = (ImageView) findViewById(R.id.t_head);
        head.setVisibility(View.GONE);

        // Both clicks go to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * 从 Intent 中加载传入的审批数据和流程类型。
     */
    private void loadIntentData() {
        // listRow is rebuilt from the serialized "oalistRow" extra. Its adocid becomes docId,
        // which is the key into oaaction and actiontreedep and the value that OA_Handle broadcasts
        // must match.
        Intent intent = this.getIntent();
        flowAction = intent.getStringExtra("flowAction");
        String listRowStr = intent.getStringExtra("oalistRow");
        listRow = new Row(listRowStr);
        docId = listRow.getValue("adocid");
    }

    /**
     * 注册广播接收器，监听 OA 审批动作结果和安全密码状态变更。
     */
    private void registerActionReceiver() {
        // Each call makes a new receiver instance, and onPause removes it again. From TIRAMISU on,
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("iHN.chng.com.cn.OA_Handle");
        msgFilter.addAction("iHN.chng.com.cn.OA_PWD");
        receiver = new OAActionReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, msgFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, msgFilter);
        }
    }

    /**
     * 加载数据库表：审批动作表、树选择表、密码表，并恢复当前行状态。
     */
    private void loadTables() {
        // oaaction and actiontreedep are read from storage only when they are empty in memory, so
        // rows already cached in oaSet are reused. oapwdlist is reloaded every time so that
        // showPwdDialog sees its latest status.
        actionTbl = MyApplication.oaSet.getTable("oaaction");
        if (actionTbl.rows.size() == 0) {
            actionTbl.load();
        }
        treeDeptTbl = MyApplication.oaSet.getTable("actiontreedep");
        if (treeDeptTbl.rows.size() == 0) {
            treeDeptTbl.load();
        }
        pwdTbl = MyApplication.oaSet.getTable("oapwdlist");
        pwdTbl.load();

        loadCurrentRow();
        // This one Intent is reused by every reply: its action and extras are overwritten just
        // before each send.
        broadcastIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
    }

    /**
     * 加载当前数据库中的审批行数据，初始化列表适配器。
     */
    private void loadCurrentRow() {
        // If oaaction has no row for docId, the screen stays as bindLayoutViews left it: hint area
        // shown, list empty, OK hidden.
        Row row = actionTbl.rowMap.get(docId);
        if (row != null) {
            currentRowStr = row.rowStr;
            // Only a tree step whose prompt asks for a handler loads its per-row table. In every
            // other case rowTbl stays null, and buildGroupData then uses empty child groups.
            // checkTreeDept must run before applyRowState because resolveRowState reads
            // treeDeptMode.
            if ("tree".equals(row.getValue("flowtype"))
                    && row.getValue("Prompt").contains("请选择办理人")) {
                loadRowTable(row);
            }
            checkTreeDept();
            applyRowState(row, false);
        }
    }

    /**
     * 加载指定审批行对应的数据表。
     *
     * @param row 审批行对象
     */
    private void loadRowTable(Row row) {
        // The table name is the row's rowid1 column. When oaSet has no such table,
        // ServiceHelper.getTableForRow supplies one, and it is loaded only if it is empty.
        rowTableName = row.getValue("rowid1");
        rowTbl = MyApplication.oaSet.getTable(rowTableName);
        if (rowTbl == null) {
            rowTbl = ServiceHelper.getTableForRow(row);
        }
        if (rowTbl.rows.size() == 0) {
            rowTbl.load();
        }
    }

    /**
     * 提交用户的审批处理操作。
     *
     * <p>对处理项进行校验（是否为空、网络是否可达），并将选择的处理人信息
     * 组装为请求行发送到服务端。</p>
     *
     * @param row            包含可选项的原始行
     * @param selectedIds    选中项的 id
     * @param option         处理选项类型
     * @param isSingleSelect 是否由点击列表项触发
     */
    private void submitSelection(Row row, String selectedIds, String option, boolean isSingleSelect) {
        if ("完成".equals(option)) {
            return;
        }
        // An empty selection stops here with a toast. For example, pressing OK with nothing
        // checked joins to an empty string.
        if (TextUtils.isEmpty(selectedIds)) {
            Toast.makeText(OAHandlerActivity.this, "选项不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetTools.isNetworkAvailable(OAHandlerActivity.this)) {
            Toast.makeText(OAHandlerActivity.this, getString(R.string.net_No_internet),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        long now = System.currentTimeMillis();
        // When OAHandlerUtil.isDealExpired rejects the row, a pending hint is shown and nothing is
        // sent. Both calls get the same timestamp.
        if (OAHandlerUtil.isDealExpired(null, row, now)) {
            Row result;
            // For the handler step the request is built from treeRow, the stored tree row, rather
            // than from the row rebuilt out of currentRowStr, and MyApplication.attachmentCode is
            // the fourth argument. Every other case passes the literal "hnscsd".
            if ("tree选择办理人".equals(option) && treeRow != null) {
                result = OAHandlerUtil.buildSubmitRow(treeRow, selectedIds, flowAction,
                        MyApplication.attachmentCode, listRow);
            } else {
                result = OAHandlerUtil.buildSubmitRow(row, selectedIds, flowAction,
                        "hnscsd", listRow);
            }
            // sendHandleRequest returns as soon as its thread starts, so markRequested stores
            // state "req" and the current time before any reply arrives.
            sendHandleRequest(result);
            markRequested(row);
        } else {
            OAHandlerUtil.notifyBusy(OAHandlerActivity.this, null, row, now, false);
        }
    }

    /**
     * 将审批处理请求发送到服务端。
     *
     * <p>支持两种模式：直接使用预配置的用户 URL；通过 MAC 地址向服务端查询 OA 地址后发送。</p>
     *
     * @param request 审批请求行
     */
    private void sendHandleRequest(Row request) {
        // If this check fails, nothing is sent, but submitSelection still goes on to call
        // markRequested afterwards.
        if (!NetTools.isNetworkAvailable(this)) {
            Toast.makeText(OAHandlerActivity.this, "当前网络不可以", Toast.LENGTH_SHORT).show();
            return;
        }
        // These objects are made on the UI thread and captured by the worker. The request
        // parameter is captured too, so it must stay effectively final.
        final OALogin oaLogin = new OALogin();
        final NetAndData data = new NetAndData();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // login runs off the UI thread. A null session id ends the thread silently, after
                // the wait toast has already been shown.
                String sessionId = oaLogin.login();
                if (sessionId == null) {
                    return;
                }

                // The list row's primaryKey and the new session id are added before the url column
                // is set.
                request.setValue("primaryKey", listRow.getValue("primaryKey"));
                request.setValue("sessionId", sessionId);

                // The saved "myUserUrl" preference takes priority over the MyApplication.userUrl
                // default. It is only used on the direct path below.
                String url = MyApplication.globalPref.getString("myUserUrl",
                        MyApplication.userUrl);

                // A non-empty MyApplication.userHost selects the direct path. Otherwise the OA
                // server address is first fetched with a GetRowByMac query.
                if (MyApplication.userHost != null && !MyApplication.userHost.equals("")) {
                    request.setValue("url", url);
                    // The outgoing row is the set name and table name ("OASET", "oaaction") joined
                    // with Separator.section ahead of the request's own columns.
                    String rowStr = "OASET" + Separator.section
                            + "oaaction" + Separator.section + request.rowStr;
                    Row sendRow = new Row(rowStr);
                    // A null reply ends the thread with no message. A reply containing "错误" is
                    // shown as it is, "远程" shows a fixed notice, and "会话失效" logs in again through
                    // loginFromRow without resending. Any other reply is parsed as the updated
                    // action row.
                    String result = new NetAndData().sendRow(sendRow, InfoType.OAction);
                    if (result == null) {
                        return;
                    }

                    if (result.contains("错误")) {
                        Message m = messageHandler.obtainMessage();
                        m.what = 1;
                        m.obj = result;
                        messageHandler.sendMessage(m);
                    } else if (result.contains("远程")) {
                        Message m = messageHandler.obtainMessage();
                        m.what = 1;
                        m.obj = "OA服务不可用，正在紧急处理中…";
                        messageHandler.sendMessage(m);
                    } else if (result.contains("会话失效")) {
                        oaLogin.loginFromRow();
                    } else {
                        Row rRow = new Row(result);
                        Tbl rRowTbl = MyApplication.oaSet.getTable("oaaction");
                        if (rRowTbl.rows.size() == 0) {
                            rRowTbl.load();
                        }
                        // Only a reply without ErrInfo is saved. Its state and lastDealTime are
                        // cleared, which undoes the "req" mark set by markRequested. The row is
                        // then added to oaaction and saved, and passed to
                        // ServiceHelper.handleFlowPrompt. The broadcast is sent either way, and
                        // resolveRowState treats a non-empty ErrInfo as "完成".
                        if (TextUtils.isEmpty(rRow.getValue("ErrInfo"))) {
                            rRow.setValue("state", "");
                            rRow.setValue("lastDealTime", "");
                            rRowTbl.addRow(rRow);
                            rRowTbl.save();
                            ServiceHelper.handleFlowPrompt(rRow);
                        }
                        // The broadcast reaches OAActionReceiver only while it is registered, that
                        // is between onResume and onPause. Its rowid1 extra is what the receiver
                        // compares with docId.
                        broadcastIntent.setAction("iHN.chng.com.cn.OA_Handle");
                        broadcastIntent.putExtra("rowStr", rRow.rowStr);
                        broadcastIntent.putExtra("rowid1", rRow.getValue("rowid1"));
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    String sql = "H14" + Separator.section + "h14";
                    Msgobj msgobj = new Msgobj();
                    msgobj.type = InfoType.GetRowByMac;
                    msgobj.content = sql;
                    String result = data.sendMessage(msgobj, MyApplication.macAddress);
                    Row urlRow = new Row(result);
                    String ip = urlRow.getValue("url");

                    String oaUrl = "http://" + ip + ":9000/emobileservices.do";
                    request.setValue("url", oaUrl);
                    Log.e("url", url + "===");
                    String rowStr = "OASET" + Separator.section
                            + "oaaction" + Separator.section + request.rowStr;
                    Row sendRow = new Row(rowStr);
                    String result2 = new NetAndData().sendRow(sendRow, InfoType.OAction);
                    if (result2 == null) {
                        return;
                    }

                    // The replies are handled here exactly as on the direct path above.
                    if (result2.contains("错误")) {
                        Message m = messageHandler.obtainMessage();
                        m.what = 1;
                        m.obj = result2;
                        messageHandler.sendMessage(m);
                    } else if (result2.contains("远程")) {
                        Message m = messageHandler.obtainMessage();
                        m.what = 1;
                        m.obj = "OA服务不可用，正在紧急处理中…";
                        messageHandler.sendMessage(m);
                    } else if (result2.contains("会话失效")) {
                        oaLogin.loginFromRow();
                    } else {
                        Row rRow = new Row(result2);
                        Tbl rRowTbl = MyApplication.oaSet.getTable("oaaction");
                        if (rRowTbl.rows.size() == 0) {
                            rRowTbl.load();
                        }
                        if (TextUtils.isEmpty(rRow.getValue("ErrInfo"))) {
                            rRow.setValue("state", "");
                            rRow.setValue("lastDealTime", "");
                            rRowTbl.addRow(rRow);
                            rRowTbl.save();
                            ServiceHelper.handleFlowPrompt(rRow);
                        }
                        broadcastIntent.setAction("iHN.chng.com.cn.OA_Handle");
                        broadcastIntent.putExtra("rowStr", rRow.rowStr);
                        broadcastIntent.putExtra("rowid1", rRow.getValue("rowid1"));
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
        }).start();
        // This toast is shown on the UI thread right after the worker starts, before any reply can
        // arrive.
        Toast.makeText(OAHandlerActivity.this, getString(R.string.oa_wait_hint),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 标记审批行为已发出请求，并记录处理时间。
     *
     * @param row 审批行对象
     */
    private void markRequested(Row row) {
        // The time is stored in milliseconds as text. currentRowStr is updated so that later
        // selections rebuild the marked row, which is then written into actionTbl and saved.
        row.setValue("state", "req");
        row.setValue("lastDealTime", System.currentTimeMillis() + "");
        currentRowStr = row.rowStr;
        actionTbl.addRow(row);
        actionTbl.save();
    }

    /**
     * 清除所有分组和适配器数据，恢复界面初始状态。
     */
    private void clearData() {
        // The collections are emptied in place. buildGroupData may point groupedRows and
        // treeGroups at the same map, so clearing one can clear both.
        if (treeGroups != null) {
            treeGroups.clear();
        }
        if (rows != null) {
            rows.clear();
        }
        if (groupedRows != null) {
            groupedRows.clear();
        }
        if (adapter != null) {
            // The adapter's selected-id buffer is emptied with delete(0, length), so no stale ids
            // reach a later OK press.
            if (adapter.getSelectedIds().length() > 0) {
                adapter.getSelectedIds().delete(0, adapter.getSelectedIds().length());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置列表选择监听器（单击单选项或树状分组时提交处理）。
     *
     * @param option 当前处理选项类型
     */
    private void setupSelectListeners(final String option) {
        // Only single select and the two tree options get click handling here. Multi select is
        // submitted through the OK button in onClick.
        if (!"单选".equals(option)
                && !"tree选择部门".equals(option)
                && !"tree选择办理人".equals(option)) {
            return;
        }

        if ("单选".equals(option)) {
            // A single-select tap submits at once: the step row is rebuilt from currentRowStr, and
            // the tapped row's id is the only selection.
            adapter.setListener(new RowSelectListener() {
                @Override
                public void onRowSelected(Row data) {
                    Row row = new Row(currentRowStr);
                    String selectedId = data.getValue("id");
                    submitSelection(row, selectedId, option, true);
                }
            });
        }

        if ("tree选择部门".equals(option) || "tree选择办理人".equals(option)) {
            // A group is taken from rows by its position, and its children are looked up in
            // groupedRows by the group's id. A group with no children is submitted directly.
            // Returning false lets the list still expand or collapse groups that do have children.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    Row groupData = rows.get(groupPosition);
                    String groupPid = groupData.getValue("id");

                    ArrayList<Row> children = groupedRows.get(groupPid);
                    if (children == null) {
                        Row row = new Row(currentRowStr);
                        submitSelection(row, groupPid, option, true);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 根据数据变化刷新列表视图。
     *
     * @param option       当前处理选项类型
     * @param existingData 是否为处理结果返回后的刷新（为 false 时展开含子项的分组）
     */
    private void refreshAdapter(String option, boolean existingData) {
        // A new adapter is made when none exists, and every time for "多选" and "tree选择部门". For "单选"
        // and "tree选择办理人", an existing adapter is only notified.
        if (adapter == null
                || "多选".equals(option)
                || "tree选择部门".equals(option)) {
            adapter = new OAHandlerAdapter(OAHandlerActivity.this, rows,
                    groupedRows, okButton);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // 自动展开含子项的分组
        if (!existingData && "tree选择办理人".equals(option)) {
            // This runs only on first load of the handler step. For example, if rows[2] has id
            // "d7" and groupedRows has the key "d7", group 2 is expanded.
            for (int i = 0; i < rows.size(); i++) {
                Row groupRow = rows.get(i);
                String id = groupRow.getValue("id");
                if (groupedRows.get(id) != null) {
                    listView.expandGroup(i);
                }
            }
        }
        // The listeners are attached after each refresh so that they capture the current option
        // and the adapter that now exists.
        setupSelectListeners(option);
    }

    /**
     * 根据数据构建分组映射和候选选项列表。
     *
     * @param row          数据行
     * @param option       处理选项类型
     * @param existingData 是否为处理结果返回后的刷新（为 true 时在已有分组上追加）
     */
    private void buildGroupData(Row row, String option, boolean existingData) {
        // Switching on a String would throw on null, but resolveRowState always returns a non-null
        // value. An empty state falls to default and changes nothing.
        switch (option) {
            case "单选":
            case "多选":
                rows = OAHandlerUtil.getOptionRows(row);
                break;
            case "tree选择部门":
                // For the department step, treeGroups is reused and cleared, so groupedRows is an
                // empty map and every group click becomes a direct submission. treeRow keeps a
                // copy of the department row for later use by submitSelection.
                if (treeGroups == null) {
                    treeGroups = new LinkedHashMap<>();
                } else {
                    treeGroups.clear();
                }
                rows = OAHandlerUtil.getOptionRows(row);
                treeRow = new Row(row.rowStr);
                groupedRows = treeGroups;
                break;
            case "tree选择办理人":
                // When a reply refreshes the handler step, that reply's options are merged into
                // the existing groups through putGroupOptions, and rows is left as it is. On first
                // load, the groups come from the actiontreedep row for docId, and the children
                // come from rowTbl grouped by group id, or from the empty map when rowTbl was
                // never loaded.
                if (existingData) {
                    groupedRows = OAHandlerUtil.putGroupOptions(treeGroups, row);
                    treeGroups = groupedRows;
                } else {
                    if (treeGroups == null) {
                        treeGroups = new LinkedHashMap<>();
                    } else {
                        treeGroups.clear();
                    }
                    treeRow = treeDeptTbl.rowMap.get(docId);
                    rows = OAHandlerUtil.getOptionRows(treeRow);
                    groupedRows = rowTbl == null ? treeGroups
                            : OAHandlerUtil.groupByGroupId(rowTbl.rows);
                    treeGroups = groupedRows;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定布局视图，初始化列表、消息区域和提示区域。
     */
    private void bindLayoutViews() {
        backText.setText(getString(R.string.back));

        listView = (ExpandableListView) findViewById(R.id.oa_listview);
        handleMsgLayout = (RelativeLayout) findViewById(R.id.oa_handle_msg_con);
        handleMsgText = (TextView) findViewById(R.id.oa_handle_msg_tv2);
        hintLayout = (RelativeLayout) findViewById(R.id.oa_handle_hint_con);

        // The OK button and the message area start hidden, and the hint area visible, until
        // applyRowState picks a layout.
        okButton.setVisibility(View.GONE);
        handleMsgLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 处理视图点击事件。
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK always submits with option "多选", using the adapter's checked ids joined by
            // joinRowIds and the row rebuilt from currentRowStr. This holds even on the tree
            // steps, which also show OK.
            case R.id.btn_ok:
                Row row = new Row(currentRowStr);
                String result = OAHandlerUtil.joinRowIds(adapter.getSelectedIds());
                submitSelection(row, result, "多选", false);
                break;
            case R.id.t_back:
                goBack();
                break;
        }
    }

    /**
     * 处理从服务端返回的审批行数据，判断处理状态并更新 UI。
     *
     * @param row 服务端返回的最新审批行
     */
    private void handleRow(Row row) {
        // treeDeptMode is checked again first, so a reply that asks for a department can switch
        // tree mode on before the state is worked out.
        if (row == null) {
            return;
        }
        checkDeptPrompt(row);
        String rowState = resolveRowState(row);

        if (rowState.equals("完成")) {
            // 审批完成，跳回处理详情页
            Intent intent = new Intent(OAHandlerActivity.this, OADetailActivity.class);
            // On finish, this opens OADetailActivity with CLEAR_TOP, dealFinish set to true and
            // both the action and list row strings, then closes this page.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("dealFinish", true);
            intent.putExtra("rowid1", listRow.getValue("rowid1"));
            intent.putExtra("rowOAAction", row.rowStr);
            intent.putExtra("rowOAListStr", listRow.rowStr);
            handleMsgText.setText(row.getValue("message"));
            startActivity(intent);
            finish();
        } else if (rowState.equals("tree选择办理人")) {
            // Only the handler step refreshes in place, with isExisting true so that groups are
            // merged. Single select, multi select and department steps open OAHandlerActivity2
            // with the same flowAction and list row, and isSend "show", leaving this page on the
            // stack.
            currentRowStr = row.rowStr;
            applyRowState(row, true);
        } else {
            Intent intent = new Intent(OAHandlerActivity.this, OAHandlerActivity2.class);
            intent.putExtra("flowAction", flowAction);
            intent.putExtra("oalistRow", listRow.rowStr);
            intent.putExtra("isSend", "show");
            startActivity(intent);
        }
    }

    /**
     * 根据审批行的当前状态更新 UI 显示。
     *
     * @param row        审批行
     * @param isExisting 是否为处理结果返回后的刷新（仅树状选择办理人时使用）
     */
    private void applyRowState(Row row, boolean isExisting) {
        // OK is shown for "多选" and both tree steps, and hidden for "单选" and "完成". The message area
        // appears only on "完成".
        if (row == null) {
            return;
        }
        checkDeptPrompt(row);
        String resultState = resolveRowState(row);

        switch (resultState) {
            case "完成":
                // finishedFlag makes goBack open the detail page. The back label becomes "完成" when
                // flowAction is "HoldComplete" and "退回" otherwise, and clearData empties the list.
                finishedFlag = true;
                okButton.setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                handleMsgLayout.setVisibility(View.VISIBLE);
                if ("HoldComplete".equals(flowAction)) {
                    backText.setText("完成");
                } else {
                    backText.setText("退回");
                }
                clearData();
                break;

            case "单选":
                okButton.setVisibility(View.GONE);
                backText.setText(row.getValue("Prompt"));
                hintLayout.setVisibility(View.GONE);
                handleMsgLayout.setVisibility(View.GONE);
                buildGroupData(row, resultState, isExisting);
                refreshAdapter(resultState, isExisting);
                break;

            case "多选":
                okButton.setVisibility(View.VISIBLE);
                backText.setText(row.getValue("Prompt"));
                hintLayout.setVisibility(View.GONE);
                handleMsgLayout.setVisibility(View.GONE);
                buildGroupData(row, resultState, isExisting);
                refreshAdapter(resultState, isExisting);
                break;

            case "tree选择部门":
                okButton.setVisibility(View.VISIBLE);
                backText.setText(row.getValue("Prompt"));
                hintLayout.setVisibility(View.GONE);
                handleMsgLayout.setVisibility(View.GONE);
                buildGroupData(row, resultState, isExisting);
                refreshAdapter(resultState, isExisting);
                break;

            case "tree选择办理人":
                // Unlike the other choice states, the handler step keeps the existing back label
                // instead of showing the Prompt text.
                okButton.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.GONE);
                handleMsgLayout.setVisibility(View.GONE);
                buildGroupData(row, resultState, isExisting);
                refreshAdapter(resultState, isExisting);
                break;

            default:
                break;
        }
    }

    /**
     * 解析行数据判断处理状态。
     *
     * @param row 审批行
     * @return 处理状态字符串（单选/多选/tree选择部门/tree选择办理人/完成）
     */
    private String resolveRowState(Row row) {
        // Checks run in this order: a non-empty ErrInfo gives "完成"; otherwise a non-empty message
        // gives "完成". Otherwise tree mode picks the department step when Prompt contains "请选择办理部门"
        // and the handler step when it does not. Otherwise multiselect "1" gives "多选" and anything
        // else gives "单选". Example: ErrInfo empty, message empty, tree mode off, multiselect "0"
        // gives "单选".
        String rowState = "";
        if (TextUtils.isEmpty(row.getValue("ErrInfo"))) {
            if (!TextUtils.isEmpty(row.getValue("message"))) {
                rowState = "完成";
            } else if (treeDeptMode) {
                if (row.getValue("Prompt").contains("请选择办理部门")) {
                    rowState = "tree选择部门";
                } else {
                    rowState = "tree选择办理人";
                }
            } else {
                if ("1".equals(row.getValue("multiselect"))) {
                    rowState = "多选";
                } else {
                    rowState = "单选";
                }
            }
        } else {
            rowState = "完成";
        }
        return rowState;
    }

    /**
     * 检查审批行数据中是否包含部门选择提示，设置 treeDeptMode。
     */
    private void checkDeptPrompt(Row row) {
        // This needs a non-empty flowtype and a department prompt. Nothing in this class sets
        // treeDeptMode back to false, so once it is on it stays on for this Activity.
        String flowType = row.getValue("flowtype");
        if (!TextUtils.isEmpty(flowType)
                && row.getValue("Prompt").contains("请选择办理部门")) {
            treeDeptMode = true;
        }
    }

    /**
     * 检查当前审批是否在树选择部门表中存在记录（决定是否需要 tree 选择）。
     */
    private void checkTreeDept() {
        // Any row for docId in actiontreedep turns tree mode on, whatever that row contains.
        Row row = treeDeptTbl.rowMap.get(docId);
        if (row != null) {
            treeDeptMode = true;
        }
    }

    /**
     * 返回上一个 Activity。审批完成时跳转详情页，否则直接 finish。
     */
    private void goBack() {
        // When finished, back opens OADetailActivity with CLEAR_TOP and dealFinish, but without
        // the action row string that handleRow passes.
        if (finishedFlag) {
            Intent intent = new Intent(OAHandlerActivity.this, OADetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("dealFinish", finishedFlag);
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
        // goBack runs on the back key, and the key event is still passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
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
        // receiver is non-null after the first onResume, so each onPause removes the instance
        // registered by the latest onResume.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStop() {
        // When another app has taken the foreground by the time this page stops, a long toast
        // warns the user.
        boolean isForeground = AntiHijackingUtil.isAppInForeground(this);
        if (!isForeground) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检查安全密码状态，若未验证则弹出密码输入对话框。
     */
    private void showPwdDialog() {
        // The password row is keyed by this device's MAC address. The dialog opens unless that row
        // exists with status "1". SINGLE_TOP avoids starting another copy when the dialog is
        // already at the top of the stack.
        Row row = pwdTbl.rowMap.get(MyApplication.macAddress);
        if (row == null || !row.getValue("status").equals("1")) {
            Intent intent = new Intent(this, PwdDilogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * OA 审批广播接收器。
     *
     * <p>监听以下两类广播：</p>
     * <ul>
     *     <li>{@code OA_Handle} — 服务端返回审批结果，更新当前页 UI</li>
     *     <li>{@code OA_PWD} — 安全密码状态变更，弹出密码输入框</li>
     * </ul>
     */
    class OAActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dynamically registered receivers run on the main thread, so handleRow may update
            // views directly. An OA_Handle broadcast is acted on only when its rowid1 equals
            // docId, so replies for other documents are ignored. OA_PWD leads to the password
            // check.
            final String action = intent.getAction();
            if (action.equals("iHN.chng.com.cn.OA_Handle")) {
                String rowid1 = intent.getStringExtra("rowid1");
                String rowStr = intent.getStringExtra("rowStr");
                if (rowid1.equals(docId)) {
                    Row row = new Row(rowStr);
                    handleRow(row);
                }
            } else if (action.equals("iHN.chng.com.cn.OA_PWD")) {
                showPwdDialog();
            }
        }
    }
}
