/*
 * Shows a person's detail page built from a serialized row passed in the launching Intent,
 * together with head-image bytes, a MAC, a name and an "add" flag. onCreate reads the extras,
 * binds views, loads the "plist" table, fills the views and then picks the visible buttons and
 * entries. That order matters, because updateButtonVisibility reads both plistTable and the
 * currMac that fillViews may derive from the row. The click handlers dial, send a text, open the
 * chat screen or toggle an enlarged head image. Above LOLLIPOP_MR1, dialing and texting first
 * request a runtime permission, keeping the intent in callIntent or smsIntent so
 * onRequestPermissionsResult can start it later. A "msgChat_back" broadcast closes the page.
 */
package com.example.netvmeet.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.Constants;

public class XiangXiActivity extends BaseActivity {

    private final String logTag = "XiangXiActivity11";
    /**
     * Starts as an empty Row and gets its content only through rowStr in loadIntentExtras; every
     * field shown on the page is read from it with getValue.
     */
    private Row userRow = new Row();
    private String rowStr = "";
    private String userName = "";
    private String currMac = "";
    /**
     * When null or zero-length, fillViews shows the default head instead of decoding it.
     */
    private byte[] imageBytes;
    private Bitmap headBitmap;
    private ImageView headImage;
    private ImageView bigHeadImage;
    private ImageView sexImage;
    private TextView nameText;
    private TextView groupText;
    private TextView companyText;
    private TextView unitText;
    private TextView depText;
    private TextView mailText;
    private TextView phoneText;
    private TextView idText;
    private TextView moreInfoText;
    private RelativeLayout telLayout;
    private RelativeLayout callLayout;
    private RelativeLayout mailLayout;
    private RelativeLayout smsLayout;
    private View inviteView;
    private Button sendMsgButton;
    private Button addUserButton;
    private FinishReceiver finishReceiver;
    private IntentFilter intentFilter;
    /**
     * Taken from the "add" extra, defaulting to false; it decides whether the add button or the
     * send-message button is shown.
     */
    private boolean addMode;
    private Tbl plistTable;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is used for CALL_PHONE and 2 for SEND_SMS in the click handlers. An empty
        // grantResults array counts as a denial, and any denial shows a hint and finishes the
        // activity.
        switch (requestCode) {
            // 本界面拨号请求回调
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // callIntent was stored by the telephone or call handler just before it asked
                    // for the permission.
                    startActivity(callIntent);
                } else {
                    Toast.makeText(this, "请在设置-应用-iHN应用权限中授予电话权限", Toast.LENGTH_LONG).show();
                    this.finish();
                }
                break;
            // 本界面短信请求回调
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // smsIntent already carries the sms_body prepared before the request, so the
                    // message text survives the permission dialog.
                    startActivity(smsIntent);
                } else {
                    Toast.makeText(this, "请在设置-应用-iHN应用权限中授予短信权限", Toast.LENGTH_LONG).show();
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangxi);
        t_back_text.setText(R.string.detail_back_txt);
        finishReceiver = new FinishReceiver();
        // Extras must be read before fillViews, and the plist table loaded before
        // updateButtonVisibility looks up currMac in it.
        loadIntentExtras();
        bindViews();
        loadPlistTable();
        fillViews();
        updateButtonVisibility();
        setClickListeners();
    }

    private void loadPlistTable() {
        // The table comes from the application-wide plistSet, so rows loaded here are shared with
        // the rest of the app.
        plistTable = MyApplication.plistSet.getTable("plist");
        // load() is called only when rows is empty. Rows already present are reused.
        if (plistTable.rows.size() == 0) {
            plistTable.load();
        }
    }

    private void updateButtonVisibility() {
        if (addMode) {
            addUserButton.setVisibility(View.VISIBLE);
            sendMsgButton.setVisibility(View.GONE);
        } else {
            sendMsgButton.setVisibility(View.VISIBLE);
            addUserButton.setVisibility(View.GONE);
        }

        // The lookup uses currMac, which fillViews may have just filled in from rowid1 or msgTxt.
        // A role1 value containing "隐藏手机" hides the SMS, telephone and call entries whatever the
        // mode.
        Row row = plistTable.rowMap.get(currMac);
        if (row != null && row.getValue("role1").contains("隐藏手机")) {
            smsLayout.setVisibility(View.GONE);
            telLayout.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
        }
    }

    public void loadIntentExtras() {
        Intent intent = getIntent();
        rowStr = intent.getStringExtra("rowStr");
        imageBytes = intent.getByteArrayExtra("img");
        currMac = intent.getStringExtra("currMac");
        userName = intent.getStringExtra("name");
        addMode = intent.getBooleanExtra("add", false);
        // userRow gets rowStr when rowStr is not exactly "" or when currMac is exactly "".
        // Otherwise userRow stays empty and every getValue on it reads the empty row.
        if (!"".equals(rowStr) || "".equals(currMac)) {
            userRow.rowStr = rowStr;
        }
    }

    private void bindViews() {
        nameText = (TextView)findViewById(R.id.tv_name);
        sexImage = (ImageView)findViewById(R.id.sex);
        callLayout = (RelativeLayout) findViewById(R.id.activity_xiangxi_call);
        smsLayout = (RelativeLayout) findViewById(R.id.activity_xiangxi_send_sms);
        mailLayout = (RelativeLayout) findViewById(R.id.activity_xiangxi_mail);
        telLayout = (RelativeLayout) findViewById(R.id.activity_xiangxi_telephone);
        idText = (TextView)findViewById(R.id.tv_fxid);
        headImage = (ImageView)findViewById(R.id.iv_touxiang);
        bigHeadImage = (ImageView)findViewById(R.id.xiangxi_userbigicon);
        groupText = (TextView)findViewById(R.id.tv_dep);
        companyText = (TextView)findViewById(R.id.tv_bm);
        unitText = (TextView)findViewById(R.id.tv_zw);
        depText = (TextView)findViewById(R.id.tv_posttext);
        mailText = (TextView)findViewById(R.id.mail);
        phoneText = (TextView)findViewById(R.id.phonenumber);
        inviteView = findViewById(R.id.activity_xiangxi_invite);
        moreInfoText = (TextView)findViewById(R.id.tv_more_info_detail);
        sendMsgButton = (Button) findViewById(R.id.btn_sendmsg);
        addUserButton = (Button) findViewById(R.id.btn_addUser);
        // Only the add button is routed through this activity's onClick; the other listeners are
        // attached in setClickListeners.
        addUserButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The click is passed to BaseActivity first, and the add button is then handled here.
        super.onClick(view);
        if (view.getId() == R.id.btn_addUser)
            saveAddedUser();
    }

    private void saveAddedUser() {
        // Index 1 must hold the table name and index 2 the row text, so for
        // "a<section>epuserlist<section>text" the table is epuserlist. With fewer than three parts
        // nothing is saved and the buttons stay as they are.
        String[] lines = rowStr.split(Separator.section);
        if (lines.length < 3) {
            return;
        }

        String tblName = lines[1], rowText = lines[2];
        Row row = new Row(rowText);
        String rowID = "";
        // For any table name other than epuserlist or userlist nothing is stored, yet the buttons
        // below still switch to send mode.
        if (tblName.equals("epuserlist")) {
            Tbl tbl = MyApplication.baseSet.getTable("epuserlist");
            rowID = row.getValue("rowid1");
            // epuserlist rows are also put into MyApplication.rowMap, keyed by their rowid1 value.
            MyApplication.rowMap.put(rowID, row);
            tbl.addRow(row);
            // save() follows addRow so the new row is persisted and not only held in memory.
            tbl.save();
        } else if (tblName.equals("userlist")) {
            Tbl tbl = MyApplication.baseSet.getTable("userlist");
            tbl.addRow(row);
            tbl.save();
        }

        // After adding, the page behaves as in normal mode so the new contact can be messaged
        // right away.
        sendMsgButton.setVisibility(View.VISIBLE);
        addUserButton.setVisibility(View.GONE);
    }

    private void fillViews() {
        // A missing or empty "name" extra falls back to the row's "name" field; an empty result
        // then shows the unknown-name text.
        if(TextUtils.isEmpty(userName)) {
            userName = userRow.getValue("name");
        }
        if(TextUtils.isEmpty(currMac)) {
            // currMac falls back to rowid1 when Tool.isMac accepts it, and otherwise to msgTxt.
            if (Tool.isMac(userRow.getValue("rowid1"))) {
                currMac = userRow.getValue("rowid1");
            } else {
                currMac = userRow.getValue("msgTxt");
            }
        }

        if(userName.equals("")){
            nameText.setText(R.string.myApp_unknown_name);
        }else{
            nameText.setText(userName);
        }
        String sexValue = userRow.getValue("sex");
        // Sex is compared with localized string resources; any other value leaves sexImage without
        // a background.
        if(sexValue.equals(getString(R.string.row_sex_Male))){
            sexImage.setBackgroundResource(R.drawable.sex_male);
        }else if(sexValue.equals(getString(R.string.row_sex_Female))){
            sexImage.setBackgroundResource(R.drawable.sex_female);
        }
        // The work number is shown as the label resource followed directly by the row's "No"
        // value, with no separator added.
        idText.setText(getString(R.string.frag_personal_gongHao) + userRow.getValue("No"));
        String groupInfo = userRow.getValue("group");
        if(TextUtils.isEmpty(groupInfo)) {
            groupInfo = getString(R.string.emptyCompany);
        }
        String companyInfo = userRow.getValue("company");
        String unitInfo = userRow.getValue("unit");
        String depInfo = userRow.getValue("dep");

        // Null and zero-length byte arrays both lead to the default head.
        if(imageBytes == null){// 头像不存在,显示默认头像
            headImage.setImageResource(R.drawable.defaulthead);
        }else if(imageBytes.length == 0){// 头像不存在,显示默认头像
            headImage.setImageResource(R.drawable.defaulthead);
        }else{// 若头像存在,加载头像
            // The decoded bitmap is set as the background, while the default head is set as the
            // image source.
            headBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            BitmapDrawable bd = new BitmapDrawable(headBitmap);
            headImage.setBackgroundDrawable(bd);
        }

        // The enlarged head is loaded separately by ImageShowHelper from currMac, not from
        // imageBytes.
        loadHeadImage();
        groupText.setText(groupInfo);
        companyText.setText(companyInfo);
        unitText.setText(unitInfo);
        depText.setText(depInfo);
        mailText.setText(userRow.getValue("mail"));
        phoneText.setText(userRow.getValue("tel"));
        Tbl tbl = MyApplication.baseSet.getTable("epuserlist");
        // epuserlist is loaded lazily in the same way as plist, so the contains check below sees
        // stored rows.
        if (tbl.rows.size() == 0) {
            tbl.load();
        }
        // The invite entry appears only when MyApplication.macAddress occurs within this comma-joined
        // string and userRow is one of the epuserlist rows.
        if ("FF-11-2A-CA-BD-27,FF-0D-30-C4-1A-D8,FF-0D-2A-B3-E7-D6,FF-0D-35-B5-E1-9C,FF-12-1E-E5-3A-2B".contains(MyApplication.macAddress) && tbl.rows.contains(userRow)) {
            inviteView.setVisibility(View.VISIBLE);
        }
    }

    private void loadHeadImage() {
        ImageShowHelper.ShowHead(this, currMac, bigHeadImage);
    }

    /**
     * These hold the last intent for which a permission was requested, for use in
     * onRequestPermissionsResult.
     */
    private Intent smsIntent;
    private Intent callIntent;
    private void setClickListeners() {
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigHeadImage.setVisibility(View.VISIBLE);
            }
        });
        bigHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigHeadImage.setVisibility(View.INVISIBLE);
            }
        });
        telLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The telephone entry dials the "tel" field and does nothing when it is empty.
                if(!userRow.getValue("tel").equals("")){
                    Uri uri = Uri.parse("tel:"+userRow.getValue("tel"));
                    Intent intent =new Intent(Intent.ACTION_CALL,uri);
                    callIntent = intent;
                    // Runtime permission is only checked above LOLLIPOP_MR1; on older releases the
                    // install-time permission is relied on and the call starts at once.
                    if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ContextCompat.checkSelfPermission(XiangXiActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(XiangXiActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        } else
                            startActivity(intent);
                    }
                    else
                        startActivity(intent);

                }
            }
        });
        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call entry dials the "phone" field, not "tel", and does not check it for
                // emptiness.
                Uri uri =Uri.parse("tel:"+userRow.getValue("phone"));
                Intent intent =new Intent(Intent.ACTION_CALL,uri);
                callIntent = intent;
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(XiangXiActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(XiangXiActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else
                        startActivity(intent);
                }
                else
                    startActivity(intent);
            }
        });

        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://" + Constants.host + ":" + Constants.port + "/" + MyApplication.appName;
                String msg = "请下载【示例单位】iHN应用(信息化工作会会务服务),点击: " + url;
                Uri uri = Uri.parse("smsto:"+userRow.getValue("phone"));
                // Two intents with the same uri and body are built: this one is started right
                // away, while smsIntent is kept for the permission callback.
                Intent intent =new Intent(Intent.ACTION_SENDTO,uri);

                // 保存一份,权限授予后再发起
                smsIntent = new Intent(Intent.ACTION_SENDTO,uri);
                smsIntent.putExtra("sms_body",msg);

                intent.putExtra("sms_body", msg);
                if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(XiangXiActivity.this,
                            Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(XiangXiActivity.this,new String[]{Manifest.permission.SEND_SMS}, 2);
                    } else
                        startActivity(intent);
                }
                else
                    startActivity(intent);
            }
        });

        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat screen receives the name and MAC under the keys "name" and "currmac".
                Intent intent = new Intent(XiangXiActivity.this, MsgMain.class);
                intent.putExtra("name", userName);
                intent.putExtra("currmac", currMac);
                startActivity(intent);
            }
        });

        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://" + Constants.host + ":" + Constants.port + "/" + MyApplication.appName;
                String msg = "请下载【示例单位】iHN应用(信息化工作会会务服务),点击: " + url;
                Uri uri = Uri.parse("smsto:"+userRow.getValue("phone"));
                // ACTION_SENDTO hands the text to a messaging app, and this entry starts it
                // without a runtime permission check.
                Intent intent =new Intent(Intent.ACTION_SENDTO,uri);
                intent.putExtra("sms_body",msg);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check on intentFilter makes registration happen once per activity instance,
        // although onResume runs on every return to the page.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("msgChat_back");
            registerReceiver(finishReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finishReceiver is created in onCreate, so it is unregistered here on every destroy.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Any "msgChat_back" broadcast closes this page, whatever its extras.
     */
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
