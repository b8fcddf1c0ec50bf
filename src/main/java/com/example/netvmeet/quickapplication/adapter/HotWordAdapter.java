/*
 * Shows a list of Row records, one item per row, with each item displaying the row's "hotword"
 * value. getView reuses recycled item views through a holder kept in the view's tag. On each bind
 * it attaches a click handler that passes that item's Row to the listener given to
 * setClickListener.
 */
package com.example.netvmeet.quickapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class HotWordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Row> rows;
	
	/**
	 * Receives the clicked Row; while it is null, item clicks do nothing.
	 */
	private RowSelectListener clickListener;

	public void setClickListener(RowSelectListener clickListener) {
		this.clickListener = clickListener;
	}

	public HotWordAdapter(Context context, ArrayList<Row> rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no items instead of failing.
		if (rows == null) {
			return 0;
		}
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

	/**
	 * No bounds check is made, so an index outside the list throws from ArrayList.get.
	 */
	public Row getRow(int position){
		return rows.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotWordHolder holder;
		// A layout is inflated only when the list has no recycled view to hand back; otherwise the
		// cached child views come from the tag.
		if (convertView == null) {
			holder = new HotWordHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.car_hotword_item, parent, false);
			holder.hotwordText = (TextView) convertView.findViewById(R.id.car_hotword_tv);
			holder.goIcon = (ImageView) convertView.findViewById(R.id.car_selTimeStart_go);
			convertView.setTag(holder);
		} else {
			holder = (HotWordHolder) convertView.getTag();
		}
		
		final Row row = getRow(position);
		holder.hotwordText.setText(row.getValue("hotword"));

		// A new handler is set on every bind so that it captures the Row now shown, not the Row
		// the recycled view showed earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					clickListener.onRowSelected(row);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the child views found once at inflation, so later binds skip findViewById.
	 */
	private class HotWordHolder {
		TextView hotwordText;
		ImageView goIcon;
	}
	
}
