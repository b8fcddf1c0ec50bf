/*
 * Adapter for a six-cell grid of actions in the message input area. Each cell pairs a drawable
 * with a string label at the same index. getCount follows labels, while getView indexes both
 * arrays by position. The two arrays must keep the same length and order.
 */
package com.example.netvmeet.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;

public class MsgBottomAddAdapter extends BaseAdapter {

	private String[] labels;
	/**
	 * Index i here must match labels[i] in the constructor. A shorter array would throw for the
	 * last positions.
	 */
	private int[] iconIds = { R.drawable.btn_more_chat_pic,
			R.drawable.btn_more_chat_sel_vedio,
			R.drawable.btn_more_take_photo, R.drawable.btn_more_chat_vedio,
			R.drawable.btn_more_chat_data, R.drawable.btn_more_card };

	private Context context;

	public MsgBottomAddAdapter(Context context) {
		super();
		this.context = context;
		labels = new String[] { context.getString(R.string.msgMain_chat_img),
				context.getString(R.string.msgMain_chat_sel_video),
				context.getString(R.string.msgMain_chat_photo),
				context.getString(R.string.msgMain_chat_video),
				context.getString(R.string.msgMain_chat_doc),
				context.getString(R.string.msgMain_chat_card) };
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent drops the layout_* attributes on the item layout's root
			// view.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_bottom_add_grid_item, null);
			holder = new GridItemHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.msg_add_grid_img);
			holder.label = (TextView) convertView
					.findViewById(R.id.msg_add_grid_tv);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}
		// The holder is reused for recycled cells, so both the icon and the text are set on every
		// call.
		holder.icon.setImageResource(iconIds[position]);
		holder.label.setText(labels[position]);
		return convertView;
	}

	private class GridItemHolder {
		ImageView icon;
		TextView label;
	}
}
