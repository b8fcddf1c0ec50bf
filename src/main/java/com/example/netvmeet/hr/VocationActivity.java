/*
 * Runs an online leave-request form. An empty form Row is expanded by Row2ListUtil into one list
 * row per field, and a CommonListAdapter shows them. A click stores the row in currentRow, then a
 * pick dialog, a date picker or the user picker writes the chosen text into that row's "value" and
 * refreshes the list. The user picker answers through onActivityResult. Submitting gathers each
 * row's value into one Row keyed by its field key, passes the approver value to
 * DataUtil.saveApprove and closes the screen.
 */
package com.example.netvmeet.hr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.commonView.adapter.CommonListAdapter;
import com.example.netvmeet.commonView.adapter.ItemClickListener;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.util.DataUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * 线上请假的界面
 *
 */
public class VocationActivity extends BaseActivity {

    private ListView listView;

    /**
     * Holds a blank value for every field key. initEmptyForm must run before initForm, which
     * builds formItems from it.
     */
    private Row leaveForm;

    private ArrayList<Row> formItems;

    /**
     * The row last clicked. The dialog callbacks and onActivityResult write into it, so it must
     * still be the clicked row when they return.
     */
    private Row currentRow;

    private CommonListAdapter adapter;

    private ArrayList<String> leaveTypes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocation);

        initViews();

        initEmptyForm();

        initForm();

    }

    /**
     * 初始化:对于没有内容的请假单
     */
    private void initForm() {

        // The options appear in the pick dialog in this order.
        leaveTypes =new ArrayList<String>();

        leaveTypes.add("年假");
        leaveTypes.add("事假");
        leaveTypes.add("病假");
        leaveTypes.add("调休假");
        leaveTypes.add("婚假");
        leaveTypes.add("产假");


        String[] pre_cols={"leaveType","startTime","endTime","leaveDays","leaveReason","approver","commit"};

        String[] cols={"请假类型","开始时间","结束时间","请假天数","请假事由","审批人","提交"};

        // key_values and styles line up by index with pre_cols. For example, index 5 ("approver")
        // has style 5, the value that opens the user picker.
        String[] key_values={"1","","","","1","1",""};

        int[] styles={3,2,2,0,1,5,6};

        // collectSubmitRow later reads each of these rows' field key from "preCol" and its entered
        // text from "value".
        formItems= Row2ListUtil.buildRowsWithDivider(leaveForm, pre_cols, cols, styles, key_values);

        bindAdapter();

    }

    private void bindAdapter() {

        adapter =new CommonListAdapter(this,formItems);
        listView.setAdapter(adapter);

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(Row row, int position) {

                currentRow=row;

                // The case values equal the style codes set in initForm: 3 for the type, 2 for
                // both dates, 5 for the approver and 6 for commit. Values 0 and 1 take no action
                // here.
                switch (position){

                    // 请假类型
                    case 3:

                        Util.showPickDialog(VocationActivity.this, leaveTypes, new StringResultListener() {
                            @Override
                            public void onStringResult(String result) {
                                currentRow.setValue("value",result);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        break;

                    // 选择日期
                    case 2:

                        // Start and end time both have style 2, so this one branch serves either
                        // date; currentRow decides which of them gets the result.
                        Util.showDateTimePicker(VocationActivity.this, new StringResultListener() {
                            @Override
                            public void onStringResult(String string) {

                                currentRow.setValue("value",string);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        break;

                    // 审批人
                    case 5:

                        Intent intent=new Intent(VocationActivity.this, SelectUserActivity.class);
                        intent.putExtra("back_text","选人");
                        // The row's current value goes along as "macs". Request code 222 routes
                        // the answer back to onActivityResult.
                        intent.putExtra("macs", row.getValue("value"));
                        intent.putExtra("source", "hr");
                        startActivityForResult(intent, 222);
                        break;

                    // 提交
                    case 6:

                        //首先检查网络状态
                        if(NetTools.isNetworkAvailable(VocationActivity.this)){

                            Row send=collectSubmitRow();

                            // Only "recs", the value copied from the approver field, is passed to
                            // saveApprove here; the screen then finishes.
                            DataUtil.saveApprove(VocationActivity.this,send.getValue("recs"),"hr");

                            // The screen closes right after saveApprove returns.
                            finish();

                        }else{

                            Toast.makeText(VocationActivity.this,getString(R.string.net_No_internet),Toast.LENGTH_SHORT).show();
                        }

                        break;
                }

            }
        });

    }

    /**
     * 构建提交的Row
     */
    private Row collectSubmitRow() {

        Row row=new Row();

        for (Row r:formItems){

            String key=r.getValue("preCol");

            // The commit row holds no form field, so its key is skipped.
            if("commit".equals(key)){
                continue;
            }

            String value=r.getValue("value");

            row.setValue(key,value);

            // The approver's value is stored twice, under its own key and under "recs", which the
            // submit branch reads.
            if("approver".equals(key)){
                row.setValue("recs",value);
            }

        }

        return row;
    }

    // 构建空的请假单
    private void initEmptyForm(){

        leaveForm=new Row();

        leaveForm.setValue("leaveType","");
        leaveForm.setValue("startTime","");
        leaveForm.setValue("endTime","");
        leaveForm.setValue("leaveDays","");
        leaveForm.setValue("leaveReason","");
        leaveForm.setValue("approver","");

    }

    private void initViews() {

        t_back_text.setText("线上请假");

        listView=(ListView)findViewById(R.id.vocation_lv);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result can return null data; returning early avoids reading
        // extras from it.
        if(data == null){
            return;
        }
        switch (requestCode) {
            case 222:
                if(resultCode == RESULT_OK){
                    String macs = data.getStringExtra("macs");
                    // currentRow is still the approver row that was clicked before
                    // startActivityForResult.
                    currentRow.setValue("value",macs);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }
}
