/*
 * Lists the contacts from the "userlist" table, sorted by name, with a header of entry rows, a
 * footer showing the contact count and an alphabet bar for quick scrolling. Typing in the search
 * box filters the HrObj employees through TreeHelper and replaces the adapter with the matches.
 * Clearing the box restores the last sorted list kept in filterlist. Receivers registered in
 * onActivityCreated rebuild the list when the user list changes and show or hide the registration
 * entry when the role changes; the entry rows open chat, friend, enterprise-tree and registration
 * screens.
 */
package com.example.netvmeet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.NewTreeActivity.HrObj;
import com.example.netvmeet.NewTreeActivity.NewTreeActivity;
import com.example.netvmeet.NewTreeActivity.TreeHelper;
import com.example.netvmeet.NewTreeActivity.node;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.AddUserActivity;
import com.example.netvmeet.activity.EpGroupChatActivity;
import com.example.netvmeet.activity.QunliaoActivity;
import com.example.netvmeet.adpter.ContactListAdapter;
import com.example.netvmeet.cloudstree.TreeRegActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.QuickAlphabeticBar;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录页面的Fragment
 */
public class ContactsFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private View rootView;
	/**
	 * Loaded from storage in createView only when it has no rows in memory; refreshList rereads
	 * its rows and does not load it again.
	 */
	private Tbl tb;// 获取userlist表中的值
	private ListView listView;
	private QuickAlphabeticBar quickBar;
	private ContactListAdapter adapter;
	private IntentFilter filter;
	private RelativeLayout regNum;// 注册号白色条
	private View regNumDivider;// 注册号灰色的条
	private boolean visible = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered after onCreateView has built every view the receiver touches, and
		// unregistered in onDestroyView.
		filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_userlist");
		filter.addAction("iHN.chng.com.cn.Action_update_rowMeRole");

		activity.registerReceiver(receiver, filter);

	}

	// 收到用户列表或角色更新的广播时刷新界面
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals("iHN.chng.com.cn.socket_userlist")) {
				refreshList();
			} else if (action
					.equals("iHN.chng.com.cn.Action_update_rowMeRole")) {
				updatePermissionViews();
			}
		}
	};
	private final String tag = "ContactsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createView();
	}

	private View createView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_contacts, null);
		listView = (ListView) rootView.findViewById(R.id.contact_list);
		// The search field is declared further down with the other search state.
		searchEdit = (EditText) rootView.findViewById(R.id.person_search);// 搜索

		// 添加头
		View header = LayoutInflater.from(activity).inflate(R.layout.itemlv,
				null);
		listView.addHeaderView(header);

		// 添加脚--------显示多少人
		countText = new TextView(getActivity());
		countText.setTextColor(Color.rgb(140, 140, 140));
		countText.setTextSize(16.5f);
		countText.setBackgroundColor(Color.rgb(239, 235, 239));
		countText.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// The height of 110 is given in pixels, as AbsListView.LayoutParams expects.
		AbsListView.LayoutParams countTextLp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 110);
		countText.setLayoutParams(countTextLp);
		listView.addFooterView(countText);

		quickBar = (QuickAlphabeticBar) rootView
				.findViewById(R.id.fast_scroller);
		RelativeLayout newfriends = (RelativeLayout) rootView
				.findViewById(R.id.re_newfriends);
		// Only chatRoom is kept in a field; the other entry rows are needed just long enough to
		// attach click listeners.
		chatRoom = rootView.findViewById(R.id.re_chatroom);
		RelativeLayout ep_chatroom = (RelativeLayout) rootView
				.findViewById(R.id.re_ep_chatroom);// 企业聊天室
		RelativeLayout chatroom9 = (RelativeLayout) rootView
				.findViewById(R.id.re_chatroom9);
		RelativeLayout enterPrise = (RelativeLayout) rootView
				.findViewById(R.id.re_enterprise);
		regNum = (RelativeLayout) rootView.findViewById(R.id.re_regNum);// 注册号
		regNumDivider = rootView.findViewById(R.id.regNum_divider);// 注册号灰色线
		// Needs regNum and regNumDivider, which are looked up just above. It runs again whenever the
		// role-update broadcast arrives.
		updatePermissionViews();
		// --------监听相关-----------
		newfriends.setOnClickListener(this);
		ep_chatroom.setOnClickListener(this);
		chatRoom.setOnClickListener(this);
		enterPrise.setOnClickListener(this);
		regNum.setOnClickListener(this);
		chatroom9.setOnClickListener(this);
		// --------逻辑相关-----------
		tb = MyApplication.baseSet.getTable("userlist");
		if (tb.rows.size() == 0)
			tb.load();
		// refreshList must run before bindSearch, because clearing the search reads filterlist and
		// refreshList is what sets it.
		refreshList();
		bindSearch();
		return rootView;
	}

	// 角色含有权限时才显示注册号入口
	private void updatePermissionViews() {
		// The registration row and its divider appear only when the current user's row exists and
		// its role text contains "权限" anywhere in it; otherwise both are hidden.
		if (MyApplication.getRow != null
				&& MyApplication.getRow.getValue("role").contains("权限")) {
			regNumDivider.setVisibility(View.VISIBLE);
			regNum.setVisibility(View.VISIBLE);
		}

		else {
			regNumDivider.setVisibility(View.GONE);
			regNum.setVisibility(View.GONE);
		}
	}

	// ======================================================

	private EditText searchEdit;
	private View chatRoom;// 联系人上方第一个
	private TextView countText;
	private String searchText;
	private List<node> nodes = new ArrayList<>();
	/**
	 * Reused for each search and cleared before new matches are added.
	 */
	private List<Row> searchResults = new ArrayList<>();// 搜索结果
	/**
	 * The latest full sorted list, restored when the search box is cleared.
	 */
	private List<Row> filterlist;

	// 初始化搜索
	private void bindSearch() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The text is trimmed, so input that is only spaces counts as empty and restores
				// the full list; toString never returns null.
				searchText = searchEdit.getText().toString().trim();
				if (searchText != null && !searchText.equals("")) {
					// 搜索框内的数据不为空时执行搜索

					List<HrObj> list = TreeHelper.filterEmployees(
							HrObj.instances, searchText);
					searchResults.clear();
					// Both branches build the same adapter, so no matches gives an empty list with
					// a count of "0".
					if (list.size() > 0) {
						if (list.size() > 0) {
							for (HrObj obj : list) {
								// Each matching employee is turned into a Row so
								// ContactListAdapter can show it like a userlist row.
								Row row = TreeHelper.toRow(obj);
								searchResults.add(row);
							}
						}

						adapter = new ContactListAdapter(activity,
								searchResults, false, null);
						listView.setAdapter(adapter);
						countText.setText(
								searchResults.size()
										+ getString(R.string.tree_num_contacts));
						adapter.notifyDataSetChanged();
					} else {
						adapter = new ContactListAdapter(activity,
								searchResults, false, null);
						listView.setAdapter(adapter);
						countText.setText(
								searchResults.size()
										+ getString(R.string.tree_num_contacts));
						adapter.notifyDataSetChanged();
					}
				} else {// 如果搜索框中的数据为空时执行恢复成以前的值
					// When restoring, the alphabet bar is bound again to the list with the new
					// adapter; searches do not rebind it.
					searchResults.clear();
					adapter = new ContactListAdapter(activity, filterlist,
							false, null);
					listView.setAdapter(adapter);
					countText.setText(filterlist.size()
							+ getString(R.string.tree_num_contacts));
					quickBar.initFromView(rootView, listView);
					quickBar.invalidate();
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.re_chatroom:
			startActivity(new Intent(activity, QunliaoActivity.class));
			break;
		// 企业聊天室
		case R.id.re_ep_chatroom:
			startActivity(new Intent(activity, EpGroupChatActivity.class));

			break;
		// 新的朋友
		case R.id.re_newfriends:
			// The request codes used here are matched in onActivityResult to rebuild the list when
			// the screen returns.
			startActivityForResult(new Intent(activity, AddUserActivity.class),
					0x1234);
			break;
		case R.id.re_enterprise:
			startActivityForResult(new Intent(activity, NewTreeActivity.class),
					0x1233);
			break;
		case R.id.re_regNum:
			// 跳转企业注册
			startActivity(new Intent(activity, TreeRegActivity.class));
			break;
		case R.id.re_chatroom9:
			// 即时通讯
			Intent intent = new Intent();
			intent.setAction("com.fentara.wake");
			startActivity(intent);
			break;

		}
	}

	// 回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data intent is ignored, even when it is RESULT_OK.
		if (data == null)
			return;
		// Both screens lead to refreshList, which re-sorts tb.rows as they are in memory without
		// reloading the table.
		if (requestCode == 0x1234 && resultCode == Activity.RESULT_OK) {
			// 重新加载列表数据
			refreshList();
		}
		if (requestCode == 0x1233 && resultCode == Activity.RESULT_OK) {

			// 重新加载列表数据
			refreshList();
		}
	}

	// 单独写刷列表方法
	private void refreshList() {
		// sortByName returns a new list, so the order of tb.rows is left unchanged.
		filterlist = sortByName(tb.rows);
		adapter = new ContactListAdapter(activity, filterlist, false, null);
		listView.setAdapter(adapter);
		countText.setText(filterlist.size()
				+ getString(R.string.tree_num_contacts));
		quickBar.initFromView(rootView, listView);
		quickBar.invalidate();
	}

	// 利用比较器排序
	public static List<Row> sortByName(List<Row> list) {
		// 重新写compare方法
		Comparator<Object> byName = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareRows((Row) o1, (Row) o2);
			}

			public int compareRows(Row row1, Row row2) {
				return row1.getValue("name").compareTo(row2.getValue("name"));// 名字升序排序
			}
		};
		List<Row> sorted = new ArrayList<>(list);
		// Collections.sort is stable, so rows with equal names keep their order from the table.
		Collections.sort(sorted, byName);
		return sorted;
	}


	@Override
	public void onDestroyView() {

		super.onDestroyView();
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}

	}

	// 当这个fragment为用户可视时调用

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// 可见
			visible = true;

		}

	}
}
