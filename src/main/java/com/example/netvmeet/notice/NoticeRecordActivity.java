/*
 * Lists rows of the "notice" table in MyApplication.bizSet, filtered by the "type" intent extra.
 * "gonggao" keeps rows with a URL, any other type keeps rows with neither URL nor source, and no
 * type keeps none. loadRows refills the one list the adapter holds, so each refresh path calls
 * loadRows and then notifyDataSetChanged. Refreshes come from a broadcast receiver registered in
 * onCreate and unregistered in onDestroy, and from activity results for the send screen and
 * request codes 1212 and 1313.
 */
package com.example.netvmeet.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.notice.adapter.NoticeAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/** 通知公告记录 */
public class NoticeRecordActivity extends BaseActivity {

	private ArrayList<Row> rows;
	private NoticeAdapter adapter;
	private ListView listView;
	private RecordReceiver receiver;
	private Tbl table;
	private String noticeType;
	private final int detailRequestCode = 1234;
	private final int sendRequestCode = 12345;
	/**
	 * These hold the first visible position and the pixel top of the first child. They are written
	 * when scrolling stops and read by setSelectionFromTop after a result.
	 */
	private int savedPosition = 0;
	private int savedOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notce_main);
		receiver = new RecordReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iHN.chng.com.cn.notice");
		registerReceiver(receiver, intentFilter);
		table = MyApplication.bizSet.getTable("notice");
		if (table.rows.size() == 0) {
			table.load();
		}
		noticeType = getIntent().getStringExtra("type");
		initViews();
		loadRows();
		if (noticeType != null) {
			adapter = new NoticeAdapter(NoticeRecordActivity.this, rows, noticeType);
		}
		listView.setAdapter(adapter);
		// Opens at the last row. The check skips an empty list, where the position would be -1.
		if (rows.size() > 0)
			listView.setSelection(rows.size() - 1);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					savedPosition = view.getFirstVisiblePosition();
					// getChildAt(0) is null when no rows are laid out; the offset then falls back
					// to 0.
					savedOffset = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** 初始化界面 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.listview1);
		t_back_text.setText("通知记录");
		if (noticeType != null) {
			if (noticeType.equals("gonggao")) {
				t_head.setVisibility(View.GONE);
				t_back_text.setText("公告记录");
			} else {
				t_back_text.setText("通知记录");
				t_head.setVisibility(View.VISIBLE);
				t_head.setBackgroundResource(R.drawable.barbuttonicon);
				t_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NoticeRecordActivity.this, NoticeSendActivity.class);
						startActivityForResult(intent, sendRequestCode);
					}
				});
			}
		}
	}
	
	/** 过滤加载行数 */
	public void loadRows() {
		// The list is cleared rather than replaced, because the adapter keeps a reference to this
		// same object.
		if (rows == null) {
			rows = new ArrayList<>();
		} else {
			rows.clear();
		}
		for (Row row : table.rows) {
			if (noticeType != null) {
				if (noticeType.equals("gonggao")) {// 公告类型
					String url = row.getValue("URL");
					if (!TextUtils.isEmpty(url)) {
						rows.add(row);
					}
				} else {
					String url = row.getValue("URL");
					String source = row.getValue("source");
					if (TextUtils.isEmpty(url) && TextUtils.isEmpty(source)) {
						rows.add(row);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a send, the rows are refiltered and the list jumps to the end, where the table's
		// latest rows sit.
		if (resultCode == RESULT_OK && requestCode == sendRequestCode) {
			loadRows();
			adapter.notifyDataSetChanged();
			listView.setSelection(rows.size() - 1);
		} else if (resultCode == RESULT_OK && requestCode == 1212) {
			// For 1212 the rows are not refiltered: the list is only redrawn, returned to the
			// saved scroll spot, and RESULT_OK is passed back to this screen's caller.
			adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(savedPosition, savedOffset);
			setResult(RESULT_OK);
		}else if(resultCode == RESULT_OK && requestCode == 1313){
			// For 1313 a row built from the "rowStr" extra is added and saved before refiltering,
			// so it persists and is shown if it passes the type filter.
			Row r = new Row();
			r.rowStr = data.getStringExtra("rowStr");
			table.addRow(r);
			table.save();
			loadRows();
			adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(savedPosition, savedOffset);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private class RecordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRows();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Each broadcast refilters the rows and scrolls to the last one.
			listView.setSelection(rows.size() - 1);
		}
	}
}
