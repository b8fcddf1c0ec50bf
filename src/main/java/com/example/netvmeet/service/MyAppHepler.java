/*
 * Static helpers that keep cached group, staff and user data in step with the server. syncGroups
 * fetches the user's groups into a local file, and onFileDownloaded reloads tables once the
 * pending download list empties. clearCache deletes cached row files and restarts MyIntentService,
 * while cacheRows and getTreeRows index and filter the loaded treelist table. All of them work on
 * static state in MyApplication and Shared.
 */
package com.example.netvmeet.service;

import android.content.Intent;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;

public class MyAppHepler {
    /**
     * Static, so the async callback writes to the file set by the latest syncGroups call.
     */
    private static File groupsFile;

    // 同步网管的群组列表
    public static void syncGroups(boolean compareTime) {
        String fileflg = "GROUPSET";
        String fileName = "groups";
        String groupsFilePath = DataTool.getRowFilePath( fileflg, fileName);
        groupsFile = new File(groupsFilePath);


        // Without compareTime, an existing groups file is kept and no request goes out.
        if (!compareTime && groupsFile.exists()) {
            return;
        }


        FileTool.createFileIfAbsent(groupsFilePath);

        // Selects GROUPSET/groups rows whose members field matches MyApplication.macAddress, using
        // SearchRowsLike.
        String filter = fileflg + Separator.section + fileName + Separator.section +
                "members" + Separator.keyValue + MyApplication.macAddress;
        GetDataInfo groupDataInfo = new GetDataInfo(filter, InfoType.SearchRowsLike, PathType.pub,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj,
                new StringCallback() {
                    @Override
                    public void onResult(String data) {
                        // Runs when the reply arrives, which can be after syncGroups has returned.
                        FileTool.writeText(groupsFile, data, false);
                    }
                });

        SocketUtil.requestData(groupDataInfo);
    }


    //指定的文件下载结束之后执行特定操作
    public static void onFileDownloaded(final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean allDone;
                // Locking pendingFiles makes removing a name and testing for empty one step across
                // concurrent download callbacks.
                synchronized (Shared.pendingFiles) {
                    int index = Shared.pendingFiles.indexOf(fileName);
                    if (index != -1) {
                        // Removes the name plus the one separator character after it; for example,
                        // "treelist.dat" found at 0 deletes 13 characters, indices 0 to 12.
                        Shared.pendingFiles.delete(index, index + fileName.length() + 1);
                    }
                    // A name that was not in the list still reaches this test, so a finished
                    // download with an already empty list triggers the reload too.
                    allDone = TextUtils.isEmpty(Shared.pendingFiles);
                }

                //当所要下载的文件都下载完成之后
                if (allDone)    {
                    if (fileName.equals("treelist.dat")) {//所有员工信息
                        // The flag stays false while the table reloads and the row cache is
                        // rebuilt, marking the tree data as not ready.
                        MyApplication.treeLoaded = false;
                        Tbl treeTbl = MyApplication.baseSet.getTable("treelist");
                        treeTbl.load();
                        // Keyed by MyApplication.macAddress; getTreeRows returns nothing while
                        // this row is null.
                        MyApplication.myRow = treeTbl.rowMap.get(MyApplication.macAddress);
                        MyApplication.userName = DataTool.getRowName(MyApplication.myRow,"");
                        Intent intent = new Intent("iHN.chng.com.cn.Action_update_rowMeRole");
                        MyApplication.appContext.sendBroadcast(intent);

                        cacheRows(treeTbl);

                        MyApplication.treeLoaded = true;
                    }
                    else {//当前登录员工信息
                        // Any other last file reloads the plist table and getRow, the row that
                        // getTreeRows checks for admin codes.
                        Tbl plistTbl = MyApplication.plistSet.getTable("plist");
                        plistTbl.load();
                        MyApplication.getRow = plistTbl.rowMap.get(MyApplication.macAddress);

                        Intent intent = new Intent("iHN.chng.com.cn.Action_update_appRole1");
                        MyApplication.appContext.sendBroadcast(intent);
                    }

                    Util.playNotificationAlert(MyApplication.appContext);

                }
            }
        }).start();
    }

    //清理部分缓存文件
    public static void clearCache() {
        File epUserListFile = new File(DataTool.getRowFilePath("BASE", "epuserlist"));
        File plistFile = new File(DataTool.getRowFilePath( "PSET", "plist"));
        File booksInfoFile = new File(DataTool.getRowFilePath( "CONFIGSET", "applist"));
        File epUserListDirFile = new File(DataTool.getRowDirPath("CONFIGSET", "applist"));
        File treeListDirFile = new File(DataTool.getRowFilePath( "BASE", "treelist"));
        FileTool.deleteRecursive(epUserListFile);
        FileTool.deleteRecursive(plistFile);
        FileTool.deleteRecursive(booksInfoFile);
        FileTool.deleteRecursive(epUserListDirFile);
        FileTool.deleteRecursive(treeListDirFile);
        // The service starts after the deletes, so it runs against the emptied cache.
        MyAppHepler.startIntentService();
        ImageShowUtil.getInstance().updateIcon( "BASE", "epuserlist", PathType.pub);

        Glide.get(MyApplication.appContext).clearMemory();
    }

    //启动后台服务 MyIntentService
    public static void startIntentService() {
        Intent startService = new Intent(MyApplication.appContext, MyIntentService.class);
        MyApplication.appContext.startService(startService);
    }


    //按 rowid1 缓存员工列表
    public static void cacheRows(Tbl tbl) {
        // Adds rows to MyApplication.rowMap by their rowid1 value; nothing here clears the map, so
        // entries from earlier loads stay.
        for (Row row : tbl.rows) {
            String rowId = row.getValue("rowid1");
            MyApplication.rowMap.put(rowId, row);
        }
    }


    /**
     * Returns the treelist rows the current user may see: the whole table for an admin, otherwise
     * only rows with the user's own comCode, and an empty list while myRow is not loaded.
     */
    public static ArrayList<Row> getTreeRows() {
        ArrayList<Row> rows = new ArrayList<>();
        if (MyApplication.myRow == null)    {
            return rows;
        }

        boolean isAdmin = false;
        String comCodes = "";
        String unitCodes = "";
        String Nos = "";
        // Without getRow, the three code strings stay "", which contain nothing but an empty
        // string.
        if (MyApplication.getRow != null)   {
            comCodes = MyApplication.getRow.getValue("comCodes");
            unitCodes = MyApplication.getRow.getValue("unitCodes");
            Nos = MyApplication.getRow.getValue("Nos");
        }


        String colName = "";
        String rowValue = "";
        // contains is a substring test, so code "12" also matches inside "3124". An empty
        // MyApplication code matches any string and grants admin.
        if (comCodes.contains(MyApplication.comCode) || unitCodes.contains(MyApplication.unitCode) ||
                Nos.contains(MyApplication.employeeNo)) {
            isAdmin = true;
        }
        else {
            colName = "comCode";
            rowValue = MyApplication.myRow.getValue("comCode");
        }


        Tbl treeTbl = MyApplication.baseSet.getTable("treelist");
        if (isAdmin) {
            // Admins get the table's own rows list rather than a copy, so changes to it reach the
            // table.
            rows = treeTbl.rows;
        }
        else    {
            // Non-admins get a query on "comCode" joined by Separator.keyValue to their own
            // comCode.
            rows = treeTbl.query(new String[]{colName + Separator.keyValue + rowValue}, true);
        }
        return rows;
    }
}
