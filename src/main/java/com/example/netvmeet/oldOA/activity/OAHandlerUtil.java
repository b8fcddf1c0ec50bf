/*
 * Static helpers for the OA screens that turn a row's Option column into option rows, group those
 * lists by groupid, build action and submit rows, send an epuserlist request and decide whether a
 * row is still busy. Account data comes from MyApplication: the oapwdlist table in oaSet, keyed by
 * macAddress, supplies the password, and the oamapping tables in oaSet (port) and oaSet2 (fjbs),
 * keyed by the user's unitCode, supply the request settings. Each table is loaded lazily, only
 * when it holds no rows. The busy helpers compare a row's lastDealTime in milliseconds against a
 * now value passed in by the caller, using a 30-second window.
 */
package com.example.netvmeet.oldOA.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OAHandlerUtil {

    /**
     * A null row gives a new empty list, never null, so callers can iterate the result directly.
     */
    public static ArrayList<Row> getOptionRows(Row lstRow) {
        if (lstRow != null) {
            return parseOptions(lstRow, "Option");
        }
        return new ArrayList<>();
    }

    /**
     * Mutates and returns the same map. The first row seen for a groupid wins, and later rows with
     * that groupid are ignored even if their options differ, because parseOptions never returns
     * null and so a stored key is never replaced.
     */
    public static LinkedHashMap<String, ArrayList<Row>> putGroupOptions(LinkedHashMap<String, ArrayList<Row>> tempHashMap, Row lstRow) {
        if (lstRow == null) {
            return tempHashMap;
        }

        String groupId = lstRow.getValue("groupid");
        if (tempHashMap.get(groupId) == null) {
            tempHashMap.put(groupId, parseOptions(lstRow, "Option"));
        }
        return tempHashMap;
    }

    /**
     * Keys keep the order in which each groupid first appears. For rows with groupids A, B, A, the
     * keys are A then B, and A's list comes from the first A row.
     */
    public static LinkedHashMap<String, ArrayList<Row>> groupByGroupId(ArrayList<Row> rows) {
        LinkedHashMap<String, ArrayList<Row>> hashMap = new LinkedHashMap<>();
        for (Row row : rows) {
            String groupId = row.getValue("groupid");
            if (hashMap.get(groupId) == null) {
                hashMap.put(groupId, parseOptions(row, "Option"));
            }
        }
        return hashMap;
    }

    /**
     * Option holds pieces split by Separator.item, each "id_content". Pieces without "_" are
     * dropped, and only the first two parts are used, so "3_Agree_now" gives id "3" and content
     * "Agree". Every option also copies flowtype and multiselect from the source row. An empty
     * column gives an empty list.
     */
    private static ArrayList<Row> parseOptions(Row lstRow, String columnName) {
        ArrayList<Row> options = new ArrayList<>();
        String option = lstRow.getValue(columnName);
        if (TextUtils.isEmpty(option)) {
            return options;
        }

        // String.split treats Separator.item as a regular expression, so any regex metacharacters
        // in it take their regex meaning.
        String[] op = option.split(Separator.item);
        for (String item : op) {
            if (!TextUtils.isEmpty(item)) {
                String[] pair = item.split("_");
                if (pair.length >= 2) {
                    Row row = new Row();
                    row.setValue("id", pair[0]);
                    row.setValue("content", pair[1]);
                    row.setValue("flowtype", lstRow.getValue("flowtype"));
                    row.setValue("multiselect", lstRow.getValue("multiselect"));
                    options.add(row);
                }
            }
        }
        return options;
    }

    /**
     * Joins the ids of the parsed rows with Separator.item, for example "a", "b" becomes "a" +
     * sep + "b". deleteCharAt drops one char, so trimming the trailing separator assumes it is one
     * character long. With no rows the result is "".
     */
    public static String joinRowIds(StringBuilder recs) {
        ArrayList<Row> rows = DataTool.parseRows(recs.toString());
        StringBuilder idBuf = new StringBuilder();
        for (Row row : rows) {
            idBuf.append(row.getValue("id"));
            idBuf.append(Separator.item);
        }

        if (idBuf.toString().endsWith(Separator.item)) {
            idBuf.deleteCharAt(idBuf.length() - 1);
        }
        return idBuf.toString();
    }

    /**
     * rowid1 is written under both "rowid1" and "item". The "No" and "pwd" values come from
     * getNoAndPwd, so the oapwdlist row for this device must already exist.
     */
    public static Row buildActionRow(String rowId1, String action, String fjbs, String remarks, Row lastRow) {
        Row row = new Row();
        row.setValue("rowid1", rowId1);
        row.setValue("item", rowId1);
        row.setValue("action", action);
        row.setValue("PreComments", remarks);

        String[] accountInfo = getNoAndPwd(lastRow);
        row.setValue("No", accountInfo[0]);
        row.setValue("pwd", accountInfo[1]);
        row.setValue("fjbs", fjbs);
        row.setValue("mac", MyApplication.macAddress);
        return row;
    }

    /**
     * Starts from a copy of rowId1's text, so every column of that row carries over, and the
     * listed columns are then added or overwritten. "recs" is filled from MyApplication.macText.
     */
    public static Row buildSubmitRow(Row rowId1, String option, String action, String fjbs, Row lastRow) {
        Row row = new Row(rowId1.rowStr);
        row.setValue("Option", option);
        row.setValue("action", action);
        String[] accountInfo = getNoAndPwd(lastRow);
        row.setValue("No", accountInfo[0]);
        row.setValue("pwd", accountInfo[1]);
        row.setValue("fjbs", fjbs);
        row.setValue("mac", MyApplication.macAddress);
        row.setValue("recs", MyApplication.macText);
        return row;
    }

    /**
     * The port comes from oaSet's oamapping and falls back to "30001". fjbs comes from oaSet2's
     * oamapping and is null without a mapping row. The row is sent as DataObj on the pub path to
     * BASE/epuserlist, with its own "recs" value (macText) passed as the last argument.
     */
    public static void sendEpUserList(String pwd, String reqtype, String getback, boolean useGetback) {
        String host = getPort();
        String fjbs = getFjbs();
        Row row = buildRequestRow(host, fjbs, pwd, reqtype, getback, useGetback);
        DataTool.sendRowWithMacto(InfoType.DataObj, PathType.pub, "BASE", "epuserlist", row, row.getValue("recs"));
    }

    /**
     * The getback column is written only when useGetback is true; otherwise the row keeps whatever
     * getback the copied text already had.
     */
    private static Row buildRequestRow(String host, String fjbs, String pwd, String reqtype, String getback, boolean useGetback) {
        // Uses the text after the last Separator.section. With no separator, lastIndexOf is -1 and
        // the whole data string is used.
        int pos = MyApplication.myRow.rowStr.lastIndexOf(Separator.section);
        String bodyText = MyApplication.myRow.rowStr.substring(pos + 1);
        Row row = new Row(bodyText);
        row.setValue("port", host);
        row.setValue("pwd", pwd);
        row.setValue("reqtype", reqtype);
        row.setValue("fjbs", fjbs);
        row.setValue("recs", MyApplication.macText);
        if (useGetback) {
            row.setValue("getback", getback);
        }
        return row;
    }

    /**
     * Index 0 is MyApplication.employeeNo and index 1 is the stored password for this device.
     */
    public static String[] getNoAndPwd(Row lastRow) {
        return loadNoAndPwd();
    }

    /**
     * Precondition: oapwdlist must already be loaded and hold a row for MyApplication.macAddress
     * (see hasPwdRecord). This method does not load the table, and with no such row the getValue
     * call fails with a NullPointerException.
     */
    private static String[] loadNoAndPwd() {
        String userNo = MyApplication.employeeNo;
        String pwd = MyApplication.oaSet.getTable("oapwdlist").rowMap.get(MyApplication.macAddress).getValue("pwd");
        return new String[]{userNo, pwd};
    }

    /**
     * Loads oapwdlist only if it is empty. Returns false when it is still empty or has no row for
     * this device's MAC. It checks only that the row exists, not its status column.
     */
    public static boolean hasPwdRecord() {
        Tbl pwdTbl = MyApplication.oaSet.getTable("oapwdlist");
        if (pwdTbl.rows.size() == 0) {
            pwdTbl.load();
        }

        if (pwdTbl.rows.size() == 0) {
            return false;
        } else {
            Row row = pwdTbl.rowMap.get(MyApplication.macAddress);
            return row != null;
        }
    }

    /**
     * Same check as hasPwdRecord, but against oaSet2's oapwdlist.
     */
    public static boolean hasPwdRecordBackup() {
        Tbl pwdTbl = MyApplication.oaSet2.getTable("oapwdlist");
        if (pwdTbl.rows.size() == 0) {
            pwdTbl.load();
        }

        if (pwdTbl.rows.size() == 0) {
            return false;
        } else {
            Row row = pwdTbl.rowMap.get(MyApplication.macAddress);
            return row != null;
        }
    }

    /**
     * The mapping row is looked up by the user's unitCode. Without a match the default "30001" is
     * returned.
     */
    private static String getPort() {
        String port = "30001";
        Tbl tbTable = MyApplication.oaSet.getTable("oamapping");
        if (tbTable.rows.size() == 0) {
            tbTable.load();
        }

        String host = MyApplication.myRow.getValue("unitCode");
        Row row = tbTable.rowMap.get(host);
        if (row != null) {
            port = row.getValue("port");
        }
        return port;
    }

    /**
     * Unlike getPort there is no default: the result is null when no oamapping row in oaSet2
     * matches unitCode.
     */
    private static String getFjbs() {
        String fjbs = null;
        Tbl tbTable = MyApplication.oaSet2.getTable("oamapping");
        if (tbTable.rows.size() == 0) {
            tbTable.load();
        }

        String host = MyApplication.myRow.getValue("unitCode");
        Row row = tbTable.rowMap.get(host);
        if (row != null) {
            fjbs = row.getValue("fjbs");
        }
        return fjbs;
    }

    // 上次处理时间 30秒以后, true 即可以处理
    public static boolean isDealExpired(Row curRow, Row tempRow, long nowTime) {
        // When both rows are given, tempRow takes precedence and curRow is not consulted. Both
        // null counts as not expired.
        if (tempRow == null && curRow == null) {
            return false;
        }

        if (tempRow != null) {
            return isRowExpired(tempRow, nowTime);
        } else {
            return isRowExpired(curRow, nowTime);
        }
    }

    /**
     * An empty lastDealTime counts as expired. For example, with lastDealTime "1000", now 31000
     * gives 30000 >= 30000, which is true, while now 30999 gives false. A non-numeric value throws
     * NumberFormatException.
     */
    private static boolean isRowExpired(Row row, long nowTime) {
        String isBusy = row.getValue("lastDealTime");
        if (TextUtils.isEmpty(isBusy)) {
            return true;
        }

        return nowTime - new Long(isBusy) >= 30 * 1000;
    }

    /**
     * Uses the same precedence as isDealExpired: tempRow if present, otherwise curRow, and nothing
     * when both are null.
     */
    public static void notifyBusy(Activity activity, Row curRow, Row tempRow, long nowTime, boolean showRemark) {
        if (tempRow == null && curRow == null) {
            return;
        }

        if (tempRow != null) {
            showBusyToast(activity, tempRow, nowTime, showRemark);
        } else {
            showBusyToast(activity, curRow, nowTime, showRemark);
        }
    }

    /**
     * Nothing is shown when the row has no lastDealTime. A non-numeric value throws
     * NumberFormatException at the parse, before the fixed toast is shown.
     */
    private static void showBusyToast(Activity activity, Row row, long nowTime, boolean showNumber) {
        if (row == null) {
            return;
        }
        String lastDealTime = row.getValue("lastDealTime");
        if (TextUtils.isEmpty(lastDealTime)) {
            return;
        }

        new Long(lastDealTime).longValue();
        if (!TextUtils.isEmpty("正在办理中...")) {
            Toast.makeText(activity, "正在办理中...", Toast.LENGTH_SHORT).show();
        }
    }
}
