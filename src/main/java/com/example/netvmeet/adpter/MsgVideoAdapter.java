/*
 * Shows a grid of video rows from a caller-supplied list, each item showing a thumbnail loaded
 * from the row's "path" and the row's "duration" text. Views are recycled through a ViewHolder
 * kept in the view tag. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.imagecheckdemo.tools.LocalImageView;
import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * @description ViewHolder实现方式
 */
public class MsgVideoAdapter extends BaseAdapter {

	private String tag = "MsgVideoAdapter";
	private Context context;
	protected LayoutInflater inflater;
	private ArrayList<Row> rows;
	/**
	 * Overwritten by the thumbnail measure listener, so it holds the size of whichever thumbnail
	 * was measured last.
	 */
	private Point imageSize = new Point(0, 0);

	public MsgVideoAdapter(Context c, ArrayList<Row> list_data) {
		this.context = c;
		this.rows = list_data;
		inflater = LayoutInflater.from(c);
	}

	/**
	 * 适配器 一共有多少个子类
	 */
	public int getCount() {
		if (rows == null) {
			return 0;
		}
		return rows.size();
	}

	public Row getRow(int position) {
		// No null check here, unlike getCount; it is only reached for positions below getCount.
		return rows.get(position);
	}

	// 获取item的Object
	public Object getItem(int arg0) {

		return getRow(arg0);
	}

	public long getItemId(int arg0) {

		return arg0;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Passing the parent with false gives the item the grid's layout params without
			// attaching it yet.
			view = inflater.inflate(R.layout.grid_video_item, viewgroup, false);
			holder.thumbnail = (LocalImageView)view.findViewById(R.id.child_image);
			holder.duration = (TextView)view.findViewById(R.id.video_duration);
			// The measure listener is set once per newly inflated view; recycled views keep the
			// one they already have.
			holder.thumbnail.setOnMeasureListener(new LocalImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					imageSize.set(width, height);
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		final Row r = getRow(i);

		String path = r.getValue("path");

		String duration = r.getValue("duration");
		holder.duration.setText(duration);

		ImageShowHelper.ShowFileImage_Center(context, path,R.drawable.ai6,R.drawable.ai6, holder.thumbnail);

		return view;
	}
	
	public static class ViewHolder{
		public LocalImageView thumbnail;
		public TextView duration;
	}

}
