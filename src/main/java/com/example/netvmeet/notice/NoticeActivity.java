/*
 * Lists every row of the shared "notice" table, scrolled to the last row, under a title that
 * counts this device's unread member entries. The count and title are computed the same way in
 * onCreate, in the notice broadcast receiver and after a 1212 result. The three-dot header button
 * toggles a bottom popup with a dimming mask. The popup's delete action removes each row's
 * attachment folder, then all rows, and saves the table. The scroll position is recorded whenever
 * scrolling stops and is restored after a 1212 result, so the list does not jump to the bottom.
 */
package com.example.netvmeet.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.notice.adapter.NoticeAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;

public class NoticeActivity extends BaseActivity{
	private Tbl table ;
	private ListView listView;
	private NoticeAdapter adapter;
	private PopupWindow popup;
	private ImageView mask;
	/**
	 * These record the first visible row and its top offset at the last scroll stop;
	 * setSelectionFromTop uses them after a 1212 result.
	 */
	private	int firstVisible=0;
	private	int firstTop=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		listView = (ListView) findViewById(R.id.listview_notice);
		listView.setItemsCanFocus(false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.notice");
		// The receiver is a field initializer, so it already exists when it is registered here.
		registerReceiver(receiver, filter);
		//头部
		t_back_text.setText("通知");
		t_head.setBackgroundResource(R.drawable.sandian_bai);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);
		//遮罩层
		mask = (ImageView) findViewById(R.id.tree_mask);
		mask.setOnClickListener(this);
		//解析
		table = MyApplication.bizSet.getTable("notice");
		if(table.rows.size()==0){
			table.load();
		}
		int num=0;
		for (Row row : table.rows) {
			String[] members=row.getValue("members").split("\u22a5");
			for(String mem:members){
				// An entry counts when it contains macAddress and has no underscore; this is a
				// substring test, not equality. For example, "mac⊥mac_x" counts 1.
				if (mem.contains(MyApplication.macAddress)&&!mem.contains("_")) {
					num++;
				}
			}
		}
		// On an empty table the title keeps the "通知" set above.
		if(table.rows.size()>0){
			if(num>0){
				t_back_text.setText("消息("+num+")");
			}else{
				t_back_text.setText("消息");
			}
		}
		adapter = new NoticeAdapter(this, table.rows);
		listView.setAdapter(adapter);
		// This scrolls to the last row; with no rows the index is -1.
		listView.setSelection(table.rows.size()-1);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					firstVisible = view.getFirstVisiblePosition();
					// With no visible child the list is empty, so the top offset falls back to 0.
					firstTop = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop(); 			
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// popup is null until the first showPopup call; after that the button toggles between
			// showing and dismissing it.
			if (null != popup) {
				if (popup.isShowing()) {
					popup.dismiss();
				}else{
					showPopup(v);
				}
			}else {
				showPopup(v);
			}
			break;
		case R.id.tv_delete:
			Tbl tbl = MyApplication.bizSet.getTable("notice");
			for (Row row : tbl.rows) {
				// Attachments are stored under userDataDir/attach/<rowid1>, so the folders must be
				// removed while the rows are still available to supply rowid1.
				File file = new File(MyApplication.userDataDir+"attach/"+row.getValue("rowid1"));
				FileTool.deleteRecursive(file);
			}
			// Both rows and rowMap are cleared so the two views of the table stay consistent
			// before the table is saved.
			tbl.rows.clear();
			tbl.rowMap.clear();
			tbl.save();
			t_back_text.setText("消息");
			// tv_delete exists only in the popup's content view, so popup has been created
			// whenever this case runs.
			popup.dismiss();
			adapter.notifyDataSetChanged();
			break;
		case R.id.poupwindow_cancel:
			popup.dismiss();
			break;
		// This case falls through to default, which only breaks.
		case R.id.tree_mask:
			popup.dismiss();
		default:
			break;
		}
	}
	//弹出框
	private void showPopup(View v) {
		t_head.setBackgroundResource(R.drawable.sandian_hui);
		mask.setVisibility(View.VISIBLE);
		// 设置View的背景颜色，并指定透明度
		mask.setBackgroundColor(Color.parseColor("#000000"));	
		mask.setAlpha(0.4f);
		// 获取窗口对象
		View contentView = LayoutInflater.from(this).inflate(R.layout.delete_poupwindow_layout, null);
		// Both popup buttons route to onClick, which dispatches by view id rather than by these
		// variable names.
		TextView delete = (TextView) contentView.findViewById(R.id.poupwindow_cancel);
		delete.setOnClickListener(this);
		TextView cancel = (TextView) contentView.findViewById(R.id.tv_delete);
		cancel.setOnClickListener(this);
		// 设置位置
		popup = new PopupWindow(contentView, MyApplication.metricsWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAtLocation(listView,  Gravity.BOTTOM, 0, 0);
		//设置动画
		popup.setAnimationStyle(android.R.style.Animation);
		//点击外部消失
		popup.setOutsideTouchable(true);
		//窗口消失的时候遮罩层也消失
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Every way of dismissing the popup, including a touch outside it, hides the mask
				// and restores the white icon.
				mask.setVisibility(View.GONE);
				t_head.setBackgroundResource(R.drawable.sandian_bai);
			}
		});
	}
	//广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("iHN.chng.com.cn.notice")) {
				table = MyApplication.bizSet.getTable("notice");
				int num=0;
				for (Row row : table.rows) {
					String[] members=row.getValue("members").split("\u22a5");
					for(String mem:members){
						if (mem.contains(MyApplication.macAddress)&&!mem.contains("_")) {
							num++;
						}
					}
				}
				if(table.rows.size()>0){
					if(num>0){
						t_back_text.setText("消息("+num+")");
					}else{
						t_back_text.setText("消息");
					}
				}
				adapter.notifyDataSetChanged();
				// The list jumps to the newest last row after a broadcast; a 1212 result instead
				// restores the saved position.
				listView.setSelection(table.rows.size()-1);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);		
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh needs a non-null data intent as well as the 1212 code and an OK result.
		if (resultCode==RESULT_OK && requestCode==1212 && data!=null) {
			table = MyApplication.bizSet.getTable("notice");
			int num=0;
			for (Row row : table.rows) {
				String[] members=row.getValue("members").split("\u22a5");
				for(String mem:members){
					if (mem.contains(MyApplication.macAddress)&&!mem.contains("_")) {
						num++;
					}
				}
			}
			if(table.rows.size()>0){
				if(num>0){
					t_back_text.setText("消息("+num+")");
				}else{
					t_back_text.setText("消息");
				}
			}
			adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(firstVisible, firstTop);
		}
	}
}
