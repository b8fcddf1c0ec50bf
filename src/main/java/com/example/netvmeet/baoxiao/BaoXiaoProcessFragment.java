/*
 * Shows the approval flow of one reimbursement row as a list. The row is set through newInstance
 * before the fragment is shown. Its serialised text is saved with the instance state and turned
 * back into a Row when the fragment is recreated without one. refreshFlow looks the row up again
 * by its rowid1 in the shared detail table and hands it to the adapter.
 */
package com.example.netvmeet.baoxiao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class BaoXiaoProcessFragment extends Fragment {
    private ListView listView;
    private BaoXiaoDetailFlowAdapter flowAdapter;
    private ArrayList<String> approvers;//审批人s
    private Row row;
    /**
     * Looked up once, when the fragment object is constructed, from the shared set in
     * MyApplication.
     */
    private Tbl detailTable = MyApplication.reimburseSet.getTable("baoxiaodetail");
    /**
     * Kept so that refreshFlow can find the current version of the row in the table.
     */
    private String rowId;

    public void setRow(Row row) {
        this.row = row;
        rowId = this.row.getValue("rowid1");
    }

    public void refreshFlow() {
        // onCreateView must have run before this, because flowAdapter is created there.
        row = detailTable.rowMap.get(rowId);
        flowAdapter.updateRow(row);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("rowStr", row.rowStr);
    }

    public static BaoXiaoProcessFragment newInstance(Row row) {
        BaoXiaoProcessFragment fragment = new BaoXiaoProcessFragment();
        fragment.setRow(row);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the system recreates the fragment, row is unset and is rebuilt from the text saved
        // in onSaveInstanceState, so savedInstanceState must not be null here.
        if (row == null) {
            setRow(new Row(savedInstanceState.getString("rowStr")));
        }
        View view = inflater.inflate(R.layout.activity_listview, null);
        listView = (ListView) view.findViewById(R.id.listview1);
        listView.setDivider(null);
        parseApprovers();
        flowAdapter = new BaoXiaoDetailFlowAdapter(getActivity(), row);
        listView.setAdapter(flowAdapter);
        return view;
    }


    // 审批人字段以"⊥"分隔
    private void parseApprovers() {
        // The list is reused across calls and is emptied first. A null row or an empty field
        // leaves it empty. Example: "a⊥b⊥" gives ["a", "b"].
        if (approvers == null) {
            approvers = new ArrayList<>();
        } else {
            approvers.clear();
        }
        if(row==null){
            return;
        }
        String approverRowStr = row.getValue("approver");
        if (!TextUtils.isEmpty(approverRowStr)) {
            if (approverRowStr.endsWith("⊥")) {
                approverRowStr = approverRowStr.substring(0, approverRowStr.length() - 1);
            }

            String[] items = approverRowStr.split("⊥");
            for (String item : items) {
                approvers.add(item);
            }
        }

    }

}
