/*
 * Base adapter that shows a tree of Node objects in a ListView as a flat list of the currently
 * visible nodes. The constructor builds that list and registers a click listener on the ListView.
 * Clicking a folder row flips its expanded state and refreshes the list before an optional
 * ItemClickListener is told. Subclasses only supply getNodeView to draw one node.
 */
package com.example.netvmeet.clouds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.netvmeet.cloudstree.CloudsTreeHelper;
import com.example.netvmeet.cloudstree.Node;

import java.util.ArrayList;
import java.util.List;

public abstract class CloudsTreeListViewAdapter extends BaseAdapter{
    
    protected Context context;
    protected List<Node> visibleNodes;
    protected List<Node> nodes;
    protected LayoutInflater inflater;
    public interface ItemClickListener {
        public void onClick(Node node,int position);
    }
    private ItemClickListener itemClickListener;
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public CloudsTreeListViewAdapter(ListView tree, Context context, List<Node> datas)
    {
        this.context = context;

        // A null data list becomes an empty one, so getCount returns 0 instead of failing.
        this.nodes = datas == null ? new ArrayList<Node>() : datas;
        visibleNodes = new ArrayList<Node>();
        rebuildVisibleNodes();
        inflater = LayoutInflater.from(context);
        // This replaces any item click listener already on the ListView. toggleNode runs before
        // the callback, so the callback receives the node found at the same position in the
        // updated list.
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleNode(position);
                if (itemClickListener != null)
                    itemClickListener.onClick(visibleNodes.get(position), position);
            }
        });
    }

    /**
     * Files and null entries are ignored. For a folder, the visible list is replaced wholesale by
     * CloudsTreeHelper.flattenTree(nodes) rather than rebuilt through addVisibleNode.
     */
    public void toggleNode(int position) {
        Node node = visibleNodes.get(position);
        if (node == null || node.isFile())
            return;
        node.setExpandedState(!node.isExpanded());
        visibleNodes = CloudsTreeHelper.flattenTree(nodes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(visibleNodes == null)
        {
            return 0;
        }
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int i) {
        return visibleNodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever a folder above a row is expanded or
        // collapsed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getNodeView(visibleNodes.get(i),i,view,viewGroup);
    }

    /**
     * This appends to visibleNodes without clearing it; a caller that needs a fresh list must
     * clear it first, as CloudsTreeAdapter.refresh does.
     */
    public void rebuildVisibleNodes()
    {
        for(Node node : nodes)
        {
            addVisibleNode(node);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Walks the tree depth-first, so a node comes before its children. A node whose isSelected is
     * true is left out, yet its children are still visited when it is expanded; a collapsed node
     * hides its whole subtree.
     */
    public  void addVisibleNode(Node node)
    {
        if(!node.isSelected())
        {
            visibleNodes.add(node);
        }
        if(!node.isExpanded()) return;
        for(Node childNode : node.getChildren())
        {
            addVisibleNode(childNode);
        }
    }
    public abstract View getNodeView(Node node, int position, View convertView, ViewGroup parent);

}
