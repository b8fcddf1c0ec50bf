/*
 * Newer reimbursement form built from a passed-in form row rather than a fixed layout. onCreate
 * registers the image broadcast receiver, finds the list, parses the "rowStr" extra into formRow,
 * turns it into display rows (five labelled fields, an attachment grid row and a submit row) and
 * binds them to CommonHListAdapter. The adapter's listener records the row the user acts on. Later
 * picker results or the broadcast write into that row's "value": appended to a comma-separated
 * list for images and folders, replaced outright for request 532.
 */
package com.example.netvmeet.baoxiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowIndexListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.commonView.adapter.CommonHListAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import java.io.File;
import java.util.ArrayList;

/**
 * 我要报销
 */

public class BaoXiaoWillNewActivity extends BaseActivity {

    private ListView listView;
    private String selectedValue="";
    private BroadcastReceiver receiver;//从查看大图返回时的广播
    /** 通用列表 */
    private CommonHListAdapter adapter;
    /**
     * Null until the adapter reports an action; results that arrive earlier are dropped.
     */
    private Row selectedRow;//当前选中的行
    private Row formRow;//传进来的FORM(报销)
    private ArrayList<Row> rows;//通用列表行　数组
    private final int imageRequestCode = 234; //选取电子，拍照返回
    private final int dirRequestCode = 1234; //选取电子，指定文件夹

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xiao_will);

        initReceiver();//查看大图的广播
        initViews();
        // readIntentRow must precede initRows, and initRows must precede bindAdapter, since each
        // uses the field the step before it sets.
        readIntentRow();
        initRows();
        bindAdapter();
    }

    /** 绑定适配器 */
    private void bindAdapter() {
        adapter=new CommonHListAdapter(this,rows);
        listView.setAdapter(adapter);
        adapter.setActionListener(new RowIndexListener() {
            @Override
            public void onRowAt(Row row, int index){
                selectedRow=row;
            }
        });
    }

    /**
     * 初始化 item
     */
    private void initRows() {
        rows=new ArrayList<>();
        // Without a form row the list stays empty but is still bound.
        if(formRow==null){
            return;
        }
        // fields, names and values are parallel arrays: each field is read from formRow and shown
        // under the label at the same index.
        String[] fields=new String[]{"invoiceNo","reimburseType","money","startTime","reason"};
        String[] names=new String[]{"报销单号","报销类型","报销金额","发生时间","报销事由"};
        String[] values=new String[]{"1","1","","",""};
        rows.addAll(Row2ListUtil.buildRowsWithDivider(formRow,fields,names, new int[]{5+2, 5+2, 5+2, 5+2, 5+2},values));

        // The attachment row follows the field rows and the submit row comes last.
        Row attachRow=Row2ListUtil.buildRowWithDirection(11,"attach","上传电子版发票","grid","4","baoxiao/attach","","1","0");
        Row submitRow=Row2ListUtil.buildRow(6,"submit","提交发票","");//提交
        rows.add(attachRow);
        rows.add(submitRow);
    }


    /**
     * 读取 汇报 rowStr
     * */
    private void readIntentRow() {
        Intent intent = getIntent();
        String rowString=intent.getStringExtra("rowStr");
        formRow=new Row(rowString);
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

    private void initViews() {
        t_back_text.setText("我要报销");
        listView=(ListView) findViewById(R.id.listview1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored.
        if(data==null){
            return;
        }
        switch (requestCode){
            case imageRequestCode://电子发票  拍照，本地的
                appendValue(data.getStringExtra("imgpath"),true);
                break;
            case dirRequestCode://电子发票　选择文件夹的
                String dirName=data.getStringExtra("dirName");
                if(TextUtils.isEmpty(dirName)){
                    return;
                }
                String absoluteDir= MyApplication.userDataDir+"/"+dirName;
                appendDirFiles(absoluteDir);
                break;
            // Request 532 overwrites the selected row's value instead of appending to it.
            case 532://直接替换当前行的值
                appendValue(data.getStringExtra("imgpath"),false);
                break;
        }
    }


    // 从查看大图返回时的广播
    private class FinishImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ViewPagerAcivity_finish_ShowImageActivtiy")){
                String imgPath=intent.getStringExtra("imgpath");
                appendValue(imgPath,true);//追加图片到电子发票栏目
            }
        }
    }

    /**
     * 电子发票行　的值　追加图片
     */
    private void appendValue(String path,boolean isFile){
        if(TextUtils.isEmpty(path)){

            return;
        }
        if(selectedRow!=null){
            // Appending keeps earlier entries: value "a.jpg" with path "b.jpg" becomes
            // "a.jpg,b.jpg", while the replace branch leaves just "b.jpg".
            if(isFile){
                String resultPath=selectedRow.getValue("value");
                if(!TextUtils.isEmpty(resultPath)&&!resultPath.endsWith(",")){
                    resultPath+=",";
                }
                resultPath+=path;
                selectedRow.setValue("value",resultPath);
            }else{
                selectedRow.setValue("value",path);
            }

        }
        // The list is refreshed even when no row is selected.
        adapter.notifyDataSetChanged();
    }

    private void appendDirFiles(String absoluteDir){
        File[] files=new File(absoluteDir).listFiles();
        if(files==null||files.length==0){
            return;
        }
        StringBuilder builder=new StringBuilder();
        for(File file:files){
            // Every folder file is followed by a comma, so the stored value ends with one and the
            // next append adds no extra separator.
            builder.append(file.getAbsolutePath()+",");
        }
        if(selectedRow!=null){
            String resultPath=selectedRow.getValue("value");
            if(!TextUtils.isEmpty(resultPath)&&!resultPath.endsWith(",")){
                resultPath+=",";
            }
            resultPath+=builder.toString();
            selectedRow.setValue("value",resultPath);
        }
        adapter.notifyDataSetChanged();
    }
}
