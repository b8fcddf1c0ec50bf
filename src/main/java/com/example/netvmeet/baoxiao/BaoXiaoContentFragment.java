/*
 * Shows one reimbursement form as a list of labelled rows and, when this device's MAC is the
 * form's currentMac, lets that approver pick next approvers, write a comment and agree to or
 * return the form. buildRows turns the form Row into the list rows that CarDetailContentAdapter
 * displays, and the adapter's click callbacks route on each list row's type code. approve reads
 * the choice and comment back out of those list rows, rewrites the form's approver chain,
 * currentMac and result, then stores the form in the baoxiaodetail table and rebuilds the list.
 * The form Row is a single object edited in place, so each step sees the changes made before it.
 */
package com.example.netvmeet.baoxiao;

import android.app.Activity;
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
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.car.adapter.CarDetailContentAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class BaoXiaoContentFragment extends Fragment {

	private ListView listView;

	private CarDetailContentAdapter adapter;
	private ArrayList<Row> rows;
	private Tbl table;

	/**
	 * The form being shown. newInstance sets it before the view exists, onSaveInstanceState keeps it
	 * for a recreated fragment, and every method reads it.
	 */
	private Row row;

	public void setRow(Row row) {
		this.row = row;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment recreated by the system has no row from newInstance, so the form is rebuilt
		// from the string onSaveInstanceState stored under rowStr.
		if (row == null) {
			row = new Row(savedInstanceState.getString("rowStr"));
		}
		View view = inflater.inflate(R.layout.fragment_content_review_detail,
				null);
		bindViews(view);
		// loadTable must run before bindAdapter because it fills rows, the list the adapter is
		// built on.
		loadTable();
		bindAdapter();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("rowStr", row.rowStr);
	}

	public static BaoXiaoContentFragment newInstance(Row row) {
		BaoXiaoContentFragment baoxiaoContentFragment = new BaoXiaoContentFragment();
		baoxiaoContentFragment.setRow(row);
		return baoxiaoContentFragment;

	}

	private void bindAdapter() {
		adapter = new CarDetailContentAdapter(getActivity(), rows);
		listView.setAdapter(adapter);

		// Child clicks come from the buttons in a list row; only a type 3 row leads to approval,
		// and the process tab is shown only when approve reports that the form was changed.
		adapter.setChildClickListener(new ChildClickListener() {

			@Override
			public void onChildClick(int childIndex) {
				final Row row = rows.get(childIndex);
				String type = row.getValue("type");
				// 类型 3 为同意/退回按钮行
				if (type.equals("3") && approve(row)) {
					((BaoXiaoDetailActivity) getActivity())
							.showProcessTab();
					// 通知list刷新界面
					getActivity().setResult(Activity.RESULT_OK);
				}
			}
		});

		// Row clicks dispatch on the type codes buildRows assigns: 9 is the amount row, 8 the
		// approver row, and any other type does nothing.
		adapter.setItemClickListener(new RowSelectListener() {
			@Override
			public void onRowSelected(Row row) {
				String type = row.getValue("type");
				switch (type) {
				case "9":
					openMoneyDetail();
					break;
				case "8":
					startApproverSelect();
					break;
				default:
					break;
				}

			}
		});

	}

	private void startApproverSelect() {
		Intent intent = new Intent(getActivity(), BaoXiaoSelShenPiActivity.class);
		// The current approverNext value goes out under macs, and the picked result comes back in
		// onActivityResult under request code 918.
		intent.putExtra("macs", row.getValue("approverNext"));
		startActivityForResult(intent, 918);
	}

	private void openMoneyDetail() {
		Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
		// The money detail screen gets rowid1 and the applicant MAC joined by an underscore, e.g.
		// rowid1 42 and MAC M give 42_M.
		intent.putExtra("rowid1",
				row.getValue("rowid1") + "_" + row.getValue("applicantMac"));
		startActivity(intent);

	}

	/** 审批方法 */
	private boolean approve(Row row) {

		// approve returns true only after the form is changed and saved; it stops early, changing
		// nothing, when this device is not the current approver or a return has no comment.
		// Example: approver A⊥B with this device A and currentMac A gives index 0 and state 正在审批.
		String[] arr_approver = splitApprovers();
		int index_current = indexOfCurrentApprover(arr_approver);
		String approvalState = approvalState(index_current,
				this.row.getValue("currentMac"));
		if (!approvalState.equals("正在审批")) {
			return false;
		}

		// 获取PM确认选项结果 和 批注意见
		String[] approve_info = extractApprovalFields(rows);
		// Index 0 holds the sel value, where 1 means agree and 0 means return, and index 1 holds
		// the comment.
		String suggesiton = approve_info[0];
		String comment = approve_info[1];

		// 判断是否需要填写批注
		if (checkRejectComment(suggesiton, comment,
				this.row.getValue("approverNext"))) {
			return false;
		}

		// 在检查完后再更新审批人列表和审批状态
		updateApprover(arr_approver, index_current, suggesiton, comment);
		// The approver field has just been rewritten, so it is split again; the entry at the same
		// index now carries this approver's decision, and any appended next approvers follow it.
		String[] updated_approvers = splitApprovers();
		// The index is looked up in the array from before the rewrite, so it is the same as
		// index_current.
		int index_updated = indexOfCurrentApprover(arr_approver);
		// Example: with A⊥B and A agreeing at index 0, currentMac becomes B, the entry at index 1;
		// on a return currentMac becomes 无 and result becomes 退回.
		updateCurrentMac(updated_approvers, index_updated, suggesiton);
		setApprovalResult(updated_approvers, index_updated, suggesiton);

		// Any next-approver choice has already been merged into approver by updateApprover, so it
		// is cleared here.
		this.row.setValue("isread", "1");
		this.row.setValue("approverNext", "");
		this.row.setValue("approverNextName", "");

		// addRow comes before save so the saved table holds the edited row.
		table.addRow(this.row);

		// 修改完之后更新到本地的表的Row
		table.save();

		// refresh rebuilds the list from the updated form; unless currentMac is again this device,
		// the approver, comment and button rows are left out.
		refresh();
		getActivity().setResult(Activity.RESULT_OK);
		return true;
	}

	private boolean checkRejectComment(String suggesiton, String comment,
			String nextApproveMacs) {
		// 退回时必须填写批注
		if (suggesiton.equals("0") && TextUtils.isEmpty(comment)) {
			Toast.makeText(getActivity(), "退回需填写意见", Toast.LENGTH_SHORT).show();
			// Returning true tells approve to stop before anything is changed.
			return true;
		}
		return false;
	}

	private String approvalState(int index_current, String currentMac) {
		// An empty string means this device may not act: its MAC is in no approver entry (index
		// -2), or the form's currentMac belongs to someone else.
		String state = "";
		if (index_current != -2
				&& currentMac.equals(MyApplication.macAddress)) {
			state = "正在审批";
		}
		return state;
	}

	private String[] extractApprovalFields(ArrayList<Row> rows) {
		String[] approve_info = new String[2];
		// With null rows both fields stay null.
		if (rows == null) {
			return approve_info;
		}
		// If several rows share a preCol value, the last one wins.
		for (Row r : rows) {
			String col = r.getValue("preCol");
			if ("comment".equals(col)) {
				approve_info[1] = r.getValue("value");
			} else if ("sel".equals(col)) {
				approve_info[0] = r.getValue("value");
			}
		}
		return approve_info;
	}

	/** 更新UI */
	public void refresh() {
		buildRows(row);
		// buildRows replaces the rows field with a new list, so the adapter has to be handed that
		// list here.
		adapter.setRows(rows);

	}

	private void setApprovalResult(String[] arr_approver, int index_current,
			String suggesiton) {

		// A return by any approver decides the result at once; an agreement decides it only at the
		// last index, and otherwise result keeps its old value.
		if ("0".equals(suggesiton)) {
			// 一旦有一个人点击的是退回，那么result直接为退回
			row.setValue("result", "退回");
		} else if (index_current == arr_approver.length - 1) {
			// 只有最后一个审批人同意，才算同意
			row.setValue("result", "同意");
		}

	}

	private void updateCurrentMac(String[] arr_approver, int index_current,
			String suggesiton) {
		// Any suggestion other than 1 ends the chain, with 无 as currentMac.
		String currentMac = "无";
		if ("1".equals(suggesiton)) {
			// 同意时交给下一位审批人
			currentMac = nextApprover(arr_approver, index_current + 1);
		}
		row.setValue("currentMac", currentMac);
	}

	/** 根据指定index 返回下一个审批人 */
	private String nextApprover(String[] arr_approver, int index_current) {
		// An index outside the array or an empty entry gives 无; an entry that already holds a
		// decision, such as B_1_ok_time, yields only its MAC B.
		if (index_current < 0) {
			return "无";
		} else if (index_current >= arr_approver.length) {
			return "无";
		} else if (TextUtils.isEmpty(arr_approver[index_current])) {
			return "无";
		} else {
			if (arr_approver[index_current].contains("_")) {
				return arr_approver[index_current].split("_")[0];
			}
			return arr_approver[index_current];
		}
	}

	/** 更新审批人 */
	private void updateApprover(String[] arr_approver, int index_current,
			String suggesiton, String comment) {
		// String.replace swaps every occurrence of the current entry's text for
		// MAC_suggestion_comment_time, e.g. A becomes A_1_ok_<time> for an agreement with comment
		// ok.
		String approvers = row.getValue("approver");
		// 替换当前的审批人
		approvers = approvers.replace(
				arr_approver[index_current],
				MyApplication.macAddress + "_" + suggesiton
						+ "_"
						+ comment + "_" + DateTool.formatTime(System.currentTimeMillis()));
		// Only an agreement with next approvers picked extends the chain; their comma-separated
		// MACs are joined with Separator.item and appended after a Separator.item that is added if
		// missing.
		if (suggesiton.equals("1")
				&& (!TextUtils.isEmpty(row
						.getValue("approverNext")))) {
			// 再添加 下一个审批人
			if (!approvers.endsWith(Separator.item)) {
				approvers = approvers + Separator.item;
			}
			approvers = approvers
					+ row.getValue("approverNext")
							.replace(",", Separator.item);
		}
		row.setValue("approver", approvers);
	}

	public String[] splitApprovers() {
		String approvers = row.getValue("approver");
		// A trailing ⊥ is dropped before splitting, e.g. A⊥B⊥ becomes A⊥B and splits into A and B.
		if (approvers.endsWith("⊥")) {
			approvers = approvers.substring(0, approvers.length() - 1);
		}
		return approvers.split("⊥");
	}

	private int indexOfCurrentApprover(String[] arr_approver) {
		// Matching is by substring, so a decided entry A_1_ok_time still matches MAC A; the first
		// match wins, and -2 rather than -1 means not found.
		for (int i = 0; i < arr_approver.length; i++) {
			if (arr_approver[i].contains(MyApplication.macAddress)) {
				return i;
			}
		}
		return -2;

	}

	private void loadTable() {
		// The table is read from storage only when it holds no rows yet, so rows already in memory
		// are used as they are.
		table = MyApplication.reimburseSet
				.getTable("baoxiaodetail");
		if (table.rows.size() == 0) {
			table.load();
		}

		buildRows(row);
	}

	private void buildRows(Row row) {
		if (rows == null)
			rows = new ArrayList<Row>();
		else
			rows.clear();

		// keys, labels and types line up by position: other viewers get six rows, while the
		// current approver also gets the 审批人员 row with type 8, which opens the approver picker.
		String[] keys = { "invoiceNo", "membersName",
				"reimburseType", "money",
				"startTime", "reason",
				"approverNextName" };
		
		String[] labels;
		int[] types;
		if (this.row.getValue("currentMac").equals(MyApplication.macAddress)) {
			labels = new String[] { "报销单号", "报销人员",
					"报销类型", "报销金额",
					"发生时间", "报销事由",
					"审批人员"};
			types = new int[] { 0,
					0, 0,
					9, 0,
					0,
					8};
		} else {
			labels = new String[] { "报销单号", "报销人员",
					"报销类型", "报销金额",
					"发生时间", "报销事由"};
			types = new int[] { 0,
					0, 0,
					9, 0,
					0};
		}
		

		rows = Row2ListUtil.buildRowsFromArrays(row, keys, labels, types);

		// The current approver also gets a type 2 comment row keyed comment and a type 3 row with
		// 同意 and 退回 keyed sel, the same names extractApprovalFields searches preCol for.
		if (row.getValue("currentMac").equals(MyApplication.macAddress)) {
			Row r1 = Row2ListUtil.buildRow(
					2,
					"comment", "意\t\t\t见", "");
			Row r2 = Row2ListUtil.buildRowWithCn2(
					3,
					"同意",
					"退回",
					"sel", "");
			rows.add(r1);
			rows.add(r2);
		}
	}

	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.car_lv);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and request codes other than 918, leave the form
		// unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 918) {
			if (data == null) {
				return;
			}
			String mac = data.getStringExtra("mac");
			// The picked MACs wait in approverNext; updateApprover adds them to the chain only
			// when the form is agreed.
			row.setValue("approverNext", mac);
			row.setValue("approverNextName", DataTool
					.getNamesFromMacs(mac, getString(R.string.myApp_unknown_name)));
			refresh();
		}
	}
}
