/*
 * Shows this device user's OA to-do list and keeps it in step with the stored oalist table. On
 * create it checks the oapwdlist row for this MAC and opens PwdDilogActivity when the row is
 * missing or its status is not "1"; a later result for that dialog schedules a list fetch. The
 * list arrives over the socket as an OAList reply and is merged with the cached oalist, where
 * known rowid1 values keep their cached row. The merged table is saved, swapped into
 * MyApplication.oaSet, and shown newest-first by updateListView. Manual refresh is throttled by
 * canRefresh, which is cleared for 10 seconds per request. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reloads the list on password, delete and OA actions.
 */
package com.example.netvmeet.oldOA.activity;

import android.app.NotificationManager;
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.oldOA.NetUtil;
import com.example.netvmeet.oldOA.adapter.OAListAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OA待办
 */
public class OAListActivity extends BaseActivity {
    /**
     * Created once, on the first load of a non-empty table, and reused after that. It shares the
     * rows list, so refilling rows and calling notifyDataSetChanged updates the view.
     */
    private OAListAdapter adapter;
    /**
     * After its first creation this list instance is only cleared and refilled, never replaced,
     * which the adapter depends on.
     */
    private ArrayList<Row> rows;
    private ListView listView;
    /**
     * Set by reloadTables. actionTbl is read by resolveRowState, so reloadTables must run
     * (onResume does this) before updateListView is first called.
     */
    private Tbl listTbl, tempTbl, actionTbl;
    private TextView emptyView;
    /**
     * Set and loaded by requestPassword. requestOaList reads its rowMap later without reloading
     * it.
     */
    private Tbl pwdTbl;
    private Tbl buttonsTbl;
    private OAActionReceiver receiver;
    private String fjbs;
    /**
     * Set when an item is tapped without a password record. It is true only if the list was empty
     * at that moment (isShowingAll).
     */
    private boolean needsPwdRetry;
    /**
     * Cleared by requestOaList. It becomes true again through message 402 or through the
     * receiver's fallback branch.
     */
    private boolean canRefresh = true;

    /**
     * Message 402 re-enables refresh. This handler also carries the delayed fetch posted in
     * onActivityResult, and onDestroy clears both.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 402) {
                canRefresh = true;
            }
        }
    };

    private String tag = "MySeOAList1Activity11";

    /**
     * On what == 2 it rebuilds rows from the oalist table and then notifies the adapter, so the
     * adapter must already exist by then.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                updateListView();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_empty);
        initViews();
        // The caller gets RESULT_OK unless the back button replaces it with 946.
        setResult(RESULT_OK);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification that was posted with id 10.
        notificationManager.cancel(10);
        registerReceivers();

        requestPassword();
        fjbs = getIntent().getStringExtra("fjbs");
    }

    /**
     * True while rows is empty, because getListMode returns "all" only then.
     */
    private boolean isShowingAll() {
        String listMode = getListMode();
        return listMode.equals("all");
    }

    /**
     * Reloads oapwdlist from storage on every call. It uses startActivityForResult with 294,
     * unlike the dialog launch in requestOaList.
     */
    private void requestPassword() {
        pwdTbl = MyApplication.oaSet.getTable("oapwdlist");
        pwdTbl.load();
        Row pwdRow = pwdTbl.rowMap.get(MyApplication.macAddress);

        if (pwdRow == null || !pwdRow.getValue("status").equals("1")) {
            Intent intent = new Intent(this, PwdDilogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 294);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.t_back:
                // Replaces the RESULT_OK set in onCreate, so the caller receives 946 with an
                // intent aimed at DaiBanActivity.
                setResult(946, new Intent(this, DaiBanActivity.class));
                break;
            case R.id.t_head:
                if (canRefresh) {
                    t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
                    Handler handler = new Handler();
                    // The refresh starts after 500 ms, which matches the duration of the rotation
                    // animation started just above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    }, 500);
                } else {
                    Toast.makeText(this, "您请求的次数过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * With no network a toast is shown and nothing is sent. Otherwise requestOaList runs whether
     * or not MyApplication.myRow is set.
     */
    private void refreshList() {
        boolean available = NetTools.isNetworkAvailable(this);
        if (!available) {
            Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        if (MyApplication.myRow == null) {
            requestOaList();
            return;
        }

        requestOaList();
    }

    /**
     * Uses the same status "1" password check as requestPassword, but through the cached pwdTbl
     * and a plain startActivity, so no delayed fetch follows the dialog. When userHost is empty,
     * this device's row is fetched first to get ws and fjbs; otherwise webServiceUrl and
     * attachmentCode are used directly.
     */
    private void requestOaList() {
        Row pwdRow = pwdTbl.rowMap.get(MyApplication.macAddress);
        if (pwdRow == null || !pwdRow.getValue("status").equals("1")) {
            Intent intent = new Intent(this, PwdDilogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        } else {
            String pwd = pwdRow.getValue("pwd");
            Row params = new Row();
            params.setValue("No", MyApplication.employeeNo);
            final NetAndData netAndData = new NetAndData();
            final String myUrl = MyApplication.webServiceUrl;
            if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
                String H14 = "H14" + Separator.section + "h14";
                final Msgobj msg = new Msgobj();
                msg.type = InfoType.GetRowByMac;
                msg.content = H14;
                // Runs on a new thread because netAndData.sendMessage returns the reply directly,
                // which would otherwise block the UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String recs = netAndData.sendMessage(msg, MyApplication.macAddress);
                        Row macrow = new Row(recs);
                        String ws = macrow.getValue("ws");
                        String fjbs = macrow.getValue("fjbs");
                        String MyUrl = "http://" + ws + "/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo";
                        params.setValue("url", MyUrl);
                        params.setValue("fjbs", fjbs);
                        // When ws is null nothing is sent and no toast appears, yet canRefresh is
                        // still cleared below.
                        if (ws != null) {
                            Msgobj msgS = new Msgobj();
                            msgS.type = InfoType.OAList;
                            msgS.content = params.rowStr;
                            SocketClient.getInstance().sendMessage(MyApplication.socketObj, msgS, new BytesResponseCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    String serverResponse = (String) obj;
                                    handleResponse(serverResponse);
                                }

                                public void handleResponse(String serverResponse) {
                                    Log.e("list", serverResponse + "===");
                                    // Checks run in this order: "远程" in the reply, then a blank
                                    // reply, then "URL", and anything else is parsed as the list.
                                    if (serverResponse.contains("远程")) {
                                        Toast.makeText(OAListActivity.this, "OA服务不可用，正在紧急处理中…", Toast.LENGTH_SHORT).show();
                                    } else if (serverResponse.trim().length() == 0 || serverResponse.equals("") || serverResponse == null) {
                                        Toast.makeText(OAListActivity.this, "列表获取失败", Toast.LENGTH_SHORT).show();
                                    } else if (serverResponse.contains("URL")) {
                                        Toast.makeText(OAListActivity.this, "url错误", Toast.LENGTH_SHORT).show();
                                    } else {
                                        handleListResponse(serverResponse);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } else {
                params.setValue("url", myUrl);
                params.setValue("fjbs", MyApplication.attachmentCode);
                Msgobj m = new Msgobj();
                m.type = InfoType.OAList;
                m.content = params.rowStr;
                SocketClient.getInstance().sendMessage(MyApplication.socketObj, m, new BytesResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        String serverResponse = (String) obj;
                        handleResponse(serverResponse);
                    }

                    public void handleResponse(String serverResponse) {
                        if (serverResponse.contains("远程")) {
                            Toast.makeText(OAListActivity.this, "OA服务不可用，正在紧急处理中…", Toast.LENGTH_SHORT).show();
                        } else if (serverResponse.trim().length() == 0 || serverResponse.equals("") || serverResponse == null) {
                            Toast.makeText(OAListActivity.this, "列表获取失败", Toast.LENGTH_SHORT).show();
                        } else if (serverResponse.contains("URL")) {
                            Toast.makeText(OAListActivity.this, "url错误", Toast.LENGTH_SHORT).show();
                        } else {
                            handleListResponse(serverResponse);
                        }
                    }
                });
            }
            // 10秒内不允许再次刷新
            canRefresh = false;
            // canRefresh is cleared as soon as the request is issued, before any reply arrives.
            // Message 402 restores it after 10 000 ms, and the receiver's fallback branch can
            // restore it sooner.
            handler.sendEmptyMessageDelayed(402, 10 * 1000);
        }
    }

    /**
     * 列表获取成功
     */
    private void handleListResponse(String serverResponse) {
        Row tempRow;
        Tbl oldTbl = MyApplication.oaSet.getTable("oalist");
        Tbl newTbl = new Tbl("oalist");
        newTbl.dbName = "OASET";
        hasNewRows = false;
        serverResponse = serverResponse.replace("OASET∈oalist∈", "");
        String[] tempStr = serverResponse.split("∮");
        for (String temp : tempStr) {
            if (temp.trim().length() == 0) {
                continue;
            }
            tempRow = new Row(temp);
            tempRow.tbl = oldTbl;
            String rowid1 = tempRow.getValue("rowid1");
            // 旧数据
            if (oldTbl.rowMap.containsKey(rowid1)) {
                Row oldRow = oldTbl.rowMap.get(rowid1);
                Row oldRow1 = new Row(oldRow.rowStr);
                newTbl.addRow(oldRow1);
            } else { // 新纪录
                newTbl.addRow(tempRow);
                hasNewRows = true;
            }
        }

        // Saving before the swap means the getTable and load in updateListView read the merged
        // rows.
        newTbl.save();
        MyApplication.oaSet.tables.remove(oldTbl);
        MyApplication.oaSet.tables.add(newTbl);

        updateListView();

        // The alert plays only when at least one rowid1 in the reply was not cached before.
        if (hasNewRows) {
            Util.playNotificationAlert(getApplicationContext());
        }
    }

    /**
     * Reset and set only within handleListResponse, and read there to decide on the alert.
     */
    private boolean hasNewRows = false;

    /**
     * From API 33 the receiver is registered as not exported. Older versions use the form with no
     * permission and a null handler.
     */
    private void registerReceivers() {
        receiver = new OAActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.OA");
        filter.addAction("iHN.chng.com.cn.OA_Handle");
        filter.addAction("iHN.chng.com.cn.daiban.delRow");
        filter.addAction("iHN.chng.com.cn.General.delRow");
        filter.addAction("iHN.chng.com.cn.OA_PWD");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, null, null);
        }
    }

    /**
     * True between onResume and onPause. It gates OA_PWD handling so the password dialog opens
     * only while this screen is in front.
     */
    private boolean isOnResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Tables are reloaded first because updateListView's resolveRowState reads actionTbl.
        reloadTables();
        updateListView();

        isOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isOnResume = false;
    }

    @Override
    protected void onStop() {
        // Checked before super.onStop. The warning toast appears when the app is no longer in the
        // foreground.
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Drops any pending 402 message and the delayed fetch from onActivityResult, so neither
        // runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only a non-empty state is rewritten. The oaaction row is looked up by adocid: no row gives
     * "req", an action state of "req" gives "req", and any other value gives "res". For example,
     * state "x" with an action state of "done" becomes "res". An empty state stays empty.
     */
    private String resolveRowState(Row row) {
        String state = row.getValue("state");
        if (!TextUtils.isEmpty(state)) {
            String rowid1 = row.getValue("adocid");
            Row tempRow = actionTbl.rowMap.get(rowid1);
            if (tempRow != null) {
                if (tempRow.getValue("state").equals("req")) {
                    state = "req";
                } else {
                    state = "res";
                }
            } else {
                state = "req";
            }
        }
        return state;
    }

    /**
     * Keeps table rows whose message is empty or "OK". It writes the resolved state into the table
     * row object itself, then reverses rows so the last table row shows first. The item listener
     * is attached only when the adapter is created.
     */
    private void updateListView() {
        listTbl = MyApplication.oaSet.getTable("oalist");
        listTbl.load();
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            rows.clear();
        }
        Row row;
        Row lastRow;
        String message;
        if (listTbl.rows.size() == 0) {
            // rows has already been cleared, so notifying the adapter shows the empty view.
            listView.setEmptyView(emptyView);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            for (Row tblRow : listTbl.rows) {
                row = tblRow;
                message = row.getValue("message");
                if (!TextUtils.isEmpty(message) && !row.getValue("message").equals("OK")) {
                    continue;
                }
                row.setValue("state", resolveRowState(row));

                rows.add(row);
            }

            reverseRows();
            if (adapter == null) {
                adapter = new OAListAdapter(this, rows);
                listView.setAdapter(adapter);
                setItemClickListener();
            } else {
                adapter.notifyDataSetChanged();
            }
            if (listTbl.rows.size() == 0) {
                listView.setEmptyView(emptyView);
                adapter.notifyDataSetChanged();
            }
            int size = listTbl.rows.size();
            if (size > 0) {
                lastRow = listTbl.rows.get(size - 1);
            }
        }
    }

    /**
     * Like requestOaList, but without the password check or throttling. The saved myUserWebServie
     * preference overrides webServiceUrl. It is called from the delayed task in onActivityResult.
     */
    private void fetchOaList() {
        final Row params = new Row();
        final NetAndData netAndData = new NetAndData();
        params.setValue("No", MyApplication.employeeNo);
        String eip = MyApplication.webServiceUrl;
        eip = MyApplication.globalPref.getString("myUserWebServie", eip);

        final String myUrl = eip;
        if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {
            String H14 = "H14" + Separator.section + "h14";
            final Msgobj msg = new Msgobj();
            msg.type = InfoType.GetRowByMac;
            msg.content = H14;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String recs = netAndData.sendMessage(msg, MyApplication.macAddress);
                    Row socketRow = new Row(recs);
                    String ws = socketRow.getValue("ws");
                    String fjbs = socketRow.getValue("fjbs");
                    params.setValue("fjbs", fjbs);
                    String MyUrl = "http://" + ws + "/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo";
                    params.setValue("url", MyUrl);
                    if (ws != null) {
                        sendOaListRequest(params);
                    }
                }
            }).start();
        } else {
            params.setValue("url", myUrl);
            params.setValue("fjbs", MyApplication.attachmentCode);
            sendOaListRequest(params);
        }
    }

    /**
     * Handles the reply the same way as requestOaList: service message, blank reply, URL error,
     * otherwise handleListResponse.
     */
    private void sendOaListRequest(Row params) {
        Msgobj m = new Msgobj();
        m.type = InfoType.OAList;
        m.content = params.rowStr;
        SocketClient.getInstance().sendMessage(MyApplication.socketObj, m, new BytesResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                String serverResponse = (String) obj;
                handleResponse(serverResponse);
            }

            public void handleResponse(String serverResponse) {
                if (serverResponse.contains("远程")) {
                    Toast.makeText(OAListActivity.this, "OA服务不可用，正在紧急处理中…", Toast.LENGTH_SHORT).show();
                } else if (serverResponse.trim().length() == 0 || serverResponse.equals("") || serverResponse == null) {
                    Toast.makeText(OAListActivity.this, "列表获取失败", Toast.LENGTH_SHORT).show();
                } else if (serverResponse.contains("URL")) {
                    Toast.makeText(OAListActivity.this, "url错误", Toast.LENGTH_SHORT).show();
                } else {
                    handleListResponse(serverResponse);
                }
            }
        });
    }

    private void reverseRows() {
        // 逆序显示
        Collections.reverse(rows);
    }

    /**
     * A tap passes the row's rowid1. With a password row present, OADetailActivity opens with
     * request code 293. Otherwise needsPwdRetry is recorded and the password dialog opens again.
     */
    private void setItemClickListener() {
        if (adapter == null) {
            return;
        }
        adapter.setListener(new StringResultListener() {
            @Override
            public void onStringResult(String rowid1) {
                boolean hasPwdRecord = OAHandlerUtil.hasPwdRecord();
                if (hasPwdRecord) {
                    Intent intent = new Intent(OAListActivity.this, OADetailActivity.class);
                    intent.putExtra("rowid1", rowid1);
                    startActivityForResult(intent, 293);
                } else {
                    needsPwdRetry = isShowingAll();
                    requestPassword();
                }
            }
        });
    }

    /**
     * OA_PWD is acted on only while resumed, and needsPwdRetry is recomputed only if it was
     * already set. daiban.delRow just refreshes the list. General.delRow reloads the tables first,
     * and only for OASET/oalist. The remaining actions, OA and OA_Handle, re-enable refresh and
     * refresh the list.
     */
    class OAActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
                if (isOnResume) {
                    if (needsPwdRetry) {
                        needsPwdRetry = isShowingAll();
                    }
                    requestPassword();
                }
            } else if ("iHN.chng.com.cn.daiban.delRow".equals(action)) {
                updateListView();
            } else if ("iHN.chng.com.cn.General.delRow".equals(action)) {

                String setName = intent.getStringExtra("setName");
                String tblName = intent.getStringExtra("tblName");
                if ("OASET".equals(setName) && "oalist".equals(tblName)) {
                    reloadTables();
                    updateListView();
                }
            } else {
                if (!canRefresh) {
                    canRefresh = true;
                }
                updateListView();
            }
        }
    }

    /**
     * Loads oalist, oasession, oalisttemp and oaaction from oaSet, and getbuttons from
     * oaActionSet.
     */
    private void reloadTables() {
        listTbl = MyApplication.oaSet.getTable("oalist");
        listTbl.load();

        MyApplication.oaSet.getTable("oasession").load();

        tempTbl = MyApplication.oaSet.getTable("oalisttemp");
        tempTbl.load();

        actionTbl = MyApplication.oaSet.getTable("oaaction");
        actionTbl.load();

        buttonsTbl = MyApplication.oaActionSet.getTable("getbuttons");
        buttonsTbl.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The OA broadcast sent on return from the detail screen is one of the actions this
        // activity's own receiver listens for, so it also re-enables refresh and reloads the list
        // before the badge update.
        if (requestCode == 293) {
            Intent intent = new Intent();
            intent.setAction("iHN.chng.com.cn.OA");
            this.sendBroadcast(intent);
            BadgeUtil.updateBadge(this);
        }

        // This runs whatever resultCode the dialog returned; the only gate is
        // MyApplication.oaLoggedIn.
        if (requestCode == 294) {
            // Runs 3000 ms later on the main thread (it shows a Toast), only when MyApplication.oaLoggedIn is set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyApplication.oaLoggedIn) {
                        boolean isZoneAvailable = NetUtil.isNetworkAvailable(OAListActivity.this);
                        if (!isZoneAvailable) {
                            Toast.makeText(OAListActivity.this, "当前网络不可以", Toast.LENGTH_SHORT).show();
                            listView.setEmptyView(emptyView);
                            return;
                        }

                        fetchOaList();
                    }
                }
            }, 3000);

        }
    }

    /**
     * t_back_text and t_head are not declared in this class, so they come from BaseActivity. The
     * list starts GONE, and t_head becomes the refresh control handled in onClick.
     */
    private void initViews() {
        t_back_text.setText("OA");
        listView = (ListView) findViewById(R.id.groupMember_list);
        emptyView = (TextView) findViewById(R.id.empty_tv);
        emptyView.setText(R.string.empty);
        listView.setEmptyView(emptyView);
        listView.setVisibility(View.GONE);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
    }

    /**
     * 获取列表类型
     */
    private String getListMode() {
        return rows.size() > 0 ? "add" : "all";
    }
}
