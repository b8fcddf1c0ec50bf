/*
 * Keeps a tree of Node objects built from data rows and a key array, and exposes only its
 * flattened visible part to the ListView. The constructor builds the tree, flattens it and
 * installs an item click handler on the given ListView. A click toggles the node, rebuilds the
 * visible list, redraws, and then tells an optional listener. Subclasses only draw rows through
 * getNodeView.
 */
package com.example.netvmeet.BIDemo.mapPoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.cloudstree.TreeHelper;
import com.fentara.netsocket.data.Row;

import java.util.List;

public abstract class OldKeyIndexBaseAdapter extends BaseAdapter
{

	/**
	 * nodes holds the tree built once in the constructor. visibleNodes is the flat list that every
	 * adapter position indexes into, and it is rebuilt after each toggle.
	 */
	protected List<Node> nodes;
	protected List<Node> visibleNodes;
	protected LayoutInflater inflater;

	public interface OnNodeClickListener
	{
		void onClick(Node node, int position);
	}

	private OnNodeClickListener clickListener;

	public void setOnNodeClickListener(OnNodeClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public OldKeyIndexBaseAdapter(ListView listView, Context context, List<Row> data, String[] key)
	{
		nodes = TreeHelper.buildTree(data, key);
		visibleNodes = TreeHelper.flattenTree(nodes);
		inflater = LayoutInflater.from(context);
		// This handler replaces any item click listener already set on the ListView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The toggle runs first, so the listener sees the node's new expanded state. It
				// reads the node from the list that toggleNode has just rebuilt.
				toggleNode(position);
				if(clickListener != null)
				{
					clickListener.onClick(visibleNodes.get(position),position);
				}


			}
		});
	}

	public void toggleNode(int position)
	{
		Node node = visibleNodes.get(position);


		// Leaves and null entries are ignored. Only a node with children flips its state, which
		// triggers the re-flatten and notifyDataSetChanged.
		if (node!=null&&!node.hasNoChildren())
		{
			node.setExpandedState(!node.isExpanded());
			visibleNodes = TreeHelper.flattenTree(nodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each row is drawn from the node at the same position in the current visible list.
		return getNodeView(visibleNodes.get(position), position, convertView, parent);
	}

	public abstract View getNodeView(Node node, int position, View convertView, ViewGroup parent);

}
