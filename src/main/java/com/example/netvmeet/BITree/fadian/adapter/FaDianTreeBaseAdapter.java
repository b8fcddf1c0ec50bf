/*
 * Base ListView adapter for a collapsible tree of Nodes built from Rows. The constructor builds
 * the full tree once, keeps a flattened list of the rows to show, and hooks item clicks on the
 * given ListView. Subclasses supply only getNodeView, and getView adds a background per level. Two
 * adapters can be linked, so an expand or collapse in one pushes the same visible list into the
 * other.
 */
package com.example.netvmeet.BITree.fadian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.netvmeet.BITree.util.BITreeHelper;
import com.example.netvmeet.cloudstree.Node;
import com.fentara.netsocket.data.Row;

import java.util.List;

public abstract class FaDianTreeBaseAdapter extends BaseAdapter {

    private OnNodeClickListener clickListener;
    /**
     * Partner adapter whose list must mirror this one's visible rows; the activity sets the link
     * in both directions.
     */
    private FaDianTreeBaseAdapter adapter;
    public void setLinkedAdapter(FaDianTreeBaseAdapter adapter){
        this.adapter=adapter;
    }
    /**
     * Replaces the shown rows from outside and redraws. The linked adapter calls this after a
     * toggle, so this adapter then displays the other adapter's Node objects.
     */
    public void setVisibleNodes(List<Node> nodes){
        visibleNodes=nodes;
        notifyDataSetChanged();
    }
    public void setOnNodeClickListener(OnNodeClickListener listener){
        this.clickListener = listener;
    }

    public interface OnNodeClickListener{
        void onClick(Node node,int position);
    }

    protected String adapterType;
    protected Context context;

    protected List<Node> allNodes;
    protected List<Node> visibleNodes;

    public FaDianTreeBaseAdapter(final String type, Context context,
                         List<Row> rows,ListView lv,int maxlevel) {
        this.context = context;
        this.adapterType =type;
        // allNodes keeps the full tree for re-flattening; visibleNodes is what getCount, getItem
        // and getView index into.
        allNodes = BITreeHelper.buildTree(rows,maxlevel);
        visibleNodes = BITreeHelper.flattenRoots(allNodes);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the name column expands or collapses on tap; a tap on a figure column only
                // reaches the listener.
                if (type.equals("Name")) {
                    toggleNode(position);
                }


                if(clickListener!=null)
                    clickListener.onClick(visibleNodes.get(position),position);
            }
        });
    }



    public void toggleNode(int position){

        Node node =visibleNodes.get(position);
        // Leaf nodes are ignored, so tapping one changes nothing and leaves the linked list
        // untouched.
        if (node!=null&& !node.hasNoChildren()) {
            node.setExpandedState(!node.isExpanded());
            visibleNodes = BITreeHelper.flattenRoots(allNodes);
            notifyDataSetChanged();
            // keep the linked list showing the same rows
            if(adapter!=null)
                adapter.setVisibleNodes(visibleNodes);
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {

        Node node = visibleNodes.get(position);
        View v=getNodeView(node,position,convertView,parent);

        // The background is set on every call because rows are recycled: level 0 gets the darkest
        // tint, level 1 a lighter one, and every deeper level white.
        if (node.getLevel() == 0) {
            v.setBackgroundColor(Color.parseColor("#edecf1"));
        } else if (node.getLevel() == 1) {
            v.setBackgroundColor(Color.parseColor("#f8f7fc"));
        } else {
            v.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return v;

    }

    public abstract View getNodeView(Node node,int position,
                                     View convertView,
                                     ViewGroup parent) ;



}
