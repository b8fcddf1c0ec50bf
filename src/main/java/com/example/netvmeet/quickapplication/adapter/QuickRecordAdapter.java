package com.example.netvmeet.quickapplication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.ItemIndexListener;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

/**
 * Lists application records with their status and read mark. Rows with a withdrawn result are
 * deleted from the table while being shown.
 */
public class QuickRecordAdapter extends BaseAdapter {
	private Tbl table;
	private ArrayList<Row> rows;

	private LayoutInflater inflater;
	
	private ItemIndexListener recordClickListener;
	
	public QuickRecordAdapter(Context context,Tbl table, ArrayList<Row> rows) {
		this.table = table;
		this.rows = rows;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setRows(ArrayList<Row> rows) {
		this.rows = rows;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(rows == null){
			return 0;
		}
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	
	public Row getRow(int position) {
		return rows.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_quick_record_item, null);
			holder = new RecordHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.car_item_tv_time);
			holder.topicText = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.datetimeText = (TextView) convertView.findViewById(R.id.tv_datetime);
			
			holder.title1Text = (TextView) convertView.findViewById(R.id.tv_title1);
			holder.title2Text = (TextView) convertView.findViewById(R.id.tv_title2);
			holder.title3Text = (TextView) convertView.findViewById(R.id.tv_title3);
			holder.title4Text = (TextView) convertView.findViewById(R.id.tv_title4);
			
			holder.content1Text = (TextView) convertView.findViewById(R.id.tv_content1);
			holder.content2Text = (TextView) convertView.findViewById(R.id.tv_content2);
			holder.content3Text = (TextView) convertView.findViewById(R.id.tv_content3);
			holder.content4Text = (TextView) convertView.findViewById(R.id.tv_content4);
			
			holder.redPointIndicator = (MsgRedPointIndicator) convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}

		final Row row = getRow(position);
		// The labels are fixed, but they are set on every bind along with the row's fields.
		holder.title1Text.setText("申请部门:");
		holder.title2Text.setText("开始时间:");
		holder.title3Text.setText("结束时间:");
		holder.title4Text.setText("申请事由:");
		
		
		String resultText = getResultText(row);
		// a withdrawn application is removed from the table
		if("[撤回]".equals(resultText)){
			row.delete();
			table.save();
			// Re-posting the same list triggers a fresh layout, and that layout no longer includes
			// the deleted row.
			setRows(rows);
		}
		
		// getResultText is called again, so this row still shows its own status while it is being
		// drawn.
		holder.topicText.setText(row.getValue("applicantName") + "的快速申请" + getResultText(row));
		holder.datetimeText.setText(row.getValue("rowCreatTime"));
		
		holder.content1Text.setText(row.getValue("department"));
		holder.content2Text.setText(row.getValue("departureTime"));
		holder.content3Text.setText(row.getValue("returnTime"));
		holder.content4Text.setText(row.getValue("reason"));
		
		holder.timeText.setText(DateTool.formatTime(row.getValue("rowCreatTime")));
		
		// The indicator is hidden first so that a recycled view does not keep it. It is shown only
		// while "isread" is null or empty.
		holder.redPointIndicator.setVisibility(View.GONE);
		if(TextUtils.isEmpty(row.getValue("isread"))){
			holder.redPointIndicator.setVisibility(View.VISIBLE);
		}
		
		// When no listener is set, a recycled view keeps whatever click listener it had before.
		if(recordClickListener != null){
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recordClickListener.onIndex(position);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * A null row gives "". An empty result gives "[审批中...]". Any other result is wrapped in
	 * brackets, so "同意" becomes "[同意]" and "撤回" becomes "[撤回]".
	 */
	private String getResultText(Row row){
		if(row == null){
			return  "";
		}
		String result = row.getValue("result");
		if(TextUtils.isEmpty(result)){
			return "[审批中...]";
		}
		return "["+result+"]";
	}
	
	
	private class RecordHolder{
		TextView timeText;
		
		TextView topicText;
		TextView datetimeText;
		
		TextView title1Text;
		TextView title2Text;
		TextView title3Text;
		TextView title4Text;
		
		TextView content1Text;
		TextView content2Text;
		TextView content3Text;
		TextView content4Text;
		
		MsgRedPointIndicator redPointIndicator;
	}

}
