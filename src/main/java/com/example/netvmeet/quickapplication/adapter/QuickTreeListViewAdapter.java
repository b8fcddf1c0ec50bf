/*
 * Base adapter that shows a collapsible tree as a flat ListView. The constructor builds allNodes
 * from the rows and column names, optionally with a filter map and a search string. It flattens
 * them into visibleNodes, which backs getCount, getItem and getView. Clicking a ListView row
 * toggles that node, then notifies the optional ItemClickCallback. Subclasses supply bindNodeView,
 * and getView indents its result by node level. Any change to expansion needs a re-flatten and
 * notifyDataSetChanged, as toggleNode does.
 */
package com.example.netvmeet.quickapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.quickapplication.activity.QuickTreeHelper2;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class QuickTreeListViewAdapter extends BaseAdapter {
	/**
	 * Optional; while it is null, a click only toggles the node.
	 */
	private ItemClickCallback listener;

	public void setOnNodeClickListener(ItemClickCallback callBack) {
		this.listener = callBack;
	}

	protected LayoutInflater inflater;
	protected Context context;
	/**
	 * Nodes currently shown, rebuilt by QuickTreeHelper2.flattenTree from allNodes; every ListView
	 * position indexes into this list.
	 */
	protected List<Node> visibleNodes;
	protected List<Node> allNodes;
	protected String[] columns;
	/**
	 * Raw map holding the filter. When non-null, the constructor uses the map-based buildTree
	 * overload.
	 */
	protected HashMap map;

	public QuickTreeListViewAdapter(ListView mTree, Context context,
			List<Row> datas, String[] columns) {
		this(mTree, context, datas, columns, null, null);
	}

	public QuickTreeListViewAdapter(ListView mTree, Context context,
			List<Row> datas, String[] columns,
			HashMap<String, ArrayList<String>> filteringHash) {
		this(mTree, context, datas, columns, filteringHash, null);
	}

	public QuickTreeListViewAdapter(ListView mTree, Context context,
			List<Row> datas, String[] columns, String searchString) {
		this(mTree, context, datas, columns, null, searchString);
	}

	/**
	 * Full constructor; the shorter ones pass null for the map or the search string they lack.
	 */
	public QuickTreeListViewAdapter(ListView mTree, Context context,
			List<Row> datas, String[] columns,
			HashMap<String, ArrayList<String>> filteringHash, String searchString) {
		this.context = context;
		this.columns = columns;
		this.map = filteringHash;
		if (map == null) {
			allNodes = QuickTreeHelper2.buildTree(datas, columns, searchString,
					false);
		} else {
			allNodes = QuickTreeHelper2.buildTree(datas, columns, map,
					searchString, false);
		}
		Shared.currentIndex = QuickTreeHelper2.getTotalCount();
		visibleNodes = QuickTreeHelper2.flattenTree(allNodes);
		inflater = LayoutInflater.from(context);

		// Replaces any item-click listener already on the ListView. toggleNode runs first, so the
		// callback reads visibleNodes after any re-flatten.
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toggleNode(position);
				if (listener != null) {
					listener.onClick(visibleNodes.get(position), position);
				}
			}
		});
	}

	// 打开或关闭节点
	public void toggleNode(int position) {
		// Null entries and nodes without children are ignored. A branch flips its expanded flag,
		// and the whole tree is re-flattened.
		Node node = visibleNodes.get(position);
		if (node == null || node.hasNoChildren()) {
			return;
		}
		node.setExpandedState(!node.isExpanded());
		visibleNodes = QuickTreeHelper2.flattenTree(allNodes);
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
		// The id is the position, so it changes when nodes above are expanded or collapsed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = visibleNodes.get(position);
		View view = bindNodeView(node, position, convertView, parent);
		// Every view returned by bindNodeView must contain R.id.my_linear. The indent is 40 px per
		// level past the first, e.g. level 3 gives 80 px and level 1 gives 0.
		View linearLayout = view.findViewById(R.id.my_linear);
		int level = node.getLevel();
		linearLayout.setPadding((level - 1) * 40, 0,
				0, 0);

		return view;
	}

	public abstract View bindNodeView(Node node, int position,
			View convertView, ViewGroup parent);

	/**
	 * Invoked after a row click's toggle, with the node at that position and the position itself.
	 */
	public interface ItemClickCallback {
		void onClick(Node node, int pos);
	}
}
