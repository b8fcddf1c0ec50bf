/*
 * Renders a tree of rows in a ListView with a check icon per node, building on TreeListViewAdapter
 * for the node lists and flattening. Each convenience constructor fills in defaults and calls the
 * full one, which also sets the count label when a filter is given. Each bind resets the recycled
 * row and draws leaves with an avatar and an optional online mark, and branches with an icon and
 * child count. updateCheckIcon then settles the check state from the row data and the selected and
 * disabled key strings. Check taps recount checked rows through TreeHelper and refresh the label.
 */
package com.example.netvmeet.cloudstree;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleTreeAdapter extends TreeListViewAdapter {
    private TextView countText;
    private Context context5;
    private boolean showCheckbox=true;
    private boolean showOnline=false;
    private String logTag="SimpleNewTreeAdapter";
    /**
     * Id lists: any leaf whose rowid1 is listed in either one is shown with the locked icon and
     * cannot be checked.
     */
    private String selectedKeys = "";
    private String disabledKeys = "";

    //构造函数含list,map选择
    public SimpleTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] keys, TextView countText, HashMap<String, ArrayList<String>> map, String filter) {
        // Defaults: checkbox shown, online mark off, no selected or disabled keys.
        this(mTree, context, datas, keys, map, true, false, countText, filter,"","");
    }

    //构造函数含map选择
    public SimpleTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] keys, TextView countText, HashMap<String, ArrayList<String>> map,boolean show,boolean showOnline) {
        this(mTree, context, datas, keys, map, show, showOnline, countText, null,"","");
    }

    //构造函数不含map选择
    public SimpleTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] keys, TextView countText,boolean show,boolean showOnline) {
        this(mTree, context, datas, keys, null, show, showOnline, countText, null,"","");
    }

    //构造函数不含map选择
    public SimpleTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] keys, TextView countText, boolean showCheckbox, String selectedKeys,String disabledKeys) {
        this(mTree, context, datas, keys, null, showCheckbox, false, countText, null,selectedKeys,disabledKeys);
    }

    //构造函数含map选择
    public SimpleTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] keys, TextView countText, HashMap<String, ArrayList<String>> map, boolean showCheckbox, String selectedKeys,String disabledKeys) {
        this(mTree, context, datas, keys, map, showCheckbox, false, countText, null,selectedKeys,disabledKeys);
    }

    //构造函数含filter选择
    public SimpleTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] keys, TextView countText, String filter, String selectedKeys,String disabledKeys) {
        this(mTree, context, datas, keys, null, true, false, countText, filter,selectedKeys,disabledKeys);
    }

    /**
     * Each shorter constructor ends here; the map and filter go to the base class, which builds
     * the tree.
     */
    public SimpleTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] keys, HashMap<String, ArrayList<String>> map,boolean showCheckbox,boolean showOnline,TextView countText, String filter, String selectedKeys, String disabledKeys) {
        super(mTree, context, datas, keys, map, filter);
        this.context5 = context;
        this.showCheckbox=showCheckbox;
        this.showOnline=showOnline;
        this.countText = countText;
        this.selectedKeys = selectedKeys;
        this.disabledKeys = disabledKeys;
        // The label is set up front only when a filter is present; otherwise it first changes on a
        // check tap. Three checked rows show the ensure text followed by (3); none shows it padded
        // with three spaces.
        if(!TextUtils.isEmpty(filter)&&countText!=null) {
            List<Row> checkedItems = TreeHelper.getCheckedRows(selectedKeys, disabledKeys);
            if(checkedItems.size() > 0){
                countText.setText(context.getString(R.string.ensure) + "(" + checkedItems.size() + ")");
            } else {
                countText.setText(context.getString(R.string.ensure) + "   ");
            }
        }
    }

    /**
     * Sets the expanded state of every node that has children to flag, then reflattens so the list
     * shows or hides their children.
     */
    public void setAllChecked(boolean flag) {
        for (int i = 0; i < allNodes.size(); i++) {
            if(!allNodes.get(i).hasNoChildren()){
                allNodes.get(i).setExpandedState(flag);
            }
        }
        visibleNodes = TreeHelper.flattenTree(allNodes);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the whole tree from new rows, using the map-aware builder only when the base class
     * holds a map, and stores TreeHelper.countTotal in Shared.currentIndex before reflattening.
     */
    public void reloadTree(List<Row> data, String filter) {
        if(filterMap==null){
            this.allNodes = TreeHelper.buildTreeDatas(data, keys, filter, true);
        }else {

            this.allNodes = TreeHelper.buildTreeData(data, keys, filterMap, filter, true);
        }
        Shared.currentIndex = TreeHelper.countTotal();
        visibleNodes = TreeHelper.flattenTree(allNodes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getTreeListViewNodeView(final Node node, final int position, View convertView,ViewGroup viewGroup) {
        final TreeItemHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(com.example.netvmeet.R.layout.activity_tree_item_clouds,viewGroup,false);

            vh=new TreeItemHolder();
            vh.iconView = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
            vh.imageMark=(ImageView) convertView.findViewById(R.id.my_image);
            vh.avatarView = (ImageView) convertView.findViewById(R.id.id_treenode_avatar);
            vh.labelView = (TextView) convertView.findViewById(R.id.id_treenode_label);
            vh.selectView = (ImageView) convertView.findViewById(R.id.id_treenode_sel);
            if(!showCheckbox) {
                // Invisible, not gone: the checkbox keeps its space so labels stay aligned.
                vh.selectView.setVisibility(View.INVISIBLE);
            }

            convertView.setTag(vh);
        } else {

            vh=(TreeItemHolder) convertView.getTag();

        }
        // Resets the mark, background and avatar first, since a recycled view may still show
        // another node's state.
        vh.imageMark.setVisibility(View.GONE);
        convertView.setBackgroundResource(R.color.clouds_bac);
        vh.avatarView.setImageResource(R.drawable.tree_def);
        if (node.hasNoChildren()) {
            convertView.setBackgroundColor(Color.WHITE);
            vh.imageMark.setVisibility(View.VISIBLE);
            // The last row in the list gets no mark.
            if (position == getCount() - 1) {
                vh.imageMark.setVisibility(View.GONE);

            }

            vh.iconView.setVisibility(View.GONE);
            String rowId=node.getRow().getValue("rowid1");
            // A status of "1" or "2" in statusMap for this rowid1 adds the online suffix; anything
            // else, or no entry, shows the plain name.
            if(showOnline){
                String online = MyApplication.statusMap.get(rowId);
                if("2".equals(online) || "1".equals(online)){
                    vh.labelView.setText(node.getName() + " [在线]");
                }else {
                    vh.labelView.setText(node.getName());
                }
            }else {
                vh.labelView.setText(node.getName());
            }
            ImageShowHelper.ShowHead(context5, rowId, vh.avatarView);
        } else {
            // Branch rows show the node icon and the child count from getSum, so a branch named
            // Sales with sum 12 reads Sales(12).
            vh.avatarView.setTag(node.getId());
            vh.avatarView.setImageResource(R.drawable.tree_def);
            convertView.setBackgroundResource(R.color.default_bg);
            vh.imageMark.setVisibility(View.GONE);
            vh.iconView.setVisibility(View.VISIBLE);
            vh.iconView.setImageResource(node.getIcon());

            vh.labelView.setText(node.getName()+"("+node.getSum()+")");

        }
        // Re-enables the icon on each bind, because updateCheckIcon disables it for listed rows
        // and the view may be reused.
        vh.selectView.setEnabled(true);
        vh.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this node and recounts through TreeHelper.getCheckedRows with the same
                // key strings, so the label matches the rows that call returns.
                boolean flag=node.isSelected();
                node.setSelected(!flag);
                List<Row> checkedItems = TreeHelper.getCheckedRows(selectedKeys, disabledKeys);
                if(countText != null) {
                    if(checkedItems.size() > 0){
                        countText.setText(context5.getString(R.string.ensure) + "(" + checkedItems.size() + ")");
                    } else {
                        countText.setText(context5.getString(R.string.ensure) + "   ");
                    }
                }
                notifyDataSetChanged();
            }
        });
        updateCheckIcon(node, vh.selectView);
        return convertView;
    }

    //更新图标
    private void updateCheckIcon(Node node, ImageView mimageView) {
        // Rules apply in order, later ones winning: the node's own flag picks the icon, a
        // treeSelct of "1" on a leaf forces it checked, and a rowid1 listed in the key strings
        // overrides both with the locked icon, clears the node and writes treeSelct back to "0".
        if (node.isSelected()) {
            mimageView.setImageResource(R.drawable.abb);
        } else {
            mimageView.setImageResource(R.drawable.ab);
        }
        if(node.isLeaf()) {
            Row row = node.getRow();
            String rowid = row.getValue("rowid1");
            if("1".equals(row.getValue("treeSelct")) && !node.isSelected()) {
                mimageView.setImageResource(R.drawable.abb);
                node.setSelected(true);
            }
            // Only a whole id in the key strings matches: rowid 12 does not match a string holding
            // 112.
            if (TreeHelper.isListed(disabledKeys, rowid) || TreeHelper.isListed(selectedKeys, rowid)) {
                mimageView.setImageResource(R.drawable.abbb);
                mimageView.setEnabled(false);
                node.setSelected(false);
                row.setValue("treeSelct", "0");
            }
        }
    }



    private class TreeItemHolder {
        ImageView iconView;
        ImageView imageMark;
        ImageView avatarView;
        TextView labelView;
        ImageView selectView;
    }

}
