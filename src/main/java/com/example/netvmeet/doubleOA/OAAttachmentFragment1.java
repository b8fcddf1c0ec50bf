/*
 * Lists the attachments of one OA item and downloads or opens them when tapped. onCreate parses
 * the attachment string from the arguments into rows. onCreateView then loads the tables,
 * registers a file-event receiver and binds the adapter. A tap opens the viewer if the file is
 * already in MyApplication.photoCache; otherwise it starts a background login and download whose
 * result returns through messageHandler. MyApplication.readMap, keyed by id, "_" and file name,
 * tracks each item's download state across these steps: "ing" while fetching, "false" after a
 * failed fetch, and removed when no download was tried.
 */
package com.example.netvmeet.doubleOA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.oldOA.FileShowBean;
import com.example.netvmeet.oldOA.NetUtil;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.oldOA.adapter.OAAttachAdapter2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;

public class OAAttachmentFragment1 extends Fragment {
	/**
	 * Rows parsed from the "attachments" argument, shared with the adapter.
	 */
	private ArrayList<Row> attachments;
	private OAAttachAdapter2 attachAdapter;
	private ListView attachListView;
	private Row sessionRow;
	private Row rowOAList;
	private FileActionReceiver receiver;
	private Tbl downloadTable;
	private String logTag = "OAAttachmentFragment";
	private Intent openIntent;
	/**
	 * readMap key of the item last tapped, in the form id_fileName.
	 */
	private String pendingKey;
	private String rowid;
	private NetAndData netAndData;
	private TextView textView;
	/**
	 * Counts failed downloads to choose the retry dialog's wording; reset in onDestroyView.
	 */
	private int retryCount = 0; // 重试次数
	private Tbl oalistTable;
	private String suffix="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must hold "attachments", "rowid1" and "rowOAListStr". rowid must be set
		// before parseAttachments, because it goes into each image path.
		Bundle arguments = getArguments();
		String str = arguments.getString("attachments");
		rowid = arguments.getString("rowid1");
		String rowOAListStr = arguments.getString("rowOAListStr");
		rowOAList = new Row(rowOAListStr);
		parseAttachments(str);
		netAndData = new NetAndData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_listview, null);
		attachListView = (ListView) view.findViewById(R.id.listview1);
		textView = (TextView) view.findViewById(R.id.text);

		// initTables runs before setupAdapter, and so before any download can start, because
		// downloads read sessionRow.
		initTables();
		registerFileReceiver();
		setupAdapter();
		return view;
	}

	private void initTables() {
		downloadTable = MyApplication.docSet.getTable("mydocdownload");
		// The download table is loaded only when empty, while oalist and oasession are reloaded
		// each time the view is created.
		if (downloadTable.rows.size() == 0)
			downloadTable.load();

		oalistTable = MyApplication.oaSet1.getTable("oalist");
		oalistTable.load();
		Tbl sessionTbl = MyApplication.oaSet1.getTable("oasession");
		sessionTbl.load();
		// The session row is keyed by this device's mac address and may be null; the download
		// request then carries no "No" value.
		sessionRow = sessionTbl.rowMap.get(MyApplication.macAddress);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
	}

	private void registerFileReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess_Dispatch");
		filter.addAction("iHN.chng.com.cn.socket_updateDirDetail");
		// Any earlier receiver is unregistered first, so a recreated view does not leave two
		// receivers registered.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		receiver = new FileActionReceiver();
		getActivity().registerReceiver(receiver, filter);
	}

	private void setupAdapter() {
		attachAdapter = new OAAttachAdapter2(getActivity(), rowOAList,
				attachments);
		attachListView.setAdapter(attachAdapter);
		attachAdapter.setListener(new RowSelectListener() {
			@Override
			public void onRowSelected(Row row) {
				boolean isNetWorkAvailable = NetUtil
						.isNetworkAvailable(getActivity());
				String weboffice = rowOAList.getValue("weboffice");
				String fileName = row.getValue("fileName");
				String id = row.getValue("id");
				String db = row.getValue("db");
				String directory = MyApplication.filePathApp + id;
				// An attachment counts as downloaded once fetchAndCache has put it in photoCache
				// under directory + fileName.
				boolean  fileExists = MyApplication.photoCache.containsKey(directory + fileName);
				// 先检查本地是否已下载
				if (fileExists) {
					openIntent = new Intent(getActivity(),
							AttachImageActivity.class);
					openIntent.putExtra("fileName", fileName);
					openIntent.putExtra("type", "OA");
					openIntent.putExtra("dbName", directory);
				    openIntent.putExtra("id", id);
					openIntent.putExtra("weboffice", weboffice);
					openIntent.putExtra("isHtml", false);
					getActivity().startActivity(openIntent);
					return;
				} else {
					// For id 42 and file a.doc the key is "42_a.doc".
					pendingKey = id + "_" + fileName;
					// An existing key blocks a new download, and only the value "ing" shows the
					// in-progress toast.
					if (MyApplication.readMap.containsKey(pendingKey)) {
						String string = MyApplication.readMap
								.get(pendingKey);
						if (string.equals("ing")) {
							if (fileExists) {
								openIntent = new Intent(getActivity(),
										AttachImageActivity.class);
								openIntent.putExtra("fileName", fileName);
								openIntent.putExtra("type", "OA");
								openIntent.putExtra("dbName", directory);
								openIntent.putExtra("id", id);
								openIntent.putExtra("isHtml", false);
								openIntent.putExtra("weboffice", weboffice);
								getActivity().startActivity(openIntent);
							}
							Toast.makeText(getContext(), "文件获取中...",
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						// 检查网络
						if (isNetWorkAvailable) {
							// The key is marked before the thread starts, so a second tap during
							// the download takes the branch above.
							MyApplication.readMap.put(pendingKey, "ing");
							Toast.makeText(getContext(), "文件获取中...",
									Toast.LENGTH_SHORT).show();
							downloadAttachment(fileName, weboffice, db, id,
									directory);
						} else {
							Toast.makeText(getContext(),
									"当前网络不可用，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			}
		});
	}

	private void parseAttachments(String str) {
		if (attachments == null)
			attachments = new ArrayList<Row>();
		else
			attachments.clear();
		if (TextUtils.isEmpty(str))
			return;
		// For example, the item "1_dbA_42_my_file.doc_2048" gives sortId 1, db dbA, id 42,
		// fileName "my_file.doc" and fileSize 2048. Underscores inside the name are rejoined, and
		// items with fewer than five parts are skipped.
		String[] list = str.split(Separator.item);
		for (String item : list) {
			String[] arr = item.split("_");
			if (arr.length < 5)
				continue;

			Row row = new Row();
			row.setValue("sortId", arr[0]);
			row.setValue("db", arr[1]);
			row.setValue("id", arr[2]);
			String name = arr[3];
			for (int i = 4; i < arr.length - 1; i++) {
				name = name + "_" + arr[i];
			}
			row.setValue("fileName", name);
			row.setValue("fileSize", arr[arr.length - 1]);
			row.setValue("imgagePath", "Data/Rows/OASET1/attach1/" + rowid + "/" + name);
			attachments.add(row);
		}
	}

	private void showRetryDialog(final Row row) {
		// 弹出重试对话框
		retryCount++;
		// From the fourth failure on, the dialog's wording changes. Both confirm buttons set the
		// key back to "ing" and retry the same download.
		if (retryCount > 4 || retryCount == 4) {
			DialogUtil.getInstance().showConfirmDialog(getContext(),
					"无法获取此附件，请联系运维人员也可继续下载", "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.readMap
									.put(row.getValue("id") + "_" + row.getValue("fileName"), "ing");
							// weboffice is passed as null because the row's db already holds any
							// weboffice prefix from the first attempt, so it is reused unchanged.
							downloadAttachment(row.getValue("fileName"), null, row.getValue("db"),
									row.getValue("id"), row.getValue("path"));
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			return;
		} else {
			DialogUtil.getInstance().showConfirmDialog(getContext(),
					"文件下载失败，是否重新下载？", "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.readMap
									.put(row.getValue("id") + "_" + row.getValue("fileName"), "ing");
							downloadAttachment(row.getValue("fileName"), null, row.getValue("db"),
									row.getValue("id"), row.getValue("path"));
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets the count, so a new view starts again with the first dialog wording.
		retryCount = 0;
	}

	/**
	 * Runs the login and download on a new thread. Results reach the UI only through
	 * messageHandler: what=1 carries the row, and what=3 carries the item key when no download
	 * was attempted.
	 */
	private void downloadAttachment(final String attachName, final String weboffice,
			final String attachDb, final String attachId, final String path) {
		final Row attcahRow = new Row();
		final OALogin oaLogin = new OALogin();
		final FileShowBean fileShowBean = new FileShowBean();
		new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread; a null login result ends in what=3.
				String loginSession = oaLogin.loginAlternate();
				if (loginSession != null) {
					// A result containing this text means no download is tried; what=3 clears the
					// key so the item can be tapped again.
					if (loginSession.contains("远程")) {
						Message message = messageHandler.obtainMessage();
						message.what = 3;
						message.obj = attachId + "_" + attachName;
						messageHandler.sendMessage(message);
					} else if (loginSession.contains("会话")) {
						if (oaLogin.loginAlternateFromRow() != null) {
							messageHandler.post(new Runnable() {
								public void run() {
									setupAdapter();
								}
							});
						}
						messageHandler.obtainMessage(3, attachId + "_" + attachName).sendToTarget();
					} else {
						// Any other result is used as the session id for the download request.
						if (sessionRow != null)
							attcahRow.setValue("No", sessionRow.getValue("No"));
						attcahRow.setValue("sessionId", loginSession);
						MyApplication.globalPref.getString("myUserUrl1",
								MyApplication.userUrl1);
						// With no stored host, the server row is first requested through
						// netAndData with GetRowByMac. Its "url" column then forms the download
						// URL on port 9000.
						if (MyApplication.userHost == null
								|| TextUtils.isEmpty(MyApplication.userHost)) { // 本地不存在IP
							String con = "H14" + Separator.section + "h14";
							Msgobj msgObj = new Msgobj();
							msgObj.type = InfoType.GetRowByMac;
							msgObj.content = con;
							String IPres = netAndData.sendMessage(msgObj,
									MyApplication.macAddress);
							Row mysetR = new Row(IPres);
							String url1 = mysetR.getValue("url");
							attcahRow.setValue("url", "http://" + url1
									+ ":9000/getattach.do");
							attcahRow.setValue("fileName", attachName);
							// A null or blank weboffice leaves db as given; otherwise db becomes
							// weboffice/db, for example "wo/dbA".
							if (weboffice == null
									|| weboffice.trim().length() == 0) {
								attcahRow.setValue("db", attachDb);
							} else {
								attcahRow.setValue("db", weboffice + "/"
										+ attachDb);
							}
							attcahRow.setValue("id", attachId);

							attcahRow.setValue("path", path);
							// fetchAndCache blocks this thread and returns its success, which is
							// recorded as state "1" or "0" for the handler.
							boolean loadFile = netAndData
									.fetchAndCache(
											attcahRow,
											InfoType.OAattcah, path,
											attachName);
							Message message = messageHandler
									.obtainMessage();
							message.what = 1;
							if (loadFile) { // OK
								attcahRow.setValue("state", "1");
							} else {
								attcahRow.setValue("state", "0");
							}
							message.obj = attcahRow;
							messageHandler.sendMessage(message);
						} else { // 本地存在IP
							// With a stored host, MyApplication.userUrl1 supplies the host part of
							// the URL.
							attcahRow.setValue("url", "http://" + MyApplication.userUrl1
									+ ":9000/getattach.do");
							attcahRow.setValue("fileName", attachName);
							attcahRow.setValue("id", attachId);
							if (weboffice == null
									|| weboffice.trim().length() == 0) {
								attcahRow.setValue("db", attachDb);
							} else {
								attcahRow.setValue("db", weboffice + "/"
										+ attachDb);
							}
							attcahRow.setValue("path", path);

							boolean loadResult = netAndData
									.fetchAndCache(
											attcahRow,
											InfoType.OAattcah, path,
											attachName);
							Message message = messageHandler
									.obtainMessage();
							message.what = 1;
							if (loadResult) { // OK
								attcahRow.setValue("state", "1");
							} else {
								attcahRow.setValue("state", "0");
							}
							message.obj = attcahRow;
							messageHandler.sendMessage(message);
						}
					}
				} else {
					messageHandler.obtainMessage(3, attachId + "_" + attachName).sendToTarget();
				}
			}
		}).start();
	}

	class FileActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Tool.log(logTag, "action " + action);

			if ("iHN.chng.com.cn.socket_getfiledirSucess_Dispatch"
					.equals(action)) {
				String dirName = intent.getStringExtra("dirName");
				// The list is refreshed only if the broadcast names a directory that is a key in
				// the download table and the adapter exists.
				if (downloadTable.rowMap.containsKey(dirName)
						&& attachAdapter != null)
					attachAdapter.notifyDataSetChanged();
			} else if ("iHN.chng.com.cn.socket_updateDirDetail".equals(action)) {
				String dirName = intent.getStringExtra("dirName");
				Tool.log(logTag, "onReceive irName.vPdf==" + dirName);
				if (downloadTable.rowMap.containsKey(dirName)
						&& attachAdapter != null)
					attachAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The Handler binds to the looper of the thread that creates the fragment, so handleMessage
	 * runs there and can show toasts and dialogs.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Row		opRow = (Row) msg.obj;
				// The item's key is set to "false" before the dialog, so tapping the item does nothing
				// until a retry sets it back to "ing".
				if (opRow.getValue("state").equals("0")) {
					MyApplication.readMap.put(opRow.getValue("id") + "_" + opRow.getValue("fileName"), "false");
					showRetryDialog(opRow);
				} else {
					// The toast is skipped once the fragment has no context.
					if(getContext() != null){
						Toast.makeText(getContext(), opRow.getValue("fileName")+"下载成功", Toast.LENGTH_SHORT).show();
					}
				}
				return;
			case 3:
				// Removing the key lets a later tap start a fresh download.
				MyApplication.readMap.remove((String) msg.obj);
				if (getContext() != null)
					Toast.makeText(getContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
				return;
			}};
		};
		
		@Override
		public void onResume() {
			super.onResume();
			boolean debugFlag = MyApplication.debugFlag;
		}
		
		
		/**
		 * 检查文件是否存在
		 * */
		public boolean fileExists(File file) {
			// Any exception from exists(), such as a SecurityException, is reported as false.
			boolean exists;
			try {
				exists = file.exists();
			} catch (Exception e) {
				return false;
			}
			if (!exists)
				return false;
			return true;
		}
		
    }
