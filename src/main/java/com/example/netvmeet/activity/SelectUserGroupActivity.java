/*
 * Completes a member pick made in the inherited selection screen. When the header add button is
 * tapped, it either builds a new group chat from the preset and picked members or adds the picks
 * to an existing group. onCreate reads the target group mac from the intent and makes sure the
 * recent-chat, group-list and groups tables hold rows in memory, and both paths then write to
 * those tables. With no group mac, createGroup stores a new group and opens the chat screen. With
 * one, addMembersToGroup merges the members, saves the group row, refreshes the recent entry,
 * broadcasts a refresh and may send a join notice.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.example.netvmeet.R;
import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.ResultCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectUserGroupActivity extends SelectUserActivity{
    private String logTag="SelectUserGroupActivity22";
    /**
     * Shared tables filled by loadUserTable. A table is loaded from storage only when it has no
     * rows in memory, so rows already cached elsewhere are reused as they are.
     */
    private Tbl
            msgTable,
       groupListTable,
       groupsTable;
    /**
     * 群组mac
     */
    private String currentGroupMac;

    /**
     * Members gathered by addMembersToGroup, preset ones first and then new picks. It is never
     * cleared, so it keeps every mac added during this activity's life.
     */
    private List<String> allSelect=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindListeners();
        loadUserTable();
    }
    private void loadUserTable(){
        msgTable=MyApplication.msgSet.getTable(MsgData.recentListTable);
        if(msgTable.rows.size()==0){
            msgTable.load();
        }
        groupListTable=MyApplication.baseSet.getTable("grouplist");
        if(groupListTable.rows.size()==0){
            groupListTable.load();
        }
        groupsTable=MyApplication.groupSet.getTable("groups");
        if(groupsTable.rows.size()==0){
            groupsTable.load();
        }
    }
    /**
     * Only the ChatGroupSetting source sets currentGroupMac. Every other source leaves it null,
     * which makes loadRows create a new group.
     */
    private void bindListeners(){
        Intent intent=getIntent();
        switch (source){
            case "ChatGroupSetting"://群模式的个人添加模式
                currentGroupMac=intent.getStringExtra("currmac");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.t_head_text://添加
                // Other sources get only the parent's handling of this button.
                if ("ChatGroupSetting".equals(source) || "ChatSingleSetting".equals(source)
                        || "addgroup".equals(source)) {
                    loadRows();
                }
                break;
        }
    }

    private void loadRows(){
        String sParams;
        // Picked macs as one comma-separated string, the form createGroup describes.
        sParams=galleryAdapter.getSelectedNames();
        // A null or empty group mac means no group exists yet, for example when the screen is
        // started from ChatSingleSetting or addgroup.
        if(TextUtils.isEmpty(currentGroupMac)){
            createGroup(sParams);
        }else{
            addMembersToGroup(sParams);
        }
    }
    private void createGroup(String sParams){
        // Nothing picked: return without creating anything and leave the screen open.
        if(TextUtils.isEmpty(sParams)){
            return ;
        }
        String memberMacs="",
                rowid="",
                name="";
        String[] arry=sParams.split(Separator.item);
        if(arry.length<=0){
            return ;
        }
        rowid= GroupData.generateRandomId();
        // mustSelected ends each mac with Separator.item, the picked list with commas: members are
        // kept comma-separated, names are looked up from the Separator.item form.
        memberMacs=mustSelected.replace(Separator.item, ",")+sParams;
        // Names for the group title are resolved from the Separator.item form. A mac with no known
        // user gets the unknown-name string.
        name= DataTool.getNamesFromMacs(memberMacs.replace(",", Separator.item),this.getString(R.string.myApp_unknown_name));

        // The recent entry, avatar and group row all use the same random rowid, which the chat
        // screen also receives as currmac.
        MsgData.newGroupRecent(rowid,memberMacs, MyApplication.macAddress,msgTable);

        GroupData.saveGroupAvatar(this,memberMacs,rowid);
        // The creator is this device's mac, and the row is cached in both group tables.
        GroupData.saveGroupRowWithCache(rowid,MyApplication.macAddress, memberMacs, name,"",groupListTable,groupsTable);
        Intent intent=new Intent(this, MsgMain.class);
        intent.putExtra("currmac",rowid);
        intent.putExtra("sendMac",memberMacs);
        intent.putExtra("name",name);
        intent.putExtra("rowCreatMac", MyApplication.macAddress);//当前登录用户
        startActivity(intent);
        // Finishing removes the picker, so going back from the new chat skips it.
        this.finish();
    }
    /*把新选的成员加入已有群组，更新本地群数据，并通知新成员
    * */
    private void addMembersToGroup(String sParams){
        String groupMembers="";
        // With no preset members, groupMembers stays empty and the group row is saved with that
        // empty list.
        if(mustSelected!=null) {
            // 群成员（原来+新加）拼接mustSelected和新选的组成一个新的群成员属性列表

            for(String str:mustSelected.replace(Separator.item, ",").split(",")){
                allSelect.add(str);
            }
            for(String string:sParams.split(",")){
                allSelect.add(string);
            }

            // Example: mustSelected "a"+item+"b"+item with picks "b,c" gives allSelect [a,b,b,c],
            // deduplicated to [a,b,c], so groupMembers becomes "a,b,c," with a trailing comma.
            for(String str:removeDuplicate(allSelect)){//去掉重复的
                groupMembers +=str+",";
            }

        }
        Row current_row=GroupData.findGroupRow(currentGroupMac,groupListTable,groupsTable);
        // Unknown group: return before any save and without finishing.
        if(current_row==null){
            return;
        }
        String groupCreator="";
        if(current_row!=null){
            groupCreator=current_row.getValue("rowCreatMac");
        }
        // Only the group-list table is saved here; groupsTable serves the lookup alone.
        current_row.setValue("members", groupMembers);
        groupListTable.addRow(current_row);
        groupListTable.save();
        GroupData.saveGroupAvatar(this,groupMembers,currentGroupMac);
        //群通知
        Row replaceTxtRow=MsgData.findRecentRow(currentGroupMac,msgTable);
        // Rewrites the group's recent-chat entry with the new member list, the creator and the
        // group name.
        MsgData.unsetTopRecent(replaceTxtRow,currentGroupMac,groupMembers,groupCreator,current_row.getValue("name"),msgTable,userTable);
        //发送广播更新群聊列表
        Intent intentUpdate = new Intent("updategroup_refresh");
        // The refresh broadcast goes out before the notice is sent, so group lists update whatever
        // the send does.
        sendBroadcast(intentUpdate);

        //远程反馈
        String[] arry=sParams.split(",");
        String nameStr="";
        int mLength = arry.length;//获取数据长度
        for(int i=0; i<mLength; i++){
            nameStr+= DataTool.getUserName(arry[i],this.getString(R.string.myApp_unknown_name))+",";
        }
        // Drops the trailing comma, so "n1,n2," becomes "n1,n2".
        nameStr= nameStr.substring(0,nameStr.length()-1);

        // A join notice goes out only when none of the picks already appears in mustSelected.
        boolean isInGroup=containsAnyMember(sParams.split(","));
        if(!isInGroup){
            Row row=MsgData.newGroupNoticeRow("\""+nameStr+"\"加入了群聊","addmac",
                    current_row.getValue("rowid1"), current_row.getValue("rowid1"),sParams,groupMembers,current_row.getValue("name"));
            // Addressed to the group mac with the full merged member list. Both callbacks are
            // empty, so the send result is not acted on.
            SocketUtil.sendMessage(//发给新来的成员
                    new MessageObj(InfoType.DataObj, System.currentTimeMillis(),
                            currentGroupMac,groupMembers,row.toString(),MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj), new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onOk((String)result);
                        }

                        @Override
                        public void onFailure(Object result) {
                            onFail((String)result);
                        }

                        public void onFail(String result) {
                        }

                        public void onOk(String result) {
                        }
                    });

        }
        // Finishes whether or not a notice was sent.
        this.finish();
    }

    //去掉重复数据
    private List<String>removeDuplicate(List<String> list){
        // HashSet.add returns false for a repeat, so each value is kept once in first-seen order;
        // for example, [a,b,a] gives [a,b].
        List<String>listTemp=new ArrayList<>();
        Set set=new HashSet<>();
        for(String str:list){
            if(set.add(str)){
                listTemp.add(str);
            }
        }
        return listTemp;
    }
    /**
     * 判断所选成员中是否有已在群中的
     */
    private boolean containsAnyMember(String[] strings) {
        // Uses String.contains on the raw mustSelected text, so a pick that is only a substring of
        // that text also counts. A null mustSelected gives false.
        boolean contains = false;
        for(int k=0;k<strings.length;k++){
            if(mustSelected!=null && mustSelected.contains(strings[k])){
                contains=true;
            }
        }
        return contains;
    }
}
