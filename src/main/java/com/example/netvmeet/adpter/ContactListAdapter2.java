/*
 * Backs a sorted, sectioned contact picker that keeps its selection both as a comma-separated id
 * string, selectedIds, and as each Row's "selected" value. loadRows keys each Row by its "alpha"
 * value and phone, marks rows selected when their rewritten rowid1 appears in selectedIds, sorts
 * the keys, and rebuilds the section lists and the global Shared maps. In select mode a tap
 * toggles the row, edits selectedIds, pushes it to the GalleryAdapter2 and refreshes the count in
 * the title. Outside select mode a tap opens a detail screen. Section and pinned-header lookups
 * use the parallel sectionTitles and sectionStarts lists, indexed by list position.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
    protected ViewHolder viewHolder;
    protected List<String> sortedKeys = new ArrayList<String>();
    protected HashMap<String, Row> rowsByKey = new HashMap<String, Row>();
    protected Context context;
    protected Boolean selectMode;
    protected TextView titleView;
    protected GalleryAdapter2 avatarAdapter;
    protected RecyclerView recyclerView;
    private int lastHeaderPosition = -1;
    private List<String> sectionTitles;
    private List<Integer> sectionStarts;
    /**
     * Kept so loadRows can build the keys and flags from them.
     */
    private List<Row> rows;
    /**
     * Selecting a row appends "id,", so the string usually ends with a comma; split(",") drops the
     * trailing empty piece when counting.
     */
    private String selectedIds;

    public String getSelectedIds() {
        return selectedIds;
    }

    /**
     * With non-empty ids the title shows the count right away; for example, "a,b," splits into 2,
     * giving the ensure text followed by "(2)".
     */
    public ContactListAdapter2(Context context, List<Row> rows, String selectedIds, Boolean selectMode, TextView titleView, GalleryAdapter2 avatarAdapter, RecyclerView recycler) {
        this.context = context;
        this.selectMode = selectMode;
        this.titleView = titleView;
        this.avatarAdapter = avatarAdapter;
        this.recyclerView = recycler;
        this.rows = rows;
        if(!TextUtils.isEmpty(selectedIds)) {
            titleView.setText(this.context.getString(R.string.ensure) + "(" + selectedIds.split(",").length + ")");
        }
        loadRows(selectedIds);
    }

    /**
     * There is no gallery or RecyclerView, so both stay null and the tap handler skips its gallery
     * steps.
     */
    public ContactListAdapter2(Context context, List<Row> rows, String selectedIds, Boolean selectMode, TextView titleView) {
        this.context = context;
        this.selectMode = selectMode;
        this.titleView = titleView;
        this.rows = rows;
        loadRows(selectedIds);
    }

    public ContactListAdapter2(Context context, List<Row> rows, Boolean selectMode, TextView titleView, GalleryAdapter2 avatarAdapter, RecyclerView recycler) {
        // Null ids make loadRows read the starting selection from the gallery's getUrls().
        this(context, rows, null, selectMode, titleView, avatarAdapter, recycler);
    }

    public ContactListAdapter2(Context context, List<Row> rows, Boolean selectMode, TextView titleView) {
        // Null ids with no RecyclerView make loadRows start from an empty selection string.
        this(context, rows, null, selectMode, titleView);
    }

    private void loadRows(String selectedIds) {
        // Null means "read from the gallery" when a RecyclerView is present and an empty string
        // otherwise; an empty string passed in selects nothing.
        if(selectedIds == null) {
            if(null != recyclerView) {
                this.selectedIds = avatarAdapter.getUrls();
            } else {
                this.selectedIds = "";
            }
        } else {
            this.selectedIds = selectedIds;
        }
        rowsByKey.clear();
        // Created on the first load and cleared on any later one, so sections do not pile up.
        if(null == sectionTitles) {
            sectionTitles = new ArrayList<String>();
        } else {
            sectionTitles.clear();
        }
        if(null == sectionStarts) {
            sectionStarts = new ArrayList<Integer>();
        } else {
            sectionStarts.clear();
        }
        for(Row row : rows) {
            String phone = row.getValue("phone");
            // A row without a phone gets the current time in milliseconds instead. If that key
            // already exists, the code waits 1 ms and builds the key from a new timestamp.
            if(TextUtils.isEmpty(phone)) phone = System.currentTimeMillis() + "";
            // For example, alpha "Z" and phone "138" give "Z-138". A later row with the same alpha
            // and non-empty phone is skipped below.
            String pyKey = row.getValue("alpha") + "-" + phone;

            if(rowsByKey.containsKey(pyKey) && TextUtils.isEmpty(row.getValue("phone"))) {
                try {
                    Thread.sleep(1);
                    String curTime = System.currentTimeMillis() + "";
                    pyKey = row.getValue("alpha") + "-" + curTime;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Ids are matched in their "FF-" form: the first "F0-" is rewritten, then checked
            // against selectedIds as a substring.
            String rowId1 = row.getValue("rowid1").replaceFirst("F0-", "FF-");

            // Only the first Row for each key is kept and has its "selected" value set; Rows that
            // are skipped keep whatever they had.
            if(!rowsByKey.containsKey(pyKey)) {
                if(!TextUtils.isEmpty(this.selectedIds) && this.selectedIds.contains(rowId1)) {
                    row.setValue("selected", "1");
                } else {
                    row.setValue("selected", "0");
                }
                rowsByKey.put(pyKey, row);
            }
        }

        sortedKeys = new ArrayList<String>(rowsByKey.keySet());
        Collections.sort(sortedKeys);

        // Cleared in place, so whichever adapter loads last owns Shared's index and checked maps.
        Shared.indexByName.clear();
        Shared.checkedStates.clear();
        for(int i = 0; i < sortedKeys.size(); i++) {
            // The section letter is the key's first character, which is the alpha value's first
            // character. For example, keys "A-1", "A-2", "B-3" give titles [A, B] and starts [0,
            // 2].
            String key = sortedKeys.get(i).substring(0, 1);
            if(rowsByKey.get(sortedKeys.get(i)).getValue("selected").equals("1")) {
                Shared.checkedStates.put(i, true);
            } else {
                Shared.checkedStates.put(i, false);
            }
            if(!Shared.indexByName.containsKey(key)) {
                Shared.indexByName.put(key, i);
                sectionTitles.add(key);
                sectionStarts.add(i);
            }
        }
        // Published by reference, so toggles made on the Rows show through Shared.
        Shared.rowsByKey = rowsByKey;
        Shared.names = sortedKeys;
    }

    @Override
    public int getCount() {
        return sortedKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return getKey(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getKey(int position) {
        return sortedKeys.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
            viewHolder.headerParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
            viewHolder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
            if(selectMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        String key = sortedKeys.get(position);
        final Row r = rowsByKey.get(key);
        final String name = r.getValue("name");
        convertView.setEnabled(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            //处理选中了多少好友
            @Override
            public void onClick(View v) {
                String key = sortedKeys.get(position);
                final Row r = rowsByKey.get(key);
                final String rowId = r.getValue("rowid1");
                // selId is the "FF-" form of the id, used together with the raw form when an id is
                // removed.
                final String selId = rowId.replaceFirst("F0-", "FF-");
                if(recyclerView != null) {
                    // When a gallery is present, the toggle starts from the gallery's current id
                    // string instead of the stored one.
                    ContactListAdapter2.this.selectedIds = avatarAdapter.getUrls();
                }
                if(selectMode) {
                    if(r.getValue("selected").equals("1")) {
                        r.setValue("selected", "0");
                        Shared.checkedStates.put(position, false);
                        // Removes both the raw and the rewritten id, each with its trailing comma;
                        // for example, "F0-1,F0-2," minus F0-1 gives "F0-2,".
                        ContactListAdapter2.this.selectedIds = ContactListAdapter2.this.selectedIds.replace(rowId + ",", "").replace(selId + ",", "");
                    } else {
                        r.setValue("selected", "1");
                        Shared.checkedStates.put(position, true);
                        // Appends the raw rowid1 plus a comma, not the "FF-" form that loadRows
                        // matches against.
                        ContactListAdapter2.this.selectedIds = ContactListAdapter2.this.selectedIds + rowId + ",";
                    }
                    notifyDataSetChanged();
                    if(null != recyclerView) {
                        // The gallery is given the edited string before its item count sets the
                        // height: more than 4 gives half the screen width plus 8, otherwise the
                        // RecyclerView wraps its content.
                        avatarAdapter.setUrls(ContactListAdapter2.this.selectedIds);
                        if(avatarAdapter.getItemCount() > 4) {
                            ImgTools.setHeight(recyclerView, MyApplication.metricsWidth / 2 + 8);
                        } else {
                            ImgTools.setHeight(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    // With no ids the title shows the ensure text plus three spaces; otherwise it
                    // shows the id count, so "x,y," gives "(2)".
                    if(TextUtils.isEmpty(ContactListAdapter2.this.selectedIds)) {
                        titleView.setText(ContactListAdapter2.this.context.getString(R.string.ensure) + "   ");
                    } else {
                        titleView.setText(ContactListAdapter2.this.context.getString(R.string.ensure) + "(" + ContactListAdapter2.this.selectedIds.split(",").length + ")");
                    }
                } else {
                    Intent intent = new Intent(context, XiangXiActivity.class);
                    intent.putExtra("rowStr", r.rowStr);
                    context.startActivity(intent);
                }
            }
        });

        if(selectMode) {
            // The row whose rowid1 equals MyApplication.macAddress gets a disabled item, and its
            // Row is set unselected; neither checkedStates nor selectedIds is changed here.
            if(MyApplication.macAddress.equals(r.getValue("rowid1"))) {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setBackgroundResource(R.drawable.abbb);
                convertView.setEnabled(false);
                r.setValue("selected", "0");
            } else if(Shared.checkedStates.get(position)) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.checkBox.setBackgroundResource(R.drawable.abb);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setBackgroundResource(R.drawable.ab);
            }
        }
        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setText(name);
        String rowId = r.getValue("rowid1");
        // Either way the avatar is loaded by ImageShowHelper, keyed by rowid1.
        if(selectMode) {
            ImageShowHelper.ShowHead(context, rowId, viewHolder.avatar);
        } else {
            ImageShowHelper.ShowHead(context, rowId, viewHolder.avatar);
        }

        // The header strip shows only when this position is the first of its section.
        int position2 = getPositionForSection(section);
        if (position2 == position) {
            viewHolder.headerParent.setVisibility(View.VISIBLE);
            viewHolder.alphaView.setText(sectionTitles.get(section));
        } else
            viewHolder.headerParent.setVisibility(View.GONE);
        return convertView;
    }

    public class ViewHolder {
        public ImageView avatar;
        public TextView alphaView;
        public TextView nameView;
        public CheckBox checkBox;
        public LinearLayout headerParent;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeader(firstVisibleItem);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Pinned header state for the item at the given position:
     * 0 hidden, 1 visible, 2 pushed up by the next section's header.
     */
    @Override
    public int getHeaderState(int position) {
        if(position < 0)
            return PINNED_HEADER_GONE;

        // With starts [0, 2], position 1 is pushed up and position 0 stays visible; in the last
        // section the next start is -1, so the header stays visible.
        if(lastHeaderPosition == -1 || lastHeaderPosition != position) {
            lastHeaderPosition = -1;
            int titlePosition = getNextHeaderPosition(position);
            if(titlePosition != -1 && position == titlePosition - 1) {
                return PINNED_HEADER_PUSHED_UP;
            }
            return PINNED_HEADER_VISIBLE;
        }
        return PINNED_HEADER_GONE;
    }

    private int getNextHeaderPosition(int position) {
        int nextHeaderPosition;
        // In the last section nextSection is past the end, so the lookup returns -1.
        int nextSection = getSectionForPosition(position) + 1;
        nextHeaderPosition = getPositionForSection(nextSection);
        return nextHeaderPosition;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        // Out-of-range positions give -1 and leave the header text unchanged.
        if (section < 0) {
            return;
        }
        String title = (String) getSections()[section];
        ((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns -1 for any section outside the list.
        if (section >= 0 && section < sectionTitles.size()) {
            return sectionStarts.get(section);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position >= 0 && position < getCount()) {
            // An exact hit returns the section index; otherwise -index - 2 is the insertion point
            // minus one. With starts [0, 2, 5] and position 3 the search gives -3, so the section
            // is 1.
            int index = Arrays.binarySearch(sectionStarts.toArray(), position);
            return index >= 0 ? index : -index - 2;
        }
        return -1;
    }
}
