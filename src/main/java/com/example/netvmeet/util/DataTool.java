/*
 * Sends table rows and data requests to the server over SocketUtil, and turns MAC identifiers into
 * person rows and names. Outgoing text is built as set, table and payload joined by
 * Separator.section. Most calls go to the host and port of MyApplication.socketObj, so that object
 * must be set before any send, request or download. Person lookups try the in-memory
 * MyApplication.hrObjMap, then the local "epuserlist" table (getRowsByMacs only), then server
 * searches. Rows fetched from the server can be appended to the "myeplist" table of baseSet and
 * saved. The rest maps set names to the application's Set objects, parses row strings and builds
 * row file paths under MyApplication.userDataDir.
 */
package com.example.netvmeet.util;

import android.text.TextUtils;
import android.util.Log;

import com.example.netvmeet.NewTreeActivity.HrObj;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.callback.RowListListener;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DataTool {

    private static String TAG = "DataTool";

    /**
     * A null row is dropped without sending anything. Otherwise the payload is set, tbl and the
     * row's raw rowStr joined by Separator.section, for example "BASE", section, "userlist",
     * section, rowStr.
     */
    public static void sendRowData(InfoType infoType, PathType pathType, String set, String tbl, Row row) {
        if(row == null) return;
        String strRow = set + Separator.section + tbl + Separator.section + row.rowStr;
        sendRowServer(infoType, pathType, strRow);
    }

    /**
     * Same layout as sendRowData, but the caller supplies the payload text directly. Nothing is
     * checked for null here.
     */
    public static void sendStringData(InfoType infoType, PathType pathType, String set, String tbl, String str) {
        String strRow = set + Separator.section + tbl + Separator.section + str;
        sendRowServer(infoType, pathType, strRow);
    }
    
    /**
     * Builds a MessageObj with no macto, the current time in milliseconds and this device's
     * macAddress, addressed to socketObj's host and port. The null callback means no reply is
     * handled here.
     */
    public static void sendRowServer(InfoType infoType, PathType pathType, String strRow) {
        Log.i(TAG, "sendRowServer " + strRow);
        MessageObj messageObj = new MessageObj(infoType,
                pathType.value(),
                System.currentTimeMillis(),
                MyApplication.macAddress,
                null,
                strRow,
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(),
            MyApplication.socketObj);
        SocketUtil.sendMessage(messageObj, null);
    }

    /**
     * Shortcut for sendRowWithMacto on PathType.pub.
     */
    public static void sendRowPublic(InfoType infoType, String set, String tbl, Row row, String macto) {
        sendRowWithMacto(infoType, PathType.pub, set, tbl, row, macto);
    }

    /**
     * Requires a non-null row, because row.rowStr is read without a check. Unlike sendRowServer,
     * the message carries macto and goes to the address from Tool.host on fixed port 30003, not to
     * socketObj's host and port. socketObj is still passed along.
     */
    public static void sendRowWithMacto(InfoType infoType, PathType pathType, String set, String tbl, Row row, String macto) {
        String strRow = set + Separator.section + tbl + Separator.section + row.rowStr;

        Tool.log("server.example", "发送的macto：" + macto);
        Tool.log(TAG, " sendRow " + strRow);
        MessageObj messageObj = new MessageObj(infoType,
                pathType.value(),
                System.currentTimeMillis(),
                MyApplication.macAddress,
                macto,
                strRow,
                Tool.host("203.0.113.10"),
                30003,
            MyApplication.socketObj);
        SocketUtil.sendMessage(messageObj, null);
    }

    /**
     * Returns defName unchanged when either argument is empty, so an empty defName skips the
     * lookup even for a known mac. The mac is normalized before the hrObjMap lookup. The person's
     * name is returned unless it is empty, in which case defName is used.
     */
    public static String getUserName(String mac, String defName) {
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(defName)) return defName;
        mac = normalizeMac(mac);
        Tool.log(TAG, "getNameFormUserhashmap MAC " + mac);
        HrObj data = MyApplication.hrObjMap.get(mac);
        HrObj person;
        if (MyApplication.hrObjMap.get(mac) == null) {
            return defName;
        } else {
            person = data;
        }
        String name = person.name;
        if (TextUtils.isEmpty(name)) name = defName;
        return name;
    }

    /**
     * A null defName becomes "", and an empty "name" falls back to it, so the result is never
     * null.
     */
    public static String getRowName(Row row, String defName) {
        if (defName == null) defName = "";
        if (row == null)
            return defName;
        String name = row.getValue("name");
        if (TextUtils.isEmpty(name))
            name = defName;
        return name;
    }

    /**
     * Splits on Separator.item when the text contains it, otherwise on Separator.listSeparator.
     * Each part is used as a regular expression by String.split. Empty parts are skipped. Names
     * come only from hrObjMap through getCachedRow, and macs are not normalized here. Results are
     * joined with "、": for two macs where only the first has the name "Li" and defName is "?", the
     * result is "Li、?".
     */
    public static String getNamesFromMacs(String macs, String defName) {
        if (TextUtils.isEmpty(macs)) return "";
        StringBuilder sbName = new StringBuilder();
        String[] macsArr;
        if (macs.contains(Separator.item)) {
            macsArr = macs.split(Separator.item);
        } else {
            macsArr = macs.split(Separator.listSeparator);
        }
        for (String mac : macsArr) {
            if (TextUtils.isEmpty(mac)) continue;
            Row row = getCachedRow(mac);
            String name;
            if (row == null || TextUtils.isEmpty(name = row.getValue("name"))) {
                name = defName;
            }
            sbName.append(name).append("、");
        }
        // Removes the separator left after the last name. The endsWith check keeps an empty
        // builder untouched.
        if (sbName.toString().endsWith("、"))
            sbName.deleteCharAt(sbName.length() - 1);
        return sbName.toString();
    }

    /**
     * Any mac starting with "F" has its first three characters replaced by "FF-". For example,
     * "F1-2A-3B" becomes "FF-2A-3B", and "FF-12-34" is unchanged. Such input must be at least
     * three characters long, or substring(3) throws.
     */
    public static String normalizeMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        if (mac.startsWith("F")) {
            mac = "FF-" + mac.substring(3); // FX-XX-XX to FF-XX-XX
        }
        return mac;
    }

    /**
     * Same as requestDataWithPath with PathType.pub.
     */
    public static void requestData(InfoType infoType, String set, String tbl, String keyName, String keyValue, ResultCallback result) {
        requestDataWithPath(infoType, PathType.pub, set, tbl, keyName, keyValue, result);
    }

    /**
     * The query text is set, section, tbl, section, then keyName and keyValue joined by
     * Separator.keyValue. SocketUtil delivers the reply to result.
     */
    public static void requestDataWithPath(InfoType infoType, PathType pathType, String set, String tbl, String keyName, String keyValue, ResultCallback result) {
        String strInfo = set + Separator.section + tbl + Separator.section + keyName + Separator.keyValue + keyValue;
        GetDataInfo dataInfo = new GetDataInfo(strInfo,
                infoType,
                pathType,
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(),
                        MyApplication.socketObj,
                result);
        SocketUtil.requestData(dataInfo);
    }

    /**
     * Uses the same key query layout as requestDataWithPath, but sends it as InfoType.SearchRows.
     * The reply goes to a RowCallback that receives a single Row.
     */
    public static void searchRows(String set, String tbl, String keyName, String keyValue, com.fentara.netsocket.callback.RowCallback result) {
        String strInfo = set + Separator.section + tbl + Separator.section + keyName + Separator.keyValue + keyValue;
        requestRow(InfoType.SearchRows, PathType.pub, strInfo, result);
    }


   /**
    * Differs from requestRowList only in the callback type. That type picks which GetDataInfo
    * constructor is used and so how the reply is delivered.
    */
   public static void requestRow(InfoType infoType, PathType pathType, String strInfo, com.fentara.netsocket.callback.RowCallback result) {
        GetDataInfo dataInfo = new GetDataInfo(strInfo,
                infoType,
                pathType,
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(),
                MyApplication.socketObj,
                result);
        SocketUtil.requestData(dataInfo);
    }

    /**
     * Reply arrives as an ArrayList of rows through ResultCallback; getRowById relies on this.
     */
    public static void requestRowList(InfoType infoType, PathType pathType, String strInfo, ResultCallback result) {
        GetDataInfo dataInfo = new GetDataInfo(strInfo,
                infoType,
                pathType,
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(),
                MyApplication.socketObj,
                result);
        SocketUtil.requestData(dataInfo);
    }

    /**
     * Matches the name exactly and case-sensitively against nine fixed names. Empty, null or
     * unknown names return null.
     */
    public static Set getSetByName(String setName) {
        if (TextUtils.isEmpty(setName)) return null;
        Set set = null;
        switch (setName) {
            case "SCMSET":
                set = MyApplication.scmSet;
                break;
            case "ORDERSET":
                set = MyApplication.orderSet;
                break;
            case "CHARTSET":
                set = MyApplication.chartSet;
                break;
            case "NEWSSET":
                set = MyApplication.newsSet;
                break;
            case "BIZSET":
                set = MyApplication.bizSet;
                break;
            case "BASE":
                set = MyApplication.baseSet;
                break;
            case "MSGSET":
                set = MyApplication.msgSet;
                break;
            case "CANTEEN":
                set = MyApplication.canteenSet;
                break;
            case "OASET":
                set = MyApplication.oaSet;
                break;
        }
        return set;
    }

    /**
     * An empty mac returns without ever calling callback. A hit in hrObjMap calls back at once on
     * the caller's thread. A miss defers to fetchUserRow, which answers later through the server
     * replies.
     */
    public static void loadRowCached(final String mac, final boolean save, final RowCallback callback) {
        if (TextUtils.isEmpty(mac)) return;
        Row row = getCachedRow(mac);
        if (row != null) {
            callback.onRowResult(row);
        } else {
            fetchUserRow(mac, save, callback);
        }
    }

    /**
     * Returns null unless the exact mac string is a key in hrObjMap; no normalizeMac is applied.
     * Each call builds a new Row from the HrObj, so editing the result does not change the map. A
     * null name is replaced by a fixed placeholder, but an empty name is kept.
     */
    public static Row getCachedRow(String mac) {
        if (TextUtils.isEmpty(mac)) return null;
        if(!MyApplication.hrObjMap.containsKey(mac)) {
            return null;
        }
        HrObj hrObj = MyApplication.hrObjMap.get(mac);
        Row row = new Row();
        if(hrObj.name == null) {
            row.setValue("name", "未知姓名1");
        } else {
            row.setValue("name", hrObj.name);
        }
        row.setValue("No", hrObj.serial);
        row.setValue("company", hrObj.deptName);
        row.setValue("comCode", hrObj.title);
        row.setValue("unit", hrObj.areaName);
        row.setValue("unitCode", hrObj.deptCode);
        row.setValue("dep", hrObj.rank);
        row.setValue("position", hrObj.code);
        row.setValue("rowid1", hrObj.extraOne);
        row.setValue("py", hrObj.extraTwo);
        return row;
    }

    /**
     * Searches "epuserlist" by rowid1 first. Only if that reply is null does it search "userlist".
     * The second reply is passed to callback even when it is null. Only a row found by this second
     * search is saved: "myeplist" is loaded when its in-memory row list is empty, then the row is
     * added and the table saved.
     */
    public static void fetchUserRow(final String mac, final boolean save, final RowCallback callback) {
        if (TextUtils.isEmpty(mac)) return;
        com.fentara.netsocket.callback.RowCallback rowCallback = new com.fentara.netsocket.callback.RowCallback() {
            @Override
            public void onResult(Row row) {
                if (row != null) {
                    callback.onRowResult(row);
                } else {
                    searchRows("BASE", "userlist", "rowid1", mac, new com.fentara.netsocket.callback.RowCallback() {
                        @Override
                        public void onResult(Row row) {
                            callback.onRowResult(row);
                            if (save && row != null) {
                                Tbl tbl = MyApplication.baseSet.getTable("myeplist");
                                if (tbl.rows.size() == 0) tbl.load();
                                tbl.addRow(row);
                                tbl.save();
                            }
                        }
                    });
                }
            }
        };
        searchRows("BASE", "epuserlist", "rowid1", mac, rowCallback);
    }

    /**
     * The result is ordered by stage, not by input order: first rows from the local "epuserlist"
     * table in table order, then hrObjMap hits, then server results. For example, with the list A,
     * B, C, where A is in the table and B in hrObjMap, only C ends up in the getRowById request.
     * callback is called once, and not at all when macs is empty.
     */
    public static void getRowsByMacs(String macs, final boolean save, final RowListListener callback) {
        final Tbl tbl = MyApplication.baseSet.getTable("epuserlist");
        if (TextUtils.isEmpty(macs)) return;
        final ArrayList<Row> rows = new ArrayList<>();
        // Unifies both separator styles to Separator.item, so one removal pattern works for every
        // entry.
        if (macs.contains(Separator.listSeparator)) {
            macs = macs.replace(Separator.listSeparator, Separator.item);
        }
        Tool.log(TAG, "getRowsFormMacsOrder macs " + macs);
        // The trailing separator makes the last id match the pattern id plus item, just like the
        // others.
        if (!macs.endsWith(Separator.item)) macs += Separator.item;
        String allMacs = macs;
        if (tbl.rows.size() == 0) tbl.load(); //进行初始化
        // A table row counts as found when its rowid1 occurs anywhere in the full list text. Its
        // id and separator are then removed from the list of still-missing macs.
        for (Row row : tbl.rows) {
            String id = row.getValue("rowid1");
            if (allMacs.contains(id)) {
                rows.add(row);
                macs = macs.replace(id + Separator.item, "");
            }
        }
        Tool.log(TAG, "getRowsFormMacsOrder macsNo1 " + macs.toString());
        if (!TextUtils.isEmpty(macs)) {
            String[] strSplit = macs.split(Separator.item);
            for (int i=0; i<strSplit.length; i++) {
                String mac = strSplit[i];
                Row row = getCachedRow(mac);
                if (row != null) {
                    rows.add(row);
                    macs = macs.replace(mac + Separator.item, "");
                }
            }
            Tool.log(TAG, "getRowsFormMacsOrder macsNo2 " + macs.toString());
        }
        // When every mac is resolved locally, callback runs at once with no request.
        if (TextUtils.isEmpty(macs)) {
            callback.onRows(rows);
        }else {
            getRowById(macs.toString(), new RowListListener() {
                @Override
                public void onRows(ArrayList<Row> fetchRows) {
                    // Rows from the server are appended after the local ones. With save set, only
                    // these fetched rows are added to "myeplist". callback still gets the local
                    // rows when the server returns none.
                    if (fetchRows.size() > 0) {
                        for (Row row : fetchRows) {
                            rows.add(row);
                        }
                        if (save) {
                            Tbl tbl = MyApplication.baseSet.getTable("myeplist");
                            if (tbl.rows.size() == 0) tbl.load();
                            tbl.addRows(fetchRows);
                            tbl.save();
                        }
                    }
                    callback.onRows(rows);
                }
            });
        }

    }

    /**
     * Unlike getRowsByMacs, it does not read the "epuserlist" table. Each mac not in hrObjMap is
     * queued for getRowById, and indexMap records its position in the input list. Fetched rows are
     * then inserted back near that position.
     */
    public static void getRowsByMacsOrdered(String macs, final boolean save, final RowListListener callback) {
        if (TextUtils.isEmpty(macs)) return;
        final ArrayList<Row> rows = new ArrayList<>();
        StringBuilder macsNo = new StringBuilder();
        final HashMap<String, Integer> indexMap = new HashMap<>();

        String[] strSplit;
        if (macs.contains(Separator.item)) {
            strSplit = macs.split(Separator.item);
        } else {
            strSplit = macs.split(Separator.listSeparator);
        }
        // Cached rows are appended in input order. Missing macs are queued with a trailing
        // Separator.item.
        for (int i=0; i<strSplit.length; i++) {
            String mac = strSplit[i];
            Row row = getCachedRow(mac);
            if (row != null) {
                rows.add(row);
            } else {
                macsNo.append(mac).append(Separator.item);
                indexMap.put(mac, i);
            }
        }
        Tool.log(TAG, "macsNo " + macsNo.toString());
        // Empty means every mac was in hrObjMap, so the callback runs at once.
        if (TextUtils.isEmpty(macsNo)) {
            callback.onRows(rows);
        }else {
            getRowById(macsNo.toString(), new RowListListener() {
                @Override
                public void onRows(ArrayList<Row> fetchRows) {
                    if (fetchRows.size() > 0) {
                        for (Row row : fetchRows) {
                            // Fetched rows whose rowid1 is not in indexMap are left out of the
                            // result list, but are still saved when save is set.
                            String rowid1 = row.getValue("rowid1");
                            // insert fetched rows back at their original position in the mac list
                            if (indexMap.get(rowid1) != null && indexMap.get(rowid1) >= 0) {
                                int index = indexMap.get(rowid1);
                                // List.add(index) needs 0 to size, so the index is clamped. With A
                                // and B missing and C cached, rows start as [C]. If A is returned
                                // first, it goes to index 0 and B to index 1, giving [A, B, C]. If
                                // B comes first, its index 1 equals the size 1, giving [C, B], and
                                // then A gives [A, C, B].
                                if (index > rows.size()) {
                                    index = rows.size();
                                }
                                if (index < 0) index = 0;
                                rows.add(index, row);
                            }
                        }
                        if (save) {
                            Tbl tbl = MyApplication.baseSet.getTable("myeplist");
                            if (tbl.rows.size() == 0) tbl.load();
                            tbl.addRows(fetchRows);
                            tbl.save();
                        }
                    }
                    callback.onRows(rows);
                }
            });
        }
    }

    /**
     * @param macs  多个mac用分隔符隔开
     * @param callback
     */
    public static void getRowById(String macs, final RowListListener callback) {
        // Empty input returns without calling callback. The request text is "BASE", section,
        // "epuserlist", section and the mac list, sent as InfoType.GetRowById on PathType.pub.
        if (TextUtils.isEmpty(macs)) return;
        StringBuilder sb = new StringBuilder();
        sb.append("BASE");
        sb.append(Separator.section);
        sb.append("epuserlist");
        sb.append(Separator.section);
        sb.append(macs);
        requestRowList(InfoType.GetRowById, PathType.pub, sb.toString(), new ResultCallback() {
            @Override
            public void onResult(ArrayList<Row> rows) {
                callback.onRows(rows);
            }
        });
    }


    /**
     * Always returns a list, which is empty for empty input. Text after the last Separator.section
     * is split on Separator.row, and empty pieces are skipped. Each Row keeps its source text in
     * rowStr, which sendRowData sends as is.
     */
    public static ArrayList<Row> parseRows(String rowStr) {
        Tool.log(TAG, "getRows rowStrs " + rowStr);
        ArrayList<Row> rows = new ArrayList<>();
        if (TextUtils.isEmpty(rowStr)) return rows;
        if (rowStr.contains(Separator.section)) {
            rowStr = rowStr.substring(rowStr.lastIndexOf(Separator.section) + 1); //只保留最后一个分隔符之后的部分
        }
        String[] rowsStr = rowStr.split(Separator.row);
        for (int i=0; i<rowsStr.length; i++) {
            String strRow = rowsStr[i];
            if (TextUtils.isEmpty(strRow)) continue;
            Row row = new Row(strRow);
            row.rowStr = strRow;
            rows.add(row);
        }
        return rows;
    }

    /**
     * The cache file checked is the same path getRowFilePath builds for set and fileName. The file
     * is requested only when override is true or the file is absent, and no callback is given.
     */
    public static void downloadRowFile(String fileName, String set, PathType pathType, boolean override) {
        String openFilePath = "Data/rows/"+ set;
        //如果文件存在就不再进行下载
        File fileCache = new File(MyApplication.userDataDir + openFilePath + "/" + fileName + ".dat");
        if (override || !fileCache.exists()) {
            SocketUtil.downloadFile(new GetFileInfo(
                            fileName + ".dat",
                            openFilePath,
                            openFilePath,
                            MyApplication.userDataDir,
                            MyApplication.socketObj.getHost(),
                            MyApplication.socketObj.getPort(),
                            1,
                            pathType.value(),
                            MyApplication.socketObj
                    ),
                    null
            );
        }
    }

    /**
     * userDataDir is joined by plain concatenation, so it must end with a path separator for this
     * path to be right.
     */
    public static String getRowFilePath(String set, String rowid1) {
        return MyApplication.userDataDir + "Data/rows/" + set + "/" + rowid1 + ".dat";
    }

    /**
     * Same path as getRowFilePath without the ".dat" suffix.
     */
    public static String getRowDirPath(String set, String rowid1) {
        return MyApplication.userDataDir + "Data/rows/" + set + "/" + rowid1;
    }
}
