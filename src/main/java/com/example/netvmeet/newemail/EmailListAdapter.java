/*
 * Binds mail rows to list items, using the list it is given rather than a copy, and shows each
 * mail's subject, formatted time, a red dot when unread and a colored status label. getView reuses
 * recycled views through a ViewHolder kept as the view's tag. On each bind it attaches a click
 * listener that passes the row to the registered OnItemEmailBeanClick, if one is set.
 */
package com.example.netvmeet.newemail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class EmailListAdapter extends BaseAdapter {
	private Activity context;

	private ArrayList<Row> rows;// 数据

	private LayoutInflater inflater;
	private Tbl tbl_oa;

	private OnItemEmailBeanClick onItemStringClick;// item点击接口

	public void setOnItemStringClick(OnItemEmailBeanClick onItemStringClick) {
		this.onItemStringClick = onItemStringClick;
	}

	public EmailListAdapter(Activity context, ArrayList<Row> rows) {
		this.context = context;
		this.rows = rows;
		inflater = LayoutInflater.from(context);
		tbl_oa = MyApplication.oaSet1.getTable("oalist");
		tbl_oa.load();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (rows == null) {
			return 0;
		}
		return rows.size();
	}

	@Override
	public Row getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A view is inflated only when none is recycled; a recycled view carries its holder in its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_email_list_item, null);
			holder = new ViewHolder();
			holder.tv_topic =(TextView) convertView.findViewById(R.id.tv_topic);
			holder.tv_datetime =(TextView) convertView.findViewById(R.id.tv_datetime);
			holder.tv_state =(TextView) convertView.findViewById(R.id.oa_item_state);
			holder.indicator =(MsgRedPointIndicator) convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Row row=getItem(position);
		holder.tv_topic.setText(row.getValue("zhuti"));
		String shijian=row.getValue("shijian");
		holder.tv_datetime.setText(DateTool.formatTime(shijian));
		setState(holder.indicator, holder.tv_state, row.getValue("state"), row.getValue("isread"));
		// A new listener is set on every bind because a recycled view would otherwise keep the row
		// of its previous position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemStringClick != null) {
					onItemStringClick.onItemStringClick(row);
				}
			}
		});
		return convertView;
	}
	/**
	 * Both views start hidden, and the red dot shows for any isread other than 1. A state of req
	 * or res replaces the dot with a yellow 等待中 or green 办理中 label, while any other non-empty
	 * state leaves the label hidden.
	 */
	private void setState(MsgRedPointIndicator indicator, TextView tvState, String oadetailState, String isRead) {
		indicator.setVisibility(View.GONE);
		tvState.setVisibility(View.GONE);
		if (isRead.equals("1")) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(oadetailState)) {
			tvState.setVisibility(View.GONE);
		} else {
			if ("req".equals(oadetailState)) {
				indicator.setVisibility(View.GONE);
				tvState.setBackgroundResource(R.drawable.oa_state_yellow_circle_corner_bg);
				tvState.setText("等待中");
				tvState.setVisibility(View.VISIBLE);
			} else if ("res".equals(oadetailState)) {
				indicator.setVisibility(View.GONE);
				tvState.setText("办理中");
				tvState.setBackgroundResource(R.drawable.oa_state_green_circle_corner_bg);
				tvState.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ViewHolder {
		TextView tv_topic, tv_ordering,tv_datetime,tv_state;
		MsgRedPointIndicator indicator;
	}
}
