/*
 * Binds process-step rows to a timeline list. Each row's "str" value is split on commas into a
 * user name, a formatted time and optional content, and every avatar gets the default circular
 * head drawable. Dashed connectors are hidden above the first entry and below the last, so the
 * line only joins entries. Item views are recycled through a holder kept in each view's tag.
 */
package com.example.netvmeet.newfawu.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.views.VerticalDashView;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

public class FWFlowAdapter extends BaseAdapter {

	/**
	 * Held by reference rather than copied, and getCount treats a null list as empty.
	 */
	private List<Row> rows;
	private Activity activity;
	/**
	 * Reassigned on every getView call to the holder of the view being bound, so it is not tied to
	 * any one position.
	 */
	private ViewHolder2 holder;

	public FWFlowAdapter(Activity activity, List<Row> rows) {
		this.activity = activity;
		this.rows = rows;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout is inflated only when no recycled view is passed in. The child lookups
		// then run once, and the holder is stored in the tag so reuse skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_oa_process_item_old, null);
			holder = new ViewHolder2();
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.process_content_tv);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.process_time);
			holder.usernameTv = (TextView) convertView
					.findViewById(R.id.process_username);
			holder.avatarIv = (ImageView) convertView
					.findViewById(R.id.process_touxiang);
			holder.dashTopView = (VerticalDashView) convertView
					.findViewById(R.id.dash_top);
			holder.dashBottomView = (VerticalDashView) convertView
					.findViewById(R.id.dash_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// The "str" value holds "user,time[,content]"
		String row = getRow(position).getValue("str");
		if (row != null) {
			// String.split drops trailing empty strings. "Lee,t1,Done" gives three parts, while
			// "Lee,t1," gives two and takes the branch that clears the content.
			String[] tables = row.split(",");
			// Parts beyond the third are ignored, so content that contains a comma shows only its
			// text before that comma.
			if (tables.length > 2) {
				for (int i = 0; i < tables.length; i++) {
					holder.usernameTv.setText(tables[0]);
					holder.timeTv.setText(DateTool.formatTime(tables[1]));
					if (tables[2] == null) {
						holder.contentTv.setText("");
					} else {
						holder.contentTv.setText(tables[2]);
					}
				}
			} else if (tables.length > 1) {
				for (int i = 0; i < tables.length; i++) {
					holder.usernameTv.setText(tables[0]);
					holder.timeTv.setText(DateTool.formatTime(tables[1]));
					holder.contentTv.setText("");
				}
			}
		}

		Drawable drawable = ImageShowHelper.getDefaultHeadCircleDrawable(
				parent.getContext(), false);
		holder.avatarIv.setBackground(drawable);
		// 第一个条目 顶部虚线隐藏
		if (position == 0) {
			holder.dashTopView.setVisibility(View.INVISIBLE);
		} else {
			// Visibility is restored explicitly because a recycled view may come from position 0
			// with its dash hidden. INVISIBLE keeps the dash's space so the rows stay aligned.
			holder.dashTopView.setVisibility(View.VISIBLE);
		}
		// 最后一个条目 底部虚线隐藏
		if (position == getCount() - 1) {
			// With a single row, both dashes are hidden.
			holder.dashBottomView.setVisibility(View.INVISIBLE);
		} else {
			holder.dashBottomView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the six child views that are looked up once per inflated item.
	 */
	private class ViewHolder2 {
		TextView contentTv, usernameTv, timeTv;
		ImageView avatarIv;
		VerticalDashView dashTopView, dashBottomView;
	}

}
