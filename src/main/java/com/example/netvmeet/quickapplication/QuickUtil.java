/*
 * Derives approval-flow facts for the current device from Rows, using MyApplication.macAddress to
 * find the device in the "rowCreatMac", "currentMac" and "approver" fields. The "approver" value
 * is a list of entries joined by a separator, and each entry holds a MAC plus optional "_"
 * suffixes. getApproverList, findMyIndex and getApproverName together turn that value into a list,
 * a position and a display name. collectFormValues flattens form rows into a fixed 10-slot array.
 */
package com.example.netvmeet.quickapplication;

import android.text.TextUtils;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

public class QuickUtil {

    //得到审批人角色
    public static String getApproverRole(Row r) {


        // Stays empty when the device is neither the creator nor the current approver.
        String role = "";
        // The creator check comes first, so a creator who is also listed as an approver gets "发起人"
        // (initiator).
        if (r.getValue("rowCreatMac").equals(MyApplication.macAddress)) {//如果是发的申请.

            role = "发起人";

        } else if (r.getValue("currentMac").equals(MyApplication.macAddress)
                && r.getValue("approver").contains(MyApplication.macAddress)) {///如果当前节点是我,而且我在审批人列表里,就是审批人
            String apps = r.getValue("approver");
            // A trailing separator is removed so that the text after the last separator is the
            // final approver entry.
            if (apps.endsWith(Separator.item)) {
                apps = apps.substring(0, apps.length() - 1);
            }
            // A match in the last entry, or a list with a single entry, means this device is the
            // final approver. A match in an earlier entry of a multi-entry list gives plain "审批人"
            // (approver).
            if (apps.contains(Separator.item) && apps
                    .substring(apps.lastIndexOf(Separator.item))
                    .contains(MyApplication.macAddress)) {
                role = "最后一个审批人";
            } else if (apps.contains(Separator.item)) {
                role = "审批人";
            } else {
                role = "最后一个审批人";
            }
        }

        return role;
    }

    //是否可以撤回;
    public static boolean canWithdraw(Row r) {

        // A row already marked "撤回" (withdrawn) cannot be withdrawn again.
        if ("撤回".equals(r.getValue("result"))) {
            return false;
        }

        // Only the creator can withdraw, and only while no approver entry contains "_1" or "_0".
        return r.getValue("rowCreatMac")
                .equals(MyApplication.macAddress)
                &&
                !r.getValue("approver").contains("_1")
                && !r.getValue("approver").contains("_0");
    }

    /**
     * 找到我自己在审批人列表的index索引.
     *
     * @param approverList 审批人列表.
     * @return 未找到时返回-2
     */
    public static int findMyIndex(String[] approverList) {


        // Stays -2 when no entry matches. Otherwise the first entry containing the MAC wins.
        int mindex = -2;
        for (int i = 0; i < approverList.length; i++) {
            if (approverList[i].contains(MyApplication.macAddress)) {
                mindex = i;
                break;
            }
        }
        return mindex;
    }

    /**
     * 根据审批人列表与索引. 获得审批人姓名.
     *
     * @param approverList 审批人列表
     * @param mindex        索引.
     */
    public static String getApproverName(String[] approverList, int mindex) {

        String Approver;
        // A negative or too-large index, or an empty entry, gives "无" (none).
        if (mindex < 0) return "无";
        if (mindex >= approverList.length) return "无";
        if (TextUtils.isEmpty(approverList[mindex])) return "无";

        // The name is the part before the first "_". For example, "x_y_1" gives "x".
        if (approverList[mindex].contains("_")) {
            Approver = approverList[mindex].split("_")[0];
        } else {
            Approver = approverList[mindex];
        }

        return Approver;
    }


    /**
     * 根据row中的审批人属性, 提取审批人列表.
     *
     * @param r 传入的数据对象.
     */
    public static String[] getApproverList(Row r) {
        String approver = r.getValue("approver");
        // For example, "a⊥b⊥" becomes "a⊥b" and splits into ["a", "b"].
        if (approver.endsWith("⊥")) {
            approver = approver.substring(0, approver.length() - 1);
        }
        return approver.split("⊥");
    }


    /**
     * 收集表单中的数据.
     *
     * @param rows
     */
    public static String[] collectFormValues(ArrayList<Row> rows) {
        String[] formValues = new String[10];//0意见,1审核结果,2司机,3司机提示值,4里程数,5用时,6车牌号,7临时司机Mac值,8调度员提示值,9调度员
        for (Row r : rows) {
            // Rows are matched by preCol, and a later row with the same preCol overwrites an
            // earlier one.
            String preCol = r.getValue("preCol");
            if (preCol.equals("comment")) {//意见属性
                formValues[0] = r.getValue("value");
            } else if (preCol.equals("sel")) {
                formValues[1] = r.getValue("value");
            } else if (preCol.equals("driverName")) {
                formValues[2] = r.getValue("value");
                formValues[3] = r.getValue("hintValue");
                formValues[7] = r.getValue("tempMacs");
            } else if (preCol.equals("distance")) {
                formValues[4] = r.getValue("value");
            } else if (preCol.equals("useTime")) {
                formValues[5] = r.getValue("value");
            } else if (preCol.equals("carNumber")) {
                formValues[6] = r.getValue("hintValue");
            } else if (preCol.equals("dispatcher")) {
                formValues[8] = r.getValue("hintValue");
                formValues[9] = r.getValue("value");
            }
        }
        // Unmatched slots and null values become "", so every slot is non-null on return.
        if (formValues[0] == null) formValues[0] = "";
        if (formValues[1] == null) formValues[1] = "";
        if (formValues[2] == null) formValues[2] = "";
        if (formValues[3] == null) formValues[3] = "";
        if (formValues[4] == null) formValues[4] = "";
        if (formValues[5] == null) formValues[5] = "";
        if (formValues[6] == null) formValues[6] = "";
        if (formValues[7] == null) formValues[7] = "";
        if (formValues[8] == null) formValues[8] = "";
        if (formValues[9] == null) formValues[9] = "";
        return formValues;
    }

}
