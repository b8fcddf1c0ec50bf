/*
 * Lists Rows as driver entries with a head image, name, bracketed state and remark, plus creation
 * time, distance and duration when the list is not selectable. The selection is stored in each
 * Row's own "isSel" value, which a row click flips between "0" and "1", so the caller's list
 * carries the result. selectedCount tracks it for the ensure button label. The constructor counts
 * rows already set to "1" only when an ensure button is given. When listener is set, it receives
 * the row click instead of toggling.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class ContactRowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	private Button ensureButton;
	private Drawable defaultHead;
	private boolean selectable;
	/**
	 * Seeded only when an ensure button exists. Without one it starts at 0, and clicks move it
	 * from there.
	 */
	private int selectedCount = 0;
	private RowSelectListener listener;

	public ContactRowAdapter(Context context, ArrayList<Row> rows,
			boolean selectable, Button ensureBtn) {
		this.context = context;
		this.rows = rows;
		this.ensureButton = ensureBtn;
		this.selectable = selectable;
		defaultHead = ImageShowHelper.getDefaultHeadCircleDrawable(context,
				false);
		if (ensureButton != null) {// 表示设置过，说明需要更新ensureButton
			countSelected(rows);
		}
	}

	/**
	 * Only exact "1" values count. For example, isSel values "1", "0", "1", "-1" give 2, and the
	 * label ends in "(2)".
	 */
	private void countSelected(ArrayList<Row> rows) {
		if (rows == null) {
			return;
		}
		for (Row row : rows) {
			if (row.getValue("isSel").equals("1")) {
				selectedCount++;
			}
		}
		updateEnsureButton(selectedCount);

	}

	/**
	 * A count of zero shows the plain label. Any other count is appended in parentheses.
	 */
	private void updateEnsureButton(int selectedNum) {
		if (ensureButton == null) {
			return;
		}
		if (selectedNum != 0)
			ensureButton.setText(context.getString(R.string.ensure) + "("
					+ selectedNum + ")");
		else {
			ensureButton.setText(context.getString(R.string.ensure));
		}
	}

	@Override
	public int getCount() {
		if (rows == null) {
			return 0;
		}
		return rows.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowViewHolder holder;
		View newView;
		if (convertView == null) {
			holder = new RowViewHolder();
			newView = LayoutInflater.from(context).inflate(
					R.layout.car_sel_driver_item, parent, false);

			holder.checkBox = (CheckBox) newView
					.findViewById(R.id.member_checkBox);
			holder.iconView = (ImageView) newView
					.findViewById(R.id.member_icon);
			holder.nameView = (TextView) newView
					.findViewById(R.id.member_name);
			holder.agreeView = (TextView) newView
					.findViewById(R.id.member_agree);
			holder.timeView = (TextView) newView.findViewById(R.id.member_time);
			holder.remarkHintView = (TextView) newView
					.findViewById(R.id.member_remark_hint);
			holder.remarkView = (TextView) newView
					.findViewById(R.id.member_remark);
			holder.useTimeView = (TextView) newView
					.findViewById(R.id.member_useTime);
			holder.distanceView = (TextView) newView
					.findViewById(R.id.member_distance);

			// Visibility that depends on the mode is set only at inflation. The per-row code below
			// can still hide the time, distance and remark fields for rows that lack those values.
			if (!selectable) {
				holder.checkBox.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.VISIBLE);
				holder.remarkHintView.setVisibility(View.VISIBLE);
				holder.remarkView.setVisibility(View.VISIBLE);

				holder.useTimeView.setVisibility(View.VISIBLE);
				holder.distanceView.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.timeView.setVisibility(View.GONE);
				holder.useTimeView.setVisibility(View.GONE);
				holder.distanceView.setVisibility(View.GONE);
			}

			newView.setTag(holder);
		} else {
			newView = convertView;
			holder = (RowViewHolder) convertView.getTag();
		}

		final Row row = getRow(position);
		String rowId = row.getValue("rowid1");
		ImageShowHelper.showHead_circle(context, rowId, holder.iconView,
				defaultHead);

		holder.nameView.setText(row.getValue("driverName"));
		// An empty state shows nothing rather than "[]". The text is always set, so a reused view
		// does not keep another row's state.
		if (TextUtils.isEmpty(row.getValue("state"))) {
			holder.agreeView.setText("");
		} else {
			holder.agreeView.setText("[" + row.getValue("state") + "]");
		}
		// The remark and its hint are shown or hidden together, in both modes.
		if (TextUtils.isEmpty(row.getValue("comment"))) {
			holder.remarkHintView.setVisibility(View.GONE);
			holder.remarkView.setVisibility(View.GONE);
		} else {
			holder.remarkHintView.setVisibility(View.VISIBLE);
			holder.remarkView.setVisibility(View.VISIBLE);
			holder.remarkView.setText(row.getValue("comment"));
		}

		if (!selectable) {
			if (TextUtils.isEmpty(row.getValue("rowCreatTime"))) {
				holder.timeView.setVisibility(View.GONE);
			} else {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(DateTool.formatTime(row
						.getValue("rowCreatTime")));
			}
			// Only distance decides here: useTime is shown or hidden along with it, even if
			// useTime itself is empty.
			if (TextUtils.isEmpty(row.getValue("distance"))) {
				holder.distanceView.setVisibility(View.GONE);
				holder.useTimeView.setVisibility(View.GONE);
			} else {
				holder.distanceView.setVisibility(View.VISIBLE);
				holder.useTimeView.setVisibility(View.VISIBLE);
				holder.distanceView.setText("行车里程:" + row.getValue("distance"));
				holder.useTimeView.setText("用时: " + row.getValue("useTime"));
			}
		}

		final RowViewHolder finalH = holder;
		// A click only toggles between "0" and "1". Rows holding "-1", "-2" or any other value are
		// left unchanged, although the button label is still refreshed. row is captured final, so
		// the listener edits the row bound at this position.
		newView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRowSelected(row);
				} else if (selectable) {
					if (row.getValue("isSel").equals("0")) {//没选就选中
						row.setValue("isSel", "1");
						selectedCount++;
					} else if (row.getValue("isSel").equals("1")) {//选中就会取消
						row.setValue("isSel", "0");
						selectedCount--;
					}
					updateEnsureButton(selectedCount);
					setRowCheckBackground(row, finalH.checkBox);
				}
			}
		});
		// Applied on every bind so a reused box shows this row's value. It is applied even when
		// the box is hidden.
		setRowCheckBackground(row, holder.checkBox);
		return newView;
	}

	/**
	 * "1" and "0" map to the ticked and unticked backgrounds, and "-1" and "-2" both map to abbb.
	 * Any other value sets no background.
	 */
	private void setRowCheckBackground(Row row, CheckBox checkBox) {
		if (row.getValue("isSel").equals("1")) {
			checkBox.setBackgroundResource(R.drawable.abb);
		} else if (row.getValue("isSel").equals("0")) {
			checkBox.setBackgroundResource(R.drawable.ab);
		} else if (row.getValue("isSel").equals("-1")) {
			checkBox.setBackgroundResource(R.drawable.abbb);
		} else if (row.getValue("isSel").equals("-2")) {
			checkBox.setBackgroundResource(R.drawable.abbb);
		}
	}

	private class RowViewHolder {
		private CheckBox checkBox;
		private ImageView iconView;
		private TextView nameView;
		private TextView agreeView;
		private TextView timeView;
		private TextView remarkHintView;
		private TextView remarkView;
		private TextView distanceView;
		private TextView useTimeView;
	}

}
