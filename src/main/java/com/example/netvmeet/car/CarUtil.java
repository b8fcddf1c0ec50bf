/*
 * Works out, for one car-rental order row, what the current device's user sees by comparing the
 * row's mac fields with MyApplication.macAddress: the user's role, whether they may edit, and
 * driver status labels. Approvers are stored as one "approver" string joined by a separator, and a
 * "_" suffix marks an entry that has been acted on. splitApprovers, indexOfMyMac and
 * getApproverMac together turn that string into an array, find the user's slot and read the mac in
 * another slot. Driver progress lives in the "expatriateMe" table under the key format that
 * createDriverRow builds.
 */
package com.example.netvmeet.car;

import android.text.TextUtils;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 租车业务
 */
public class CarUtil {

    /**
     * 当前用户在该单中的角色：发起人、审批人、最后一个审批人、调度、司机，都不是则为空
     */
    public static String getRowRoleText(Row row){
        // The checks run in priority order, so the creator always gets the initiator label, even
        // when also listed as approver, dispatcher or driver.
        if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)){//我是发起人
            return "发起人";
        } else if(row.getValue("currentMac").equals(MyApplication.macAddress) && row.getValue("approver").contains(MyApplication.macAddress)){//2.审批人
            String list = row.getValue("approver");
            // One trailing separator is dropped so that the last segment is a real entry. For
            // "A<sep>B<sep>" the list becomes "A<sep>B" and the tail from the last separator is
            // "<sep>B", so B gets the last-approver label and A the plain approver label.
            if(list.endsWith(Separator.item)){
                list = list.substring(0,list.length()-1);
            }
            // A list without any separator holds a single approver, who is therefore the last one.
            if ( (list.contains(Separator.item)&&list.substring(list.lastIndexOf(Separator.item)).contains(MyApplication.macAddress))
                    || !list.contains(Separator.item) ){
                return "最后一个审批人";
            }
            return "审批人";
        } else if(!TextUtils.isEmpty(row.getValue("dispatcher"))){//3.调度
            // This is the dispatcher case when either no approver is pending ("无"), the user is
            // not in the approver string and the dispatcher value has no "_"; or the order is
            // waiting on this mac and the dispatcher value carries a "_" suffix.
            if((row.getValue("currentMac").equals("无") && !row.getValue("approver").contains(MyApplication.macAddress) && !row.getValue("dispatcher").contains("_"))
                    || (row.getValue("currentMac").equals(MyApplication.macAddress) && row.getValue("dispatcher").contains("_"))){
                return "调度";
            }else if(row.getValue("driver").contains(MyApplication.macAddress) && !row.getValue("currentMac").equals(MyApplication.macAddress)){
                return "司机";
            }
        }
        // An empty string covers users with no role at all, and the dispatcher branch when neither
        // of its cases matches.
        return "";
    }

    /**
     * 能否编辑
     */
    public static boolean isEditable(Row row){
        // A withdrawn order is never editable, whoever asks.
        if("撤回".equals(row.getValue("result"))){//已撤回
            return false;
        }
        // Only the creator may edit, and only while no approver entry carries a "_1" or "_0"
        // suffix.
        return row.getValue("rowCreatMac").equals(MyApplication.macAddress) && !row.getValue("approver").contains("_1") && !row.getValue("approver").contains("_0");
        //已审批的人，无法编辑
    }

    public static String getDriverStatusText(Row row){
        // A voided order returns "" before any table is read.
        if(row.getValue("result").equals("已废单")){
            return "";
        }
        Tbl tbl = MyApplication.orderCarSet.getTable("expatriateMe");
        // The table is reloaded on every call, so the result follows the latest saved driver rows.
        tbl.load();
        // The key is the order's rowid1, then "_", then this mac, which is the same format
        // createDriverRow uses. A row exists only once one was created for this user.
        Row driverRow = tbl.rowMap.get(row.getValue("rowid1")+"_"+MyApplication.macAddress);
        if(null == driverRow){
            return  "司机";
        }else{
            if(!driverRow.getValue("driver").equals(MyApplication.macAddress)){
                return "";
            }
            // Agree codes "0" to "3" map to progress labels. Any other value, including an empty
            // one, falls back to the generic driver label.
            if(driverRow.getValue("agree").equals("0")){
                return "司机不同意后";
            }else if(driverRow.getValue("agree").equals("1")){
                return "司机同意后";
            }else if(driverRow.getValue("agree").equals("2")){
                return "司机出车后";
            }else if(driverRow.getValue("agree").equals("3")){
                return "司机交车后";
            }else {
                return "司机";
            }
        }
    }

    /**
     * Uses the same agree codes as getDriverStatusText but returns short status words: a null row
     * gives "" and an unknown code gives the dispatching label.
     */
    public static String getAgreeText(Row driverRow){
        if(null == driverRow){
            return "";
        }
        if(driverRow.getValue("agree").equals("0")){
            return "不同意";
        }else if(driverRow.getValue("agree").equals("1")){
            return "同意";
        }else if(driverRow.getValue("agree").equals("2")){
            return "已出车";
        }else if(driverRow.getValue("agree").equals("3")){
            return "已交车";
        }else {
            return "调度中";
        }
    }

    /**
     * 寻找自己的位置
     */
    public static int indexOfMyMac(String[] approverArr) {
        // Uses -2 rather than -1 when the mac is not found, so a caller stepping to the next slot
        // gets -1. getApproverMac still treats -1 as out of range and returns "无".
        int myIndex = -2;
        for (int i = 0; i < approverArr.length; i++) {
            // This is a substring match, and the first entry containing the mac wins.
            if (approverArr[i].contains(MyApplication.macAddress)) {
                myIndex = i;
                break;
            }
        }
        return myIndex;
    }

    /**
     * 指定位置的审批人mac，没有则为“无”
     */
    public static String getApproverMac(String[] approverArr, int nextIndex) {
        // A negative index, an index past the end, or an empty entry all give "无".
        if(nextIndex < 0){
            return "无";
        }else if(nextIndex >= approverArr.length){
            return "无";
        }else if(TextUtils.isEmpty(approverArr[nextIndex])){
            return "无";
        }else{
            String strArr[];
            // An entry of the form mac_suffix yields the text before the first "_", e.g. "M_1"
            // gives "M".
            if(approverArr[nextIndex].contains("_")){
                strArr = approverArr[nextIndex].split("_");
                return strArr[0];
            }else {
                return approverArr[nextIndex];
            }
        }
    }

    /**
     * 审批人拆分数组
     */
    public static String[] splitApprovers(Row ptRow){
        String approverStr = ptRow.getValue("approver");
        // Drops one trailing separator before splitting. An empty approver value splits into an
        // array holding one empty string, which getApproverMac maps to "无".
        if(approverStr.endsWith("\u22a5")){
            approverStr = approverStr.substring(0,approverStr.length()-1);
        }
        return approverStr.split("\u22a5");
    }

    public static String[] buildFormValues(ArrayList<Row> formRows) {
        // Slot layout: 0 comment, 1 sel, 2 and 3 driverName value and hint, 4 distance, 5 useTime,
        // 6 carNumber hint, 7 driverName tempMacs, 8 and 9 dispatcher hint and value. Rows with
        // other preCol values are ignored, and a later row with the same preCol overwrites an
        // earlier one.
        String vals[] = new String[10];
        for (Row formRow : formRows) {
            String val = formRow.getValue("preCol");
            if (val.equals("comment")) {
                vals[0] = formRow.getValue("value");
            } else if (val.equals("sel")) {
                vals[1] = formRow.getValue("value");
            } else if (val.equals("driverName")) {
                vals[2] = formRow.getValue("value");
                vals[3] = formRow.getValue("hintValue");
                vals[7] = formRow.getValue("tempMacs");//临时人员macs
            } else if (val.equals("distance")) {
                vals[4] = formRow.getValue("value");
            } else if (val.equals("useTime")) {
                vals[5] = formRow.getValue("value");
            } else if (val.equals("carNumber")) {
                vals[6] = formRow.getValue("hintValue");
            } else if (val.equals("dispatcher")) {
                vals[8] = formRow.getValue("hintValue");
                vals[9] = formRow.getValue("value");
            }
        }
        // Each slot left unfilled becomes "", so callers never get null in the array.
        if(null == vals[0]){
            vals[0] = "";
        }
        if(null == vals[1]){
            vals[1] = "";
        }
        if(null == vals[2]){
            vals[2] = "";
        }
        if(null == vals[3]){
            vals[3] = "";
        }if(null == vals[4]){
            vals[4] = "";
        }if(null == vals[5]){
            vals[5] = "";
        }if(null == vals[6]){
            vals[6] = "";
        }if(null == vals[7]){
            vals[7] = "";
        }if(null == vals[8]){
            vals[8] = "";
        }if(null == vals[9]){
            vals[9] = "";
        }
        return vals;
    }

    /**
     * Builds the row but does not save it. Its rowid1, "orderId_mac", is the key
     * getDriverStatusText looks up, and orderId keeps the plain order id.
     */
    public static Row createDriverRow(Row row , String mac){
        Row newRow = new Row();
        newRow.setValue("rowid1",row.getValue("rowid1")+"_"+mac);
        newRow.setValue("orderId",row.getValue("rowid1"));
        newRow.setValue("driver",mac);
        return newRow;
    }
}
