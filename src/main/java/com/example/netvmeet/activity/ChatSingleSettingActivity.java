/*
 * Runs the settings screen for a one-to-one chat. It shows the partner's name and head image,
 * pin-to-top and do-not-disturb switches, and entries for adding people to a group, searching,
 * clearing history, calling and texting. onCreate must call loadData, initViews and
 * hideContactButtons in that order: initViews reads name, mac, userRow and msgRow set by loadData,
 * and hideContactButtons uses the phone and SMS layouts that initViews finds. Each switch is a
 * pair of ImageViews with one shown and one gone; onClick swaps the pair and stores the new state
 * in the recent-message table or in preferences. On Android 6.0 and later, calling and texting may
 * first ask for a runtime permission, and onRequestPermissionsResult finishes the action.
 */
package com.example.netvmeet.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

public class ChatSingleSettingActivity extends BaseActivity {
    private Tbl msgTbl;//聊天信息表
    private ImageView ivHead,ivAdd,ivSwitchChatToTop,ivSwitchUnchatToTop,ivSwitchBlockSingleMsg,ivSwitchUnblockSingleMsg;
    private TextView  tvUsername;
    /**
     * name is the display name; mac is the normalized partner key used for every later table, map
     * and disturb-list lookup.
     */
    private String name,mac;
    /**
     * userRow comes from MyApplication.rowMap and msgRow from the recent-message table; either can
     * be null when the partner has no entry there.
     */
    private Row userRow,msgRow;
    private Tbl userlistTbl,planTbl;//保存好友信息的表格
    private RelativeLayout phoneLayout ,searchLayout,shortMessageLayout;//电话，查找，短信
    /**
     * Kept as a field so that the SEND_SMS permission callback (request code 2) can start the same
     * intent that onClick built before asking.
     */
    private Intent smsIntent;//短信的意图

    /**
     * 拨号或者发短信权限请求
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
        // Code 1 is the CALL_PHONE request and code 2 is the SEND_SMS request made in onClick. An
        // empty grantResults array, as when the request is interrupted, counts as a refusal: a
        // toast explains where to grant the permission and the whole settings screen finishes.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // userRow is non-null here because onClick asks for the permission only after
                    // checking userRow and its phone value.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userRow.getValue("phone"))));
                }else{
                    Toast.makeText(ChatSingleSettingActivity.this,"请在设置-应用-iHN应用权限中授予电话权限",Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startActivity(smsIntent);
                }else{
                    Toast.makeText(ChatSingleSettingActivity.this,"请在设置-应用-iHN应用权限中授予短信权限",Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_single_setting);

        loadData();
        initViews();
        hideContactButtons();
    }

    private void hideContactButtons(){
        if(TextUtils.isEmpty(mac))
            return;
        // The plan table is keyed by the same normalized mac. When its row's role1 value contains
        // the hide-phone marker text, both the phone and the SMS entries are removed from the
        // layout.
        Row planRow = planTbl.rowMap.get(mac);
        if(planRow!=null){
            if(planRow.getValue("role1").contains("隐藏手机")){
                shortMessageLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadData(){
        name=getIntent().getStringExtra("name");
        // The normalized mac is what rowMap, the plan table, findRecentRow and disturbMacs are
        // searched with, so every lookup uses the same form.
        mac= DataTool.normalizeMac(getIntent().getStringExtra("currmac"));

        msgTbl = MyApplication.msgSet.getTable(MsgData.recentListTable);
        // Each shared table is loaded from storage only when it has no rows yet, so a table that
        // another screen already filled is not reloaded.
        if(msgTbl.rows.size() == 0){
            msgTbl.load();
        }

        userlistTbl = MyApplication.baseSet.getTable("userlist");
        if(userlistTbl.rows.size()==0){
            userlistTbl.load();
        }

        planTbl=MyApplication.plistSet.getTable("plist");
        if(planTbl.rows.size()==0)
            planTbl.load();

        //用户信息
        userRow = MyApplication.rowMap.get(mac);//根据用户号找用户信息
        //消息信息
        msgRow = MsgData.findRecentRow(mac, msgTbl);
        //设置名称
        if(TextUtils.isEmpty(name)){
            // The name falls back in order: the intent extra, then the user row's name, then the
            // unknown-name string.
            if(userRow != null) {
                name = userRow.getValue("name");
            }else{
                name = getString(R.string.myApp_unknown_name);
            }
        }
    }

    private void initViews(){
        t_back_text.setText(R.string.chatSetting_back_text);

        tvUsername = (TextView) findViewById(R.id.tv_username);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        ivHead = (ImageView) findViewById(R.id.iv_head);

        tvUsername.setText(name);

        //头像显示
        Drawable defaultDraw = ImageShowHelper.getRoundDefaultHeadDrawable(ChatSingleSettingActivity.this,4);
        // The default drawable and the loaded head both use a corner radius of 4, so the image
        // keeps the same shape whether or not a head image is found.
        ImageShowHelper.ShowHead_round(ChatSingleSettingActivity.this,mac,ivHead,defaultDraw,(float) 4.0);

        ivAdd.setImageResource(R.drawable.chat_addperson);

        //置顶
        ivSwitchChatToTop = (ImageView) findViewById(R.id.iv_switch_chattotop);
        ivSwitchUnchatToTop = (ImageView) findViewById(R.id.iv_switch_unchattotop);
        //免扰
        ivSwitchBlockSingleMsg = (ImageView) findViewById(R.id.iv_switch_block_singlemsg);
        ivSwitchUnblockSingleMsg = (ImageView) findViewById(R.id.iv_switch_unblock_singlemsg);

        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);

        // disturbMacs is one comma-terminated string such as "aa,bb,", and contains is a substring
        // test on it.
        if (MyApplication.disturbMacs.contains(mac)) {
            //消息免扰
            ivSwitchBlockSingleMsg.setVisibility(View.VISIBLE);
            ivSwitchUnblockSingleMsg.setVisibility(View.GONE);
        } else {
            //不免扰
            ivSwitchBlockSingleMsg.setVisibility(View.GONE);
            ivSwitchUnblockSingleMsg.setVisibility(View.VISIBLE);
        }

        // With no recent row the chat counts as unpinned, so the pin icon is shown; otherwise the
        // isTop value must be exactly "true" to show the unpin icon.
        if(msgRow == null){
            //无消息，置顶消息icon
            ivSwitchUnchatToTop.setVisibility(View.VISIBLE);
            ivSwitchChatToTop.setVisibility(View.GONE);
        }else if(msgRow.getValue("isTop").equals("true")){
            //消息已在置顶，取消置顶icon
            ivSwitchChatToTop.setVisibility(View.VISIBLE);
            ivSwitchUnchatToTop.setVisibility(View.GONE);
        }else{
            //消息未置顶，置顶icon
            ivSwitchUnchatToTop.setVisibility(View.VISIBLE);
            ivSwitchChatToTop.setVisibility(View.GONE);
        }

        // All of these views send their clicks to this activity's onClick, which dispatches on the
        // view id.
        ivHead.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivSwitchBlockSingleMsg.setOnClickListener(this);
        ivSwitchChatToTop.setOnClickListener(this);
        ivSwitchUnblockSingleMsg.setOnClickListener(this);
        ivSwitchUnchatToTop.setOnClickListener(this);
        searchLayout.setOnClickListener(this);


        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        shortMessageLayout = (RelativeLayout) findViewById(R.id.rl_short_message);

        phoneLayout.setOnClickListener(this);
        shortMessageLayout.setOnClickListener(this);

        findViewById(R.id.rl_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so that BaseActivity can handle its own views before the id
        // switch.
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_add:
                //添加人员到群
                Intent addPersonIntent=new Intent(ChatSingleSettingActivity.this,SelectUserGroupActivity.class);
                addPersonIntent.putExtra("back_text",getString(R.string.Laun_menu_addGroup));
                //加入当前聊天人员
                StringBuilder macsSelected=new StringBuilder();
                // The partner and the local user are passed as macs that must stay selected, each
                // followed by Separator.item. The local mac is appended only when it is not
                // already in the string.
                macsSelected.append(mac + Separator.item);
                // The check is a substring search on the built string, so the local mac is skipped
                // only when it already appears, for example when it equals the partner mac.
                if(macsSelected.indexOf(MyApplication.macAddress) == -1){
                    macsSelected.append(MyApplication.macAddress+Separator.item);
                }
                addPersonIntent.putExtra("macsMustSelcted",macsSelected.toString());
                addPersonIntent.putExtra("source","ChatSingleSetting");
                startActivity(addPersonIntent);

                break;
            case R.id.iv_head:
                if(userRow!=null){
                    Intent xxIntent=new Intent(ChatSingleSettingActivity.this,
                            XiangXiActivity.class);
                    // The detail screen gets the whole serialized user row rather than a key.
                    xxIntent.putExtra("rowStr", userRow.rowStr);
                    startActivity(xxIntent);
                }
                break;
            //取消置顶
            case R.id.iv_switch_chattotop:
                ivSwitchUnchatToTop.setVisibility(View.VISIBLE);
                ivSwitchChatToTop.setVisibility(View.GONE);

                // Unpinning clears isTop, re-sorts the table with MsgData.sortByTop and then saves
                // it through the row's own table, so the stored order matches the new flag.
                msgRow.setValue("isTop","false");
                MsgData.sortByTop(msgTbl);
                msgRow.tbl.save();

                // Broadcasting this action lets other screens that listen for it refresh the chat
                // list.
                Intent intent = new Intent("iHN.chng.com.cn.Action_UserState");
                sendBroadcast(intent);

                break;
            case R.id.iv_switch_unchattotop:
                ivSwitchChatToTop.setVisibility(View.VISIBLE);
                ivSwitchUnchatToTop.setVisibility(View.GONE);

                MsgData.setTopRecent(msgRow, mac, null, null, msgTbl, userlistTbl);
                // msgRow is looked up again after setTopRecent, because it may have been null
                // before pinning and the unpin case later writes to it.
                msgRow = MsgData.findRecentRow(mac, msgTbl);

                Intent toTopintent = new Intent("iHN.chng.com.cn.Action_UserState");
                sendBroadcast(toTopintent);

                break;
            //消息免扰
            case R.id.iv_switch_block_singlemsg:
                ivSwitchBlockSingleMsg.setVisibility(View.GONE);
                ivSwitchUnblockSingleMsg.setVisibility(View.VISIBLE);
                // Removes "mac," from the list, so "aa,bb," with mac bb becomes "aa,". commit
                // writes the preference at once, under the key "unditurbMacs".
                MyApplication.disturbMacs = MyApplication.disturbMacs.replace(mac+",", "");

                MyApplication.mainPrefEditor.putString("unditurbMacs", MyApplication.disturbMacs);
                MyApplication.mainPrefEditor.commit();
                break;
            case R.id.iv_switch_unblock_singlemsg:
                ivSwitchBlockSingleMsg.setVisibility(View.VISIBLE);
                ivSwitchUnblockSingleMsg.setVisibility(View.GONE);

                // Appends "mac," to the list, so "aa," with mac bb becomes "aa,bb,", in the same
                // format that the remove case strips.
                MyApplication.disturbMacs = MyApplication.disturbMacs+ mac +",";

                MyApplication.mainPrefEditor.putString("unditurbMacs", MyApplication.disturbMacs);
                MyApplication.mainPrefEditor.commit();
                break;
            case R.id.rl_search:
                Intent searchIntent = new Intent(ChatSingleSettingActivity.this, SearchActivity.class);
                searchIntent.putExtra("flag","msglist");
                startActivity(searchIntent);
                break;
            /**
             * 清空聊天记录
             */
            case R.id.rl_clear:
                String msg=getString(R.string.chatSetting_clean_chatAll);
                // Deletion runs only in the positive-button callback; the null second listener
                // means cancelling does nothing.
                Util.showConfirmDialog(ChatSingleSettingActivity.this, getString(R.string.setting_clean_chat), msg , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空聊天记录
                        Tbl recordTbl = MyApplication.msgSet.getTable((MsgData.msgListTable));
                        // MsgData.deleteConversation receives both the message-list table and the
                        // recent table, and the LongClickRefresh broadcast then tells listeners to
                        // redraw.
                        MsgData.deleteConversation(recordTbl, mac,msgTbl);

                        Intent intent = new Intent("LongClickRefresh");
                        sendBroadcast(intent);
                    }
                },null);
                break;
            /**
             * 电话
             */
            case R.id.rl_phone:
                // Without a user row or a phone value there is nothing to dial, so a toast is
                // shown and no intent is built.
                if(userRow==null || TextUtils.isEmpty(userRow.getValue("phone"))){
                    Toast.makeText(ChatSingleSettingActivity.this,getString(R.string.chatSetting_phone_err),Toast.LENGTH_SHORT).show();
                    break;
                }
                Uri uri = Uri.parse("tel:" + userRow.getValue("phone"));
                Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
                // Versions above LOLLIPOP_MR1 are API 23 and later, where CALL_PHONE must be
                // granted at run time.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
                    //权限动态申请
                    if(ContextCompat.checkSelfPermission(ChatSingleSettingActivity.this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                        //申请android.Manifest.permission.CALL_PHONE权限
                        ActivityCompat.requestPermissions(ChatSingleSettingActivity.this,new String[]{android.Manifest.permission.CALL_PHONE},1);
                    }else{
                        //有权限直接打电话
                        startActivity(callIntent);
                    }
                }else{
                    //当前android版本在6.0以下，直接跳转到电话界面
                    startActivity(callIntent);
                }
                break;
            /**
             * 短信
             */
            case R.id.rl_short_message:
                if(userRow==null || TextUtils.isEmpty(userRow.getValue("phone"))){
                    Toast.makeText(ChatSingleSettingActivity.this,getString(R.string.chatSetting_phone_err),Toast.LENGTH_SHORT).show();
                    break;
                }
                Uri message = Uri.parse("smsto:" + userRow.getValue("phone"));
                Intent messageIntent = new Intent(Intent.ACTION_SENDTO, message);
                // messageIntent is used when no request is needed; smsIntent is an equal copy that
                // the permission callback starts after a grant.
                smsIntent=new Intent(Intent.ACTION_SENDTO, message);
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
                    //权限动态申请
                    if(ContextCompat.checkSelfPermission(ChatSingleSettingActivity.this, Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED){
                        //申请android.Manifest.permission.SEND_SMS权限
                        ActivityCompat.requestPermissions(ChatSingleSettingActivity.this,new String[]{android.Manifest.permission.SEND_SMS},2);
                    }else{
                        //有权限直接跳转短信
                        startActivity(messageIntent);
                    }
                }else{
                    //当前android版本在6.0以下，直接跳转到短信界面
                    startActivity(messageIntent);
                }
                break;
        }
    }
}
