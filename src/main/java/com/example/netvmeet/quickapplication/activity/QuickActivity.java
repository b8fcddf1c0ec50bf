/*
 * Lets the current user fill in a quick application and keeps it as a draft row with rowid1 "temp"
 * in the "ordera" table, saving the table after each edit so the form survives leaving the screen.
 * onCreate loads the table, then initViews restores any stored draft into the views, builds the
 * approver list, and creates a fresh draft only when none was restored. The date pickers, the
 * range picker (HotWordActivity) and the approver picker (SelectUserActivity) write back into
 * draftRow, and time changes recompute the duration text. Sending validates the form, checks the
 * network, turns the draft into a row with a timestamp id, sends it and closes the screen.
 */
package com.example.netvmeet.quickapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringCallback;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.adpter.GalleryNameDeleteAdapter;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.listener.EditTextChangeListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DataUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速申请
 */
public class QuickActivity extends BaseActivity {

    /**
     * The applicant, the two chosen times and the travel range; validateForm reads the times and
     * the range from these views.
     */
    private TextView applicantView,startTimeView,endTimeView,rangeView;
    private EditText reasonEdit;
    private RecyclerView imageRecycler;
    private GalleryNameDeleteAdapter approverAdapter;
    /**
     * Three fixed range labels built in initOptions.
     */
    private ArrayList<String> rangeOptions;
    /**
     * The draft being edited: restored from table.rowMap under "temp" or built by initDraftRow,
     * and written back to the table after each change.
     */
    private Row draftRow;
    private Tbl table;
    /**
     * Approvers as a comma-separated list; in the row the commas become Separator.item, so "a,b"
     * is stored as "a", Separator.item, "b".
     */
    private String approvers = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);
        table = MyApplication.orderCarASet.getTable("ordera");
        // Loaded before initViews because restoreDraft reads the saved draft straight from
        // table.rowMap under the key "temp".
        table.load();
        initOptions();//预先初始化好相关Adapter等需要用到的数据
        initViews();//初始化所有View
    }



    private void initViews() {
        applicantView = (TextView) findViewById(R.id.car_apply_user);
        RelativeLayout stlayout = (RelativeLayout) findViewById(R.id.car_selTimeStart_con);
        startTimeView = (TextView) findViewById(R.id.car_selTimeStart_time);
        RelativeLayout endlayout = (RelativeLayout) findViewById(R.id.car_selTimeEndd_con);
        endTimeView = (TextView) findViewById(R.id.car_selTimeEndd_time);
        reasonEdit = (EditText) findViewById(R.id.car_user_edit);
        RelativeLayout rangeLayout = (RelativeLayout) findViewById(R.id.car_isFar_con);
        rangeView = (TextView) findViewById(R.id.car_isFar_time);
        ImageView imgAdd = (ImageView) findViewById(R.id.car_img_add);
        imageRecycler = (RecyclerView) findViewById(R.id.car_img_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(layoutManager);
        Button btnSend = (Button) findViewById(R.id.car_send);
        t_back_text.setText("快速申请");
        reasonEdit.setHint(getString(R.string.car_send_reson_hint));
        t_head.setBackgroundResource(R.drawable.barbuttonpoint);
        t_head.setVisibility(View.VISIBLE);
        // The department is added in brackets after the user name only when it is non-empty,
        // giving "name(dep)" or just "name".
        String myDep="";
        if(MyApplication.myRow!=null){
            myDep = MyApplication.myRow.getValue("dep");
            if(!TextUtils.isEmpty(myDep))myDep = "("+myDep+")";
        }
        applicantView.setText(MyApplication.userName + myDep);

        //恢复上次保存的草稿
        restoreDraft();

        //----------------------恢复子项--------------------------
        approverAdapter = new GalleryNameDeleteAdapter(this, approvers);
        // The adapter is built from approvers after restoreDraft has filled it, so a restored
        // draft shows its approvers straight away.
        imageRecycler.setAdapter(approverAdapter);
        approverAdapter.setListener(new StringResultListener() {
            @Override
            public void onStringResult(String result) {
                approvers = result;
                draftRow.setValue("approver",approvers.replace(",",Separator.item));
                table.addRow(draftRow);
                table.save();
            }//每次修改审批人都会刷新草稿，保证一直是最新的审批人数据
        });
        // The header counts the restored approvers, so two names give the ensure text followed by
        // "(2)".
        List<String> nameList = approverAdapter.getNameList();
        if (nameList == null || nameList.size() == 0) {
            t_head_text.setText(getString(R.string.ensure) + "   ");//没有审批人时在后面补几个空格
        } else {
            t_head_text.setText(getString(R.string.ensure) + "(" + nameList.size() + ")");
        }


        //------------------------有了初始草稿对象------------------------
        initDraftRow();

        //--------------------------设置监听器------------------------------
        t_head.setOnClickListener(this);
        // All clickable areas route to onClick, which switches on the view id.
        stlayout.setOnClickListener(this);
        endlayout.setOnClickListener(this);
        rangeLayout.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // Each text change stores the reason in the draft and saves the whole table.
        reasonEdit.addTextChangedListener(new EditTextChangeListener(new StringCallback()
        {
            @Override
            public void onResult(String txt) {
                draftRow.setValue("reason",txt);
                table.addRow(draftRow);
                table.save();
            }
        }));
    }


    /**
     * Runs after restoreDraft, so it builds a new draft only when no "temp" row was stored; the
     * new row reaches the table at the first edit.
     */
    private void initDraftRow() {
        if(draftRow != null)return;
        draftRow = new Row();
        draftRow.setValue("rowid1", "temp");//草稿行的临时id
        String myDep="";
        String depField="";
        if(MyApplication.myRow!=null){
            myDep = MyApplication.myRow.getValue("dep");
            // department keeps the bare name, while nameAndDep gets the bracketed form.
            if(!TextUtils.isEmpty(myDep))depField = "("+myDep+")";
        }
        draftRow.setValue("department", myDep);
        draftRow.setValue("nameAndDep", MyApplication.userName+depField);
        draftRow.setValue("applicantName",MyApplication.userName);
        draftRow.setValue("rowCreatMac",  MyApplication.macAddress);
        draftRow.setValue("isread", "1");//草稿对自己是已读的
    }

    /**
     * 根据开始和结束时间计算形如"3天5.5小时"的总计时间
     */
    private void computeDuration(){
        // Does nothing until both times are set; both are parsed by DateTool.toMillis.
        if(TextUtils.isEmpty(draftRow.getValue("departureTime"))||TextUtils.isEmpty(draftRow.getValue("returnTime")))return;
        long start = DateTool.toMillis(draftRow.getValue("departureTime"));
        long end = DateTool.toMillis(draftRow.getValue("returnTime"));
        //当结束时间比开始时间早的时候 给出友好的提示，并且清空结束时间的设定，让用户重新设定
        if (isInvalidRange(start, end)) return;
        //-------------------正常計算並使用------------------------------------------------------
        long duration = Math.abs(end - start);
        // a is whole days and b the remaining hours as a fraction, e.g. 2 days and 5.2 hours give
        // a = 2 and b = 5.2.
        long a = duration / (1000 * 60 * 60 * 24);
        float b = duration % (24 * 60 * 60 * 1000F) / (1000F * 60 * 60);
        // Example: b = 5.2 gives c = 6, and 6 - 5.2 = 0.8 > 0.5, so c becomes 5.5; b = 5.7 gives c
        // = 6 and stays 6.
        float c = (float) Math.ceil(b);
        //小时数向上取整到半小时
        if ((c - b) > 0.5) {
            c = (c - 0.5f);
        }
        // Rounding can reach 24 (b = 23.8 gives c = 24), which carries into one more day with no
        // hours.
        if (c >= 24) {
            a++;
            c = 0;
        }
        // c is a float, so whole hours print with ".0", e.g. "5.0小时"; c is 0 only when the
        // remainder is exactly zero or rounds up to a whole day, giving just "2天".
        String drt = "";
        if (a > 0) {
            if (c == 0) {
                drt += a + "天";
            } else {
                drt += a + "天" + c + "小时";
            }
        } else {
            drt = c + "小时";
        }

        if (draftRow != null) {
            //--------------------用新数据更新草稿-----------------------------------
            draftRow.setValue("datetime",drt);
        }
    }

    /**
     * Returns true when the end is before the start, after clearing the end time and the duration
     * in both the draft and the view, saving, and showing a toast. Equal times pass and yield
     * "0.0小时".
     */
    private boolean isInvalidRange(long start, long end) {
        if(start > end){
            draftRow.setValue("returnTime","");
            draftRow.setValue("datetime","");
            endTimeView.setText("");
            Toast.makeText(this, "结束时间需大于开始时间，请重新设定结束时间", Toast.LENGTH_SHORT).show();
            table.addRow(draftRow);
            table.save();
            return true;
        }
        return false;
    }

    /**
     * Fills the views from the stored draft; when there is none, draftRow stays null and
     * initDraftRow creates it later.
     */
    private void restoreDraft() {
        draftRow = table.rowMap.get("temp");//直接读取缓冲区
        if (draftRow == null) return;
        //开始时间
        startTimeView.setText(draftRow.getValue("departureTime"));
        //结束时间
        endTimeView.setText(draftRow.getValue("returnTime"));
        //申请理由
        reasonEdit.setText(draftRow.getValue("reason"));
        //范围
        rangeView.setText(draftRow.getValue("range"));
        //同时还原审批人列表中的内容
        approvers = draftRow.getValue("approver").replaceAll(Separator.item, ",");
        // Restored times yield the duration text again, or clear an inverted end time as
        // isInvalidRange does.
        computeDuration();
    }

    private void initOptions() {
        MyApplication.rowList.clear();
        // Range labels in the order 市内, 市外, 省际.
        rangeOptions = new ArrayList<String>();
        rangeOptions.add("市内");
        rangeOptions.add("市外");
        rangeOptions.add("省际");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.car_selTimeStart_con:
                Util.showDateTimePicker(QuickActivity.this, new StringResultListener() {
                    @Override
                    public void onStringResult(String result) {
                        // Drops everything from the last colon on, so picker text ending
                        // "10:30:00" ends in "10:30"; an empty result is kept as is.
                        if(!TextUtils.isEmpty(result))result = result.substring(0,result.lastIndexOf(":"));
                        startTimeView.setText(result);
                        draftRow.setValue("departureTime",startTimeView.getText().toString());
                        // Runs before addRow so the saved draft carries the new total, or the
                        // cleared end time if the range is inverted.
                        computeDuration();
                        table.addRow(draftRow);
                        table.save();
                    }
                });
                break;
            case R.id.car_selTimeEndd_con:
                Util.showDateTimePicker(QuickActivity.this, new StringResultListener() {
                    @Override
                    public void onStringResult(String result) {
                        // Same trimming, duration and saving as for the start time, but for
                        // returnTime.
                        if(!TextUtils.isEmpty(result))result = result.substring(0,result.lastIndexOf(":"));
                        endTimeView.setText(result);
                        draftRow.setValue("returnTime", endTimeView.getText().toString());
                        computeDuration();
                        table.addRow(draftRow);
                        table.save();
                    }
                });
                break;

            case R.id.car_isFar_con:
                // Request code 404 returns the chosen range as the "hotword" extra in
                // onActivityResult.
                startActivityForResult(new Intent(QuickActivity.this, HotWordActivity.class), 404);
                break;

            case R.id.car_img_add:
                Intent itent = new Intent(QuickActivity.this, SelectUserActivity.class);
                itent.putExtra("back_text", "选人");
                // Passes the current selection; the new one comes back under code 111 as the
                // "macs" extra.
                itent.putExtra("macs", approverAdapter.getSelectedNames());
                itent.putExtra("source", "quick");
                itent.putExtra("macsBanSelcted", MyApplication.macAddress);//不允许选择自己
                startActivityForResult(itent, 111);
                break;
            case R.id.car_send:
                approvers = approverAdapter.getSelectedNames();//把刚才已经确定的人更新到当前总列表中
                // Sending needs every field filled and a network connection; otherwise a toast is
                // shown and the draft stays in place.
                if (validateForm()) {
                    if (NetTools.isNetworkAvailable(QuickActivity.this)) {
                        Row row = buildRow();
                        //----------------------发送------------------------------------
                        DataTool.sendRowData(InfoType.updateById, PathType.unit, "ORDERCARA", "ordera", row);
                        DataTool.sendRowPublic(InfoType.DataObj, "ORDERCARA", "ordera", row, row.getValue("recs"));
                        DataUtil.saveApprove(QuickActivity.this, approvers, "quick");
                        finish();
                        //-----------------------发送完毕-----------------------------------------
                    } else {
                        Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.t_head://跳转到自己的所有记录页面
                Intent intent = new Intent(this, QuickRecordActivity.class);
                intent.putExtra("flag","me");
                // Code 605: when the record page returns OK, this screen reports OK to its own
                // caller.
                startActivityForResult(intent, 605);
                break;
        }
    }

    /**
     * The times, reason and range are read from the views rather than the draft, and approvers
     * must be non-empty.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(startTimeView.getText())||
                TextUtils.isEmpty(endTimeView.getText())||
                TextUtils.isEmpty(reasonEdit.getText())||
                TextUtils.isEmpty(rangeView.getText())||
                TextUtils.isEmpty(approvers)) {
            Toast.makeText(this, getString(R.string.car_send_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }



    private Row buildRow() {
        // A timestamp replaces "temp" as rowid1, giving the sent row its own key in the table.
        draftRow.setValue("rowid1", "" + System.currentTimeMillis());
        draftRow.setValue("rowCreatTime", DateTool.formatTime(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(approvers)) {
            draftRow.setValue("approver", approvers.replace(",", Separator.item));
            // recs and currentMac take the first approver, e.g. "a,b,c" gives "a".
            draftRow.setValue("recs", approvers.split(",")[0]);
            Tool.log("recs-----", approvers.split(",")[0]);
            draftRow.setValue("currentMac", approvers.split(",")[0]);
        }
        //正式发送的Row对象
        Row row = new Row(draftRow.rowStr);
        //存入表，清空草稿并保存
        table.addRow(row);
        // row was built from the draft's text beforehand, so clearing the draft does not empty the
        // sent row.
        draftRow.clear();
        table.save();
        return row;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is ignored; codes 111 and 404 write their value into the draft
        // and save it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (requestCode == 111) {
            if(data == null)return;
            //-----------------------------用最终上层确定的数据刷新下层数据---------------------
            approvers = data.getStringExtra("macs");
            draftRow.setValue("approver",approvers.replace(",",Separator.item));
            table.addRow(draftRow);
            table.save();
            //--------------------------------------------
            approverAdapter.setSelectedNames(approvers);
        } else if (requestCode == 404) {
            // The picked range goes to both the view and the draft's "range" field.
            String result = data.getStringExtra("hotword");
            rangeView.setText(result);
            draftRow.setValue("range",rangeView.getText().toString());
            table.addRow(draftRow);
            table.save();
        } else if (requestCode == 605) {
            setResult(Activity.RESULT_OK);
        }
    }
}
