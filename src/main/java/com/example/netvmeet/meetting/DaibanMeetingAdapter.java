/*
 * Renders meeting and schedule rows as a list, each with a date column, start time, topic and an
 * unread dot. The constructor and setData sort the given list in place by startTime, which also
 * reorders the caller's list. The constructor always sorts ascending, and setData sorts descending
 * when isHistory is set. Both then record each position's date in dateHeaders. getView compares a
 * row's date with the previous position's entry so the day and month appear only on the first row
 * of each date. Rows whose rowid1 has 13 characters open SingleMeetingActivity for a result with
 * request code 1212; the rest open HuiWuActivity.
 */
package com.example.netvmeet.meetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.huiwu.HuiWuActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DaibanMeetingAdapter extends BaseAdapter {

	private Context context;
	private List<Row> rows;
	/**
	 * Index of the first row starting at 13:00 or later, or -1; recomputed after every sort.
	 */
	private int firstAfternoonIndex=-1;
	private Activity activity;
	private int requestCode=1212;
	/**
	 * Maps a list position to the date part of its startTime; positions with an empty startTime
	 * have no entry.
	 */
	private HashMap<Integer,String> dateHeaders = new HashMap<Integer, String>();

	
	/**
	 * If either startTime is empty, both values stay 0 and the pair compares equal;
	 * Collections.sort is stable, so such rows keep their relative order. For starts at 09:00 and
	 * 14:00 on one day, the normal order puts 09:00 first, and isHistory flips it to 14:00 first.
	 */
	public void setData(List<Row> rows,boolean isHistory){
		this.rows = rows;
		java.util.Collections.sort(this.rows, new Comparator() {
			public int compare(Object obj1,Object obj2){
				return compareStartTime(((Row) obj1),((Row) obj2));
			}
			public int compareStartTime(Row row1,Row row2){
				String startstr=row1.getValue("startTime");
				String endstr=row2.getValue("startTime");
				long l1=0L,l2=0L;
				if((startstr.length()!=0)&&(endstr.length()!=0)){
					l1=DateTool.toMillis(startstr);
					l2=DateTool.toMillis(endstr);
				}
				if(isHistory){
					return DateTool.toCompareResult(l2-l1);
				}
				else{
					return DateTool.toCompareResult(l1-l2);
				}
			}

		});
		firstAfternoonIndex=findFirstAfternoon();
		dateHeaders.clear();
		
		for(int i=0;i<rows.size();i++){
			Row currRow=rows.get(i);
		if(!TextUtils.isEmpty(rows.get(i).getValue("startTime"))){
			// The date is the text before the first space of startTime, the same piece getView
			// compares against.
			String mon_day=rows.get(i).getValue("startTime").split(" ")[0];
			dateHeaders.put(i, mon_day);
		}
			
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setData, this sort is always ascending by start time.
	 */
	public DaibanMeetingAdapter(Context context, List<Row> rows,Activity activity) {
		this.activity=activity;
		this.context = context;
		this.rows = rows;
		java.util.Collections.sort(this.rows, new Comparator() {
			public int compare(Object obj1,Object obj2){
				return compareStartTime(((Row) obj1),((Row) obj2));
			}
			public int compareStartTime(Row row1,Row row2){
				String startstr=row1.getValue("startTime");
				String endstr=row2.getValue("startTime");
				long l1=0L,l2=0L;
				if((startstr.length()!=0)&&(endstr.length()!=0)){
					l1=DateTool.toMillis(startstr);
					l2=DateTool.toMillis(endstr);
				}
				return DateTool.toCompareResult(l1-l2);
			}
		});
		firstAfternoonIndex=findFirstAfternoon();
		dateHeaders.clear();
		for(int i=0;i<rows.size();i++){
			if(!TextUtils.isEmpty(rows.get(i).getValue("startTime"))){
				String date=rows.get(i).getValue("startTime").split(" ")[0];
				dateHeaders.put(i, date);
			}
			
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MeetingViewHolder viewHolder;

		if (convertView == null) {			
			convertView = LayoutInflater.from(context).inflate(R.layout.daiban_meeting_listview_item,
					parent, false);
			viewHolder = new MeetingViewHolder();
			viewHolder.prefixText = (TextView) convertView.findViewById(R.id.event_day_prefix);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.event_day_time);
			viewHolder.topicText = (TextView) convertView.findViewById(R.id.event_topic);
			viewHolder.descText = (TextView) convertView.findViewById(R.id.event_desc);
			viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.meetingRow);
			viewHolder.monthText=(TextView)convertView.findViewById(R.id.event_day_month);
			viewHolder.dayText=(TextView)convertView.findViewById(R.id.event_day);
		    viewHolder.unreadDot=(ImageView)convertView.findViewById(R.id.greenpoint);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MeetingViewHolder) convertView.getTag();
		}
		// The dot is reset first because views are recycled. It shows only for rows created from
		// another device's macAddress whose "isread" is not "1".
		viewHolder.unreadDot.setVisibility(View.GONE);
		if(!rows.get(position).getValue("rowCreatMac").equals(MyApplication.macAddress)&&!rows.get(position).getValue("isread").equals("1")){
			viewHolder.unreadDot.setVisibility(View.VISIBLE);
		}

		viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SingleMeetingActivity runs for a result so the hosting activity's
				// onActivityResult can take back the edited row; "flag" is "mine" when this device
				// created the row.
				if(rows.get(position).getValue("rowid1").length()==13){
					Intent intent=new Intent(context,SingleMeetingActivity.class);
					intent.putExtra("rowStr",rows.get(position).rowStr);
					if(rows.get(position).getValue("rowCreatMac").equals(MyApplication.macAddress)){
						intent.putExtra("flag","mine");
					}
					
					activity.startActivityForResult(intent,requestCode);
					
				}else{
				Intent goIntent = new Intent(context,
						HuiWuActivity.class);
				goIntent.putExtra("perMeetStr", rows.get(position).rowStr);		
				activity.startActivity(goIntent);
				}
			}
		});
		
		String eventDay = rows.get(position).getValue("startTime");
		// All three date fields are cleared and hidden first so a recycled view keeps nothing from
		// its last row.
		viewHolder.prefixText.setText("");
		viewHolder.monthText.setText("");
		viewHolder.dayText.setText("");
		viewHolder.prefixText.setVisibility(View.GONE);
		viewHolder.monthText.setVisibility(View.GONE);
		viewHolder.dayText.setVisibility(View.GONE);
		// "0", "1" and "2" show the yesterday, today and tomorrow labels in dayText; any other
		// date shows the day number and the month name instead.
		String relativeDay=getRelativeDay(eventDay.split(" ")[0]);
		if(relativeDay.equals("0")){
			viewHolder.dayText.setVisibility(View.VISIBLE);
		    viewHolder.dayText.setText("昨天");
		}
		else if(relativeDay.equals("1")){
			viewHolder.dayText.setVisibility(View.VISIBLE);
		    viewHolder.dayText.setText("今天");
		}
		else if(relativeDay.equals("2")){
			viewHolder.dayText.setVisibility(View.VISIBLE);
		    viewHolder.dayText.setText("明天");
		}
		else{
			viewHolder.prefixText.setVisibility(View.VISIBLE);
			viewHolder.monthText.setVisibility(View.VISIBLE);
		}
		
		// If rows 3 and 4 share a date, row 4 leaves the day and month empty and also blanks
		// dayText, so a date's label appears only on its first row.
		if(position>0){
			if(!eventDay.split(" ")[0].equals(dateHeaders.get(position-1))){
				viewHolder.prefixText.setText(eventDay.split(" ")[0].split("-")[2]);
				viewHolder.monthText.setText(getMonthName(eventDay.split(" ")[0].split("-")[1]));		
			}
			else{
				viewHolder.dayText.setText("");
				
			} 
		}
		else{
			viewHolder.prefixText.setText(eventDay.split(" ")[0].split("-")[2]);
			viewHolder.monthText.setText(getMonthName(eventDay.split(" ")[0].split("-")[1]));		
		}
		

		if(eventDay.length()!=0){
			// Characters 11 to 16 are the HH:mm part when startTime has a 10-character date, a
			// space and the time, so "...-05 09:30:00" shows "09:30".
			viewHolder.timeText.setText(eventDay.substring(11,16));	
		}
		// The 13-character rowid1 test separates schedule rows, which show topic and desc, from
		// meeting rows, which show only the name.
		if (rows.get(position).getValue("rowid1").length()==13) {
			viewHolder.topicText.setText(rows.get(position).getValue("topic"));
			viewHolder.descText.setVisibility(View.VISIBLE);
			viewHolder.descText.setText(rows.get(position).getValue("desc"));
		} else {
			viewHolder.topicText.setText(rows.get(position).getValue("name"));
			viewHolder.descText.setVisibility(View.GONE);

		}
		return convertView;
	}

	/**
	 * A month field such as "03" parses to 3 and gives "三月"; a value outside 1 to 12 returns null.
	 */
	private String getMonthName(String month) {
		String monthStr = null;
		switch (Integer.parseInt(month)) {
		case 1:
			monthStr = "一月";
			break;
		case 2:
			monthStr = "二月";
			break;
		case 3:
			monthStr = "三月";
			break;
		case 4:
			monthStr = "四月";
			break;
		case 5:
			monthStr = "五月";
			break;
		case 6:
			monthStr = "六月";
			break;
		case 7:
			monthStr = "七月";
			break;
		case 8:
			monthStr = "八月";
			break;
		case 9:
			monthStr = "九月";
			break;
		case 10:
			monthStr = "十月";
			break;
		case 11:
			monthStr = "十一月";
			break;
		case 12:
			monthStr = "十二月";
			break;
		}
		return monthStr;
	}
	/**
	 * Only dates in the current year and month are labelled. With today on day 15, day 15 gives
	 * "1", day 16 gives "2" and day 14 gives "0". Any other day, or any other month, gives "3", so
	 * the last day of one month and the first of the next are not counted as adjacent.
	 */
	private String getRelativeDay(String eventDay) {
		String timeStr=DateTool.formatDate(System.currentTimeMillis());
		String curMon=timeStr.split("-")[0]+"-"+timeStr.split("-")[1];
		int currDay=Integer.parseInt(timeStr.split("-")[2]);
		String eventMon=eventDay.split("-")[0]+"-"+eventDay.split("-")[1];
		if(eventMon.equals(curMon)){//先判断是不是今年今月的
			int eventDateDay=Integer.parseInt(eventDay.split("-")[2]);
			if(eventDateDay==currDay){
				return "1";//今天
			}
			else{
				if(eventDateDay-currDay==1){
					return "2";//明天
				}
				else if(eventDateDay-currDay==-1)
					return "0";//昨天
				else{
					return "3";
				}
			}
		}
		else{
			return "3";
		}
		
	}

	// 找到第一个开始时间在13点及以后的位置
	private int findFirstAfternoon(){
		for(int i=0;i<rows.size();i++){
			String starttime = rows.get(i).getValue("startTime");
			if(!TextUtils.isEmpty(starttime)){
				// Characters 11 to 13 of startTime are the hour; "14" parses to 14 and meets the
				// 13 threshold.
				int time=Integer.parseInt(starttime.substring(11,13));
				if(time>=13){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Caches a row's child views in its tag; unreadDot is the unread marker.
	 */
	private class MeetingViewHolder {
		TextView prefixText;
        TextView monthText;
        TextView dayText;
		TextView timeText;
		TextView topicText;
		TextView descText;
		RelativeLayout rowLayout;
		ImageView unreadDot;//未读角标

	}
}
