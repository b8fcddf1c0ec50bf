/*
 * Runs as a long-lived background Android service that keeps the socket connection open and turns
 * server pushes and socket-layer broadcasts into local table changes, downloads, notifications and
 * app-wide broadcasts. onCreate registers one SocketActionReceiver for server messages, file and
 * directory transfer results, connectivity changes and a self-rearming alarm, then fires the first
 * alarm and connects. Server messages are dispatched by msgType to user-state, data-row,
 * file-update, command, whiteboard-line and page handling. Chat rows that need a file first are
 * parked in MsgData.rowsByKey under the path the later download broadcast will report; that
 * broadcast takes them out again, saves them and shows the notice. OA to-do rows are rebuilt from
 * a socket reply, and their missing attachments are fetched by delayed tasks on a shared thread
 * pool.
 */
package com.example.netvmeet.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.PCLogConfirmActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.activity.WelActivity;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.activity.OAHandlerUtil;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.task.OACompareListAysnc;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DaiBanUtil;
import com.example.netvmeet.util.DataCleanManager;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.FileImageHelper;
import com.example.netvmeet.util.NoticeSendUtil;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.FileTool;
import com.fentara.netsocket.tool.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyServiceZHY extends Service {

    /**
     * scheduleAlarm builds these three alarm fields lazily and keeps them. The receiver reuses
     * alarmManager and alarmPendingIntent on each tick to arm the next one-shot alarm, so they
     * must stay set for the life of the service.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmPendingIntent;
    /**
     * Created and registered in onCreate and unregistered in onDestroy. Both calls must use this
     * same instance, or unregisterReceiver throws for an unknown receiver.
     */
    private BroadcastReceiver actionReceiver;
    private Intent alarmIntent;
    private Intent msgIntent;
    private final String tag = "MyServiceZHY";

    /**
     * Set to true each time processOaList schedules an attachment task for a new OA row. No code
     * shown here resets it.
     */
    private boolean attachTaskRunning = false;
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    /**
     * Passed as the id to every showNotificationWithId call here. Nothing shown changes it, so the
     * OA, notice and meeting notifications all pass id 0.
     */
    private int notifyId = 0;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate. START_STICKY asks the system to recreate the service
        // after it is killed, and that recreation runs onCreate again, which re-registers the
        // receiver and reconnects.
        return Service.START_STICKY;
    }

    /**
     * Receives every action registered in onCreate. Server messages are handled by msgType, and
     * each handled type returns. Other actions are then tested one after another; the checks are
     * independent ifs, and most branches return.
     */
    private class SocketActionReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread, like any receiver registered with registerReceiver. Blocking
         * socket replies are therefore read on separate threads, as in the OA branch of delrow.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("iHN.chng.com.cn.server".equals(intent.getAction())) {
                //根据action处理服务器发送的各种消息
                final MessageObj gObj = (MessageObj) intent.getExtras().getSerializable("MessageObj");
                if (gObj == null) {
                    return;
                }
                // Repeats are filtered for all types except user state. The string form of each
                // message is compared with the last one kept in mainPref under "lastRecive", and
                // an equal one is dropped. A failed preference read drops the message too.
                // User-state snapshots skip this check, so an unchanged status list still reaches
                // updateUserState.
                if (gObj.msgType != InfoType.getUserStat) {
                    try {
                        MyApplication.lastReceive = MyApplication.mainPref.getString("lastRecive", null);
                    } catch (Exception e) {

                        e.printStackTrace();
                        return;
                    }
                    //连续处理两条相同消息的情况
                    if (gObj.toString().equals(MyApplication.lastReceive)) {
                        return;
                    }
                    // commit writes synchronously, so the next broadcast, even one that arrives
                    // right after this, reads the new value and can be recognised as a repeat.
                    MyApplication.mainPrefEditor.putString("lastRecive", gObj.toString());
                    MyApplication.mainPrefEditor.commit();
                }

                //监控好友、周边人员变化状态
                if (gObj.msgType == InfoType.getUserStat) {
                    //gObj.content:macAdress1_0,macAdress2_0
                    updateUserState(gObj);
                    return;
                }
                //内容变化的实体对象
                if (gObj.msgType == InfoType.DataObj) {
                    // DataObj content is "set", section separator, "table", section separator,
                    // row; handleDataObj parses it and may park, store or announce the row.
                    handleDataObj(gObj);
                    return;
                }
                // handleFileUpdate expects "file§dir" content and starts one file download.
                if (gObj.msgType == InfoType.FileUpdate) {
                    handleFileUpdate(gObj);
                    return;
                }


                // Msg content is matched against a fixed list of command strings, tested in order.
                // Any other content that contains "@" is a "type@path" order. Content matching
                // none of them is ignored, and every Msg returns at the end of this block.
                if (gObj.msgType == InfoType.Msg) {
                    // Forced logout from another device. Reconnect is switched off while the MAC
                    // is reset to the placeholder and the registration flag is cleared in memory
                    // and in both preference files, then switched on just before the single
                    // connect call. That call therefore goes out with the placeholder MAC, and
                    // RegActivity is opened for re-registration.
                    if (gObj.content.equals("下线通讯")) {
                        SocketUtil.reconnectEnabled = false;
                        Toast.makeText(context, "您已在其他设备登录，如需继续使用该设备，请重新进行短信验证。", Toast.LENGTH_LONG).show();
                        Shared.isOnline = false;
                        MyApplication.macAddress = "FF-FF-FF-FF-FF-FF";
                        MyApplication.isCheckReg = false;
                        Shared.loadingDone = false;
                        MyApplication.socketObj.setMac("FF-FF-FF-FF-FF-FF");
                        MyApplication.globalPrefEditor.putString("myMac", MyApplication.macAddress);
                        MyApplication.globalPrefEditor.commit();
                        MyApplication.mainPrefEditor.putBoolean("isCheckReg", MyApplication.isCheckReg);
                        MyApplication.mainPrefEditor.commit();
                        // Must come after the identity fields are rewritten and before connect, so
                        // the reconnect uses the placeholder MAC written above.
                        SocketUtil.reconnectEnabled = true;
                        SocketUtil.connect(MyApplication.socketObj);
                        // NEW_TASK is required because the activity is started from a service or
                        // receiver context with no activity task. SINGLE_TOP avoids stacking a
                        // second copy if the screen is already on top.
                        Intent localIntent = new Intent(context, RegActivity.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(localIntent);
                    } else if (gObj.content.equals("上线请求") || gObj.content.equals("人资上线请求")) {
                        // Both login-request strings open the same confirmation screen. The raw
                        // content is passed in the "Ren" extra so the activity can tell the two
                        // requests apart.
                        Intent localIntent = new Intent(context, PCLogConfirmActivity.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        localIntent.putExtra("Ren", gObj.content);
                        startActivity(localIntent);
                    } else if (gObj.content.equals("SysUpdate")) {
                        //应用程序更新提示
                        Util.playNotificationAlert(getApplicationContext());

                        // The update flag is committed before the two update broadcasts are sent,
                        // so a receiver that reads the preference sees "update" set to true.
                        Util.showUpdateNotification(getApplicationContext(), "新版本更新通知");
                        //更新标识
                        MyApplication.mainPrefEditor.putBoolean("update", true);
                        MyApplication.mainPrefEditor.commit();
                        Intent intent1 = new Intent("iHN.chng.com.cn.Action_Update_App");
                        sendBroadcast(intent1);
                        Intent intent2 = new Intent("iHN.chng.com.cn.Action_Update_AppSrv");
                        sendBroadcast(intent2);
                    } else if (gObj.content.equals("PwdUpdate")) {//密码升级信息
                        // Only the gesture is written to preferences here. havePassword changes in
                        // memory alone, and the commit persists the gesture.
                        MyApplication.gesture = "1,2,3,5,7,8,9";
                        MyApplication.mainPrefEditor.putString("gesture", MyApplication.gesture);
                        MyApplication.havePassword = true;
                        MyApplication.mainPrefEditor.commit();
                    } else if (gObj.content.equals("SysLock")) {
                        // Copies the bundled "SysLock" asset into the user data directory as a
                        // marker file, then starts WelActivity in a new task. SysUnlock removes
                        // the same file.
                        FileTool.copyAsset(context, "SysLock", MyApplication.userDataDir + "SysLock", null);
                        Intent scanIntent = new Intent(getApplicationContext(), WelActivity.class);
                        scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(scanIntent);
                    } else if (gObj.content.equals("SysUnlock")) {
                        // Deletes the lock marker only if it exists, then broadcasts "SysUnlock"
                        // and shows a toast in every case.
                        File file = new File(MyApplication.userDataDir + "SysLock");
                        if (file.exists()) {
                            file.delete();
                        }
                        Intent unlockIntent = new Intent("SysUnlock");
                        sendBroadcast(unlockIntent);
                        Toast.makeText(getApplicationContext(), "您已被管理员解除锁定。", Toast.LENGTH_LONG).show();
                    } else if (gObj.content.contains("@")) {
                        //指令格式: 指令类型@路径
                        String orderType = gObj.content.split("@")[0];
                        // Orders are "type@path". Only the first two pieces of the split are read,
                        // so anything after a second "@" is ignored.
                        String dirName = gObj.content.split("@")[1];

                        // The delete broadcast carrying the path goes out first for every dele
                        // order. The local action then depends on the path: "root" sends a request
                        // to the server, a path containing "rootPwd" wipes the user data after a
                        // gesture check, and any other path deletes one entry under the user data
                        // directory.
                        if (orderType.equals("dele")) {
                            Intent delIntent = new Intent("iHN.chng.com.cndel");
                            delIntent.putExtra("path", dirName);
                            sendBroadcast(delIntent);

                            //含root的情况要特殊处理
                            if (dirName.equals("root")) {
                                // Builds a key-value row whose rowid1 is this device's MAC and
                                // which carries the current gesture and a fixed phone field. It is
                                // sent as a Msg on the pub path, and the reply is written back
                                // into gObj.content.
                                String content = "dele@nodeASrowid1" + Separator.keyValue
                                        + MyApplication.macAddress + Separator.field
                                        + "gesture" + Separator.keyValue + MyApplication.gesture + Separator.field
                                        + "Bphone" + Separator.keyValue + "13000000000";
                                GetDataInfo dataInfo = new GetDataInfo(
                                        content, InfoType.Msg, PathType.pub, MyApplication.socketObj.getHost(),
                                        MyApplication.socketObj.getPort(), MyApplication.socketObj, new StringCallback() {
                                            @Override
                                            public void onResult(String result) {
                                                gObj.content = result;
                                            }
                                        });

                                SocketUtil.requestData(dataInfo);

                            } else if (dirName.contains("rootPwd")) {
                                // The text from the first "Pwd" onward must equal "Pwd" plus the
                                // stored gesture. For example, "rootPwd1,5,9" with gesture "1,5,9"
                                // gives "Pwd1,5,9", which matches. Any other value leaves
                                // everything untouched.
                                if (dirName.substring(dirName.indexOf("Pwd")).equals("Pwd"+MyApplication.gesture)){
                                    // Removes the whole user data directory, both through FileTool
                                    // and through DataCleanManager. The steps after it repeat the
                                    // forced-logout reset: placeholder MAC, registration flag
                                    // cleared, reconnect, RegActivity.
                                    FileTool.deleteRecursive(new File(MyApplication.userDataDir));
                                    DataCleanManager.cleanDir(MyApplication.appContext, MyApplication.userDataDir);
                                    SocketUtil.reconnectEnabled = false;
                                    Toast.makeText(context, "远程内容擦除成功！", Toast.LENGTH_LONG).show();
                                    Shared.isOnline = false;
                                    MyApplication.macAddress = "FF-FF-FF-FF-FF-FF";
                                    MyApplication.isCheckReg = false;
                                    Shared.loadingDone = false;
                                    MyApplication.socketObj.setMac("FF-FF-FF-FF-FF-FF");
                                    MyApplication.globalPrefEditor.putString("myMac", MyApplication.macAddress);
                                    MyApplication.globalPrefEditor.commit();
                                    MyApplication.mainPrefEditor.putBoolean("isCheckReg", MyApplication.isCheckReg);
                                    MyApplication.mainPrefEditor.commit();
                                    SocketUtil.reconnectEnabled = true;
                                    SocketUtil.connect(MyApplication.socketObj);
                                    Intent localIntent = new Intent(context, RegActivity.class);
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(localIntent);
                                }
                            } else {
                                // The path comes from the server and is joined to the data
                                // directory, so it is deleted only if its canonical form stays
                                // inside that directory. "../x" or a symlink that leads out is
                                // left alone.
                                File target = new File(MyApplication.userDataDir + dirName);
                                if (isInsideUserDataDir(target)) {
                                    FileTool.deleteRecursive(target);
                                }
                            }
                        }
                        //updatedir@xx	更新指定文件夹下的文件
                        else if (orderType.equals("updatedir")) {
                            // Downloads the whole server folder dirName plus "/" into the user
                            // data directory, with pathType 1.
                            GetFileInfo info = new GetFileInfo(
                                    null, dirName + "/",
                                    MyApplication.userDataDir, null,
                                    MyApplication.socketObj.getHost(),
                                    MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
                            SocketUtil.downloadDirectory(info);

                        } else if (orderType.equals("updatedirlist")) {
                            // Only the exact path "DOCS\myDoc", which is one backslash at runtime,
                            // triggers the cloud-list refresh. Every other path is ignored.
                            if ("DOCS\\myDoc".equals(dirName)) {
                                Intent cloudIntent = new Intent("iHN.chng.com.cncloud_update");
                                sendBroadcast(cloudIntent);
                            }
                        } else if (orderType.equals("searchrow")) {

                            // Only searches that touch the group set send a broadcast. Other
                            // searchrow orders do nothing here.
                            if (dirName.contains("GROUPSET∈groups")) {
                                context.sendBroadcast(new Intent("iHN.chng.com.cnAction_searchRow_Groups"));
                            }
                        } else if (orderType.equals("updaterow")) {

                        } else if (orderType.equals("updatetbl")) {
                            // The section separator is turned into "/", and the first two pieces
                            // are read as the set and table names. For example, "BIZSET",
                            // separator, "vote" becomes "BIZSET/vote" and refreshes set BIZSET,
                            // table vote.
                            String dirName1 = dirName.replace(Separator.section, "/");
                            ServiceHelper.refreshLocalData(context, dirName1.split("/")[0], dirName1.split("/")[1]);
                        } else if (orderType.equals("updateset")) {

                            // Downloads the folder "Data/rows/" plus dirName, the row files of one
                            // set, into the user data directory.
                            GetFileInfo info = new GetFileInfo(
                                    null, "Data/rows/" + dirName,
                                    MyApplication.userDataDir, null,
                                    MyApplication.socketObj.getHost(),
                                    MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
                            SocketUtil.downloadDirectory(info);
                        } else if (orderType.equals("govpdf")) {
                            //跳ScrawlActivityPerPage2
                            Intent pdfIntent = new Intent();
                            // The page viewer opens only when "<userDataDir><dirName>/imgs"
                            // exists, is a directory and has at least one entry. Otherwise the
                            // same "empty" toast is shown.
                            File imgDir = new File(MyApplication.userDataDir + dirName + "/imgs");
                            if (imgDir.exists() && imgDir.isDirectory()) {
                                if (imgDir.listFiles().length > 0) {
                                    pdfIntent.setClass(getApplicationContext(), ScrawlActivityPerPage2.class);
                                    // The scrawl path is cleared before launch, and the viewer
                                    // gets the relative dirName as "path" with "vpdf" as its info
                                    // type.
                                    Shared.scrawlPath = "";
                                    pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    pdfIntent.putExtra("InfoType", "vpdf");
                                    pdfIntent.putExtra("path", dirName);
                                    pdfIntent.putExtra("flag", "VpdfActivity");
                                    startActivity(pdfIntent);

                                } else {
                                    Toast.makeText(getApplicationContext(), "该目录内没有内容", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "该目录内没有内容", Toast.LENGTH_SHORT).show();
                            }
                        } else if (orderType.equals("mergerow")) {
                            //set tblName rowid1 gwkey
                            String[] dirNames = dirName.split(Separator.section);
                            // Pieces after splitting on the section separator are index 1 the
                            // table and index 2 to 4 the mergeRow arguments, passed in the order
                            // 3, 2, 4. A merge happens only when there are exactly five pieces.
                            if (dirNames[1].equals("vote")) {
                                Tbl tbl = MyApplication.bizSet.getTable("vote");
                                if (dirNames.length == 5) {
                                    tbl.mergeRow(dirNames[3], dirNames[2], dirNames[4]);
                                    // Reuses the incoming intent with a new action, so listeners
                                    // also receive its original extras, such as the MessageObj.
                                    intent.setAction("iHN.chng.com.cn.vote");
                                    sendBroadcast(intent);
                                }
                            } else if (dirNames[1].equals("docflow")) {
                                Tbl tbl = MyApplication.bizSet.getTable("docflow");
                                if (dirNames.length == 5) {
                                    tbl.mergeRow(dirNames[3], dirNames[2], dirNames[4]);
                                    intent.setAction("iHN.chng.com.cn.docflow");
                                    // dirNames[3] is a key-value pair; the part after the keyValue
                                    // separator is sent as "rowid1".
                                    intent.putExtra("rowid1", dirNames[3].split(Separator.keyValue)[1]);
                                    sendBroadcast(intent);
                                }
                            }
                        }

                        //删除某行数据 set 和 tblName + gwkey
                        else if ("delrow".equals(orderType)) {
                            // ServiceHelper.checkRow decides whether the path is a row address. If
                            // it is not, the order is ignored.
                            boolean isRowMsg = ServiceHelper.checkRow(dirName);
                            final NetAndData data = new NetAndData();
                            if (isRowMsg) {
                                // The path is set, table and rowid1, joined by the section
                                // separator.
                                String setName = dirName.split(Separator.section)[0];
                                String tblName = dirName.split(Separator.section)[1];
                                String rowid1 = dirName.split(Separator.section)[2];

                                // OA to-do removal. Badge, sound, notification and the delRow
                                // broadcast fire at once, before the list is fetched again.
                                // sendIntent1 is handed to sendOaList and sent a second time if a
                                // new attachment later downloads.
                                if ("OASET".equals(setName) || "oalist".equals(tblName)) {
                                    Intent sendIntent1 = new Intent();
                                    sendIntent1.putExtra("setName", setName);
                                    sendIntent1.putExtra("tblName", tblName);
                                    sendIntent1.setAction("iHN.chng.com.cn.General.delRow");
                                    BadgeUtil.updateBadge(getApplicationContext());
                                    Util.playNotificationAlert(getApplicationContext());
                                    Intent oaIntent = new Intent("com.netvmeet.OANotice");
                                    oaIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Util.showNotificationWithId(getApplicationContext(), "OA",
                                            oaIntent, "OA", "您有新的待办通知", notifyId);
                                    sendBroadcast(sendIntent1);
                                    // Request row carrying the employee number. Later steps add
                                    // "url" and "fjbs" before it is sent as an OAList request.
                                    final Row oaRow = new Row();
                                    oaRow.setValue("No", MyApplication.employeeNo);
                                    // Without a stored user host, the OA server details are first
                                    // fetched with a GetRowByMac request. Otherwise the stored web
                                    // service URL and attachment code are used directly.
                                    if (MyApplication.userHost == null || MyApplication.userHost.equals("")) {

                                        final String macKey = "H14" + Separator.section + "h14";
                                        final Msgobj msgobj = new Msgobj();
                                        msgobj.type = InfoType.GetRowByMac;
                                        msgobj.content = macKey;

                                        // data.sendMessage returns its reply as a string, so it
                                        // blocks. It runs on its own thread to keep the receiver's
                                        // main thread free.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String str = data.sendMessage(msgobj, MyApplication.macAddress);
                                                // A null reply stops here, and the OA list is not
                                                // requested.
                                                if (str != null) {
                                                    Row row = new Row(str);
                                                    String url = row.getValue("ws");
                                                    String attachmentCode =row.getValue("fjbs");
                                                    oaRow.setValue("fjbs", attachmentCode);
                                                    String wsUrl = "http://" + url + "/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo";
                                                    oaRow.setValue("url", wsUrl);
                                                    String oaUrl = "http://" + row.getValue("url") + ":9000/getattach.do";
                                                    Msgobj oaMsg = new Msgobj();
                                                    oaMsg.content = oaRow.rowStr;
                                                    oaMsg.type = InfoType.OAList;
                                                    sendOaList(oaMsg, sendIntent1, oaUrl);
                                                }
                                            }
                                        }).start();

                                    } else {
                                        // In this branch the same webServiceUrl fills the
                                        // request's "url" field and is also passed as the
                                        // attachment download URL.
                                        oaRow.setValue("url", MyApplication.webServiceUrl);
                                        oaRow.setValue(("fjbs"), MyApplication.attachmentCode);
                                        Msgobj oaMsg = new Msgobj();
                                        oaMsg.content = oaRow.rowStr;
                                        oaMsg.type = InfoType.OAList;
                                        sendOaList(oaMsg, sendIntent1, MyApplication.webServiceUrl);
                                    }

                                } else {
                                    // Non-OA tables update the badge only if
                                    // ServiceHelper.isOaList accepts the set and table. The alert
                                    // and the delRow broadcast, which carries rowid1, happen in
                                    // both cases.
                                    if (ServiceHelper.isOaList(setName, tblName)) {
                                        BadgeUtil.updateBadge(context);
                                    }
                                    Util.playNotificationAlert(getApplicationContext());
                                    Intent sendIntent1 = new Intent();
                                    sendIntent1.setAction("iHN.chng.com.cn.General.delRow");
                                    sendIntent1.putExtra("setName", setName);
                                    sendIntent1.putExtra("tblName", tblName);
                                    sendIntent1.putExtra("rowid1", rowid1);
                                    sendBroadcast(sendIntent1);
                                }
                            }

                        } else if ("delrowErr".equals(orderType)) {
                            // The server reports that the OA list update failed, and only a toast
                            // is shown.
                            Toast.makeText(MyApplication.appContext, "OA列表更新失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every Msg ends here, whether or not its content matched a command.
                    return;
                }
                //笔迹数据
                if (gObj.msgType == InfoType.Line) {
                    // Text from the last row separator onward is cut off. For example, "p≈f≈x≈y"
                    // followed by a row separator becomes "p≈f≈x≈y".
                    String str = gObj.content;
                    if (str.contains(Separator.row)) {
                        str = str.substring(0, str.lastIndexOf(Separator.row));
                    }
                    // The stroke is stored in Shared.lineMap first, so drawing screens that react
                    // to "tuya.points" already find it there.
                    handleLineData(str);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("tuya.points");
                    sendBroadcast(sendIntent);
                    return;
                }
                //翻页数据
                if (gObj.msgType == InfoType.Page) {
                    String str = gObj.content;
                    if (str.contains(Separator.row)) {
                        str = str.substring(0, str.lastIndexOf(Separator.row));

                    }
                    // A payload with two "≈" fields is a page turn and travels as the "page"
                    // extra. Any other field count is treated as line data, and "intentpage" is
                    // then broadcast without an extra.
                    String[] line = str.split("≈");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("intentpage");
                    if (line.length == 2) {
                        sendIntent.putExtra("page", str);
                    } else {
                        handleLineData(str);
                    }
                    sendBroadcast(sendIntent);
                    return;
                }


            } else if ("iHN.chng.com.cn.Action_OpenWel_Activity".equals(action)) {
                // Marks the welcome screen as opened. showRowNotice reads this flag to pick the
                // screen that a notification opens.
                MyApplication.initialized = true;
            }
            //文件下载完成

            if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action)) {
                // dirName is the downloaded file's name and fullPath its folder. Together they
                // form the key under which handleDataObj parked a chat row for a vpdf image.
                String dirName = intent
                        .getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
                String fullPath = intent.getStringExtra("iHN.chng.com.cn.DOWNLOAE_FILE_FULLPATH");

                // A parked chat row for this exact file is saved and announced. Otherwise the two
                // user and role list files go to MyAppHepler.onFileDownloaded, and every other
                // file except "1.apk" goes through the checks below.
                if (MsgData.rowsByKey.get(fullPath + "/" + dirName) != null) {
                    handleMsgData(fullPath + "/" + dirName, context);
                } else if (!dirName.equals("epuserlist.dat") && !dirName.equals("rolelist.dat")) {
                    if (!intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS").equals("1.apk")) {
                        // The OA list file starts the compare task, with the password taken from
                        // the "extraInfo" extra.
                        if (dirName.equals("oalist.txt")) {
                            String pwd = intent.getStringExtra("iHN.chng.com.cn.extraInfo");
                            SocketUtil.runTask(new OACompareListAysnc(MyApplication.socketObj, pwd), null);
                        } else {
                            if (!TextUtils.isEmpty(fullPath) && fullPath.contains("Data/rows/")) {
                                // Row files under "Data/rows/<set>" reload their table. For
                                // example, fullPath "Data/rows/NOTICESET" with "notice.dat"
                                // reloads table notice in NOTICESET and sends the notice
                                // broadcast. A missing set or table skips the reload, but the
                                // broadcast still goes out.
                                String setName = fullPath.replace("Data/rows/", "");
                                String tblName = dirName.replace(".dat", "");
                                Set set = DataTool.getSetByName(setName);
                                if (set != null) {
                                    Tbl tbl = set.getTable(tblName);
                                    if (tbl != null) {
                                        tbl.load();
                                    }
                                }
                                if ("notice".equals(tblName)) {
                                    Intent noticeIntent = new Intent();
                                    noticeIntent.setAction("iHN.chng.com.cn.notice");
                                    sendBroadcast(noticeIntent);
                                }
                            }
                        }
                    }
                } else {
                    // Reached only for epuserlist.dat and rolelist.dat.
                    MyAppHepler.onFileDownloaded(dirName);
                }
                return;
            }
            //文件夹发送成功
            if ("iHN.chng.com.cn.socket_sendfiledirSucess".equals(action)) {
                // A folder upload has finished. A message row and a notice row waiting on that
                // folder alias are sent only now, to the recipients in their "recs" field, and are
                // then removed from their caches.
                String dirName = intent
                        .getStringExtra("dirName");
                // The lookup and the send happen outside the lock. Only the remove is done under
                // the MsgData.rowsByAlias lock.
                if (MsgData.rowsByAlias.get(dirName) != null) {
                    //发送message
                    Row row = MsgData.rowsByAlias.get(dirName);
                    MsgData.sendRow(row, row.getValue("recs"));

                    synchronized (MsgData.rowsByAlias) {
                        MsgData.rowsByAlias.remove(dirName);
                    }
                }
                // The notice cache is removed while holding the MsgData.rowsByAlias lock, the same
                // lock the message cache uses, not a lock of its own.
                if (NoticeSendUtil.rowCache.get(dirName) != null) {
                    Row row = NoticeSendUtil.rowCache.get(dirName);
                    NoticeSendUtil.sendNotice(row, row.getValue("recs"), InfoType.DataObj);
                    synchronized (MsgData.rowsByAlias) {
                        NoticeSendUtil.rowCache.remove(dirName);
                    }
                }
                return;
            }
            //文件夹下载成功
            if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)) {
                // A folder download has finished. The result action replaces the one given to the
                // constructor, so sendIntent carries Action_Msg_Data.
                String dirName = intent
                        .getStringExtra("dirName");
                Intent sendIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
                sendIntent.setAction("iHN.chng.com.cn.Action_Msg_Data");
                // Any folder whose name contains "applist" also triggers the app-role refresh
                // broadcast.
                if (dirName.contains("applist")) {
                    Intent intent1 = new Intent("iHN.chng.com.cn.Action_update_appRole1");
                    MyApplication.appContext.sendBroadcast(intent1);

                }
                // For document folders the "\imgs" suffix is dropped, so the name matches the key
                // that was used when the row was parked. For example, "doc\a\imgs" becomes
                // "doc\a".
                if (dirName.contains("doc")) {
                    dirName = dirName.replace("\\imgs", "");

                }

                // Follows the same save and notice steps as handleMsgData, and also records the
                // first downloaded file path on the row before it is saved.
                if (MsgData.rowsByKey.get(dirName) != null) {
                    Row row = MsgData.rowsByKey.get(dirName);
                    if (!TextUtils.isEmpty(intent.getStringExtra("firstFilePath"))) {
                        row.setValue("firstFilePath", intent.getStringExtra("firstFilePath"));
                    }
                    Tbl tbl = MyApplication.msgSet.getTable(MsgData.recentListTable);
                    if (tbl.rows.size() == 0) {
                        tbl.load();
                    }
                    Tbl userTbl = MyApplication.baseSet.getTable("userlist");
                    if (userTbl.rows.size() == 0) {
                        userTbl.load();
                    }
                    // The recent-list and user tables were loaded above if they were empty,
                    // because saveIncomingRow reads them. The row is removed from rowsByKey
                    // afterwards, under its lock, so a second success for the same folder finds
                    // nothing.
                    MsgData.saveIncomingRow(row, row.tbl, tbl, userTbl);
                    synchronized (MsgData.rowsByKey) {
                        MsgData.rowsByKey.remove(dirName);
                    }
                    BadgeUtil.updateBadge(context);
                    showRowNotice(row, sendIntent);
                    // vpdf rows are also written to the document record, and document screens get
                    // their own broadcast.
                    if (row.getValue("infoType").equals("vpdf")) {
                        ServiceHelper.saveVpdfRecord(row);
                        Intent ityent = new Intent();
                        ityent.setAction("iHN.chng.com.cnAction_doc_wendang");
                        sendBroadcast(ityent);
                    }
                    sendBroadcast(sendIntent);

                }
                return;
            }
            if ("iHN.chng.com.cn.socket_updateFileDir".equals(action)) {

                String dirName = intent
                        .getStringExtra("dirName");
                // Only ".vPdf" and ".vpdf" folders are handled. The extension is removed to get
                // the row key in the two document download tables.
                if (dirName.endsWith(".vPdf") || dirName.endsWith(".vpdf")) {
                    if (dirName.endsWith(".vPdf")) {
                        dirName = dirName.replace(".vPdf", "");
                    } else {
                        dirName = dirName.replace(".vpdf", "");
                    }
                    // Each table that holds the key has the row's download state set to "4" and is
                    // saved. A key found in neither table still leads to the detail broadcast.
                    if (MyApplication.docSet.getTable("mydocdownload").rowMap.containsKey(dirName)) {
                        MyApplication.docSet.getTable("mydocdownload").rowMap.get(dirName).setValue("downloadstate", "4");
                        MyApplication.docSet.getTable("mydocdownload").save();
                    }
                    if (MyApplication.docSet.getTable("otherdocdownload").rowMap.containsKey(dirName)) {
                        MyApplication.docSet.getTable("otherdocdownload").rowMap.get(dirName).setValue("downloadstate", "4");
                        MyApplication.docSet.getTable("otherdocdownload").save();
                    }
                    Intent in = new Intent();
                    in.setAction("iHN.chng.com.cn.socket_updateDirDetail");
                    in.putExtra("dirName", dirName);
                    sendBroadcast(in);

                }

                return;
            }
            // Any connectivity change triggers a reconnect attempt.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                SocketUtil.connect(MyApplication.socketObj);
                return;
            }

            // Alarm tick. On Android 4.4 and later the one-shot alarm is armed again 120000 ms,
            // two minutes, ahead before reconnecting, which keeps the chain going. Earlier
            // versions use the repeating alarm set in scheduleAlarm and need no re-arming.
            if (ACTION_SOCKET_ALARM.equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setExactAndAllowWhileIdle also fires during Doze, which plain setExact does
                    // not.
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 120000L, alarmPendingIntent);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 120000L, alarmPendingIntent);

                }
                SocketUtil.connect(MyApplication.socketObj);
            }
            // vpdf 白板的文件 列表

            if ("iHN.chng.com.cnAction_getFileList_Finish".equals(action)) {
                // When a server file list is complete, ServiceHelper.fetchOaAttach gets the
                // original server path, the folders, the root files and the extra info.
                ServiceHelper.fetchOaAttach(intent.getStringExtra("srvPathOriginal"), intent.getStringExtra("dirs"), intent.getStringExtra("rootFiles"), intent.getStringExtra("extraInfo"));
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The base path gets a
     * trailing separator, so a sibling such as "/data/u2" does not pass as inside "/data/u". An
     * IOException returns false, and then nothing is deleted.
     */
    private static boolean isInsideUserDataDir(File file) {
        try {
            String base = new File(MyApplication.userDataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static void updateOaListRow(Row row) {
        // Only replies whose "message" is "OK" change the list. The oalist row with the same
        // rowid1 takes the reply's status fields: "sendback" and "YueBi" only when present, the
        // others always.
        if (row.getValue("message").equals("OK")) {
            Tbl tl = MyApplication.oaSet.getTable("oalist");
            if (tl.rows.size() == 0) {
                tl.load();
            }
            // The table is loaded first if it is empty, so rowMap can hold the row before the
            // lookup.
            Row hfilRow = tl.rowMap.get(row.getValue("rowid1"));
            if (row.getValue("sendback") != null) {
                hfilRow.setValue("sendback", row.getValue("sendback"));
            }
            if (row.getValue("YueBi") != null) {
                hfilRow.setValue("YueBi", row.getValue("YueBi"));
            }
            hfilRow.setValue("messages", row.getValue("message"));
            hfilRow.setValue("unid", row.getValue("unid"));
            hfilRow.setValue("dzcomments", row.getValue("dzcomments"));
            // addRow, save and load, in that order, write the changed row and then re-read the
            // table from storage.
            tl.addRow(hfilRow);
            tl.save();
            tl.load();
        }
    }

    /**
     * Passes the OA password row to sendOaLogin.
     */
    private static void handleOaRow(Row row) {
        if (MyApplication.myRow == null) {
            sendOaLogin(row);
        } else {
            sendOaLogin(row);
        }
    }

    /**
     * 状态为1时用行中的密码发起OA用户列表请求
     */
    private static void sendOaLogin(Row row) {
        String pwd = "";
        if (row != null) {
            // A null row, or a status other than "1", sends nothing. With status "1", the row's
            // password starts the OA user-list request, in the mode from getOaListMode.
            if (row.getValue("status").equals("1")) {
                pwd = row.getValue("pwd");
                OAHandlerUtil.sendEpUserList(pwd, getOaListMode(), "1", MyApplication.flagOa);
            }
        }
    }

    /**
     * Returns "all" when oalist is still empty after a load, meaning nothing is stored locally
     * yet. Otherwise it returns "add".
     */
    private static String getOaListMode() {
        String mode = "all";
        Tbl tl = MyApplication.oaSet.getTable("oalist");
        if (tl.rows.size() == 0) {
            tl.load();
        }
        if (tl.rows.size() > 0) {
            mode = "add";
        }
        return mode;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before anything else, so no broadcast reaches a destroyed
        // service.
        unregisterReceiver(actionReceiver);
        Intent intent = new Intent(this, MyServiceZHY.class);
        // Android 8.0 以下才在此重启服务
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // On Android 8.0 and later the restart is skipped, because those versions restrict
            // starting services from the background.
            Toast.makeText(this, "后台服务已重启", Toast.LENGTH_SHORT).show();
            startService(intent);
        }
    }

    /**
     * The receiver is registered before the first connect, so broadcasts caused by connecting are
     * caught. scheduleAlarm fires an alarm at once, whose tick arms the next one and connects
     * again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //添加监听消息
        actionReceiver = new SocketActionReceiver();
        // Lists every action onReceive handles, plus "Action_getData_Finish", which none of its
        // branches test.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SOCKET_ALARM);
        intentFilter.addAction("iHN.chng.com.cn.server");
        intentFilter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        intentFilter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
        intentFilter.addAction("iHN.chng.com.cn.socket_sendfiledirSucess");
        intentFilter.addAction("iHN.chng.com.cn.socket_updateFileDir");
        intentFilter.addAction("iHN.chng.com.cn.Action_OpenWel_Activity");
        intentFilter.addAction("iHN.chng.com.cnAction_getData_Finish");
        intentFilter.addAction("iHN.chng.com.cnAction_getFileList_Finish");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        msgIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
        registerReceiver(actionReceiver, intentFilter);
        scheduleAlarm();
        SocketUtil.connect(MyApplication.socketObj);
    }

    /**
     * A single static pool of five threads serves all instances. processOaList uses it to run one
     * attachment download per new OA row, each after a one-second delay.
     */
    private static ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(5);

    /**
     * addressRowId is the "fullPath/dirName" key of a finished download, and the caller has
     * already checked that it is in MsgData.rowsByKey. The row is saved to the recent list with
     * the user table loaded, removed from the pending map under its lock, counted in the badge and
     * announced.
     */
    private void handleMsgData(final String addressRowId, final Context context) {
        Intent sendIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
        sendIntent.setAction("iHN.chng.com.cn.Action_Msg_Data");
        final Row row = MsgData.rowsByKey.get(addressRowId);
        Tbl msgTbl = MyApplication.msgSet.getTable(MsgData.recentListTable);
        if (msgTbl.rows.size() == 0) {
            msgTbl.load();
        }
        Tbl userTbl = MyApplication.baseSet.getTable("userlist");
        if (userTbl.rows.size() == 0) {
            userTbl.load();
        }
        MsgData.saveIncomingRow(row, row.tbl, msgTbl, userTbl);
        synchronized (MsgData.rowsByKey) {
            MsgData.rowsByKey.remove(addressRowId);
        }
        BadgeUtil.updateBadge(context);
        showRowNotice(row, sendIntent);
        sendBroadcast(sendIntent);

    }

    /**
     * Content is "mac_state" entries separated by commas. For example, "AA-BB_1,CC-DD_0" stores
     * "1" and "0" under the two normalised MACs. An entry without "_" is skipped, and one
     * broadcast follows the whole batch.
     */
    private void updateUserState(MessageObj gObj) {
        Intent sendIntent = new Intent();
        String[] userStats = gObj.content.split(",");
        for (String s : userStats) {
            String[] fields = s.split("_");
            if (fields.length < 2) {
                continue;
            }
            MyApplication.statusMap.put(
                    DataTool.normalizeMac(fields[0]),
                    fields[1]);
        }
        sendIntent.setAction("iHN.chng.com.cn.Action_UserState");
        sendBroadcast(sendIntent);
    }

    /**
     * Content is set, table and row text, joined by the section separator. The split limit of 3
     * keeps any further separators inside the row text. Set names are upper-cased and table names
     * lower-cased before matching. Chat rows take the message path. Other sets mostly store the
     * row and set an action on sendIntent, and the final broadcast sends it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void handleDataObj(MessageObj gObj) {
        //内容格式: 集合名 表名 行数据
        String[] dirNames = gObj.content.split(Separator.section, 3);
        // Fewer than three parts is not a valid data object and is ignored.
        if (dirNames.length < 3) {
            return;
        }
        String type = dirNames[0].toUpperCase();
        String tblName = dirNames[1].toLowerCase();
        Row row = new Row();
        Intent sendIntent = new Intent("com.example.netvmeet.msgList.MsgMain");
        sendIntent.setAction("iHN.chng.com.cn.Action_Msg_Data");
        // Chat message table. A stored row with the same rowid1 and identical text means the
        // message was already handled, so it stops here.
        if (tblName.equals(MsgData.msgListTable)) {
            Tbl tbl = MyApplication.msgSet.getTable(tblName);
            if (tbl.rows.size() == 0) {
                tbl.load();
            }
            String key = new Row(dirNames[2]).getValue("rowid1");
            Row oldRow = tbl.rowMap.get(key);
            if (oldRow != null) {
                //已存在内容相同的消息则不再处理
                if (oldRow.rowStr.equals(dirNames[2])) {
                    return;
                }
            }
            // receiveRow and the group handling below read the group, project-group, user and
            // recent tables, so each one is loaded first if it is empty.
            Tbl grpTbl = MyApplication.baseSet.getTable("grouplist");
            if (grpTbl.rows.size() == 0) {
                grpTbl.load();
            }
            Tbl proGroupTbl = MyApplication.groupSet.getTable("groups");
            if (proGroupTbl.rows.size() == 0) {
                proGroupTbl.load();
            }

            Tbl userTbl = MyApplication.baseSet.getTable("userlist");
            if (userTbl.rows.size() == 0) {
                userTbl.load();
            }
            Tbl recentTbl = MyApplication.msgSet.getTable(MsgData.recentListTable);
            if (recentTbl.rows.size() == 0) {
                recentTbl.load();
            }
            // A null row from receiveRow ends handling, without a notice or broadcast.
            row = MsgData.receiveRow(dirNames[2], tbl, grpTbl, proGroupTbl, userTbl);
            if (row == null) {
                return;
            }
            // Any infoType outside the text-like set carries a file. The row is parked under the
            // key its download-success broadcast will produce, the download starts, and no notice
            // is shown until that broadcast arrives.
            if (!row.getValue("infoType").equals("txt") && !row.getValue("infoType").equals("card") && !row.getValue("infoType").equals("inform") &&
                    !row.getValue("infoType").equals("recall") && !row.getValue("infoType").equals("delmac") && !row.getValue("infoType").equals("addmac") &&
                    !row.getValue("infoType").equals("groupnewname")) {
                //带文件的消息：先记录，下载完成后再提醒
                if (row.getValue("infoType").equals("vpdf")) {
                    // The message's pathType is kept on the row. A trailing ".vPdf" is cut off,
                    // five characters, so "plan.vPdf" becomes "plan".
                    row.setValue("pathType", gObj.pathType + "");
                    if (row.getValue("msgTxt").endsWith(".vPdf")) {
                        String pathName = row.getValue("msgTxt");

                        row.setValue("msgTxt", pathName.substring(0, pathName.length() - 5));
                    }
                    // Image vpdf files are keyed by srvPath with "/" separators plus "/" plus the
                    // name. Other vpdf items are keyed by srvPath plus "/" plus name plus ".vPdf",
                    // matching the folder download.
                    if (FileImageHelper.isImageFile(row.getValue("msgTxt"))) {
                        synchronized (MsgData.rowsByKey) {
                            MsgData.rowsByKey.put(row.getValue("srvPath").replace("\\", "/") + "/" + row.getValue("msgTxt"), row);
                        }
                    } else {
                        synchronized (MsgData.rowsByKey) {
                            MsgData.rowsByKey.put(row.getValue("srvPath") + "/" + row.getValue("msgTxt") + ".vPdf", row);
                        }
                    }

                } else {
                    // Images, voice and video are keyed by msgTxt alone.
                    synchronized (MsgData.rowsByKey) {
                        MsgData.rowsByKey.put(row.getValue("msgTxt"), row);
                    }
                }
                // Images download as a folder named by msgTxt. vpdf images download as one file
                // from srvPath. Other vpdf items download as a whole ".vPdf" folder using the
                // message's pathType.
                if (row.getValue("infoType").equals("img")) {
                    GetFileInfo getFileInfo = new GetFileInfo(
                            null, row.getValue("msgTxt"),
                            MyApplication.userDataDir,
                            null,
                            MyApplication.socketObj.getHost(),
                            MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
                    SocketUtil.downloadDirectory(getFileInfo);

                } else if (row.getValue("infoType").equals("vpdf")) {
                    if (FileImageHelper.isImageFile(row.getValue("msgTxt"))) {
                        GetFileInfo getFileInfo = new GetFileInfo(
                                row.getValue("msgTxt"), row.getValue("srvPath").replace("\\", "/"),
                                row.getValue("srvPath").replace("\\", "/"),
                                MyApplication.userDataDir,	//下载后放在客户端哪个目录地址
                                MyApplication.socketObj.getHost(),
                                MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
                        SocketUtil.downloadFile(getFileInfo, null);
                    } else {
                        GetFileInfo getFileInfo = new GetFileInfo(
                                null, row.getValue("srvPath") + "/" + row.getValue("msgTxt") + ".vPdf",
                                MyApplication.userDataDir,
                                null,
                                MyApplication.socketObj.getHost(),
                                MyApplication.socketObj.getPort(), 1, gObj.pathType, MyApplication.socketObj);
                        SocketUtil.downloadDirectory(getFileInfo);
                    }
                } else {

                    // Voice ("spk") comes from the "voice" folder and everything else from
                    // "sight". msgTxt is registered in SocketUtil.iconCounts with 1 before the
                    // single-file download starts.
                    synchronized (SocketUtil.iconCounts) {
                        SocketUtil.iconCounts.put(row.getValue("msgTxt"), 1);
                    }
                    String filePath = row.getValue("infoType").equals("spk") ? "voice" : "sight";
                    GetFileInfo getFileInfo = new GetFileInfo(
                            row.getValue("msgTxt"), filePath,
                            filePath,
                            MyApplication.userDataDir,	//下载后放在客户端哪个目录地址
                            MyApplication.socketObj.getHost(),
                            MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
                    SocketUtil.downloadFile(getFileInfo, null);

                }
                return;
            }
            // Group membership changes replace "members" with the row's "recs". For delmac,
            // doubled commas are collapsed first, so "a,,b" becomes "a,b". The row is re-added to
            // both rows and rowMap before save and reload.
            if (row.getValue("infoType").equals("delmac")) {
                Row grpRow = grpTbl.rowMap.get(row.getValue(("groupMac")));
                grpTbl.rows.remove(grpRow);
                grpRow.setValue("members", row.getValue("recs").replaceAll(",,", ","));
                grpTbl.rowMap.put(grpRow.getValue("rowid1"), grpRow);
                grpTbl.rows.add(grpRow);
                grpTbl.save();
                grpTbl.load();
                Intent delGroup = new Intent();
                delGroup.putExtra("content", row.toString());
                delGroup.setAction("iHN.chng.com.cn.Action_Del_Group");
                sendBroadcast(delGroup);
            } else if (row.getValue("infoType").equals("addmac")) {
                Row grpRow = grpTbl.rowMap.get(row.getValue(("groupMac")));
                grpTbl.rows.remove(grpRow);
                grpRow.setValue("members", row.getValue("recs"));
                grpTbl.rowMap.put(grpRow.getValue("rowid1"), grpRow);
                grpTbl.rows.add(grpRow);
                grpTbl.save();
                grpTbl.load();
                Intent addGroup = new Intent();
                addGroup.putExtra("content", row.toString());
                addGroup.setAction("iHN.chng.com.cn.Action_Add_Group");
                sendBroadcast(addGroup);
            } else if (row.getValue("infoType").equals("groupnewname")) {
                // A group rename updates the group row and, if present, the recent-list entry with
                // the same group MAC, so the chat list shows the new name.
                Row grpRow = grpTbl.rowMap.get(row.getValue(("groupMac")));
                grpRow.setValue("name", row.getValue("groupName"));
                grpTbl.addRow(grpRow);
                grpTbl.save();
                grpTbl.load();
                Row bizRow = recentTbl.rowMap.get(row.getValue(("groupMac")));
                if (bizRow != null) {
                    bizRow.setValue("name", row.getValue("groupName"));
                    recentTbl.addRow(bizRow);
                    recentTbl.save();
                    recentTbl.load();
                }
                Intent addGroup = new Intent();
                addGroup.putExtra("content", row.toString());
                addGroup.setAction("iHN.chng.com.cn.Action_newname_Group");
                sendBroadcast(addGroup);
            }
            // Group messages add the member list and group name to the chat broadcast.
            if (!TextUtils.isEmpty(row.getValue("groupMac"))) {
                sendIntent.putExtra("membermacs", row.getValue("recs"));
                sendIntent.putExtra("name", row.getValue("groupName"));
            }
            // saveIncomingRow returns the row that showRowNotice announces. The notice step sends
            // nothing if that row is null.
            Row noticeRow = MsgData.saveIncomingRow(row, row.tbl, recentTbl, userTbl);
            BadgeUtil.updateBadge(this);
            showRowNotice(noticeRow, sendIntent);

        } else if (tblName.equals("userlist")) {
            // A new user row is added to userlist, loaded first if it is empty, with an alert and
            // a list-changed broadcast.
            Util.playNotificationAlert(getApplicationContext());
            Tbl tbl = MyApplication.baseSet.getTable("userlist");
            if (tbl.rows.size() == 0) {
                tbl.load();
            }
            UserData.addUserRow(dirNames[2], MyApplication.baseSet.getTable(tblName));
            sendBroadcast(new Intent("iHN.chng.com.cn.socket_userlist"));
        } else if ("CANTEEN".equals(type)) {
            // Canteen and goods orders only send a broadcast here. Nothing is stored.
            if ("canteenorder".equals(tblName) || "goodsorder".equals(tblName)) {
                sendBroadcast(new Intent("iHN.chng.com.cn.car_me"));
            }
        }else if (type.equals("BIZSET")) {
            if (tblName.equals("vote")) {
                // Vote rows are stored without a load, and the row text travels in the "vote"
                // extra.
                Tbl tbl = MyApplication.bizSet.getTable(tblName);
                row.rowStr = dirNames[2];
                sendIntent.setAction("iHN.chng.com.cn.vote");
                sendIntent.putExtra("vote", row.rowStr);
                tbl.addRow(row);
                tbl.save();
                Util.playNotificationAlert(getApplicationContext());
            }
        } else if (type.equals("ORDERCARA")) {
            if (tblName.equals("ordera")) {
                // Row separators are removed from the order text, and "isread" is reset before
                // saving.
                String order = dirNames[2];
                if (order.contains(Separator.row)) {
                    order = order.replace(Separator.row, "");
                }
                row.rowStr = order;
                Tbl tbl = MyApplication.orderCarASet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                row.setValue("isread", "");
                tbl.addRow(row);
                tbl.save();
                // Orders created on another device add a to-do entry titled with the applicant
                // name, or with the name looked up from the creator MAC, and use the approver
                // action. Orders created on this device use the "_me" action.
                if (!(row.getValue("rowCreatMac").equals(MyApplication.macAddress))) {
                    int resId = R.drawable.tblcar1;
                    String content = row.getValue("applicantName");
                    if (TextUtils.isEmpty(content)) {
                        content = DataTool.getUserName(row.getValue("rowCreatMac"), getString(R.string.myApp_unknown_name));
                    }
                    DaiBanUtil.addTodo(resId, tblName, "快速审批", (content + "的快速申请"), DateTool.formatTime(System.currentTimeMillis()));
                    sendIntent.setAction("iHN.chng.com.cn.quick");
                } else {
                    sendIntent.setAction("iHN.chng.com.cn.quick_me");
                }
                Util.playNotificationAlert(getApplicationContext());
                sendIntent.putExtra("quick", row.rowStr);
                BadgeUtil.updateBadge(this);
            }
        } else if (type.equals("ORDERCAR")) {
            if (tblName.equals("order")) {
                String order = dirNames[2];
                if (order.contains(Separator.row)) {
                    order = order.replace(Separator.row, "");
                }
                row.rowStr = order;
                Tbl tbl = MyApplication.orderCarSet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                row.setValue("isread", "");
                tbl.addRow(row);
                tbl.save();
                if (!(row.getValue("rowCreatMac").equals(MyApplication.macAddress))) {
                    int resId = R.drawable.tblcar;
                    String content = row.getValue("applicantName");
                    if (TextUtils.isEmpty(content)) {
                        content = DataTool.getUserName(row.getValue("rowCreatMac"), getString(R.string.myApp_unknown_name));
                    }
                    DaiBanUtil.addTodo(resId, tblName, "用车", (content + "的用车申请"), DateTool.formatTime(System.currentTimeMillis()));
                    sendIntent.setAction("iHN.chng.com.cn.car");
                } else {
                    sendIntent.setAction("iHN.chng.com.cn.car_me");
                }
                Util.playNotificationAlert(getApplicationContext());
                sendIntent.putExtra("car", row.rowStr);
                BadgeUtil.updateBadge(this);
            }
        } else if (type.equals("OVERSEA")) {
            if (tblName.equals("oversea")) {
                // Oversea rows are only stored. The final broadcast then goes out with the default
                // chat action.
                Tbl tbl = MyApplication.overseaSet.getTable(tblName);
                row.rowStr = dirNames[2];
                tbl.addRow(row);
                tbl.save();
            }
        } else if (type.equals("APPRAISESET")) {
            if (tblName.equals("appraiselist")) {
                // An appraisal is stored and announced only when "endTime" is set and not yet
                // expired. Its row files are then downloaded under "appraise_<rowid1>" from
                // APPRAISESET.
                Tbl tbl = MyApplication.appraiseSet.getTable("appraiselist");
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                row.rowStr = dirNames[2];
                //发送通知栏
                if (!TextUtils.isEmpty(row.getValue("endTime")) && DateTool.isNotExpired(row.getValue("endTime"))) {
                    sendIntent.setAction("iHN.chng.com.cnPJ");
                    sendIntent.putExtra("rowStr", row.rowStr);
                    tbl.addRow(row);
                    tbl.save();
                    BadgeUtil.updateBadge(this);
                    Util.playNotificationAlert(getApplicationContext());
                    DataTool.downloadRowFile("appraise_" + row.getValue("rowid1"), "APPRAISESET",
                            PathType.pub, true);
                }
            }
        } else if (type.equals("DOCSET")) {
            if (tblName.equals("docshared")) {
                // Shared-document rows are stored, counted in the badge and announced through the
                // docShared action.
                Tbl tbl = MyApplication.docSet.getTable("docshared");
                row.rowStr = dirNames[2];
                sendIntent.setAction("iHN.chng.com.cndocShared");
                tbl.addRow(row);
                tbl.save();
                BadgeUtil.updateBadge(this);
                Util.playNotificationAlert(getApplicationContext());
            }
        } else if (type.equals("NOTICESET")) {
            if (tblName.equals("noticelist")) {
                // Every notice is saved to noticelist. Only notices whose "finishTime" has not
                // passed are also copied, marked unread, into noticelistnew, have their
                // attachments fetched and raise a notification.
                Tbl tbl = MyApplication.noticeSet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                Tbl newTbl = MyApplication.noticeSet.getTable("noticelistnew");
                if (newTbl.rows.size() == 0) {
                    newTbl.load();
                }
                // The full list and the new list are each loaded first if empty, so addRow merges
                // into the stored rows.
                row.rowStr = dirNames[2];
                tbl.addRow(row);
                tbl.save();
                tbl.load();
                //发送通知栏
                if (!TextUtils.isEmpty(row.getValue("finishTime")) && DateTool.isNotExpired(row.getValue("finishTime"))) {
                    row.setValue("isread", "0");
                    newTbl.addRow(row);
                    newTbl.save();
                    newTbl.load();
                    sendIntent.setAction("iHN.chng.com.cn.notice");
                    sendIntent.putExtra("notice", row.rowStr);
                    // Attachments are read from "Data/rows/NOTICESET/attach/<rowid1>" on the pub
                    // path, with the names listed in the row's "attachment" field.
                    ServiceHelper.downloadFiles("Data/rows/NOTICESET/attach/" + row.getValue("rowid1"), row.getValue("attachment"), PathType.pub.value());
                    BadgeUtil.updateBadge(this);
                    Util.playNotificationAlert(getApplicationContext());
                    Util.showNotificationWithId(getApplicationContext(), "通知公告", sendIntent, "通知公告", "您有新的通知公告", notifyId);
                }
            }
        } else if (type.equals("MEETINGSET")) {
            if (tblName.equals("meetinglist")) {
                // Meetings follow the same store, unread-copy and attachment pattern as notices,
                // and add a calendar event.
                Tbl tbl = MyApplication.meetingSet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                Tbl newTbl = MyApplication.meetingSet.getTable("meetinglistnew");
                if (newTbl.rows.size() == 0) {
                    newTbl.load();
                }
                row.rowStr = dirNames[2];
                tbl.addRow(row);
                tbl.save();
                tbl.load();
                //发送通知栏
                if (!TextUtils.isEmpty(row.getValue("finishTime")) && DateTool.isNotExpired(row.getValue("finishTime"))) {
                    row.setValue("isread", "0");

                    // The calendar event starts and ends at the row's "alarmTime".
                    long currTime = DateTool.toMillis(row.getValue("alarmTime"));
                    Util.addCalendarEvent(MyApplication.appContext, row.getValue("name"), null, currTime, currTime);
                    newTbl.addRow(row);
                    newTbl.save();
                    newTbl.load();
                    sendIntent.setAction("iHN.chng.com.cn.huiwu");
                    sendIntent.putExtra("huiwu", row.rowStr);
                    ServiceHelper.downloadFiles("Data/rows/MEETINGSET/attach/" + row.getValue("rowid1"), row.getValue("attachment"), PathType.pub.value());
                    BadgeUtil.updateBadge(this);
                    Util.playNotificationAlert(getApplicationContext());
                    Util.showNotificationWithId(getApplicationContext(), "会务", sendIntent, "会议", "您有新的会务通知", notifyId);
                }
            }
        } else if (type.equals("SCHSET")) {
            if (tblName.equals("schlist")) {
                // Schedule rows are always stored as unread and also put in the calendar at
                // "alarmTime", with the topic as title and "desc" as description.
                Tbl tbl = MyApplication.scheduleSet.getTable(tblName);
                row.rowStr = dirNames[2];
                row.setValue("isread", "0");

                long currTime = DateTool.toMillis(row.getValue("alarmTime"));
                Util.addCalendarEvent(MyApplication.appContext, row.getValue("topic"), row.getValue("desc"), currTime, currTime);
                tbl.addRow(row);
                tbl.save();
                BadgeUtil.updateBadge(this);
                sendIntent.setAction("iHN.chng.com.cn.richeng");
                sendIntent.putExtra("meeting", row.rowStr);
                Util.playNotificationAlert(getApplicationContext());
            }
        } else if (type.equals("OASET")) {
            if (tblName.equals("oalist")) {
                String pwd = dirNames[2];

                // An empty oalist payload returns before the final broadcast. A non-empty one
                // leads to no stored change here.
                if (TextUtils.isEmpty(pwd))
                    return;
                pwd.indexOf("reqtype" + Separator.keyValue + "all");
            } else if (tblName.equals("oaaction")) {
                // OA action replies without "ErrInfo" get "state" and "lastDealTime" cleared, are
                // saved and go to handleFlowPrompt. Replies with an error are not stored but are
                // still broadcast.
                Tbl tbl = MyApplication.oaSet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                row.rowStr = dirNames[2];

                if (TextUtils.isEmpty(row.getValue("ErrInfo"))) {
                    row.setValue("state", "");
                    row.setValue("lastDealTime", "");
                    tbl.addRow(row);
                    tbl.save();
                    //处理直接按钮获取
                    ServiceHelper.handleFlowPrompt(row);
                }
                sendIntent.setAction("iHN.chng.com.cn.OA_Handle");
                sendIntent.putExtra("rowStr", row.rowStr);
                sendIntent.putExtra("rowid1", row.getValue("rowid1"));
                Util.playNotificationAlert(getApplicationContext());
            } else if (tblName.equals("oapwdlist")) {
                // The password reply is saved, then this device's entry is read back by MAC.
                // Status "1" shows success and starts the OA list request, and status "0" shows
                // the server's message.
                Tbl tbl = MyApplication.oaSet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                row.rowStr = dirNames[2];
                tbl.addRow(row);
                tbl.save();
                sendIntent.setAction("iHN.chng.com.cn.OA_PWD");
                Row rowOa = tbl.rowMap.get(MyApplication.macAddress);
                String status = rowOa.getValue("status");
                if ("1".equals(status)) {
                    Toast.makeText(MyApplication.appContext, getString(R.string.pwdDilog_success), Toast.LENGTH_SHORT).show();
                    handleOaRow(rowOa);
                } else if ("0".equals(status)) {
                    Toast.makeText(MyApplication.appContext, rowOa.getValue("message"), Toast.LENGTH_LONG).show();
                }

                Util.playNotificationAlert(getApplicationContext());
            } else if (tblName.equals("getattach")) {
                // Attachment replies are only stored in the getattach table.
                Tbl tbl = MyApplication.oaSet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                row.rowStr = dirNames[2];
                tbl.addRow(row);
                tbl.save();
            }
        } else if (type.equals("OAACTION")) {
            if (tblName.equals("getbuttons")) {
                Tbl tbl = MyApplication.oaActionSet.getTable(tblName);
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                row.rowStr = dirNames[2];
                // The button reply updates the matching oalist row, if its message is "OK", before
                // the buttons are broadcast in "btnstr".
                updateOaListRow(row);
                sendIntent.setAction("iHN.chng.com.cn.OA_BUTTON");
                sendIntent.putExtra("btnstr", row.rowStr);
            }
        } else if (type.equals("BASE") && tblName.equals("version")) {
            // The version table is only loaded when empty. The final broadcast then carries the
            // default chat action.
            final Tbl tbl = MyApplication.baseSet.getTable(tblName);
            if (tbl.rows.size() == 0) {
                tbl.load();
            }
        }
        // Every branch that did not return ends here. When no branch set an action, this is the
        // chat-data broadcast.
        sendBroadcast(sendIntent);
    }

    /**
     * Group messages are identified by "groupMac" and direct ones by "sender". A sound plays
     * unless that id is in disturbMacs. If that conversation is the one open now (strReceiveMac),
     * only the intent is broadcast and no notification is shown. Otherwise a notification whose
     * text depends on infoType is built.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showRowNotice(Row row, Intent dir) {
        if (row == null) {
            return;
        }
        if (row != null && !TextUtils.isEmpty(row.getValue("groupMac"))) {
            if (!MyApplication.disturbMacs.contains(row.getValue(("groupMac")))) {
                Util.playNotificationAlert(getApplicationContext());
            }
            if (row.getValue(("groupMac")).equals(MyApplication.strReceiveMac)) {
                sendBroadcast(dir);
                return;
            }
        } else {
            if (!MyApplication.disturbMacs.contains(row.getValue("sender"))) {
                Util.playNotificationAlert(getApplicationContext());
            }
            if (row.getValue("sender").equals(MyApplication.strReceiveMac)) {
                sendBroadcast(dir);
                return;
            }
        }

        String senderName = row.getValue("senderName");
        String infoType = row.getValue("infoType");
        String messageContent = row.getValue("msgTxt");
        String messaggeType = "";
        // Group notices prefix the text with the sender's name and ": ". The name comes from the
        // row or, if the row has none, from the user table, with a default when unknown.
        if (!TextUtils.isEmpty(row.getValue(("groupMac")))) {
            String content = row.getValue("senderName");
            if (TextUtils.isEmpty(content)) {
                content = DataTool.getUserName(row.getValue("sender"), getString(R.string.myApp_unknown_name));
            }
            messaggeType = content + ": ";
        }
        Intent intent = null;
        // The tap target is the welcome screen's action once initialized is set, and the message
        // list action before that.
        if (MyApplication.initialized) {
            intent = new Intent("com.example.netvmeet.activity.WelActivity");
        } else {
            intent = new Intent("com.example.netvmeet.msgList.MsgMain");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Group notices carry the group MAC, its members and the creator MAC. Direct ones carry
        // the sender's MAC as "currmac".
        if (!TextUtils.isEmpty(row.getValue(("groupMac")))) {
            intent.putExtra("currmac", row.getValue(("groupMac")));
            intent.putExtra("sendMac", row.getValue("recs"));	//此群内的所有人员表
            intent.putExtra("rowCreatMac", row.getValue(("rowCreatMac")));
            intent.putExtra("name", senderName);
        } else {
            intent.putExtra("currmac", row.getValue("sender"));
            intent.putExtra("name", senderName);
        }
        if (infoType.equals("recall")) {
            Util.showNotification(getApplicationContext(),
                    senderName + "撤回了一条消息", intent, senderName,
                    senderName + "撤回了一条消息");
        } else if (infoType.equals("img")) {
            Util.showNotification(getApplicationContext(),
                    messaggeType + "[图片]", intent, senderName,
                    messaggeType + "[图片]");
        } else if (infoType.equals("vpdf")) {
            // For documents, the "doc/" part is removed from the name shown.
            Util.showNotification(getApplicationContext(),
                    messaggeType + messageContent.replace("doc/", ""), intent, senderName,
                    messaggeType + messageContent.replace("doc/", ""));
        } else if (infoType.equals("spk")) {
            Util.showNotification(getApplicationContext(),messaggeType + "[语音]", intent, senderName,
                    messaggeType + "[语音]");

        } else if (infoType.equals("sight")) {
            Util.showNotification(getApplicationContext(),messaggeType + "[视频]", intent, senderName,
                    messaggeType + "[视频]");

        } else if (infoType.equals("card")) {
            Util.showNotification(getApplicationContext(),
                    senderName + "向您推荐了" + row.getValue("name"), intent, senderName,
                    senderName + "向您推荐了" + row.getValue("name"));
        } else if (infoType.equals("inform")) {
            Util.showNotification(getApplicationContext(),
                    "[通知]" + row.getValue("Topic"), intent, senderName,
                    "[通知]" + row.getValue("Topic"));
        } else {
            Util.showNotification(getApplicationContext(),
                    messaggeType + messageContent, intent, senderName,
                    messaggeType + messageContent);
        }
    }

    /**
     * Content is "file§folder". With fewer than two parts, nothing is downloaded. All branches
     * leave the target as the user data directory.
     */
    private void handleFileUpdate(MessageObj gObj) {
        String recive = gObj.content;
        String[] fnames = recive.split("§");
        String filePath = MyApplication.userDataDir;
        if (recive.contains(".sqlite") || recive.contains("groups")) {
            filePath = MyApplication.userDataDir;
        } else if (fnames.length > 1 && !TextUtils.isEmpty(fnames[1])
                && fnames[1].startsWith("cols")) {
            filePath = MyApplication.userDataDir;
        }
        else if (fnames.length > 1
                && !TextUtils.isEmpty(fnames[1])
                && fnames[1].equals("icons")) {
            filePath = MyApplication.userDataDir;
        }
        if (fnames.length < 2) {
            return;
        }

        // The client path uses backslashes and the server path forward slashes. For example,
        // "a.png§icons/x" gives client "icons\x" and server "icons/x".
        final GetFileInfo info = new GetFileInfo(
                fnames[0], fnames[1].replace("/", "\\"),  // 客户端传递文件的实际目录地址形式
                fnames[1].replace("\\", "/"),    //服务端读取的目录地址形式
                filePath,	//下载后放在客户端哪个目录地址
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
        // Both callbacks are empty, so success and failure look the same to this service.
        SocketUtil.downloadFile(info, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(Object data) {

            }
        });
    }



    /**
     * Each attachment entry is "time_db_id_name_…", with entries separated by the item separator.
     * Entries with fewer than five parts are skipped. For example, "t_lib_42_plan_x" fetches id
     * "42", name "plan" from "<weboffice>/lib". The result is that of the last fetched entry, or
     * false if none qualified.
     */
    private boolean downloadAttachments(Row row, String url, String sessionid) {
        String attachments = row.getValue("attachments");
        boolean result = false;
        Row oaAttachRow = new Row();
        oaAttachRow.setValue("No", MyApplication.employeeNo);
        String[] contents = attachments.split(Separator.item);
        for (String str : contents) {
            //附件格式: 时间_库_id_文件名_...
            String[] dirs = str.split("_");
            if (dirs.length >= 5) {
                String weboffice = row.getValue("weboffice") + "/" + dirs[1];
                String name = dirs[3];
                String id = dirs[2];
                oaAttachRow.setValue("db", weboffice);
                oaAttachRow.setValue("id", id);
                oaAttachRow.setValue("fileName", name);
                oaAttachRow.setValue("sessionId", sessionid);
                oaAttachRow.setValue("url", url);
                // The same request row is reused for each entry. Its fields are overwritten before
                // every fetch.
                result = downloadOaAttach(oaAttachRow, id, name);
            }
        }
        Log.e("downFile", result + "===");
        return result;
    }
    /**
     * Sends the OA list request on the shared socket client. The reply arrives in onSuccess, and
     * url and sendIntent1 are carried into the attachment tasks.
     */
    private void sendOaList(Msgobj msgobj, final Intent sendIntent1, final String url) {
        SocketClient.getInstance().sendMessage(MyApplication.socketObj, msgobj, new BytesResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                processOaList((String) o);
            }

            // Rebuilds oalist from the reply. Rows the server no longer lists drop out, because a
            // fresh table replaces the old one in oaSet.
            public void processOaList(final String str) {
                // A blank reply is a failed request: the stored list stays.
                if (str.trim().length() == 0) {
                    // A blank reply returns at once and keeps the stored list.
                    return;
                }
                final Tbl oldTbl = MyApplication.oaSet.getTable("oalist");
                Tbl tbl = new Tbl("oalist");
                tbl.dbName = "OASET";
                // Removes the fixed set and table prefix, then splits the rows on "∮". Blank
                // pieces are skipped.
                final String text = str.replace("OASET∈oalist∈", "");
                String[] rows = text.split("∮");
				for (String r : rows) {
					if (r.trim().length() == 0) {
						continue;
					}
					Row row = new Row(r);
					row.tbl = oldTbl;
					String rowid1 = row.getValue("rowid1");
					// Rows already stored keep their stored text, so local fields survive. Only
					// new rowid1 values take the server's version.
					if (oldTbl.rowMap.containsKey(rowid1)) {
						Row oldRow = oldTbl.rowMap.get(rowid1);
						tbl.addRow(new Row(oldRow.rowStr));
					} else {
						tbl.addRow(row);
					}
				}
				tbl.save();
				// The new table object takes the old one's place in oaSet. oldTbl is still used
				// below to tell which rows are new.
				MyApplication.oaSet.tables.remove(oldTbl);
				MyApplication.oaSet.tables.add(tbl);
				// For new rows only, it collects names of attachments whose PDF
				// "<filePathApp><id>/<name>.pdf" is not yet on disk. If none are missing, no login
				// or download runs.
				final List<String> list = new ArrayList<>();
				//收集新条目中本地尚不存在的附件
				for (String r : rows) {
					if (r.trim().length() == 0) {
						continue;
					}
					Row row = new Row(r);
					String rowid1 = row.getValue("rowid1");
					if (!oldTbl.rowMap.containsKey(rowid1)) {
						String attachments = row.getValue("attachments");
						Row oaAttachRow = new Row();
						oaAttachRow.setValue("No", MyApplication.employeeNo);
						if (!TextUtils.isEmpty(attachments)) {
							String[] contents = attachments.split(Separator.item);
							for (String attach : contents) {
								String[] dirs = attach.split("_");
								if (dirs.length >= 5) {
									String name = dirs[3];
									String id = dirs[2];
									File file = new File(MyApplication.filePathApp + id, name + ".pdf");
									if (!file.exists()) {
										list.add(name);
									}
								}
							}
						}
					}
				}
				if(list.size()!=0){
                    final OALogin login = new OALogin();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The OA login blocks, so it runs on its own thread. A session result
                            // containing the marker text checked below skips all downloads.
                            final String sessionid = login.loginFromRow();
                            if (!sessionid.contains("远程")) {
                                for (String r : rows) {
                                    if (r.trim().length() == 0) {
                                        continue;
                                    }
                                    final Row row = new Row(r);
                                    // Each new row is stamped with the login's current time in
                                    // "shijian", then gets its own download task, delayed by one
                                    // second on the shared pool.
                                    row.setValue("shijian", login.getCurrentTime());
                                    if (!oldTbl.rowMap.containsKey(row.getValue("rowid1"))) {
                                        attachTaskRunning = true;
                                        scheduledPool.schedule(new Runnable() {
                                            @RequiresApi(api = Build.VERSION_CODES.O)
                                            @Override
                                            public void run() {
                                                String attachments = row.getValue("attachments");
                                                Row oaAttachRow = new Row();
                                                oaAttachRow.setValue("No", MyApplication.employeeNo);
                                                if (!TextUtils.isEmpty(attachments)) {
                                                    // Badge, sound, OA notification and the delRow
                                                    // broadcast follow only when downloadAttachments
                                                    // reports success.
                                                    if (downloadAttachments(row, url, sessionid)) {
                                                        //发送通知并且修改列表
                                                        BadgeUtil.updateBadge(getApplicationContext());
                                                        Util.playNotificationAlert(getApplicationContext());
                                                        Intent oaIntent = new Intent("com.netvmeet.OANotice");
                                                        oaIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        Util.showNotificationWithId(getApplicationContext(), "OA",
                                                                oaIntent, "OA", "您有新的待办通知", notifyId);
                                                        sendBroadcast(sendIntent1);
                                                        list.clear();
                                                    }
                                                }
                                            }
                                        }, 1, TimeUnit.SECONDS);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Fetches one attachment into "<filePathApp><id>" under the given name. When the "err"
     * preference is "1", a failed fetch is also reported as true.
     */
    private boolean downloadOaAttach(Row row, String id, String name){
        boolean done = (new NetAndData()).fetchAndCache(row, InfoType.OAattcah, MyApplication.filePathApp + id, name);
        Log.e("isFinish", done+"====");
        if(MyApplication.mainPref.getString("err", "0").equals("1")){
            if(!done)
                return true;
        }
        return done;
    }

    /**
     * Strokes are grouped by page plus file, the first two "≈" fields. A four-field string is
     * appended as a new point, a three-field string removes the last stored point if any, and
     * other field counts are ignored.
     */
    private void handleLineData(String str) {
        String[] line = str.split("≈");
        ArrayList<StringBuilder> result = null;
        //Map<targetPage_targetFile,StringBuilders>
        //4段为新增笔迹点，3段为撤销最后一个点
        if (line.length == 4 || line.length == 3) {
            // The first stroke for a key creates and registers its list in Shared.lineMap, which
            // drawing screens share.
            if (Shared.lineMap.get(line[0] + line[1]) == null) {
                result = new ArrayList<StringBuilder>();
                Shared.lineMap.put(line[0] + line[1], result);
            } else {
                result = Shared.lineMap.get(line[0] + line[1]);

            }
            if (line.length == 4) {
                result.add(new StringBuilder(str));
            } else {
                if (result.size() > 0) {
                    result.remove(result.size() - 1);
                }
            }
        }
    }

    //闹钟广播，定时检查连接
    private static final String ACTION_SOCKET_ALARM = "iHN.chng.com.cn.socket_alarm";

    /**
     * Lazily builds the alarm objects, cancels any pending alarm and arms the first one for now.
     * On Android 4.4 and later this is a one-shot exact alarm that the receiver re-arms every
     * 120000 ms. Older versions use a repeating alarm with the same interval.
     */
    private void scheduleAlarm() {
        if (alarmManager == null)
            alarmManager = (AlarmManager) this
                    .getSystemService(Context.ALARM_SERVICE);
        if (alarmIntent == null && alarmIntent == null)
            alarmIntent = new Intent(ACTION_SOCKET_ALARM);
        if (alarmPendingIntent == null)
            alarmPendingIntent = PendingIntent.getBroadcast(
                    this.getApplicationContext(), 0, alarmIntent, 0);

        // Cancelling first means a second call, such as after the service is recreated, leaves a
        // single alarm chain rather than two.
        alarmManager.cancel(alarmPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), alarmPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), alarmPendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), 60 * 1000 * 2,
                    alarmPendingIntent);
        }
    }

}
