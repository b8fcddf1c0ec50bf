/*
 * Shows the meeting management screen with two tabs: "today" holds entries whose start time is
 * later than now, and "history" holds the rest. loadMeetings fills both lists from the "schlist"
 * schedule table and the "meetinglistnew" meeting table. The radio buttons switch which list the
 * DaibanMeetingAdapter shows, passing the history flag that decides its sort order. A broadcast
 * receiver appends incoming meetings to these lists. onActivityResult writes an edited schedule
 * row back and restores the scroll position saved by the scroll listener. The header opens a popup
 * whose delete action empties the schedule table and removes its attachment folders.
 */
package com.example.netvmeet.meetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DaibanMeetActivity extends BaseActivity {
	private MeetingReceiver receiver;
	private IntentFilter receiverFilter;
	
	private ListView listView;
	private DaibanMeetingAdapter adapter;
	private RadioButton historyRadio;
	private RadioButton todayRadio;
	
	private List<Row> currentList;
	/**
	 * Both lists are created once in onCreate, and loadMeetings clears them rather than replacing
	 * them, so the references held by currentList and the adapter stay valid.
	 */
	private HashMap<String,List<Row>> meetingsByTab = new HashMap<String,List<Row>>();
	private ImageView maskView;
	private PopupWindow popupWindow;

	/**
	 * Saved each time scrolling stops; onActivityResult hands the pair to setSelectionFromTop.
	 */
	private int savedPosition = 0;
	private int savedOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daiban_meet);
		t_back_text.setText("会议管理");
		t_head.setBackgroundResource(R.drawable.sandian_bai);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);

		List<Row> todayList = new ArrayList<>();
		List<Row> histList = new ArrayList<>();
		meetingsByTab.put("today",todayList);
		meetingsByTab.put("history",histList);

		receiver = new MeetingReceiver();
		receiverFilter = new IntentFilter();
		// Registered before bindViews, but a receiver registered this way is called on the main
		// thread, so onReceive cannot run until onCreate has set todayRadio and adapter.
		receiverFilter.addAction("iHN.chng.com.cn.richeng");
		registerReceiver(receiver, receiverFilter);

		loadMeetings();
		bindViews();

		// The today tab starts selected; the adapter constructor always sorts ascending, which
		// matches the non-history order used by setData.
		currentList = meetingsByTab.get("today");

		adapter = new DaibanMeetingAdapter(DaibanMeetActivity.this, currentList,this);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					savedPosition = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					// getTop of the first visible child is the pixel offset of that row, 0 or
					// negative when it is partly scrolled off, so restoring it puts the row back
					// where it was.
					savedOffset = (v == null) ? 0 : v.getTop();
				}

			}
		});

	}


	private class MeetingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A row with no startTime goes into neither list, but the visible tab is still
			// re-sorted and redrawn.
			String meetStr=intent.getStringExtra("meeting");
			Row meetRow=new Row();
			meetRow.rowStr=meetStr;
			if(!TextUtils.isEmpty(meetRow.getValue("startTime"))){
				if(DateTool.toMillis(meetRow.getValue("startTime"))>System.currentTimeMillis()){
					meetingsByTab.get("today").add(meetRow);
				}
				else{
					meetingsByTab.get("history").add(meetRow);
				}
			}
			// setData sorts the list in place and rebuilds the date headers, so the new row lands
			// in start-time order.
			if(todayRadio.isChecked()){
				currentList = meetingsByTab.get("today");
				adapter.setData(currentList,false);
				
			}
			else{
				currentList = meetingsByTab.get("history");
				adapter.setData(currentList,true);
				
			}

		}

	}

	/**
	 * Schedule rows are split by start time alone. Meeting rows with a finishTime are kept only
	 * when that finish falls today, and are then split by start time.
	 */
	private void loadMeetings(){
		meetingsByTab.get("today").clear();
		meetingsByTab.get("history").clear();
		Tbl schedule = MyApplication.scheduleSet.getTable("schlist");
		if(schedule.rows.size()==0)
			schedule.load();
		List<Row> schedulelist=schedule.rows;
		
		Tbl meeting = MyApplication.meetingSet.getTable("meetinglistnew");
		if(meeting.rows.size()==0)
			meeting.load();
		List<Row> meetlist = meeting.rows;
		
		for(Row row:schedulelist){
			if(!TextUtils.isEmpty(row.getValue("startTime"))){
				if(DateTool.toMillis(row.getValue("startTime"))>System.currentTimeMillis()){
					meetingsByTab.get("today").add(row);
				}
				else{
					meetingsByTab.get("history").add(row);
				}
			}
		}
		for(Row row:meetlist){
			
			//开始时间晚于当前时间的添加到今日会议，否则添加到历史会议
			if(TextUtils.isEmpty(row.getValue("finishTime"))){
				if(!TextUtils.isEmpty(row.getValue("startTime"))){
					if(DateTool.toMillis(row.getValue("startTime"))>System.currentTimeMillis()){
						meetingsByTab.get("today").add(row);
					}
					else{
						meetingsByTab.get("history").add(row);
					}
				}
				
			}
			else{
				// Finished meetings whose finishTime is not on the current day appear in neither
				// tab.
				if(DateTool.isToday(row.getValue("finishTime"))){
					if(DateTool.toMillis(row.getValue("startTime"))>System.currentTimeMillis()){
						meetingsByTab.get("today").add(row);
					}
					else{
						meetingsByTab.get("history").add(row);
					}
				}
			}
			
			
		}
		
	}
	
	private void bindViews(){
		todayRadio = (RadioButton)findViewById(R.id.rb_today);
		historyRadio = (RadioButton)findViewById(R.id.rb_history);
		todayRadio.setChecked(true);
		todayRadio.setOnClickListener(this);
		historyRadio.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.lv);
		maskView = (ImageView)findViewById(R.id.tree_mask);
		maskView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view){
		super.onClick(view);
		switch(view.getId()){
		case R.id.rb_today:
			currentList = meetingsByTab.get("today");
			adapter.setData(currentList,false);
			break;
		case R.id.rb_history:
			currentList = meetingsByTab.get("history");
			adapter.setData(currentList,true);
			break;
		// A new PopupWindow is built on every showPopup, so this button toggles between dismissing
		// the current one and creating another.
		case R.id.t_head:
			if(popupWindow != null){
				if( popupWindow.isShowing())
					popupWindow.dismiss();
				else 
					showPopup(view);
			}
			else{
				showPopup(view);
			}
			break;
		case R.id.tree_mask:
			popupWindow.dismiss();
			break;
		case R.id.poupwindow_cancel:
			popupWindow.dismiss();
			break;
			
		// Every schedule row's folder "attach/<rowid1>" under userDataDir is removed. Both rowMap
		// and rows are cleared before save, so the table is stored empty. Meeting-table rows are
		// untouched and are the only entries left after the reload.
		case R.id.tv_delete:
			Tbl scheduletable=MyApplication.scheduleSet.getTable("schlist");
			for(Row row:scheduletable.rows){
				FileTool.deleteRecursive(new File(MyApplication.userDataDir
						+ "attach/" + row.getValue("rowid1")));
			}
			scheduletable.rowMap.clear();
			scheduletable.rows.clear();
			scheduletable.save();
			todayRadio.setChecked(true);
			
			loadMeetings();
			currentList = meetingsByTab.get("today");
			adapter.setData(currentList, false);
			popupWindow.dismiss();
			break;
		default:break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;

		// 1212 is the request code DaibanMeetingAdapter uses when it opens SingleMeetingActivity.
		// The returned row is added to "schlist" and saved. Its text then replaces the listed row
		// with the same rowid1, so the list updates without a reload.
		if (requestCode==1212 && data != null) {
			Row rowStr=new Row();
			String meeting=data.getStringExtra("rowStr");
			rowStr.rowStr=meeting;
			
			MyApplication.scheduleSet.getTable("schlist").addRow(rowStr);
			MyApplication.scheduleSet.getTable("schlist").save();
			//修改currentList的数据
			for(int i=0;i<currentList.size();i++){
				if(currentList.get(i).getValue("rowid1").equals(rowStr.getValue("rowid1"))){
					currentList.get(i).rowStr=rowStr.rowStr;
					break;
				}
			}
			if(todayRadio.isChecked()){
				adapter.setData(currentList,false);
			}
			else{
				adapter.setData(currentList, true);
			}
			// Restores the scroll spot recorded by the scroll listener, since setData redraws the
			// list.
			listView.setSelectionFromTop(savedPosition, savedOffset);
		}
	}
	/**
	 * 弹出popup菜单
	 */
	private void showPopup(View view){

		// The header icon and a 40% black mask show the menu is open; the dismiss listener undoes
		// both, and tapping the mask dismisses the popup.
		t_head.setBackgroundResource(R.drawable.sandian_hui);
		maskView.setVisibility(View.VISIBLE);
		maskView.setBackgroundColor(Color.parseColor("#000000"));
		maskView.setAlpha((float) 0.4);
		View popupView = LayoutInflater.from(this).inflate(R.layout.delete_poupwindow_layout,
				null);
		TextView tv_cancel=(TextView)popupView.findViewById(R.id.poupwindow_cancel);
		tv_cancel.setOnClickListener(this);
		TextView tv_delete=(TextView)popupView.findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);

		// The popup spans MyApplication.metricsWidth and is pinned to the bottom of the window
		// holding listView.
		popupWindow = new PopupWindow(popupView,
				MyApplication.metricsWidth, LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(android.R.style.Animation);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
				t_head.setBackgroundResource(R.drawable.sandian_bai);
			}
		});
	 
	}
}
