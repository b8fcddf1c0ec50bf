/*
 * Searches either the "collectList" table or the "msglist" table, chosen by the "flag" extra. A
 * grid of five type shortcuts writes a type label into the search box. The text watcher then turns
 * an exact label into an infoType query and treats any other text as a filter on msgTxt. After
 * each change it replaces the result list's CollectAdapter. Clearing the box shows the grid again
 * with an empty result list.
 */
package com.example.netvmeet.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.CollectAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {

	private GridView mGridView;
	private ImageView iv_delete;
	private EditText tv_sousuo;
	private ListView search_listview;
	private List<Map<String, Object>> data_list;
	private CollectAdapter adapter;
	private String flag;
	private TextView search_cancel;
	private String[] typeNames;
	/**
	 * The icon order must match typeNames, because grid index i pairs typeIcons[i] with
	 * typeNames[i], and a tapped position picks its label from typeNames.
	 */
	private int[] typeIcons = { R.drawable.search_link, R.drawable.search_pic, R.drawable.search_voice, R.drawable.search_video,
			R.drawable.search_word, };
	private SimpleAdapter sim_adapter;
	private Tbl searchTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().hide();
		setContentView(R.layout.activity_search);
		flag = getIntent().getStringExtra("flag");
		// flag must not be null. Any value other than "collectList" searches "msglist".
		if (flag.equals("collectList")) {
			searchTable = MyApplication.msgSet.getTable("collectList");
		} else {
			searchTable = MyApplication.msgSet.getTable("msglist");
		}

		if (searchTable.rows.size() == 0) {
			searchTable.load();
		}
		typeNames = new String[] { getString(R.string.search_type_link), getString(R.string.search_type_pic),
				getString(R.string.search_type_voice), getString(R.string.search_type_video),
				getString(R.string.search_type_doc) };
		mGridView = (GridView) findViewById(R.id.search_gridview);
		tv_sousuo = (EditText) findViewById(R.id.tv_sousuo);

		search_cancel = (TextView) findViewById(R.id.search_cancel);
		search_cancel.setOnClickListener(this);

		iv_delete = (ImageView) findViewById(R.id.iv_delete);

		iv_delete.setOnClickListener(this);

		search_listview = (ListView) findViewById(R.id.search_listview);

		// initGridData reads typeNames, so the array has to be filled before this call.
		initGridData();

		sim_adapter = new SimpleAdapter(SearchActivity.this, data_list, R.layout.activity_search_grid_item,
				new String[] { "img", "des" }, new int[] { R.id.search_item_img, R.id.search_item_des });

		// 添加Item到网格中
		mGridView.setAdapter(sim_adapter);

		mGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Setting the text fires afterTextChanged, which runs the type search for that
				// label.
				tv_sousuo.setText(typeNames[position]);

			}

		});

		tv_sousuo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				ArrayList<Row> list = new ArrayList<Row>();
				// Keeps the caret at the end, which matters when a grid tap replaces the whole
				// text.
				tv_sousuo.setSelection(s.length());
				// An empty box gets an empty adapter and shows the grid again, while the result
				// list keeps its visibility.
				if (s.toString().equals("")) {
					list.clear();
					adapter = new CollectAdapter(list, SearchActivity.this, null, null, null);
					search_listview.setAdapter(adapter);
					mGridView.setVisibility(View.VISIBLE);
				} else {
					mGridView.setVisibility(View.GONE);
					search_listview.setVisibility(View.VISIBLE);
					String type;
					// Only an exact label selects a type. Tapping the picture shortcut maps to
					// "img" and lists every row with that infoType, while partial label text falls
					// through to "txt".
					if (s.toString().equals(getString(R.string.search_type_voice))) {
						type = "spk";
					} else if (s.toString().equals(getString(R.string.search_type_pic))) {
						type = "img";
					} else if (s.toString().equals(getString(R.string.search_type_video))) {
						type = "sight";
					} else if (s.toString().equals(getString(R.string.search_type_doc))) {
						type = "vpdf";
					} else if (s.toString().equals(getString(R.string.search_type_link))) {
						type = "dd";
					} else {
						type = "txt";
					}

					if (type.equals("txt")) {
						// A free-text search filters the rows already loaded, passing one
						// key/value pair joined with Separator.keyValue.
						list = searchTable.filterRows(new String[] { "msgTxt" + Separator.keyValue + s.toString() }, searchTable.rows);
					} else {

						list = searchTable.query(new String[] { "infoType" + Separator.keyValue + type }, false);
					}
					adapter = new CollectAdapter(list, SearchActivity.this, null, null, null);
					search_listview.setAdapter(adapter);
				}
			}
		});

	}

	private void initGridData() {
		data_list = new ArrayList<Map<String, Object>>();
		// The count of five matches the lengths of both typeIcons and typeNames.
		for (int i = 0; i < 5; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("img", typeIcons[i]);
			m.put("des", typeNames[i]);
			data_list.add(m);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.iv_delete) {
			// Clearing the text triggers the watcher's empty branch, which restores the grid.
			tv_sousuo.setText("");
		} else if (id == R.id.search_cancel) {
			finish();
		}
	}

}
