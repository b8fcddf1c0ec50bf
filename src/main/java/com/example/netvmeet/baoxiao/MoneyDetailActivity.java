/*
 * Shows one stored expense row as a list of key/value lines. The work runs in a fixed order:
 * views, then the row id from the intent, then loading and parsing. Each field of the row's raw
 * string becomes one list entry.
 */
package com.example.netvmeet.baoxiao;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.commonView.adapter.CommonListAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class MoneyDetailActivity extends BaseActivity {
	private ListView listView;
	private String rowId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jia_qi);

		// initViews must run first, because showList needs listView; the id must be read before
		// loadDetails looks it up.
		initViews();
		readIntentExtras();
		loadDetails();

	}
	
	private void loadDetails(){
		Tbl tbl = MyApplication.reimburseSet.getTable("reimbursedetails");
		// The table is loaded only while it holds no rows, so later opens reuse what is already in
		// memory.
		if(tbl.rows.size()==0){
			tbl.load();
		}
		// The table must hold a row keyed by rowId, because parseDetails reads its raw string
		// directly.
		Row row = tbl.rowMap.get(rowId);
		parseDetails(row);
	}

	private void parseDetails(Row row){
		ArrayList<Row> rows = new ArrayList<>();
		// split takes the separator as a regular expression and drops trailing empty strings.
		String[] fields = row.rowStr.split(Separator.field);
		for(String str:fields){
			// Empty fields and any field containing "rowid1" are skipped, so the id is not shown
			// as a detail.
			if(TextUtils.isEmpty(str)||str.contains("rowid1")){
				continue;
			}
			String[] strs = str.split(Separator.keyValue);
			// A field with no value, such as a key followed only by the separator, splits to one
			// part and is skipped. Only the first two parts are used.
			if(strs.length<2){
				continue;
			}
			String key = strs[0];
			String value = strs[1];
			// Only the first entry added gets "1" as the last argument; the others get an empty
			// string.
			rows.add(Row2ListUtil.buildRowWithDivider(7, "", key, value, rows.size() == 0 ? "1" : ""));
		}
		showList(rows);
	}

	private void showList(ArrayList<Row> rows){
		CommonListAdapter adapter=new CommonListAdapter(this, rows);
		listView.setAdapter(adapter);
	}

	private void readIntentExtras() {
		rowId = getIntent().getStringExtra("rowid1");
	}

	private void initViews() {
		t_back_text.setText("金额明细");
		listView = (ListView) findViewById(R.id.jiaQi_lv);
	}

}
