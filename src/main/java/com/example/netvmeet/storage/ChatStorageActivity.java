/*
 * Lists stored chat history grouped by each chat row's searchKey value, showing one entry per
 * group with its name and total byte size, and deletes the groups the user selects. Every change
 * goes through refreshList, which updates the select-all button text, rebuilds keyMap, keyBodyMap
 * and rows from chatTable, and then installs a new adapter over rows. The select flag is shared by
 * the select-all button, the adapter's count callback and the delete path, where it chooses
 * between wiping both tables and deleting only the checked groups. delAll relies on keyMap having
 * been built by the same dataRefresh that produced rows.
 */
package com.example.netvmeet.storage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.IconStrDelListAdapter;
import com.example.netvmeet.callback.ItemIndexListener;
import com.example.netvmeet.callback.IntCallback;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DialogUtil;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天记录存储
 */
public class ChatStorageActivity extends BaseActivity {
	private ListView listView;
	private IconStrDelListAdapter adapter;
	private ArrayList<Row> rows;
	/**
	 * True while every list entry counts as selected; dataRefresh copies it into each row's select
	 * value and delAll treats it as delete-everything.
	 */
	private boolean select;
	/**
	 * chatTable holds the individual chat rows grouped by searchKey; msgTable holds the
	 * recent-list rows looked up by the same key when a group is deleted.
	 */
	private Tbl msgTable, chatTable;
	private Button selAllBut;
	private RelativeLayout bottomLayout;

	private String[] dialogMenus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_bottom2);
		select = false;
		initViews();
		// Both tables come from the application-wide msgSet; load is only called when the
		// in-memory table has no rows, so a table already filled elsewhere is reused as is.
		chatTable = MyApplication.msgSet
				.getTable(MsgData.msgListTable);
		if (chatTable.rows.size() == 0) {
			chatTable.load();// 先建表初始化
		}
		msgTable = MyApplication.msgSet
				.getTable(MsgData.recentListTable);
		if (msgTable.rows.size() == 0) {
			msgTable.load();// 先建表初始化
		}
		// A single-entry menu, so whichever index the dialog reports, the listener in delDialog
		// deletes.
		dialogMenus = new String[] { getString(R.string.delete) };
		refreshList();
	}

	/**
	 * A fresh adapter is created on each refresh over the rebuilt rows list. Its callback receives
	 * a count and sets select only when that count equals rows.size(), e.g. 3 of 3 checked turns
	 * the button to cancel-all, 2 of 3 turns it back to select-all.
	 */
	private void setAdapter() {
		adapter = new IconStrDelListAdapter(this, rows);
		listView.setAdapter(adapter);
		IntCallback call = new IntCallback() {
			@Override
			public void onCode(int num) {
				if (num == rows.size()) {// 全选
					select = true;
					updateSelAllText();
				} else {
					select = false;
					updateSelAllText();
				}
			}
		};
		adapter.setListener(call);
	}

	/**
	 * Built by dataRefresh: keyMap maps each searchKey to its chat rows for deletion, keyBodyMap
	 * to the concatenated row text used to size the group.
	 */
	private HashMap<String, ArrayList<Row>> keyMap;
	private HashMap<String, StringBuilder> keyBodyMap;

	private void dataRefresh() {
		if (keyMap == null) {
			keyMap = new HashMap<String, ArrayList<Row>>();
		} else {
			keyMap.clear();
		}
		if (keyBodyMap == null) {
			keyBodyMap = new HashMap<String, StringBuilder>();
		} else {
			keyBodyMap.clear();
		}
		ArrayList<Row> btlist;
		StringBuilder bandBody;
		String key_id;
		// The first row of a key creates both the list and the builder together, so the two maps
		// always hold the same keys.
		for (Row row : chatTable.rows) {
			key_id = row.getValue("searchKey");
			btlist = keyMap.get(key_id);
			bandBody = keyBodyMap.get(key_id);
			if (btlist == null) {
				btlist = new ArrayList<Row>();
				bandBody = new StringBuilder();
				keyMap.put(key_id, btlist);
				keyBodyMap.put(key_id, bandBody);
			}
			btlist.add(row);
			bandBody.append(row.rowStr).append(Separator.row);
		}
		if (rows == null) {
			rows = new ArrayList<Row>();
		} else {
			rows.clear();
		}
		String mac;
		StringBuilder body;
		int clen = 0;
		// Entries follow HashMap iteration order, so the list order is not the table order. Each
		// summary row's src is the searchKey, which delAll uses to find the group again.
		for (Map.Entry<String, StringBuilder> item : keyBodyMap.entrySet()) {
			mac = item.getKey();
			body = item.getValue();
			Row clubRow = new Row();
			clubRow.setValue("src", mac);
			String name = DataTool.getNamesFromMacs(mac, this.getString(R.string.myApp_unknown_name));
			clubRow.setValue("name", name);
			// Size is the byte length, in the platform default charset, of each row's rowStr
			// followed by one Separator.row; e.g. rowStr values "ab" and "cde" with a separator
			// that encodes as one byte give 2+1+3+1 = 7 bytes.
			clen = body.toString().getBytes().length;
			clubRow.setValue("des", FileTool.formatBytes(clen));
			clubRow.setValue("viewType", "0");
			clubRow.setValue("srcType", "mac"); // src为mac地址
			// Rebuilding with select true is how the select-all button checks every entry; false
			// unchecks them all.
			if (select) {
				clubRow.setValue("select", "1"); // 把list中的全部设置为选中状态
			} else {
				clubRow.setValue("select", "0");
			}
			rows.add(clubRow);
		}
	}

	private void initViews() {
		t_back_text.setText(R.string.storage_chat);
		listView = (ListView) findViewById(R.id.listview1);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_con);
		selAllBut = (Button) findViewById(R.id.bottom_selAll);
		Button delAllBut = (Button) findViewById(R.id.bottom_del);
		TextView emptyTv = (TextView) findViewById(R.id.empty_tv);
		listView.setEmptyView(emptyTv);
		selAllBut.setOnClickListener(this);
		delAllBut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bottom_selAll:// 全选
			// Toggles the flag and rebuilds the whole list so every row picks up the new select
			// value.
			if (select) {// 全选状态为真则点击后变成未选中
				select = false;
			} else {
				select = true;
			}
			refreshList();
			break;
		case R.id.bottom_del:// 删除
			// The count comes from the adapter installed by the last refresh.
			if (adapter.getSelectedCount() <= 0) {// 选择框中已无可删除的项
				Toast.makeText(this, "请先选择删除项", Toast.LENGTH_SHORT).show();
			} else {
				delDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 删除对话框
	 */
	private void delDialog() {
		ItemIndexListener listener = new ItemIndexListener() {
			@Override
			public void onIndex(int index) {
				// Passes the current select flag, so a fully selected list is wiped in one step
				// instead of group by group.
				delAll(select);
				Toast.makeText(ChatStorageActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
			}
		};
		DialogUtil.getInstance().showChoiceDialog(
				ChatStorageActivity.this,
				"删除后不可恢复，确认要删除选中的聊天记录？",
				dialogMenus, listener);
	}

	/**
	 * 删除全部
	 * 
	 * @param all
	 *            true全选后直接制空列表
	 */
	private void delAll(boolean all) {
		// Clearing both rowMap and rows keeps each table's lookup map and list in step; the whole
		// recent-list table is emptied, not only entries matching a shown group.
		if (all) {
			chatTable.rowMap.clear();
			chatTable.rows.clear();
			msgTable.rowMap.clear();
			msgTable.rows.clear();
		} else {
			Row row, rleft;
			ArrayList<Row> btlist;
			String src;
			int i, len = rows.size();
			// For each checked entry, the group's chat rows are removed and the recent-list row
			// with the same key, if any, is cleared.
			for (i = 0; i < len; i++) {
				row = rows.get(i);
				if ("1".equals(row.getValue("select"))) {
					src = row.getValue("src");
					btlist = keyMap.get(src);
					chatTable.deleteRows(btlist);
					rleft = msgTable.rowMap.get(src);
					if (rleft != null) {
						rleft.clear();
					}
				}
			}
		}
		// Both tables are saved on either path; select is then reset so the rebuilt list starts
		// unchecked.
		chatTable.save();
		msgTable.save();
		select = false;// 去掉全选框状态
		refreshList();
	}

	private void updateSelAllText() {
		if (select) {
			selAllBut.setText("取消全选");
		} else {
			selAllBut.setText("全选");
		}
	}

	/**
	 * updateSelAllText runs first so the button reflects select, and setAdapter must follow
	 * dataRefresh because the adapter wraps rows. The bottom bar is hidden once the list is empty.
	 */
	private void refreshList() {
		updateSelAllText();
		dataRefresh();
		setAdapter();
		if (rows.size() == 0) {
			bottomLayout.setVisibility(View.GONE);
		}
	}
}
