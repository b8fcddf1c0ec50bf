/*
 * Shows one OA item's document details as a list and, in comment mode, lets the user write an
 * opinion, save a draft locally, or submit a finish or send-back action to the server. The
 * arguments pick the item by row id, or pass it as a row string. loadData finds the item in oalist
 * and loads the action, dependency and per-document tables; buildRows turns the item's fields into
 * display rows, and setupList binds them to the adapter. Child clicks go to saveDraft, to
 * confirmAction, which gates the confirm dialog, or to the typical-words screen, whose result is
 * appended to the comment. On confirm, submitToServer clears the cached pending data for the
 * document, logs in on a background thread, sends the action, stores the returned action row and
 * broadcasts it.
 */
package com.example.netvmeet.oldOA.fragment;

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
import com.example.netvmeet.oldOA.activity.OAHandlerUtil;
import com.example.netvmeet.oldOA.activity.TypicalWordsActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class OAContentConfigFragment extends Fragment {

    private ListView listView;
    private TextView topicView;
    private CarDetailContentAdapter adapter;

    /**
     * rowId comes from the arguments. docId is read from the current row's adocid field and keys
     * the pending-action lookups and the per-document table.
     */
    private String rowId, docId;
    private Tbl actionTable;
    private Tbl listTable;
    private Row currentRow;
    /**
     * Display rows built from currentRow. buildRows clears this list in place rather than
     * replacing it, and setupList hands it to each new adapter.
     */
    private ArrayList<Row> rows;
    private Tbl treeDepTable;
    private Tbl docTable;

    /**
     * Set from the flag argument. When true, buildRows appends the comment row, the finish row and
     * the draft or send-back row.
     */
    public boolean commentMode;

    /**
     * Created in the constructor with no looper argument, so it runs on the thread that constructs
     * the fragment. The worker threads post what == 1 messages whose obj is the text to toast.
     */
    private Handler messageHandler;
    private Intent broadcastIntent;
    /**
     * Row string passed in the arguments, used to build currentRow only when rowId is not found in
     * oalist.
     */
    private String rowListStr;
    private boolean dataLoaded = false;
    LoginBean loginBean = null;

    public OAContentConfigFragment() {

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The context check skips the toast once the fragment is detached, because
                // getContext then returns null.
                if (msg.what == 1 && getContext() != null) {
                    String err = (String) msg.obj;
                    Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read here, before onCreateView, because loadData depends on rowId and
        // rowListStr.
        readArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_review_detail, null);

        // Order matters: initViews must find the ListView before setupList binds to it, and
        // loadData must fill rows before the adapter is created.
        initViews(view);
        loadData();
        setupList();
        return view;
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        // Expects arguments holding rowid1, flag and rowOAListStr; getArguments is used without a
        // null check.
        rowId = arguments.getString("rowid1");
        commentMode = arguments.getBoolean("flag");
        rowListStr = arguments.getString("rowOAListStr");

    }

    private void setupList() {
        adapter = new CarDetailContentAdapter(getActivity(), rows);
        listView.setAdapter(adapter);
        // The row type set through Row2ListUtil decides what a click does: 6 for single buttons
        // keyed by preCol, 3 for the two-choice draft or send-back row, and 10 for the comment
        // row. Field rows of type 0 match no case and do nothing.
        adapter.setChildClickListener(new ChildClickListener() {
            @Override
            public void onChildClick(int groupPosition) {
                Row row = rows.get(groupPosition);
                String type = row.getValue("type");
                switch (type) {
                    case "6": //完成 or 暂存
                        String preCol = row.getValue("preCol");
                        // YueBi and selFinish come from addActionRows, depending on the item's
                        // YueBi flag. Both show the same prompt text and differ only in the action
                        // name that is sent.
                        if (preCol.equals("YueBi")) {
                            confirmAction("YueBi", "\u60a8\u786e\u8ba4\u8981\u201c\u5b8c\u6210\u201d\u5e76\u63d0\u4ea4\u5417\uff1f");
                        } else if (preCol.equals("selFinish")) {
                            confirmAction("HoldComplete", "\u60a8\u786e\u8ba4\u8981\u201c\u5b8c\u6210\u201d\u5e76\u63d0\u4ea4\u5417\uff1f");
                        } else if (preCol.equals("sel")) {
                            // sel with type 6 is the lone draft button, shown when send-back is
                            // not allowed.
                            saveDraft();
                        }

                        break;
                    case "3":  //暂存 or 退回
                        String value = row.getValue("value");
                        // For the two-choice row, the value stored by the adapter picks the
                        // choice: 1 saves a draft, 0 asks to send back, and any other value does
                        // nothing.
                        if (value.equals("1")) {  //暂存
                            saveDraft();
                        } else if (value.equals("0")) { //退回
                            confirmAction("SendBack", "\u60a8\u786e\u8ba4\u8981\u201c\u9000\u56de\u201d\u5e76\u63d0\u4ea4\u5417\uff1f");
                        }

                        break;

                    case "10": //典型意见
                        Intent intent = new Intent(getActivity(), TypicalWordsActivity.class);
                        // The item's row string goes to the typical-words screen. Its reply comes
                        // back to onActivityResult under request code 0x3d8.
                        intent.putExtra("rowStr", currentRow.rowStr);
                        startActivityForResult(intent, 0x3d8);
                        break;
                }


            }
        });

        // Typed comment text is copied into currentRow's commentLocal on every change, so a draft
        // save or a submit picks up the latest text without reading the view.
        adapter.setTextChangeListener(new AfterTextChangedListener() {
            @Override
            public void onAferTextChanged(Row row, String msg) {
                String preCol = row.getValue("preCol");
                if (preCol.equals("commentLocal")) {
                    currentRow.setValue("commentLocal", row.getValue("value"));

                }
            }
        });


    }

    //暂存
    private void saveDraft() {
        // A draft is only written to the local oalist table, including the commentLocal text;
        // nothing is sent to the server.
        listTable.addRow(currentRow);
        listTable.save();
        Toast.makeText(getActivity(), "\u6682\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
    }

    /**
     * @param action  需要传的服务器端的动作
     * @param message 弹框的提示信息
     */
    private void confirmAction(String action, String message) {
        // Offline stops here with a toast. Online, OAHandlerUtil.isDealExpired checks the pending
        // action stored under docId against the current time. When it refuses, notifyBusy deals
        // with that action and no dialog is shown.
        boolean result = NetTools.isNetworkAvailable(getActivity());
        // now stays 0 offline, where it is not used. Online, the same timestamp goes to both
        // isDealExpired and notifyBusy, so they agree on the time.
        long now = 0;
        if (result) {
            now = System.currentTimeMillis();
            if (!OAHandlerUtil.isDealExpired(currentRow, actionTable.rowMap.get(docId), now)) {
                OAHandlerUtil.notifyBusy(getActivity(), currentRow, actionTable.rowMap.get(docId), now, false);
            } else

                showConfirmDialog(action, message);
        } else

            Toast.makeText(getActivity(), getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the value of the first display row whose preCol equals key. It returns an empty
     * string for an empty key or when no row matches; onActivityResult uses it to read the comment
     * row.
     */
    private String getRowValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String value = "";
        for (Row r : rows) {
            if (key.equals(r.getValue("preCol"))) {
                value = r.getValue("value");
                break;
            }
        }

        return value;

    }

    //OA原文详情
    private void loadData() {
        //Oa_action表
        actionTable = MyApplication.oaSet.getTable("oaaction");
        // Tables are shared through MyApplication.oaSet. Each one is loaded from storage only when
        // it holds no rows in memory, so repeated calls reuse what is already cached.
        if (actionTable.rows.size() == 0) {
            actionTable.load();
        }

        //OA_List表
        listTable = MyApplication.oaSet.getTable("oalist");
        if (listTable.rows.size() == 0) {
            listTable.load();
        }

        // When rowId is not in oalist and no row string was passed, the method returns before
        // docId, the other tables and the rows are set up.
        currentRow = listTable.rowMap.get(rowId);
        if (currentRow == null && TextUtils.isEmpty(rowListStr)) {
            return;
        }

        // A row built from the argument string is not added to oalist here; saveDraft adds it when
        // a draft is saved.
        if (null == currentRow && !TextUtils.isEmpty(rowListStr)) {
            currentRow = new Row(rowListStr);
        }

        // adocid keys the document: the action lookup, the dependency lookup and the per-document
        // table all use it.
        docId = currentRow.getValue("adocid");  //原文Id

        treeDepTable = MyApplication.oaSet.getTable("actiontreedep");  //动作依赖关系树表
        if (treeDepTable.rows.size() == 0) {
            treeDepTable.load();
        }

        docTable = MyApplication.oaSet.getTable(docId);  //原文对应的表
        // A document with no table in oaSet gets one from ServiceHelper.getOrCreateTable, which is
        // then loaded if it is empty.
        if (docTable == null) {
            docTable = ServiceHelper.getOrCreateTable(docId);
        }
        if (docTable.rows.size() == 0) {
            docTable.load();
        }
        buildRows(currentRow);//构造
        // The intent is created once here and reused by the worker threads, which set its action
        // and extras before each broadcast.
        broadcastIntent = new Intent("com.example.netvmeet.msgList.MsgMain");

    }

    private void buildRows(Row currentRow) {
        // Reusing the list keeps the same instance across rebuilds from refresh and
        // onActivityResult.
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            rows.clear();
        }
        if (null != currentRow) {
            // The LWDW and QFR rows are added only when the key followed by Separator.keyValue
            // appears in the raw row string, so an item without those fields shows no empty line
            // for them.
            if (currentRow.rowStr.contains("LWDW" + Separator.keyValue)) {
                Row lwdwRow = Row2ListUtil.buildRow(0, "LWDW", "\u6765\u6587\u5355\u4f4d", currentRow.getValue("LWDW"));
                rows.add(lwdwRow);
            }
            if (currentRow.rowStr.contains("QFR" + Separator.keyValue)) {
                Row qfrRow = Row2ListUtil.buildRow(0, "QFR", "\t\u7b7e\u53d1\u4eba\t", currentRow.getValue("QFR"));
                rows.add(qfrRow);

            }

            // keys and names are parallel arrays, and the int array gives each entry type 0, a
            // plain display row that has no click action in setupList.
            String[] keys = new String[]{"zhubanbumen", "ZSDW", "chaosongdanwei", "nigaoren", "shijian", "nodename", "proname"};
            String[] names = new String[]{"\u4e3b\u529e\u90e8\u95e8", "\u4e3b\u9001\u5355\u4f4d", "\u6284\u9001\u5355\u4f4d", "\t\u62df\u7a3f\u4eba\t", "\t\u65e5\t\t\u671f\t", "\u8282\u70b9\u540d\u79f0", "\u5f85\u529e\u7c7b\u578b"};
            rows.addAll(Row2ListUtil.buildRowsFromArrays(currentRow, keys, names, new int[]{0, 0, 0, 0, 0, 0, 0}));

            //评论状态下,增加以下条目
            if (commentMode) {
                // Passes the field rather than the parameter. Both refer to the same row when
                // buildRows is called from loadData or onActivityResult.
                addActionRows(this.currentRow);
            }

        }
    }

    private void addActionRows(Row currentRow) {

        // The type 10 comment row is prefilled from commentLocal, so a saved draft or an appended
        // typical comment shows again after a rebuild.
        Row localCommentRow = Row2ListUtil.buildRow(10, "commentLocal", "\t\u610f\t\t\u89c1\t", currentRow.getValue("commentLocal"));
        rows.add(localCommentRow);

        // The YueBi flag decides which finish action is sent later: YueBi when the flag is 1,
        // otherwise HoldComplete through selFinish. Both rows carry the same label.
        if ("1".equals(currentRow.getValue("YueBi"))) {
            Row acti = Row2ListUtil.buildRow(6, "YueBi", "\u5b8c\u6210", "");
            rows.add(acti);
        } else {
            Row act = Row2ListUtil.buildRow(6, "selFinish", "\u5b8c\u6210", "");
            rows.add(act);
        }

        // With sendback set to 1, a two-choice type 3 row offers draft and send back; otherwise
        // only a type 6 draft button is shown.
        if ("1".equals(currentRow.getValue("sendback"))) {  //是否可"退回"
            Row select = Row2ListUtil.buildRowWithCn2(3, "\u6682\u5b58", "\u9000\u56de", "sel", "");
            rows.add(select);
        } else {
            Row select = Row2ListUtil.buildRow(6, "sel", "\u6682\u5b58", "");
            rows.add(select);
        }
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.car_lv);
        topicView = (TextView) view.findViewById(R.id.tv_topic);
        topicView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the comment unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0x3d8:
                // Example: an existing comment abc plus a picked text xyz gives abc xyz. With no
                // existing comment, getRowValue returns an empty string and the result starts with
                // a space.
                String typicalComment = data.getStringExtra("typicalComment");
                String oldValue = getRowValue("commentLocal");
                String newValue = oldValue + " " + typicalComment;
                currentRow.setValue("commentLocal", newValue);
                // Rows and the adapter are rebuilt so that the comment row shows the appended
                // text.
                buildRows(currentRow);
                setupList();
                break;

            default:
                break;
        }
    }

    /**
     * @param action  动作(即上面服务器端的动作 : YueBi / HoldComplete "完成", SendBack 退回)
     * @param message 弹框的提示信息
     */
    public void showConfirmDialog(final String action, final String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message);
        alert.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The network is checked again on confirm, because the connection can change while
                // the dialog is open.
                boolean result = NetTools.isNetworkAvailable(getActivity());
                if (result) {
                    // The request state and time are saved to oalist before sending. currentRow
                    // and the current time are what confirmAction later passes to isDealExpired.
                    currentRow.setValue("state", "req");
                    currentRow.setValue("lastDealTime", System.currentTimeMillis() + "");
                    listTable.save();//添加进去之后就提交一下
                    submit(action, currentRow);

                } else {
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u5f53\u524d\u7684\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();

    }

    private void submit(String actName, Row actionRow) {
        if (actionRow == null) {
            return;
        }
        submitToServer(docId, actName, actionRow);
    }

    //提交到服务器
    private void submitToServer(String docId, String action, Row listRow) {
        Row param;
        if (NetTools.isNetworkAvailable(getActivity())) {
            // buildActionRow receives the document id, the action name,
            // MyApplication.attachmentCode, the comment text and the list row.
            param = OAHandlerUtil.buildActionRow(docId, action, MyApplication.attachmentCode, listRow.getValue("commentLocal"), listRow);
        } else {
            Toast.makeText(getActivity(), getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // primaryKey is copied from currentRow here and set again on the worker thread after
        // login.
        param.setValue("primaryKey", currentRow.getValue("primaryKey"));
        final Row actionRow = param;
        final OALogin oaLogin = new OALogin();
        final NetAndData nad = new NetAndData();
        // The application context is taken on the UI thread, so the later broadcast does not
        // depend on the fragment's activity.
        final Context appContext = getActivity().getApplicationContext();
        // Cleared before the send starts, so that a quick reply is not cleared with it.
        clearPending();
        new Thread(new Runnable() {
            public void run() {
                //登录获取到SessionId
                String sessionId = oaLogin.login();
                // A null session id ends the thread: nothing is sent and no toast is shown.
                if (sessionId != null) {
                    actionRow.setValue("sessionId", sessionId);
                    actionRow.setValue("primaryKey", currentRow.getValue("primaryKey"));
                    // The direct path is taken when MyApplication.userHost is non-empty, but the
                    // address it sends to is the myUserUrl preference, which defaults to
                    // MyApplication.userUrl.
                    String host = MyApplication.globalPref.getString("myUserUrl", MyApplication.userUrl);
                    //有用户单独的地址时直接发送
                    if (MyApplication.userHost != null && !MyApplication.userHost.equals("")) {
                        actionRow.setValue("url", host);
                        // The server expects the action wrapped as OASET, then the table name
                        // oaaction, then the row string, joined by Separator.section.
                        final String userMessageStr = "OASET" + Separator.section + "oaaction" + Separator.section + actionRow.rowStr;
                        final Row userRow = new Row(userMessageStr);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NetAndData netAndData = new NetAndData();
                                // sendRow runs on its own thread. A null reply ends that thread
                                // with no message.
                                String userStrOfAction = netAndData.sendRow(userRow, InfoType.OAction);
                                if (userStrOfAction == null) {
                                    return;
                                }
                                // Replies are matched by substring in this order. The first marker
                                // string toasts the reply itself, and the second toasts a fixed
                                // notice. The third calls oaLogin.loginFromRow without resending.
                                // Anything else is parsed as the returned action row.
                                if (userStrOfAction.contains("\u9519\u8bef")) {
                                    //提示错误
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = userStrOfAction;
                                    messageHandler.sendMessage(message);
                                } else if (userStrOfAction.contains("\u8fdc\u7a0b")) {
                                    //提示错误
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = "OA\u670d\u52a1\u4e0d\u53ef\u7528\uff0c\u6b63\u5728\u7d27\u6025\u5904\u7406\u4e2d\u2026";
                                    messageHandler.sendMessage(message);
                                } else if (userStrOfAction.contains("\u4f1a\u8bdd\u5931\u6548")) {
                                    oaLogin.loginFromRow();
                                } else {
                                    //保存服务器返回的Action
                                    Row actionRowReturn = new Row(userStrOfAction);
                                    Tbl actionTbl = MyApplication.oaSet.getTable("oaaction");
                                    if (actionTbl.rows.size() == 0) {
                                        actionTbl.load();
                                    }
                                    // The returned action is stored, and flow prompts are handled,
                                    // only when ErrInfo is empty; its state and lastDealTime are
                                    // blanked first. The broadcast below is sent in either case.
                                    if (TextUtils.isEmpty(actionRowReturn.getValue("ErrInfo"))) {
                                        actionRowReturn.setValue("state", "");
                                        actionRowReturn.setValue("lastDealTime", "");
                                        actionTbl.addRow(actionRowReturn);
                                        actionTbl.save();
                                        ServiceHelper.handleFlowPrompt(actionRowReturn);
                                    }

                                    // The broadcast carries the returned row string and its rowid1
                                    // to receivers of this action.
                                    broadcastIntent.setAction("iHN.chng.com.cn.OA_Handle");
                                    broadcastIntent.putExtra("rowStr", actionRowReturn.rowStr); //行的字符串
                                    broadcastIntent.putExtra("rowid1", actionRowReturn.getValue("rowid1"));
                                    appContext.sendBroadcast(broadcastIntent);

                                }

                            }
                        }).start();
                    } else {//表示走分发系统.

                        // Without a user host, the server address is requested from the
                        // distribution system: a GetRowByMac message for H14 is sent with this
                        // device's MAC address. sendMessage returns the reply string, so it runs
                        // synchronously on this worker thread.
                        String urlMsg = "H14" + Separator.section + "h14";
                        Msgobj urlMsgobj = new Msgobj();
                        urlMsgobj.type = InfoType.GetRowByMac;
                        urlMsgobj.content = urlMsg;
                        //1.通过分发系统获取到服务器的Ip
                        String url = nad.sendMessage(urlMsgobj, MyApplication.macAddress);
                        Row row_url = new Row(url);

                        String urlhost = "http://" + row_url.getValue("url") + ":" + "9000" + "/emobileservices.do";
                        actionRow.setValue("url", urlhost);
                        final String str_row = "OASET" + Separator.section + "oaaction" + Separator.section + actionRow.rowStr;
                        final Row row_row = new Row(str_row);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NetAndData netAndData = new NetAndData();
                                //2.把Action发送到服务器.
                                String result = netAndData.sendRow(row_row, InfoType.OAction);
                                if (result == null) {
                                    return;
                                }

                                if (result.contains("\u9519\u8bef")) {
                                    //提示错误
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = result;
                                    messageHandler.sendMessage(message);
                                } else if (result.contains("\u8fdc\u7a0b")) {
                                    //提示错误
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = "OA\u670d\u52a1\u4e0d\u53ef\u7528\uff0c\u6b63\u5728\u7d27\u6025\u5904\u7406\u4e2d\u2026";
                                    messageHandler.sendMessage(message);
                                } else if (result.contains("\u4f1a\u8bdd\u5931\u6548")) {
                                    oaLogin.loginFromRow();
                                } else {
                                    //新的Action
                                    Row actionRowReturn = new Row(result);
                                    Tbl actionTbl = MyApplication.oaSet.getTable("oaaction");
                                    if (actionTbl.rows.size() == 0) {
                                        actionTbl.load();
                                    }
                                    if (TextUtils.isEmpty(actionRowReturn.getValue("ErrInfo"))) {
                                        actionRowReturn.setValue("state", "");
                                        actionRowReturn.setValue("lastDealTime", "");
                                        actionTbl.addRow(actionRowReturn);
                                        actionTbl.save();
                                        ServiceHelper.handleFlowPrompt(actionRowReturn);
                                    }
                                    broadcastIntent.setAction("iHN.chng.com.cn.OA_Handle");
                                    broadcastIntent.putExtra("rowStr", actionRowReturn.rowStr); //行的字符串
                                    broadcastIntent.putExtra("rowid1", actionRowReturn.getValue("rowid1"));
                                    appContext.sendBroadcast(broadcastIntent);
                                }
                            }
                        }).start();
                    }
                }
            }
        }).start();
        // This runs at once on the UI thread, without waiting for the server reply.
        Toast.makeText(getActivity(), getString(R.string.oa_wait_hint), Toast.LENGTH_SHORT).show();
    }


    /**
     * Removes cached state for docId: its pending action in oaaction, its entry in actiontreedep,
     * and all rows and map entries of the per-document table. Each table is saved only when
     * something was removed from it.
     */
    private void clearPending() {
        Row pending = actionTable.rowMap.get(docId);
        if (pending != null) {
            pending.delete();
            actionTable.save();
        }
        pending = treeDepTable.rowMap.get(docId);
        if (pending != null) {
            pending.delete();
            treeDepTable.save();
        }
        if (docTable.rows.size() > 0) {
            docTable.rows.clear();
            docTable.rowMap.clear();
            docTable.save();
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Reloads the tables and rows, then builds a new adapter. If loadData returns early, the
        // previous rows are shown again.
        loadData();
        setupList();
    }
}
