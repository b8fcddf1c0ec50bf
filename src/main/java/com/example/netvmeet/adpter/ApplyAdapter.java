/*
 * Shows a list of app entries, each a Row, with a name, an icon and a check box bound to the row's
 * "visible" field. Tapping anywhere on an item flips that field between "1" and "0" and redraws
 * the box. It also moves a running selected count up or down and writes it into the confirm
 * TextView. The count starts from the constructor value and is shared by every item's click
 * listener, so the label is only right if that starting value equals the number of rows already
 * marked "1". Views are recycled through a tag-stored holder.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;

import java.io.File;
import java.util.ArrayList;

public class ApplyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	/**
	 * Running number of selected rows shown on the confirm label; the adapter only changes it by
	 * one per tap and never recounts it from the rows.
	 */
	private int selectedCount;
	private TextView confirmView;
	/**
	 * Column read for the item name when the row's "src" value is non-empty.
	 */
	private String nameKey;

	public ApplyAdapter(Context context, ArrayList<Row> rows,
			TextView confirmView, String nameKey, int selectedCount) {
		this.context = context;
		this.rows = rows;
		this.confirmView = confirmView;
		this.nameKey = nameKey;
		this.selectedCount = selectedCount;
	}

	@Override
	public int getCount() {
		if (rows == null) {
			return 0;
		}

		return rows.size();
	}

	/**
	 * Not bounds-checked; getItem delegates here, so an out-of-range position throws.
	 */
	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public Object getItem(int position) {

		return getRow(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyItemHolder holder = null;
		if (convertView == null) {
			holder = new ApplyItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.apply_add_lv_item, null);
			holder.allView = convertView.findViewById(R.id.all);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.apply_add_item_type);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.apply_add_item_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.apply_add_item_image);

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.apply_add_item_select);
			convertView.setTag(holder);

		} else {
			holder = (ApplyItemHolder) convertView.getTag();
		}
		final Row row = rows.get(position);

		// A null row skips all binding, so a recycled view keeps the previous row's content.
		if (row != null) {

			holder.typeView.setVisibility(View.GONE);
			// An empty "src" means the icon is a png named after "rowid1" under
			// CONFIGSET/applist/, and the name is "rowid1". Otherwise "src" must hold an integer
			// drawable id, and Integer.parseInt throws on any non-numeric text.
			if (row.getValue("src").equals("")) {
				File fileImg = new File(DataTool.getRowDirPath(
						"CONFIGSET/applist/", row.getValue("rowid1") + ".png"));

				Uri uriImg = Uri.fromFile(fileImg);
				holder.imageView.setImageURI(uriImg);

				holder.nameView.setText(row.getValue("rowid1"));
			} else {

				holder.nameView.setText(row.getValue(nameKey));
				holder.imageView.setImageResource(Integer.parseInt(row
						.getValue("src")));
			}

			if (row.getValue("visible").equals("1")) {
				holder.checkBox.setBackgroundResource(R.drawable.abb);
				holder.checkBox.setChecked(true);

			} else {
				holder.checkBox.setBackgroundResource(R.drawable.ab);
				holder.checkBox.setChecked(false);
			}
			// The box is stored as the container's tag so the listener reads the box of the view
			// actually clicked.
			holder.allView.setTag(holder.checkBox);
			holder.allView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v.getTag();
					// Example: with a count of 2, tapping an unchecked item sets "visible" to "1"
					// and the count to 3, and the label reads ensure(3); tapping it again returns
					// both to the previous state.
					if (!cb.isChecked()) {

						row.setValue("visible", "1");
						cb.setBackgroundResource(R.drawable.abb);
						cb.setChecked(true);
						selectedCount++;
						confirmView.setTextColor(Color.WHITE);
						confirmView.setText(context.getString(R.string.ensure)
								+ "(" + selectedCount + ")");
					} else {

						row.setValue("visible", "0");
						cb.setBackgroundResource(R.drawable.ab);
						cb.setChecked(false);

						selectedCount--;
						// At zero the number suffix is dropped and the label shows only the plain
						// confirm text.
						if (selectedCount != 0) {
							confirmView.setTextColor(Color.WHITE);
							confirmView.setText(context
									.getString(R.string.ensure)
									+ "("
									+ selectedCount + ")");
						} else {
							confirmView.setTextColor(Color.WHITE);
							confirmView.setText(context
									.getString(R.string.ensure));
						}
					}
				}
			});
		}

		return convertView;
	}

	class ApplyItemHolder {
		TextView nameView;
		ImageView imageView;
		TextView typeView;
		CheckBox checkBox;
		View allView;
	}
}
