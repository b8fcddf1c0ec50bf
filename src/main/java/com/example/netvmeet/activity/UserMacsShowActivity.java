/*
 * Lists users for the MAC list in the "macs" extra, and a tap on a row either returns that user's
 * MAC or opens a detail view. A MAC with no cached row gets a placeholder row from
 * ServiceHelper.buildUserRow with the unknown-name string, so each non-blank entry appears.
 * isBackMac decides what a tap does: with it set the activity finishes with the MAC as its result,
 * otherwise it opens XiangXiActivity for the row.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.tbl.adapter.UserMacsShowAdapter;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

public class UserMacsShowActivity extends BaseActivity {
	private ListView listView;
	private UserMacsShowAdapter adapter;
	private ArrayList<Row> rows, extraRows;
	private boolean isBackMac, haveSearch;
	private String tag = "UserMacsShowActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_macs_show);
		
		loadIntentData();
		initViews();
		setupList();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		String macs = intent.getStringExtra("macs");
		String back_text = intent.getStringExtra("back_text");
		// Both flags default to false when the extras are absent, so a tap then opens the detail
		// view.
		isBackMac = intent.getBooleanExtra("isBackMac", false);
		haveSearch = intent.getBooleanExtra("haveSearch", false);
		
		t_back_text.setText(back_text);
		
		parseMacs(macs);
	}

	private void parseMacs(String macs) {
		rows = new ArrayList<Row>();
		extraRows = new ArrayList<Row>();
		
		if (TextUtils.isEmpty(macs))
			return;
		
		String[] arr_mac = null;
		
		// Same split rule as the alphabet list: a comma first, then Separator.item, else the whole
		// string as one MAC.
		if (macs.contains(","))
			arr_mac = macs.split(",");
		else if (macs.contains(Separator.item))
			arr_mac = macs.split(Separator.item);
		else
			arr_mac = new String[] { macs };
		
		for (String mac : arr_mac) {
			
			// Entries containing Separator.listSeparator are skipped along with blanks.
			if (TextUtils.isEmpty(mac) || mac.contains(Separator.listSeparator) )
				continue;
			
			Row tmpRow = DataTool.getCachedRow(mac);
			
			Log.e("mac", mac+"===");
			
			if (tmpRow != null)
				rows.add(tmpRow);
			else {
				// The placeholder row keeps the list's length equal to the number of accepted
				// MACs.
				tmpRow = ServiceHelper.buildUserRow(mac, getString(R.string.myApp_unknown_name));
				rows.add(tmpRow);
			}
		}
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.user_list);
	}
	
	private void setItemClick() {
		adapter.setListener(new UserMacsShowAdapter.OnUserRowClickListener() {
			@Override
			public void onRowClick(Row row) {
				if (isBackMac) {
					Intent intent = new Intent();
					// The caller gets the row's "rowid1" value under "mac", with RESULT_OK.
					intent.putExtra("mac", row.getValue("rowid1"));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(UserMacsShowActivity.this, XiangXiActivity.class);
					// The whole row goes over as its rowStr text, so the detail screen does not
					// need the cache.
					intent.putExtra("rowStr", row.rowStr);
					startActivity(intent);
				}
			}
		});
	}
	
	private void setupList() {
		adapter = new UserMacsShowAdapter(UserMacsShowActivity.this, rows);
		listView.setAdapter(adapter);
		// The listener is attached only after the adapter exists, because setItemClick calls
		// adapter.setListener.
		setItemClick();
	}
}
