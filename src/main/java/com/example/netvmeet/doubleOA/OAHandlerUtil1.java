/*
 * Helpers for OA1 screens. They turn a packed Option field into option rows and group those rows
 * by groupid. They also build submit rows that carry credentials and device fields, and gate
 * handling to once per 30 seconds. Options are read from a row's Option value split by
 * Separator.item, and each piece is split on underscores into id and content. Every option copies
 * flowtype and multiselect from its source row. Submit rows take No and pwd from mainPref, and
 * when both rows are given, the interval and toast helpers follow the second one.
 */
package com.example.netvmeet.doubleOA;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 类名: OAHandlerUtil1
 * 功能: OA1业务相关的工具方法统一入口
 */
public class OAHandlerUtil1 {

    // ==================== 选项解析 ====================

    /**
     * 提取选项列表
     */
    public static ArrayList<Row> getOptionList(Row r) {
        // A null row yields a new empty list rather than null, so callers can iterate the result
        // directly.
        if (r != null) {
            return parseOptions(r, "Option");
        }
        return new ArrayList<>();
    }

    /**
     * 添加分组选项
     */
    public static LinkedHashMap<String, ArrayList<Row>> addGroupOptions(
            LinkedHashMap<String, ArrayList<Row>> map, Row r) {
        if (r == null) {
            return map;
        }
        String groupId = r.getValue("groupid");
        // Only the first row seen for a groupid fills the map; later rows with the same groupid
        // leave the existing entry untouched.
        if (map.get(groupId) == null) {
            map.put(groupId, parseOptions(r, "Option"));
        }
        return map;
    }

    /**
     * 按分组ID分组
     */
    public static LinkedHashMap<String, ArrayList<Row>> groupByGroupId(
            ArrayList<Row> rows) {
        // LinkedHashMap keeps the groups in the order in which their first row appears in rows.
        LinkedHashMap<String, ArrayList<Row>> map = new LinkedHashMap<>();
        for (Row r : rows) {
            String groupId = r.getValue("groupid");
            if (map.get(groupId) == null) {
                map.put(groupId, parseOptions(r, "Option"));
            }
        }
        return map;
    }

    /**
     * 解析选项数据
     * 每项格式: id_content
     */
    private static ArrayList<Row> parseOptions(Row r, String field) {
        ArrayList<Row> list = new ArrayList<>();
        String value = r.getValue(field);
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        // Empty pieces, such as those between doubled separators, are skipped.
        for (String oneop : value.split(Separator.item)) {
            if (TextUtils.isEmpty(oneop)) {
                continue;
            }
            // Only the first two underscore pieces are used. "3_Yes_extra" gives id 3 and content
            // Yes, while a piece with no underscore, such as "3", adds no option.
            String[] parts = oneop.split("_");
            if (parts.length >= 2) {
                Row option = new Row();
                option.setValue("id", parts[0]);
                option.setValue("content", parts[1]);
                option.setValue("flowtype", r.getValue("flowtype"));
                option.setValue("multiselect", r.getValue("multiselect"));
                list.add(option);
            }
        }
        return list;
    }

    /**
     * 拼接选项ID
     */
    public static String joinIds(StringBuilder sb) {
        // sb holds serialized rows; only each row's id is kept, and the ids are joined with
        // Separator.item.
        ArrayList<Row> selectedIds = DataTool.parseRows(sb.toString());
        StringBuilder s = new StringBuilder();
        for (Row r : selectedIds) {
            s.append(r.getValue("id")).append(Separator.item);
        }
        // Drops the separator appended after the last id; with no ids the builder is empty and
        // nothing is removed.
        if (s.toString().endsWith(Separator.item)) {
            s.deleteCharAt(s.length() - 1);
        }
        return s.toString();
    }

    // ==================== Row构建 ====================

    /**
     * 创建提交消息的Row对象
     */
    public static Row createSubmitRow(String rowId, String action, String fjbs,
                                       String comments, Row sessionRow) {
        // rowid1 and item both carry the same row id.
        Row row = new Row();
        row.setValue("rowid1", rowId);
        row.setValue("item", rowId);
        row.setValue("action", action);
        row.setValue("PreComments", comments);
        // No and pwd come from stored preferences, not from sessionRow's own fields.
        String[] noAndPwd = getNoAndPwd(sessionRow);
        row.setValue("No", noAndPwd[0]);
        row.setValue("pwd", noAndPwd[1]);
        row.setValue("fjbs", fjbs);
        row.setValue("mac", MyApplication.macAddress);
        return row;
    }

    /**
     * 创建带选项的提交消息Row对象
     */
    public static Row createOptionSubmitRow(Row r, String selectedIds,
                                             String comments, String fjbs, Row sessionRow) {
        // Starts from a row built from r's serialized fields, then overwrites Option with the
        // chosen ids and action with the comments text.
        Row row = new Row(r.rowStr);
        row.setValue("Option", selectedIds);
        row.setValue("action", comments);
        String[] noAndPwd = getNoAndPwd(sessionRow);
        row.setValue("No", noAndPwd[0]);
        row.setValue("pwd", noAndPwd[1]);
        row.setValue("fjbs", fjbs);
        row.setValue("mac", MyApplication.macAddress);
        row.setValue("recs", MyApplication.macText);
        return row;
    }

    /**
     * 获取 No 和 pwd
     */
    public static String[] getNoAndPwd(Row session) {
        // Delegates to loadCredentials; the session row is not read.
        return loadCredentials();
    }

    /**
     * 从 mainPrefs 获取 OA1 专用的登录凭据
     */
    private static String[] loadCredentials() {
        // Index 0 holds the number and index 1 the password, which is the order createSubmitRow
        // and createOptionSubmitRow read them in.
        String[] loginLocalNamePassWord = new String[2];
        // Falls back to the password and employee number held in MyApplication when these
        // preference keys are absent.
        String wanshu = MyApplication.mainPref.getString("sppwd1", MyApplication.strNowPassword);
        String wanshu1 = MyApplication.mainPref.getString("spno", MyApplication.employeeNo);
        loginLocalNamePassWord[0] = wanshu1;
        loginLocalNamePassWord[1] = wanshu;
        return loginLocalNamePassWord;
    }

    // ==================== 交互防护 ====================

    /**
     * 检查30秒处理间隔
     */
    public static boolean checkDealInterval(Row oneRow, Row oneRow1, long currentTime) {
        // With no row to check, handling is reported as not allowed.
        if (oneRow1 == null && oneRow == null) {
            return false;
        }
        // When both rows exist, oneRow1 decides and oneRow is not consulted.
        if (oneRow1 != null) {
            return isIntervalPassed(oneRow1, currentTime);
        } else {
            return isIntervalPassed(oneRow, currentTime);
        }
    }

    private static boolean isIntervalPassed(Row r, long currentTime) {
        String dealTime = r.getValue("lastDealTime");
        // A row with no recorded lastDealTime may be handled at once.
        if (TextUtils.isEmpty(dealTime)) {
            return true;
        }
        Long lastTime = new Long(dealTime);
        // Times are in milliseconds: a last time of 1000 and a current time of 31000 differ by
        // 30000, just enough to pass. A non-numeric lastDealTime throws NumberFormatException.
        return currentTime - lastTime >= 30000;
    }

    /**
     * 显示处理等待提示
     */
    public static void showBusyToast(Activity activity, Row oneRow, Row oneRow1,
                                      long currentTime, boolean canDeal) {
        if (oneRow1 == null && oneRow == null) {
            return;
        }
        // Same choice as checkDealInterval: oneRow1 wins when present.
        if (oneRow1 != null) {
            showBusyToastFor(activity, oneRow1, currentTime, canDeal);
        } else {
            showBusyToastFor(activity, oneRow, currentTime, canDeal);
        }
    }

    private static void showBusyToastFor(Activity activity, Row r, long currentTime,
                                          boolean canDeal) {
        if (r == null) {
            return;
        }
        // No toast is shown when the row has no recorded handling time.
        String dealTime = r.getValue("lastDealTime");
        if (TextUtils.isEmpty(dealTime)) {
            return;
        }
        // The parsed value is discarded, but a non-numeric time throws here before any toast
        // appears.
        Long.valueOf(dealTime);
        String messageContent = "正在办理中...";
        if (TextUtils.isEmpty(messageContent)) {
            return;
        }
        Toast.makeText(activity, messageContent, Toast.LENGTH_SHORT).show();
    }
}
