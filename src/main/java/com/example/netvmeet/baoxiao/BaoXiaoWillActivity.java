/*
 * Form screen for a new reimbursement: a ListView holding one invoice row between a header with
 * the type picker and a footer with the approver list. Invoice images reach the row chosen through
 * ReimburseAdapter's listener from three sources: the "imgpath" extra of a request-234 result,
 * every file of a folder under MyApplication.userDataDir for request 1234, and the
 * "ViewPagerAcivity_finish_ShowImageActivtiy" broadcast. Each is appended to that row's
 * comma-separated "filePaths". Approvers come from SelectUserActivity under request 222 or from
 * edits in the footer adapter; both write selectedMacs and refresh the names shown.
 */
package com.example.netvmeet.baoxiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.adpter.GalleryNameDeleteAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;

import java.io.File;
import java.util.ArrayList;

/**
 * 我要报销 选择了对应的类型，加载不同的控件布局
 */

public class BaoXiaoWillActivity extends BaseActivity {

    /**  发票日期的控件 和 发票类型*/
    private ListView listView;
    /**  选中的审批人 */
    private String selectedMacs="";
    private ReimburseAdapter reimburseAdapter;//选择发票类型　的适配器
    private GalleryNameDeleteAdapter approverAdapter;//选择审批人的适配器
    /**
     * Stays null until the adapter reports a selection; images arriving before that are not
     * stored.
     */
    private Row selectedRow;//ReimburseAdapter[当前选中的]
    private TextView typeHint;//　当选择报销类型时的提示

    /**　报销类型 */
    private ArrayList<String> reimburseTypes;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;//从查看大图返回时的广播

    /**
     * Request codes matched in onActivityResult; 222 is used for the approver picker.
     */
    private final int imageRequestCode = 234; //选取电子，拍照返回
    private final int dirRequestCode = 1234; //选取电子，指定文件夹



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xiao_will);

        initReceiver();//查看大图的广播
        initReimburseTypes();
        initViews();

        // The form starts with a single invoice row whose rowid1 is the current time in
        // milliseconds.
        ArrayList<Row> rows=new ArrayList<>();
        Row row=new Row();
        row.setValue("rowid1",""+System.currentTimeMillis());//录入1个发票。
        rows.add(row);
        reimburseAdapter=new ReimburseAdapter(this,rows);
        listView.setAdapter(reimburseAdapter);
        reimburseAdapter.setListener(new RowSelectListener() {
            @Override
            public void onRowSelected(Row row) {
                selectedRow=row;
            }
        });
    }

    private void initReceiver() {
        receiver=new FinishImageReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("ViewPagerAcivity_finish_ShowImageActivtiy");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver,filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    private void initReimburseTypes() {
        //报销类型
        reimburseTypes=new ArrayList<>();
        // List order is the order offered by the type picker.
        reimburseTypes.add("差旅费");//　current position 0
        reimburseTypes.add("交通费");
        reimburseTypes.add("招待费");
        reimburseTypes.add("其他");
    }

    private void initViews() {
        t_back_text.setText("报销详情");
        listView=(ListView) findViewById(R.id.listview1);
        // Header and footer are added here, before onCreate sets the adapter, since older Android
        // versions only accept list headers added before setAdapter.
        addHeaderView();
        addFooterView();
    }


    private void addHeaderView() {
        View headView = LayoutInflater.from(this).inflate(
                R.layout.activity_reimburse_headview, null);
        listView.addHeaderView(headView);

        typeHint=(TextView) headView.findViewById(R.id.tv_hintbxlx);//　报销类型的hint
        typeHint.setOnClickListener(this);
    }

    private void addFooterView() {
        //初始化footView
        View footView = LayoutInflater.from(this).inflate(
                R.layout.activity_reimburse_footview, null);
        listView.addFooterView(footView);

        TextView selUserImg_hint = (TextView) footView
                .findViewById(R.id.common_selUserImg_hint);
        ImageView add_selUser = (ImageView) footView
                .findViewById(R.id.common_selUserImg_add);
        RecyclerView recycView = (RecyclerView) footView
                .findViewById(R.id.common_selUserImg_recycler);

        selUserImg_hint.setText("审批人");
        add_selUser.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycView.setLayoutManager(layoutManager);
        // The adapter starts from the empty selection; whenever it reports a new mac string,
        // selectedMacs is replaced and pushed back so the shown names match.
        approverAdapter=new GalleryNameDeleteAdapter(this,selectedMacs);
        recycView.setAdapter(approverAdapter);
        approverAdapter
                .setListener(new StringResultListener() {
                    @Override
                    public void onStringResult(String result) {
                        selectedMacs = result;
                        approverAdapter
                                .setSelectedNames(selectedMacs);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.common_selUserImg_add://　选择审批人
                Intent intent=new Intent(this, SelectUserActivity.class);
                intent.putExtra("back_text","选人");
                // The current selection is passed so the picker can start from it; its result
                // comes back under request 222.
                intent.putExtra("macs",selectedMacs); //之前已选中的审批人
                intent.putExtra("source","baoxiao");
                startActivityForResult(intent,222);
                break;
            case R.id.tv_hintbxlx: //　报销类型
                  Util.showPickDialogForText(this,typeHint,reimburseTypes);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored, so a picker closed without returning data changes
        // nothing.
        if(data==null){
            return;
        }
        // Request 222 counts only with RESULT_OK; the switch below has no case for it.
        if(requestCode==222&&resultCode==RESULT_OK){
            //选人后返回
            selectedMacs = data.getStringExtra("macs");
            approverAdapter.setSelectedNames(selectedMacs);
        }

        switch (requestCode){
            case imageRequestCode://电子发票  拍照，本地的
                String imgPath=data.getStringExtra("imgpath");
                appendImagePath(imgPath);
                break;
            case dirRequestCode://电子发票　选择文件夹的
                String dirName=data.getStringExtra("dirName");
                // An empty folder name means no folder was chosen.
                if(TextUtils.isEmpty(dirName)){
                    return;
                }
                String absoluteDir= MyApplication.userDataDir+"/"+dirName;
                appendDirFiles(absoluteDir);
                break;
        }
    }

    // 从查看大图返回时的广播
    private class FinishImageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ViewPagerAcivity_finish_ShowImageActivtiy")){
                String imgPath=intent.getStringExtra("imgpath");
                appendImagePath(imgPath);//追加图片到电子发票栏目
            }
        }
    }

    /**
     * 追加图片
     */
    private void appendImagePath(String imgPath){
        // An empty path is ignored without refreshing the list.
        if(TextUtils.isEmpty(imgPath)){
            return;
        }
        if(selectedRow!=null){
            String resultPath=selectedRow.getValue("filePaths");
            // A comma is added only when the value is non-empty and does not already end in one:
            // "a.jpg" plus "b.jpg" gives "a.jpg,b.jpg", and "" plus "b.jpg" gives "b.jpg".
            if(!TextUtils.isEmpty(resultPath)&&!resultPath.endsWith(",")){
                resultPath+=",";
            }
            resultPath+=imgPath;
            selectedRow.setValue("filePaths",resultPath);
        }
        // The list is refreshed even when no row is selected.
        reimburseAdapter.notifyDataSetChanged();
    }

    private void appendDirFiles(String absoluteDir){
        // listFiles returns null when the path is not a directory or cannot be read; either that
        // or an empty folder ends the call.
        File[] files=new File(absoluteDir).listFiles();
        if(files==null||files.length==0){
            return;
        }
        StringBuilder builder=new StringBuilder();
        for(File file:files){
            // Every path is followed by a comma, so "a.jpg" plus a folder holding x and y gives
            // "a.jpg,<dir>/x,<dir>/y,", in whatever order listFiles returns them.
            builder.append(file.getAbsolutePath()+",");
        }
        if(selectedRow!=null){
            String resultPath=selectedRow.getValue("filePaths");
            if(!TextUtils.isEmpty(resultPath)&&!resultPath.endsWith(",")){
                resultPath+=",";
            }
            resultPath+=builder.toString();
            selectedRow.setValue("filePaths",resultPath);
        }
        reimburseAdapter.notifyDataSetChanged();
    }
}
