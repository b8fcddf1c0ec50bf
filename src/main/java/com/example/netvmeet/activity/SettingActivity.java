/*
 * Shows the settings screen and applies each choice at once: do-not-disturb, sound and vibration
 * toggles, chat font size, language, ringtone, password and OA/ERP resets, storage, version,
 * update and logout. Toggle and language states live in static MyApplication fields, and each
 * change is written to the main preferences and committed straight away. The visibility of the
 * three OA reset entries is decided partly by background threads. These threads query the server
 * and post numbered messages to a handler, so the views change on the UI thread. A language change
 * restarts the app from LauncherActivity in a fresh task.
 */
package com.example.netvmeet.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.doubleOA.PwdDilogActivity1;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.newerp.ERPPwdDilogActivity;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.activity.PwdDilogActivity3;
import com.example.netvmeet.oldOA.activity.PwdDilogActivity;
import com.example.netvmeet.service.ConstantUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.storage.ManageStorageActivity;
import com.example.netvmeet.unlock.PasswordOpenActivity;
import com.example.netvmeet.unlock.PasswordResetActivity1;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.views.Ringtone;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.Constants;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity {
    /**
     * Recent-chat table. It is read from storage only when no rows are held in memory yet.
     */
    private Tbl msgTable;
    /**
     * Each setting uses a pair of image views with only one shown. The first view of each pair
     * shows while its flag is true; tapping the visible one flips the flag and swaps the pair.
     */
    private ImageView
            undisturbSwitch,
            disturbSwitch,// 开启免打扰
            soundSwitch,
            unsoundSwitch,// 开启声音
            vibratorSwitch,
            unvibratorSwitch;// 开启振动
    private TextView
            ringtoneText,//显示铃音文本
            resetPasswordText,//重置密码
            resetOaText,//重置OA密码
            reqDelText,
            resetOa1Text,//重置OA密码
            resetOa2Text,//重置OA密码
            resetErpText,//重置Erp密码
            multiLanguageText,//显示多语言
            chatFontSizeText,//显示聊天字体大小
            versionInfoText;//显示版本
    private ImageView newAppIcon;//显示最新提示符
    /**
     * Bottom language picker, kept in a field so the cancel button's click can dismiss it.
     */
    private AlertDialog popupDialog;//对话框

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 1 is the VIBRATE request made from the ringtone row. Refusing it shows a hint and
        // closes the screen.
        switch (requestCode) {
            case 1:
                // An empty grant array, as when the request is interrupted, counts as refusal.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请在设置-应用-iHN应用权限中授予提示音权限",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

    /**
     * Created during construction on the UI thread, so messages posted from worker threads run
     * there. Codes 1 and 4 hide and show resetOa1Text, 3 and 2 hide and show resetOaText, and 6
     * and 5 hide and show resetOa2Text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    resetOa1Text.setVisibility(View.GONE);
                    break;
                case 2:
                    resetOaText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    resetOaText.setVisibility(View.GONE);
                    break;
                case 4:
                    resetOa1Text.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    resetOa2Text.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    resetOa2Text.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        t_back_text.setText(getString(R.string.frag_personal_setting));
        initViews();
        loadMsgTable();
        //多语言选择
        if (MyApplication.languageCn) {
            multiLanguageText.setText(getString(R.string.setting_multi_language_cn));
        } else {
            multiLanguageText.setText(getString(R.string.setting_multi_language_en));
        }
        //字体
        if (MyApplication.bigChatFontSize) {
            chatFontSizeText.setText(R.string.setting_ChatFontSize_big);
        } else {
            chatFontSizeText.setText(R.string.setting_ChatFontSize_small);
        }
        // Each pair starts from the saved MyApplication flag; onClick flips the flag afterwards.
        if (MyApplication.disturbFlag) {
            undisturbSwitch.setVisibility(View.VISIBLE);
            disturbSwitch.setVisibility(View.GONE);
        } else {
            undisturbSwitch.setVisibility(View.GONE);
            disturbSwitch.setVisibility(View.VISIBLE);
        }
        if (MyApplication.soundEnable) {
            soundSwitch.setVisibility(View.VISIBLE);
            unsoundSwitch.setVisibility(View.GONE);
        } else {
            soundSwitch.setVisibility(View.GONE);
            unsoundSwitch.setVisibility(View.VISIBLE);
        }
        if (MyApplication.vibratorEnable) {
            vibratorSwitch.setVisibility(View.VISIBLE);
            unvibratorSwitch.setVisibility(View.GONE);
        } else {
            vibratorSwitch.setVisibility(View.GONE);
            unvibratorSwitch.setVisibility(View.VISIBLE);
        }
        // With no saved path, the label shows the "none" string. A title of exactly "default" is
        // shown as the localized default label.
        String ringtoneNameStr=getString(R.string.setting_appRington_none);
        if(MyApplication.ringTonePath!=null){
            //使用RingtoneManager可以获取系统提供的所有铃音
            android.media.Ringtone ringtone= RingtoneManager.getRingtone(this,Uri.parse(MyApplication.ringTonePath));
            ringtoneNameStr=ringtone.getTitle(this);
            if(ringtoneNameStr.equals("default")){
                ringtoneNameStr=getString(R.string.setting_appRington_default);
            }
        }
        ringtoneText.setText(ringtoneNameStr);

    }
    private void loadMsgTable(){
        msgTable=MyApplication.msgSet.getTable(MsgData.recentListTable);
        if(msgTable.rows.size()==0){
            msgTable.load();
        }
    }
    private void initViews() {
        newAppIcon = (ImageView) findViewById(R.id.iv_haveNewApp);
        chatFontSizeText = (TextView) findViewById(R.id.ChatFontSize_text);
        versionInfoText = (TextView) findViewById(R.id.version_info);
        multiLanguageText = (TextView) findViewById(R.id.multi_language_text);
        undisturbSwitch = (ImageView) findViewById(R.id.iv_switch_unditurb);
        disturbSwitch = (ImageView) findViewById(R.id.iv_switch_diturb);
        soundSwitch = (ImageView) findViewById(R.id.iv_switch_sound);
        unsoundSwitch = (ImageView) findViewById(R.id.iv_switch_unsound);
        vibratorSwitch = (ImageView) findViewById(R.id.iv_switch_vibrator);
        unvibratorSwitch = (ImageView) findViewById(R.id.iv_switch_unvibrator);
        ringtoneText = (TextView) findViewById(R.id.appRingtone_text);
        resetPasswordText = (TextView) findViewById(R.id.reset_password);
        resetOaText = (TextView) findViewById(R.id.reset_oa);
        resetOa1Text = (TextView) findViewById(R.id.reset_oa1);
        resetOa2Text = (TextView) findViewById(R.id.reset_oa2);
        resetErpText = (TextView) findViewById(R.id.reset_erp);
        // One helper shared by the two threads that query the same fixed row.
        final NetAndData netAndData = new NetAndData();
        // No user host: ask the server in the background. The handler then shows resetOaText (code
        // 2) if the row has a url, or hides it (code 3). A null response posts nothing and leaves
        // the view as it is.
        if (MyApplication.userHost == null
                || MyApplication.userHost.trim().length() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String rowidStr = "H14" + Separator.section + "h14";
                    Msgobj msgobj = new Msgobj();
                    msgobj.type = InfoType.GetRowByMac;
                    msgobj.content = rowidStr;
                    String response = netAndData.sendMessage(msgobj,
                            MyApplication.macAddress);
                    if (response != null) {
                        Row ow = new Row(response);
                        String userHost1 = ow.getValue("url");
                        if (userHost1 == null || userHost1.trim().length() == 0) {
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        } else {
            resetOaText.setVisibility(View.VISIBLE);
        }
        // The mail check runs on every creation. A url containing "mail" shows resetOa2Text (code
        // 5); anything else, including null, hides it (code 6).
        final Msgobj msgobj = new Msgobj();
        msgobj.type = InfoType.getEmailUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Hepers.get2003(msgobj);
                if (url != null && url.contains("mail")) {
                    Message message = handler.obtainMessage();
                    message.what = 5;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 6;
                    handler.sendMessage(message);
                }
            }
        }).start();
        // The same row query decides resetOa1Text from its fjbs field: "hnr" shows it (code 4) and
        // any other value hides it (code 1). When a host is already known, the cached
        // attachmentCode is compared directly on this thread instead.
        if (MyApplication.userHost == null
                || MyApplication.userHost.equals("")) {
            String rowidStr = "H14" + Separator.section + "h14";
            final Msgobj rowMsgobj = new Msgobj();
            rowMsgobj.type = InfoType.GetRowByMac;
            rowMsgobj.content = rowidStr;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = netAndData.sendMessage(rowMsgobj,
                            MyApplication.macAddress);
                    Row ow = new Row(response);
                    String fjbs = ow.getValue("fjbs");
                    if (fjbs.equals("hnr")) {
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            if (MyApplication.attachmentCode.equals("hnr")) {
                resetOa1Text.setVisibility(View.VISIBLE);
            } else {
                resetOa1Text.setVisibility(View.GONE);
            }
        }
        reqDelText = (TextView) findViewById(R.id.req_del);
        resetPasswordText.setOnClickListener(this);
        findViewById(R.id.manage_storage).setOnClickListener(this);
        findViewById(R.id.bigChatFontSize).setOnClickListener(this);
        findViewById(R.id.multi_language).setOnClickListener(this);
        findViewById(R.id.appRingtone).setOnClickListener(this);
        findViewById(R.id.exitLogin).setOnClickListener(this);
        undisturbSwitch.setOnClickListener(this);
        disturbSwitch.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        unsoundSwitch.setOnClickListener(this);
        vibratorSwitch.setOnClickListener(this);
        unvibratorSwitch.setOnClickListener(this);
        resetOaText.setOnClickListener(this);
        resetOa1Text.setOnClickListener(this);
        resetOa2Text.setOnClickListener(this);
        resetErpText.setOnClickListener(this);
        reqDelText.setOnClickListener(this);
        versionInfoText.setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        //仅指定设备显示
        if("02-00-00-00-00-01,02-00-00-00-00-02".contains(MyApplication.macAddress)){
            reqDelText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dot shows only when an update exists and the saved update flag is true. The update
        // click clears that flag and hides the dot.
        if (Util.isUpdateAvailable(this) && MyApplication.mainPref.getBoolean("update",false)) {
            newAppIcon.setVisibility(View.VISIBLE);
        }
        // The label reflects whether a password is set. It is rechecked on each resume, so it
        // changes after returning from the password screens.
        if (MyApplication.havePassword) {
            resetPasswordText.setText(R.string.setting_reset_pwd);
        } else {
            resetPasswordText.setText(R.string.openPwd_back_text);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Uri uri;
        switch (v.getId()) {
            case R.id.iv_switch_unditurb://开
                undisturbSwitch.setVisibility(View.GONE);
                disturbSwitch.setVisibility(View.VISIBLE);
                // Flipping rather than assigning keeps the flag in step with the pair, since only
                // the visible view can be tapped.
                MyApplication.disturbFlag = !MyApplication.disturbFlag;
                MyApplication.mainPrefEditor.putBoolean(
                        "diturbEnable", MyApplication.disturbFlag);
                MyApplication.mainPrefEditor.commit();
                break;
            case R.id.iv_switch_diturb://关
                disturbSwitch.setVisibility(View.GONE);
                undisturbSwitch.setVisibility(View.VISIBLE);
                MyApplication.disturbFlag = !MyApplication.disturbFlag;
                MyApplication.mainPrefEditor.putBoolean(
                        "diturbEnable", MyApplication.disturbFlag);
                MyApplication.mainPrefEditor.commit();
                break;
            case R.id.iv_switch_sound:
                soundSwitch.setVisibility(View.GONE);
                unsoundSwitch.setVisibility(View.VISIBLE);
                MyApplication.soundEnable = !MyApplication.soundEnable;
                MyApplication.mainPrefEditor.putBoolean(
                        "soundEnable", MyApplication.soundEnable);
                MyApplication.mainPrefEditor.commit();
                break;
            case R.id.iv_switch_unsound:
                unsoundSwitch.setVisibility(View.GONE);
                soundSwitch.setVisibility(View.VISIBLE);
                MyApplication.soundEnable = !MyApplication.soundEnable;
                MyApplication.mainPrefEditor.putBoolean(
                        "soundEnable", MyApplication.soundEnable);
                MyApplication.mainPrefEditor.commit();
                if (MyApplication.soundEnable && MyApplication.ringTonePath != null) {
                    android.media.Ringtone ringtone;
                    if (MyApplication.ringTonePath.contains("com.example.netvmeet")) {
                        ringtone = RingtoneManager.getRingtone(
                                this, Uri.parse("file://" + MyApplication.ringTonePath));
                    } else {
                        ringtone = RingtoneManager.getRingtone(
                                this, Uri.parse(MyApplication.ringTonePath));
                    }
                    ringtone.play();
                }
                break;
            case R.id.iv_switch_unvibrator:
                unvibratorSwitch.setVisibility(View.GONE);
                vibratorSwitch.setVisibility(View.VISIBLE);
                MyApplication.vibratorEnable = !MyApplication.vibratorEnable;
                MyApplication.mainPrefEditor.putBoolean(
                        "vibratorEnable", MyApplication.vibratorEnable);
                MyApplication.mainPrefEditor.commit();
                break;
            case R.id.iv_switch_vibrator:
                vibratorSwitch.setVisibility(View.GONE);
                unvibratorSwitch.setVisibility(View.VISIBLE);
                MyApplication.vibratorEnable = !MyApplication.vibratorEnable;
                MyApplication.mainPrefEditor.putBoolean(
                        "vibratorEnable", MyApplication.vibratorEnable);
                MyApplication.mainPrefEditor.commit();
                break;
            case R.id.reset_password://重置密码
                // Matches the label set in onResume: havePassword opens PasswordResetActivity1,
                // otherwise PasswordOpenActivity.
                if (MyApplication.havePassword) {
                    Intent intent = new Intent(this, PasswordResetActivity1.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PasswordOpenActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.manage_storage://清理缓存
                Intent intent = new Intent(this, ManageStorageActivity.class);
                startActivity(intent);
                break;
            case R.id.bigChatFontSize://字体大小
                // Flips, persists, then relabels from the new value.
                MyApplication.bigChatFontSize = !MyApplication.bigChatFontSize;
                MyApplication.mainPrefEditor
                        .putBoolean("bigChatFontSize", MyApplication.bigChatFontSize);
                MyApplication.mainPrefEditor.commit();
                if (MyApplication.bigChatFontSize) {
                    chatFontSizeText.setText(getString(R.string.setting_ChatFontSize_big));
                } else {
                    chatFontSizeText.setText(getString(R.string.setting_ChatFontSize_small));
                }
                break;
            case R.id.multi_language:
                showLanguageDialog();
                break;
            case R.id.appRingtone://消息铃声
                // From API 23 up (above LOLLIPOP_MR1), VIBRATE is checked first. If it is missing,
                // it is requested with code 1, and the Ringtone is built only on a later tap once
                // granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {//6.0以上要增加权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.VIBRATE}, 1);
                    } else {
                        // The Ringtone object is not kept; constructing it with the label view is
                        // the whole action.
                        Ringtone ringtone = new Ringtone(this, ringtoneText);
                    }
                } else {
                    Ringtone ringtone = new Ringtone(this, ringtoneText);
                }
                break;
            case R.id.exitLogin://退出登录
                Util.showConfirmDialog(this,
                        getString(R.string.setting_exitLogin),
                        getString(R.string.setting_exitLogin_hint),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only on confirmation: sends the exit action broadcast, then
                                // finishes this screen.
                                sendBroadcast(new Intent("iHN.chng.com.cn.Action_Exit_Activity"));
                                finish();
                            }
                        }, null);
                break;
            // Each reset entry opens its dialog activity with a flag set to true. reset_oa uses
            // the key isClearList; the other three entries use isClearList1.
            case R.id.reset_oa:
                Intent oaIntent = new Intent(this, PwdDilogActivity.class);
                oaIntent.putExtra("isClearList", true);
                startActivity(oaIntent);
                break;
            case R.id.reset_oa1:
                Intent oaIntent1 = new Intent(this, PwdDilogActivity1.class);
                oaIntent1.putExtra("isClearList1", true);
                startActivity(oaIntent1);
                break;
            case R.id.reset_oa2:
                Intent oaIntent2 = new Intent(this, PwdDilogActivity3.class);
                oaIntent2.putExtra("isClearList1", true);
                startActivity(oaIntent2);
                break;
            case R.id.reset_erp:
                Intent erpIntent = new Intent(this, ERPPwdDilogActivity.class);
                erpIntent.putExtra("isClearList1", true);
                startActivity(erpIntent);
                break;
            case R.id.version_info:
                Intent in = new Intent(this, VersionInfoActivity.class);
                startActivity(in);
                break;
            case R.id.update:
                // No update: tell the user and detach the listener, so later taps on this row do
                // nothing.
                if (!Util.isUpdateAvailable(this)) {
                    Toast.makeText(SettingActivity.this, "您当前的版本为最新版本！", Toast.LENGTH_LONG)
                            .show();
                    findViewById(R.id.update).setOnClickListener(null);
                } else {
                    // Clears the saved update flag so onResume stops showing the dot. It then
                    // opens the root folder on the configured host and port in a browser and
                    // broadcasts the update action.
                    MyApplication.mainPrefEditor.putBoolean("update",false);
                    MyApplication.mainPrefEditor.commit();
                    uri = Uri.parse("http://" + Constants.host + ":"
                            + Constants.port + "/" + MyApplication.rootFolderName);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    newAppIcon.setVisibility(View.GONE);
                    sendBroadcast(new Intent("iHN.chng.com.cn.Action_Update_App"));
                }
                break;
            // The cancel text inside the language popup uses this activity as its listener, so its
            // click arrives here.
            case R.id.poupwindow_cancel:
                popupDialog.dismiss();
                break;
        }
    }

    /**
     * 语言
     */
    private void showLanguageDialog() {
        // Order matters: the click handler treats position 0 as Chinese and position 1 as English.
        CharSequence[] listStr
                = {getString(R.string.setting_multi_language_cn), getString(R.string.setting_multi_language_en)};
        ArrayAdapter<CharSequence> adapter
                = new ArrayAdapter<CharSequence>(this, R.layout.tree_poupwindow_item, listStr);
        showPopupMenu(this, adapter);
    }

    private void showPopupMenu(Context context, ListAdapter adapter) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.tree_poupwindow_layout, null);
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        // The dialog is shown before its window content is replaced. AlertDialog installs its own
        // layout when first shown and would otherwise overwrite the custom view.
        popupDialog = new AlertDialog.Builder(context).create();
        popupDialog.show();
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.getWindow().setContentView(dialogView);
        ListView lv = (ListView) dialogView.findViewById(R.id.poupwindow_lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any other position leaves languageCn unchanged, but the value is still saved and
                // the app still restarts.
                switch (position) {
                    case 0:
                        MyApplication.languageCn = true;
                        break;
                    case 1:
                        MyApplication.languageCn = false;
                        break;
                }
                MyApplication.mainPrefEditor.putBoolean("language_cn", MyApplication.languageCn);
                MyApplication.mainPrefEditor.commit();
                MyApplication.mainPrefEditor.putString(
                        "applay_save", "language");
                MyApplication.mainPrefEditor.commit();

                if (MyApplication.languageCn) {
                    multiLanguageText
                            .setText(getString(R.string.setting_multi_language_cn));
                } else {
                    multiLanguageText
                            .setText(R.string.setting_multi_language_en);
                }
                // Switches the resources' locale, then restarts from LauncherActivity with
                // NEW_TASK and CLEAR_TASK. This removes every activity in the task, so all screens
                // are rebuilt in the chosen language.
                ConstantUtil.setLanguage(getResources(), MyApplication.languageCn);
                popupDialog.dismiss();
                Intent intent = new Intent(SettingActivity.this, LauncherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                SettingActivity.this.finish();

            }
        });
        TextView tvType = (TextView) dialogView.findViewById(R.id.tv_type);
        tvType.setText(getString(R.string.repwd_choose));
        TextView cancel=(TextView)dialogView.findViewById(R.id.poupwindow_cancel);
        cancel.setOnClickListener(this);
        // Window settings applied after show(): pinned to the bottom, full width, with the height
        // wrapping the list.
        popupDialog.getWindow().setGravity(Gravity.BOTTOM);
        popupDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
