/*
 * Lists this device owner's reimbursement forms that are still open, meaning their applicantMac is
 * this device and their result is neither 同意 nor 退回, with a search box that filters them by
 * invoice number. loadRows fills rows once from the baoxiaodetail table. showrows, the list the
 * adapter holds, is refilled from rows on every search edit, and refreshList redraws it. Tapping a
 * form opens BaoXiaoWillNewActivity with that form's rowStr.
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
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class BaoXiaoDaiBanActivity extends BaseActivity {

	private BaoXaioRecordAdapter adapter;
	private ListView listView;
	private EditText searchEt;
	private ArrayList<Row> rows;
	private ArrayList<Row> showrows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bao_xiao);

		initViews();
		// loadRows must run before refreshList, since the adapter is created on showrows.
		loadRows();
		refreshList();
		setupSearch();
	}

	private void setupSearch() {
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable search) {
				String str_search = search.toString();
				// An empty search restores every open form; otherwise a form is kept when its
				// invoiceNo contains the text, e.g. 12 keeps BX1203.
				if (TextUtils.isEmpty(str_search)) {
					showrows.clear();
					showrows.addAll(rows);
				} else {
					showrows.clear();
					for (Row r : rows) {
						if (r.getValue("invoiceNo").contains(str_search)) {
							showrows.add(r);
						}
					}
				}
				refreshList();
			}
		});

	}

	/** 读取本人尚未完结的报销记录 */
	private void loadRows() {
		Tbl detailTable = MyApplication.reimburseSet
				.getTable("baoxiaodetail");

		if (detailTable.rows.size() == 0) {
			// The table is read from storage only when it holds no rows.
			detailTable.load();
		}
		showrows = new ArrayList<Row>();
		rows = new ArrayList<Row>();

		for (Row r : detailTable.rows) {
			if (!r.getValue("applicantMac")
					.equals(MyApplication.macAddress)) {
				continue;
			}
			
			if (r.getValue("result").equals("同意")
					|| r.getValue("result").equals("退回")) {
				continue;
			} 
			rows.add(r);
		}

		showrows.addAll(rows);
	}

	private void refreshList() {

		// The adapter is created once on showrows and later calls only notify it, so showrows is
		// changed in place and never replaced.
		if (adapter == null) {
			adapter = new BaoXaioRecordAdapter(this, showrows, false);
			listView.setAdapter(adapter);
			adapter.setClickListener(new RowSelectListener() {
				@Override
				public void onRowSelected(Row row) {
					// Clearing the search fires afterTextChanged, which refills showrows with
					// every open form before the next screen opens.
					searchEt.setText("");
					Intent intent = new Intent(BaoXiaoDaiBanActivity.this,
							BaoXiaoWillNewActivity.class);
					intent.putExtra("rowStr", row.rowStr);
					startActivity(intent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		t_back_text.setText("我要报销");
		searchEt = (EditText) findViewById(R.id.search_edit);
		searchEt.setHint("请输入单号");

		listView = (ListView) findViewById(R.id.baoxiao_lv);
		listView.setDivider(null);
	}

}
