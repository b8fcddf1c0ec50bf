/*
 * Lets the user pick users grouped by department in an expandable list. Each group is a FatherData
 * whose list supplies the child beans. Group rows show only a title and an expand icon. Child rows
 * show a check box that mirrors the bean's checked state, but the box does not react to taps
 * itself, so the list's child click listener must toggle the bean and ask for a redraw. Checked
 * state lives only in the beans, so recycled views are reset on each bind.
 */
package com.example.netvmeet.newoa.erji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.bean.newOaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Departments (groups) and their users (children) to pick from. Titles and names are "shown|id";
 * only the part before '|' is shown, and a child's check box follows its checked state.
 */
public class ExPandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<FatherData> datas;

    public ExPandableListViewAdapter(Context context, ArrayList<FatherData> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Shows the given groups from now on.
     */
    public void flashData(ArrayList<FatherData> datas) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show up at the
        // next redraw.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as empty, so the list shows nothing and does not fail.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports zero children and expands to nothing.
        List<newOaBean> list = datas.get(groupPosition).getList();
        return list == null ? 0 : list.size();
    }

    @Override
    public FatherData getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public newOaBean getChild(int groupPosition, int childPosition) {
        return datas.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds returns false.
        return groupPosition;
    }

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
        Holder holder;
        // A new row is inflated only when none can be recycled; its views are kept in a Holder tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.oa_handler_group_item, parent, false);
            holder = new Holder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.text = (TextView) convertView.findViewById(R.id.text_tv);
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicate_img);
            // Group rows never show a check box; it is hidden once when the row is made and stays
            // hidden through reuse.
            holder.checkBox.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String title = getGroup(groupPosition).getTitle();
        // Only the part before the first '|' is shown: "Finance|D01" shows "Finance", and a title
        // with no '|' is shown whole.
        holder.text.setText(title == null ? "" : title.split("\\|")[0]);
        // The icon follows the expanded state passed in on each bind.
        holder.indicator.setImageResource(isExpanded ? R.drawable.tree_ex : R.drawable.tree_ec);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Child rows use their own layout, so they never reuse a group row's views.
            convertView = LayoutInflater.from(context).inflate(R.layout.oa_handler_item, parent, false);
            holder = new Holder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
            holder.text = (TextView) convertView.findViewById(R.id.text_tv);
            // clicks go to the list's child click listener
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        newOaBean bean = getChild(groupPosition, childPosition);
        String name = bean.getName();
        holder.text.setText(name == null ? "" : name.split("\\|")[0]);
        // the placeholder child (empty name) has no check box
        holder.checkBox.setVisibility(name == null || name.length() == 0 ? View.GONE : View.VISIBLE);
        // The checked state is set on every bind, because a recycled row may still show the
        // previous child's state.
        holder.checkBox.setChecked(bean.isCheck());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks, which is the only way to toggle a
        // child.
        return true;
    }

    private static class Holder {
        CheckBox checkBox;
        TextView text;
        ImageView indicator;
    }
}
