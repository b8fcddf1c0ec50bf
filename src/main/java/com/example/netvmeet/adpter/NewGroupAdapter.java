/*
 * Contact list for picking group members that locks members who are already chosen. Each row is
 * first rendered by the parent adapter. If the row's "rowid1" appears in the given selectedMacs
 * string, it is then shown checked, its view is disabled and the row is marked selected, so it
 * cannot be removed.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class NewGroupAdapter extends ContactListAdapter {

	/**
	 * Null when the first constructor is used, which leaves every row to the parent's normal
	 * behaviour.
	 */
	private String selectedIds ;

	public NewGroupAdapter(Context c, List<Row> rows, Boolean isShowUnOnline,
						   TextView inLetterView, GalleryAvatarAdapter avatarAdapter, RecyclerView recyclerView) {
		super(c, rows, isShowUnOnline, inLetterView, avatarAdapter, recyclerView);
	}

	public NewGroupAdapter(Context c, List<Row> rows, Boolean isShowUnOnline,
						   TextView inLetterView, String selectedMacs, GalleryAvatarAdapter avatarAdapter, RecyclerView recyclerView) {
		super(c, rows, isShowUnOnline, inLetterView, avatarAdapter, recyclerView);
		selectedIds = selectedMacs ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		// The row is fetched through the parent's sortedKeys and rowsByKey so it matches the row
		// super.getView just drew.
		String index = sortedKeys.get(position);
		Row r = rowsByKey.get(index);


		// 已选中的成员不可再取消
		if(!TextUtils.isEmpty(selectedIds)) {
			// contains is a plain substring test on the whole string, e.g. selectedMacs "A1,B2"
			// matches a rowid1 of "B2".
			if (selectedIds.contains(r.getValue("rowid1"))) {
				viewHolder.checkBox.setChecked(true);
				viewHolder.checkBox.setBackgroundResource(R.drawable.abbb);
				view.setEnabled(false);
				r.setValue("selected", "1");
			}
		}

		return view;
	}

}
