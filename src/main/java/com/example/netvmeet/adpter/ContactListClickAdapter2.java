/*
 * Shows phone contacts as an alphabetical list split into letter sections, with a pinned letter
 * header. The user can tick contacts and can add a contact that is not yet added to the local user
 * table. The constructor runs rebuildIndex once: it keys each Row by its "alpha" value plus its
 * phone, sorts the keys, and records where each section starts, which getSectionForPosition,
 * getPositionForSection and getHeaderState then search. rebuildIndex also stores the keys, the
 * key-to-row map and per-position checked flags in static fields of Shared. getView checks
 * MyApplication.rowMap on every bind to decide whether a contact is already added.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactListClickAdapter2 extends BaseAdapter implements
		AbsListView.OnScrollListener, SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter{
	protected Context context;
	protected Button ensureButton;
	private List<Row> rows;
	private List<String> sectionTitles;
	private List<Integer> sectionPositions;
	/**
	 * Sorted "alpha-phone" keys. A list position is an index into this list, and rowMap turns the
	 * key into its Row.
	 */
	protected List<String> sortedKeys = new ArrayList<String>();
	protected HashMap<String, Row> rowMap = new HashMap<String, Row>();
	private int pinnedPosition = -1;
	/**
	 * Holds the holder of the row view bound most recently. getView overwrites it on every call,
	 * so it only means something within that call.
	 */
	protected ListViewHolder holder;
	private String tag = "ContactListClickAdapter2";
	/**
	 * Normalized MACs ticked with the select box, in the order they were ticked. The ensure button
	 * shows how many there are.
	 */
	private ArrayList<String> selectedIds;

	public ArrayList<String> getSelectedIds() {
		return selectedIds;
	}

	public ContactListClickAdapter2(Context context, List<Row> rows) {
		// With no ensure button, the count of selected contacts is not shown anywhere.
		this(context, rows, null);
	}

	public ContactListClickAdapter2(Context context, List<Row> rows,
			Button ensureButton) {
		this.context = context;
		this.ensureButton = ensureButton;
		this.rows = rows;
		this.selectedIds = new ArrayList<String>();
		this.rebuildIndex();
	}

	/**
	 * Clears and refills the map and the two section lists in place, keeping the same list objects
	 * when they already exist.
	 */
	private void rebuildIndex() {
		this.rowMap.clear();

		if (this.sectionTitles == null) {
			this.sectionTitles = new ArrayList<String>();
		} else {
			this.sectionTitles.clear();
		}

		if (this.sectionPositions == null) {
			this.sectionPositions = new ArrayList<Integer>();
		} else {
			this.sectionPositions.clear();
		}

		for (Row row : this.rows) {
			String key = row.getValue("phone");
			// A row with no phone uses the current time in milliseconds as its phone part, so
			// alpha "Z" becomes "Z-" followed by that count.
			if (TextUtils.isEmpty(key)) {
				key = "" + System.currentTimeMillis();
			}
			key = row.getValue("alpha") + "-" + key;

			// A duplicate key with no phone is rebuilt after a 1 ms sleep so that the time part
			// differs. A duplicate with a phone, or a retry that still collides, is skipped by the
			// check below, so only the first row per key is listed.
			if (rowMap.containsKey(key)) {
				if (TextUtils.isEmpty(row.getValue("phone"))) {
					try {
						Thread.sleep((long) (1 * 1));
						String phone = "" + System.currentTimeMillis();
						key = row.getValue("alpha") + "-" + phone;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			String F0Change = row.getValue("rowid1").replaceFirst(
					"F0-", "FF-");
			if (!rowMap.containsKey(key)) {
				rowMap.put(key, row);
			}

		}

		sortedKeys = new ArrayList<String>(rowMap.keySet());
		// Sorts on the whole key as a string, so rows are ordered by alpha first and phone second,
		// and section letters follow that same order.
		Collections.sort(sortedKeys);
		Shared.indexByName.clear();
		Shared.checkedStates.clear();

		// For keys "A-1", "A-2", "B-5" this gives sections ["A","B"] starting at [0,2].
		// checkedStates records each position as true only when its row's "selected" value is
		// exactly "1".
		for (int i = 0; i < sortedKeys.size(); i++) {
			// The section letter is the first character of the key, which is the first character
			// of "alpha", or "-" when alpha is empty.
			String currentLetter = (sortedKeys.get(i)).substring(0, 1);

			if (rowMap.get(sortedKeys.get(i)).getValue("selected")
					.equals("1")) {
				Shared.checkedStates.put(i, true);
			} else {
				Shared.checkedStates.put(i, false);
			}
			// Because sortedKeys is sorted, the first index where a letter appears is its section
			// start. This also makes sectionPositions ascending, which the binary search in
			// getSectionForPosition relies on.
			if (!Shared.indexByName.containsKey(currentLetter)) {
				Shared.indexByName.put(currentLetter, i);
				this.sectionTitles.add(currentLetter);
				this.sectionPositions.add(Integer.valueOf(i));
			}
		}
		// Shared now points at this adapter's own map and list, so other readers see the same
		// objects this adapter uses.
		Shared.rowsByKey = this.rowMap;
		Shared.names = sortedKeys;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return getKey(position);
	}

	public int getCount() {
		return this.sortedKeys.size();
	}

	public String getKey(int position) {
		return sortedKeys.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Computed first so the header decision at the end can compare this section's start with
		// position.
		int currentSection = getSectionForPosition(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.contacts_phone_item, null);

			this.holder = new ListViewHolder();
			this.holder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
			holder.headerLayout = (LinearLayout) convertView
					.findViewById(R.id.friends_item_header_parent);
			this.holder.alphaText = ((TextView) convertView
					.findViewById(R.id.alpha));
			this.holder.nameText = ((TextView) convertView
					.findViewById(R.id.name));
			this.holder.addedText = (TextView) convertView
					.findViewById(R.id.contact_phone_added);
			this.holder.selectBox = (CheckBox) convertView
					.findViewById(R.id.contactitem_select_cb);
			convertView.setTag(holder);
		} else {
			this.holder = (ListViewHolder) convertView.getTag();
		}
		String alphaKey = this.sortedKeys.get(position);

		Row row = this.rowMap.get(alphaKey);
		String name = row.getValue("name");

		holder.addedText.setVisibility(View.GONE);
		// The normalized rowid1 is the key used for MyApplication.rowMap and selectedIds, and for
		// the comparison with MyApplication.macAddress.
		final String mac = DataTool.normalizeMac(row
				.getValue("rowid1"));
		// addedText is reset to GONE just above because a reused view may still show it from the
		// previous contact.
		if (MyApplication.rowMap.get(mac) != null) {
			holder.addedText.setVisibility(View.VISIBLE);
		}

		holder.selectBox.setEnabled(true);
		// The listener captures this row's mac, so it stays correct after the view is reused.
		// Clicks do nothing for contacts already added and for the device's own MAC. Otherwise the
		// mac is toggled in selectedIds, the background flips between ab and abb, and the ensure
		// button shows the count, for example "(3)" after three ticks.
		holder.selectBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.rowMap.get(mac) == null
						&& !mac.equals(MyApplication.macAddress)) {
					if (selectedIds.contains(mac)) {
						selectedIds.remove(mac);
						v.setBackgroundResource(R.drawable.ab);
					} else {
						selectedIds.add(mac);
						v.setBackgroundResource(R.drawable.abb);
					}
					if (ensureButton != null) {
						ensureButton.setText(context
								.getString(R.string.ensure)
								+ "("
								+ selectedIds.size() + ")");
					}
				}
			}
		});
		// The background is recomputed from selectedIds on every bind, so a reused box shows this
		// contact's state. abbb marks a box that cannot be ticked.
		if (!mac.equals(MyApplication.macAddress)
				&& MyApplication.rowMap.get(mac) == null) {
			if (selectedIds.contains(mac)) {
				holder.selectBox.setBackgroundResource(R.drawable.abb);
			} else {
				holder.selectBox.setBackgroundResource(R.drawable.ab);
			}
		} else {
			holder.selectBox.setBackgroundResource(R.drawable.abbb);
		}

		// Tapping an unadded contact asks for confirmation and then calls addContact. Tapping one
		// already added only shows a toast.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.rowMap.get(mac) == null) {
					Util.showConfirmDialog(
							context,
							context.getString(R.string.frag_contacts_AddPhoneContact),
							context.getString(R.string.addUser_AddtoBusinessContacts),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									addContact(context, mac);
								}
							}, null);
				} else {
					Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.nameText.setVisibility(View.VISIBLE);
		holder.nameText.setText(name);

		// Falls back to the default head image when no file exists at the head-image path derived
		// from rowid1.
		String photoPath = ImageShowHelper.getHeadImage(row
				.getValue("rowid1"));
		File f = new File(photoPath);
		if (f.exists()) {
			ImageShowHelper.ShowFileImage_Center_round(this.context, photoPath,
					R.drawable.defaulthead, R.drawable.defaulthead,
					holder.avatar, 4.0f);
		} else {
			ImageShowHelper.ShowResourceImage_Center_round(this.context,
					R.drawable.defaulthead, holder.avatar, 4.0f);
		}

		// 分组的第一项显示字母标头
		if (getPositionForSection(currentSection) == position) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.alphaText.setText(this.sectionTitles.get(currentSection));
		} else {
			// Hidden explicitly because a reused view may still show the header it had at a
			// section start.
			holder.headerLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Looks up rowId by rowid1 in "epuserlist" of "BASE" and handles the answer in a callback. A
	 * null result only shows a toast. On a hit, the row is added to the table and saved, and it is
	 * put into MyApplication.rowMap under the same key getView checks. notifyDataSetChanged then
	 * redraws the list, so the contact shows as added and its box can no longer be ticked.
	 */
	private void addContact(final Context context, final String rowId) {
		DataTool.searchRows("BASE", "epuserlist",
				"rowid1", rowId, new RowCallback() {
					@Override
					public void onResult(Row userRow) {
						if (userRow == null) {
							Toast.makeText(context, "服务器没有该人员",
									Toast.LENGTH_SHORT).show();
						} else {
							com.fentara.netsocket.data.Tbl userTbl = MyApplication.baseSet
									.getTable("epuserlist");
							userTbl.addRow(userRow);
							MyApplication.rowMap.put(rowId, userRow);
							userTbl.save();
							ContactListClickAdapter2.this.notifyDataSetChanged();
							Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Only a PinnedHeaderListView gets its pinned header reconfigured, using the first visible
	 * position.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeader(firstVisibleItem);
		}
	}

	private class ListViewHolder {
		ImageView avatar;
		TextView alphaText;
		TextView nameText;
		TextView addedText;
		LinearLayout headerLayout;
		CheckBox selectBox;
	}

	/**
	 * Returns GONE for negative positions. It returns PUSHED_UP for the last row of a section that
	 * is followed by another section, so the next header can push it away, and VISIBLE otherwise.
	 * Example with starts [0,3,7]: position 6 is in section 1, the next start is 7, so the result
	 * is PUSHED_UP. Position 5 gives VISIBLE. Rows in the last section never get PUSHED_UP because
	 * getPositionForSection returns -1 for the next section.
	 */
	@Override
	public int getHeaderState(int position) {
		if (position < 0) {
			return PINNED_HEADER_GONE;
		}

		if ((pinnedPosition != -1) && (pinnedPosition == position))
			return PINNED_HEADER_GONE;

		// 重置pinned
		pinnedPosition = -1;

		// 返回当前状态
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configureHeader(View header, int position, int itemState) {
		int section = getSectionForPosition(position);

		if (section >= 0) {
			String title = (String) getSections()[section];
			((TextView) header.findViewById(R.id.friends_list_header_text))
					.setText(title);
		}
	}

	@Override
	public Object[] getSections() {
		return this.sectionTitles.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if ((sectionIndex < 0) || (sectionIndex >= this.sectionTitles.size())) {
			return -1;
		}
		return this.sectionPositions.get(sectionIndex).intValue();
	}

	@Override
	public int getSectionForPosition(int position) {
		if ((position < 0) || (position >= getCount())) {
			return -1;
		}

		int index = Arrays.binarySearch(this.sectionPositions.toArray(),
				Integer.valueOf(position));

		return index >= 0 ? index : -index - 2;
	}
}
