/*
 * Adapter for single-line edit rows: each row shows its "cn" label and an EditText holding its
 * "value", and typing writes the text back into that Row. getView reuses views through
 * ViewHolder2. It replaces the holder's text watcher on every bind, so a recycled field updates
 * only the row it now shows.
 */
package com.example.netvmeet.commonView.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class ListEditAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	
	public ListEditAdapter(Context context, ArrayList<Row> rows) {
		super();
		this.context = context;
		this.rows = rows;
	}
	
	@Override
	public int getCount() {
		if (rows == null) {
			return 0;
		}
		return rows.size();
	}

	public Row getRow(int position) {
		return rows.get(position);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder2 holder;
		View root;
		// Only one layout is used, so any convertView can be reused as it is.
		if (convertView==null) {
			holder=new ViewHolder2();
			root=LayoutInflater.from(context).inflate(R.layout.common_single_edit, parent, false);
			holder.hint=(TextView) root.findViewById(R.id.common_singleEdit_hint);
			holder.edit=(EditText) root.findViewById(R.id.common_singleEdit_edit);
			root.setTag(holder);
		}else {
			holder=(ViewHolder2) convertView.getTag();
			root=convertView;
		}
		
		Row row = getRow(position);
		
		holder.hint.setText(row.getValue("cn"));
		// Set before setText so the watcher fired by setText finds this row, not the one the view
		// showed before.
		holder.edit.setTag(position);
		holder.edit.clearFocus();
		// Removing the old watcher first keeps one watcher on the field; otherwise each rebind
		// would add another.
		if (holder.watcher != null) {
			holder.edit.removeTextChangedListener(holder.watcher);
		}
		holder.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the tag when the text changes rather than capturing position, so the write
				// follows the view's current row.
				int index=(Integer) holder.edit.getTag();
				Row row = rows.get(index);
				row.setValue("value", s.toString());
			}
		};
		holder.edit.addTextChangedListener(holder.watcher);
		holder.edit.setText(row.getValue("value"));
		
		return root;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder2 {//列表每行内容
		TextView hint;
		EditText edit;
		TextWatcher watcher;
	}
}
