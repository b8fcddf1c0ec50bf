/*
 * Lists user rows as contact entries with a name and an avatar, and forwards a tapped row to an
 * optional listener. Each getView resets the item to the plain state by hiding the header, letter
 * and check box, then fills the name from "name" and loads the avatar by the row's "rowid1". The
 * listener may be set or replaced at any time, since clicks read the field when they happen.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class UserMacsShowAdapter extends BaseAdapter {
	private Context context;
	private List<Row> rows;                 // 代表每一个界面的item
	private OnUserRowClickListener listener;

	@Override
	public Object getItem(int itemPosition) {
		return getRow(itemPosition);
	}

	public void setListener(OnUserRowClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The list reference is kept, so changes the caller makes to it show up after a refresh.
	 */
	public UserMacsShowAdapter(Context context, List<Row> rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		if(rows == null){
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

		ViewHolder holder;

		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_item, null);
			holder  = new ViewHolder();

			// 头像
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.qcb);
			// 头部
			holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
			// headerLayout中的字母
			holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
			// 名称
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			// 是否被选中
			holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
			//icon
			holder.iconImage = (ImageView) convertView.findViewById(R.id.iv1);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

		// 确保是普通状态
		holder.headerLayout.setVisibility(View.GONE);
		// Hidden on every bind because a recycled view may still show these from another state.
		holder.selectCheckBox.setVisibility(View.GONE);
		holder.alphaText.setVisibility(View.GONE);

		Row row = getRow(position);
		String userName = row.getValue("name");

		holder.nameText.setVisibility(View.VISIBLE);
		holder.nameText.setText(userName);
		ImageShowHelper.ShowHead(context, row.getValue("rowid1"), holder.avatarImage);

		// Re-enabled on each bind in case a recycled view was disabled.
		convertView.setEnabled(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The row is looked up when clicked, using the position captured at bind time.
					Row row = rows.get(position);
					listener.onRowClick(row);
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public ImageView avatarImage;                   // 头像
		public LinearLayout headerLayout;
		public TextView alphaText;
		public TextView nameText;
		public CheckBox selectCheckBox;
		public ImageView iconImage;

	}

	public interface OnUserRowClickListener{
		void onRowClick(Row row);
	}
}
