/*
 * Binds a list of KeyIndex items to grid cells. Each cell shows name with unit, the current and
 * previous numbers, and an up or down indicator chosen by comparing the two. Cells reuse recycled
 * views through a holder kept in the view tag, and each cell is sized to a third of gridHeight.
 */
package com.example.netvmeet.scene.keyindex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.scene.keyindex.bean.KeyIndex;

import java.util.List;

/**
 * \u5173\u952e\u6307\u6807gridview\u7684adapter
 */
public class KeyIndexGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<KeyIndex> items;
	//grid\u9ad8\u5ea6
	private int gridHeight;

	public KeyIndexGridViewAdapter(Context context, List<KeyIndex> items) {
		this.context = context;
		this.items = items;
	}

	public KeyIndexGridViewAdapter(Context context, List<KeyIndex> items,
			int gridHeight) {
		this.context = context;
		this.items = items;
		this.gridHeight = gridHeight;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyIndexGridViewHolder holder = null;
		// Child views are looked up only for a freshly inflated cell. A recycled convertView
		// already carries its holder in the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_keyindex_grid_item2, parent, false);
			holder = new KeyIndexGridViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.titleandunit);
			holder.nowText = (TextView) convertView.findViewById(R.id.now_number);
			holder.lastText = (TextView) convertView.findViewById(R.id.last_number);
			holder.container = (LinearLayout) convertView.findViewById(R.id.linear);
			holder.indicator=(ImageView)convertView.findViewById(R.id.keyindex_grid_indicator);
			convertView.setTag(holder);
		} else {
			holder = (KeyIndexGridViewHolder) convertView.getTag();
		}
		// Applied on every call, recycled or not. Integer division means 600 gives 200-pixel
		// cells, and 601 also gives 200.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, gridHeight/3));
		holder.titleText.setText(items.get(position).getName()+"( "+items.get(position).getUnit()+" )");
		holder.nowText.setText(items.get(position).getNowNumber());
		holder.lastText.setText(items.get(position).getLastNumber());
		// Both strings must parse as floats or parseFloat throws NumberFormatException. For
		// example, now "5.2" and last "4.8" shows green_up, while equal values fall to red_down.
		if(Float.parseFloat(items.get(position).getNowNumber())>Float.parseFloat(items.get(position).getLastNumber())){
			holder.indicator.setImageResource(R.drawable.green_up);
		}
		else{
			holder.indicator.setImageResource(R.drawable.red_down);
		}
		return convertView;
	}

	private class KeyIndexGridViewHolder {
		TextView titleText;
		TextView nowText;
		TextView lastText;
		ImageView indicator;
		LinearLayout container;
	}

}
