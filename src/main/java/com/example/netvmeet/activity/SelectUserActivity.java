/*
 * A contact picker that keeps its selection as a comma-terminated mac string in selectedMacs. The
 * selection shows as a horizontal gallery above a searchable pinned-header list. onCreate reads
 * the extras first and turns missing strings into "", because the later steps compare and split
 * them. setupGallery runs before setupList because the list adapter needs the gallery adapter. The
 * operate button opens NewTreeActivity, and its result is merged back in onActivityResult. The
 * confirm button returns the gallery's macs plus nos and names with RESULT_OK. When source is
 * "名片", tapping a row broadcasts that row and closes instead.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.netvmeet.NewTreeActivity.NewTreeActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.GallerySelectUserAdapter;
import com.example.netvmeet.adpter.SelUserListAdapter;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.example.netvmeet.views.QuickAlphabeticBar;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class SelectUserActivity extends BaseActivity {
	public EditText searchEdit;
	public PinnedHeaderListView listView;
	public QuickAlphabeticBar alphabeticBar;
	public ArrayList<Row> userRows = null;
	public SelUserListAdapter adapter;
	public String source;
	public Tbl userTable;
	public String selectedMacs = "";
	public String selectedNames = "";
	public String selectedNos = "";
	public String mustSelected;
	public GallerySelectUserAdapter galleryAdapter;

	public View listContainer;
	public RecyclerView horizontalList;

	private String tag = "SelectMacsActivity222";
	private String backText;
	private String banSelected;
	private boolean checkable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_user);
		readIntent();
		initViews();
		loadUserTable();
		loadRows();
		setupGallery();
		setupList();
		bindListeners();
	}

	private void loadUserTable() {
		userTable = MyApplication.baseSet.getTable("userlist");
		if (userTable.rows.size() == 0) {
			userTable.load();
		}
	}

	private void bindListeners() {
		galleryAdapter.setListener(new GallerySelectUserAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// A gallery tap removes the mac at that position, then the gallery and the list
				// are synced to the new string.
				deselectItem(position);
				galleryAdapter.setSelectedNames(selectedMacs);
				adapter.refresh();
			}
		});

		// In the "名片" flow, picking a row sends its rowStr in a "Card_rowStr" broadcast and closes
		// the picker.
		final RowSelectListener cardListener = new RowSelectListener() {

			@Override
			public void onRowSelected(Row selectedRow) {
				Intent i = new Intent();
				i.setAction("Card_rowStr");
				i.putExtra("rowStr", selectedRow.rowStr);
				sendBroadcast(i);
				finish();
			}
		};
		if ("名片".equals(source)) {
			adapter.setClickListener(cardListener);
		}

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userRows == null) {
					return;
				}
				// The query and every field are uppercased before comparing, so matching ignores case.
				String searchText = s.toString().toUpperCase();
				ArrayList<Row> rows = new ArrayList<Row>();
				// Keeps users whose name, py, alpha, phone or qp contains the query, so "ZH"
				// matches a row whose py contains "zh".
				for (int i = 0; i < userRows.size(); i++) {
					Row row = userRows.get(i);
					if (row.getValue("name").toUpperCase().contains(searchText) || row.getValue("py").toUpperCase().contains(searchText)
							|| row.getValue("alpha").toUpperCase().contains(searchText) || row.getValue("phone").toUpperCase().contains(searchText)
							|| row.getValue("qp").toUpperCase().contains(searchText)) {
						rows.add(userRows.get(i));
					}
				}
				// 更新数据
				adapter = new SelUserListAdapter(SelectUserActivity.this, rows, checkable, t_head_text, galleryAdapter,
						horizontalList, mustSelected, banSelected);
				if ("名片".equals(source)) {
					adapter.setClickListener(cardListener);
				}

				// 更新列表
				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
				listView.setPinnedHeaderView(
						LayoutInflater.from(SelectUserActivity.this).inflate(R.layout.listview_head, listView, false));

				alphabeticBar.invalidate();
			}
		});
	}

	private void loadRows() {
		// For sources "car", "hr" and "quick", saved approve rows of that type come first,
		// followed by every user. Any other source shares userTable.rows itself, not a copy.
		if ("car".equals(source) || "hr".equals(source) || "quick".equals(source)) {
			Tbl approveTable = MyApplication.configSet.getTable("saveApprove");
			if (approveTable.rows.size() == 0) {
				approveTable.load();
			}
			userRows = new ArrayList<Row>();
			for (Row row : approveTable.rows) {
				if (row.getValue("type").equals(source)) {
					userRows.add(row);
				}
			}

			for (Row row : userTable.rows) {
				userRows.add(row);
			}
		} else {
			userRows = userTable.rows;
		}
	}

	private void setupList() {
		// 设置列表
		adapter = new SelUserListAdapter(SelectUserActivity.this, userRows, selectedMacs, checkable, t_head_text,
				galleryAdapter, horizontalList, mustSelected, banSelected);
		// Brings the gallery in line with the preselected macs from the intent.
		galleryAdapter.setSelectedNames(selectedMacs);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setPinnedHeaderView(
				LayoutInflater.from(SelectUserActivity.this).inflate(R.layout.listview_head, listView, false));

		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}

	private void setupGallery() {
		galleryAdapter = new GallerySelectUserAdapter(SelectUserActivity.this, selectedMacs);
		horizontalList.setAdapter(galleryAdapter);

		List<String> listSize = galleryAdapter.getNameList();
		// The header reads the confirm text followed by the count, such as "(3)", or by padding
		// spaces when nothing is selected.
		if (listSize == null || listSize.size() == 0) {
			t_head_text.setText(getString(R.string.ensure) + "   ");
		} else {
			t_head_text.setText(getString(R.string.ensure) + "(" + listSize.size() + ")");
		}

	}

	/**
	 * Takes the current string from the gallery and removes "mac," for the tapped position.
	 * "A,B,C," at position 1 becomes "A,C," and the header shows (2). An empty string or an
	 * out-of-range position changes nothing.
	 */
	private void deselectItem(int position) {
		selectedMacs = galleryAdapter.getSelectedNames();

		if (TextUtils.isEmpty(selectedMacs)) {
			return;
		}
		String[] macs = selectedMacs.split(",");

		if (macs.length - 1 < position) {
			return;
		}

		String mac = macs[position];
		if (!selectedMacs.contains(mac)) {
			return;
		}
		selectedMacs = selectedMacs.replace(mac + ",", "");

		// The count comes from the split taken before removal, minus the one removed entry.
		int num = macs.length - 1;
		if (num > 0) {
			t_head_text.setText(getString(R.string.ensure) + "(" + num + ")");
		} else {
			t_head_text.setText(getString(R.string.ensure) + "   ");
		}
	}

	/**
	 * checkable defaults to true. Missing mac, source, ban and must strings become "", so equals,
	 * split and contains calls elsewhere get a non-null value.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		backText = intent.getStringExtra("back_text");
		selectedMacs = intent.getStringExtra("macs");
		source = intent.getStringExtra("source");
		checkable = intent.getBooleanExtra("checkable", true);

		banSelected = intent.getStringExtra("macsBanSelcted");
		mustSelected = intent.getStringExtra("macsMustSelcted");

		if (selectedMacs == null) {
			selectedMacs = "";
		}
		if (source == null) {
			source = "";
		}

		if (banSelected == null) {
			banSelected = "";
		}
		if (mustSelected == null) {
			mustSelected = "";
		}
	}

	private void initViews() {
		t_back_text.setText(backText);

		t_head_text.setVisibility(View.VISIBLE);
		t_head_text.setTextSize(16);

		t_operate.setVisibility(View.VISIBLE);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		listView = (PinnedHeaderListView) findViewById(R.id.contact_list);
		listContainer = findViewById(R.id.lv_01);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

		horizontalList = (RecyclerView) findViewById(R.id.recyclerview_horizontal);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		horizontalList.setLayoutManager(layoutManager);
		horizontalList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// 如果不可选择,按照显示需要,改变布局
		if (checkable == false) {
			t_head_text.setVisibility(View.GONE);
			horizontalList.setVisibility(View.GONE);
			// With the header button and gallery hidden, the operate button is aligned to the
			// parent's right edge.
			RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) t_operate.getLayoutParams();
			layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus == true) {
			alphabeticBar.initFromActivity(this, listView);
			alphabeticBar.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent retIntent) {
		super.onActivityResult(requestCode, resultCode, retIntent);
		// A null result intent, for example when the tree screen is left without a result, leaves
		// the selection untouched.
		if (retIntent == null) {
			return;
		}
		if (requestCode == 0x1111) {
			if (resultCode == RESULT_OK) {
				// the tree ends each mac with Separator.item; the selection here is comma-terminated
				selectedMacs = retIntent.getStringExtra("mac").replace(Separator.item, ",");
				// nos and names are only ever filled here, so a confirm without a tree round trip
				// returns them as "".
				selectedNos = retIntent.getStringExtra("no");
				selectedNames = retIntent.getStringExtra("name");
				galleryAdapter.setSelectedNames(selectedMacs);
				adapter.refresh();

				if (galleryAdapter == null || galleryAdapter.getNameList().size() == 0) {
					t_head_text.setText(getString(R.string.ensure) + "   ");
				} else {
					t_head_text.setText(getString(R.string.ensure) + "(" + galleryAdapter.getNameList().size() + ")");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.t_operate) {
			String flag = resolveFlag();
			Intent intent;
			if (source.equals("quick")) {
				intent = new Intent(this, NewTreeActivity.class);
			} else {
				intent = new Intent(this, NewTreeActivity.class);
			}
			// The tree screen gets the current gallery selection and the ban and must lists, so it
			// can start from the same state.
			intent.putExtra("haveSearch", true);
			intent.putExtra("checkable", checkable);
			intent.putExtra("flag", flag);
			intent.putExtra("close", true);
			intent.putExtra("macsBanSelcted", banSelected);
			intent.putExtra("macsMustSelcted", mustSelected);
			intent.putExtra("mac", galleryAdapter.getSelectedNames());

			// In the "名片" flow the tree is started and this picker closes at once, with no result
			// awaited.
			if ("名片".equals(flag)) {
				startActivity(intent);
				finish();
			} else {
				startActivityForResult(intent, 0x1111);
			}
		} else if (id == R.id.t_head_text) {
			Intent i = new Intent();
			i.putExtra("macs", galleryAdapter.getSelectedNames());
			i.putExtra("nos", selectedNos);
			i.putExtra("names", selectedNames);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * Only "名片" is passed through as the tree flag. Every other source becomes "1".
	 */
	private String resolveFlag() {
		if ("名片".equals(source)) {
			return source;
		} else {
			return "1";
		}
	}
}
