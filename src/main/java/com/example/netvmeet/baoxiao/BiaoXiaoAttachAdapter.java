/*
 * Shows a list of attachment rows, each with the row's "name" and "size" values and the same PDF
 * icon. Item views are reused through a holder kept in the view's tag, so the child lookups are
 * done only once per inflated view.
 */
package com.example.netvmeet.baoxiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class BiaoXiaoAttachAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Row> rows;
	
	
	public BiaoXiaoAttachAdapter(Context context,ArrayList<Row> rows) {
		super();
		this.context = context;
		this.rows=rows;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no items.
		return rows == null ? 0 : rows.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}
	
	public Row getRow(int position){
        return rows.get(position);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BiaoXiaoAttachViewHolder biaoXiaoAttachViewHolder;
		// A view is inflated only when none is recycled; a recycled view always comes from this
		// method, so its tag is this holder type.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_oa_detail_attatchment_old, null);
			biaoXiaoAttachViewHolder = new BiaoXiaoAttachViewHolder();
			biaoXiaoAttachViewHolder.sizeText = (TextView) convertView.findViewById(R.id.attachent_vpdf_size_tv);
			biaoXiaoAttachViewHolder.nameText = (TextView) convertView.findViewById(R.id.attachent_vpdf_name_tv);
			biaoXiaoAttachViewHolder.imageView = (ImageView) convertView.findViewById(R.id.attachent_vpdf_img);
			convertView.setTag(biaoXiaoAttachViewHolder);
		} else {
			biaoXiaoAttachViewHolder = (BiaoXiaoAttachViewHolder) convertView.getTag();
		}
		
		//解析获取数据；
		Row row = getRow(position);
		biaoXiaoAttachViewHolder.nameText.setText(row.getValue("name"));
		biaoXiaoAttachViewHolder.sizeText.setText(row.getValue("size"));
		// The icon does not depend on the row, so every attachment shows the PDF picture.
		biaoXiaoAttachViewHolder.imageView.setImageResource(R.drawable.vpdf_pdf);

		return convertView;
	}
	
	private class BiaoXiaoAttachViewHolder{
		TextView sizeText;
		TextView nameText;
		ImageView imageView;
	}

	
}
