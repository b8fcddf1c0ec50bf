/*
 * Lists the reimbursement rows waiting for this device's approval: those whose current approver
 * MAC is this device and whose applicant is another device. Search text is matched against the
 * applicant MAC or name. Tapping a row opens the detail screen for a result, and a RESULT_OK
 * return reloads the filtered rows and refreshes the list. displayRows is the list given to the
 * adapter, so it is only ever cleared and refilled.
 */
package com.example.netvmeet.baoxiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class BaoXiaoShenPiActivity extends BaseActivity {


    private ListView listView;
    private Tbl detailTable;
    private BaoXaioRecordAdapter recordAdapter;
    private ArrayList<Row> displayRows;
    private ArrayList<Row> allRows;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xiao);
        initViews();
        // Runs on every creation of this screen, before the table is loaded.
        BaoXiaoUtil.initSampleDetails();
        loadData();
        refreshAdapter();
        bindSearchWatcher();
    }

    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String targetStr = s.toString();
                if (TextUtils.isEmpty(targetStr)) {
                    //把所有的数据直接显示在界面上
                    displayRows.clear();
                    displayRows.addAll(allRows);
                } else {
                    String applicantMac;
                    String applicantName;
                    displayRows.clear();
                    for (Row row : allRows) {
                        //遍历数据,取出applicantMac ,applicantName;
                        applicantMac = row.getValue("applicantMac");
                        applicantName = row.getValue("applicantName");
                        // This is a plain substring match on either field. Typing part of a name
                        // keeps every row whose applicantName contains that text.
                        if(applicantMac.contains(targetStr)||applicantName.contains(targetStr)){
                            displayRows.add(row);
                        }
                    }
                }

                // Once the adapter exists, this only notifies it of the refilled list.
                refreshAdapter();
            }
        });
    }

    private void loadData() {
        detailTable = MyApplication.reimburseSet.getTable("baoxiaodetail");
        // Rows are read from storage only when the in-memory table is empty.
        if(detailTable.rows.size()==0){
            detailTable.load();
        }
        // The filter runs on every load, including after a RESULT_OK return from the detail
        // screen.
        filterRows();
    }

    /**
     * 过滤多余的数据
     */
    private void filterRows() {
        // Both lists are created on the first call and cleared afterwards, so the adapter keeps a
        // valid reference to displayRows.
        if(displayRows==null){
            displayRows = new ArrayList<>();
        }else{
            displayRows.clear();
        }

        if(allRows==null){
            allRows=new ArrayList<>();
        }else{
            allRows.clear();
        }
        Row row;
        for (int i = 0; i < detailTable.rows.size(); i++) {
            row = detailTable.rows.get(i);
            // Rows this device applied for are skipped even when it is also their current
            // approver.
            if(!row.getValue("applicantMac").equals(MyApplication.macAddress)){
                if(row.getValue("currentMac").equals(MyApplication.macAddress)){
                    allRows.add(row);
                }
            }
        }

        displayRows.addAll(allRows);
    }

    private void refreshAdapter() {
        if(recordAdapter==null) {
            recordAdapter = new BaoXaioRecordAdapter(this, displayRows);
            listView.setAdapter(recordAdapter);
            recordAdapter.setClickListener(new RowSelectListener() {
                @Override
                public void onRowSelected(Row rowData) {
                    Intent intent = new Intent(BaoXiaoShenPiActivity.this,BaoXiaoDetailActivity.class);
                    intent.putExtra("rowid1",rowData.getValue("rowid1"));
                    intent.putExtra("rowStr",rowData.rowStr);
                    // Request code 198 ties this launch to the check in onActivityResult.
                    startActivityForResult(intent,198);
                }

            });
        }else{
            recordAdapter.notifyDataSetChanged();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancelled detail screen included, leaves the list unchanged.
        if(resultCode==RESULT_OK&&requestCode==198){
            loadData();
            refreshAdapter();
        }
    }

    private void initViews() {
        t_back_text.setText("待办列表");
        t_head_text.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.baoxiao_lv);
        listView.setDivider(null);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint("请输入员工号或姓名");

    }


}
