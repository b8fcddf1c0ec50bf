/*
 * Shows one picture cell per row, always with the same invoice drawable. Rows are never read, so
 * only their count decides how many cells appear; recycled cells reuse the holder stored in their
 * tag.
 */
package com.example.netvmeet.baoxiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class BiaoXiaoPicAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Row> rows;
	
	public BiaoXiaoPicAdapter(Context context,ArrayList<Row> rows){
		super();
		this.context=context;
		this.rows = rows;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, which gives zero cells.
		return rows == null ? 0 : rows.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public Row getRow(int position){
        return rows.get(position);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BiaoXiaoPicViewHolder biaoXiaoPicViewHolder;
		// Inflation and the image lookup run only for new views; recycled ones get the cached
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.baoxiao_detail_image, null);
			biaoXiaoPicViewHolder = new BiaoXiaoPicViewHolder();
			biaoXiaoPicViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(biaoXiaoPicViewHolder);
		} else {
			biaoXiaoPicViewHolder = (BiaoXiaoPicViewHolder) convertView.getTag();
		}
		
		// The image is set on each bind, including recycled cells.
		biaoXiaoPicViewHolder.imageView.setImageResource(R.drawable.baoxiao_invoice);
		
		return convertView;
	}
	
	private class BiaoXiaoPicViewHolder{
		ImageView imageView;
	}

	
}
