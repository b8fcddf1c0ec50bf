/*
 * Drives an ExpandableListView used to pick rows, with groups from groupRows and children from
 * childMap, matched by index. A tap on a row goes to an OnItemClick callback if one is set;
 * otherwise it toggles that row's checkbox. The toggle runs through changeChecked into
 * addOrDelSel, which updates stringBuilder and count, and then relabels the optional button with
 * the count. Binding reads stringBuilder to restore each checkbox after recycling, so the
 * selection survives scrolling. The type string chosen in the constructor switches group rows
 * between clickable rows with checkboxes (empty type) and expandable rows with an indicator and no
 * click handler.
 */
package com.example.netvmeet.newoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.onclick.OnItemClick;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable picker whose children for group i are childMap.get(i). Checked rows are kept as one
 * string in stringBuilder, each followed by Separator.item, with count holding how many are
 * stored.
 */
public class OAHandlerAdapter3 extends BaseExpandableListAdapter {

    /**
     * item group data set
     */
    private List<String> groupRows;

    private List<List<String>> childMap;
    /**
     * Number of entries held in stringBuilder; addOrDelSel changes it only when an entry is
     * actually appended or deleted.
     */
    private int count = 0;
    private StringBuilder stringBuilder;
    private Context mContext;
    /**
     * May be null; when present its label is rewritten with the selection count after each toggle.
     */
    private Button button;
    /**
     * Only tested for emptiness: empty gives group rows a checkbox and click handler, non-empty
     * gives them an expand indicator instead.
     */
    private String type;
    private String TAG = "OAHandlerAdapter3";

    public OAHandlerAdapter3(Context context, ArrayList<String> rowsGroup, List<List<String>> childMap, Button button, String type) {

        this.mContext = context;
        this.groupRows = rowsGroup;
        this.childMap = childMap;

        this.stringBuilder = new StringBuilder();
        this.button = button;
        this.type = type;
    }


    private OnItemClick onItemRowClick;

    private OnItemClick onItemChildRowClick;

    /**
     * When set, group taps hand the group text to this callback and the checkbox is not toggled.
     */
    public void setOnItemRowClick(OnItemClick onItemRowClick) {
        this.onItemRowClick = onItemRowClick;
    }


    /**
     * When set, child taps hand the child text to this callback and the checkbox is not toggled.
     */
    public void setOnItemChildRowClick(OnItemClick onItemChildRowClick) {
        this.onItemChildRowClick = onItemChildRowClick;
    }


    /**
     * Selected rows, each followed by the separator.
     */
    public StringBuilder getStringBuilder() {
        // Returns the builder itself, not a copy, so callers see the live selection.
        return stringBuilder;
    }

    public List<List<String>> getChildMap() {
        return childMap;
    }


    @Override
    public int getGroupCount() {
        if (groupRows == null) {
            return 0;
        } else {
            Tool.log(TAG, "getGroupCount " + groupRows.size());
            return groupRows.size();
        }


    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Tool.log(TAG, "getChildrenCount ");

        if (childMap == null) {
            return 0;
        } else {

            // childMap needs an entry for every group index; an empty child list gives that group
            // no children.
            int childrenCount = childMap.get(groupPosition).size();
            if (childrenCount == 0) {
                Tool.log(TAG, "getChildrenCount 0");
                return 0;
            } else {
                return childrenCount;
            }
        }
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupRows.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return childMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        OAHandlerAdapter3.GroupHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_handler_group_item, parent, false);
            holder = new OAHandlerAdapter3.GroupHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.text_tv = (TextView) convertView.findViewById(R.id.text_tv);
            holder.indicate_img = (ImageView) convertView.findViewById(R.id.indicate_img);
            convertView.setTag(holder);
        } else {
            holder = (OAHandlerAdapter3.GroupHolder) convertView.getTag();

        }

        final String rowGroup = getGroup(groupPosition);
        Tool.log(TAG, "rowGroup " + rowGroup);

        holder.text_tv.setText(rowGroup);


        // With an empty type the indicator is hidden; otherwise tree_ex is shown while expanded
        // and tree_ec while collapsed.
        if (TextUtils.isEmpty(type)) {
            holder.indicate_img.setVisibility(View.GONE);
        } else {
            holder.indicate_img.setVisibility(View.VISIBLE);

            if (isExpanded) {

                holder.indicate_img.setImageResource(R.drawable.tree_ex);
            } else {
                holder.indicate_img.setImageResource(R.drawable.tree_ec);
            }
        }
        // The group gets a checkbox only when its text equals "1" and the adapter's type is empty.
        final boolean showCheckBox = getGroupShowCheckBox(rowGroup);

        if (showCheckBox) {

            holder.checkBox.setVisibility(View.VISIBLE);

            // The checkbox is restored from stringBuilder by searching for the row text anywhere
            // in it, because a recycled holder still carries the previous row's checked state.
            if (stringBuilder.toString().contains(rowGroup)) {
                setCheckBoxImg(holder.checkBox, true);
            } else {
                setCheckBoxImg(holder.checkBox, false);
            }

        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A listener is attached only with an empty type, so with a non-empty type the group view
        // takes no click of its own.
        if (TextUtils.isEmpty(type)) {

            final OAHandlerAdapter3.GroupHolder finalHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemRowClick != null) {
                        onItemRowClick.onItemRowClick(rowGroup);
                    } else if (showCheckBox) {
                        // The current state is read and flipped here, and changeChecked then
                        // redraws the box and records the flip, keeping the checkbox and
                        // stringBuilder in step.
                        boolean checked = finalHolder.checkBox.isChecked();
                        finalHolder.checkBox.setChecked(!checked);
                        changeChecked(finalHolder.checkBox, !checked, rowGroup);
                    }
                }
            });
        }

        return convertView;
    }

    private boolean getShowCheckBox(String type) {

        // A child gets a checkbox only when its text is exactly "1".
        if (type.equals("1")) {
            return true;
        } else {
            return false;
        }

    }

    private boolean getGroupShowCheckBox(String type) {

        if (type.equals("1") && TextUtils.isEmpty(this.type)) {
            return true;
        } else {
            return false;
        }

    }

    private class GroupHolder {
        CheckBox checkBox;
        TextView text_tv;
        ImageView indicate_img;
    }


    /**
     * Example: after a second row is checked count is 2 and the button reads the ensure string
     * followed by "(2)"; when count drops back to 0 the plain ensure string is shown.
     */
    private void changeChecked(CheckBox cb, boolean checked, String row) {

        setCheckBoxImg(cb, checked);

        addOrDelSel(row, checked);

        if (button != null) {

            if (count > 0) {

                button.setText(mContext.getString(R.string.ensure) + "(" + count + ")");

            } else {
                button.setText(mContext.getString(R.string.ensure));
            }
        }
    }


    private void addOrDelSel(String row, boolean isChecked) {

        // Example with separator S: checking "A" then "B" gives "ASBS" and count 2; checking "A"
        // again finds "AS" and changes nothing; unchecking "A" deletes "AS" at index 0, leaving
        // "BS" and count 1.
        String rowWithSeparator = row + Separator.item;

        if (isChecked) {

            if (stringBuilder.indexOf(rowWithSeparator) == -1) {

                stringBuilder.append(row);
                stringBuilder.append(Separator.item);
                count = count + 1;
            }

        } else {
            // i is where the first match starts, and the delete spans exactly the row plus its
            // separator.
            int i = stringBuilder.indexOf(rowWithSeparator);
            int size = rowWithSeparator.length();

            if (stringBuilder.indexOf(rowWithSeparator) != -1) {

                stringBuilder.delete(i, i + size);

                count = count - 1;
            }

        }

    }

    /**
     * Sets the checked state and swaps the background between abb and ab, so the checkbox's look
     * comes from its background drawable.
     */
    private void setCheckBoxImg(CheckBox checkBox, boolean isChecked) {
        checkBox.setChecked(isChecked);
        if (isChecked)
            checkBox.setBackgroundResource(R.drawable.abb);
        else
            checkBox.setBackgroundResource(R.drawable.ab);
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        OAHandlerAdapter3.ChildHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_handler_item, parent, false);
            holder = new OAHandlerAdapter3.ChildHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.text_tv = (TextView) convertView.findViewById(R.id.text_tv);

            convertView.setTag(holder);
        } else {
            holder = (OAHandlerAdapter3.ChildHolder) convertView.getTag();

        }

        // Indents the child by 30 px on every bind, since recycled views may come back with other
        // padding.
        convertView.setPadding(30, 0, 0, 0);

        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        final String rowChild = getChild(groupPosition, childPosition);

        Tool.log(TAG, "rowChild " + rowChild);

        holder.text_tv.setText(rowChild);


        // The decision is made per bind from the child text, and the click listener below captures
        // it.
        final boolean showCheckBox = getShowCheckBox(rowChild);
        if (showCheckBox) {

            holder.checkBox.setVisibility(View.VISIBLE);

            if (stringBuilder.toString().contains(rowChild)) {
                setCheckBoxImg(holder.checkBox, true);
            } else {
                setCheckBoxImg(holder.checkBox, false);
            }

        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        final OAHandlerAdapter3.ChildHolder finalHolder = holder;
        // Works like the group listener but uses onItemChildRowClick, and is attached whatever the
        // type.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildRowClick != null) {
                    onItemChildRowClick.onItemRowClick(rowChild);
                } else if (showCheckBox) {
                    boolean checked = finalHolder.checkBox.isChecked();
                    finalHolder.checkBox.setChecked(!checked);
                    changeChecked(finalHolder.checkBox, !checked, rowChild);
                }
            }
        });
        return convertView;
    }


    private class ChildHolder {
        CheckBox checkBox;
        TextView text_tv;


    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
}
