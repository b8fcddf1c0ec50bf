/*
 * Loads the user's startup data on the IntentService worker thread. When MyApplication.isCheckReg
 * is set, it reads the user table, the plist table and the tree text from local row files and
 * parses the organisation tree, then requests the app list or plist from the server only if their
 * files are absent. Otherwise it requests both from the server and persists isCheckReg as true.
 * The syncPlistData callback saves the plist row, publishes it as MyApplication.getRow, starts
 * loadTreeFromServer and broadcasts role updates. Tree downloads go through one static
 * single-thread executor, so they run one at a time across service instances and set treeLoaded
 * when done.
 */
package com.example.netvmeet.service;

import android.app.IntentService;
import android.content.Intent;

import com.example.netvmeet.NewTreeActivity.Data;
import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.NewTreeActivity.TreeHelper;
import com.example.netvmeet.NewTreeActivity.node;
import com.example.netvmeet.util.DaiBanUtil;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyIntentService extends IntentService {
    private List<node> nodes = new ArrayList<node>();
    /**
     * Recreated at the start of every intent; the tree runnables read this field when they run,
     * not when they are queued.
     */
    private NetAndData netAndData;
    private Data treeData;
    private File epUserListFile;
    /**
     * Static, so every instance shares one worker thread and queued tree downloads run in
     * submission order.
     */
    private static final ExecutorService treeExecutor = Executors.newSingleThreadExecutor();

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        netAndData = new NetAndData();
        if (MyApplication.isCheckReg) {
            //本地读取
            epUserListFile = new File(DataTool.getRowFilePath("BASE", "epuserlist"));
            File plistFile = new File(DataTool.getRowFilePath("PSET", "plist"));
            File applistFile = new File(DataTool.getRowFilePath("CONFIGSET", "applist"));
            // The local path runs only when both the treelist and plist row files exist; otherwise
            // no tree is parsed here and treeLoaded is left unchanged.
            if (new File(DataTool.getRowFilePath("BASE", "treelist")).exists() && plistFile.exists()) {
                Tbl userTable = MyApplication.baseSet.getTable("epuserlist");
                Tbl plistTable = MyApplication.plistSet.getTable("plist");
                treeData = new Data();
                treeData.dataSet = MyApplication.baseSet;
                treeData.category = "BASE";
                treeData.rowKey = "treelist";
                // Tables are read from disk only when empty in memory, so a later intent reuses
                // rows that are already loaded.
                if (userTable.rows.size() == 0) {
                    userTable.load();
                }
                MyAppHepler.cacheRows(userTable);
                if (plistTable.rows.size() == 0) {
                    plistTable.load();
                }
                // Both rows are looked up by the device's macAddress and stay null when the table
                // has no row under that key.
                MyApplication.myRow = userTable.rowMap.get(MyApplication.macAddress);
                MyApplication.getRow = plistTable.rowMap.get(MyApplication.macAddress);
                MyApplication.userName = DataTool.getRowName(MyApplication.myRow, "");
                //加载组织树
                Msgobj tmpMsgObj = new Msgobj();
                tmpMsgObj.type = InfoType.GetDzb;
                netAndData = new NetAndData();
                // loadHrData runs before the tree text is read and parsed, in the same order the
                // server path uses.
                netAndData.loadHrData(tmpMsgObj, MyApplication.macAddress);
                String treeText = treeData.readRow();
                // A missing tree text skips parsing, but treeLoaded is still set to true.
                if (treeText != null) {
                    TreeHelper.parseTreeText(treeText);
                }
                MyApplication.treeLoaded = true;

            }
            if (applistFile.exists()) {
                Tbl configTable = MyApplication.appConfigSet.getTable("applist");
                if (configTable.rows.size() == 0) {
                    configTable.load();
                }
            } else {
                syncAppList();
            }
            // The plist is requested only when its file is missing; that request's callback then
            // starts the server tree download.
            if (!plistFile.exists()) {
                syncPlistData();
            }

        } else {
            //获取applist,plist
            syncAppList();
            syncPlistData();
            // Committed right after both requests are issued, so the next intent takes the local
            // branch.
            MyApplication.isCheckReg = true;
            MyApplication.mainPrefEditor.putBoolean("isCheckReg", MyApplication.isCheckReg);
            MyApplication.mainPrefEditor.commit();
        }
    }

    /**
     * 从服务器加载组织树
     */
    private void loadTreeFromServer() {
        treeData = new Data();
        treeData.dataSet = MyApplication.baseSet;
        treeData.category = "BASE";
        treeData.rowKey = "treelist";
        // The runnables write to and read from this local copy rather than the treeData field,
        // which a later call may replace.
        final Data data = treeData;
        Msgobj msgobj = new Msgobj();
        msgobj.type = InfoType.getH14;
        String comCodes = "";
        String unitCodes = "";
        String Nos = "";
        // With no plist row, all three lists stay "". For a comCode of "X", "".contains("X") is
        // false, so the first branch is taken. Matching is by substring: comCodes "A1,A2" contains
        // "A1".
        if (MyApplication.getRow != null) {
            comCodes = MyApplication.getRow.getValue("comCodes");
            unitCodes = MyApplication.getRow.getValue("unitCodes");
            Nos = MyApplication.getRow.getValue("Nos");
        }
        // When the user matches none of the three lists, the tree is fetched with the device
        // macAddress; otherwise it is fetched with macDefault.
        if (!comCodes.contains(MyApplication.comCode) &&
                !unitCodes.contains(MyApplication.unitCode) && !Nos.contains(MyApplication.employeeNo)) {
            // The fetch runs on a background thread, so this method returns before the tree is written
            // or parsed.
            treeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] data_bytes = netAndData.fetchPackage(msgobj, MyApplication.macAddress);
                    // A null response ends the task without writing the file or setting
                    // treeLoaded.
                    if (data_bytes == null) return;
                    // The file name is added to Shared.pendingFiles before the bytes are written.
                    Shared.pendingFiles.append("treelist.dat");
                    data.writeRow(data_bytes);
                    //解析组织树
                    Msgobj tmpMsgObj = new Msgobj();
                    tmpMsgObj.type = InfoType.GetDzb;
                    netAndData.loadHrData(tmpMsgObj, MyApplication.macAddress);
                    String treeText = data.readRow();
                    if (treeText != null) {
                        TreeHelper.parseTreeText(treeText);
                    }
                    // After parsing, myRow is refreshed from DataTool's cache and, if found,
                    // stored as a string under "rowMe" before the editor is committed.
                    MyApplication.myRow = DataTool.getCachedRow(MyApplication.macAddress);
                    if (MyApplication.myRow != null) {
                        MyApplication.mainPrefEditor.putString("rowMe", MyApplication.myRow.toString());
                    }
                    MyApplication.mainPrefEditor.commit();
                    MyApplication.treeLoaded = true;
                }
            });

        } else {
            treeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // This differs from the branch above only in the key passed to fetchPackage.
                    byte[] data_bytes = netAndData.fetchPackage(msgobj, MyApplication.macDefault);
                    if (data_bytes == null) return;
                    Shared.pendingFiles.append("treelist.dat");
                    data.writeRow(data_bytes);
                    //解析组织树
                    Msgobj tmpMsgObj = new Msgobj();
                    tmpMsgObj.type = InfoType.GetDzb;
                    netAndData.loadHrData(tmpMsgObj, MyApplication.macAddress);
                    String treeText = data.readRow();
                    if (treeText != null) {
                        TreeHelper.parseTreeText(treeText);
                    }
                    MyApplication.myRow = DataTool.getCachedRow(MyApplication.macAddress);
                    if (MyApplication.myRow != null) {
                        MyApplication.mainPrefEditor.putString("rowMe", MyApplication.myRow.toString());
                    }
                    MyApplication.mainPrefEditor.commit();
                    MyApplication.treeLoaded = true;
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void syncPlistData() {
        //获得待办数据
        Tbl fetchTbl = MyApplication.bizSet.getTable("daiban");
        fetchTbl.load();
        DaiBanUtil.updateDaiBan(fetchTbl);

        // A fresh table is filled by the callback; dbName and tableName are set before save so it
        // writes under PSET/plist.
        final Tbl plistTbl = new Tbl();
        Shared.pendingFiles.append("plist.dat");
        // An item separator follows the file name in the pending list.
        Shared.pendingFiles.append(Separator.item);
        // The key combines "PSET", "plist" and a rowid1 match on "Hr14", joined with
        // Separator.section and Separator.keyValue. It is sent as a SearchRowsLike query.
        String tmpRowKey = "PSET" + Separator.section + "plist" + Separator.section + "rowid1" + Separator.keyValue + "Hr14";
        GetDataInfo getDataInfo = new GetDataInfo(tmpRowKey, InfoType.SearchRowsLike,
                PathType.pub, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj,
                new RowCallback() {
                    @Override
                    public void onResult(Row row) {
                        // The row is saved and reloaded first. getRow is set before
                        // loadTreeFromServer because that method reads getRow to choose its fetch
                        // key.
                        plistTbl.addRow(row);
                        plistTbl.dbName = "PSET";
                        plistTbl.tableName = "plist";
                        plistTbl.save();
                        plistTbl.load();
                        MyApplication.getRow = row;
                        loadTreeFromServer();
                        // Two broadcasts follow: one for app roles and one for department approval
                        // display.
                        Intent intent = new Intent("iHN.chng.com.cn.Action_update_appRole1");
                        MyApplication.appContext.sendBroadcast(intent);
                        //发广播到部门审批，显示控制
                        Intent intent1 = new Intent("iHN.chng.com.cn.Action_update_rowMeRole");
                        MyApplication.appContext.sendBroadcast(intent1);
                    }
                });
        SocketUtil.requestData(getDataInfo);
    }

    /**
     * 从服务加载applist
     */
    public static void syncAppList() {
        // The key ends with a section separator and names no row.
        String rowKey = "CONFIGSET" + Separator.section + "applist" + Separator.section;
        GetDataInfo getDataInfo = new GetDataInfo(rowKey, InfoType.getApplist, PathType.pub,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj, new ResultCallback() {
            @Override
            public void onResult(ArrayList<Row> resultList) {
                // The applist rows are replaced wholesale, so apps absent from the result are
                // dropped before save and reload.
                MyApplication.appConfigSet.getTable("applist").rows.clear();
                MyApplication.appConfigSet.getTable("applist").rows.addAll(resultList);
                MyApplication.appConfigSet.getTable("applist").save();
                MyApplication.appConfigSet.getTable("applist").load();
                Intent intent = new Intent("iHN.chng.com.cn.Action_update_appRole1");
                MyApplication.appContext.sendBroadcast(intent);
            }
        });
        SocketUtil.requestData(getDataInfo);
        // Besides the row query, the applist row directory is also downloaded into userDataDir.
        GetFileInfo getFileInfo = new GetFileInfo(null, "Data/rows/CONFIGSET/applist", MyApplication.userDataDir, null,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, PathType.pub.value(), MyApplication.socketObj);
        SocketUtil.downloadDirectory(getFileInfo);

    }
}
