/*
 * A read-only counterpart of ReservateAdapter that uses the same list item layout. It shows each
 * meal slot's weekAndType and its number with a 人 suffix, and it hides the checkbox instead of the
 * count. Day dividers use the same three-character comparison with the previous row.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class ReservateNumAdapter extends BaseAdapter 
{
	private ArrayList<Row> rows;
	private Context context;
	
	public ReservateNumAdapter(Context context,ArrayList<Row> rows)
	{
		this.context = context;
		this.rows = rows;
	}
	@Override
	public int getCount()
	{
		if (rows == null) return 0;
		return rows.size();
	}
	public Row getRow(int position)
	{
		return rows.get(position);
	}

	@Override
	public Object getItem(int position) 
	{
		return getRow(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder2 holder2 = null;  
		if (convertView == null) 
		{  
			convertView = LayoutInflater.from(context).inflate(R.layout.reservate_list_item, parent,false);
			holder2 = new ViewHolder2(); 
			holder2.divider = (View)convertView.findViewById(R.id.resevate_divider);
			holder2.checkBox = (CheckBox)convertView.findViewById(R.id.resevate_isEat);
			holder2.weekTypeText = (TextView)convertView.findViewById(R.id.resevate_weekType);
			holder2.numText = (TextView)convertView.findViewById(R.id.resevate_num);
			convertView.setTag(holder2);  
		} 
		else 
		{  
			holder2 = (ViewHolder2)convertView.getTag();  
		}  
		final Row row = getRow(position);
		String weekTypeString = row.getValue("weekAndType");
		
		holder2.weekTypeText.setText(weekTypeString);
		// The checkbox has no use here, so it is hidden on every bind.
		holder2.checkBox.setVisibility(View.GONE);
		// Row 0 compares against this fixed value, and each later row compares with the row above;
		// the divider shows only when the first three characters differ. weekAndType must be at
		// least three characters long.
		String previousWeekType = "星期八早餐";
		if (position>0)
			previousWeekType = getRow(position-1).getValue("weekAndType");
		if (weekTypeString.substring(0,3).equals(previousWeekType.substring(0,3))) 
			holder2.divider.setVisibility(View.GONE);
		else		
			holder2.divider.setVisibility(View.VISIBLE);
		// The count is shown as stored, followed by the 人 unit.
		holder2.numText.setText(row.getValue("number")+"人");
		return convertView;
	}
	private class ViewHolder2  
	{  
		CheckBox checkBox;
		TextView weekTypeText,numText;
		View divider;
	}  
}
