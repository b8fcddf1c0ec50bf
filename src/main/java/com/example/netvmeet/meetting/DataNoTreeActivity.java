/*
 * Shows the attachments of one row as a tappable list and tracks each attachment's download in the
 * shared "mydocdownload" table. The Separator.item-joined names in fileNames are each prefixed
 * with parentPath, and that full path is both the list item's content and the key of its
 * download-table row. A tap starts a socket download or opens the finished file, depending on the
 * row's downloadstate. DownloadReceiver writes completion back into the same table and redraws the
 * list. The refresh button re-reads the row from the server by id, and a matching meeting or
 * notice broadcast rebuilds the list and sets the activity result.
 */
package com.example.netvmeet.meetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.notice.SingleNotice;
import com.example.netvmeet.oversea.VideoActivity;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.listener.GetRowListener;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class DataNoTreeActivity extends BaseActivity {
	private ListView listView;
	private DownloadReceiver receiver;
	private AttachAdapter adapter;
	private List<SingleNotice> notices;
	private String parentPath;
	/**
	 * Keyed by the full attachment path (parentPath + "/" + name); only the "downloadstate" field
	 * is read and written here.
	 */
	private Tbl downloadTable;
	/**
	 * Attachment names joined with Separator.item; it is replaced whenever a newer row arrives
	 * from the server or a broadcast.
	 */
	private String fileNames;// 文件名列表

	private int pathType;// 路径类型
	private PathType pathTypeValue = PathType.pub;

	private String searchContent;
	private String flag;
	private String rowId;// 行id，用来匹配广播中收到的行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Order matters: registerReceiver3 reads flag, so the extras must be read first, and
		// showFiles binds to listView, so initViews must run before it.
		readIntentExtras();
		initViews();
		registerReceiver3();
		loadDownloadTable();
		showFiles(fileNames, false);
	}

	/**
	 * Storage is read only when the shared table has no rows in memory, so rows other screens
	 * already loaded are reused as they are.
	 */
	private void loadDownloadTable() {
		downloadTable = MyApplication.docSet.getTable("mydocdownload");
		if (downloadTable.rows.size() == 0) {
			downloadTable.load();
		}
	}

	/**
	 * Rebuilds notices in place rather than replacing the list, because the adapter keeps a
	 * reference to it. For example, fileNameStr "a.pdf" + Separator.item + "b.mp4" with parentPath
	 * "/docs" gives items "/docs/a.pdf" and "/docs/b.mp4". When isRefresh is true,
	 * ServiceHelper.downloadFile is also called for each path.
	 */
	private void showFiles(String fileNameStr, boolean isRefresh) {
		if (notices == null) {
			notices = new ArrayList<SingleNotice>();
		} else {
			notices.clear();
		}
		if (!TextUtils.isEmpty(fileNameStr)) {// 判断当前的是否好有附件
			String[] names = fileNameStr.split(Separator.item);
			for (String fileName : names) {
				if (!TextUtils.isEmpty(fileName)) {
					SingleNotice notice = new SingleNotice();
					notice.setNoticeId(0);
					notice.setTitle(fileName);
					String content = parentPath + "/" + fileName;
					notice.setContent(content);
					notices.add(notice);
					if (isRefresh) {
						ServiceHelper.downloadFile(content, pathType);
					}
				}
			}
		}
		bindList();
	}

	/**
	 * The adapter and click listener are created on the first call only; later calls just redraw
	 * the already refilled list.
	 */
	private void bindList() {
		if (adapter == null) {
			adapter = new AttachAdapter(this, notices);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SingleNotice notice = notices.get(position);
					// showFiles always sets id 0, so every item built here is handled as an
					// attachment.
					if (notice.getNoticeId() == 0) {// 表示附件
						String content = notice.getContent();
						String title = notice.getTitle();
						// Only states "1" and "4" start a download. The row is switched to "2" and
						// saved before the network check so the list shows it at once, then
						// restored to oldState if there is no network.
						if (downloadTable.rowMap.get(content)
								.getValue("downloadstate").equals("1")
								|| downloadTable.rowMap.get(content)
										.getValue("downloadstate").equals("4")) {
							String oldState = downloadTable.rowMap.get(content)
									.getValue("downloadstate");
							downloadTable.rowMap.get(content)
									.setValue("downloadstate", "2");
							downloadTable.save();
							adapter.notifyDataSetChanged();
							if (NetTools.isNetworkAvailable(DataNoTreeActivity.this)) {
								// Office and PDF files are fetched as a directory named content +
								// ".vPdf". The getfiledirSucess handler strips ".vPdf" to find the
								// row again, so the suffix must match in both places.
								if (title.endsWith(".ppt")
										|| title.endsWith(".pptx")
										|| title.endsWith(".pdf")
										|| title.endsWith(".doc")
										|| title.endsWith(".docx")
										|| title.endsWith(".xlsx")
										|| title.endsWith(".xls")) {
									SocketUtil
											.downloadDirectory(new GetFileInfo(
													null,
													(content + ".vPdf"),
													MyApplication.userDataDir,
													null,
													MyApplication.socketObj
															.getHost(),
													MyApplication.socketObj
															.getPort(),
													1,
													pathType,
													MyApplication.socketObj));
								} else {
									// Drops the file name from the path to get its folder. For
									// example, "/docs/notes.txt" with title "notes.txt" gives
									// "/docs/", and the file is saved under
									// MyApplication.userDataDir + "/docs/".
									String nodePath = content.replace(title,
											"");
									SocketUtil
											.downloadFile(new GetFileInfo(
													title,
													nodePath,
													"",
													MyApplication.userDataDir
															+ nodePath,
													MyApplication.socketObj
															.getHost(),
													MyApplication.socketObj
															.getPort(),
													1,
													pathType,
													MyApplication.socketObj),
													null);
								}

							} else {
								downloadTable.rowMap.get(content)
										.setValue("downloadstate", oldState);
								downloadTable.save();
								adapter.notifyDataSetChanged();
								Toast.makeText(DataNoTreeActivity.this,
										getString(R.string.net_No_internet),
										Toast.LENGTH_SHORT).show();
							}
						} else if (downloadTable.rowMap.get(content)
								.getValue("downloadstate").equals("3")) {
							if (title.endsWith(".ppt") || title.endsWith(".pptx")
									|| title.endsWith(".pdf") || title.endsWith(".doc")
									|| title.endsWith(".docx") || title.endsWith(".xlsx")
									|| title.endsWith(".xls")) {// 加载已下载的
								Intent it = new Intent(DataNoTreeActivity.this,
										ScrawlActivityPerPage2.class);
								it.putExtra("InfoType", "vpdf");
								String path = content + ".vPdf";
								it.putExtra("path", path);
								it.putExtra("flag", "VpdfActivity");
								startActivity(it);
							} else if (title.endsWith(".mp4")) {
								Intent mintent = new Intent(
										DataNoTreeActivity.this,
										VideoActivity.class);
								mintent.putExtra("path",
										MyApplication.userDataDir + content);
								startActivity(mintent);
							}
						}
					}
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * pathType falls back to the public path type when the extra is absent; pathTypeValue is the
	 * enum form that refreshFromServer sends.
	 */
	private void readIntentExtras() {
		Intent mIntent = getIntent();
		String backName = mIntent.getStringExtra("back_text");
		fileNames = mIntent.getStringExtra("fileNames");
		parentPath = mIntent.getStringExtra("fileParantPath");
		pathType = mIntent.getIntExtra("pathType", PathType.pub.value());
		searchContent = mIntent.getStringExtra("searchContent");
		flag = mIntent.getStringExtra("flag");
		rowId = mIntent.getStringExtra("rowid1");
		pathTypeValue = PathType.getPathType(pathType);
		t_back_text.setText(backName);

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview1);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The icon spins for 500 ms, and the request starts after the same delay. The listener is
		// detached when the request starts and is attached again only in onGetRow or in the
		// offline branch.
		case R.id.t_head:
			t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					t_head.setOnClickListener(null);
					refreshFromServer();
				}
			}, 500);
			break;
		}
	}

	private void refreshFromServer() {
		if (NetTools.isNetworkAvailable(this)) {// 从服务器上获取最新的行
			// Removes the "rowid1" + Separator.keyValue prefix so only the id is sent with
			// GetRowById. For example, "rowid1" + keyValue + "123" becomes "123".
			String srhStr = searchContent.replace("rowid1" + Separator.keyValue, "");
			SocketUtil.requestData(new GetDataInfo(srhStr, InfoType.GetRowById,
					pathTypeValue, MyApplication.socketObj.getHost(),
					MyApplication.socketObj.getPort(), MyApplication.socketObj,
					new GetRowListener() {

						@Override
						public void onGetRow(Row row) {
							t_head.setOnClickListener(DataNoTreeActivity.this);
							// A null row empties the list; an empty name string with isRefresh
							// true triggers no downloads.
							if (row != null) {
								fileNames = row.getValue("attachment");
								showFiles(fileNames, true);
							} else {
								showFiles("", true);
							}
						}

					}));

		} else {// 网络未链接的情况下
			// Offline: the button is made clickable again and the list is redrawn from the cached
			// fileNames without downloading.
			t_head.setOnClickListener(this);
			showFiles(fileNames, false);
		}
	}

	/**
	 * The three socket actions are always listened for; flag adds just one row-update action. On
	 * API 33 and above a dynamic receiver takes an export flag, and RECEIVER_NOT_EXPORTED limits
	 * it to broadcasts from this app.
	 */
	private void registerReceiver3() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
		filter.addAction("iHN.chng.com.cn.socket_updateDirDetail");
		filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");

		if ("meeting".equals(flag)) {
			filter.addAction("iHN.chng.com.cn.huiwu");
		} else if ("notice".equals(flag)) {
			filter.addAction("iHN.chng.com.cn.notice");
		}
		receiver = new DownloadReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate, so the receiver does not
		// outlive the activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Runs on the main thread, so it can update downloadTable and the adapter directly; each
	 * download action acts only when the key is already in the table.
	 */
	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)) {
				String dirName = intent.getStringExtra("dirName");
				// Only ".vPdf" directories are handled. Removing the suffix gives back the row key
				// used in the click handler.
				if (dirName.endsWith(".vPdf")) {
					String content = dirName.replace(".vPdf", "");// 下载完的文件
					if (downloadTable.rowMap.containsKey(content)) {// 判断表中是否有这条数据
						downloadTable.rowMap.get(content).setValue("downloadstate",
								"3");
						downloadTable.save();// 更新表字段
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("iHN.chng.com.cn.socket_updateDirDetail".equals(action)) {
				// Only redraws the list; no download state is changed for this action.
				String dirName = intent.getStringExtra("dirName");
				if (downloadTable.rowMap.containsKey(dirName)) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("iHN.chng.com.cn.socket_getfileSuccess"
					.equals(action)) {// 下载完成
				// The node-path extra must equal a download-table key for the state to become "3";
				// the toast is shown either way.
				String success = intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
				String tablekey = intent.getStringExtra("iHN.chng.com.cn.DOWNLOAE_FILE_NODEPATH");
				Toast.makeText(DataNoTreeActivity.this, success + " 下载完成", Toast.LENGTH_SHORT).show();
				if (downloadTable.rowMap.containsKey(tablekey)) {
					downloadTable.rowMap.get(tablekey).setValue("downloadstate", "3");
					downloadTable.save();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("iHN.chng.com.cn.huiwu".equals(action)) {
				handleRowBroadcast("meeting", "huiwu", intent);
			} else if ("iHN.chng.com.cn.notice".equals(action)) {
				handleRowBroadcast("notice", "notice", intent);
			}

		}
	}

	/**
	 * The result is only staged here; the previous screen receives the row, marked read, when this
	 * activity finishes.
	 */
	private void returnResult(Row row) {// 将更新后的行作为结果返回上一级页面
		row.setValue("isread", "1");
		Intent intent = new Intent();
		intent.putExtra("rowStr", row.rowStr);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Acts only when the broadcast type matches this screen's flag and the row's rowid1 equals the
	 * id given at launch; any other row is ignored.
	 */
	private void handleRowBroadcast(String flag2, String key, Intent intent) {
		if (flag2.equals(flag)) {
			String rowStr = intent.getStringExtra(key);
			Row row = new Row(rowStr);
			String rowid1 = row.getValue("rowid1");
			if (rowid1.equals(rowId)) {//找到对应的行
				fileNames = row.getValue("attachment");
				showFiles(fileNames, false);
				returnResult(row);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
