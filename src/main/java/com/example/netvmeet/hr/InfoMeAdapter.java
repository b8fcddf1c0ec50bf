/*
 * Adapts label and value rows for the profile list. Each row shows its "cn" and "value" fields,
 * and its "type" decides whether a divider shows. Tapping a row opens MsgTextActivity with that
 * row's value.
 */
package com.example.netvmeet.hr;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.MsgTextActivity;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * 个人信息
 */
public class InfoMeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Row> rows;

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public InfoMeAdapter(Context context, ArrayList<Row> rows) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return rows == null ? 0 : rows.size();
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
		
		final ViewHolder2 holder;
		View rowView;
		// A view is inflated only when no recycled one is given. The holder kept as the tag saves
		// repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder2();
			rowView = inflater.inflate(R.layout.hr_infome_item, parent, false);
			holder.divider = rowView.findViewById(R.id.hr_infome_diver);
			holder.cnText = (TextView) rowView.findViewById(R.id.hr_infome_cn);
			holder.valueText = (TextView) rowView.findViewById(R.id.hr_infome_value);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder2) convertView.getTag();
		}
		final Row row = getRow(position);
		holder.cnText.setText(row.getValue("cn"));
		holder.valueText.setText(row.getValue("value"));
		// Only a type of exactly "0" hides the divider, and any other value, including a missing
		// one, shows it. Both branches set the visibility because views are reused.
		if ("0".equals(row.getValue("type"))) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on every bind, so a recycled view always opens the value of the
		// row it currently shows.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MsgTextActivity.class);
				intent.putExtra("msg", row.getValue("value"));
				context.startActivity(intent);
			}
		});
		return rowView;
	}

	private class ViewHolder2 {
		View divider;
		TextView cnText;
		TextView valueText;

	}

}
