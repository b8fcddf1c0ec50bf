/*
 * Lists record rows, each as a title "单号:<invoiceNo> [<result>]", an amount line and the start
 * time as hour and minute; for example, invoiceNo "A12" and result "ok" give "单号:A12 [ok]". Items
 * reuse recycled views through a tag holder, and taps are passed to a RowSelectListener when one
 * is set.
 */
package com.example.netvmeet.baoxiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class BaoXaioRecordAdapter2 extends BaseAdapter {
	private ArrayList<Row> rows;
	private LayoutInflater inflater;
	private RowSelectListener clickListener;
	

/**
 * The tap handler reads the field when the tap happens, so setting the listener after the list is
 * shown still works.
 */
public void setClickListener(RowSelectListener clickListener) {
		this.clickListener = clickListener;
	}


	@Override
	public Object getItem(int position)
	{
		return this.getRow(position);
	}
	
	public BaoXaioRecordAdapter2(Context context, ArrayList<Row> rows) 
	{
		this.rows = rows;
		// The inflater is built once here and reused for every item.
		this.inflater = LayoutInflater.from(context);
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
			convertView = this.inflater.inflate(R.layout.baoxiao_history_item, null);
			holder = new ViewHolder2();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder2) convertView.getTag();
		}
		
		
		
		final Row row = this.getRow(position);
		holder.title.setText("单号:" + row.getValue("invoiceNo")+" [" + row.getValue("result") + "]");
		holder.content.setText("报销金额:" + row.getValue("money"));
		holder.time.setText(DateTool.getHourMinute(row.getValue("startTime")));
		
		// Re-registered on each bind so a recycled view reports its current row. Without a
		// listener, taps do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(clickListener != null)
				{
					clickListener.onRowSelected(row);
				}
			}
		});
		
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	private class ViewHolder2
	{
		TextView title;
		TextView content;
		TextView time;
	}
	
}
