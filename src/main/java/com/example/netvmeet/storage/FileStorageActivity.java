/*
 * Shows the disk usage of three fixed attachment folders under the user data directory and deletes
 * the folders the user selects. The parallel arrays filled by initData are indexed together;
 * refreshList measures each folder, sets selection states, builds one Row per non-empty folder and
 * installs a new adapter. Deletion marks matching download records in downTable, then removes the
 * files on a TaskExecutor thread; its completion callback posts message 339 to handler, which
 * clears select and refreshes the list. The select flag is shared by the select-all button, the
 * adapter's count callback and the refresh.
 */
package com.example.netvmeet.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.netvmeet.callback.VoidCallback;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.task.FileDeleteRunnerble;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.TaskExecutor;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.util.ArrayList;

/**
 * 存储文件
 */
public class FileStorageActivity extends BaseActivity {
	private ListView listView;

	/**
	 * iconIds, titles, viewTypes, fileSizes and attachDirs are parallel arrays of length 3, one
	 * slot per folder; selectStates is rebuilt with the same length by selectRefresh, so adding a
	 * folder means extending all of them.
	 */
	private int[] iconIds;
	private String[] titles;
	private String[] fileSizes;
	private String[] attachDirs;
	private ArrayList<Row> fileRows;
	private int viewTypes[];
	private int[] selectStates;
	private IconStrDelListAdapter adapter;
	private Button selAllBut;
	private RelativeLayout bottomLayout;
	private Tbl downTable;

	private ItemIndexListener deleteListener;
	private String[] deleteLabels;
	private String logTag = "FileStorageActivity";

	// 控制全选与未全选
	private boolean select = false;

	/**
	 * Created in a field initializer while the activity is built, so handleMessage runs on that
	 * thread's looper; this lets the deletion callback, which may run on a worker thread, trigger
	 * the list refresh on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 339 is sent only by the deletion callback in deleteSelFiles.
			case 339:// 文件删除完成
				select = false;// 去掉全选框状态
				refreshList();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_bottom2);
		initViews();
		// Download records live in the application-wide docSet; load runs only when the shared
		// table has no rows in memory.
		downTable = MyApplication.docSet
				.getTable("mydocdownload");
		if (downTable.rows.size() == 0) {
			downTable.load();// 先建表初始化
		}
		// initData must run before refreshList, which reads the arrays it fills.
		initData();
		refreshList();
		// The dialog labels and listener are created once and reused by each delDialog call.
		initDeleteDialog();
	}

	private void initDeleteDialog() {
		deleteLabels = new String[] { getString(R.string.delete) };
		deleteListener = new ItemIndexListener() {
			@Override
			public void onIndex(int index) {
				// The index is ignored since the menu has one entry. The toast shows as soon as
				// the delete task has been queued, before the files are gone.
				deleteSelFiles();
				Toast.makeText(FileStorageActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	private void setAdapter() {
		// Its callback sets select only when the checked count equals fileRows.size(), e.g. 2 of 2
		// shown folders; fileRows can hold fewer than 3 rows when folders are empty.
		adapter = new IconStrDelListAdapter(this, fileRows);
		listView.setAdapter(adapter);
		IntCallback call = new IntCallback() {
			@Override
			public void onCode(int num) {
				if (num == fileRows.size()) {// 全选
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

	private void initData() {
		iconIds = new int[] { R.drawable.app_oa, R.drawable.notice_inner,
				R.drawable.huiwu_inner };
		titles = new String[] { "OA", getString(R.string.fra_apply_Notice),
				getString(R.string.fra_apply_HuiWu) };
		viewTypes = new int[] { 0, 0, 0 };
		fileSizes = new String[3];
		// Paths are relative to MyApplication.userDataDir; the same strings are matched against
		// downTable's rowid1 values.
		attachDirs = new String[] { "Data/rows/OASET/attach1/",
				"Data/rows/NOTICESET/attach/", "Data/rows/MEETINGSET/attach/" };
	}

	private void initViews() {
		t_back_text.setText(R.string.storage_file);
		listView = (ListView) findViewById(R.id.listview1);
		selAllBut = (Button) findViewById(R.id.bottom_selAll);
		Button delAllBut = (Button) findViewById(R.id.bottom_del);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_con);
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
			if (select) {// 全选状态为真则点击后变成未选中
				select = false;
			} else {
				select = true;
			}
			refreshList();
			break;
		case R.id.bottom_del:// 删除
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

	private void delDialog() {
		DialogUtil.getInstance().showChoiceDialog(FileStorageActivity.this,
				"确认要删除选中微应用中的文件？", deleteLabels,
				deleteListener);
	}

	private void deleteSelFiles() {
		Row row;
		String filePath;
		ArrayList<String> filePaths = new ArrayList<String>();
		// Reads the folder from each row instead of indexing attachDirs, because empty folders are
		// skipped and row positions need not match array indices.
		for (int i = 0; i < fileRows.size(); i++) {
			row = fileRows.get(i);
			if ("1".equals(row.getValue("select"))) {
				filePath = row.getValue("filePath");
				// The delete task gets absolute paths, while markAsDeleted is given the relative
				// folder so it can match record ids.
				filePaths.add(MyApplication.userDataDir
						+ filePath);
				markAsDeleted(filePath);
			}
		}
		FileDeleteRunnerble deleteThread = new FileDeleteRunnerble(filePaths);
		deleteThread.setListener(new VoidCallback() {
			@Override
			public void onDone() {
				handler.sendEmptyMessage(339);
			}
		});
		TaskExecutor.execute(deleteThread);
	}

	private void markAsDeleted(String filePath) {
		for (Row downRow : downTable.rows) {
			// Any record whose rowid1 contains the folder path, such as one under
			// "Data/rows/OASET/attach1/", gets downloadstate "1". The table is saved once per
			// call, so once for each selected folder.
			if (downRow.getValue("rowid1").contains(filePath)) {
				downRow.setValue("downloadstate", "1");
			}
		}
		downTable.save();
	}

	private void updateSelAllText() {
		if (select) {
			selAllBut.setText("取消全选");
		} else {
			selAllBut.setText("全选");
		}
	}

	/**
	 * fileSizesRefresh and selectRefresh must run before dataRefresh, which copies fileSizes and
	 * selectStates into the rows.
	 */
	private void refreshList() {
		updateSelAllText();
		fileSizesRefresh();
		selectRefresh();
		dataRefresh();
		setAdapter();
		if (fileRows.size() == 0) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	// 获取或更新文件大小
	private void fileSizesRefresh() {
		String fileSize;
		for (int i = 0; i < attachDirs.length; i++) {
			fileSize = FileTool.getFolderSize(MyApplication.userDataDir
					+ attachDirs[i]);
			fileSizes[i] = fileSize;
		}
	}

	// 更新选中状态
	private void selectRefresh() {
		if (select) {
			selectStates = new int[] { 1, 1, 1 };
		} else {
			selectStates = new int[] { 0, 0, 0 };
		}
	}

	private void dataRefresh() {
		String fileSize;
		if (fileRows == null) {
			fileRows = new ArrayList<Row>();
		} else {
			fileRows.clear();
		}
		for (int i = 0; i < titles.length; i++) {
			fileSize = fileSizes[i];
			// Folders reported as "0B" get no row, so with one empty folder the list shows 2
			// entries.
			if ("0B".equals(fileSize)) {
				continue;
			}
			Row fileRow = new Row();
			fileRow.setValue("src", iconIds[i] + "");
			fileRow.setValue("name", titles[i]);
			fileRow.setValue("filePath", attachDirs[i]);
			fileRow.setValue("des", fileSize);
			fileRow.setValue("viewType", viewTypes[i] + "");
			fileRow.setValue("select", selectStates[i] + "");
			// Here src holds a drawable id as text; the chat storage screen fills the same row
			// fields with a searchKey in src and srcType "mac".
			fileRow.setValue("srcType", "src");
			fileRows.add(fileRow);
		}
	}

}
