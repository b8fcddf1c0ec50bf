/*
 * Shows one hot word per row in a list and passes the row the user taps to a RowSelectListener.
 * The listener field is read at click time, so setListener may be called before or after the list
 * is shown; with no listener set, taps do nothing.
 */
package com.example.netvmeet.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class HotWordAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Row> rows;
	private RowSelectListener listener;
	
	public void setListener(RowSelectListener listener)
	{
		this.listener = listener;
	}
	
	public HotWordAdapter(Context context, ArrayList<Row> rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		if (rows == null) return 0;
		
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Row getRow(int position) {
		return rows.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotWordViewHolder holder;
		View view;
		
		// Inflated views keep their holder as the tag, so a recycled view reuses its TextView
		// without another lookup.
		if (convertView == null) {
			holder = new HotWordViewHolder();
			
			view = LayoutInflater.from(this.context).inflate(R.layout.car_hotword_item, parent, false);
			holder.hotwordView = (TextView)view.findViewById(R.id.car_hotword_tv);
			
			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (HotWordViewHolder)view.getTag();
		}
		
		final Row row = getRow(position);
		holder.hotwordView.setText(row.getValue("hotword"));
		
		// A new click handler is bound on every call, so a recycled view reports the row it
		// currently displays, not the one it first showed.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRowSelected(row);
				}
			}
		});
		
		return view;
	}
	
	private class HotWordViewHolder {
		TextView hotwordView;
	}
}
