/*
 * Shows a list of attachment names passed in by the caller and opens the chosen one, downloading
 * it first when it is not already in the shared file cache. onCreate splits the "fileNames"
 * argument into the list. onCreateView reads the session id and web service address from the
 * stored account row and builds the RecyclerView adapter. The item click handler maps labelled
 * names to download names and picks a viewer. Downloads run on a worker thread that reports back
 * through mHandler, which opens the viewer on success or offers a retry on failure; the retry
 * wording changes once count reaches 4.
 */
package com.example.netvmeet.newoa.zbfragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.fentara.netsocket.tool.FileTool;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.adapter.EmailAttAdapter;
import com.example.netvmeet.newoa.onclick.OnItemClick;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.dravevo.AttachFilActivity;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZBAttachmentFragment extends Fragment {
	/**
	 * One entry per line of the "fileNames" argument, in order; it is filled in onCreate before
	 * the view exists and handed to the adapter.
	 */
	private List<String> fileNameList = new ArrayList<String>();
	private RecyclerView listView;
	private EmailAttAdapter attAdapter;
	private TextView textView;
	/**
	 * Session id and web service address, read in onCreateView and sent with each download
	 * request.
	 */
	private String token;
	private String webservice;
	private String DbName;
	private String DbId;
	/**
	 * Built on the first uncached click and reused on later clicks; tv1 is the text view inside
	 * its custom layout.
	 */
	private Toast mtoast;
	private TextView tv1;

	/**
	 * Message codes posted from the download thread to mHandler.
	 */
	public static final int MSG_DOWN_OK = 1;
	public static final int MSG_DOWN_FAIL = MSG_DOWN_OK + 1;
	/**
	 * Download name worked out by the latest getFile call; the thread reads a final copy of it,
	 * not this field.
	 */
	private String fileName1;
	/**
	 * Failed downloads since the view was created; showDialog increments it and onDestroyView
	 * resets it to 0.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		String fileNames = args.getString("fileNames");
		DbName = args.getString("DbName");
		DbId = args.getString("DbId");
		// Only non-blank input is split; for example "a.doc\nb.pdf" gives the entries a.doc and
		// b.pdf, and a blank or missing value leaves the list empty.
		if (fileNames != null && fileNames.trim().length() > 0
				&& !fileNames.equals("")) {
			String[] names = fileNames.split("\n");
			Log.e("fileNamessd", fileNames);
			if (fileNames.trim().length() != 0) {
				// Clearing first means the list holds only the entries from this argument.
				fileNameList.clear();
				fileNameList.addAll(Arrays.asList(names));
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting here lets the next view start again with the shorter retry prompt.
		count = 0;
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_eamil_list, null);
		listView = (RecyclerView) view.findViewById(R.id.groupMember_email_list);
		textView = (TextView) view.findViewById(R.id.empty_tv);
		// Credentials are keyed by MyApplication.macAddress; the row's sessionid and webservice
		// fields are used by every later download.
		Tbl oapwdtbl = MyApplication.oaSet2.getTable("oapwdlist");
		oapwdtbl.load();
		Row oapwdRow = oapwdtbl.rowMap.get(MyApplication.macAddress);
		token = oapwdRow.getValue("sessionid");
		webservice = oapwdRow.getValue("webservice");

		// With no attachment names no adapter is attached, so the list stays empty.
		if (fileNameList.size() != 0) {
			initAdapter();
		}

		/* 删除文件夹内所有文件 */
		FileTool.deleteRecursive(new java.io.File("/storage/emulated/0/OANEW/"));

		return view;
	}

	/**
	 * Sets up a vertical list with dividers over fileNameList and wires the click handler, which
	 * chooses between a fixed screen, a cached viewer and a download.
	 */
	private void initAdapter() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		listView.setLayoutManager(layoutManager);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				getActivity(), DividerItemDecoration.VERTICAL);
		listView.addItemDecoration(itemDecoration);
		EmailAttAdapter adapter = new EmailAttAdapter(getActivity(),
				fileNameList);
		listView.setAdapter(adapter);
		/* 添加监听接口 */
		adapter.setOnItemClick(new OnItemClick() {
			@Override
			public void onItemRowClick(String click) {
				// Label prefixes are mapped to the names used for lookup and download. An entry
				// equal to the body label plus ".doc" becomes zhengwen.doc, and any other body
				// entry just loses the label. The draft and handling-form labels become caogao and
				// banlidan, so the draft label followed by x.doc becomes caogaox.doc. getFile
				// repeats this mapping.
				String fileName = null;
				if (click.contains("正文：")) {
					if (click.equals("正文：.doc")) {
						fileName = click.replace("正文：", "zhengwen");
					} else {
						fileName = click.replace("正文：", "");
					}
				} else if (click.contains("草稿：")) {
					fileName = click.replace("草稿：", "caogao");
				} else if (click.contains("办理单：")) {
					fileName = click.replace("办理单：", "banlidan");
				} else {
					fileName = click;
				}

				// The archive, diagram and csv checks match a substring anywhere in the name. Such
				// names go straight to AttachFilActivity with no file name and no download.
				if (fileName.contains("zip") || fileName.contains("rar")
						||fileName.contains("vsd") || fileName.contains("csv")) {
					Intent intent = new Intent(getActivity(),
							AttachFilActivity.class);
					startActivity(intent);
				} else {
					// Cache keys are DbId followed by the mapped name, so the same name under
					// another DbId does not count as cached.
					if (MyApplication.fileCache != null
							&& MyApplication.fileCache.containsKey(DbId
									+ fileName)) {
						/* 如果为图片的话执行ImageviewActivity */
						if (fileName.contains(".png") || fileName.contains(".jpeg")
								|| fileName.contains(".tiff")
								|| fileName.contains(".jpg")
								|| fileName.contains(".JPG")
								|| fileName.contains(".gif")) {
							Intent intent = new Intent(getActivity(),
									AttachImageviewActivity.class);
							intent.putExtra("fileName", fileName);
							intent.putExtra("isHtml", true);
							intent.putExtra("type", "NEWOA");
							intent.putExtra("dbName", DbId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									AttachImageActivity.class);
							intent.putExtra("fileName", fileName);
							intent.putExtra("isHtml", true);
							intent.putExtra("type", "NEWOA");
							intent.putExtra("dbName", DbId);
							startActivity(intent);
						}
					} else {
						if (mtoast == null) {
							View tv = View.inflate(getContext(),
									R.layout.view_custoast, null);
							mtoast = new Toast(getContext());
							mtoast.setView(tv);
							mtoast.setDuration(Toast.LENGTH_SHORT);
							mtoast.setGravity(Gravity.CENTER,
									10, 10);
							tv1 = (TextView) tv
									.findViewById(R.id.TextViewInfo);
						}
						// Shows the loading toast, then starts the background download; its result
						// arrives later in mHandler.
						tv1.setText("正在加载中...");
						mtoast.show();
						// Passes the already-mapped name; mapping it again in getFile leaves names
						// without a label prefix unchanged.
						getFile(fileName);
					}
				}

			}
		});
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment, and the
	 * download thread's messages are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String fileName;

			switch (msg.what) {
			case MSG_DOWN_OK:
				// msg.obj is the name that was passed to getFile.
				fileName = (String) msg.obj;
				// A null context means the fragment was detached while the download ran, so the
				// result is dropped.
				if (ZBAttachmentFragment.this.getContext() != null) {

					// Same image test as the cached path: images open AttachImageviewActivity and
					// everything else opens AttachImageActivity.
					if (fileName.contains(".png") || fileName.contains(".jpeg")
							|| fileName.contains(".tiff")
							|| fileName.contains(".jpg")
							|| fileName.contains(".JPG")
							|| fileName.contains(".gif")) {
						Intent intents = new Intent(getActivity(),
								AttachImageviewActivity.class);
						intents.putExtra("fileName", fileName);
						intents.putExtra("isHtml", true);
						intents.putExtra("type", "NEWOA");
						intents.putExtra("dbName", DbId);
						startActivity(intents);
					} else {
						Intent intents = new Intent(getActivity(),
								AttachImageActivity.class);
						intents.putExtra("fileName", fileName);
						intents.putExtra("isHtml", true);
						intents.putExtra("type", "NEWOA");
						intents.putExtra("dbName", DbId);
						startActivity(intents);
					}
				}
				break;

			case MSG_DOWN_FAIL:
				fileName = (String) msg.obj;
				if (ZBAttachmentFragment.this.getContext() != null) {
					showDialog(fileName);
				}
				break;
			default:
				break;
			}
		}
	};

	/* 获取附件 */
	private void getFile(final String fileName) {
		// Same label-to-name mapping as the click handler, so a labelled name passed in directly
		// still downloads under its mapped name.
		if (fileName.contains("正文：")) {
			if (fileName.equals("正文：.doc")) {
				fileName1 = fileName.replace("正文：", "zhengwen");
			} else {
				fileName1 = fileName.replace("正文：", "");
			}
		} else if (fileName.contains("草稿：")) {
			fileName1 = fileName.replace("草稿：", "caogao");
		} else if (fileName.contains("办理单：")) {
			fileName1 = fileName.replace("办理单：", "banlidan");
		} else {
			fileName1 = fileName;
		}

		// Copied into a final local because the thread reads it later, after another click may
		// have overwritten fileName1.
		final String downName = fileName1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download counts as successful only when Hepers.downLoad returns exactly
				// "ok". The message carries the caller's fileName, not downName.
				String path = Hepers.downLoad(DbName, DbId, downName, token,
						webservice);
				if (path.equals("ok")) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_DOWN_OK;
					msg.obj = fileName;
					mHandler.sendMessage(msg);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_DOWN_FAIL;
					msg.obj = fileName;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void showDialog(final String fileName) {
		// Failures 1 to 3 show the plain retry prompt, and the fourth and later add that the
		// attachment cannot be fetched. In both cases confirming calls getFile again with the same
		// name.
		count++;
		if (count > 4 || count == 4) {
			DialogUtil.getInstance().showConfirmDialog(getContext(),
					"无法获取此附件，请联系运维人员也可继续下载", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getFile(fileName);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			DialogUtil.getInstance().showConfirmDialog(getContext(),
					"文件下载失败，是否重新下载？", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getFile(fileName);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}
}
