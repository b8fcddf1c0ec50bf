/*
 * Lists the attachments of one OA document and opens each one in a viewer when tapped. onCreate
 * turns the "attachments" argument into Rows, and onCreateView loads the shared tables, registers
 * a broadcast receiver and binds the list adapter. A tap opens AttachFilActivity for archive-like
 * names and opens a viewer directly when the photo cache already holds the file. Otherwise, if the
 * network is up, a worker thread logs in, resolves the server address and fetches the file. That
 * thread reports back through the Handler, which opens the matching viewer or offers a retry,
 * counting failures in retryCount.
 */
package com.example.netvmeet.oldOA.fragment;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.fentara.netsocket.tool.FileTool;
import com.example.netvmeet.oldOA.FileShowBean;
import com.example.netvmeet.oldOA.NetUtil;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.oldOA.adapter.OAAttachAdapter2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.dravevo.AttachFilActivity;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class OAAttachmentFragment extends Fragment {
	private String tag = "OAAttachmentFragment";
	private ArrayList<Row> attachmentRows; // 存储附件数据的列表
	private ListView listView; // 显示附件的ListView
	private OAAttachAdapter2 adapter; // ListView的适配器
	private Tbl docTbl; // 文档下载数据表
	private String rowId; // 当前OA文档ID
	private DirChangeReceiver receiver; // 广播接收器，用于监听目录变化
	private TextView textView;
	private Toast toast;
	private TextView toastText;
	/**
	 * Counts failed downloads while this view exists; from the fourth failure on, the retry dialog
	 * shows a different message.
	 */
	private int retryCount = 0;

	private NetAndData netAndData; // 网络和数据交互工具类
	private Row oaRow;
	private Tbl oaListTbl;
	private String placeholder = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) { // 远程登录提示
				// getContext() is null once the fragment is detached, which can happen before the
				// worker thread finishes.
				if (getContext() != null && msg.obj != null) {
					Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1) { // 处理下载完成的消息
				Row row = (Row) msg.obj;
				// "state" is always set by downloadAttachment before a code-1 message is sent: "0"
				// when fetchAndCache failed and "1" when it succeeded.
				if (row.getValue("state").equals("0")) { // 如果下载失败
					showRetryDialog(row);
				} else {
					// 下载成功，根据文件类型跳转到相应的Activity进行显示
					String fileName = row.getValue("fileName");
					String id_sub_rowid = row.getValue("id");
					if (getContext() != null) {
						// The name is matched with contains and is case-sensitive apart from
						// ".JPG", so "a.jpg.txt" counts as an image but "photo.PNG" goes to
						// AttachImageActivity.
						if (fileName.contains(".png") || fileName.contains(".jpeg") || fileName.contains(".tiff")
								|| fileName.contains(".jpg") || fileName.contains(".JPG") || fileName.contains(".gif")) {
							// The "dbName" extra carries the attachment's "id" value, not its "db"
							// field.
							Intent intent = new Intent(getActivity(), AttachImageviewActivity.class);
							intent.putExtra("fileName", fileName);
							intent.putExtra("isHtml", true);
							intent.putExtra("type", "OA");
							intent.putExtra("dbName", id_sub_rowid);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), AttachImageActivity.class);
							intent.putExtra("fileName", fileName);
							intent.putExtra("isHtml", true);
							intent.putExtra("type", "OA");
							intent.putExtra("dbName", id_sub_rowid);
							startActivity(intent);
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present with the keys "attachments", "rowid1" and "rowOAListStr";
		// rowId is read before parseAttachments because each attachment's image path is built from
		// it.
		Bundle bundle = getArguments();
		String attachString = bundle.getString("attachments");
		rowId = bundle.getString("rowid1");
		String rowListInfo = bundle.getString("rowOAListStr");
		oaRow = new Row(rowListInfo);
		parseAttachments(attachString); // 解析附件信息
		netAndData = new NetAndData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_listview, null);
		listView = (ListView) view.findViewById(R.id.listview1);
		this.textView = (TextView) view.findViewById(R.id.text);

		// loadTables must run before the receiver is registered, because onReceive reads
		// docTbl.rowMap. attachmentRows was already filled in onCreate for setupAdapter.
		loadTables();
		registerReceiver4();
		setupAdapter();

		// Each time the view is built, this empties the local OA folder before any download from
		// this view starts.
		FileTool.deleteRecursive(new java.io.File("/storage/emulated/0/OA/"));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean debugFlag = MyApplication.debugFlag;
	}

	private void loadTables() {
		docTbl = MyApplication.docSet.getTable("mydocdownload");
		// The shared download table is loaded only when it is empty, so rows already in memory are
		// kept; the oalist table is reloaded every time.
		if (docTbl.rows.size() == 0) {
			docTbl.load();
		}
		oaListTbl = MyApplication.oaSet.getTable("oalist");
		oaListTbl.load();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered in onCreateView but released only here, when the fragment
		// itself is destroyed.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Both actions are handled the same way: the list is refreshed only when the broadcast's
	 * "dirName" is a key of docTbl.rowMap and the adapter exists.
	 */
	class DirChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Tool.log(tag, "action " + action);
			if ("iHN.chng.com.cn.socket_getfiledirSucess_Dispatch".equals(action)) {
				String filepath = intent.getStringExtra("dirName");
				if (docTbl.rowMap.containsKey(filepath) && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("iHN.chng.com.cn.socket_updateDirDetail".equals(action)) {
				String filepath = intent.getStringExtra("dirName");
				Tool.log(tag, "onReceive irName.vPdf==" + filepath);
				if (docTbl.rowMap.containsKey(filepath) && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void registerReceiver4() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess_Dispatch");
		filter.addAction("iHN.chng.com.cn.socket_updateDirDetail");
		// A view recreated without onDestroy would otherwise register a second receiver; the old
		// one is dropped first.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new DirChangeReceiver();

		getActivity().registerReceiver(receiver, filter);
	}

	private void setupAdapter() {
		adapter = new OAAttachAdapter2(getActivity(), oaRow, attachmentRows);
		listView.setAdapter(adapter);
		// Checked in order: archive-like name, then a cached copy, then network availability.
		adapter.setListener((row) -> {
			boolean htmlIsAvailble = NetUtil.isNetworkAvailable(getActivity());
			String type = oaRow.getValue("weboffice");
			String attachFileName = row.getValue("fileName");
			String id_sub_rowid = row.getValue("id");
			String htmlUrl = row.getValue("db");

			// Matching is by substring without a dot, so "data.csv" matches, and so does any name
			// merely containing "zip". The activity is started without extras.
			if (attachFileName.contains("zip") || attachFileName.contains("rar") || attachFileName.contains("vsd")
					|| attachFileName.contains("csv")) {
				Intent intent = new Intent(getActivity(), AttachFilActivity.class);
				startActivity(intent);
			} else {
				// The cache key is the id joined to the file name, e.g. id "12" and "a.png" give
				// "12a.png".
				if (MyApplication.photoCache != null && MyApplication.photoCache.containsKey(id_sub_rowid + attachFileName)) {
					if (attachFileName.contains(".png") || attachFileName.contains(".jpeg") || attachFileName.contains(".tiff")
							|| attachFileName.contains(".jpg") || attachFileName.contains(".JPG") || attachFileName.contains(".gif")) {
						Intent intent = new Intent(getActivity(), AttachImageviewActivity.class);
						intent.putExtra("fileName", attachFileName);
						intent.putExtra("isHtml", true);
						intent.putExtra("type", "OA");
						intent.putExtra("dbName", id_sub_rowid);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), AttachImageActivity.class);
						intent.putExtra("fileName", attachFileName);
						intent.putExtra("isHtml", true);
						intent.putExtra("type", "OA");
						intent.putExtra("dbName", id_sub_rowid);
						startActivity(intent);
					}
				} else if (htmlIsAvailble) {
					if (getContext() != null) {
						// The toast is built once and reused; later taps only replace its text.
						if (toast == null) {
							View mView = View.inflate(getContext(), R.layout.view_custoast, null);
							toast = new Toast(getContext());
							toast.setView(mView);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 10, 10);
							toastText = (TextView) mView.findViewById(R.id.TextViewInfo);
						}
						toastText.setText("正在获取中...");
						toast.show();
					}
					downloadAttachment(attachFileName, type, htmlUrl, id_sub_rowid);
				} else {
					if (toast == null) {
						View mView = View.inflate(getContext(), R.layout.view_custoast, null);
						toast = new Toast(getContext());
						toast.setView(mView);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 10, 10);
						toastText = (TextView) mView.findViewById(R.id.TextViewInfo);
					}
					toastText.setText("当前网络不可用，请检查网络！");
					toast.show();
				}
			}
		});
	}

	/*
	 * 解析返回来的附件数据
	 */
	private void parseAttachments(String attachment) {

		// The list object is reused so that an adapter holding it sees the same instance.
		if (attachmentRows == null) {
			attachmentRows = new ArrayList<Row>();
		} else {
			attachmentRows.clear();
		}

		if (TextUtils.isEmpty(attachment)) {
			return;
		}

		// Each entry has the form sortId_db_id_title_size. The title is rebuilt from the middle
		// parts, so underscores in it survive: "3_dbA_77_my_file.doc_2048" gives id "77", fileName
		// "my_file.doc" and fileSize "2048". Entries with fewer than five parts are skipped, and
		// db and id cannot contain underscores.
		String[] attachments = attachment.split(Separator.item);
		for (String at : attachments) {
			String[] items = at.split("_");
			if (items.length >= 5) {
				Row a = new Row();
				a.setValue("sortId", items[0]);
				a.setValue("db", items[1]);
				a.setValue("id", items[2]);
				String title = items[3];
				for (int i = 4; i < items.length - 1; i++) {
					title = title + "_" + items[i];
				}
				a.setValue("fileName", title);
				a.setValue("fileSize", items[items.length - 1]);
				// The path key is stored under the name "imgagePath".
				String imagePath = "Data/Rows/OASET/attach1/" + rowId + "/" + title;
				a.setValue("imgagePath", imagePath);
				attachmentRows.add(a);
			}
		}
	}

	/**
	 * 显示重试下载的对话框
	 * @param row
	 */
	private void showRetryDialog(Row row) {
		// Failures one to three show the plain retry question; every later failure shows the
		// support message. Both dialogs retry in the same way.
		retryCount++;
		if (retryCount > 4 || retryCount == 4) {
			// 多次尝试后提示用户联系运维人员
			DialogUtil
					.getInstance()
					.showConfirmDialog(
							getContext(),
							"无法获取此附件，请联系运维人员也可继续下载",
							"确定",
							"取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 重新尝试下载
									downloadAttachment(row.getValue("fileName"), null, row.getValue("db"), row.getValue("id"));
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		} else {
			// 提示用户是否重新下载
			DialogUtil
					.getInstance()
					.showConfirmDialog(
							getContext(),
							"文件下载失败，是否重新下载？",
							"确定",
							"取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 重新尝试下载
									downloadAttachment(row.getValue("fileName"), null, row.getValue("db"), row.getValue("id"));
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Failure counting starts over each time the view is rebuilt.
		retryCount = 0;
	}

	/*
	 * 下载附件
	 */
	private void downloadAttachment(String attachFileName, String type, String htmlUrl, String id_sub_rowid) {

		// The Row is filled on the worker thread and then handed to the Handler as msg.obj.
		Row row = new Row();
		OALogin oaauto = new OALogin();// 捷登录需要用的对象
		FileShowBean fileShowBean = new FileShowBean();

		// Login and the network calls stay off the UI thread; results reach the UI only through
		// handler messages or posts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 使用自动登录机制
				String sessionId = oaauto.login();// 走捷登录的方法
				// A null session ends the thread silently: no message is sent and the "fetching"
				// toast is not updated.
				if (sessionId != null) {
					if (sessionId.contains("远程")) {
						// 创建消息并发送到Handler
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = sessionId;
						handler.sendMessage(msg);
					} else if (sessionId.contains("会话")) {
						// In the session branch only the login and the adapter rebuild on the
						// Handler's thread happen; the requested attachment is not downloaded.
						if (oaauto.loginFromRow() != null) {
							handler.post(() -> setupAdapter());
						}
					} else {
						row.setValue("No", MyApplication.employeeNo);// 员工号
						row.setValue("sessionId", sessionId);
						String userUrl1 = MyApplication.globalPref.getString("myUserUrl1", MyApplication.userUrl1);
						// With a configured host, the URL uses MyApplication.userUrl1 on port
						// 9000; otherwise the server is asked for the address by this device's
						// MAC.
						if ((MyApplication.userHost != null) && (!MyApplication.userHost.equals(""))) {

							row.setValue("url", "http://" + MyApplication.userUrl1 + ":9000/getattach.do");

							row.setValue("fileName", attachFileName);
							row.setValue("id", id_sub_rowid);
							// A non-blank weboffice type is prefixed to the path, e.g. type "T"
							// and db "x" give "T/x".
							if (type != null && type.trim().length() != 0) {
								row.setValue("db", type + "/" + htmlUrl);
							} else {
								row.setValue("db", htmlUrl);
							}
						} else {
							// 按mac向服务器查询访问地址
							String sendMsg = "H14" + Separator.section + "h14";
							Msgobj msgobj = new Msgobj();
							msgobj.type = InfoType.GetRowByMac;
							msgobj.content = sendMsg;
							// 获取返回的row集
							String rrow = netAndData.sendMessage(msgobj, MyApplication.macAddress);
							Row r = new Row(rrow);
							String url = r.getValue("url");
							row.setValue("url", "http://" + url + ":9000/getattach.do");
							row.setValue("fileName", attachFileName);
							if (type != null && type.trim().length() != 0) {
								row.setValue("db", type + "/" + htmlUrl);
							} else {
								row.setValue("db", htmlUrl);
							}
							row.setValue("id", id_sub_rowid);
						}
						// The boolean result decides the "state" value that the Handler tests.
						boolean htmlIsAvailble = netAndData.fetchAndCache(row, InfoType.OAattcah, id_sub_rowid,
								attachFileName);
						// 创建消息并发送到Handler
						Message msg = handler.obtainMessage();
						msg.what = 1;
						if (htmlIsAvailble) {
							row.setValue("state", "1");
						} else {
							row.setValue("state", "0");
						}
						msg.obj = row;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
}
