/*
 * Shows the approval flow of one "ordera" row through QuickDetailFlowAdapter. onCreateView looks
 * the row up by the "rowid1" argument and, when it is found, splits its "approver" value into the
 * approvers list. refresh re-reads the row from the table and hands it to the adapter.
 */
package com.example.netvmeet.quickapplication.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.quickapplication.adapter.QuickDetailFlowAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 审批流程
 */
public class QuickProcessFragment extends Fragment {

	private ListView listView;

	private QuickDetailFlowAdapter flowAdapter;
	private String rowId;
	private Row row;
	private Tbl table;

	/**
	 * Needs onCreateView to have run, which sets table, rowId and flowAdapter. approvers is not
	 * re-parsed here.
	 */
	public void refresh() {
		row = table.rowMap.get(rowId);
		flowAdapter.refresh(row);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_listview, null);
		listView = (ListView) view.findViewById(R.id.listview1);
		listView.setDivider(null);
		rowId = getArguments().getString("rowid1");
		table = MyApplication.orderCarASet.getTable("ordera");
		// The list is a field that outlives view recreation, so it is cleared before parsing to
		// avoid adding entries twice.
		approvers.clear();
		if (!TextUtils.isEmpty(rowId)) {
			row = table.rowMap.get(rowId);
			if (null != row) {
				parseApprovers();
			}
		}
		// row is null here when the id is empty or not in the table; the adapter receives it as it
		// is.
		flowAdapter = new QuickDetailFlowAdapter(getActivity(), row);
		listView.setAdapter(flowAdapter);
		return view;
	}

	private ArrayList<String> approvers = new ArrayList<String>();

	/*
	 * 获取审批人
	 */
	private void parseApprovers() {
		String approverStr = row.getValue("approver");
		if (!TextUtils.isEmpty(approverStr)) {
			String[] result;
			// One trailing "⊥", as updateApprover writes it, is removed before splitting, e.g.
			// "A⊥B⊥" yields "A" and "B".
			if (approverStr.endsWith("⊥")) {
				approverStr = approverStr
						.substring(0, approverStr.length() - 1);
			}
			result = approverStr.split("⊥");
			for (String r : result) {
				approvers.add(r);
			}

		}
	}
}
