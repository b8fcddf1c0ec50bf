/*
 * Shows the contact table as an expandable tree grouped by organisation columns, and lets the user
 * either pick people or open one person's details. onCreate reads the launch extras, loads the
 * "epuserlist" table and the tree rows, then builds the adapter with group, company, unit and dep
 * as levels and wires the touch and search listeners. The search and more buttons open regrouping
 * screens that return their choice through static fields, and onActivityResult turns that choice
 * into a new key array and a new adapter. The head button ends the screen: with flag "1" it
 * returns the checked people's ids, numbers and names; otherwise it appends them to the "userlist"
 * table.
 */
package com.example.netvmeet.cloudstree;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.service.MyAppHepler;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/**
 * 树型结构
 */
public class TreeActivity extends BaseActivity {

	/**
	 * Read only when flag is "1"; when it is non-empty, both adapter setups pass it in place of
	 * the checkable flag.
	 */
	private String mac ;
	/**
	 * After readIntentExtras this is never null: "0" when absent or empty, "1" to return the
	 * selection to the caller, "名片" to broadcast a clicked person and close.
	 */
	private String flag;
	/**
	 * Column names giving the tree levels from top to bottom, always ending with the "结束标志"
	 * sentinel, so the array is one longer than the real levels.
	 */
	private String[] selectedKeys;
	private SimpleTreeAdapter adapter;
	/**
	 * Every tree row; searching filters a copy into searchResults and leaves this list as it is,
	 * so clearing the query can restore the full tree.
	 */
	private List<Row> allRows;
	private Tbl table;
	private List<Row> searchResults;
	private ListView listView;
	private boolean checkable;
	private boolean haveSearch;
	private View footerView;
	private TextView searchButton;
	private ImageView moreButton;
	private EditText searchInput;
	private View loadingView;
	private TextView footerCount;
	private LinearLayout searchContainer;
	private RelativeLayout bottomBar;
	/**
	 * Id lists split on Separator.item by TreeHelper.isListed; a row listed in either one is left
	 * out of the checked result.
	 */
	private String macsBanSelected;
	private String macsMustSelected;

	/**
	 * Set when the second finger lands and compared with endDistance when one of the two fingers
	 * lifts.
	 */
	private float startDistance = 0;
	private float endDistance = 0;
	private String tag="TreeActivity111";

	/**
	 * 入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// readIntentExtras must run before initViews, which reads flag and haveSearch;
		// loadContacts must run before showTable, whose adapter takes allRows; setupListeners runs
		// last because its handlers use the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_clouds);

		readIntentExtras();
		initViews();
		loadTable();
		loadContacts();
		showTable(table);
		setupListeners();
	}
	//设置监听
	private void setupListeners() {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer-index bits, so the POINTER_DOWN and POINTER_UP cases
				// match whichever finger moved.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					// With two fingers down the move is consumed, so the list does not scroll
					// during a pinch; one-finger moves fall through to return false and scroll
					// normally.
					case MotionEvent.ACTION_MOVE:
						//两指滑动时拦截
						return event.getPointerCount() == 2;
					case MotionEvent.ACTION_POINTER_DOWN:
						if (event.getPointerCount() == 2) {
							startDistance = getFingerDistance(event);
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// The lifting finger is still counted during POINTER_UP, so a count of 2
						// means the pinch is ending. For example, a start of 100 px and an end of
						// 180 px is a spread and checks every row; an end of 60 px, or an equal
						// distance, unchecks them.
						if (event.getPointerCount() == 2) {
							endDistance = getFingerDistance(event);
							if ((endDistance - startDistance) > 0) {
								adapter.setAllChecked(true);
							} else {
								adapter.setAllChecked(false);
							}
						}
						break;
				}

				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty query rebuilds the full tree from allRows.
				if (TextUtils.isEmpty(s.toString())) {
					adapter.reloadTree(allRows, "");
					footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
				} else {
					searchResults.clear();
					// The query is upper-cased, and name, py and qp are upper-cased before comparing;
					// the other fields are compared as stored.
					String search = s.toString().toUpperCase();
					for (int i = 0; i < allRows.size(); i++) {
						Row firstRow = allRows.get(i);
						// Example: typing "zh" searches for "ZH", so a row whose py is "zhangsan"
						// matches.
						if (firstRow.getValue("name").toUpperCase().contains(search) ||
								firstRow.getValue("py").toUpperCase().contains(search) ||
								firstRow.getValue("phone").contains(search) ||
								firstRow.getValue("qp").toUpperCase().contains(search) ||
								firstRow.getValue("company").contains(search) ||
								firstRow.getValue("unit").contains(search)) {
							searchResults.add(firstRow);
						}
					}
					adapter.reloadTree(searchResults, "");
					// Every match is checked as soon as the filtered tree is shown.
					adapter.setAllChecked(true);
					footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
				}
			}
		});
	}

	//加载联系人
	private void loadContacts() {

		// Created here so that the first text change finds a list to clear.
		searchResults = new ArrayList<>();

		MyApplication.baseSet.getTable("epuserlist");
		allRows = MyAppHepler.getTreeRows();//获取组织结构通讯录

	}

	//加载通讯录表
	private void loadTable() {
		// load() fills table.rows, whose size showTable uses to choose between the list and the
		// loading view.
		table = MyApplication.baseSet.getTable("epuserlist");
		table.load();
	}

	//接受传输的数据
	private void readIntentExtras() {
		Intent receiveExtras = getIntent();
		// Both booleans default to true when the caller does not set them.
		checkable = receiveExtras.getBooleanExtra("checkable", true);//是否多选，默认为true
		haveSearch = receiveExtras.getBooleanExtra("haveSearch", true);//是否显示搜索，默认为true
		//禁止选中
		macsBanSelected = receiveExtras.getStringExtra("macsBanSelcted");
		//必须选中
		macsMustSelected = receiveExtras.getStringExtra("macsMustSelcted");

		// Empty strings stand in for absent extras, so the later checks never get null.
		if (macsBanSelected == null) macsBanSelected = "";
		if (macsMustSelected == null) macsMustSelected = "";

		flag = receiveExtras.getStringExtra("flag");
		// Defaulting here keeps the later flag.equals calls from meeting null.
		if(TextUtils.isEmpty(flag))flag="0";
		if(flag.equals("1")){
			// For any other flag, mac stays null and the adapters are built with the checkable
			// flag instead.
			mac = receiveExtras.getStringExtra("mac");
		}
	}

	//初始化所有的控件
	private void initViews() {
		searchInput = (EditText) findViewById(R.id.person_search);//输入搜索的内容
		searchContainer = (LinearLayout) findViewById(R.id.search_container);//搜索的界面
		//列表footer View
		footerView = LayoutInflater.from(this).inflate(R.layout.activity_tree_lv_footer, null);
		//列表条数
		footerCount = (TextView) footerView.findViewById(R.id.tree_footer_count);
		listView = (ListView) findViewById(R.id.id_tree);//记载所有人员的List
		searchButton = (TextView) findViewById(R.id.tree_search);//搜索按钮
		bottomBar = (RelativeLayout) findViewById(R.id.bottom);//底部布局

		// Clicks go to this activity's onClick, which tells the buttons apart by view id.
		searchButton.setOnClickListener(this);
		moreButton = (ImageView) findViewById(R.id.tree_more);//层级选择按钮
		moreButton.setOnClickListener(this);
		loadingView = findViewById(R.id.loading);//正在载入视图
		//添加底部视图 不可点击
		listView.addFooterView(footerView, null, false);
		// Any flag other than "0", including "名片", gets the first back label.
		if(flag.equals("0")){
			t_back_text.setText(R.string.tree_back_text2);
		}else{
			t_back_text.setText(R.string.tree_back_text1);
		}
		//判断是从名片而来
		if(flag.equals("名片")){//隐藏确定按钮
			t_head_text.setVisibility(View.GONE);
		}else{
			t_head_text.setVisibility(View.VISIBLE);
		}
		if (haveSearch) {//是否显示搜索框，默认true
			searchContainer.setVisibility(View.VISIBLE);
		} else {
			searchContainer.setVisibility(View.GONE);
		}
	}

	//获取两指间的距离
	private float getFingerDistance(MotionEvent event) {
		// Straight-line distance between the first two pointers; fingers at (0,0) and (30,40) are
		// 50 px apart.
		return (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) +
				(event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x1234 is the request code used for SearchUserActivity in onClick, and 0x123412 the one
		// used for LevelTreectivity.
		if (requestCode == 0x1234) {
			if (resultCode == RESULT_OK) {
				// One extra slot holds the sentinel; two chosen groups give [g1, g2, "结束标志"].
				selectedKeys = new String[SearchUserAdapter.selectedGroups.size() + 1];
				for (int i = 0; i < SearchUserAdapter.selectedGroups.size(); i++) {
					selectedKeys[i] = SearchUserAdapter.selectedGroups.get(i);
				}
				selectedKeys[SearchUserAdapter.selectedGroups.size()] = "结束标志";
				// Builds through setupSelectAdapter, which also filters by
				// Shared.selectedGroupValues.
				setupSelectAdapter(table, selectedKeys);
				updateConfirmCount();
			}
		} else if (requestCode == 0x123412) {
			if (resultCode == RESULT_OK) {
				selectedKeys = new String[LevelTreectivity.selectedResult.size() + 1];
				for (int i = 0; i < LevelTreectivity.selectedResult.size(); i++) {
					// Labels become column names, so ["分公司", "部门"] gives ["company", "dep",
					// "结束标志"].
					String str = toColumnKey(LevelTreectivity.selectedResult.get(i));
					selectedKeys[i] = str;
				}
				selectedKeys[LevelTreectivity.selectedResult.size()] = "结束标志";
				// Level choices only reorder the levels and do not filter values, so the plain
				// setupAdapter is used.
				setupAdapter(table, selectedKeys);
				updateConfirmCount();
			}
		}
	}

	//更新确定的按钮
	private void updateConfirmCount() {
		// Counts leaves from TreeHelper's last non-search build, leaving out ids in the must and
		// ban lists.
		List<Row> list = TreeHelper.getCheckedRows(macsMustSelected, macsBanSelected);
		if (t_head_text != null) {
			if (list.size() > 0) {
				t_head_text.setText(getString(R.string.ensure) + "(" + list.size() + ")");
			} else {
				t_head_text.setText(getString(R.string.ensure) + "   ");
			}
		}
	}

	//转换字符串
	public String toColumnKey(String value){
		// A label not handled by the switch yields "", which then becomes an empty column key.
		String str = "";
		switch (value){
			case "总公司":
				str = "group";
				break;
			case "分公司":
				str = "company";
				break;
			case "单位":
				str = "unit";
				break;
			case "部门":
				str = "dep";
				break;
			case "性别":
				str = "sex";
				break;
			case "民族":
				str = "nation";
				break;
			case "政治面貌":
				str = "member";
				break;
		}

		return str;
	}

	//设置界面
	private void showTable(Tbl tbl) {
		// With an empty table, only the loading view is shown and no adapter is built.
		if(tbl.rows.size()==0){
			listView.setVisibility(View.GONE);
			searchContainer.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}else {
			listView.setVisibility(View.VISIBLE);
			// The head text becomes a plain text button; the trailing spaces stand where "(count)"
			// appears once people are checked.
			t_head_text.setText(getString(R.string.ensure) + "   ");
			t_head_text.setBackground(null);
			t_head_text.setTextSize(16);
			ViewGroup.LayoutParams params = t_head_text.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			t_head_text.setLayoutParams(params);
			// Default levels are group, company, unit and dep, followed by the sentinel.
			selectedKeys = new String[5];
			selectedKeys[0] = "group";
			selectedKeys[1] = "company";
			selectedKeys[2] = "unit";
			selectedKeys[3] = "dep";
			selectedKeys[4] = "结束标志";
			setupAdapter(tbl, selectedKeys);
		}
	}

	/**
	 * 设置适配器
	 *   flag为1且传入了mac时按mac构建，否则按是否多选构建
	 */
	private void setupAdapter(Tbl tbl,final String[] selectedKeys) {
		// A person-based adapter needs flag "1" and a non-empty mac; every other case falls back
		// to the checkable flag.
		if(flag.equals("1") && mac!=null && !mac.equals("")){

			adapter = new SimpleTreeAdapter(listView, this, allRows, selectedKeys, t_head_text,mac,macsMustSelected,macsBanSelected);
		}else{
			adapter = new SimpleTreeAdapter(listView, this, allRows, selectedKeys, t_head_text, checkable,macsMustSelected,macsBanSelected);
		}
		// Reads the total that the latest tree build stored in Shared.currentIndex, once the
		// adapter above has been built.
		footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
		listView.setAdapter(adapter);//加载适配器
		adapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				// Only leaves react here; a tap on a group row has already expanded or collapsed
				// it in the adapter.
				if (node.isLeaf()) {
					if(flag.equals("名片")){//发送名片广播
						Intent intent = new Intent();
						intent.setAction("Card_rowStr");
						// In name-card mode, the person's whole row string is broadcast and the
						// screen closes.
						intent.putExtra("rowStr", node.getRow().rowStr);
						sendBroadcast(intent);
						finish();
					}else{//跳转到人员详细界面
						// Looks up the full row in tbl by rowid1 and hands its rowStr to the
						// detail screen.
						Row row = UserData.findUserRow(node.getRow().getValue("rowid1") , tbl);//传入mac地址和通讯录表格
						Intent intent = new Intent(TreeActivity.this, XiangXiActivity.class);
						intent.putExtra("rowStr", row.rowStr);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 设置适配器
	 *   按搜索界面选择的分组设置适配器
	 */
	private void setupSelectAdapter(Tbl tbl,final String[] selectedKeys) {
		if(flag.equals("1") && mac!=null && !mac.equals("")){
			// This person-based constructor takes no must or ban lists.
			adapter = new SimpleTreeAdapter(listView, this, allRows, selectedKeys, t_head_text, Shared.selectedGroupValues,mac);
		}else {
			adapter = new SimpleTreeAdapter(listView, this, allRows, selectedKeys, t_head_text, Shared.selectedGroupValues, checkable, macsMustSelected,macsBanSelected);
		}
		footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
		listView.setAdapter(adapter);
		adapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				if (node.isLeaf()) {
					if(flag.equals("名片")){
						Intent intent = new Intent();
						intent.setAction("Card_rowStr");
						intent.putExtra("rowStr", node.getRow().rowStr);
						sendBroadcast(intent);
						finish();
					}else {
						Row row = UserData.findUserRow(node.getRow().getValue("rowid1"), tbl);
						Intent intent = new Intent(TreeActivity.this, XiangXiActivity.class);
						intent.putExtra("rowStr", row.rowStr);
						startActivity(intent);
					}
				}
			}
		});
	}

	//设置点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The request codes used here are the ones onActivityResult matches.
			case R.id.tree_search:
				Intent intent1 = new Intent(this, SearchUserActivity.class);
				startActivityForResult(intent1, 0x1234);
				break;
			case R.id.tree_more:
				Intent i = new Intent(this, LevelTreectivity.class);
				startActivityForResult(i, 0x123412);
				break;
			case R.id.t_head_text:
				// Each value is followed by Separator.item, so two checked people give a mac extra
				// of "m1<sep>m2<sep>", and the no and name extras line up with it in the same
				// order.
				if (flag.equals("1")) {
					StringBuilder macBuilder = new StringBuilder();
					StringBuilder noBuilder = new StringBuilder();
					StringBuilder nameBuilder = new StringBuilder();
					List<Row> list = TreeHelper.getCheckedRows(macsMustSelected, macsBanSelected);
					//拼接选中人员的数据
					for (Row row : list) {
						String mac = row.getValue("rowid1");
						String no = row.getValue("No");
						String name = row.getValue("name");

						macBuilder.append(mac).append(Separator.item);//分隔符
						noBuilder.append(no).append(Separator.item);
						nameBuilder.append(name).append(Separator.item);
					}

					Intent intent = new Intent();
					intent.putExtra("mac", macBuilder.toString());
					intent.putExtra("no", noBuilder.toString());
					intent.putExtra("name", nameBuilder.toString());
					setResult(RESULT_OK, intent);
					
				} else {//将选中的人员写入userlist
					// Otherwise the checked rows are appended to "userlist" and saved; an empty
					// selection still saves and returns RESULT_OK.
					Tbl userListTable = MyApplication.baseSet.getTable("userlist");
					List<Row> list = TreeHelper.getCheckedRows(macsMustSelected, macsBanSelected);
					if (list.size() > 0) {
						for (Row row : list) {
							userListTable.addRow(row);
						}
					}

					userListTable.save();
					setResult(RESULT_OK, new Intent());
				}
				// Both head-button branches close the screen after setting the result.
				TreeActivity.this.finish();
				break;
		}

	}
}
