/*
 * Backs a two-level list of service types: group titles come from groups and each group's children
 * from the children map keyed by that title. Every child row shows a circle icon that is filled
 * only for the child at selectedGroup and selectedChild; drawing that child also copies its text
 * into selectedText. Ids are plain positions and are reported as stable.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.HashMap;
import java.util.List;

public class ServiceTypeExpandableListAdapter extends BaseExpandableListAdapter {
    private Context        context;
    private List<String>   groups;
    /**
     * Every group title must be a key here; getChildrenCount, getGroup and getChild look it up
     * without a null check.
     */
    private HashMap<String, List<String>> children;
    /**
     * -1 matches no position, so all children show the empty circle while the selection fields
     * keep their initial values.
     */
    private int            selectedGroup = -1;
    private int            selectedChild = -1;

    /**
     * Written only during getChildView, so it holds the selected child's text once that child has
     * been drawn.
     */
    private String         selectedText  = "";

    public ServiceTypeExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context  = context;
        this.groups   = groups;
        this.children = children;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's child list, not its title string.
        return children.get(groups.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Id is the child position, which is unique within its group; the list combines it with the group id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Positions serve as ids, so they stay stable only while the lists are not reordered.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ServiceGroupViewHolder holder;

        if (convertView == null) {
            holder = new ServiceGroupViewHolder();
            // Inflating with parent and false applies the parent's layout params without attaching
            // the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_service_type_parent_cell, parent, false);
            holder.titleText     = (TextView) convertView.findViewById(R.id.layout_service_type_parent_title);
            convertView.setTag(holder);
        } else {
            holder = (ServiceGroupViewHolder) convertView.getTag();
        }

        holder.titleText.setText(groups.get(groupPosition));

        return convertView;
    }

    private class ServiceGroupViewHolder{
        TextView titleText;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ServiceChildViewHolder holder;

        if (convertView == null) {
            holder = new ServiceChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_service_type_child_cell, parent, false);
            holder.titleText    = (TextView)  convertView.findViewById(R.id.layout_service_type_child_title);

            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.layout_service_type_child_checked);

            convertView.setTag(holder);
        } else {
            holder = (ServiceChildViewHolder) convertView.getTag();
        }

        holder.titleText.setText(children.get(groups.get(groupPosition)).get(childPosition));

        if(groupPosition == this.selectedGroup && childPosition == this.selectedChild){
            //填充选中的圆

            holder.checkedIcon.setImageResource(R.drawable.type_circle_checked);
            // The cast holds because the text was set from a String just above.
            selectedText = (String) holder.titleText.getText();
        } else {
            //填充空的圆
            holder.checkedIcon.setImageResource(R.drawable.type_circle);
        }

        return convertView;
    }

    private class ServiceChildViewHolder{
        TextView titleText;
        ImageView checkedIcon;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
