/*
 * Lists people as selectable rows for picking a dispatcher, with an optional check mark per row
 * and a confirm button whose text shows how many rows are selected. Selection lives in each Row's
 * "isSel" value ("1" means selected). selectedCount mirrors it: the constructor counts rows
 * already selected, and each tap toggles one row and adjusts the count by one. Rows whose "rowid1"
 * appears in excludeIds get a fixed background and are not toggled. When itemClickListener is
 * non-null, taps go to it instead of toggling.
 */
package com.example.netvmeet.car.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class CarDispatcherAdapter extends BaseAdapter {
	private ArrayList<Row> rows;
	private Context context;
	/**
	 * A single string tested with String.contains, so an id counts as excluded if it appears
	 * anywhere in it, even inside a longer id.
	 */
	private String excludeIds;
	private boolean showCheck;
	private Button confirmButton;
	private RowSelectListener itemClickListener;
	private int selectedCount = 0;

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	
	public CarDispatcherAdapter(Context context, ArrayList<Row> rows,String exLst, boolean showCheck, Button confirmButton){
		super();
		this.context = context;
		this.rows = rows;
		this.excludeIds = exLst;
		this.showCheck = showCheck;
		this.confirmButton = confirmButton;
		// Counting happens only when there is a button to label; without one, selectedCount starts
		// at 0 even if rows are already marked.
		if(confirmButton != null)
			countSelected(rows);
	}

	private void countSelected(ArrayList<Row> rows) {
		if(rows == null)
			return;
		for(Row row : rows){
			if(row.getValue("isSel").equals("1"))
				selectedCount++;
		}
		updateButtonText(selectedCount);
	}

	/**
	 * Zero shows the plain ensure text; any other count is appended, so 3 gives the ensure text
	 * followed by "(3)".
	 */
	private void updateButtonText(int selecteds) {
		if(confirmButton == null)
			return;
		
		if(selecteds != 0)
			confirmButton.setText(context.getString(R.string.ensure) + "(" + selecteds + ")");
		else{
			confirmButton.setText(context.getString(R.string.ensure));
		}
	}

	@Override
	public int getCount() {
		if(rows == null)
			return 0;
		return rows.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		final Row row = getRow(position);
		
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(R.layout.car_sel_dispatcher_item, parent,false);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.member_checkBox);
			holder.icon = (ImageView) convertView.findViewById(R.id.member_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.member_name);
			// Set only at inflate time, since showCheck is fixed for the adapter's life.
			if(!showCheck)
				holder.checkBox.setVisibility(View.GONE);
			else{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		String uid = row.getValue("rowid1");
		
		ImageShowHelper.ShowHead(context, uid, holder.icon);
		// Without a stored name, the name is looked up from the uid, with the unknown-name string
		// as the fallback.
		if(!TextUtils.isEmpty(row.getValue("name")))
			holder.nameText.setText(row.getValue("name"));
		else
			holder.nameText.setText(DataTool.getNamesFromMacs(uid, context.getString(R.string.myApp_unknown_name)));
		
		// A final copy lets the click listener, made anew on each bind, redraw this view's
		// checkbox.
		final ViewHolder2 holder2 = holder;
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemClickListener != null){
					itemClickListener.onRowSelected(row);
				}else{
					// Example: with a count of 2, tapping an unselected row sets isSel to "1",
					// raises the count to 3 and relabels the button "(3)"; tapping it again undoes
					// both.
					if(showCheck && !excludeIds.contains(row.getValue("rowid1"))){
						if(!row.getValue("isSel").equals("1")){
							row.setValue("isSel", "1");
							selectedCount++;
						}
						else{
							row.setValue("isSel", "0");
							selectedCount--;
						}
						
						updateButtonText(selectedCount);
						
						updateCheckBox(row,holder2.checkBox);
					}
				}
			}
		});
		
		// Run on every bind, so a recycled view shows this row's state and not the previous one.
		updateCheckBox(row,holder.checkBox);
		
		return convertView;
	}

	/**
	 * Three looks: an excluded row gets abbb whatever its isSel, a selected row gets abb, and any
	 * other row gets ab.
	 */
	private void updateCheckBox(Row row, CheckBox checkBox) {
		if(excludeIds.contains(row.getValue("rowid1"))){
			checkBox.setBackgroundResource(R.drawable.abbb);
		}else{
			if(row.getValue("isSel").equals("1"))
				checkBox.setBackgroundResource(R.drawable.abb);
			else
				checkBox.setBackgroundResource(R.drawable.ab);
		}
	}
	private class ViewHolder2 {
		private CheckBox checkBox;
		private ImageView icon;
		private TextView nameText;
		
	}
}
