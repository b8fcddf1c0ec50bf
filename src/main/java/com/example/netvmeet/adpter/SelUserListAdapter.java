/*
 * Backs a contact list that is grouped by first character, with a pinned section header and
 * optional multi-selection. rebuildIndex maps the rows by an "alpha-phone" key and sorts the keys.
 * It then derives section titles and start positions and sets each row's "selected" value from the
 * joined id string. Finally it publishes the map, the keys, the per-position checked states and
 * the section index through Shared statics. getView binds each sorted key, and its click handler
 * either reports the row to the RowSelectListener, returns a car/hr/quick row to the caller,
 * toggles the row's rowid1 in the comma-terminated selectedIds string, or opens the detail screen.
 */
package com.example.netvmeet.adpter;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DisplayUtil;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录
 */
public class SelUserListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter {
    protected Activity activity;
    private List<Row> rows;

    // 排序后的key集合
    protected List<String> sortedKeys = new ArrayList<String>();
    // 哈希表key：字母-电话，value：row(联系人每行数据)
    protected HashMap<String, Row> rowsByKey = new HashMap<String, Row>();

    /**
     * These are parallel lists: sectionTitles.get(s) is the first character of the keys in section
     * s, and sectionPositions.get(s) is the sorted index where that section starts, in ascending
     * order.
     */
    private List<String> sectionTitles;
    private List<Integer> sectionPositions;

    protected GallerySelectUserAdapter galleryAdapter;

    protected Boolean selectable; // 是否可以选中
    private int lastHeaderPosition = -1;

    // 选中ids拼接
    private String selectedIds;
    /**
     * The long-press dialog has a single item, so DialogItemClick does not need to read which
     * index was tapped.
     */
    private String[] deleteItems;
    /**
     * getView splits both lockedIds and fixedIds on commas and Separator.item and shows a matching
     * row as disabled. When selectable is true, neither may be null, since split is called on them
     * directly.
     */
    private String lockedIds;// 不允许点击的内容
    private String fixedIds;// 不允许点击的内容

    protected RecyclerView recyclerView;
    // 回调接口
    private RowSelectListener clickListener;
    // table(车辆table)
    Tbl carApproveTable = MyApplication.orderCarSet.getTable("carApprove");

    /**
     * @param activity          activity
     * @param rows              其他数据库listRows
     * @param selectedIds       已选ids拼接
     * @param isSelcetable      根据类型做不同的事(是否可以选中)
     * @param slectedContactTip 已选（%）tv
     * @param galleryAdapter    适配器
     * @param recyclerView      顶部gallery
     * @param fixedIds          不允许点击数组
     * @param lockedIds         不允许点击数组
     */
    public SelUserListAdapter(Activity activity, List<Row> rows, String selectedIds,
                              Boolean isSelcetable, TextView slectedContactTip,
                              GallerySelectUserAdapter galleryAdapter, RecyclerView recyclerView,
                              String fixedIds, String lockedIds) {
        this.activity = activity;
        this.selectable = isSelcetable;
        this.confirmView = slectedContactTip;
        this.galleryAdapter = galleryAdapter;
        this.recyclerView = recyclerView;
        this.rows = rows;
        this.fixedIds = fixedIds;
        this.lockedIds = lockedIds;
        deleteItems = new String[]{this.activity.getString(R.string.delete)};

        if (!TextUtils.isEmpty(selectedIds)) {
            // split drops trailing empty pieces, so "a,b," shows a count of 2.
            slectedContactTip.setText(this.activity.getString(R.string.ensure) + "(" + selectedIds.split(",").length + ")");
        }
        // A given string is kept as the selection. The other constructor passes null, which makes
        // rebuildIndex read the selection from the gallery instead.
        rebuildIndex(selectedIds);
    }

    // 设置回调
    public void setClickListener(RowSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    // 不需要已选ids
    public SelUserListAdapter(Activity activity, List<Row> rows, Boolean isSelcetable,
                              TextView slectedContactTip,
                              GallerySelectUserAdapter galleryAdapter, RecyclerView recyclerView, String fixedIds, String lock) {
        this(activity, rows, null, isSelcetable, slectedContactTip, galleryAdapter, recyclerView, fixedIds, lock);
    }

    // 更新列表数据
    public void updateRows(List<Row> rows) {
        this.rows = rows;
        // With null, rebuildIndex takes the selection from the gallery when recyclerView is set,
        // or starts empty otherwise, so with no gallery the current selection is dropped.
        rebuildIndex((String) null);
        notifyDataSetChanged();
    }

    public void refresh() {
        rebuildIndex((String) null);
        notifyDataSetChanged();
    }

    //添加按钮（确定）
    protected TextView confirmView;

    /**
     * @param selectedIds 已选人
     */
    private void rebuildIndex(String selectedIds) {
        // This check tests recyclerView but then reads galleryAdapter, so a non-null recyclerView
        // needs a non-null galleryAdapter.
        if (selectedIds == null) {
            if (recyclerView != null)
                this.selectedIds = galleryAdapter.getSelectedNames();
            else
                this.selectedIds = "";
        } else
            this.selectedIds = selectedIds;

        rowsByKey.clear();

        if (sectionTitles == null)
            sectionTitles = new ArrayList<String>();
        else
            sectionTitles.clear();

        if (sectionPositions == null)
            sectionPositions = new ArrayList<Integer>();
        else
            sectionPositions.clear();

        for (Row row : rows) {
            String phone = row.getValue("phone");
            // A row without a phone gets the current time in milliseconds instead, so it still
            // gets a key of its own.
            if (TextUtils.isEmpty(phone))
                phone = System.currentTimeMillis() + "";
            // 以哈希表key：标题Key-电话组装，value：row，方便排序
            String key = row.getValue("alpha") + "-" + phone;

            // Two phone-less rows handled within the same millisecond would collide, and sleeping
            // 1 ms moves the clock on so the second key differs. Rows that share a real alpha and
            // phone are not retried, and only the first of them is kept.
            if (rowsByKey.containsKey(key) && TextUtils.isEmpty(row.getValue("phone"))) {
                try {
                    Thread.sleep(1);
                    key = row.getValue("alpha") + "-" + System.currentTimeMillis() + "";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // contains is a substring test on the joined string, and the avatar key it matches is
            // a normalized MAC, not rowid1.
            String aiKey = getAvatarKey(row);
            // 判断是否包含指定key
            if (!rowsByKey.containsKey(key)) {
                // 已选按钮
                if (!TextUtils.isEmpty(this.selectedIds) && this.selectedIds.contains(aiKey))
                    row.setValue("selected", "1");
                else
                    row.setValue("selected", "0");
                rowsByKey.put(key, row);
            }
        }

        sortedKeys = new ArrayList<String>(rowsByKey.keySet());
        // Natural String order groups the rows by alpha and then by the phone or time text. A row
        // whose alpha is empty gets a key that starts with "-".
        Collections.sort(sortedKeys);

        // These statics are cleared on each rebuild. checkedStates ends with one entry per sorted
        // position, which getView unboxes without a null check.
        Shared.indexByName.clear();
        Shared.checkedStates.clear();
        for (int i = 0; i < sortedKeys.size(); i++) {
            // Every key contains "-", so substring(0, 1) cannot fail, and the section is the key's
            // first character.
            String currentSection = sortedKeys.get(i).substring(0, 1);

            if (rowsByKey.get(sortedKeys.get(i)).getValue("selected").equals("1"))
                Shared.checkedStates.put(i, true);
            else
                Shared.checkedStates.put(i, false);


            // Only the first index of each character is recorded. Because the keys are sorted,
            // sectionPositions comes out ascending, as the binary search in getSectionForPosition
            // needs.
            if (!Shared.indexByName.containsKey(currentSection)) {
                Shared.indexByName.put(currentSection, i);
                sectionTitles.add(currentSection);
                sectionPositions.add(i);
            }
        }

        // Shared gets references, not copies. The map is the same instance, cleared on each
        // rebuild, while sortedKeys is a new list every time and is reassigned here.
        Shared.rowsByKey = this.rowsByKey;
        Shared.names = this.sortedKeys;

    }

    @Override
    public int getCount() {
        return this.sortedKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return getKey(position);
    }

    public String getKey(int position) {
        return this.sortedKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // The section is -1 for an out-of-range position. For a valid position it is the section
        // that contains that position.
        int section = getSectionForPosition(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_contacts_item,
                    null);

            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
            viewHolder.headerParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
            viewHolder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
            if (selectable)
                viewHolder.selectBox.setVisibility(View.VISIBLE);
            else
                viewHolder.selectBox.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String key = this.sortedKeys.get(position);// 取每一个key值
        final Row current = this.rowsByKey.get(key);// 当前Row
        final String name = current.getValue("name");

        // Re-enabling is needed because a recycled view may have been disabled by the locked
        // branch below for an earlier row.
        convertView.setEnabled(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the click only reports the row, and the selection and
                // navigation below are skipped.
                if (clickListener != null)
                    clickListener.onRowSelected(current);
                else {
                    // The key is looked up again at click time from the current sortedKeys,
                    // because rebuildIndex replaces that list on each rebuild.
                    String key = sortedKeys.get(position);// 取每一个key值
                    final Row currentRow = rowsByKey.get(key);// 当前Row
                    String rowId = currentRow.getValue("rowid1");
                    // Taking the gallery's string as current means removals made in the gallery
                    // are seen before the toggle.
                    if (recyclerView != null)
                        selectedIds = galleryAdapter.getSelectedNames();
                    if (selectable) {
                        // These rows are picked as a whole: their macs and names go back to the
                        // caller as the result, and the screen closes.
                        if (currentRow.getValue("type").equals("car") || currentRow.getValue("type").equals("hr") || currentRow.getValue("type").equals("quick")) {
                            //回传参数
                            Intent intent = new Intent();
                            intent.putExtra("macs", currentRow.getValue("macs"));
                            intent.putExtra("names", currentRow.getValue("names"));
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else if (currentRow.getValue("selected").equals("1")) {
                            currentRow.setValue("selected", "0");
                            // getView reads Shared.checkedStates to draw the checkbox, so it is
                            // updated before notifyDataSetChanged redraws.
                            Shared.checkedStates.put(position, false);
                            // Wrapping the string in commas lets the replace match whole ids only.
                            // Example: removing b from "a,b,c," gives ",a,b,c,", then ",a,c,", and
                            // finally "a,c,", which the count below splits to 2.
                            selectedIds = ("," + selectedIds).replace("," + rowId + ",", ",").substring(1);
                            notifyDataSetChanged();
                            if (recyclerView != null) {
                                galleryAdapter.setSelectedNames(selectedIds);
                            }
                            // 设置选中个数
                            if (TextUtils.isEmpty(selectedIds)) {
                                // An empty selection shows the plain label padded with three
                                // spaces.
                                confirmView.setText(activity.getString(R.string.ensure) + "   ");
                            } else {
                                confirmView.setText(activity.getString(R.string.ensure) + "(" + selectedIds.split(",").length + ")");
                            }

                        } else {
                            currentRow.setValue("selected", "1");
                            Shared.checkedStates.put(position, true);
                            // Each selected id is followed by a comma, which is the format the
                            // removal above and the counts rely on.
                            selectedIds = selectedIds + rowId + ",";
                            notifyDataSetChanged();
                            if (recyclerView != null) {
                                galleryAdapter.setSelectedNames(selectedIds);
                            }
                            // 设置选中个数
                            if (TextUtils.isEmpty(selectedIds)) {
                                confirmView.setText(activity.getString(R.string.ensure) + "   ");
                            } else {
                                confirmView.setText(activity.getString(R.string.ensure) + "(" + selectedIds.split(",").length + ")");
                            }
                        }
                    } else {
                        // 跳转至详情页
                        Intent i = new Intent(activity, XiangXiActivity.class);
                        // The detail screen receives the row's full rowStr.
                        i.putExtra("rowStr", currentRow.rowStr);
                        activity.startActivity(i);
                    }
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                String key = sortedKeys.get(position);// 取每一个key值
                final Row currentRow = rowsByKey.get(key);// 当前Row
                // Only car and hr rows offer the delete dialog. Returning true consumes the long
                // press, so the click listener does not also fire.
                if (currentRow.getValue("type").equals("car") || currentRow.getValue("type").equals("hr") || currentRow.getValue("type").equals("hr")) {
                    DisplayUtil.showItemsDialog(activity, deleteItems,
                            new DialogItemClick(currentRow));
                }
                return true;
            }
        });
        // 已存在列表判断
        if (selectable) {// 根据是否选中判断显示
            String rowId = current.getValue("rowid1");
            // A row whose rowid1 matches any piece is greyed and disabled, and its "selected"
            // value is forced to "0" every time it is drawn.
            if (Arrays.asList(fixedIds.split("[," + Separator.item + "]")).contains(rowId) || Arrays.asList(lockedIds.split("[," + Separator.item + "]")).contains(rowId)) {
                viewHolder.selectBox.setChecked(false);
                viewHolder.selectBox.setBackgroundResource(R.drawable.abbb);
                convertView.setEnabled(false);
                current.setValue("selected", "0");
            } else if (current.getValue("type").equals("car") || current.getValue("type").equals("hr") || current.getValue("type").equals("quick")) {
                viewHolder.selectBox.setChecked(false);
                viewHolder.selectBox.setBackgroundResource(R.drawable.ab);
            } else {
                // This reads the per-position state kept by rebuildIndex and the click handler.
                if (Shared.checkedStates.get(position)) {
                    viewHolder.selectBox.setChecked(true);
                    viewHolder.selectBox.setBackgroundResource(R.drawable.abb);
                } else {
                    viewHolder.selectBox.setChecked(false);
                    viewHolder.selectBox.setBackgroundResource(R.drawable.ab);
                }
            }
        }
        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setText(name);
        // The avatar uses the same key that rebuildIndex matches against the selection.
        ImageShowHelper.ShowHead(activity, getAvatarKey(current), viewHolder.avatar);

        // 求出需要显示标题的位置
        int sectionPosition = getPositionForSection(section);
        // 如果是需要显示标题则显示出来
        if (sectionPosition == position) {
            // The header is shown only on the first row of a section, where getPositionForSection
            // returns this very position.
            viewHolder.headerParent.setVisibility(View.VISIBLE);
            viewHolder.alphaView.setText(sectionTitles.get(section));
        } else {
            // 不显示
            viewHolder.headerParent.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Rows whose rowid1 contains "_" use their macs value instead. Either way the text goes
     * through DataTool.normalizeMac, and a null row gives "".
     */
    private String getAvatarKey(Row row) {
        if (row == null) {
            return "";
        } else if (row.getValue("rowid1").contains("_")) {
            return DataTool.normalizeMac(row.getValue("macs"));
        } else {
            return DataTool.normalizeMac(row.getValue("rowid1"));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The first visible position is passed on so the list can update its pinned header.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeader(firstVisibleItem);
        }
    }

    // 0: 不显示, 1: 显示, 2: 被下一标题推上
    @Override
    public int getHeaderState(int position) {
        if (position < 0 || (lastHeaderPosition != -1 && lastHeaderPosition == position)) {
            return PINNED_HEADER_GONE;
        }

        lastHeaderPosition = -1;

        // First letter
        int section = getSectionForPosition(position);
        // For the last section this is -1, so its header stays visible and is never pushed up.
        int nextSectionPosition = getPositionForSection(section + 1);
        // Example: with sectionPositions [0, 3, 7], position 2 is the last row of section 0
        // because the next section starts at 3, so the header is pushed up. Position 1 gets
        // PINNED_HEADER_VISIBLE.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);

        // Section -1 comes back for a position outside the list, and the header text is then left
        // as it was.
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
        if (section < 0 || section >= sectionTitles.size()) {
            return -1;
        }

        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        // binarySearch on the ascending start positions returns the index on an exact hit, or
        // -(insertion point) - 1 otherwise. Example: with [0, 3, 7] and position 5, the insertion
        // point is 2 and the result is -3, so -(-3) - 2 gives section 1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }

    /**
     * 点击删除按钮
     */
    private class DialogItemClick implements DialogInterface.OnClickListener {
        private Row row;

        public DialogItemClick(Row row) {
            this.row = row;
        }

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // The row is deleted and carApproveTable saved before the row leaves the list.
            // updateRows then rebuilds the index and takes the selection from the gallery or
            // resets it.
            row.delete();
            carApproveTable.save();
            rows.remove(row);
            updateRows(rows);
        }
    }

    public class ViewHolder {
        // 字母带有下划线
        public LinearLayout headerParent;

        // 如果是联系人，这显示字母表
        public TextView alphaView;

        // 头像
        public ImageView avatar;

        // 姓名
        public TextView nameView;

        public CheckBox selectBox;

        public ViewHolder() {
        }
    }
}
