/*
 * Drives a two-level expandable list in which each group row maps to its child rows through the
 * group's id value, and lets the user mark rows by tapping them. Selection is held as one
 * delimited string of row strings plus a count. updateSelectedIds keeps the string and the count
 * in step, indexOfEntry finds whole entries, and updateSelection also repaints the checkbox
 * background and writes the count into the confirm button's label. Both getView methods read that
 * string to paint each checkbox, so marks survive scrolling and view reuse. A tap goes to an
 * attached listener when there is one, and toggles selection only when there is none.
 */
package com.example.netvmeet.oldOA.adapter;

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
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.callback.StringRowListener;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OAHandlerAdapter extends BaseExpandableListAdapter
{
    private String logTag = "OAHandlerAdapter3";

    private Context context;

    private ArrayList<Row> groups;

    /**
     * Keyed by the id value of a group row; a group whose id has no key has no children.
     */
    private LinkedHashMap<String, ArrayList<Row>> children;

    private RowSelectListener listener;

    /**
     * When non-null, child taps go here together with the group id instead of toggling selection.
     */
    private StringRowListener childListener;

    /**
     * Entries are rowId followed by Separator.row, each id once; selectedCount always
     * equals the number of entries.
     */
    private StringBuilder selectedIds;

    /**
     * May be null; then a tap changes only the selection string and the count.
     */
    private Button confirmButton;

    private int selectedCount = 0;

    public OAHandlerAdapter(Context context, ArrayList<Row> groups, LinkedHashMap<String, ArrayList<Row>> children,
            Button confirmButton)
    {
        this.context = context;
        this.groups = groups; // 一级节点
        this.children = children; // 二级节点
        this.selectedIds = new StringBuilder();
        this.confirmButton = confirmButton;
    }

    public void setListener(RowSelectListener l)
    {
        this.listener = l;
    }

    /**
     * Returns the live builder held in the field, so a caller that reads it after more taps sees
     * the later state.
     */
    public StringBuilder getSelectedIds()
    {
        return selectedIds;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public int getGroupCount()
    {
        if (groups == null)
        {
            return 0;
        }
        else
        {
            Tool.log(logTag, "getGroupCount " + groups.size());
            return groups.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        Tool.log(logTag, "getChildrenCount ");
        if (children == null)
        {
            return 0;
        }

        // Children are looked up by the group's id value, so two groups with the same id share one
        // child list.
        ArrayList<Row> getChildren = children.get(groups.get(groupPosition).getValue("id"));
        if (getChildren == null)
        {
            Tool.log(logTag, "getChildrenCount 0");
            return 0;
        }
        else
        {
            Tool.log(logTag, "getChildrenCount " + getChildren.size());
            return getChildren.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return getGroupRow(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return getChildRow(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int grouPosition, int childPosition)
    {
        return true;
    }

    public Row getGroupRow(int position)
    {
        return groups.get(position);
    }

    public Row getChildRow(int groupPosition, int childPosition)
    {
        // Callers must pass a position below getChildrenCount; a non-zero count means the group's
        // id has a list in children.
        return children.get(groups.get(groupPosition).getValue("id")).get(childPosition);
    }

    /**
     * A child is checkable when its multiselect value is "1"; flowtype is not consulted for
     * children.
     */
    private boolean isMultiSelect(Row childRow)
    {
        if (childRow.getValue("multiselect").equals("1"))
        {
            return true;
        }
        return false;
    }

    /**
     * A group needs multiselect "1" and an empty flowtype; a group with a flowtype expands instead
     * of being checked.
     */
    private boolean isCheckable(Row row)
    {
        return row.getValue("multiselect").equals("1") && TextUtils.isEmpty(row.getValue("flowtype"));
    }

    /**
     * The steps run in order: repaint, update the string and the count, then relabel the button
     * from the new count. With three entries the label becomes the ensure text followed by (3); at
     * zero it falls back to the bare ensure text.
     */
    private void updateSelection(CheckBox checkBox, boolean isChecked, String rowId)
    {
        setCheckBoxBackground(checkBox, isChecked);
        updateSelectedIds(rowId, isChecked);
        if (confirmButton != null)
        {
            if (selectedCount > 0)
            {
                String newTitle = context.getString(R.string.ensure) + "(" + selectedCount + ")";
                confirmButton.setText(newTitle);
            }
            else
            {
                confirmButton.setText(context.getString(R.string.ensure));
            }
        }
    }

    /**
     * Checking an id that is already present, or unchecking an id that is absent, leaves the
     * string and the count unchanged, so repeated taps cannot push the count away from the number
     * of entries.
     */
    private void updateSelectedIds(final String rowId, boolean isChecked)
    {
        String target = rowId + Separator.row;
        if (isChecked)
        {
            if (indexOfEntry(target) == -1)
            {
                selectedIds.append(rowId);
                selectedIds.append(Separator.row);
                selectedCount++;
            }
        }
        else
        {
            int index = indexOfEntry(target);
            if (index != -1)
            {
                // The index from indexOfEntry is already an offset into selectedIds, so this
                // removes exactly the id and its trailing separator.
                selectedIds.delete(index, index + target.length());
                selectedCount--;
            }
        }
    }

    /**
     * Prefixing both the buffer and the target with the separator means a match can start only at
     * an entry boundary, and the returned index equals the entry's offset in selectedIds. Writing
     * the separator as ',' with selectedIds "12,2," and target "2,": a plain search would hit
     * inside "12," at 1, while ",2," is found in ",12,2," at 3, the offset of the real entry.
     */
    private int indexOfEntry(String target)
    {
        String sep = String.valueOf(Separator.row);
        return (sep + selectedIds).indexOf(sep + target);
    }

    /**
     * The checked look comes from the background drawable, which is why every bind sets it for a
     * recycled view.
     */
    private void setCheckBoxBackground(CheckBox checkBox, boolean isSelected)
    {
        if (isSelected)
        {
            checkBox.setBackgroundResource(R.drawable.abb);
        }
        else
        {
            checkBox.setBackgroundResource(R.drawable.ab);
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder;
        final Row rowGroup;
        final CheckBox checkBox;
        final TextView contentText;
        final boolean checkable;

        if (convertView == null)
        {

            convertView = LayoutInflater.from(context).inflate(R.layout.oa_handler_group_item, parent, false);
            holder = new GroupViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.contentText = (TextView) convertView.findViewById(R.id.text_tv);
            holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicate_img);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }

        rowGroup = getGroupRow(groupPosition);
        
        checkBox = holder.checkBox;
        contentText = holder.contentText;

        Tool.log(logTag, "rowGroup " + rowGroup.rowStr);
        contentText.setText(rowGroup.getValue("content")); // 部门显示，账户显示
        // The indicator is shown only for groups with a flowtype, and its image follows
        // isExpanded.
        if (TextUtils.isEmpty(rowGroup.getValue("flowtype")))
        {
            holder.indicatorImg.setVisibility(View.GONE);
        }
        else
        {
            holder.indicatorImg.setVisibility(View.VISIBLE);
            if (isExpanded)
            {
                holder.indicatorImg.setImageResource(R.drawable.tree_ex);
            }
            else
            {
                holder.indicatorImg.setImageResource(R.drawable.tree_ec);
            }
        }

        checkable = isCheckable(rowGroup);
        if (checkable)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Selection is keyed by the row's full rowStr, the same value the click handler
            // stores.
            if (indexOfEntry(rowGroup.rowStr + Separator.row) != -1)
            {
                setCheckBoxBackground(checkBox, true);
            }
            else
            {
                setCheckBoxBackground(checkBox, false);
            }
        }
        else
        {
            holder.checkBox.setVisibility(View.GONE);
        }
        
        // setOnClickListener leaves the view clickable even when it is given null, so clickable is
        // cleared as well. Otherwise a recycled view would swallow the taps the expandable list
        // needs to expand groups that have a flowtype.
        convertView.setOnClickListener(null);
        convertView.setClickable(false);
        // Only groups without a flowtype get a click handler; the others rely on the list's own
        // expand and collapse.
        if(TextUtils.isEmpty(rowGroup.getValue("flowtype")))
        {
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An attached listener takes the tap and selection is not toggled; without
                    // one, only a checkable group toggles.
                    if (listener != null)
                    {
                        listener.onRowSelected(rowGroup);
                    }
                    else
                    {
                        if (checkable)
                        {
                            // The old state is read from the selection string rather than from the
                            // checkbox, which may belong to a recycled view.
                            boolean oldState = indexOfEntry(rowGroup.rowStr + Separator.row) != -1;
                            checkBox.setChecked(!oldState);
                            updateSelection(checkBox, !oldState, rowGroup.rowStr);
                        }
                    }
                }
            });
        }
        
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        ChildViewHolder holder;
        final Row rowChild;
        final String id;
        final CheckBox checkBox;
        final TextView contentText;
        final boolean checkable;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.oa_handler_item, parent, false);
            holder = new ChildViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.contentText = (TextView) convertView.findViewById(R.id.text_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The left padding indents children under their group; it is set on each bind because
        // views may be reused.
        convertView.setPadding(30, 0, 0, 0);

        convertView.setBackgroundColor(context.getResources().getColor(R.color.white));

        rowChild = getChildRow(groupPosition, childPosition);
        // The group's id is captured here for the child listener callback.
        id = getGroupRow(groupPosition).getValue("id");

        checkBox = holder.checkBox;
        contentText = holder.contentText;
        
        Tool.log(logTag, "rowChild " + rowChild.rowStr);
        contentText.setText(rowChild.getValue("content"));
        checkable = isMultiSelect(rowChild);
        if (checkable)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (indexOfEntry(rowChild.rowStr + Separator.row) != -1)
            {
                setCheckBoxBackground(checkBox, true);
            }
            else
            {
                setCheckBoxBackground(checkBox, false);
            }
        }
        else
        {
            holder.checkBox.setVisibility(View.GONE);
        }
        
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (childListener != null)
                {
                    childListener.onStringRow(id, rowChild);
                }
                else
                {
                    // Without a childListener, a checkable child toggles just as a checkable group
                    // does, sharing the same selection string and count.
                    if (checkable)
                    {
                        boolean oldState = indexOfEntry(rowChild.rowStr + Separator.row) != -1;
                        checkBox.setChecked(!oldState);
                        updateSelection(checkBox, !oldState, rowChild.rowStr);
                    }
                }
            }
        });

        return convertView;
    }

    private class GroupViewHolder
    {
        CheckBox checkBox;

        TextView contentText;

        ImageView indicatorImg;
    }

    private class ChildViewHolder
    {
        CheckBox checkBox;

        TextView contentText;
    }

}
