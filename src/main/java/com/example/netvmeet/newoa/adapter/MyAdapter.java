/*
 * Feeds an ExpandableListView with plain strings: group i is mGroup.get(i) and its children are
 * the strings in mItemList.get(i), so the two lists must line up by index. Group rows show only
 * the text before the first '|' plus an expand indicator. Child rows show the whole string,
 * indented on a white background. Each row caches its views in a holder set as the view tag and
 * reused when the list recycles the view.
 */
package com.example.netvmeet.newoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.Tool;

import java.util.List;

public class MyAdapter extends BaseExpandableListAdapter {

    private List<List<String>> mItemList;
    private final LayoutInflater mInflater;
    private Context mContext;


    private List<String> mGroup;


    /**
     * Neither list is copied; changes made to them later appear once the list is told its data
     * changed.
     */
    public MyAdapter(Context mContext, List<String> mGroup, List<List<String>> mItemList) {
        this.mContext = mContext;
        this.mGroup = mGroup;
        this.mItemList = mItemList;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getGroupCount() {
        // Both branches return the size, so the group list must not be null.
        if (mGroup.size() == 0) {
            return 0;
        } else {
            return mGroup.size();
        }

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty mItemList gives every group zero children; otherwise it needs an entry at every
        // group index, or get throws IndexOutOfBoundsException.
        if (mItemList.size() == 0) {
            return 0;
        } else {
            return mItemList.get(groupPosition).size();
        }

    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mItemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports them as not stable.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MyAdapter.GroupHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_handler_group_item, parent, false);
            holder = new MyAdapter.GroupHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.text_tv = (TextView) convertView.findViewById(R.id.text_tv);
            holder.indicate_img = (ImageView) convertView.findViewById(R.id.indicate_img);
            convertView.setTag(holder);
        } else {
            holder = (MyAdapter.GroupHolder) convertView.getTag();

        }

        // only the part before the first '|' is shown
        String[] rowGroup = getGroup(groupPosition).split("\\|");

        // For "Sales|7" the split gives ["Sales", "7"] and "Sales" is shown; an empty group string
        // splits into one empty element, so index 0 always exists.
        holder.text_tv.setText(rowGroup[0]);

        // An empty group string hides the indicator; otherwise tree_ex is shown while the group is
        // expanded and tree_ec while it is collapsed.
        if (TextUtils.isEmpty(getGroup(groupPosition))) {
            holder.indicate_img.setVisibility(View.GONE);
        } else {
            holder.indicate_img.setVisibility(View.VISIBLE);

            if (isExpanded) {

                holder.indicate_img.setImageResource(R.drawable.tree_ex);
            } else {
                holder.indicate_img.setImageResource(R.drawable.tree_ec);
            }
        }
        return convertView;
    }


    private class GroupHolder {
        CheckBox checkBox;
        TextView text_tv;
        ImageView indicate_img;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        MyAdapter.ChildHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_handler_item, parent, false);
            holder = new MyAdapter.ChildHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.text_tv = (TextView) convertView.findViewById(R.id.text_tv);


            convertView.setTag(holder);
        } else {
            holder = (MyAdapter.ChildHolder) convertView.getTag();

        }

        // setPadding takes pixels, so children are indented by 30 px whatever the screen density;
        // it is set on each bind because recycled views may come back with other padding.
        convertView.setPadding(30, 0, 0, 0);

        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        final String rowChild = getChild(groupPosition, childPosition);

        Tool.log("TbsReaderView", "rowChild " + rowChild);

        holder.text_tv.setText(rowChild);

        return convertView;
    }


    private class ChildHolder {
        CheckBox checkBox;
        TextView text_tv;


    }

    /**
     * Returning true lets taps on a child reach the list's child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
}
