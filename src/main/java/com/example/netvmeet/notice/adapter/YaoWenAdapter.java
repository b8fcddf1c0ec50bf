/*
 * Lists news or bulletin rows. The type given to the constructor sets the whole list's icon, its
 * content line and the screen opened on a tap. getView reuses the YaoWenItemHolder kept in the
 * view's tag, fills the title and releasedate from the Row, and shows an unread indicator based on
 * isread. Both kinds of screen are started for a result on the hosting Activity and receive the
 * row's rowStr.
 */
package com.example.netvmeet.notice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.notice.JianBaoActivity;
import com.example.netvmeet.notice.SingleGongGaoActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

public class YaoWenAdapter extends BaseAdapter {

	private Activity activity;
	
	private List<Row> rows;
	
	/**
	 * Only the exact value "URL" selects news mode; any other value, including an empty one,
	 * selects bulletin mode.
	 */
	private String type;
	
	@Override
	public Object getItem(int arg0) {
		return getRow(arg0);
	}

	public YaoWenAdapter(Activity activity, List<Row> rows,String type){
		this.activity = activity;
		this.rows = rows;
		this.type = type;
	}
	@Override
	public int getCount() {
		// Unlike a null-checked count, this needs a non-null list.
		return rows.size();
	}
	
	public Row getRow(int index){
		return rows.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		YaoWenItemHolder holder;
		if(convertView == null){
			holder = new YaoWenItemHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_yaowen_lv_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_time);
			holder.indicator = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_indicator);
			convertView.setTag(holder);
		}else{
			holder = (YaoWenItemHolder) convertView.getTag();
		}
		final Row row = getRow(position);
		holder.title.setText(row.getValue("topic"));
		// In news mode the content line is cleared, so a recycled view keeps no earlier source
		// text.
		if(type.equals("URL")){
			ImageShowHelper.ShowResourceImage_Center_round(activity, R.drawable.xinwen, holder.image, 4.0F);
			holder.content.setText("");
		}else{
			// In bulletin mode the content line shows the source field in 【】 brackets. For
			// example, source "X" is shown as 【X】.
			holder.content.setText("【"+row.getValue("source")+"】");
			ImageShowHelper.ShowResourceImage_Center_round(activity, R.drawable.notice_inner_gg, holder.image, 4.0F);
		}
		holder.time.setText(DateTool.formatDate(row.getValue("releasedate")));
		// A new listener on every bind captures this position's row, so recycled views open the
		// right item.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(type.equals("URL")){
					Intent intent = new Intent(activity,SingleGongGaoActivity.class);
					intent.putExtra("URL", row.getValue("URL"));
					intent.putExtra("rowStr", row.rowStr);
					activity.startActivityForResult(intent, 1313);
				}else{
					Intent intent = new Intent(activity,JianBaoActivity.class);
					intent.putExtra("rowStr", row.rowStr);
					activity.startActivityForResult(intent, 1313);
				}
			}
		});
		
		
		// The indicator is made visible before the check because a recycled view may still be
		// hidden from an earlier read row.
		holder.indicator.setVisibility(View.VISIBLE);
		// Only the exact value "1" counts as read; any other value leaves the indicator showing.
		if(rows.get(position).getValue("isread").equals("1")){//已阅读
			holder.indicator.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class YaoWenItemHolder{
		ImageView image;
		TextView title;
		TextView content;
		TextView time;
		TextView indicator;
	}
	

}
