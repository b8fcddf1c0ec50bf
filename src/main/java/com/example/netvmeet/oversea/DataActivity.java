/*
 * Shows one folder of the user's private cloud documents as a tree, downloads a file when it is
 * tapped, and opens a downloaded file in a viewer chosen by its extension. onCreate registers the
 * broadcast receiver, starts a background load of the folder listing, and builds the adapter over
 * the static Shared.treeNodes list, which the load later refills. The "mydocdownload" table keeps
 * a downloadstate for each node URI. A tap on a node in state "4" or "1" marks it "2" and starts a
 * socket download, and the receiver sets "3" when the matching success broadcast arrives, after
 * which a tap opens the file. Office and PDF documents are fetched as a "<uri>.vPdf" directory
 * rather than as the file itself.
 */
package com.example.netvmeet.oversea;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.ImageActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.clouds.adapter.CloudsTreeListViewAdapter;
import com.example.netvmeet.clouds.thread.getServiceRunnable;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.music.MusicActivity;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class DataActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;

	/**
	 * Built over the same list instance as Shared.treeNodes, so loadDocs can refill that list in
	 * place and then ask this adapter to refresh.
	 */
	private CloudsTreeAdapter treeAdapter;
	private DataReceiver receiver;
	/**
	 * Codes seen by handler: MSG_REFRESH refreshes the tree, and MSG_DATA_CHANGED is the code on
	 * which loadDocs copies the loaded nodes into the shared list.
	 */
	public static int MSG_REFRESH = 10;
	public static int MSG_DATA_CHANGED = 20;
	private String selectedMacs;
	private String macsParam;


	private Row row;
	private Tbl downloadTable;
	private Tbl shareTable;

	private final int REQUEST_SHARE = 12345;

	private SocketObj socketObj = MyApplication.socketObj;
	public static String basePath = MyApplication.userDataDir;

    Thread loadThread;
	/**
	 * Receives every message from the loader's handler in loadDocs, which calls handleMessage
	 * directly, so this runs synchronously on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_REFRESH)
				treeAdapter.refresh();
			else if (msg.what == MSG_DATA_CHANGED) {
			}

		}
	};


	/**
	 * Folder name from the "name" extra. It is used as the screen title and appended to
	 * "DOCS/myDoc/" to form the listing path.
	 */
	String dirName = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
        dirName = getIntent().getStringExtra("name");
		// 注册广播接收者
		registerDownloadReceiver();

		// The shared list is static and may not exist yet, and loadDocs clears it, so it must be
		// created first.
		if(Shared.treeNodes == null)
			Shared.treeNodes = new ArrayList<Node>();
		// Running this before initTreeView is fine: the loader's result comes back as a
		// main-thread message, which is handled only after onCreate returns and treeAdapter
		// exists.
		loadDocs();
		initViews();
		initDownloadTable();

		initTreeView();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	};

	private void initDownloadTable()
	{
		String TableName = "mydocdownload";

		downloadTable = MyApplication.docSet.getTable(TableName);
		// Rows are read from storage only when the table is empty in memory, so rows already held
		// by the shared docSet are kept as they are.
		if (downloadTable.rows.size() == 0)
		{
			downloadTable.load();
		}
	}

	private void registerDownloadReceiver() {
		// Only the getfileSuccess and getfiledirSucess actions are acted on by DataReceiver; the
		// other actions registered here reach it and are ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
		filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
		filter.addAction("iHN.chng.com.cndel");
		filter.addAction("iHN.chng.com.cncloud_update");
		filter.addAction("iHN.chng.com.cn.socket_updateDirDetail");
		receiver = new DataReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the static list stops the next screen from seeing this folder's nodes.
		Shared.treeNodes.clear();
		 try{
			    // Blocks the main thread for 100 ms before interrupting the loader; any exception
			    // from either step is caught and printed.
			    Thread.sleep(100);
			    loadThread.interrupt();
			}catch (Exception e)
			{
				System.out.println("Main Catch");
			  e.printStackTrace();
			}
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.t_back:
				this.finish();
				break;
			case R.id.t_head:
				loadDocs();
				break;
		}
	}

	private void initTreeView() {
		if(Shared.treeNodes == null)
			Shared.treeNodes = new ArrayList<Node>();
			treeAdapter = new CloudsTreeAdapter(listView, this, Shared.treeNodes);
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_devider_color)));
			listView.setDividerHeight(1);
			listView.setAdapter(treeAdapter);

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Only file nodes open the dialog. Returning true consumes the long press for
					// every row, folders included.
					if (treeAdapter.getNodes().get(position).isFile()) {
						showShareDialog(treeAdapter.getNodes().get(position));
					}
					return true;
				}
			});

			treeAdapter.setItemClickListener(new CloudsTreeListViewAdapter.ItemClickListener() {
				@Override
				public void onClick(Node node,  int position) {
					if (node.isFile()) {
						// The parent path is the URI with the name cut off the end. For example,
						// URI "DOCS/myDoc/a/r.pdf" with name "r.pdf" (5 chars) gives
						// "DOCS/myDoc/a/".
						int n = node.getName().length();
						String path = node.getUri().substring(0,node.getUri().length()-n);


						// State "3" is what DataReceiver writes once a download finishes, so only
						// these rows are opened.
						if (	(downloadTable.rowMap.containsKey(node.getUri()))&&
								downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("3"))
						{

							// Extension checks are case-sensitive, with only ".PNG" also accepted
							// in upper case. A downloaded file whose extension matches none of
							// these branches does nothing on tap.
							if (node.getName().endsWith(".ppt") ||
									node.getName().endsWith(".pptx") ||
									node.getName().endsWith(".pdf") ||
									node.getName().endsWith(".doc") ||
									node.getName().endsWith(".docx") ||
									node.getName().endsWith(".xlsx") ||
									node.getName().endsWith(".xls") )
							{
								Intent intent = new Intent(DataActivity.this, ScrawlActivityPerPage2.class);
								intent.putExtra("InfoType", "vpdf");

								// The viewer gets the ".vPdf" directory path relative to the node
								// URI, with no basePath prefix, unlike the other viewers below.
								intent.putExtra("path",node.getUri()+".vPdf");
								intent.putExtra("flag", "VpdfActivity");
								startActivity(intent);
							}
							else if (node.getName().endsWith(".mp3"))
							{
								Intent intent = new Intent(DataActivity.this, MusicActivity.class);
								intent.putExtra("path", basePath + node.getUri());
								intent.putExtra("Dir", basePath + path);
								startActivity(intent);
							}
							else if(node.getName().endsWith(".mp4"))
							{
								Intent intent = new Intent(DataActivity.this, VideoActivity.class);
								intent.putExtra("path", basePath + node.getUri());
								startActivity(intent);
							}
							else if (node.getName().endsWith(".txt"))
							{
								Intent intent = new Intent(DataActivity.this, TxtActivity.class);
								intent.putExtra("path", basePath + node.getUri());
								intent.putExtra("title", node.getName());
								startActivity(intent);
							}else if (node.getName().endsWith(".jpg") || node.getName().endsWith(".jpeg")
									|| node.getName().endsWith(".png") || node.getName().endsWith(".PNG")) {

								Intent intent = new Intent(DataActivity.this, ImageActivity.class);
								intent.putExtra("path",   basePath + node.getUri());
								intent.putExtra("imgType","path");
								startActivity(intent);
							}

						} else if (downloadTable.rowMap.containsKey(node.getUri()) &&
								(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("4") ||
								downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("1")) )
						{
							// The row is marked "2" and saved before the download starts. A second
							// tap then matches neither branch and starts nothing.
							downloadTable.rowMap.get(node.getUri()).setValue("downloadstate","2");
							downloadTable.save();
							treeAdapter.notifyDataSetChanged();


							if (node.getName().endsWith(".ppt") ||
									node.getName().endsWith(".pptx") ||
									node.getName().endsWith(".pdf") ||
									node.getName().endsWith(".doc") ||
									node.getName().endsWith(".docx") ||
									node.getName().endsWith(".xlsx") ||
									node.getName().endsWith(".xls") )
							{
								// Office and PDF files are fetched as the "<uri>.vPdf" directory.
								// Its completion arrives as getfiledirSucess, whose dirName ends
								// in ".vPdf\imgs".
								SocketUtil .downloadDirectory(
										new GetFileInfo(null,
												node.getUri()+".vPdf",
												basePath,null,
												socketObj.getHost(), socketObj.getPort(),1, (PathType.prv.value()),socketObj)
								);

							}
							else{
								// The local target is basePath + "/" + the parent path with
								// backslashes turned to slashes. For example, "a\b\" becomes
								// basePath + "/a/b/".
								SocketUtil.downloadFile(
										new GetFileInfo(node.getName(),
												path,"",basePath + "/" +
												path.replace("\\", "/"),
												socketObj.getHost(), socketObj.getPort(),1,
												(PathType.prv.value()),socketObj), null
								);
							}


						}

					}

				}
			});
	}

	// 云盘资料分享选项
	public void showShareDialog(final Node node) {
		// Both buttons only dismiss the dialog; neither branch shares anything.
		AlertDialog.Builder dialog = new AlertDialog.Builder(DataActivity.this);
		dialog.setMessage("将该资料分享他人");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result can carry no Intent, and without this check reading "macs" would
		// throw.
		if (data == null)
			return;
		Tool.log("onActivityResult", "macs "
				+ data.getStringExtra("macs"));
		if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
			// The sender's own client id is added when missing. For example, macs "a1,b2," with
			// client id "c3" gives "a1,b2,c3,". The check is a substring test on the whole string.
			if (!data.getStringExtra("macs").contains(socketObj.getClientId())) {
				selectedMacs = data.getStringExtra("macs") + socketObj.getClientId() + ",";
			} else {
				selectedMacs = data.getStringExtra("macs");
			}

		 // The comma-separated list is kept in "recs", and the same list with commas replaced by
		 // Separator.item goes into "macsTo".
		 macsParam = selectedMacs.replaceAll(",", Separator.item);


			// Writes into the row and shareTable fields, adds the row and saves the table.
			row.setValue("macsTo", macsParam);
			row.setValue("recs", selectedMacs);
			shareTable.addRow(row);

			shareTable.save();

		}
	}

	/**
	 * Keeps downloadTable in step with finished socket downloads. It runs on the main thread, so
	 * it can touch the adapter directly.
	 */
	class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action)) {

				String filepath = intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
				String path = intent.getStringExtra("iHN.chng.com.cn.DOWNLOAE_FILE_NODEPATH");

                // The node path extra is the same URI key used in rowMap by the click handler; a
                // download with no row is not recorded.
                if (downloadTable.rowMap.containsKey(path))
				{
					Row r = downloadTable.rowMap.get(path);

					r.setValue("downloadstate","3");
					// The updated row is written back, saved, and then the table is read again
					// from storage.
					downloadTable.addRow(r);
					downloadTable.save();

					downloadTable.load();
				}
		        // The tree is redrawn even when no row matched.
		        treeAdapter.notifyDataSetChanged();

			} else if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)) {
				String dirName = intent.getStringExtra("dirName");
				// The directory name is mapped back to the node URI by stripping the suffix. For
				// example, "x\r.pdf.vPdf\imgs" gives "x\r.pdf", matching the key stored when the
				// download was started.
				if (dirName.endsWith(".vPdf\\imgs")) {
					// This local dirName hides the activity field of the same name.
					String path = dirName.replace(".vPdf\\imgs","");

					if (downloadTable.rowMap.containsKey(path))
					{
						Row r = downloadTable.rowMap.get(path);

						r.setValue("downloadstate","3");
						downloadTable.addRow(r);
						downloadTable.save();

						downloadTable.load();
					}
				}
			        treeAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_clouds);
		// t_back_text is inherited from BaseActivity; the folder name becomes the title.
		t_back_text.setText(dirName);
	}

	public void loadDocs(){
		// The shared list is emptied at once, but the tree shows this only when it is next
		// refreshed.
		Shared.treeNodes.clear();
		// The thread fills a list of its own, handed over on the main thread as its load ends,
		// unless the screen is closing by then.
		final List<Node> loaded = new ArrayList<Node>();
		// The runnable is given the reply handler, the listing path "DOCS/myDoc/<dirName>", the
		// list it fills, and the private path type.
		loadThread = new Thread( new getServiceRunnable(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DATA_CHANGED && !isFinishing()) {
					Shared.treeNodes.clear();
					Shared.treeNodes.addAll(loaded);
					treeAdapter.refresh();
				}
				// Each message is also forwarded to the activity handler, so MSG_REFRESH from the
				// loader still refreshes the tree.
				handler.handleMessage(msg);
			}
		}, "DOCS/myDoc/"+dirName, loaded, PathType.prv.value()));
		loadThread.start();
	}

}
