/*
 * Draws each visible row of the expandable tree kept by OldKeyIndexBaseAdapter, which passes the
 * node and recycles the row views. Leaves get a plain avatar, the bare name, no indent and one
 * background color. Nodes with children show the name with getSum in parentheses and get a second
 * background. They are indented by depth and show an expanded or collapsed arrow.
 */
package com.example.netvmeet.BIDemo.mapPoint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class OldKeyIndexAdapter extends OldKeyIndexBaseAdapter {
	public OldKeyIndexAdapter(ListView listView, Context context, List<Row> rows, String[] key) {
		super(listView, context, rows, key);
	}

	/**
	 * Both view-type overrides only delegate, and the base class inherits BaseAdapter's defaults.
	 * Every row is therefore one view type, and any recycled row may come back for a leaf or a
	 * parent.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public View getNodeView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_oldkeyindex_tree, parent, false);
			holder = new ViewHolder2();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.container = (LinearLayout) convertView.findViewById(R.id.keyindex_listview_item_linear);
			holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_isopen);
			holder.avatar = (ImageView) convertView.findViewById(R.id.id_treenode_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		// Rows are recycled across leaves and parents, so the arrow is hidden first. Only nodes
		// with children turn it back on below.
		holder.expandIcon.setVisibility(View.INVISIBLE);

		if (node.hasNoChildren()) {
			holder.avatar.setImageResource(R.drawable.defaulthead);
			holder.nameText.setText(node.getName());
			holder.container.setBackgroundResource(R.color.listviewBac_false);
			// Leaves get zero padding whatever their level, so they are never indented.
			convertView.setPadding(0, 0, 0, 0);
		} else {
			holder.avatar.setImageResource(R.drawable.tree_def);
			holder.nameText.setText(node.getName() + " (" + node.getSum() + ")");
			// The indent is 40 px per level past the first. Level 1 gets 0, level 2 gets 40 and
			// level 3 gets 80.
			convertView.setPadding(40 * (node.getLevel() - 1), 0, 0, 0);
			holder.container.setBackgroundResource(R.color.listview_huanbao_parentNode);
		}

		if (node.getChildren().size() > 0) {
			holder.expandIcon.setVisibility(View.VISIBLE);
			// The expanded flag picks the arrow image. OldKeyIndexBaseAdapter.toggleNode flips
			// this flag on click and redraws.
			if (node.isExpanded()) {
				holder.expandIcon.setImageResource(R.drawable.tree_ex);
			} else {
				holder.expandIcon.setImageResource(R.drawable.tree_ec);
			}
		}

		return convertView;
	}

	private class ViewHolder2 {
		TextView nameText;
		ImageView expandIcon;
		ImageView avatar;
		LinearLayout container;
	}
}
