/*
 * Shows a tree of Node objects in a ListView as a flat list of the nodes now visible, leaving each
 * row's view to a subclass's getNodeView. Tapping a row toggles that node's expansion, rebuilds
 * the visible list from sourceNodes with keyindexTreeHelp.flattenVisible, refreshes, then hands
 * the tapped node to clickListener if one is set.
 */
package com.example.netvmeet.scene.keyindex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.scene.keyindex.util.keyindexTreeHelp;

import java.util.List;

public abstract class TreeBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<Node> visibleNodes; // \u6267\u884c\u8fc7\u5355\u5f00/\u5408\u6298\u9700\u8981\u5237\u65b0\u7684listview\u4e2dtree\u8282\u70b9
	protected List<Node> sourceNodes;// \u539f\u59cb\u6570\u636e
	protected ListView listView;
	private TreeNodeClickListener clickListener;

	public interface TreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public TreeBaseAdapter(final ListView treeView, Context context, List<Node> nodes) {
		super();
		this.context = context;
		this.sourceNodes = nodes;
		this.listView = treeView;
		inflater = LayoutInflater.from(context);
		visibleNodes = keyindexTreeHelp.flattenVisible(sourceNodes);
		// This replaces any item click listener the ListView already had.
		treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toggleNode(position);
				if (clickListener != null) {
					// After the toggle, visibleNodes at this position is still the tapped node,
					// because expanding or collapsing only changes entries after it.
					clickListener.onClick(visibleNodes.get(position), position);
				}
			}
		});
	}

	public void toggleNode(int position) {
		Node n = visibleNodes.get(position);
		// A node without children is left as it is, so tapping a leaf only reaches the listener.
		if (n == null || n.getChildren().size() <= 0)
			return;
		n.setExpanded(!n.isExpanded());
		// The list is rebuilt from scratch, so sourceNodes must contain every root, meaning every
		// node with no parent.
		visibleNodes = keyindexTreeHelp.flattenVisible(sourceNodes);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		return getNodeView(visibleNodes.get(position), position, convertView,
				parent);
	}

	public abstract View getNodeView(Node node, int position,
			View convertView, ViewGroup parent);

}
