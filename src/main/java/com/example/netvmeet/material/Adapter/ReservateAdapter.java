/*
 * Lists meal slots from weekAndType rows, each with a checkbox for whether the user will eat. Each
 * toggle is written straight back into the Row's isEat field as "1" or "0", so after editing, the
 * rows passed in hold the user's choices. A divider marks the first row of each new day, found by
 * comparing the first three characters of weekAndType with those of the previous row.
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

public class ReservateAdapter extends BaseAdapter 
{
	private ArrayList<Row> rows;
	private Context context;
	
	public ReservateAdapter(Context context,ArrayList<Row> rows)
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
			// Inflating against the parent without attaching gives the row the parent's layout
			// params, as ListView expects.
			convertView = LayoutInflater.from(context).inflate(R.layout.reservate_list_item,parent, false); 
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
		// The layout is shared with ReservateNumAdapter, and the count text is hidden here.
		holder2.numText.setVisibility(View.GONE);
		final ViewHolder2 finalHolder = holder2;
		// Gives row 0 a value to compare with; the divider shows when a row's first three
		// characters differ from the previous row's. Example: 星期一早餐, 星期一午餐, 星期二早餐 show a divider
		// on rows 0 and 2 only. weekAndType must be at least three characters long, or
		// substring(0,3) throws.
		String previousWeekType = "星期八早餐";
		if (position>0)
			previousWeekType = getRow(position-1).getValue("weekAndType");
		if (weekTypeString.substring(0,3).equals(previousWeekType.substring(0,3))) 
			holder2.divider.setVisibility(View.GONE);
		else		
			holder2.divider.setVisibility(View.VISIBLE);
		// Set from the row on every bind because a recycled checkbox keeps the previous row's
		// state. Any value but "1", null included, shows unchecked.
		if ("1".equals(row.getValue("isEat"))) 
			holder2.checkBox.setChecked(true);
		else
			holder2.checkBox.setChecked(false);
		
		// Rebound on every bind so a click edits the row now shown, not the row the recycled view
		// first held. The click arrives after the toggle, so isChecked already reports the new
		// state.
		holder2.checkBox.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				if (((CheckBox)v).isChecked()) 
				{
					row.setValue("isEat", "1");
				}else {
					row.setValue("isEat", "0");
				}
				setCheckBoxBackground(finalHolder.checkBox, row.getValue("isEat"));
			}
		});
		
		
		// The background follows the stored flag both here and on click: abb for "1", ab for
		// anything else.
		setCheckBoxBackground(holder2.checkBox, row.getValue("isEat"));
		return convertView;
	}
	private void setCheckBoxBackground(CheckBox box,String flag)
	{
		if ("1".equals(flag))
		{
			box.setBackgroundResource(R.drawable.abb);
		}else {
			box.setBackgroundResource(R.drawable.ab);
		}
	}
	private class ViewHolder2  
	{  
		CheckBox checkBox;
		TextView weekTypeText,numText;
		View divider;
	}  
}
