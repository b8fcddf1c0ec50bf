/*
 * Feeds a sorted, sectioned contact list that can also work as a multi-select picker. The
 * constructors key each Row by its "py" value and sort the keys. From the sorted keys they build
 * parallel section lists (each first character and the position where it first appears) and a
 * checked flag for each position, and they publish these into Shared fields that other code reads.
 * getView binds a row and shows its section header only on the section's first item. A tap either
 * toggles the row's selection or opens a detail screen. The SectionIndexer and pinned-header
 * methods answer from sectionTitles and sectionStarts.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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

import com.example.netvmeet.NewTreeActivity.NetAndData;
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
import java.util.Set;

public class ContactListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row currently being
     * bound.
     */
    protected ViewHolder viewHolder;
    /**
     * Keys in ascending String order; a list position indexes this list, and checkedStates and
     * sectionStarts use the same indices.
     */
    protected List<String> sortedKeys = new ArrayList<String>();
    protected HashMap<String, Row> rowsByKey = new HashMap<String, Row>();
    protected Context context;
    protected Boolean selectMode;
    protected TextView titleView;
    protected GalleryAvatarAdapter avatarAdapter;
    protected RecyclerView recyclerView;
    private int lastHeaderPosition = -1;
    /**
     * Parallel with sectionStarts: sectionTitles[i] is a leading character and sectionStarts[i] is
     * the first sorted position with it, in increasing order, which the binary search in
     * getSectionForPosition relies on.
     */
    private List<String> sectionTitles;
    private List<Integer> sectionStarts;
    private String tag = "ContactListAdapter";

    /**
     * Keeps the caller's gallery adapter and RecyclerView, so a selection tap can refresh the
     * gallery and resize the RecyclerView.
     */
    public ContactListAdapter(Context context, List<Row> rows, Boolean selectMode, TextView titleView, GalleryAvatarAdapter avatarAdapter, RecyclerView recycler) {
        this.context = context;
        this.selectMode = selectMode;
        this.titleView = titleView;
        this.avatarAdapter = avatarAdapter;
        this.recyclerView = recycler;
        rowsByKey.clear();
        sortedKeys.clear();
        // A later row with the same "py" value (a contact of the same name) gets its index
        // appended to the key, so every row is listed and getCount() equals rows.size().
        for(int i = 0; i < rows.size(); i++) {
            // Example: rows at indices 0, 1 and 2 with py values "li", "li" and "wang" give the
            // keys "li", "li-1" and "wang".
            String pyKey = rows.get(i).getValue("py");
            if(rowsByKey.containsKey(pyKey)) {
                pyKey += "-" + i;
            }
            rowsByKey.put(pyKey, rows.get(i));
        }

        sectionTitles = new ArrayList<String>();
        sectionStarts = new ArrayList<Integer>();
        Set<String> keys = rowsByKey.keySet();

        sortedKeys = new ArrayList<String>(keys);
        // Plain String.compareTo order, so uppercase sorts before lowercase; keys with the same
        // first character end up adjacent, which the section scan below needs.
        Collections.sort(sortedKeys);
        // indexByName is replaced while checkedStates is cleared in place; both are global, so
        // building another adapter overwrites what this one published.
        Shared.indexByName = new HashMap<String, Integer>();
        Shared.checkedStates.clear();
        for(int i = 0; i < sortedKeys.size(); i++) {
            // The section letter is the key's first character, so an empty key throws here. For
            // example, sorted keys "li", "li-1", "wang" give sectionTitles [l, w] and
            // sectionStarts [0, 2].
            String key = sortedKeys.get(i).substring(0, 1);
            // checkedStates is keyed by sorted position, not by Row, so it has to be rebuilt
            // whenever sortedKeys changes.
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
        // Published by reference, so changes to a Row's "selected" value are visible through
        // Shared.
        Shared.rowsByKey = rowsByKey;
        Shared.names = sortedKeys;
    }

    /**
     * Builds its own gallery adapter from the same rows and leaves recyclerView null, so a tap in
     * select mode notifies the gallery but never resizes a RecyclerView.
     */
    public ContactListAdapter(Context context, List<Row> rows, Boolean selectMode, TextView titleView) {
        this.context = context;
        this.selectMode = selectMode;
        this.titleView = titleView;
        avatarAdapter = new GalleryAvatarAdapter(this.context, rows);
        rowsByKey.clear();
        for(int i = 0; i < rows.size(); i++) {
            String pyKey = rows.get(i).getValue("py");
            if(rowsByKey.containsKey(pyKey)) {
                pyKey += "-" + i;
            }
            rowsByKey.put(pyKey, rows.get(i));
        }

        sectionTitles = new ArrayList<String>();
        sectionStarts = new ArrayList<Integer>();
        Set<String> keys = rowsByKey.keySet();

        sortedKeys = new ArrayList<String>(keys);
        Collections.sort(sortedKeys);
        Shared.indexByName = new HashMap<String, Integer>();
        Shared.checkedStates.clear();
        for(int i = 0; i < sortedKeys.size(); i++) {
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
        Shared.rowsByKey = rowsByKey;
        Shared.names = sortedKeys;
    }

    @Override
    public int getCount() {
        return sortedKeys.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are the sorted key strings, not Rows; rowsByKey maps a key to its Row.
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
        // Computed up front so the header step at the end can compare this section's first
        // position with the current one.
        int section = getSectionForPosition(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
            viewHolder.headerParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
            viewHolder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
            // Visibility is set only when a view is inflated; recycled views keep it, and
            // selectMode is not reassigned anywhere in this class.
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
        // A new listener is attached on every bind; it captures the position and looks the Row up
        // again when clicked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = sortedKeys.get(position);
                final Row r = rowsByKey.get(key);
                if(selectMode) {
                    // Flips the Row's "selected" value and the positional flag together;
                    // notifyDataSetChanged then redraws the checkboxes from checkedStates.
                    if(r.getValue("selected").equals("1")) {
                        r.setValue("selected", "0");
                        Shared.checkedStates.put(position, false);
                    } else {
                        r.setValue("selected", "1");
                        Shared.checkedStates.put(position, true);
                    }
                    notifyDataSetChanged();
                    avatarAdapter.notifyDataSetChanged();
                    if(null != recyclerView) {
                        // With more than four gallery avatars the height becomes half of
                        // MyApplication.metricsWidth plus 8 (1080 gives 548); otherwise the
                        // RecyclerView wraps its content.
                        if(avatarAdapter.getItemCount() > 4) {
                            ImgTools.setHeight(recyclerView, MyApplication.metricsWidth / 2 + 8);
                        } else {
                            ImgTools.setHeight(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                } else {
                    // Outside select mode a tap opens XiangXiActivity and passes the row's rowStr
                    // as the "rowStr" extra.
                    Intent intent = new Intent(context, XiangXiActivity.class);
                    intent.putExtra("rowStr", r.rowStr);
                    context.startActivity(intent);
                }
            }
        });

        if(selectMode) {
            // The row whose rowid1 equals MyApplication.macAddress gets a disabled item, and its
            // Row is set unselected on every bind; checkedStates is left unchanged here.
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

        // The photo is looked up by the row's "No" and "rowid1" values; a null result falls back
        // to the default head image.
        Bitmap bmp = NetAndData.getPhoto(r.getValue("No"), r.getValue("rowid1"));
        if(bmp == null) {
            viewHolder.avatar.setImageResource(R.drawable.defaulthead);
        } else {
            viewHolder.avatar.setImageBitmap(bmp);
        }

        // With sectionStarts [0, 2], position 2 is in section 1, which starts at 2, so the header
        // shows "w". Position 1 is in section 0, which starts at 0, so its header is hidden.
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
        // Only a PinnedHeaderListView gets its floating header refreshed, based on the first
        // visible item.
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

        if(lastHeaderPosition != -1 && lastHeaderPosition == position) {
            return PINNED_HEADER_GONE;
        }

        lastHeaderPosition = -1;
        // With starts [0, 3, 7], position 2 has a next header at 3 and is pushed up, while
        // position 4 stays visible. In the last section the next header is -1, so the header stays
        // visible.
        int titlePosition = getNextHeaderPosition(position);
        if(titlePosition != -1 && position == titlePosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    private int getNextHeaderPosition(int position) {
        int nextHeaderPosition = -1;
        // In the last section nextSection is past the end, so getPositionForSection returns -1.
        int nextSection = getSectionForPosition(position) + 1;
        nextHeaderPosition = getPositionForSection(nextSection);
        return nextHeaderPosition;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        // Positions outside 0 to getCount()-1 give -1 and leave the header text unchanged.
        if (section < 0) {
            return;
        }
        String title = (String) getSections()[section];
        ((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
    }

    @Override
    public Object[] getSections() {
        // Builds a new array on each call.
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns -1 for any section outside the list, which the pinned-header code reads as "no
        // next header".
        if (section >= 0 && section < sectionTitles.size()) {
            return sectionStarts.get(section);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position >= 0 && position < getCount()) {
            // binarySearch returns the index on an exact hit, otherwise -(insertion point)-1, and
            // the section is insertion point - 1. With starts [0, 3, 7] and position 5 the search
            // returns -3, giving 3 - 2 = 1; position 0 always hits index 0.
            int index = Arrays.binarySearch(sectionStarts.toArray(), position);
            return index >= 0 ? index : -index - 2;
        }
        return -1;
    }
}
