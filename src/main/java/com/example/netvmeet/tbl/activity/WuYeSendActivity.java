/*
 * Shows a repair-request form for the shared "wuye" table in one of two modes, chosen by the
 * "flag" extra. With no flag, a new Row is keyed by a timestamp, and the contact fields are
 * prefilled from the user name and Helper4Code.hexToValue of the MAC address. The user then picks
 * type and time and attaches images from the camera or gallery; submitting writes all fields and a
 * fixed status into the row, adds it to the table and saves. With a flag, the row is rebuilt from
 * the "rowStr" extra, its fields are shown, and input controls are hidden. onCreate must run
 * initData before initViews and fillForm, because both use row and paths.
 */
package com.example.netvmeet.tbl.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.CameraActivity;
import com.example.netvmeet.activity.ShowImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.adapter.WuYeDetailRecylerAdapter;
import com.example.netvmeet.tbl.adapter.WuYeRecylerAdapter;
import com.example.netvmeet.util.FullyLinearLayoutManager;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.Helper4Code;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;

public class WuYeSendActivity extends BaseActivity {
    private EditText topicEdit;
    private EditText descEdit;
    private EditText contactEdit;
    private EditText placeEdit;
    private TextView timeText;
    private TextView typeText;
    private RelativeLayout typeContainer;
    private RelativeLayout timeContainer;
    private ImageView addPicButton;
    private RecyclerView picRecycler;
    private Button submitButton;
    /**
     * One list instance is given to whichever picture adapter initViews creates. The add methods
     * change it in place and then notify picAdapter.
     */
    ArrayList<String> paths;
    private WuYeRecylerAdapter picAdapter;
    private ArrayList<String> typeOptions;
    private Tbl tbl;
    private Row row;
    private String intentFlag;
    private EditText phoneEdit;
    private String contactName;
    private String contactPhone;
    /**
     * Request codes that route results in onActivityResult: gallery picks use imageRequestCode and
     * camera shots use cameraRequestCode.
     */
    private final int imageRequestCode = 234;
    private final int cameraRequestCode = 1234;
    private AlertDialog dialog;
    /**
     * Holds the folder name that CameraActivity returns, relative to MyApplication.userDataDir.
     */
    private String dirName = "";
    private String tag="WuYeSendActivity2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuye_send);
        // A null or empty flag means a new request; any other value means viewing an existing row.
        intentFlag = getIntent().getStringExtra("flag");
        initData();
        initViews();
        fillForm();
    }

    private void fillForm() {
        // For a new request, the contact fields are prefilled and kept in contactName and
        // contactPhone.
        if(TextUtils.isEmpty(intentFlag)){
            contactName=MyApplication.userName;
            contactPhone= Helper4Code.hexToValue(MyApplication.macAddress);
            contactEdit.setText(contactName);
            phoneEdit.setText(contactPhone);
        }else{
            // In view mode, each field comes from the row that initData parsed from rowStr, using
            // the same keys that saveRow writes.
            contactEdit.setText(row.getValue("ContactsName"));
            phoneEdit.setText(row.getValue("phone"));
            topicEdit.setText(row.getValue("topic"));
            typeText.setText(row.getValue("type"));
            timeText.setText(row.getValue("MaintainTime"));
            placeEdit.setText(row.getValue("MaintainPlace"));
            descEdit.setText(row.getValue("des"));
        }
    }


    private void initViews() {
        t_back_text.setText("物业申请");
        topicEdit = (EditText) findViewById(R.id.wuye_send_topic_edit);
        descEdit = (EditText) findViewById(R.id.wuye_send_edit_desc);
        contactEdit = (EditText) findViewById(R.id.wuye_send_contact_edit);
        phoneEdit= (EditText) findViewById(R.id.wuye_send_phone_edit);
        typeText = (TextView) findViewById(R.id.wuye_send_tv_type_detail);
        placeEdit= (EditText) findViewById(R.id.huiwu_commit_place_edit);
        typeContainer = (RelativeLayout) findViewById(R.id.wuye_send_type_container);
        timeContainer= (RelativeLayout) findViewById(R.id.huiwu_commit_comeStartTime_container);
        timeText= (TextView) findViewById(R.id.huiwu_commit_comeStartTime_edit);
        TextView lableTextView= (TextView) findViewById(R.id.wuye_send_tv_pic);
        ImageView goto1= (ImageView) findViewById(R.id.wuye_send_tv_fuJian_goTo1);
        ImageView goto2= (ImageView) findViewById(R.id.huiwu_commit_comeStartTime_time_goTo);
        addPicButton = (ImageView) findViewById(R.id.wuye_send_pic_add);
        picRecycler = (RecyclerView) findViewById(R.id.wuye_send_recycle_pic);
        submitButton = (Button) findViewById(R.id.wuye_send_btn);
        // For a new request, attached images sit in a horizontal strip backed by the editable
        // WuYeRecylerAdapter, and the type and time rows open pickers.
        if (TextUtils.isEmpty(intentFlag)) {
            //设置布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            picRecycler.setLayoutManager(layoutManager);
            picAdapter = new WuYeRecylerAdapter(this, paths);
            picRecycler.setAdapter(picAdapter);
            timeContainer.setOnClickListener(this);
            typeContainer.setOnClickListener(this);
        } else {
            // In view mode, images are listed vertically through WuYeDetailRecylerAdapter over the
            // same paths. Add, submit and arrow controls are hidden, fields are made unfocusable,
            // and the container listeners are cleared so no picker can open.
            FullyLinearLayoutManager layoutManager=
                    new FullyLinearLayoutManager(this,FullyLinearLayoutManager.VERTICAL,false);
            picRecycler.setLayoutManager(layoutManager);
            WuYeDetailRecylerAdapter adapter=new WuYeDetailRecylerAdapter(this,paths);
            picRecycler.setAdapter(adapter);
            addPicButton.setVisibility(View.GONE);
            lableTextView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            goto1.setVisibility(View.GONE);
            goto2.setVisibility(View.GONE);
            topicEdit.setFocusable(false);
            typeText.setFocusable(false);
            placeEdit.setFocusable(false);
            descEdit.setFocusable(false);
            timeContainer.setOnClickListener(null);
            typeContainer.setOnClickListener(null);
        }
        // These are registered in both modes, but in view mode both views are GONE and cannot be
        // tapped.
        submitButton.setOnClickListener(this);
        addPicButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wuye_send_type_container:
                // typeText is passed as the target view, and typeOptions (filled in initData) as
                // the choices.
                Util.showPickDialogForText(this, typeText, typeOptions);
                break;
            case R.id.huiwu_commit_comeStartTime_container:
                Util.showDateTimePickerForView(this, timeText);
                break;
            case R.id.wuye_send_pic_add:
                showImagePicker();
                break;
            // This is the cancel label inside the image-source dialog; it reaches here because
            // showImagePicker registers this activity as its click listener.
            case R.id.poupwindow_cancel:
                dialog.dismiss();
                break;
            case R.id.wuye_send_btn:
                // The row is saved before finish, so the list's onResume reload picks it up.
                saveRow();
                finish();
                break;
        }
    }

    private void initData() {
        typeOptions = new ArrayList<>();
        typeOptions.add("电脑故障");
        typeOptions.add("应用系统问题");
        typeOptions.add("办公设施");
        typeOptions.add("投影");
        typeOptions.add("照明");
        typeOptions.add("电源/开头");
        typeOptions.add("送水");
        typeOptions.add("打扫");
        // This is the same table instance the list screen reads, because both fetch it from
        // orderSet by name.
        tbl = MyApplication.orderSet.getTable("wuye");
        paths = new ArrayList<>();
        if (TextUtils.isEmpty(intentFlag)) {
            row = new Row();
            // The current time in milliseconds, turned into a string, becomes the new row's
            // rowid1.
            row.setValue("rowid1", "" + System.currentTimeMillis());
        } else {
            String rowStr = getIntent().getStringExtra("rowStr");
            row = new Row();
            // Setting rowStr is what lets getValue read the stored fields. The local paths string
            // shadows the field and holds the comma-joined image list.
            row.rowStr = rowStr;
            String paths = row.getValue("paths");
            addPaths(paths);
        }
    }

    private void addPaths(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Empty pieces are skipped, so "a.jpg,,b.jpg" adds two entries; duplicates are kept.
        String[] paths2 = path.split(",");
        for (String p : paths2) {
            if(!TextUtils.isEmpty(p)) {
                this.paths.add(p);
            }
        }
    }

    private void addImagePaths(String imagePaths) {
        if (TextUtils.isEmpty(imagePaths)) {
            return;
        }
        String[] paths2 = imagePaths.split(",");
        for (String p : paths2) {
            // Gallery results are de-duplicated: if paths already has "a" and the result is "a,b",
            // only "b" is added.
            if (!this.paths.contains(p)) {
                this.paths.add(p);
            }
        }
        picAdapter.notifyDataSetChanged();
    }

    private void addFilesFromDir(String path) {
        File dir = new File(path);
        // Every file in the camera folder is appended as an absolute path, with no duplicate
        // check.
        File[] files = dir.listFiles();
        if (files.length == 0) {
            return;
        }
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        picAdapter.notifyDataSetChanged();
    }


    private void saveRow() {
        // The creator MAC address and creation time are stamped at every save.
        row.setValue("rowCreatMac", MyApplication.macAddress);
        row.setValue("rowCreatTime", "" + System.currentTimeMillis());
        row.setValue("topic", topicEdit.getText().toString());
        row.setValue("type", typeText.getText().toString());
        row.setValue("MaintainTime", timeText.getText().toString());
        row.setValue("MaintainPlace", placeEdit.getText().toString());
        row.setValue("des", descEdit.getText().toString());
        // The stored value comes from picAdapter.joinPaths, not from paths directly.
        row.setValue("paths", picAdapter.joinPaths());
        contactName=contactEdit.getText().toString();
        // An emptied contact field falls back to the user name; the phone field below falls back
        // to the value from the MAC address.
        if(TextUtils.isEmpty(contactName)){
            contactName=MyApplication.userName;
        }
        row.setValue("ContactsName",contactName);
        contactPhone=phoneEdit.getText().toString();
        if(TextUtils.isEmpty(contactPhone)){
            contactPhone=Helper4Code.hexToValue(MyApplication.macAddress);
        }
        row.setValue("phone",contactPhone);
        // Every submitted row starts with the same pending status, and its title is the contact
        // name plus that status.
        row.setValue("Staus","[审批中...]");
        row.setValue("title",contactName+"的维修申请[审批中...]");
        // addRow only changes the table in memory; save then persists it.
        tbl.addRow(row);
        tbl.save();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as a cancelled picker, is ignored; resultCode is not checked.
        if(data==null)
            return;
        switch(requestCode){
            case imageRequestCode:
                String path=data.getStringExtra("imgpath");
                addImagePaths(path);
                break;
            case cameraRequestCode:
                dirName=data.getStringExtra("dirName");
                if(TextUtils.isEmpty(dirName)){
                    return;
                }
                // Camera shots are read from MyApplication.userDataDir plus "/" plus the returned
                // folder name.
                addFilesFromDir(MyApplication.userDataDir+"/"+dirName);
                break;
        }
    }


    private void showImagePicker() {
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first and its window content is replaced afterwards with the
        // inflated list layout, anchored to the bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.tree_poupwindow_layout, null);
        ListView lv= (ListView) view.findViewById(R.id.poupwindow_lv);
        String arr[]={"拍照","从手机相册中选择"};
        // A timestamped attachment path is built once per dialog opening and is sent to
        // CameraActivity only as "noticepath".
        final String attachPath="attach/" + "" + System.currentTimeMillis() + "/" + "img";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tree_poupwindow_item, arr);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:
                        dialog.dismiss();
                        Intent intent=new Intent(WuYeSendActivity.this,CameraActivity.class);
                        try {
                            // Both pickers receive flag -1, and results come back through
                            // onActivityResult under their own request codes.
                            intent.putExtra("flag", -1);
                            intent.putExtra("noticepath", attachPath);
                            startActivityForResult(intent, cameraRequestCode);
                        }catch(Exception e){
                        }
                        break;
                    case 1:
                        dialog.dismiss();
                        Intent intent2=new Intent(WuYeSendActivity.this,ShowImageActivity.class);
                        intent2.putExtra("flag",-1);
                        startActivityForResult(intent2,imageRequestCode);
                        break;
                }
            }
        });
        TextView cancel= (TextView) view.findViewById(R.id.poupwindow_cancel);
        cancel.setOnClickListener(this);
        dialog.getWindow().setContentView(view);
    }
}
