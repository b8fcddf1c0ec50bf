/*
 * Lists service request rows, showing creation date and time, title, topic, type, contact, repair
 * time and repair place with Chinese labels, and passes a tapped row to an optional listener.
 * getView fills the cached views from the row at that position, then attaches a click handler that
 * re-reads the row and logs it before the callback.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class WuYeListAdapter extends BaseAdapter {


	private Context context;
	private ArrayList<Row> rows;
	private OnWuYeItemClickListener listener;

	@Override
	public Object getItem(int itemPosition) {
		return getRow(itemPosition);
	}

	public void setListener(OnWuYeItemClickListener listener) {
		this.listener = listener;
	}

	public WuYeListAdapter(Context context, ArrayList<Row> rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (rows == null) {
			return 0;
		}

		return rows.size();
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

		WuYeViewHolder holder;

		if (convertView == null) {
			holder = new WuYeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_wuye_list_item, parent, false);
			holder.timeText = (TextView) convertView.findViewById(R.id.wuye_item_tv_time);
			holder.titleText = (TextView) convertView.findViewById(R.id.wuye_item_tv_title);
			holder.time2Text = (TextView) convertView.findViewById(R.id.wuye_item_tv_time2);
			holder.topicText = (TextView) convertView.findViewById(R.id.wuye_item_tv_topic);
			holder.typeText = (TextView) convertView.findViewById(R.id.wuye_item_tv_type);
			holder.contactText = (TextView) convertView.findViewById(R.id.wuye_item_tv_contact);
			holder.maintainTimeText = (TextView) convertView.findViewById(R.id.wuye_item_tv_xiuTime);
			holder.placeText = (TextView) convertView.findViewById(R.id.wuye_item_tv_place);
			holder.infoText = (TextView) convertView.findViewById(R.id.wuye_item_tv_info);
			convertView.setTag(holder);
		} else {
			holder = (WuYeViewHolder) convertView.getTag();
		}


		Row row = getRow(position);

		// For a null row the views keep the previous binding's text.
		if (row != null) {
			// "rowCreatTime" must be a numeric string or Long.parseLong throws
			// NumberFormatException; the same value yields both the date and the time text.
			holder.timeText.setText(DateTool.formatDate(DateTool.formatTime(Long.parseLong(row.getValue("rowCreatTime")))));
			holder.titleText.setText(row.getValue("title"));
			holder.time2Text.setText(DateTool.formatTime(Long.parseLong(row.getValue("rowCreatTime"))));
			holder.topicText.setText("主题：" + row.getValue("topic"));
			holder.typeText.setText("类型：" + row.getValue("type"));
			holder.contactText.setText("联系人：" + row.getValue("ContactsName"));
			holder.maintainTimeText.setText("维修时间：" + row.getValue("MaintainTime"));
			holder.placeText.setText("维修地点：" + row.getValue("MaintainPlace"));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("setOnClickListener", "onClick  ");
				// Without a listener the click does nothing beyond the first log line.
				if (listener != null) {
					Row row = getRow(position);
					Log.i("setOnClickListener", "row.rowStr  ");
					if (row != null) {
						Log.i("setOnClickListener", "row.rowStr  " + row.rowStr);
					}
					// The listener receives the row even when it is null.
					listener.onRowClick(row);
				}
			}
		});


		return convertView;
	}

	private class WuYeViewHolder {
		TextView timeText;
		TextView titleText;

		TextView time2Text;
		TextView topicText;
		TextView contactText;
		TextView typeText;
		TextView maintainTimeText;
		TextView placeText;
		TextView infoText;
	}


	public interface OnWuYeItemClickListener {
		void onRowClick(Row row);
	}

}
