/*
 * Seeds the reimbursement tables with sample data the first time they are empty, so the list
 * screens have rows to show. initSampleDetails loads the "baoxiaodetail" table and returns at once
 * if it already holds rows. Otherwise it adds nine rows applied for by this device and three
 * applied for by another device, each built by buildReimburseRow. After each row is added,
 * saveReimburseDetails splits that row's amount across the fee columns of its type and stores the
 * split in "reimbursedetails", keyed by the row id plus the applicant mac.
 */
package com.example.netvmeet.baoxiao;

import android.text.TextUtils;

import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

/**
 * 生成报销示例数据
 */
public class BaoXiaoUtil {

    public static void initSampleDetails() {
        Tbl table = MyApplication.reimburseSet.getTable("baoxiaodetail");
        // Storage is read only when the in-memory table is empty, so a table already held in
        // memory is not reloaded before the emptiness check below.
        if (table.rows.size() == 0) {
            table.load();
        }
        if(table.rows.size()>0){
            //已经有数据
            return;
        }
        //现在我发起/网页的
        String[] types=new String[]{"借款","还款","日常","差旅"};
        float money=0;//随机生成 1000~9000
        String[] reasons=new String[]{"办公用品置办","办公用品置办","宣传","长沙出差"};
        String[] files=new String[]{"1.doc","2.pdf","3.pdf"};
        String[] resultString=new String[]{"同意","退回","审批中"};
        String startTime=DateTool.formatTime(System.currentTimeMillis());
        // An approver string lists steps separated by "⊥"; a finished step joins mac, a 1 or 0
        // result, a remark and the time with "_", while a trailing bare mac is the step still
        // waiting, as in approveresult3 and approveresult4.
        String approveresult=MyApplication.macAddress+"_1_好的_"+startTime+"⊥FF-0F-23-8B-D7-2E_1_嗯嗯_"+startTime+"⊥FF-12-2B-CC-76-22_1_OK_"+startTime;//通过已办。
        String approveresult2=MyApplication.macAddress+"_1_好的_"+startTime+"⊥FF-0F-23-8B-D7-2E_1_嗯嗯_"+startTime+"⊥FF-12-2B-CC-76-22_0_NO_"+startTime;//拒绝已办。
        String approveresult3=MyApplication.macAddress+"_1_好的_"+startTime+"⊥FF-0F-23-8B-D7-2E_1_嗯嗯_"+startTime+"⊥FF-12-2B-CC-76-22";//现在待办。
        String approveresult4="FF-12-2B-CC-76-22_1_好的_"+startTime+"⊥FF-12-24-7F-91-9A_1_嗯嗯_"+startTime+"⊥"+MyApplication.macAddress;//我的待办
        String[] results=new String[]{approveresult,approveresult2,approveresult3};
        String[] currentMacs=new String[]{"无","无","FF-12-2B-CC-76-22"};
        // Example: index 4 gives sign 1, so the row is "还款" with reason "办公用品置办", result "退回",
        // approver string approveresult2 and current mac "无", started four minutes before now.
        // Because sign is index%3, "差旅" never appears here.
        for (int index = 1;index < 10; index++) {
            int sign=index%3;
            String type=types[sign];
            // A random amount in [1000, 9000), rounded to two decimals through the "0.00" pattern.
            money= BIComputeTool.roundToFloat(1000+8000* Math.random(),"0.00");
            Row row=buildReimburseRow("49AORC1511211010"+index,type,reasons[sign],files[(int) (Math.random()*3)], resultString[sign],DateTool.formatTime(System.currentTimeMillis()-index*60000),
                    results[sign],currentMacs[sign], MyApplication.macAddress,MyApplication.userName, money);
            table.addRow(row);
            // The split is keyed by the new row's rowid1, so each detail row matches exactly one
            // reimbursement row.
            saveReimburseDetails(row.getValue("rowid1"), MyApplication.macAddress,type,money);
        }

        //现在从网页端发起的
        for (int index = 0;index < 3; index++) {
            // Here the type is random among the first three, the state is always "审批中" and the
            // current mac is this device, so these rows wait on this user's approval.
            int sign=(int) (Math.random()*3);
            String type=types[sign];
            money= BIComputeTool.roundToFloat(1000+8000* Math.random(),"0.00");
            Row row=buildReimburseRow("49AORC1511211011"+index,type,reasons[sign],files[(int) (Math.random()*3)], resultString[2],DateTool.formatTime(System.currentTimeMillis()-index*60000),
                    approveresult4,MyApplication.macAddress, "FF-12-2B-CC-76-22",DataTool.getNamesFromMacs("FF-12-2B-CC-76-22","未知姓名"), money);
            table.addRow(row);
            saveReimburseDetails(row.getValue("rowid1"), "FF-12-2B-CC-76-22",type,money);
        }
        // One save after all twelve rows have been added.
        table.save();
    }

    /**
     * 进行分账
     */
    private static void saveReimburseDetails(String keyId,String applicantMac,String reimburseType,float money){
        Tbl table = MyApplication.reimburseSet.getTable("reimbursedetails");
        if (table.rows.size() == 0) {
            table.load();
        }

        String[] reimburseTypes=new String[]{"借款","还款","日常","差旅"};
        String[] loans=new String[]{"业务招待费-部门","培训费(项目)","租赁费"}; //借款类型
        String[] backups=new String[]{"物料及低值易耗品","燃油费-企业负责人","咨询费"};//还款类型
        String[] dailys=new String[]{"宣传费","停车过路费-部门","车辆修理费-部门"};//日常类型
        String[] travels=new String[]{"出国（境）差旅费-部门","国内差旅费-部门"};//差旅类型

        String[] usedFees=null;
        // Picks the fee column names for the type; "借款", "还款" and "日常" each have three, "差旅" has
        // two.
        switch (reimburseType) {
            case "借款":
                usedFees = loans;
                break;
            case "还款":
                usedFees = backups;
                break;
            case "日常":
                usedFees = dailys;
                break;
            case "差旅":
                usedFees = travels;
                break;
        }
        String[] feesValues=new String[usedFees.length];

        // Every column but the last gets money divided by the column count, rounded to cents, and
        // the last takes the remainder so the parts add back to money. Example: 1000 over three
        // columns gives 333.33, 333.33 and 1000 − 666.66 = 333.34.
        float perItem=money/usedFees.length;
        perItem=BIComputeTool.roundToFloat(perItem,"0.00");
        for (int i = 0; i < feesValues.length-1; i++) {
            feesValues[i]=perItem+"";
        }
        feesValues[feesValues.length-1]=BIComputeTool.roundToFloat(money-(perItem*(usedFees.length-1)),"0.00")+"";
        // The detail row's id joins the reimbursement key and applicant mac with "_", and the
        // table is saved after each split.
        Row row=buildDetailRow(keyId+"_"+applicantMac,usedFees,feesValues);
        table.addRow(row);
        table.save();
    }

    /**
     * 生成分账明细行：各费用名为列，金额为值
     */
    private static Row buildDetailRow(String applyCellId,String[] columns,String[] values){
        // Returns null for an empty id or a missing array; otherwise only the first min(columns,
        // values) pairs are copied, so surplus names or values are dropped.
        if(TextUtils.isEmpty(applyCellId)){
            return null;
        }
        if(columns==null||values==null){
            return null;
        }
        Row row=new Row();
        row.setValue("rowid1",applyCellId);
        int size=Math.min(columns.length,values.length);
        for(int i=0;i<size;i++){
            row.setValue(columns[i],values[i]);
        }
        return row;
    }

    /**
     *
     * @param applicantName 申请人姓名
     * @param applicant 申请人的mac,
     *                  可以是本机mac 也可以是他人的mac
     * @param approver 可以为空
     * @param currentMac 可以为空,操作人的mac
     */
    private static Row buildReimburseRow(String name,String reimburseType,String reason,String imgs,String state,String time,String approver,String currentMac,String applicant,String applicantName,float money){
        Row row=new Row();
        // The same generated name serves as both the row id and the invoice number.
        row.setValue("rowid1", name);
        row.setValue("invoiceNo", name);
        row.setValue("reimburseType",reimburseType);
        row.setValue("applicantMac", applicant);
        row.setValue("applicantName", applicantName);
        row.setValue("reason", reason);

        //本例子，指定 里面的人
        String members= "FF-0D-28-98-D8-AD"+Separator.listSeparator+"FF-12-24-7F-91-9A"+Separator.listSeparator+"FF-12-1E-F1-ED-E0";
        row.setValue("members", members);
        // Names are resolved from the fixed member macs, with "未知姓名" used where a mac has no known
        // name.
        row.setValue("membersName", DataTool.getNamesFromMacs(members,"未知姓名"));
        row.setValue("attach",imgs);//"2.pdf,0.pdf"
        row.setValue("money","" + money);
        row.setValue("result",state);//"审批中"
        row.setValue("startTime",time);
        row.setValue("attach", imgs);
        // Only the finished states "退回" and "同意" are marked read; rows still "审批中" leave isread
        // unset.
        if ("退回".equals(state) || "同意".equals(state)){
            row.setValue("isread", "1");
        }

        // approver and currentMac are written together and only when approver is non-empty, so a
        // currentMac passed with an empty approver is not stored.
        if(!TextUtils.isEmpty(approver)){
            row.setValue("approver",approver);
            row.setValue("currentMac",currentMac);
        }
        return row;
    }
}
