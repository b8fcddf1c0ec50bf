/*
 * Shows video rows as a list of thumbnails, one image per row. getView reuses a recycled item view
 * through the holder stored in its tag, then loads the picture from the row's "videoPath" value,
 * using the same drawable both while loading and on failure. getCount reports a null list as
 * empty, while getItem and getRow index the list directly.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.imagecheckdemo.tools.LocalImageView;
import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;

	@Override
	public Object getItem(int position)
	{
		return this.getRow(position);
	}
	public VideoListAdapter(Context context, ArrayList<Row> rows) 
	{
		this.context = context;
		this.rows = rows;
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
			// Passing the parent with false gives the item its layout params from the list without
			// attaching it, since the list view attaches returned views itself.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.msg_video_list_item, parent, false);
			holder = new ViewHolder2();
			holder.image = (LocalImageView) convertView.findViewById(R.id.video_img);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder2) convertView.getTag();
		}
		final Row row = this.getRow(position);
		
		ImageShowHelper.ShowFileImage_Center(this.context, row.getValue("videoPath"), R.drawable.ai6, R.drawable.ai6, holder.image);
	
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	/**
	 * Caches the image view so a recycled item skips another findViewById lookup.
	 */
	private class ViewHolder2{
		LocalImageView image;
	}
	
}
