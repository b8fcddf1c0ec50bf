/*
 * A fragment that shows one car order's row in a CarDetailFlowAdapter list. The row is looked up
 * by the "rowid1" argument in the "order" table. refresh lets the owner push the current row into
 * the adapter again.
 */
package com.example.netvmeet.car.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.car.adapter.CarDetailFlowAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

/**
 * 审批流程 of one car order (argument "rowid1" in the "order" table).
 */
public class CarProcessFragment extends Fragment {

	private CarDetailFlowAdapter flowAdapter;
	private String rowId;
	private Tbl table;

	/** Re-reads the order row; before the view exists there is nothing to refresh. */
	public void refresh() {
		// table and flowAdapter are both set in onCreateView, so this check also keeps table from
		// being used before it exists.
		if (flowAdapter != null) {
			flowAdapter.setRow(table.rowMap.get(rowId));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_listview, null);
		ListView listView = (ListView) view.findViewById(R.id.listview1);
		listView.setDivider(null);
		// Callers must put "rowid1" into the arguments. If no row has that id, the adapter
		// receives null.
		rowId = getArguments().getString("rowid1");
		table = MyApplication.orderCarSet.getTable("order");
		flowAdapter = new CarDetailFlowAdapter(getActivity(), table.rowMap.get(rowId));
		listView.setAdapter(flowAdapter);
		return view;
	}
}
