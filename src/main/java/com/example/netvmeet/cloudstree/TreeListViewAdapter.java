/*
 * Base list adapter that builds a contact tree through TreeHelper when constructed, keeps the
 * flattened visible nodes, and expands or collapses group rows when they are tapped. Subclasses
 * supply each row's view through getTreeListViewNodeView, and getView then indents it by depth.
 * The constructor also stores the placed-row total in Shared.currentIndex and installs the
 * ListView's item click listener, which first toggles the node and then notifies any
 * NodeClickListener.
 */
package com.example.netvmeet.cloudstree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 树型结构适配器类
 */
public abstract class TreeListViewAdapter extends BaseAdapter {
    /**
     * The key-to-allowed-values map; null when the tree is built without a value filter.
     */
    protected HashMap filterMap;	//哈希表
    protected String[] keys;	//key数组
    /**
     * allNodes holds every node of the build; visibleNodes holds those reachable through expanded
     * parents, in display order, and list positions index into it.
     */
    protected List<Node> allNodes;	//所有的node
    protected List<Node> visibleNodes;
    protected Context context;
    protected LayoutInflater inflater;
    private NodeClickListener clickListener;

    public interface NodeClickListener {
        void onClick(Node node, int position);
    }

    public void setOnNodeClickListener(NodeClickListener listener) {
        clickListener = listener;
    }

    /**
     * @param allRows 全部联系人
     * @param selectKeys key数组
     */
    public TreeListViewAdapter(ListView view, Context context, List<Row> allRows, String[] selectKeys) {
        this(view, context, allRows, selectKeys, null, null);
    }

    public TreeListViewAdapter(ListView view, Context context, List<Row> allRows, String[] selectKeys, HashMap<String, ArrayList<String>> selectedKeyValueStrings) {
        this(view, context, allRows, selectKeys, selectedKeyValueStrings, null);
    }

    public TreeListViewAdapter(ListView view, Context context, List<Row> allRows, String[] selectKeys, String items) {
        this(view, context, allRows, selectKeys, null, items);
    }

    /**
     * 构建树并设置列表点击事件
     */
    public TreeListViewAdapter(ListView view, Context context, List<Row> allRows, String[] selectKeys, HashMap<String, ArrayList<String>> selectedKeyValueStrings, String items) {
        this.context = context;
        this.keys = selectKeys;

        this.filterMap = selectedKeyValueStrings;

        // Without a value map the unfiltered builder is used; neither call is a search build, so
        // both refresh TreeHelper's lastNodes.
        if(selectedKeyValueStrings == null){
            this.allNodes = TreeHelper.buildTreeDatas(allRows,selectKeys,items,false);
        }else{
            this.allNodes = TreeHelper.buildTreeData(allRows, selectKeys, selectedKeyValueStrings, items,false);
        }

        // Must follow the build, because countTotal and flattenTree read the mRootNodes that the
        // build just set.
        Shared.currentIndex = TreeHelper.countTotal();
        visibleNodes = TreeHelper.flattenTree(allNodes);

        inflater = LayoutInflater.from(context);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The toggle runs first; the clicked node keeps its position because expanding or
                // collapsing only changes the rows below it, so visibleNodes.get(arg2) is still
                // that node.
                toggleNode(arg2);//展开或收起节点
                if (clickListener != null) {
                    clickListener.onClick(visibleNodes.get(arg2), arg2);
                }
            }
        });
    }

    /**
     * 点击树节点
     * @param position 那一个节点位置
     */
    public void toggleNode(int position) {
        // Leaves have nothing to expand and return early; for a group, the expanded flag is
        // flipped and the visible list is rebuilt from the roots, so the expanded state of every
        // other node is kept.
        Node n = visibleNodes.get(position);//获取节点
        if (n == null || n.isLeaf())//如果这个节点是一个最小的单位，则退出
            return;
        //对节点的收起和展开赋值
        n.setExpanded(!n.isExpanded());
        //重新展开整个树
        visibleNodes = TreeHelper.flattenTree(allNodes);
        //刷新列表
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Node node = visibleNodes.get(position);
        View view = getTreeListViewNodeView(node, position,
                convertView, parent);
        // Level 1 gets no indent and each deeper level 40 px more, so a level-3 leaf is indented
        // 80 px; every row view needs a my_linear child.
        view.findViewById(R.id.my_linear).setPadding((node.getLevel() - 1) * 40, 0, 0, 0);
        return view;
    }

    public abstract View getTreeListViewNodeView(Node node, int position,
                                                 View convertView, ViewGroup parent);
}
