/*
 * Draws each Row of the owner's list as an item with its "zhuti" title, an unread red dot and an
 * optional state label, and sends taps to the listener set by setItemClickListener. The list is
 * kept by reference, so the owner's changes appear after notifyDataSetChanged.
 */
package com.example.netvmeet.newfawu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.example.netvmeet.newemail.OnItemEmailBeanClick;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class FWListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Row> rows;
	private LayoutInflater inflater;
	private OnItemEmailBeanClick itemClickListener;
	private Tbl erpTable;

	public Object getItem(int position) {

		return getRow(position);
	}

	public void setItemClickListener(OnItemEmailBeanClick itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public FWListAdapter(Activity activity, ArrayList<Row> rows) {
		this.activity = activity;
		this.rows = rows;
		inflater = LayoutInflater.from(activity);
		erpTable = MyApplication.erpSet.getTable("erplist");
		erpTable.load();
	}
	@Override
	public int getCount() {
		if (rows == null)
			return 0;
		return rows.size();
	}

	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches an item's views in the item view's tag so recycled views skip findViewById.
	 */
	private class ViewHolder2 {
		TextView titleView ;
		TextView stateView;
		MsgRedPointIndicator indicator;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder2 holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fawu_item, null);
			holder = new ViewHolder2();
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_topic);
			holder.stateView= (TextView)convertView.findViewById(R.id.oa_item_state);
			holder.indicator = (MsgRedPointIndicator) convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2)convertView.getTag();
		}
		
		final Row row = getRow(position);
		holder.titleView.setText(row.getValue("zhuti"));
		bindState(holder.indicator,holder.stateView,row.getValue("state"), row.getValue("isread"));
		// The click listener is replaced on every bind, so a recycled view always reports the row
		// now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemStringClick(row);

			}
		});

		return convertView;
	}
	
	/**
	 * Both views start hidden. The dot shows unless isread is "1", and isread must not be null.
	 * "req" shows a yellow "waiting" label and "res" a green "in progress" label, and both hide
	 * the dot. Any other non-empty state leaves only the dot rule in effect.
	 */
	private void bindState(MsgRedPointIndicator oaIndicator,TextView oaState,String state,String isread) {
		oaIndicator.setVisibility(View.GONE);
		oaState.setVisibility(View.GONE);

		if (isread.equals("1")) {
			oaIndicator.setVisibility(View.GONE);
		} else {
			oaIndicator.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(state)){
			oaState.setVisibility(View.GONE);
		}
		else if ("req".equals(state)){
			oaIndicator.setVisibility(View.GONE);
			oaState.setBackgroundResource(R.drawable.oa_state_yellow_circle_corner_bg);
			oaState.setText("等待中");
			oaState.setVisibility(View.VISIBLE);
		}
		else if ("res".equals(state)){
			oaIndicator.setVisibility(View.GONE);
			oaState.setText("办理中");
			oaState.setBackgroundResource(R.drawable.oa_state_green_circle_corner_bg);
			oaState.setVisibility(View.VISIBLE);
		}
	}
}
