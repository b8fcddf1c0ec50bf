/*
 * Shows a list of StrBean items as text rows, each with a divider view that is visible only when
 * the bean's type is 1. Rows are reused through a holder kept in the view tag. A null item list
 * yields an empty list.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.bean.StrBean;

import java.util.ArrayList;

public class StrListAdapter extends BaseAdapter
{

	private Context context;
	private ArrayList<StrBean> items;

	public StrListAdapter(Context context, ArrayList<StrBean> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		if (items == null)
			return 0;
		else
			return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getBean(position);
	}

	public StrBean getBean(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View retView = convertView;
		RowHolder holder;
		if (convertView == null)
		{
			holder = new RowHolder();
			LayoutInflater lInflater = LayoutInflater.from(context);
			convertView = lInflater.inflate(R.layout.string_list_item, parent, false);
			holder.descView = (TextView) convertView.findViewById(R.id.analyze_item_des);
			holder.dividerView = convertView.findViewById(R.id.analyze_item_divider);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RowHolder) convertView.getTag();
		}

		StrBean bean = getBean(position);
		holder.descView.setText(bean.getText());
		// The divider is reset to GONE first, because a recycled row may still show the divider
		// from an earlier type-1 item.
		holder.dividerView.setVisibility(View.GONE);
		if (bean.getType() == 1)
			holder.dividerView.setVisibility(View.VISIBLE);

		retView = convertView;
		return retView;
	}

	private class RowHolder
	{
		TextView descView;
		View dividerView;
	}
}
