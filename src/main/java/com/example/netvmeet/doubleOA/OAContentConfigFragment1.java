/*
 * Shows one pending office document as a list of label/value rows and, when the "flag" argument is
 * set, adds an opinion field plus complete, hold and send-back buttons. onCreate reads the
 * arguments, then onCreateView loads the shared oaSet1 tables, picks the current row from oalist
 * (or parses the passed row string), builds the display rows and binds them to the adapter. A hold
 * tap saves currentRow back into oalist locally. A complete or send-back tap passes a network and
 * interval check and a confirmation dialog, then a background thread logs in and a second thread
 * posts the action row and stores the reply in oaaction. Worker threads report errors through
 * messageHandler and report replies with a broadcast.
 */
package com.example.netvmeet.doubleOA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.AfterTextChangedListener;
import com.example.netvmeet.callback.ChildClickListener;
import com.example.netvmeet.car.adapter.CarDetailContentAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.oldOA.LoginBean;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.activity.TypicalWordsActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/*
 * 待办详情界面：显示单据字段，批阅模式下附带意见栏和完成、暂存、退回按钮。
 **/
public class OAContentConfigFragment1 extends Fragment {
    /**
     * Key of the current row in the oalist table, taken from the "rowid1" argument.
     */
    private String rowId;
    private CarDetailContentAdapter adapter;
    /**
     * Display rows shared with the adapter; fillRows clears and refills the same list, and click
     * positions from the adapter index straight into it.
     */
    private ArrayList<Row> rows;
    /**
     * The oalist row being viewed; opinion edits are written into it, and it is what saveRow
     * stores and the submit path sends.
     */
    private Row currentRow;
    private ListView listView;
    private TextView topicView;//模块标题

    private Tbl listTable, actionTable, treeDepTable;//单据列表、处理表、部门树表
    /**
     * The row's "adocid" value, used as the key into oaaction and actiontreedep and as the table
     * name for docTable.
     */
    private String adocId;

    public boolean showComment; // 评阅标记
    /**
     * Created at the end of loadData; the worker threads set its action and extras before each
     * broadcast.
     */
    private Intent broadcastIntent;//保存广播

    private String rowStr;//参数传入的列表行字符串（备用）
    private Tbl docTable;//单据对应的表
    private boolean pending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before onCreateView, so showComment is already known when fillRows
        // decides whether to add the opinion rows.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_review_detail, null);
        // bindViews must run first because bindAdapter sets the adapter on listView, and loadData
        // must run before bindAdapter because it builds the rows the adapter wraps.
        bindViews(view);
        loadData();
        bindAdapter();
        return view;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        rowId = bundle.getString("rowid1");
        showComment = bundle.getBoolean("flag");
        rowStr = bundle.getString("rowOAListStr");
    }

    LoginBean loginBean = null;

    /**
     * Builds a new adapter over rows each time; it is called again after a typical phrase is
     * chosen, so the list shows the rebuilt rows.
     */
    private void bindAdapter() {
        adapter = new CarDetailContentAdapter(getActivity(), rows);
        listView.setAdapter(adapter);

        //点击事件  按钮类型区分
        adapter.setChildClickListener(new ChildClickListener() {
            @Override
            public void onChildClick(int position) {
                Row row = rows.get(position);
                // Dispatches on the "type" column set by addCommentRows: 3 is the combined
                // hold/send-back row, 6 a single button whose "preCol" names the action, 10 the
                // opinion row.
                switch (row.getValue("type")) {
                    case "3":
                        String value = row.getValue("value");
                        // For the type 3 row, "value" tells which half was tapped: "1" holds
                        // locally, "0" asks to send back.
                        if (value.equals("1")) {
                            saveRow();
                        } else if (value.equals("0")) {
                            submitAction("SendBack", "您确认要“退回”并提交吗？");//提交结果（退回）
                        }
                        break;
                    case "6":
                        String preCol = row.getValue("preCol");
                        // "YueBi" and "selFinish" both complete the document but submit different
                        // action codes, YueBi or HoldComplete; "sel" only saves locally.
                        if (preCol.equals("YueBi")) {
                            submitAction("YueBi", "您确认要“完成”并提交吗？");
                        } else {
                            if (preCol.equals("selFinish")) {
                                submitAction("HoldComplete", "您确认要“完成”并提交吗？");
                            } else if (preCol.equals("sel")) {
                                saveRow();
                            }
                        }

                        break;
                    case "10":
                        //选择常用批语
                        Intent intentTypical = new Intent(getActivity(), TypicalWordsActivity.class);
                        intentTypical.putExtra("rowStr", currentRow.rowStr);
                        // This request code is matched in onActivityResult, which appends the
                        // returned phrase to the opinion.
                        startActivityForResult(intentTypical, 984);

                        break;
                }
            }
        });

        // Keeps currentRow's commentLocal in step with the typed opinion, so holding or submitting
        // uses the latest text.
        adapter.setTextChangeListener(new AfterTextChangedListener() {
            @Override
            public void onAferTextChanged(Row row, String text) {
                String preCol = row.getValue("preCol");
                if (preCol.equals("commentLocal")) {
                    // The text is taken from the list row's "value" column, not from the text
                    // argument.
                    currentRow.setValue("commentLocal", row.getValue("value"));
                }
            }
        });
    }

    /**
     * Stores currentRow into oalist and persists the whole table; nothing is sent to the server.
     */
    private void saveRow() {
        listTable.addRow(currentRow);
        listTable.save();
        Toast.makeText(getActivity(), "暂存成功", Toast.LENGTH_SHORT).show();
    }

    // 检查网络和处理间隔后弹出确认框
    private void submitAction(String selected, String dealDtip) {
        if (NetTools.isNetworkAvailable(getActivity())) {
            long now = System.currentTimeMillis();
            // checkDealInterval gets currentRow, this document's oaaction row and the current
            // time; when it refuses, showBusyToast receives the same rows and the same timestamp,
            // so both see one moment.
            if (OAHandlerUtil1.checkDealInterval(currentRow, actionTable.rowMap.get(adocId), now)) {
                showConfirmDialog(selected, dealDtip);
            } else {
                OAHandlerUtil1.showBusyToast(getActivity(), currentRow, actionTable.rowMap.get(adocId), now, false);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
        }
    }

    //取得rows中对应键的值
    private String getRowValue(String key) {
        // An empty key returns "" at once, and a key that matches no display row's preCol also
        // returns "".
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        for (Row row : rows) {
            if (key.equals(row.getValue("preCol"))) {
                return row.getValue("value");
            }
        }
        return "";
    }


    private void loadData() {
        // Tables come from the shared MyApplication.oaSet1 and are loaded from storage only when
        // empty, so a table already filled in memory is reused as it is.
        actionTable = MyApplication.oaSet1.getTable("oaaction");
        if (actionTable.rows.size() == 0) {
            actionTable.load();
        }

        listTable = MyApplication.oaSet1.getTable("oalist");
        if (listTable.rows.size() == 0) {
            listTable.load();
        }

        currentRow = listTable.rowMap.get(rowId);
        // The passed row string is the fallback when rowId is not a key in oalist.
        if (currentRow == null && !TextUtils.isEmpty(rowStr)) {
            currentRow = new Row(rowStr);
        }
        // When rowId is not in oalist and no row string was passed, the method stops here, leaving
        // adocId, docTable and rows unset.
        if (currentRow == null) {
            return;
        }
        adocId = currentRow.getValue("adocid");

        treeDepTable = MyApplication.oaSet1.getTable("actiontreedep");
        if (treeDepTable.rows.size() == 0) {
            treeDepTable.load();
        }

        // The per-document table is looked up by adocId in oaSet1 and, when absent, obtained
        // through ServiceHelper.getOrCreateTable, then loaded if it has no rows.
        docTable = MyApplication.oaSet1.getTable(adocId);
        if (docTable == null) {
            docTable = ServiceHelper.getOrCreateTable(adocId);
        }
        if (docTable.rows.size() == 0) {
            docTable.load();
        }

        fillRows(currentRow);

        broadcastIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
    }

    /**
     * Rebuilds the display rows in a fixed order: LWDW and QFR when present, then the seven listed
     * columns, then the opinion rows when showComment is set.
     */
    private void fillRows(Row oaListRow) {
        if (this.rows == null) {
            this.rows = new ArrayList<>();
        } else {
            this.rows.clear();
        }
        if (oaListRow != null) {
            // The test is on the raw row string for the key followed by Separator.keyValue, so a
            // column stored with an empty value still gets a row while an absent column gets none.
            if (oaListRow.rowStr.contains("LWDW" + Separator.keyValue)) {
                Row row = Row2ListUtil.buildRow(0, "LWDW", "来文单位", oaListRow.getValue("LWDW"));
                rows.add(row);
            }
            if (oaListRow.rowStr.contains("QFR" + Separator.keyValue)) {
                Row row = Row2ListUtil.buildRow(0, "QFR", "\t签发人\t", oaListRow.getValue("QFR"));
                rows.add(row);
            }
            // cols, labels and types are parallel arrays read together, so all three must keep the
            // same length when a field is added or removed.
            String[] cols = new String[]{
                    "zhubanbumen", "ZSDW",
                    "chaosongdanwei", "nigaoren",
                    "shijian", "nodename", "proname"
            };
            String[] labels = new String[]{
                    "主办部门", "主送单位",
                    "抄送单位", "\t拟稿人\t",
                    "\t日\t\t期\t", "节点名称", "待办类型"
            };
            // Type 0 has no case in the click listener, so these rows do nothing when tapped.
            int[] types = new int[]{0, 0, 0, 0, 0, 0, 0};
            List<Row> fields = Row2ListUtil.buildRowsFromArrays(oaListRow, cols, labels, types);
            rows.addAll(fields);

            if (showComment) {
                // 批阅视图
                addCommentRows(currentRow);
            }
        }
    }

    /**
     * Appends the opinion row (type 10), then a completion button, then either a plain hold button
     * or a combined hold/send-back row. Example: YueBi "1" and sendback "0" give the opinion, a
     * YueBi completion button and a "sel" hold button.
     */
    private void addCommentRows(Row oaListRow) {
        Row commentRow = Row2ListUtil.buildRow(10, "commentLocal", "\t意\t\t见\t", oaListRow.getValue("commentLocal"));
        rows.add(commentRow);

        if ("1".equals(oaListRow.getValue("YueBi"))) {
            Row lastRow = Row2ListUtil.buildRow(6, "YueBi", "完成", "");
            rows.add(lastRow);
        } else {
            Row lastRow = Row2ListUtil.buildRow(6, "selFinish", "完成", "");
            rows.add(lastRow);
        }
        if ("1".equals(oaListRow.getValue("sendback"))) {
            // When send-back is allowed, hold and send-back share one type 3 row, and the click
            // listener separates them by its "value".
            Row endRow = Row2ListUtil.buildRowWithCn2(3, "暂存", "退回", "sel", "");
            rows.add(endRow);
        } else {
            Row lastRow = Row2ListUtil.buildRow(6, "sel", "暂存", "");
            rows.add(lastRow);
        }
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.car_lv);
        topicView = (TextView) view.findViewById(R.id.tv_topic);
        topicView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored, so the opinion stays unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //常用批语返回
            case 984:
                String typicalComment = data.getStringExtra("typicalComment");
                // The current opinion is read from the display rows and the chosen phrase is
                // appended after one space; e.g. "A" plus "B" gives "A B", and an empty opinion
                // gives " B".
                String comment = getRowValue("commentLocal");
                String toSave = comment + " " + typicalComment;
                currentRow.setValue("commentLocal", toSave);
                // Rows and adapter are rebuilt so the opinion field shows the combined text.
                fillRows(currentRow);
                bindAdapter();
                break;
        }
    }


    /**
     * On confirm it rechecks the network, marks currentRow with state "req" and the current time
     * in lastDealTime, and saves oalist before submitting, so the marker is stored even if the
     * request later fails.
     */
    public void showConfirmDialog(final String operation, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (NetTools.isNetworkAvailable(getActivity())) {
                    //写入行，锁定这条记录的操作
                    currentRow.setValue("state", "req");
                    long currentTime = System.currentTimeMillis();
                    currentRow.setValue("lastDealTime", currentTime + "");
                    listTable.save();

                    //提交
                    submitRow(operation, currentRow);
                } else {
                    Toast.makeText(getActivity(), "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 用户提交了一行: 提交到服务器
     */
    private void submitRow(String actCode, Row row) {
        // A null row returns quietly, with no message to the user.
        if (row == null) {
            return;
        }

        sendRow(adocId, actCode, row);
    }

    /**
     * Works in three stages: on the calling thread it checks the network and builds the request
     * row; a first worker thread logs in and clears cached rows; a nested worker thread sends the
     * action and handles the reply. The wait hint at the end appears as soon as the first thread
     * starts, before any reply.
     */
    private void sendRow(String adocId, String actCode, final Row rowToSubmit) {
        if (!NetTools.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();//网络错误
            return;
        }

        final Row request = OAHandlerUtil1.createSubmitRow(adocId, actCode, MyApplication.attachmentCode, rowToSubmit.getValue("commentLocal"), rowToSubmit);
        // primaryKey is set here and again after login, both times from currentRow.
        request.setValue("primaryKey", currentRow.getValue("primaryKey"));
        //登入并获取sessionId
        final OALogin oaLogin = new OALogin();
        final NetAndData netAndData = new NetAndData();
        final Context appContext = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sessionIdOfRandom = oaLogin.loginAlternate();//直接获取sessionId
                // If login yields no session id, nothing is sent and an error message is shown.
                if (sessionIdOfRandom != null) {
                    // Cleared before the request threads start, so that a quick reply is not dropped with them.
                    clearCachedRows();

                    request.setValue("sessionId", sessionIdOfRandom);
                    request.setValue("primaryKey", currentRow.getValue("primaryKey"));

                    // The stored "myUserUrl" preference is used, falling back to
                    // MyApplication.userUrl when it is absent.
                    String preUserUrl = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
                    // With userHost set, the stored user URL goes into the request; otherwise the
                    // service address is first fetched from the server by MAC address.
                    if (MyApplication.userHost != null && !MyApplication.userHost.equals("")) {
                        request.setValue("url", preUserUrl);

                        // The request row is prefixed with the set and table names, joined by
                        // Separator.section.
                        final String oaActionPath = "OASET1" + Separator.section + "oaaction" + Separator.section + request.rowStr;
                        final Row oaActionRow = new Row(oaActionPath);
                        //请求行
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //发送请求
                                String result = new NetAndData().sendRow(oaActionRow, InfoType.OAction);
                                // A null reply ends the thread with no toast and no broadcast.
                                if (result == null) {
                                    return;
                                }
                                // Replies are classified by substring in this order: error text is
                                // shown as received, a "远程" reply shows a fixed
                                // service-unavailable message, a session-expired reply only
                                // triggers a fresh login without resending, and anything else is
                                // parsed as the returned row.
                                if (result.contains("错误")) {
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = result;
                                    messageHandler.sendMessage(message);
                                } else if (result.contains("远程")) {
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = "OA服务不可用，正在紧急处理中…";
                                    messageHandler.sendMessage(message);
                                } else if (result.contains("会话失效")) {
                                    oaLogin.loginAlternateFromRow();
                                } else {
                                    final Row rowReturn = new Row(result);
                                    final Tbl oaActionTbl = MyApplication.oaSet1.getTable("oaaction");
                                    if (oaActionTbl.rows.size() == 0) {
                                        oaActionTbl.load();
                                    }
                                    // 如果没有错误信息，则更新本地以及通知下一步
                                    if (TextUtils.isEmpty(rowReturn.getValue("ErrInfo"))) {
                                        rowReturn.setValue("state", "");
                                        rowReturn.setValue("lastDealTime", "");

                                        oaActionTbl.addRow(rowReturn);
                                        oaActionTbl.save();
                                        ServiceHelper.handleFlowPrompt(rowReturn);
                                    }
                                    //广播 刷新待办
                                    broadcastIntent.setAction("iHN.chng.com.cn.OA_Handle");
                                    broadcastIntent.putExtra("rowStr", rowReturn.rowStr);
                                    broadcastIntent.putExtra("rowid1", rowReturn.getValue("rowid1"));
                                    // Sent through the application context captured before the
                                    // thread started, so it does not call the fragment's
                                    // getActivity.
                                    appContext.sendBroadcast(broadcastIntent);

                                }
                            }
                        }).start();

                    } else {
                        final String usefulStr = "H14" + Separator.section + "h14";
                        Msgobj usefulMsgobj = new Msgobj();
                        usefulMsgobj.type = InfoType.GetRowByMac;
                        usefulMsgobj.content = usefulStr;

                        // Blocking call on the worker thread; the reply is parsed as a row and its
                        // "url" column supplies the host.
                        final String usefulResult = netAndData.sendMessage(usefulMsgobj, MyApplication.macAddress);
                        final Row usefulRow = new Row(usefulResult);
                        String url = usefulRow.getValue("url");

                        //拼接OA服务地址
                        String urlIP = "http://" + url + ":9000/emobileservices.do";
                        request.setValue("url", urlIP);

                        final String oaActionPath = "OASET1" + Separator.section + "oaaction" + Separator.section + request.rowStr;
                        final Row oaActionRow = new Row(oaActionPath);
                        //请求行
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //发送请求
                                String result = new NetAndData().sendRow(oaActionRow, InfoType.OAction);
                                if (result == null) {
                                    return;
                                }
                                if (result.contains("错误")) {
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = result;
                                    messageHandler.sendMessage(message);
                                } else if (result.contains("远程")) {
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = "OA服务不可用，正在紧急处理中…";
                                    messageHandler.sendMessage(message);
                                } else if (result.contains("会话失效")) {
                                    oaLogin.loginAlternateFromRow();
                                } else {
                                    final Row rowReturn = new Row(result);
                                    final Tbl oaActionTbl = MyApplication.oaSet1.getTable("oaaction");
                                    if (oaActionTbl.rows.size() == 0) {
                                        oaActionTbl.load();
                                    }
                                    // 如果没有错误信息，则更新本地以及通知下一步
                                    if (TextUtils.isEmpty(rowReturn.getValue("ErrInfo"))) {
                                        rowReturn.setValue("state", "");
                                        rowReturn.setValue("lastDealTime", "");

                                        oaActionTbl.addRow(rowReturn);
                                        oaActionTbl.save();
                                        ServiceHelper.handleFlowPrompt(rowReturn);
                                    }
                                    //广播 刷新待办
                                    broadcastIntent.setAction("iHN.chng.com.cn.OA_Handle");
                                    broadcastIntent.putExtra("rowStr", rowReturn.rowStr);
                                    broadcastIntent.putExtra("rowid1", rowReturn.getValue("rowid1"));
                                    appContext.sendBroadcast(broadcastIntent);
                                }
                            }
                        }).start();
                    }
                } else {
                    // A null session id means nothing is sent; the failure text reaches the main
                    // thread through messageHandler.
                    Message message = messageHandler.obtainMessage();
                    message.what = 1;
                    message.obj = "登录失败，请稍后重试";
                    messageHandler.sendMessage(message);
                }
            }
        }).start();

        Toast.makeText(getActivity(), getString(R.string.oa_wait_hint), Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the oaaction and actiontreedep rows keyed by adocId and empties docTable; each table
     * is saved only if something was removed from it.
     */
    private void clearCachedRows() {
        // 本地删除行
        Row row = actionTable.rowMap.get(adocId);
        if (row != null) {
            row.delete();
            actionTable.save();
        }
        row = treeDepTable.rowMap.get(adocId);
        if (row != null) {
            row.delete();
            treeDepTable.save();
        }

        // Both rows and rowMap are cleared, so lookups by key and iteration over rows stay
        // consistent.
        if (docTable.rows.size() > 0) {
            docTable.rows.clear();
            docTable.rowMap.clear();
            docTable.save();
        }
    }

    // 在主线程显示子线程发来的提示
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The null context check skips the toast when the fragment is no longer attached.
            if (msg.what == 1 && getContext() != null) {
                String message = (String) msg.obj;
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //执行界面重新加载
    public void reload(){
        loadData();
        bindAdapter();
    }

}
