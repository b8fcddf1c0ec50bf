/*
 * Shows the rows of the "noticelistnew" table, sorted by their "dateTime" field. If that table is
 * empty on start, or when the refresh icon is tapped, it requests this device's notice rows from
 * the server. It drops rows with an empty or expired finishTime, carries each row's read flag over
 * from the previous table contents, saves and reloads the table, then sorts and shows it. The
 * refresh icon's click listener is removed while a request is pending and restored when a reply
 * arrives or when there is no network. Results 1314 and 1313 update the table and the badge, and
 * the notice broadcast re-sorts the rows.
 */
package com.example.netvmeet.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.notice.adapter.NoticeListAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class NoticeListActivity extends BaseActivity {
	private ListView listView;
	private Tbl table;
	private ArrayList<Row> rows;
	private NoticeListAdapter adapter;
	private NoticeListReceiver receiver;
	public Intent historyIntent;
	/**
	 * This snapshot of the table's rowMap is taken before each request, so old read flags survive
	 * the table being cleared. isUnread looks rows up in it by rowid1.
	 */
	public HashMap<String, Row> readStates;
	private final String tag="NoticeListActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaowen);
		initViews();
		setResult(RESULT_OK);
		receiver=new NoticeListReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("iHN.chng.com.cn.notice");
		registerReceiver(receiver, filter);
		table=MyApplication.noticeSet.getTable("noticelistnew");
		// An empty in-memory table is loaded from storage and also triggers a server request, with
		// the refresh icon disabled until the reply arrives.
		if(table.rows.size()==0){
			table.load();
			t_head.setOnClickListener(null);
			requestNotices();
		}else{
			t_head.setVisibility(View.VISIBLE);
		}
		// Whatever rows are present are shown at once; a server reply re-sorts them later.
		refresh();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	private void updateAdapter(){
		// The adapter is created on the first call with the current rows list; later calls only
		// notify it.
		if(adapter==null){
			adapter=new NoticeListAdapter(this, rows);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	private void initViews(){
		t_back_text.setText("通知公告");
		listView=(ListView) findViewById(R.id.listview1);
		View divider=LayoutInflater.from(this).inflate(R.layout.listview_head_divider_view, null);
		listView.addHeaderView(divider,null,false);
		listView.setHeaderDividersEnabled(false);
		t_history.setVisibility(View.VISIBLE);
		t_history.setOnClickListener(this);
		t_back.setOnClickListener(this);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// The request is delayed by 500 ms to match the rotation animation, and the listener
			// is removed so repeated taps cannot start overlapping requests.
			t_head.startAnimation(Util.createRotateAnimation(0.0F, 360.0F, 500));
			t_head.setOnClickListener(null);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestNotices();
				}
			}, 500);
			break;
		case R.id.t_history:
			historyIntent=new Intent(NoticeListActivity.this, NoticeListActivityHistory.class);
			startActivityForResult(historyIntent, 1399);
			break;
		default:
			break;
		}
	}
	public void refresh(){
		sortAndShow();
	}
	//请求数据
	private void requestNotices(){
		if(NetTools.isNetworkAvailable(this)){
			if (readStates==null) {
				readStates=new HashMap<String, Row>();
			}else{
				readStates.clear();
			}
			readStates.putAll(table.rowMap);
			// The query asks, using SearchRowsLike, for "noticelist" rows in NOTICESET whose
			// "members" match this device's macAddress.
			String condition="NOTICESET"+Separator.section+"noticelist"+Separator.section+"members"+Separator.keyValue+MyApplication.macAddress;
			SocketUtil.requestData(new GetDataInfo(condition, InfoType.SearchRowsLike,PathType.pub, MyApplication.socketObj.getHost(),MyApplication.socketObj.getPort(), 
					MyApplication.socketObj, new StringCallback() {
				
				@Override
				public void onResult(String result) {
					// The icon is re-enabled before the empty check, so an empty reply still
					// allows another try and leaves the table untouched.
					t_head.setOnClickListener(NoticeListActivity.this);
					if(TextUtils.isEmpty(result)){
						return;
					}
					// The shown rows are the table's own, so the table is emptied only once a reply is in.
					table.rowMap.clear();
					table.rows.clear();//清空表，重新从服务器请求
					if(result.contains(Separator.section)){
						// Only the text after the last section separator holds rows; the +1 steps
						// one character past that separator.
						int index=result.lastIndexOf(Separator.section)+1;
						result=result.substring(index);
					}
					String[] array = result.split(Separator.row);
					for(String rowStr : array){
						if(!TextUtils.isEmpty(rowStr)){
							Row row=new Row(rowStr);
							row.rowStr=rowStr;
							// Rows with no finishTime, or whose finishTime fails
							// DateTool.isNotExpired, are left out of the table.
							if(TextUtils.isEmpty(row.getValue("finishTime"))||!DateTool.isNotExpired(row.getValue("finishTime"))){
								//过滤掉到期日为空或者到期日已过
								continue;
							}
							// A row is read only if its earlier copy had isread "1"; rows that are
							// new to this device start unread.
							if (isUnread(readStates, row)) {
								row.setValue("isread", "0");
							}else{
								row.setValue("isread", "1");
							}
							table.addRow(row);
						}
					}
					// The table is saved once after all rows are added, then loaded back from
					// storage before sorting.
					table.save();//统一保存一次
					table.load();
					sortAndShow();//处理数据后统一进行排序
					BadgeUtil.updateBadge(NoticeListActivity.this);
				}
			}));

		}else{
			t_head.setOnClickListener(this);
			sortAndShow();
		}
	}

	//通过isread标志位判断
	private boolean isUnread(HashMap<String, Row> readStates, Row row) {
		Row readState = readStates.get(row.getValue("rowid1"));
		// A rowid1 not found in the snapshot means the row was not stored before, so it counts as
		// unread.
		if (readState==null) {
			return true;
		}
		return !readState.getValue("isread").equals("1");
	}
	//排序,然后显示
	private void sortAndShow(){
		// rows refers to the table's own list, so sorting reorders table.rows itself.
		rows=table.rows;
		Collections.sort(rows,new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByTime((Row)lhs, (Row)rhs);
			}
			public int compareByTime(Row lhs, Row rhs){
				String lStr = lhs.getValue("dateTime");
				String rStr = rhs.getValue("dateTime");
				long l = DateTool.toMillis(lStr);
				long r= DateTool.toMillis(rStr);
				// Each comparison converts both dateTime strings to milliseconds and passes r - l
				// to DateTool.toCompareResult.
				long result = r-l;
				return DateTool.toCompareResult(result);
			}
		});
		updateAdapter();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// For 1314, the row string returned in the "rowStr" extra is added to the table,
			// saved, and the badge is updated; data must be non-null.
			if(requestCode==1314){
				Row row =new Row(data.getStringExtra("rowStr"));
				table.addRow(row);
				table.save();
				adapter.notifyDataSetChanged();
				BadgeUtil.updateBadge(this);
			}else if(requestCode==1313){
				table.load();
				adapter.notifyDataSetChanged();
				BadgeUtil.updateBadge(this);
			}
		}
	}
	private class NoticeListReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("iHN.chng.com.cn.notice".equals(action)){
				// A broadcast only re-sorts and redraws the rows in memory; it does not reload the
				// table or contact the server.
				sortAndShow();
			}
		}

	}
}
