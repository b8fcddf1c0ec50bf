/*
 * Base list adapter for the tree. It holds every node plus the flattened list of visible ones, and
 * subclasses supply each row through getNodeView. A row click toggles a folder's expansion,
 * rebuilds the visible list through CloudsTreeHelper.flattenTree, and then calls the optional
 * listener with the node now at that position. rebuildVisible is the other way to build the list:
 * it runs in the constructor and expects visibleNodes to be empty first.
 */
package com.example.netvmeet.cloudstree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * 树填充值适配
 *
 */
public abstract class CloudsTreeListViewAdapter extends BaseAdapter {
    protected Context context;
    // 存储所有可见的Node
    protected List<Node> visibleNodes;
    protected LayoutInflater inflater;
    // 存储所有的Node
    protected List<Node> rootNodes;
    /**
     * Optional; it may stay null, and row clicks still toggle expansion.
     */
    private OnNodeClickListener listener;

    public interface OnNodeClickListener {
        void onClick(Node node, int position);
    }

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    /**
     * 与ListView相关联
     */
    public CloudsTreeListViewAdapter(ListView mTree, Context context,
                                     List<Node> datas) {
        this.context = context;
        // A null list becomes empty, so rebuildVisible and getCount still work with no rows.
        if (datas == null) {// 初始化数据
            this.rootNodes = new ArrayList<Node>();
        } else {
            this.rootNodes = datas;
        }
        visibleNodes = new ArrayList<Node>();
        rebuildVisible();
        inflater = LayoutInflater.from(context);
        // 点击Item，切换展开状态
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The listener runs after the toggle, so it reads the node from the rebuilt
                // visible list.
                toggleExpand(position);
                if (listener != null)
                    listener.onClick(visibleNodes.get(position), position);
            }
        });
    }


    /**
     * 当Item点击时，展开，关闭节点
     */
    public void toggleExpand(int position) {
        Node node = visibleNodes.get(position);
        // Clicking a file changes nothing; only folders toggle, and only then is the list rebuilt.
        if (node != null)
            if (!node.isFile()) {
                node.setExpandedState(!node.isExpanded());
                // This replaces the visible list instead of appending to it, so no clear is needed
                // on this path.
                visibleNodes = CloudsTreeHelper.flattenTree(rootNodes);
                notifyDataSetChanged();
            }
    }

    @Override
    public int getCount() {
        if (visibleNodes == null) {
            return 0;
        }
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
        convertView = getNodeView(node, position, convertView, parent);
        return convertView;
    }

    /**
     * Appends to visibleNodes without clearing it, so callers other than the constructor must
     * clear the list first, as refresh does.
     */
    public void rebuildVisible() {
        // Identity set: any node listed in another node's children is left out as a root. For
        // example, with A and B where B is A's child, only A is collected here, and B is reached
        // through A.
        Set<Node> children = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
        for (Node n : rootNodes) {
            if (n.getChildren() != null)
                children.addAll(n.getChildren());
        }
        for (Node n : rootNodes) {
            if (!children.contains(n))
                collectVisible(n);
        }
        notifyDataSetChanged();
    }

    public abstract View getNodeView(Node node, int position,
                                     View convertView, ViewGroup parent);

    /**
     * 递归所有节点
     */
    public void collectVisible(Node n) {
        // A selected node is hidden, but its expanded children are still added.
        if (!n.isSelected())
            visibleNodes.add(n);
        if (!n.isExpanded()) {
            return;
        } else {
            for (Node nn : n.getChildren()) {
                collectVisible(nn);
            }
        }

    }
}
