/*
 * Shows archived notice rows in a ListView, and tapping a row opens one of three history screens.
 * getView reuses the NoticeListItemHolder stored in the row view's tag and fills it from the Row
 * fields topic, desc and dateTime. A fresh click listener captures the row on every bind. On a
 * tap, getLinkType picks the screen from which of the URL and source fields are filled. Each
 * screen is started for a result on the hosting Activity.
 */
package com.example.netvmeet.notice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.notice.JianBaoActivityHistory;
import com.example.netvmeet.notice.SingleGongGaoActivityHistory;
import com.example.netvmeet.notice.SingleNoticeActivityHistory;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

/**
 * Keeps the caller's list rather than a copy, so the caller must call notifyDataSetChanged after
 * changing it.
 */
public class NoticeListAdapterHistory extends BaseAdapter {

	private Activity activity;
	
	private List<Row> rows;
	
	@Override
	public Object getItem(int arg0) {
		return getRow(arg0);
	}

	public NoticeListAdapterHistory(Activity activity, List<Row> rows){
		this.activity = activity;
		this.rows = rows;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getRow are never called for it.
		return (rows==null)?0:rows.size();
	}
	
	public Row getRow(int index){
		return rows.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeListItemHolder holder;
		// New views are inflated and their child views looked up only once; recycled views get the
		// holder back from their tag.
		if(convertView == null){
			holder = new NoticeListItemHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_yaowen_lv_item_history, null);
			holder.image = (ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_time);
			holder.indicator = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_indicator);
			convertView.setTag(holder);
		}else{
			holder = (NoticeListItemHolder) convertView.getTag();
		}
		final Row row = getRow(position);
		holder.title.setText(row.getValue("topic"));
		holder.content.setText(row.getValue("desc"));
		ImageShowHelper.ShowResourceImage_Center_round(activity, R.drawable.notice_inner, holder.image, 4.0F);
		// A missing or empty dateTime leaves the time blank, so DateTool never gets an empty
		// value.
		if(TextUtils.isEmpty(row.getValue("dateTime"))){
			holder.time.setText("");
		}else{
			holder.time.setText(DateTool.formatDate(row.getValue("dateTime")));
		}
		 // The listener is replaced on every bind, so a recycled view opens the row it shows now
		 // and not the one it showed before.
		 convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String type = getLinkType(row);
				if(type.equals("URL")){
					Intent intent = new Intent(activity,SingleGongGaoActivityHistory.class);
					intent.putExtra("URL", row.getValue("URL"));
					intent.putExtra("rowStr", row.rowStr);
					// Rows with a URL use a different request code from the other two branches,
					// which share one.
					activity.startActivityForResult(intent, 1319);
				}else if(type.equals("source")){
					Intent intent = new Intent(activity,JianBaoActivityHistory.class);
					intent.putExtra("rowStr", row.rowStr);
					activity.startActivityForResult(intent, 1318);
				}else{
					Intent intent = new Intent(activity,SingleNoticeActivityHistory.class);
					// The "mine" flag is added only when the row's rowCreatMac equals
					// MyApplication.macAddress; otherwise the extra is left out.
					if(row.getValue("rowCreatMac").equals(MyApplication.macAddress)){
						intent.putExtra("flag", "mine");
					}
					intent.putExtra("rowid1", row.getValue("rowid1"));
					intent.putExtra("creater", row.getValue("rowCreatMac"));
					activity.startActivityForResult(intent, 1318);
				}
			}
		});
		
		// Every row in this list hides the indicator, however it is marked.
		holder.indicator.setVisibility(View.INVISIBLE);
		return convertView;
	}
	
	/**
	 * URL is checked before source, so a row with both fields filled is handled as "URL". A row
	 * with neither returns "", which leads to the plain notice screen.
	 */
	private String getLinkType(Row row){
		if(!TextUtils.isEmpty(row.getValue("URL"))){
			return "URL";
		}else{
			if(!TextUtils.isEmpty(row.getValue("source"))){
				return "source";
			}else{
				return "";
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class NoticeListItemHolder{
		ImageView image;
		TextView title;
		TextView content;
		TextView time;
		TextView indicator;
	}

}
