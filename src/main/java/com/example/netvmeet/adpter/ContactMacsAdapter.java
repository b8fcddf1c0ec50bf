/*
 * Lists group members given as an array of MAC strings, showing each member's head image and user
 * name, and can optionally let the user tick members. The selection is kept as one string of
 * comma-terminated MACs plus a running count. getView sets each box from that string, and
 * onItemChecked updates the string, the count and the ensure button together. When listener is
 * set, a row click hands the MAC to it instead of toggling.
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
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.util.DataTool;

public class ContactMacsAdapter extends BaseAdapter {
	private Context context;
	private String[] members;
	private Button ensureButton;
	private Drawable defaultHead;
	private boolean selectable;
	/**
	 * Each selected MAC followed by a comma, for example "A,B,". It is null when the adapter is
	 * not selectable, and getSelectedText then returns null.
	 */
	private StringBuilder selectedText;
	/**
	 * Seeded from the pre-selection. Both "A,B" and "A,B," give 2 here, because split drops
	 * trailing empty strings.
	 */
	private int selectedCount = 0;
	private StringResultListener listener;
	/**
	 * 
	 * @param context
	 * @param members
	 * @param selectable
	 *            true的话显示复选框，可勾选成员
	 */
	public ContactMacsAdapter(Context context, String[] members,
			boolean selectable) {
		this(context, members, selectable, "", null);
	}

	public ContactMacsAdapter(Context context, String[] members,
			boolean selectable, String alreadySel, Button ensureBtn) {
		this.context = context;
		this.members = members;
		this.selectable = selectable;
		this.ensureButton = ensureBtn;
		defaultHead = ImageShowHelper.getRoundDefaultHeadDrawable(context, 4);
		if (selectable == true) {
			selectedText = new StringBuilder();
			if (!TextUtils.isEmpty(alreadySel)) {
				selectedText.append(alreadySel);
				selectedCount = alreadySel.split(",").length;
			}
		}
	}

	public StringBuilder getSelectedText() {
		return selectedText;
	}

	@Override
	public int getCount() {
		if (members == null) {
			return 0;
		}
		return members.length;
	}

	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	public String getMember(int position) {
		return members[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MacsViewHolder holder;
		View newView = null;
		if (convertView == null) {
			holder = new MacsViewHolder();
			newView = LayoutInflater.from(context).inflate(
					R.layout.group_member_item, parent, false);

			holder.checkBox = (CheckBox) newView
					.findViewById(R.id.member_checkBox);
			holder.iconView = (ImageView) newView
					.findViewById(R.id.member_icon);
			holder.nameView = (TextView) newView
					.findViewById(R.id.member_name);

			// Visibility is only set when a view is inflated. selectable never changes after
			// construction, so reused views keep the right state.
			if (!selectable) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}

			newView.setTag(holder);
		} else {
			newView = convertView;
			holder = (MacsViewHolder) convertView.getTag();
		}
		final String mac = getMember(position);

		ImageShowHelper.ShowHead_round(context, mac, holder.iconView,
				defaultHead, 4.0f);

		String name = DataTool.getUserName(mac,
				context.getString(R.string.myApp_unknown_name));
		holder.nameView.setText(name);

		if (selectable) {
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox toggles itself before onClick runs, so isChecked already holds
					// the new state.
					CheckBox checkBox = (CheckBox) v;
					boolean checked = checkBox.isChecked();
					onItemChecked(checkBox, checked, mac);
				}
			});

			// This is a substring test on the joined text, and it sets the box to checked or
			// unchecked.
			holder.checkBox.setChecked(selectedText.toString().contains(mac));
			setCheckBoxBackground(holder.checkBox, holder.checkBox.isChecked());
		}

		final MacsViewHolder finalHolder = holder;
		// If listener is set it gets the MAC and the box is left alone. Otherwise, in selectable
		// mode, the box is flipped by hand, because a row click does not toggle it, and then
		// handled like a box click.
		newView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStringResult(mac);
				} else if (selectable) {
					boolean isChecked = finalHolder.checkBox.isChecked();
					finalHolder.checkBox.setChecked(!isChecked);
					onItemChecked(finalHolder.checkBox, !isChecked, mac);
				}
			}
		});
		return newView;
	}

	/**
	 * Background, selection string and count are updated before the button, so its label shows the
	 * new count. A count of zero shows the plain label.
	 */
	private void onItemChecked(CheckBox checkBox, boolean checked, String mac) {

		setCheckBoxBackground(checkBox, checked);
		updateSelection(mac, checked);
		if (ensureButton != null) {
			if (selectedCount > 0)
				ensureButton.setText(context.getString(R.string.ensure) + "("
						+ selectedCount + ")");
			else {
				ensureButton.setText(context.getString(R.string.ensure));
			}
		}
	}

	/**
	 * Example: with "A,B,", unchecking B finds "B," at index 2, deletes characters 2 and 3, and
	 * leaves "A,". Checking a MAC already present changes nothing, so the count only moves when
	 * the string does.
	 */
	private void updateSelection(String rowId, boolean isChecked) {
		rowId = rowId + ",";
		if (isChecked) { // 选中
			if (selectedText.indexOf(rowId) == -1) {
				selectedText.append(rowId);
				selectedCount++;
			}
		} else {
			int start = selectedText.indexOf(rowId);
			if (selectedText.indexOf(rowId) != -1) {
				selectedText.delete(start, start + rowId.length());
				selectedCount--;
			}
		}

	}

	private void setCheckBoxBackground(CheckBox checkBox, boolean isChecked) {
		if (isChecked) {
			checkBox.setBackgroundResource(R.drawable.abb);
		} else {
			checkBox.setBackgroundResource(R.drawable.ab);
		}
	}

	private class MacsViewHolder {
		private CheckBox checkBox;
		private ImageView iconView;
		private TextView nameView;
	}

}
