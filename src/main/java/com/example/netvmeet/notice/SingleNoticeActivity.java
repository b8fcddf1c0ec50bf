/*
 * Shows one notice from the local notice table, with its topic, description and sender in a list
 * header and its attachments and pictures as list items below. onCreate reads the row id from the
 * intent, loads the notice and download tables and marks the row read. showNotice then refills the
 * shared notices list through loadAttachments and loadPictures, and refreshList hands that list to
 * the adapter. Tapping an attachment either starts a vPdf download, tracked in the download table,
 * or opens the downloaded copy. A broadcast receiver marks downloads finished and reloads the
 * notice when a matching push arrives, and the refresh icon re-fetches the row from the server by
 * id.
 */
package com.example.netvmeet.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.notice.adapter.AttachPicsAdapter;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.GetRowListener;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleNoticeActivity extends BaseActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private SingleNoticeActivity.NoticeReceiver receiver;
	/**
	 * Backs the adapter. showNotice clears and refills this same list in place, so the adapter
	 * keeps its reference. Attachments (id 0) are added before pictures (id 1).
	 */
	private List<SingleNotice> notices;
	private AttachPicsAdapter attachAdapter;
	
	private String flag;
	private Intent msgIntent;
	private String rowId;
	private ListView listView;
	private View headerView;
	private TextView topicView;
	private TextView messageView;
	private TextView senderView;
	private View senderDivider;
	private View bottomDivider;
	private RelativeLayout descLayout;
	/**
	 * The row being shown. It stays null when rowId is not in the table, which leaves the header
	 * blank and the list empty.
	 */
	private Row currentRow;
	private Tbl noticeTable;
	private Tbl downloadTable;

	private int index = -1;

	private String creator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_notice_history);

		// initViews must run first because later steps write to header views. readIntentExtras
		// must precede loadTables, which needs rowId to set currentRow; showNotice(false, ...)
		// then uses that row without re-reading the table.
		initViews();
		registerNoticeReceiver();
		readIntentExtras();
		loadTables();
		showNotice(false, false);
		refreshList();

		bindItemClick();
	}

	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header view, so list item n maps to notices index n - 1.
				int noticeId = notices.get(position - 1).getNoticeId();
				// Only attachment items react to a click; picture items (id 1) do nothing here.
				if (noticeId == 0) {// 附件等
					SingleNotice notice = notices.get(position - 1);
					String path = notice.getContent();
					String fileName = notice.getTitle();
					// An attachment without a row in the download table is ignored.
					if (downloadTable.rowMap.get(path) == null) {
						return;
					}
					if (downloadTable.rowMap.get(path).getValue("downloadstate").equals("1") || downloadTable.rowMap.get(path).getValue("downloadstate").equals("4")) {// 未下载或者下载失败
						if (NetTools.isNetworkAvailable(SingleNoticeActivity.this)) {
							// Only these extensions start a download; any other file in state 1 or
							// 4 does nothing on click.
							if (fileName.endsWith(".ppt")
									|| fileName.endsWith(".pptx")
									|| fileName.endsWith(".pdf")
									|| fileName.endsWith(".doc")
									|| fileName.endsWith(".docx")
									|| fileName.endsWith(".xlsx")
									|| fileName.endsWith(".xls")) {
								// State "2" is saved before the request so the adapter can redraw
								// the item at once. The receiver sets "3" when the directory
								// arrives.
								downloadTable.rowMap.get(path).setValue("downloadstate", "2");
								downloadTable.save();
								attachAdapter.notifyDataSetChanged();
								
								// Requests the attachment path plus ".vPdf" into userDataDir. The
								// receiver strips that suffix to find the download row again.
								GetFileInfo fileInfo = new GetFileInfo(
										null, path + ".vPdf",
										MyApplication.userDataDir,
										null, 
										MyApplication.socketObj.getHost(),
										MyApplication.socketObj.getPort(),
										1,
										PathType.pub.value(),
										MyApplication.socketObj
								);
								SocketUtil.downloadDirectory(
										fileInfo
								);
							}

						} else {
							Toast.makeText(SingleNoticeActivity.this,
									"网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (downloadTable.rowMap.get(path).getValue("downloadstate").equals("3")) {// 已下载，直接打开
						Intent intent = new Intent(SingleNoticeActivity.this,
								ScrawlActivityPerPage2.class);
						intent.putExtra("InfoType", "vpdf");
						intent.putExtra("path", path + ".vPdf");
						intent.putExtra("flag", "VpdfActivity");
						startActivity(intent);
					}

				}
			}
		});
	}

	/**
	 * 必须做空判断，否则返回错误 adapter.notifyDataSetChanged();
	 */
	private void refreshList() {

		// The header's bottom divider is shown only when there are items under it.
		if (notices.size() == 0) {
			bottomDivider.setVisibility(View.GONE);
		} else {
			bottomDivider.setVisibility(View.VISIBLE);
		}

		/* ++ begin 将本地数据与ListView对接 */
		if (attachAdapter == null) {
			attachAdapter = new AttachPicsAdapter(this, notices);
			listView.setAdapter(attachAdapter);
		} else {
			attachAdapter.notifyDataSetChanged();
		}
		/* -- end 将本地数据与ListView对接 */
	}

	/**
	 * When fromTable is true, currentRow is re-read from noticeTable by rowId; otherwise the
	 * current value is used. refresh is passed to loadAttachments and controls whether downloads
	 * are triggered.
	 */
	private void showNotice(boolean fromTable, boolean refresh) {
		if (fromTable) {
			currentRow = this.noticeTable.rowMap.get(rowId);
		}
		if (currentRow == null) {
			topicView.setText("");
			messageView.setText("");
			senderView.setText("");
		} else {
			topicView.setText(currentRow.getValue("topic"));

			if (TextUtils.isEmpty(creator)) {
				senderDivider.setVisibility(View.GONE);
			} else {
				senderDivider.setVisibility(View.VISIBLE);
				// Cleared here and filled later by the asynchronous row lookup below.
				senderView.setText("");
			}

			String desc = currentRow.getValue("desc");
			if (TextUtils.isEmpty(desc)) {
				descLayout.setVisibility(View.GONE);
				messageView.setText("[暂无描述]");
			} else {
				descLayout.setVisibility(View.VISIBLE);
				messageView.setText(desc);
				messageView.getPaint().measureText(desc);
			}

			if (!TextUtils.isEmpty(creator)) {
				// Looks up the creator's row by normalized id. A missing row leaves the sender
				// blank; otherwise the row's name is shown, falling back to the unknown-name
				// string.
				DataTool.loadRowCached(
					DataTool.normalizeMac(creator),
					true,
					new RowCallback() {
						@Override
						public void onRowResult(Row row) {
							if (row == null) {
								senderView.setText("");
							} else {
								String dep = row.getValue("dep");
								String senderName = DataTool.getRowName(row, (getString(R.string.myApp_unknown_name)));
								senderView.setText(senderName);
							}
						}
					}
				);
			}
		}

		// Created on the first call; later calls clear it instead of replacing it, so the adapter
		// still sees it.
		if (notices == null) {
			notices = new ArrayList<SingleNotice>();
		} else {
			notices.clear();
		}

		loadAttachments(refresh);
	}

	private void loadTables() {
		// Both tables are shared through MyApplication and are loaded from storage only when they
		// hold no rows in memory.
		noticeTable = MyApplication.noticeSet.getTable("noticelistnew");
		if (noticeTable.rows.size() == 0)// 本地为空时重新加载
			noticeTable.load();
		
		
		downloadTable = MyApplication.docSet.getTable("mydocdownload");
		if (downloadTable.rows.size() == 0)
			downloadTable.load();

		currentRow = this.noticeTable.rowMap.get(rowId);
		if (currentRow == null) {
			return;
		}
		
		String isRead = currentRow.getValue("isread");
		
		// Any value other than "1", including an empty one, counts as unread.
		boolean unreadRow = !isRead.equals("1");
		if (unreadRow) {
			currentRow.setValue("isread", "1");
			// Writes the updated row back and saves it. RESULT_OK tells the caller that the read
			// state changed.
			noticeTable.addRow(currentRow);
			noticeTable.save();
			setResult(RESULT_OK);
		}
	}

	private void readIntentExtras() {
		Intent intent = this.getIntent();
		// The extra key is spelled "creater" and must match the key used by the sender.
		creator = intent.getStringExtra("creater");
		flag = getIntent().getStringExtra("flag");
		rowId = getIntent().getStringExtra("rowid1");
	}

	private void initViews() {
		t_back_text.setText("通知详情");
		listView = (ListView) findViewById(R.id.listview_singlenotice);

		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);

		initHeaderView();
		// Added as non-selectable, which shifts item positions by one (see the click handler).
		listView.addHeaderView(headerView, null, false);
	}

	private void registerNoticeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
		filter.addAction("iHN.chng.com.cn.socket_updateDirDetail");
		filter.addAction("iHN.chng.com.cn.notice");
		receiver = new SingleNoticeActivity.NoticeReceiver();
		// From API 33 the flag keeps broadcasts from other apps away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.relative_1: {
			msgIntent = new Intent(SingleNoticeActivity.this, MsgTextActivity.class);
			msgIntent.putExtra("msg", topicView.getText());
			startActivity(msgIntent);
			break;
		}
		case R.id.relative_2: {
			if (!TextUtils.isEmpty(creator)) {
				DataTool.loadRowCached(
					DataTool.normalizeMac(creator),
					true,
					new RowCallback() {
						@Override
						public void onRowResult(Row row) {
							if (row == null) {
								return;
							}
							
							Intent intent = new Intent(SingleNoticeActivity.this, XiangXiActivity.class);
							intent.putExtra("rowStr", row.rowStr);
							startActivity(intent);
						}
					}
				);
			}
			break;
		}
		case R.id.relative_4: {
			msgIntent = new Intent(SingleNoticeActivity.this, MsgTextActivity.class);
			msgIntent.putExtra("msg", messageView.getText());
			startActivity(msgIntent);
			break;
		}
		case R.id.t_head: {
			// The icon spins for 500 ms. The runnable is posted with the same delay, so it runs as
			// the spin ends.
			Animation refreshAnim = Util.createRotateAnimation(0, 360, 500);
			t_head.startAnimation(refreshAnim);
			
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (NetTools.isNetworkAvailable(SingleNoticeActivity.this)) {
						// The icon stays hidden while the request is in flight. It is shown again
						// in the listener, or at once if there is no current row.
						t_head.setVisibility(View.GONE);
						refreshFromServer();
					} else {
						Toast.makeText(SingleNoticeActivity.this,
								getString(R.string.net_No_internet),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			handler.postDelayed(runnable, 500);
			break;
		}
		}
	}

	private void refreshFromServer() {
		if (currentRow == null) {
			t_head.setVisibility(View.VISIBLE);
			return;
		}
		// The request key is notice set, table and rowid1 joined by Separator.section.
		String param = "NOTICESET" + Separator.section + "noticelist" + Separator.section
				+ currentRow.getValue("rowid1");
		
		GetDataInfo dataInfo = new GetDataInfo(
			param,
			InfoType.GetRowById,
			PathType.pub,
			MyApplication.socketObj.getHost(),
			MyApplication.socketObj.getPort(),
			MyApplication.socketObj, 
			new GetRowListener() {

			@Override
		    public void onGetRow(Row row) {
		        // Restores the icon, which was hidden when the request was sent.
		        t_head.setVisibility(View.VISIBLE);
				if (row != null) {
					// The server copy is marked read before being stored, so it does not reappear
					// as unread.
					row.setValue("isread", "1");
					noticeTable.addRow(row);
				} else {
					// With no row from the server, the current reference is dropped. showNotice(true,
					// ...) then re-reads whatever the table holds for rowId.
					currentRow = null;
				}
				noticeTable.save();
				// refresh true re-downloads attachments that already have a download row.
				showNotice(true, true);    //刷新是否显示图片
				refreshList();
			}
		});
		SocketUtil.requestData(dataInfo);
	}

	// 加载附件和图片
	private void loadAttachments(boolean refresh) {
		if (currentRow == null) {
			return;
		}

        // 0:文件
        if (!TextUtils.isEmpty(currentRow.getValue("attachment"))) {
            // 文件名列表
            String[] attachments = currentRow.getValue("attachment")
                    .split(Separator.item);
            // Each name split on Separator.item becomes one attachment item with id 0, so a value
            // holding "a.pdf" and "b.doc" yields two items.
            for (String fn : attachments) {
                SingleNotice na = new SingleNotice();
                na.setNoticeId(0);
                na.setTitle(fn);

                // This relative path is both the key of the attachment's row in downloadTable and
                // the path used by the click handler. For example, rowid1 "42" and file "a.pdf"
                // give "Data/rows/NOTICESET/attach/42/a.pdf".
                String attachPath = "Data/rows/NOTICESET/attach/"
                        + currentRow.getValue("rowid1")
                        + "/"
                        + fn;
                na.setContent(attachPath);

                notices.add(na);

                // During a refresh, only attachments that already have a download-table row are
                // downloaded. The first display (refresh false) never downloads.
                boolean load = true;
                if (refresh) {
                    // 先检查这个notice是否存在
                    Row noticeRow = downloadTable.rowMap.get(attachPath);
                    if (noticeRow == null) {
                        // 如果不存在, 那么我们就不通过这个方式来加载了...
                        load = false;
                    }
                }

                if (refresh && load) {
                    ServiceHelper.downloadFile(attachPath,
                            PathType.pub.value());
                }
            }
        }

		
		// pics holds a count. Pictures are read only when it is non-empty and parses to more than
		// zero.
		if (!TextUtils.isEmpty(currentRow.getValue("pics")) && Integer.parseInt(currentRow.getValue("pics")) > 0) {
			loadPictures();		
		}
	}
	
	// 读取一个通知里的图片
	private void loadPictures() {
			// Pictures come from disk, not from the server. For example, rowid1 "42" gives
			// userDataDir + "attach/42/img".
			String imgPath = MyApplication.userDataDir + "attach/" + currentRow.getValue("rowid1") + "/img";
			
			File imgDir = new File(imgPath);
			// listFiles returns null when the folder is missing or is not a directory, in which
			// case no pictures are added.
			File[] imgList = imgDir.listFiles();
			
			if(imgList == null)
			   return;
			
			// Items follow the order listFiles returns, which is not guaranteed to be sorted.
			for(int i = 0; i < imgList.length; ++i) {
				File imgFile = imgList[i];
				if (isImageFile(imgFile.getPath())) {
					SingleNotice picture = new SingleNotice();
					picture.setNoticeId(1);
					picture.setContent(imgFile.getPath());
					
					notices.add(picture);
				}
				
			}
	 }
	
	//判断是不是图片
    private  boolean isImageFile(String fileName) { 
            String mImgeType[] = { "jpg", "png", "gif", "jpeg", "bmp"}; 
            boolean isImage = false;
            // Takes the text after the last dot, lowercased, so "IMG.JPG" gives "jpg" and matches.
            // A name with no dot is compared whole.
            String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
            if(type.equals(mImgeType[0]) || type.equals(mImgeType[1]) || type.equals(mImgeType[2]) || type.equals(mImgeType[3]) || type.equals(mImgeType[4])) 
                isImage = true;
            return isImage;
    }

	
	private void initHeaderView() {
		headerView = getLayoutInflater().inflate(
				R.layout.listview_singlenotice_head, null);
		topicView = (TextView) headerView.findViewById(R.id.tv_topic);
		senderView = (TextView) headerView.findViewById(R.id.tv_senduser);
		messageView = (TextView) headerView.findViewById(R.id.tv_noticemsg);
		RelativeLayout topicLayout = (RelativeLayout) headerView.findViewById(R.id.relative_1);
		RelativeLayout senderLayout = (RelativeLayout) headerView.findViewById(R.id.relative_2);
		senderDivider = headerView.findViewById(R.id.divider_senduser);
		descLayout = (RelativeLayout) headerView.findViewById(R.id.relative_4);
		senderLayout.setOnClickListener(this);
		bottomDivider = headerView.findViewById(R.id.head_bottom_divider);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against the receiver field never having been set.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}


	class NoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)) {
				String name = intent.getStringExtra("dirName");

				// Only vPdf completions matter. Removing the suffix gives back the download-table
				// key, e.g. ".../42/a.pdf.vPdf" becomes ".../42/a.pdf".
				if (name.endsWith(".vPdf")) {
					name = name.replace(".vPdf", "");

					if (downloadTable.rowMap.containsKey(name)) {
						// State "3" makes the next click open the file instead of downloading it.
						downloadTable.rowMap.get(name).setValue("downloadstate",
								"3");
						downloadTable.save();
						if (attachAdapter != null) {
							attachAdapter.notifyDataSetChanged();
						}
					}
				}

			} else if ("iHN.chng.com.cn.notice".equals(action)) {
				String notice = intent.getStringExtra("notice");
				// The pushed text is parsed into a row and applied only when its rowid1 equals
				// this screen's rowId.
				Row row = new Row(notice);
				if (rowId.equals(row.getValue("rowid1"))) {
					row.setValue("isread", "1");
					currentRow = row;
					noticeTable.addRow(currentRow);
					noticeTable.save();
					// Re-reads the row from the table, which now holds the pushed copy. refresh
					// false means no downloads are started.
					showNotice(true, false);
					refreshList();
				}
			} else if ("iHN.chng.com.cn.socket_updateDirDetail".equals(action)) {
				String dirName = intent.getStringExtra("dirName");

				// A detail update for a directory tracked in the download table only redraws the
				// list.
				if (downloadTable.rowMap.containsKey(dirName)) {
					refreshList();
				}
			}

		}
	}

}
