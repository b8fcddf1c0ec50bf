/*
 * Shows a searchable, alphabet-indexed contact list for the MAC list passed in the "macs" extra.
 * parseMacs looks up each MAC with DataTool.getCachedRow and drops any MAC that has no cached row,
 * so allRows does not change after onCreate. The search watcher builds a new adapter on every text
 * change, over either allRows or the matches it collects in filteredRows. setupList reads allRows,
 * so it runs after loadIntentData; the watcher set up in initViews only reads allRows once the
 * user types.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.ContactListAdapter;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.views.QuickAlphabeticBar;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

public class UserMacsAlphaShowActivity extends BaseActivity {
	private ListView listView;
	private ContactListAdapter adapter;
	private ArrayList<Row> filteredRows, allRows;
	private QuickAlphabeticBar alphaBar;
	private TextView positionView;
	private EditText searchEdit;

	private String tag = "UserMacsShowActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_macs_alpha_show);

		initViews();
		loadIntentData();
		setupList();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		String macs = intent.getStringExtra("macs");
		String back_text = intent.getStringExtra("back_text");
		t_back_text.setText(back_text);

		parseMacs(macs);
	}

	private void parseMacs(String macs) {
		allRows = new ArrayList<Row>();
		filteredRows = new ArrayList<Row>();

		// Null or empty extras leave both lists empty, so the list shows no rows.
		if (TextUtils.isEmpty(macs))
			return;

		String[] arr_mac = null;

		// A comma wins over Separator.item: "a,b" splits into "a" and "b", and a string with
		// neither separator becomes a one-element array.
		if (macs.contains(","))
			arr_mac = macs.split(",");
		else if (macs.contains(Separator.item))
			arr_mac = macs.split(Separator.item);
		else
			arr_mac = new String[] { macs };

		// Blank pieces, such as the one after a trailing comma, are skipped; duplicate MACs are
		// kept and show twice.
		for (String mac : arr_mac) {
			if (TextUtils.isEmpty(mac))
				continue;

			Row tmpRow = DataTool.getCachedRow(mac);
			if (tmpRow != null)
				allRows.add(tmpRow);
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.user_list);
		alphaBar = (QuickAlphabeticBar) findViewById(R.id.user_fast_scroller);
		positionView = (TextView) findViewById(R.id.user_fast_position);
		searchEdit = (EditText) findViewById(R.id.search_edit);

		initSearch();
	}

	private void initSearch() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				searchEdit.setSelection(s.length());// 光标移动到末尾
				String key = s.toString();
				// Clearing the search box brings back the full list.
				if (key.equals("")) {
					filteredRows.clear();
					adapter = new ContactListAdapter(UserMacsAlphaShowActivity.this,
							allRows, false, null);
					listView.setAdapter(adapter);
				} else {
					filteredRows.clear();
					// The key is upper-cased and name, py and qp are compared upper-cased, but
					// phone is compared as stored.
					key = key.toUpperCase();
					for (Row row : allRows) {
						// A row matches if any of the four fields contains the key, e.g. key "zh"
						// becomes "ZH" and matches a py of "zhang".
						if(row.getValue("name").toUpperCase().contains(key) ||
						   row.getValue("py").toUpperCase().contains(key) ||
						   row.getValue("phone").contains(key) ||
						   row.getValue("qp").toUpperCase().contains(key)
						  )
						    filteredRows.add(row);
					}
					// A new adapter is set on each keystroke instead of notifying the old one.
					adapter = new ContactListAdapter(UserMacsAlphaShowActivity.this,
							filteredRows, false, null);
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	private void setupList() {
		adapter = new ContactListAdapter(UserMacsAlphaShowActivity.this,
				allRows, false, null);
		listView.setAdapter(adapter);
		// The alphabet bar is bound to the list after the adapter is set, so it indexes the rows
		// now shown.
		alphaBar.initFromTextView(positionView, listView);
		alphaBar.invalidate();
	}
}
