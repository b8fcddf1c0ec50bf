/*
 * Shows the "news" table from MyApplication.newsSet as groups of rows keyed by newsGroupId. The
 * groups map is built in loadData and handed to NewsContentAdapter. A pull-to-refresh posts
 * message 592 with a two-second delay. Its handler issues socket downloads for the news images and
 * the two news text files, then clears and reloads the table, regroups it into the same map and
 * passes the map to the adapter again.
 */
package com.example.netvmeet.tbl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.example.imagecheckdemo.Bimp;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.adapter.NewsContentAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NewsContentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private NewsContentAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private ImageLoader imageLoader;
	private Tbl table;
	private ArrayList<Row> rows = null;
	private HashMap<String, ArrayList<Row>> groups = new HashMap<String, ArrayList<Row>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_listview);

		// On a new instance the field has not been assigned, so the image loader is initialised
		// through Bimp.
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			System.gc();// 清楚系统提示足够记忆
		} else {
			Bimp.initImageLoader(getApplicationContext());
		}

		// Data is loaded before the selection below, which reads groups.size().
		loadData();
		initView();
		adapter = new NewsContentAdapter(this);
		listView.setAdapter(adapter);
		adapter.setData(groups);
		// This selects the last group, once the adapter is set. With no groups the index is -1.
		listView.setSelection(groups.size() - 1);
	}

	private void initView() {
		t_back_text.setText("新闻");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.news_listview);
		listView.setDivider(null);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
	}

	/**
	 * 刷新数据
	 */
	private void reloadData() {
		// Row list and row map are both emptied first, so the table is rebuilt from what load()
		// reads rather than from its earlier contents.
		table.rows.clear();
		table.rowMap.clear();
		table.load();
		groupRows();
	}

	private void loadData() {
		table = MyApplication.newsSet.getTable("news");
		// The table is loaded from storage only when it has no rows yet; otherwise its existing
		// rows are grouped as they are.
		if (table.rows.size() == 0) {
			table.load();
		}
		groupRows();
	}

	/**
	 * 根据组别分组
	 */
	private void groupRows() {
		rows = table.rows;
		Iterator<Row> it = table.rows.iterator();
		String groupId;
		while (it.hasNext()) {
			Row row = it.next();
			// Rows with an empty newsGroupId belong to no group and are skipped.
			if (row.getValue("newsGroupId").equals("")) {
				continue;
			}
			groupId = row.getValue("newsGroupId");
			// The first row of a group creates its list, and later rows append to it; ids A,
			// empty, A and B give {A: [row1, row3], B: [row4]}.
			if (!groups.containsKey(groupId)) {
				rows = new ArrayList<Row>();
				rows.add(row);
				groups.put(groupId, rows);
			} else {
				groups.get(groupId).add(row);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Message 592 is the only one the handler below acts on; the refresh spinner stays visible
		// until that case stops it.
		handler.sendEmptyMessageDelayed(592, 2000L);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 592:
				// Files are requested into MyApplication.userDataDir, whose newsImgs/ folder is
				// where NewsItemActivty looks for pictures.
				GetFileInfo getFileInfo = new GetFileInfo(null, "newsImgs/", MyApplication.userDataDir, null, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
				SocketUtil.downloadDirectory(getFileInfo);
				GetFileInfo getFile = new GetFileInfo("news.txt", "Data/rows/NEWSSET", "Data/rows/NEWSSET", MyApplication.userDataDir, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
				SocketUtil.downloadFile(getFile, null);
				GetFileInfo getFile1 = new GetFileInfo("newsgroup.txt", "Data/rows/NEWSSET", "Data/rows/NEWSSET", MyApplication.userDataDir, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
				SocketUtil.downloadFile(getFile1, null);// 更新新闻
				// The shared groups map is emptied and refilled in place, then passed to the
				// adapter again so the list shows the regrouped rows.
				groups.clear();
				rows.clear();
				reloadData();
				adapter.setData(groups);
				refreshLayout.setRefreshing(false);
				break;
			}
		};
	};

	final String tag = "NewsContentActivity2";
}
