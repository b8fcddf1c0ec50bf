/*
 * Shows an approval flow as a vertical timeline, with one entry per approver string taken from a
 * flow record. loadApprovers splits the record's "approver" field on "⊥" and may add the
 * "dispatcher" field as one more entry; refresh repeats this and redraws. getView splits each
 * entry on "_" into a user key, a decision flag, content and time. From these it fills the name
 * with status, the text, the time, a round head image, and dashed connectors to the neighbouring
 * entries.
 */
package com.example.netvmeet.quickapplication.adapter;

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

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.views.VerticalDashView;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

/**
 * 流程的适配器
 *
 */

public class QuickDetailFlowAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Built once in the constructor and reused as the placeholder for every head image.
	 */
	private final Drawable defaultHeadDrawable;

	/**
	 * The record last loaded; getView reads its "currentMac" to mark the entry that is being
	 * re-reviewed.
	 */
	private Row row;
	private ArrayList<String> approvers;

	public QuickDetailFlowAdapter(Context context, Row flowRecord) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		loadApprovers(flowRecord);
		defaultHeadDrawable = ImageShowHelper.getRoundDefaultHeadDrawable(
				context, 4);
	}

	public void refresh(Row flowRecord) {
		loadApprovers(flowRecord);
		notifyDataSetChanged();
	}

	/**
	 * A null record is ignored and the previous entries and record are kept. If the constructor
	 * gets null, the list stays null and getCount returns 0.
	 */
	private void loadApprovers(Row flowRecord) {
		if (flowRecord == null) {
			return;
		}
		this.row = flowRecord;
		if (approvers == null) {
			approvers = new ArrayList<String>();
		} else {
			approvers.clear();
		}

		String approver = flowRecord.getValue("approver");

		// A trailing "⊥" is cut before splitting, so "a_1_x_t⊥b⊥" gives the two entries "a_1_x_t"
		// and "b".
		if (!TextUtils.isEmpty(approver)) {
			if (approver.endsWith("⊥")) {
				approver = approver.substring(0, approver.length() - 1);
			}
			String[] single = approver.split("⊥");
			for (String asingle : single) {
				approvers.add(asingle);
			}
		}
		String huiqian = flowRecord.getValue("dispatcher");
		// The dispatcher value is added only when it contains "_", and it is added whole, without
		// splitting on "⊥", after the trailing "⊥" is cut.
		if (huiqian.contains("_")) {
			String dispatcherEntry = flowRecord.getValue("dispatcher");

			if (flowRecord.getValue("dispatcher").endsWith("⊥")) {
				dispatcherEntry = dispatcherEntry.substring(0, dispatcherEntry.length() - 1);
			}
			approvers.add(dispatcherEntry);
		}
	}

	@Override
	public int getCount() {
		if (approvers == null) {
			return 0;
		}
		return approvers.size();
	}

	@Override
	public Object getItem(int position) {
		return getApprover(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getApprover(int position) {
		return approvers.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FlowHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_oa_process_item,
					null);
			holder = new FlowHolder();
			holder.contentText = (TextView) convertView
					.findViewById(R.id.process_content_tv);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.process_time);
			holder.usernameText = (TextView) convertView
					.findViewById(R.id.process_username);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.process_touxiang);
			holder.dashTop = (VerticalDashView) convertView
					.findViewById(R.id.dash_top);
			holder.dashBottom = (VerticalDashView) convertView
					.findViewById(R.id.dash_bottom);
			holder.huiqianButton = (Button) convertView
					.findViewById(R.id.btn_huiqian);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.process_content_state);
			holder.suggestionImage = (ImageView) convertView
					.findViewById(R.id.img_suggesiton_detail);

			// The state text is hidden once at inflation and is never shown by this adapter.
			holder.stateText.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (FlowHolder) convertView.getTag();
		}
		// Every per-item view is reset before binding, because a recycled view still shows the
		// previous entry's text and connectors.
		holder.suggestionImage.setVisibility(View.GONE);
		holder.huiqianButton.setVisibility(View.GONE);
		holder.dashTop.setVisibility(View.INVISIBLE);
		holder.dashBottom.setVisibility(View.INVISIBLE);
		holder.usernameText.setText("");
		holder.contentText.setText("");
		holder.timeText.setText("");

		// An empty entry keeps the blank reset state: no name, no image, no connectors.
		if (!TextUtils.isEmpty(getApprover(position))) {
			String[] splitNodeLine = approvers.get(position).split("_");
			// Drops the first three characters of the first field and adds "FF-"; for example,
			// "xx-123" becomes "FF-123". The result is the key for the name lookup and the head
			// image.
			String mac = "FF-" + splitNodeLine[0].substring(3);
			String state = "";
			String currentMac = row.getValue("currentMac");
			// An entry with more than one field must have at least four fields, because indices 2
			// and 3 are read. A match with "currentMac" gives "重审" (re-review) before the flag is
			// checked. Otherwise "1" gives "同意" (agree), "0" gives "不同意" (disagree), and any other
			// flag leaves the status empty.
			if (splitNodeLine.length > 1) {
				if (currentMac.equals(splitNodeLine[0])) {
					state = "重审";
				} else if (splitNodeLine[1].equals("1")) {
					state = "同意";
				} else if (splitNodeLine[1].equals("0")) {
					state = "不同意";
				}

				holder.usernameText.setText(DataTool.getUserName(mac,
						context.getString(R.string.myApp_unknown_name)) + " ["
						+ state + "]");
				holder.contentText.setText(splitNodeLine[2]);
				holder.timeText.setText(DateTool.formatTime(splitNodeLine[3]));
			} else {
				holder.usernameText.setText(DataTool.getUserName(mac,
						context.getString(R.string.myApp_unknown_name)));
				holder.contentText.setText("");
				holder.timeText.setText("");
			}

			ImageShowHelper.ShowHead_round(context, mac, holder.headImage,
					defaultHeadDrawable, 4.0F);

			// Connectors link only neighbouring entries. With three entries, the first shows only
			// the bottom dash, the middle one shows both dashes and the last shows only the top
			// dash.
			if (position == 0) {
				holder.dashTop.setVisibility(View.INVISIBLE);
			} else {
				holder.dashTop.setVisibility(View.VISIBLE);
			}

			if (position == getCount() - 1) {
				holder.dashBottom.setVisibility(View.INVISIBLE);
			} else {
				holder.dashBottom.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	private class FlowHolder {
		TextView contentText;
		TextView timeText;
		TextView usernameText;
		ImageView headImage;
		TextView stateText;
		VerticalDashView dashTop;
		VerticalDashView dashBottom;
		Button huiqianButton;
		ImageView suggestionImage;
	}

}
