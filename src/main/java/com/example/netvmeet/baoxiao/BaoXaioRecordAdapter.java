package com.example.netvmeet.baoxiao;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowListener;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

/**
 * Adapter for reimbursement records. It shows a topic line, four fixed label/value pairs, a start
 * time and a red dot for unread rows.
 */
public class BaoXaioRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	private LayoutInflater inflater;
	private RowSelectListener clickListener;
        /**
         * Defaults to true, and the two-argument constructor keeps that.
         */
        private boolean showResult = true;
	
	public void setLongClickListener(RowListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	private RowListener longClickListener;
public void setClickListener(RowSelectListener clickListener) {
		this.clickListener = clickListener;
	}


	@Override
	public Object getItem(int position)
	{
		return this.getRow(position);
	}
	
	public BaoXaioRecordAdapter(Context context, ArrayList<Row> rows) 
	{
            this(context, rows, true);
	}
        public BaoXaioRecordAdapter(Context context, ArrayList<Row> rows, boolean showResult) 
	{
		this.rows = rows;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
                this.showResult = showResult;
	}

	@Override
	public int getCount()
	{
		if(this.rows == null)
		{
			return 0;
		}
		return this.rows.size();
	}
	
	public Row getRow(int position)
	{
		return this.rows.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder2 holder;
		if(convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.activity_baoxiao_record_item, null);
			holder = new ViewHolder2();
			holder.time = (TextView) convertView.findViewById(R.id.car_item_tv_time);
			holder.topic = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
			holder.title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			holder.title2 = (TextView) convertView.findViewById(R.id.tv_title2);
			holder.title3 = (TextView) convertView.findViewById(R.id.tv_title3);
			holder.title4 = (TextView) convertView.findViewById(R.id.tv_title4);
			holder.content1 = (TextView) convertView.findViewById(R.id.tv_content1);
			holder.content2 = (TextView) convertView.findViewById(R.id.tv_content2);
			holder.content3 = (TextView) convertView.findViewById(R.id.tv_content3);
			holder.content4 = (TextView) convertView.findViewById(R.id.tv_content4);
			holder.indicator = (MsgRedPointIndicator) convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder2) convertView.getTag();
		}
		
		
		
		final Row row = this.getRow(position);
		
		holder.title1.setText("报销单号:");
		holder.title2.setText("报销类型:");
		holder.title3.setText("报销金额:");
		holder.title4.setText("报销事由:");
		
		String applicantName = row.getValue("applicantName");
		
		// A missing or empty applicant name falls back to the unknown-name string.
		if(TextUtils.isEmpty(applicantName))
		{
                    applicantName = context.getString(R.string.myApp_unknown_name);
		}
                if(this.showResult)
                {
                    // For applicant "A", a result "X" gives "A的报销单[X]". An empty result gives
                    // "A的报销单[审批中...]".
                    holder.topic.setText(applicantName + "的" + "报销单" + formatResult(row));
                }
                else
                {
                    holder.topic.setText(applicantName + "的" + "报销单");
                }
		holder.datetime.setText(DateTool.formatTime(row.getValue("startTime")));
		holder.content1.setText(row.getValue("invoiceNo"));
		holder.content3.setText(row.getValue("money") + "元");
		holder.content2.setText(row.getValue("reimburseType"));
		holder.content4.setText(row.getValue("reason"));
                
                holder.time.setText(DateTool.getHourMinute(row.getValue("startTime")));
                
                // The dot is hidden first and shown only for unread rows, so a recycled view never
                // keeps a dot from an earlier row.
                holder.indicator.setVisibility(View.GONE);
                // Any isread value other than "1" counts as unread.
                if(!row.getValue("isread").equals("1"))
                {
                    holder.indicator.setVisibility(View.VISIBLE);
                }
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener != null)
				{
					clickListener.onRowSelected(row);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() 
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				if(longClickListener != null)
				{
					longClickListener.onRow(row);
				}
				// A long press with a listener is consumed, so the click listener does not also
				// fire when the finger lifts; without one it stays unconsumed.
				return longClickListener != null;
			}
		});
		
		return convertView;
	}
	
        /**
         * Builds the bracketed result suffix. A null row gives "", and an empty result gives the
         * pending text.
         */
        private String formatResult(Row row)
        {
            if(row == null)
            {
                return "";
            }
            String result = row.getValue("result");
            if(TextUtils.isEmpty(result))
            {
                result = "[审批中...]";
            }
            else
            {
                result = "[" + result + "]";
            }
            return result;
        }
        
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	private class ViewHolder2{
		TextView time;
		TextView topic;
		TextView datetime;
		TextView title1;
		TextView title2;
		TextView title3;
		TextView title4;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		MsgRedPointIndicator indicator;
	}
	
}
