/*
 * Backs a list of car rows, showing each row's number, model, driver, displacement and purpose,
 * and lets the user tick rows on and off when selectable is false. Selection lives in each Row's
 * "isSel" value, where "1" means selected. The adapter keeps a running selectedCount, seeded in
 * the constructor from the rows and then adjusted by each row click, and writes it into the
 * optional ensure button's label. getView binds a reused holder, and updateCheckImage redraws the
 * tick image from the same "isSel" value so the list and the button agree.
 */
package com.example.netvmeet.car.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class CarSelAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Row> rows;
	private boolean selectable;
	private Button ensureButton;
	/**
	 * Running total of rows whose isSel is "1"; only the constructor scan and row clicks change
	 * it, so it tracks only changes made through this adapter.
	 */
	private int selectedCount = 0;
	
	public CarSelAdapter(Context context, ArrayList<Row> rows, boolean sel, Button button) {
		this.context = context;
		this.rows = rows;
		this.selectable = sel;
		this.ensureButton = button;
		this.inflater = LayoutInflater.from(this.context);
		
		// The count is seeded only when there is a button to label; without one, selectedCount
		// starts at 0 and only clicks change it.
		if (ensureButton != null)
		{
			countSelected(rows);
		}
	}
	
	private void countSelected(ArrayList<Row> rows)
	{
		if (rows == null) return;
		
		for (Row r : rows) {
			if (r.getValue("isSel").equals("1")) {
				selectedCount++;
			}
		}
		
		updateEnsureText(selectedCount);
	}
	
	private void updateEnsureText(int selCount)
	{
		if (ensureButton == null) return;
		
		// For example, a count of 3 gives the ensure string followed by "(3)", while zero shows
		// the bare string.
		if (selCount != 0) {
			ensureButton.setText(context.getString(R.string.ensure) + "(" + selCount + ")");
		}
		else {
			ensureButton.setText(context.getString(R.string.ensure));
		}
	}
	
	@Override
	public int getCount() {
		if (rows != null)
			return rows.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	
	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CarSelViewHolder holder;
		
		// New item views get a holder stored as their tag, so recycled views skip the findViewById
		// lookups.
		if (convertView == null) {
			holder = new CarSelViewHolder();
			
			view = inflater.inflate(R.layout.activity_car_sel_lv_item, parent, false);
			
			holder.imageView = (ImageView)view.findViewById(R.id.carSel_item_image);
			holder.numberView = (TextView)view.findViewById(R.id.carSel_item_number);
			holder.titleView = (TextView)view.findViewById(R.id.carSel_item_title);
			holder.contentView = (TextView)view.findViewById(R.id.carSel_item_content);
			holder.content2View = (TextView)view.findViewById(R.id.carSel_item_content2);
			holder.checkBox = (ImageView)view.findViewById(R.id.carSel_item_checkBox);
			
			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (CarSelViewHolder)view.getTag();
		}
		
		// The rounded icon is rebuilt on every call, with ImgTools.getIconSize() used for both
		// dimensions.
		Drawable image = ImgTools.createRoundDrawable(this.context, R.drawable.tblcar,  
				                    ImgTools.getIconSize(), ImgTools.getIconSize(), 15.0F);
		holder.imageView.setImageDrawable(image);
		
		final Row row = getRow(position);
		
		// With rowid1 "A1" and carModel "X" the number reads "A1[X]"; an empty or null model shows
		// just "A1".
		if(TextUtils.isEmpty(row.getValue("carModel")))
		{
			holder.numberView.setText(row.getValue("rowid1"));
		}
		else
		{
			holder.numberView.setText(row.getValue("rowid1") + "[" +row.getValue("carModel") + "]");
		}
		holder.titleView.setText("责任司机:" + row.getValue("driverName"));
		holder.contentView.setText("排量:" + row.getValue("displacement"));
		holder.content2View.setText("用途:" + row.getValue("purpose"));
		
		// Only when selectable is false is the tick image shown and a click handler attached; each
		// call replaces the handler, so a recycled view toggles the row it now shows.
		if (selectable == false) {
			holder.checkBox.setVisibility(View.VISIBLE);
			final CarSelViewHolder clickHolder = holder;
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click flips isSel on the Row object in the caller's list, then updates the
					// count, the button label and the tick image together.
					if (row.getValue("isSel").equals("1") == false) {
						row.setValue("isSel", "1");
						selectedCount++;
					}
					else 
					{
						selectedCount--;
						row.setValue("isSel", "0");
					}
					
					updateEnsureText(selectedCount);
					updateCheckImage(row, clickHolder.checkBox);
				}
			});
			
			updateCheckImage(row, holder.checkBox);
		}
		else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		return view;
	}

	private void updateCheckImage(Row row, ImageView imageView) {
		if (row.getValue("isSel").equals("1"))
		{
			imageView.setImageResource(R.drawable.abb);
		}
		else {
			imageView.setImageResource(R.drawable.ab);
		}
	}
	
	private class CarSelViewHolder {
		ImageView imageView;
		TextView numberView;
		TextView titleView;
		TextView contentView;
		TextView content2View;
		ImageView checkBox;
	}
}
