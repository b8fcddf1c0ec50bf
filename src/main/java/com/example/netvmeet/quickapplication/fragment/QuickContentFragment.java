/*
 * Shows one record of the "ordera" table as a list of form items and lets the current approver
 * submit a decision. initData finds the row by the "rowid1" argument, and buildItems turns its
 * fields into item rows and sets a new QuickDetailContentAdapter. When the adapter reports a child
 * click, submitApproval collects the form values and checks the network. saveApproval then
 * rewrites the row's approver chain, result, current holder, read flag and recipients, saves the
 * table and sends the row through DataTool. On success the items are rebuilt and the activity
 * shows its process page. stepName, set in buildItems, steers most of that save path.
 */
package com.example.netvmeet.quickapplication.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.ChildClickListener;
import com.example.netvmeet.callback.BooleanListener;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.quickapplication.QuickUtil;
import com.example.netvmeet.quickapplication.activity.QuickDetailActivity;
import com.example.netvmeet.quickapplication.adapter.QuickDetailContentAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class QuickContentFragment extends Fragment {

	private ListView listView;
	private QuickDetailContentAdapter adapter;
	private String rowId;
	private Row currentRow;
	/**
	 * The "ordera" table from MyApplication.orderCarASet; currentRow is looked up in its rowMap.
	 */
	private Tbl table;
	private Tbl expatriateTable;

	/**
	 * Re-reads the row by id without rebuilding items; call refresh afterwards to show it.
	 */
	public void reloadRow() {
		currentRow = table.rowMap.get(rowId);
	}

	/**
	 * Item rows backing the adapter. They are created once and cleared on each later build.
	 */
	private ArrayList<Row> rows;
	private String expatriateType = "expatriate";
	private String dispatcherType = "dispatcher";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content_review_detail,
				null);
		bindViews(view);
		// bindViews must run first, because buildItems ends by setting an adapter on listView.
		initData();
		return view;
	}

	/**
	 * Role string from QuickUtil.getApproverRole, compared against "审批人" and "最后一个审批人" by the save
	 * methods.
	 */
	private String stepName = "";

	/**
	 * Makes a new adapter and click listener on every build, replacing the ones on the ListView.
	 */
	private void setupAdapter() {
		adapter = new QuickDetailContentAdapter(getActivity(), rows);
		listView.setAdapter(adapter);
		adapter.setChildClickListener(new ChildClickListener() {
			@Override
			public void onChildClick(int position) {

				// submitApproval reports through this listener before returning. On false, nothing
				// further happens here.
				submitApproval(new BooleanListener() {

					@Override
					public void onBoolean(boolean success) {
						if (success) {
							// currentRow has already been changed by saveApproval, so the rebuilt
							// items reflect the saved state.
							refresh(true);
							// The host activity must be a QuickDetailActivity for this cast.
							QuickDetailActivity activity = (QuickDetailActivity) getActivity();
							activity.showProcessPage();
							// 审批完成之后，减去红点
							if (null != currentRow
									&& currentRow.getValue("isread").equals("1")) {
								BadgeUtil.updateBadge(getActivity());
							}
						}
					}
				});
			}
		});
	}

	/**
	 * buildItems already calls setupAdapter, so setRows hands the same list to the adapter it just
	 * created.
	 */
	public void refresh(boolean isFreshData) {
		buildItems(currentRow, isFreshData);
		adapter.setRows(rows);
	}

	private void submitApproval(BooleanListener listener) {

		// The returned array must have at least ten entries, since slots up to 9 are read by fixed
		// index.
		String[] returned = QuickUtil.collectFormValues(rows);
		String approvingName = returned[0];
		String finalResult = returned[1];
		String resource = returned[2];
		String applicationComment = returned[3];
		String address = returned[7];
		String productStartTime = returned[4];
		String productEndTime = returned[5];
		String attendees = returned[6];
		String makeUpTheIssue = returned[8];
		String meetingMinutes = returned[9];

		String[] approverList = QuickUtil.getApproverList(currentRow);
		int myIndex = QuickUtil.findMyIndex(approverList);

		// With no network a toast is shown, false is reported and the row is not touched.
		if (!NetTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.net_No_internet),
					Toast.LENGTH_SHORT).show();
			listener.onBoolean(false);
			return;
		}

		if (!isValid(finalResult, approvingName, makeUpTheIssue, resource,
				attendees, productStartTime, productEndTime)) {
			listener.onBoolean(false);
			return;
		}

		saveApproval(approverList, returned, myIndex, finalResult,
				approvingName, resource, address, makeUpTheIssue,
				meetingMinutes, attendees);
		// Success is reported as soon as saveApproval returns.
		listener.onBoolean(true);
	}

	private boolean isValid(String finalResult, String approvingName,
			String makeUpTheIssue, String resource, String attendees,
			String productStartTime, String productEndTime) {
		return true;
	}

	/**
	 * The order matters. updateApprover and setResult write the row first, because setRecipients
	 * reads the "result" value and the rewritten "approver" value. currentMac is set before
	 * recipients are built.
	 */
	private void saveApproval(String[] approverList, String[] values,
			int myIndex, String finalResult, String approvingName,
			String resource, String address, String makeUpTheIssue,
			String meetingMinutes, String department) {
		updateApprover(stepName, approverList, myIndex, finalResult,
				approvingName);

		setResult(stepName, approverList, myIndex, finalResult);
		String nextApprover = resolveNextApprover(stepName, approverList,
				myIndex, finalResult, values[3]);
		// Holds the name from resolveNextApprover, or "无" when no one follows.
		currentRow.setValue("currentMac", nextApprover);

		markRead(stepName, finalResult);

		setRecipients(stepName, nextApprover, finalResult);

		// The row is saved locally first. It is then sent once as an update by id and once to the
		// recipients just stored in "recs".
		table.addRow(currentRow);
		table.save();
		DataTool.sendRowData(InfoType.updateById, PathType.unit,
				"ORDERCARA",
				"ordera", currentRow);
		DataTool.sendRowPublic(InfoType.DataObj,
				"ORDERCARA",
				"ordera", currentRow,
				currentRow.getValue("recs"));

	}

	/**
	 * 标记是否已读
	 */
	private void markRead(String stepName, String finalResult) {
		// Only the two approver steps set isread to "1"; finalResult is not consulted.
		if ((stepName.equals("审批人") || stepName.equals("最后一个审批人"))) {
			currentRow.setValue("isread", "1");
		}
	}

	private void setResult(String stepName, String[] approverList, int myIndex,
			String finalResult) {
		// Withdraw takes precedence over the step. For "审批人", only result "0" writes a value, so
		// an approval leaves result as it was. For "最后一个审批人", "0" and "1" map to the two end
		// values.
		if (QuickUtil.canWithdraw(currentRow)) {
			currentRow.setValue("result", "撤回");
		} else {
			if (stepName.equals("审批人")) {
				if (finalResult.equals("0")) {
					currentRow.setValue("result", "不同意");
				}
			} else if (stepName.equals("最后一个审批人")) {
				if (finalResult.equals("0")) {
					currentRow.setValue("result", "不同意");
				} else if (finalResult.equals("1")) {
					currentRow.setValue("result", "完成");
				}
			}
		}
	}

	/**
	 * Builds a comma-terminated recipient list. Example: creator "A" differs from this device,
	 * step "审批人", next approver "B": "A," becomes "A,B", then "A,B,". For the last step, next is
	 * "无" and the approver prefix "X" is added, giving "A,X,".
	 */
	private void setRecipients(String stepName, String nextApprover,
			String finalResult) {
		String recs = "";
		if (!currentRow.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
			recs = currentRow.getValue("rowCreatMac") + ",";
		} else if ("撤回".equals(currentRow.getValue("result"))) {
			// When this device created a withdrawn row, the first entry of the approver list is
			// notified instead.
			recs = QuickUtil.getApproverList(currentRow)[0] + ",";
		}
		if (!"无".equals(nextApprover)) {
			recs = recs + nextApprover;
			if (!recs.endsWith(",")) {
				recs = recs + ",";
			}
		}
		if (stepName.equals("最后一个审批人")) {
			// Splitting the whole approver string on "_" keeps the text before its first
			// underscore, which is the first entry's first field.
			recs = recs + currentRow.getValue("approver").split("_")[0];
		}
		if (!recs.endsWith(",")) {
			recs = recs + ",";
		} 
		currentRow.setValue("recs", recs);
	}

	/**
	 * Returns "无" unless the step is "审批人" and finalResult is "1". In that case it returns
	 * QuickUtil.getApproverName at myIndex + 1.
	 */
	private String resolveNextApprover(String stepName, String[] approverList,
			int myIndex, String finalResult, String resource) {
		String nextApprover = "无";
		if (QuickUtil.canWithdraw(currentRow)) {
			nextApprover = "无";
		} else {
			if (stepName.equals("审批人")) {
				if (finalResult.equals("1")) {
					nextApprover = QuickUtil.getApproverName(approverList,
							myIndex + 1);
				} else if (finalResult.equals("0")) {
					nextApprover = "无";
				}
			} else if (stepName.equals("最后一个审批人")) {
				nextApprover = "无";

			}
		}
		return nextApprover;
	}

	/**
	 * Only this device's entry is rewritten, as its text before "_" followed by result, name and
	 * time, each after a "_". All entries are then joined, each followed by "⊥". Example: ["M1_",
	 * "M2_"], myIndex 0, result "1", name "N" gives "M1_1_N_<time>⊥M2_⊥". The array is changed in
	 * place, and myIndex must be a valid index.
	 */
	private void updateApprover(String stepName, String[] approverList,
			int myIndex, String finalResult, String approvingName) {
		if (stepName.contains("审批人")) {
			int index = 0;
			String[] role = approverList[myIndex].split("_");
			approverList[myIndex] = role[0] + "_" + finalResult + "_"
					+ approvingName + "_"
					+ DateTool.formatTime(System.currentTimeMillis());

			String newApprover = "";
			for (index = 0; index < approverList.length; index++) {
				newApprover = newApprover + approverList[index]
						+ "⊥";
			}
			currentRow.setValue("approver", newApprover);
		}
	}

	/**
	 * The arguments must carry "rowid1", and the row must exist, because buildItems reads its
	 * fields directly.
	 */
	private void initData() {
		rowId = getArguments().getString("rowid1");
		table = MyApplication.orderCarASet.getTable("ordera");
		expatriateTable = MyApplication.orderCarASet.getTable("expatriateMea");
		currentRow = table.rowMap.get(rowId);
		buildItems(currentRow, false);

	}

	/**
	 * Adds five display items of type 0. Then, for either approver step, it adds a comment item
	 * (type 2) and a "同意"/"不同意" pair (type 3); a withdrawable row gets a single type 6 item
	 * instead. Fields are read from the parameter, while stepName and canWithdraw read the field;
	 * both callers pass the field itself.
	 */
	private void buildItems(Row currentRow, boolean isFreshData) {

		if (rows == null) {
			rows = new ArrayList<Row>();
		} else {
			rows.clear();
		}

		String department = currentRow.getValue("department");
		// A non-empty department is wrapped in parentheses and appended to the applicant name,
		// e.g. "name" and "dept" give "name(dept)".
		if(!TextUtils.isEmpty(department)){
			department = "(" + department +")";
		}
		addItem(0, "申请人员", currentRow.getValue("applicantName") + department, "","department");
		addItem(0, "申请类型", currentRow.getValue("range"), "","range");
		addItem(0, "开始时间", currentRow.getValue("departureTime"), "","departureTime");
		addItem(0, "结束时间", currentRow.getValue("returnTime"), "","returnTime");
		addItem(0, "申请事由", currentRow.getValue("reason"), "","reason");

		stepName = QuickUtil.getApproverRole(this.currentRow);
		if (QuickUtil.canWithdraw(this.currentRow)) {
			addItem(6, "撤回", "", "","");
		} else {
			if (stepName.equals("审批人")) {
				addItem(2, "意\t\t\t见", "", "","comment");
				addItem(3, "同意", "不同意", "sel");
			} else if (stepName.equals("最后一个审批人")) {
				addItem(2, "意\t\t\t见", "", "","comment");
				addItem(3, "同意", "不同意", "sel");

			}
		}

		setupAdapter();

	}

	/**
	 * Item with a shown value and a hint; preCol stores the source column name.
	 */
	private void addItem(int type, String cn, String value, String hintValue,String preCol) {
		Row item = new Row();
		item.setValue("type", "" + type);
		item.setValue("cn", cn);
		item.setValue("value", value);
		item.setValue("hintValue", hintValue);
		item.setValue("preCol",preCol);
		rows.add(item);
	}

	/**
	 * Two-option item: the two labels go in cn and cn2, with no value or hint.
	 */
	private void addItem(int type, String cn, String cn2, String preCol) {
		Row item = new Row();
		item.setValue("type", "" + type);
		item.setValue("cn", cn);
		item.setValue("cn2", cn2);
		item.setValue("preCol",preCol);
		rows.add(item);
	}

	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.car_lv);
	}

	/**
	 * Writes a picker result into formRow, then redraws. Request 11 stores names, macs and
	 * tempMacs, 12 stores car ids, and 13 stores dispatcher ids and names. A null intent is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data)
			return;
		if (requestCode == 11) {
			String macs = data.getStringExtra("macs");
			String names = data.getStringExtra("names");
			String tempMacs = data.getStringExtra("tempMacs");
			formRow.setValue("value", names);
			formRow.setValue("hintValue", macs);
			formRow.setValue("tempMacs", tempMacs);
			adapter.notifyDataSetChanged();
		} else if (requestCode == 12) {
			String carRowid1s = data.getStringExtra("carRowid1s");
			// The displayed value uses commas; hintValue keeps the raw Separator.item form.
			formRow.setValue("value", carRowid1s.replace(Separator.item, ","));
			formRow.setValue("hintValue", carRowid1s);
			adapter.notifyDataSetChanged();
		} else if (requestCode == 13) {
			String rowid1s = data.getStringExtra("dispatcherRowid1s");
			String names = data.getStringExtra("dispatcherNames");
			formRow.setValue("value", names);
			formRow.setValue("hintValue", rowid1s);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Target item that onActivityResult writes picker results into.
	 */
	private Row formRow;
}
