/*
 * Binds GonggaoBean section summaries to the shared list item layout. getView fills one recycled
 * row from one bean. The caller owns the list, so changes need notifyDataSetChanged to show.
 */
package com.example.netvmeet.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.notice.bean.GonggaoBean;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

/**
 * One line per section (icon, name with its total, latest topic and time, unread count).
 */
public class GongGaoAdapter extends BaseAdapter {

	private Context context;
	private List<GonggaoBean> beans;

	public GongGaoAdapter(Context context, List<GonggaoBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return (beans == null) ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled view. Every field is set on each
			// call, so no stale values from a recycled row remain.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_yaowen_lv_item, null);
		}
		// For example, title "Notices" with a total of 12 shows as "Notices(12)". A null content
		// or date shows as empty text instead of "null".
		GonggaoBean bean = beans.get(position);
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_title))
				.setText(bean.getTitle() + "(" + bean.getTotalNum() + ")");
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_content))
				.setText(bean.getContent() == null ? "" : bean.getContent());
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_time))
				.setText(bean.getDate() == null ? "" : DateTool.formatDate(bean.getDate()));
		// The icon is the bean's drawable resource id, drawn rounded into the item's image view.
		ImageShowHelper.ShowResourceImage_Center_round(context, bean.getImageId(),
				(ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image), 4.0F);
		TextView indicator = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_indicator);
		// The count is always set as text, but the badge is INVISIBLE when the count is zero or
		// less. INVISIBLE keeps the badge's space, so the other fields do not shift between rows.
		indicator.setText(bean.getUnreadNum() + "");
		indicator.setVisibility(bean.getUnreadNum() > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
