/*
 * Fragment that shows a flow's step history from the flows string in its arguments. onCreateView
 * parses that string into rows, one per Separator.item entry, each with flowId, userName, datetime
 * and content. It then hands the list to OAProcessAdapter inside a list without dividers.
 */
package com.example.netvmeet.doubleOA;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.oldOA.adapter.OAProcessAdapter;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

/**
 * 流程状态Fragment
 */
public class OAProcessFragment1 extends Fragment {

	private OAProcessAdapter adapter;
	private ListView listView;
	private ArrayList<Row> rows;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_listview, null);
		listView = (ListView) view.findViewById(R.id.listview1);
		listView.setDivider(null);
		loadFlows();
		setupAdapter();
		return view;
	}

	private void setupAdapter() {
		adapter = new OAProcessAdapter(getActivity(), rows);
		listView.setAdapter(adapter);
	}

	private void loadFlows() {
		Bundle bundle = getArguments();
		// A missing flows key gives null, which parseFlows turns into an empty list; the arguments
		// Bundle itself must have been set.
		String flowStrings = bundle.getString("flows");
		parseFlows(flowStrings);
	}

	private void parseFlows(String flowStrings) {
		// Cleared rather than replaced, so the same list instance is kept.
		if (rows == null) {
			rows = new ArrayList<Row>();
		} else {
			rows.clear();
		}

		if (TextUtils.isEmpty(flowStrings)) {
			return;
		}

		// Each entry is flowId_userName_datetime_content, and missing trailing fields become "".
		// Example: "7_Li_0930" gives an empty content. The content keeps any underscores it holds.
		String[] flows = flowStrings.split(Separator.item);
		for (String flow : flows) {
			// With a positive limit, trailing empty pieces are kept: "7_Li_" splits into three
			// pieces and gets an empty datetime.
			String[] flowElems = flow.split("_", 4);
			int length = flowElems.length;
			if (length > 3) {
				Row row = new Row();
				row.setValue("flowId", flowElems[0]);
				row.setValue("userName", flowElems[1]);
				row.setValue("datetime", flowElems[2]);
				row.setValue("content", flowElems[3]);
				rows.add(row);
			} else if (length == 3) {
				Row row = new Row();
				row.setValue("flowId", flowElems[0]);
				row.setValue("userName", flowElems[1]);
				row.setValue("datetime", flowElems[2]);
				row.setValue("content", "");
				rows.add(row);
			} else if (length == 2) {
				Row row = new Row();
				row.setValue("flowId", flowElems[0]);
				row.setValue("userName", flowElems[1]);
				row.setValue("datetime", "");
				row.setValue("content", "");
				rows.add(row);
			} else if (length == 1) {
				Row row = new Row();
				row.setValue("flowId", flowElems[0]);
				row.setValue("userName", "");
				row.setValue("datetime", "");
				row.setValue("content", "");
				rows.add(row);
			} else if (length <= 0) {
				Row row = new Row();
				row.setValue("flowId", "");
				row.setValue("userName", "");
				row.setValue("datetime", "");
				row.setValue("content", "");
				rows.add(row);
			}
		}
	}
}
