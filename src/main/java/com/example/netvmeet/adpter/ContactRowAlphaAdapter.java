/*
 * Builds a contact list from rows, removing duplicates and sorting it, with one alphabetical
 * section header per first letter and optional multi-select checkboxes. loadRows turns the rows
 * into rowMap, sortedKeys, sectionTitles and sectionPositions, and copies them into static fields
 * on Shared. The getView, section and header methods all read these lists, so they stay consistent
 * only because the constructor runs loadRows first. Selection is kept twice: as the
 * comma-separated selectedIds string and as a "selected" value on each Row, and a row click
 * toggles both. Scroll events pass the first visible position to the PinnedHeaderListView.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactRowAlphaAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter {
    public interface OnRowClickListener {
        void onRowClick(Row row);
    }

    /**
     * Keys have the form alpha + "-" + phone, sorted ascending, so index i here is list position
     * i.
     */
    protected List<String> sortedKeys = new ArrayList<String>();
    /**
     * Maps each key to its Row. When two rows share a key, the first one is kept and later ones
     * are dropped.
     */
    protected HashMap<String, Row> rowMap = new HashMap<String, Row>();
    protected Context context;
    protected Boolean showCheckBox;
    /**
     * May be null. When set, its text shows the ensure label followed by the number of selected
     * ids.
     */
    protected TextView ensureButton;
    /* selected row ids, comma separated */
    private String selectedIds;

    private List<Row> rows;
    /**
     * A value of -1 means no position is stored. getHeaderState treats a match with this value as
     * "header gone" and resets it to -1 otherwise.
     */
    private int pinnedPosition = -1;
    protected ViewHolder viewHolder;
    /**
     * Holds the first character of the first key in each section, in sorted order.
     */
    private List<String> sectionTitles;
    /**
     * Runs parallel to sectionTitles and holds each section's starting list position. It is
     * ascending because it is filled while walking the sorted keys.
     */
    private List<Integer> sectionPositions;
    private ContactRowAlphaAdapter.OnRowClickListener rowClickListener;

    /**
     * Returns the sort key string, not the Row. Callers look the Row up in rowMap.
     */
    public Object getItem(int position) {
        return getKeyAt(position);
    }

    /**
     * alredySelected is a comma-separated id list. The button count comes from String.split, which
     * drops trailing empty pieces, so "a,b" and "a,b," both give "(2)".
     */
    public ContactRowAlphaAdapter(Context context, List<Row> rows, String alredySelected, Boolean showCheckBox,
                                  TextView ensureButton) {
        this.context = context;
        this.showCheckBox = showCheckBox;
        this.ensureButton = ensureButton;
        this.rows = rows;
        if (!TextUtils.isEmpty(alredySelected) && ensureButton != null) {
            String[] d = alredySelected.split(",");
            this.ensureButton.setText(context.getString(R.string.ensure) + "(" + d.length + ")");
        }
        // Runs last because it builds every list that getCount and getView read.
        this.loadRows(alredySelected);
    }

    public ContactRowAlphaAdapter(Context context, List<Row> rows, Boolean showCheckBox) {
        this(context, rows, null, showCheckBox, null);
    }

    public ContactRowAlphaAdapter(Context context, List<Row> rows, Boolean showCheckBox, TextView ensureButton) {
        this(context, rows, null, showCheckBox, ensureButton);
    }

    /**
     * Rebuilds all list state from this.rows. selected becomes selectedIds, and null is stored as
     * "".
     */
    private void loadRows(String selected) {
        String key;
        if (selected == null) {
            this.selectedIds = "";
        } else {
            this.selectedIds = selected;
        }
        rowMap.clear();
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
            // A missing phone is replaced by the current time in milliseconds, so rows without a
            // phone still get distinct keys.
            String phone = row.getValue("phone");
            if (TextUtils.isEmpty(phone))
                phone = "" + System.currentTimeMillis();
            // Example: alpha "L" and phone "555" give the key "L-555". The key always contains
            // "-", so it is never empty.
            key = row.getValue("alpha") + "-" + phone;
            // rows without a phone get a timestamp key; wait a tick so a duplicate gets a fresh one
            if (rowMap.containsKey(key) && TextUtils.isEmpty(row.getValue("phone"))) {
                try {
                    Thread.sleep(1);
                    phone = "" + System.currentTimeMillis();
                    key = row.getValue("alpha") + "-" + phone;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Strips a leading "F0-" into "FF-" before comparing with selected ids. The click
            // handler applies the same change, so both paths compare the same form.
            String rowid1 = row.getValue("rowid1").replaceFirst("F0-", "FF-");
            // Only the first row for a key is flagged and stored. A duplicate's "selected" value
            // is left untouched.
            if (!rowMap.containsKey(key)) {
                // Tests for an exact match against the split pieces, not a substring match.
                if (!TextUtils.isEmpty(selectedIds) && Arrays.asList(selectedIds.split(",")).contains(rowid1)) {
                    row.setValue("selected", "1");
                } else {
                    row.setValue("selected", "0");
                }
                rowMap.put(key, row);
            }

        }
        // Uses natural String order, which compares UTF-16 code units, so digits sort before
        // uppercase letters and uppercase before lowercase.
        sortedKeys = new ArrayList<String>(rowMap.keySet());
        Collections.sort(sortedKeys);
        // Shared.indexByName is a static map that is cleared here and also used to tell whether a
        // title is new.
        Shared.indexByName.clear();

        for (int i = 0; i < sortedKeys.size(); i++) {
            // Example: keys ["A-1","A-2","B-3"] give titles [A,B] and positions [0,2].
            String title = sortedKeys.get(i).substring(0, 1);
            if (Shared.indexByName.containsKey(title))
                continue;
            else {
                Shared.indexByName.put(title, i);
                sectionTitles.add(title);
                sectionPositions.add(i);
            }
        }
        // Publishes the same map and list objects, not copies. Each later load replaces them.
        Shared.rowsByKey = rowMap;
        Shared.names = sortedKeys;
    }

    public int getCount() {
        return this.sortedKeys.size();
    }

    public String getKeyAt(int position) {
        return this.sortedKeys.get(position);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View cv, ViewGroup parent) {
        // Computed before binding, so the header check at the end can compare against this
        // section's start position.
        int sectionPos = getSectionForPosition(position);
        // The checkbox visibility is set only when a row view is inflated. showCheckBox does not
        // change after construction, so recycled views stay correct.
        if (cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_item, null);
            // This field is overwritten on every call and holds the holder for the most recently
            // bound row.
            this.viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) cv.findViewById(R.id.qcb);
            viewHolder.headerParent = (LinearLayout) cv.findViewById(R.id.friends_item_header_parent);
            viewHolder.alphaText = (TextView) cv.findViewById(R.id.alpha);
            viewHolder.nameText = (TextView) cv.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) cv.findViewById(R.id.contactitem_select_cb);
            if (showCheckBox) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            cv.setTag(viewHolder);
        } else {
            this.viewHolder = (ViewHolder) cv.getTag();
        }
        // fill data into viewholder

        String key = this.sortedKeys.get(position);
        final Row row = this.rowMap.get(key);
        final String name = row.getValue("name");
        cv.setEnabled(true);

        // A new listener is attached on each bind. It looks the row up again by position when
        // clicked.
        cv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String key = ContactRowAlphaAdapter.this.sortedKeys.get(position);
                Row row = ContactRowAlphaAdapter.this.rowMap.get(key);
                String rowid1 = row.getValue("rowid1").replaceFirst("F0-", "FF-");
                // When a listener is present, the click is only forwarded and the selection is not
                // changed. Otherwise toggling happens only when checkboxes are shown.
                if (rowClickListener != null) {
                    rowClickListener.onRowClick(row);
                } else {
                    if (!showCheckBox)
                        return;
                    if (row.getValue("selected").equals("1")) {
                        row.setValue("selected", "0");
                        // A comma is prepended so the first id matches too. Example: removing "a"
                        // from "a,b," gives ",a,b," then ",b," then "b,".
                        selectedIds = ("," + selectedIds).replace("," + rowid1 + ",", ",").substring(1);
                    } else {
                        row.setValue("selected", "1");
                        // Appends with a trailing comma, keeping the "id,id," form that the
                        // removal step above matches.
                        selectedIds = selectedIds + rowid1 + ",";
                    }
                    // Rebinds the visible rows so their checkbox drawables follow the new flags.
                    notifyDataSetChanged();
                    if (ensureButton != null) {
                        if (TextUtils.isEmpty(selectedIds)) {
                            ensureButton.setText(context.getString(R.string.ensure) + "   ");
                        } else {
                            // String.split drops the trailing empty piece, so "a,b," counts as 2.
                            int l = selectedIds.split(",").length;
                            ensureButton.setText(context.getString(R.string.ensure) + "(" + l + ")");
                        }
                    }
                }
            }
        });
        if (this.showCheckBox) {
            // Compares the raw rowid1, without the prefix change. The matching row is shown
            // unchecked, its view is disabled, and its flag is cleared on every bind.
            if (MyApplication.macAddress.equals(row.getValue("rowid1"))) {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setBackgroundResource(R.drawable.abbb);
                cv.setEnabled(false);
                row.setValue("selected", "0");
            } else if (row.getValue("selected").equals("1")) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.checkBox.setBackgroundResource(R.drawable.abb);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setBackgroundResource(R.drawable.ab);
            }

        }
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.nameText.setText(name);
        ImageShowHelper.ShowHead(context, row.getValue("rowid1"), viewHolder.avatar);
        // The header shows only on a section's first row. Example: with positions [0,2], position
        // 2 is in section 1, which starts at 2, so the header shows.
        if (getPositionForSection(sectionPos) == position) {
            viewHolder.headerParent.setVisibility(View.VISIBLE);
            viewHolder.alphaText.setText(this.sectionTitles.get(sectionPos));
        } else {
            viewHolder.headerParent.setVisibility(View.GONE);
        }
        return cv;
    }

    public class ViewHolder {
        /** 头像 */
        public ImageView avatar;
        public LinearLayout headerParent;
        /** 首字母 */
        public TextView alphaText;
        /** 昵称 */
        public TextView nameText;
        public CheckBox checkBox;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * arg1 is the first visible item position, which PinnedHeaderListView receives.
     */
    public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {

        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeader(arg1);
        }
    }

    /* This class also implements the required methods of the PinnedHeaderAdapter
     * interface that let the PinnedHeaderListView query this ListView adapter
     * about the current state of the pinned views.
     */
    public int getHeaderState(int position) {
        // A negative position, or one equal to the stored pinnedPosition, hides the pinned header.
        if (position < 0 || (pinnedPosition != -1 && pinnedPosition == position)) {
            return PINNED_HEADER_GONE;
        }

        pinnedPosition = -1;
        int realPosition = position;
        int section = getSectionForPosition(realPosition);
        int nextSectionPosition = getPositionForSection(section + 1);
        // Returns "pushed up" on the last row of a section. Example: with positions [0,2],
        // position 1 is pushed up. In the last section the next start is -1, so the header stays
        // visible.
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
    }

    public void configureHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        // A section below zero means the position is out of range, so the header text is left as
        // it is.
        if (section < 0) {
            return;
        }
        String title = (String) getSections()[section];
        TextView secName = (TextView) header.findViewById(R.id.friends_list_header_text);
        secName.setText(title);
    }

    public Object[] getSections() {
        return this.sectionTitles.toArray();
    }

    /**
     * Returns -1 for a section outside the range, which getHeaderState uses to detect the last
     * section.
     */
    public int getPositionForSection(int section) {
        if (section >= 0 && section < this.sectionTitles.size()) {
            return this.sectionPositions.get(section);
        }
        return -1;
    }

    /**
     * When the search misses, it returns -(insertion point)-1, so -index-2 is the section that
     * starts before the position. Example: for positions [0,2,5], position 3 gives -3, which
     * becomes 1.
     */
    public int getSectionForPosition(int position) {
        if (position >= 0 && position < this.getCount()) {

            int index = Arrays.binarySearch(this.sectionPositions.toArray(), position);
            return index >= 0 ? index : -index - 2;
        }
        return -1;
    }

}
