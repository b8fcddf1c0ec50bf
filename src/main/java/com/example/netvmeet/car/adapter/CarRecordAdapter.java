/*
 * Shows car-use requests as a list of cards, one per Row, each pairing fixed Chinese labels with
 * the row's department, departure time, return time, reason and route. The heading joins the
 * applicant's name with a bracketed result or a pending marker from getResultText. A red dot marks
 * rows whose "isread" value is empty. Taps report the item's position through rowClickListener
 * when one is set; setRows swaps the list and redraws.
 */
package com.example.netvmeet.car.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.ItemIndexListener;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class CarRecordAdapter extends BaseAdapter {
	private ArrayList<Row> rows;
	private LayoutInflater inflater;
	private ItemIndexListener rowClickListener;

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public CarRecordAdapter(Context context, ArrayList<Row> rows) {
		super();
		this.rows = rows;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Passing null is allowed: getCount then returns 0 and getView is not called.
	 */
	public void setRows(ArrayList<Row> rows) {
		this.rows = rows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(rows == null)
			return 0;
		return rows.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_car_record_item,null);
			holder = new ViewHolder2();
			holder.timeText = (TextView) convertView.findViewById(R.id.car_item_tv_time);
			holder.topicText = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.datetimeText = (TextView) convertView.findViewById(R.id.tv_datetime);
			holder.title1Text = (TextView) convertView.findViewById(R.id.tv_title1);
			holder.title2Text = (TextView) convertView.findViewById(R.id.tv_title2);
			holder.title3Text = (TextView) convertView.findViewById(R.id.tv_title3);
			holder.title4Text = (TextView) convertView.findViewById(R.id.tv_title4);
			holder.title5Text = (TextView) convertView.findViewById(R.id.tv_title5);
			holder.content1Text = (TextView) convertView.findViewById(R.id.tv_content1);
			holder.content2Text = (TextView) convertView.findViewById(R.id.tv_content2);
			holder.content3Text = (TextView) convertView.findViewById(R.id.tv_content3);
			holder.content4Text = (TextView) convertView.findViewById(R.id.tv_content4);
			holder.content5Text = (TextView) convertView.findViewById(R.id.tv_content5);
			holder.redPointIndicator = (MsgRedPointIndicator) convertView.findViewById(R.id.indicator);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		Row row = getRow(position);
		
		// The labels are constant, but they are written on every bind along with the row's values.
		holder.title1Text.setText("用车部门:");
		holder.title2Text.setText("申请出车:");
		holder.title3Text.setText("计划返回:");
		holder.title4Text.setText("用车事由:");
		holder.title5Text.setText("行车路线:");
		
		String res = getResultText(row);
		
		// For an applicant "X", an empty result gives "X的用车申请[审批中...]", and a result "ok" gives
		// "X的用车申请[ok]".
		holder.topicText.setText(row.getValue("applicantName")+"的用车申请"+getResultText(row));
		
		holder.datetimeText.setText(row.getValue("rowCreatTime"));
		holder.content1Text.setText(row.getValue("department"));
		holder.content2Text.setText(row.getValue("departureTime"));
		holder.content3Text.setText(row.getValue("returnTime"));
		holder.content4Text.setText(row.getValue("reason"));
		holder.content5Text.setText(row.getValue("route"));
		// datetimeText shows the raw creation time, while timeText shows the same value passed
		// through DateTool.formatTime.
		holder.timeText.setText(DateTool.formatTime(row.getValue("rowCreatTime")));
		
		// The dot is hidden first so a recycled view shows it only when this row's "isread" is
		// empty.
		holder.redPointIndicator.setVisibility(View.GONE);
		if(TextUtils.isEmpty(row.getValue("isread")))
			holder.redPointIndicator.setVisibility(View.VISIBLE);
		
		// The listener is attached only when rowClickListener is set at bind time; the captured
		// position is the one this call binds.
		if(rowClickListener != null)
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rowClickListener.onIndex(position);
				}
			});
		return convertView;
	}

	/**
	 * A null row gives an empty string, an empty result gives the pending marker, and any other
	 * result is wrapped in brackets.
	 */
	private String getResultText(Row row) {
		if(row == null)
			return "";
		
		String result = row.getValue("result");
		if(TextUtils.isEmpty(result))
			return "[审批中...]";
		return "[" + result + "]";
	}

	private class ViewHolder2 {
		TextView timeText;
		MsgRedPointIndicator redPointIndicator;
		TextView topicText;
		TextView datetimeText;
		
		TextView title1Text;
		TextView title2Text;
		TextView title3Text;
		TextView title4Text;
		TextView title5Text;
		
		TextView content1Text;
		TextView content2Text;
		TextView content3Text;
		TextView content4Text;
		TextView content5Text;
		
	}

}
