/*
 * Draws each visible tree node for OldKeyIndexBaseAdapter, whose getView passes the node to
 * createItemView. Row views are recycled through a view holder kept in the view's tag. Leaves and
 * branches get different icons, labels, backgrounds and indentation, and an expand arrow appears
 * only on nodes that have children.
 */
package com.example.netvmeet.oldkeyindex;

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

/**
 * @description: 重点指标关联适配器
 */
public class OldKeyIndexAdapter extends OldKeyIndexBaseAdapter {

	public OldKeyIndexAdapter(ListView _listView, Context context,
			List<Row> _allData, String[] conditon) {
		super(_listView, context, _allData, conditon);
	}

	@Override
	public View createItemView(Node node, int position, View convertView,
			ViewGroup viewGroup) {
		// Every field of a recycled view is set again on each call, so nothing from its previous
		// node carries over; expandIcon is reset to INVISIBLE first and shown again only for nodes
		// with children.
		OldKeyIndexViewHolder vh = null;
		if (convertView == null) {

			convertView = inflater
					.inflate(R.layout.listview_oldkeyindex_tree, viewGroup,
							false);
			vh = new OldKeyIndexViewHolder();
			vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			vh.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.keyindex_listview_item_linear);
			vh.expandIcon = (ImageView) convertView.findViewById(R.id.iv_isopen);
			vh.avatarView = (ImageView) convertView
					.findViewById(R.id.id_treenode_avatar);
			convertView.setTag(vh);

		} else {
			vh = (OldKeyIndexViewHolder) convertView.getTag();
		}
		vh.expandIcon.setVisibility(View.INVISIBLE);
		if (node.hasNoChildren()) {
			vh.avatarView.setImageResource(R.drawable.defaulthead);
			vh.nameText.setText(node.getName());
			vh.itemLayout.setBackgroundResource(R.color.listviewBac_false);
			// Leaves get no indentation, whatever their level.
			convertView.setPadding(0, 0, 0, 0);
		} else {
			vh.avatarView.setImageResource(R.drawable.tree_def);
			// The branch label adds getSum in parentheses, so a node named A with sum 5 reads "A
			// (5)".
			vh.nameText.setText(node.getName() + " (" + node.getSum() + ")");
			// Indentation is 40 px for each level above 1: level 1 gets 0 and level 3 gets 80.
			convertView.setPadding((node.getLevel() - 1) * 40, 0, 0, 0);
			vh.itemLayout
					.setBackgroundResource(R.color.listview_huanbao_parentNode);
		}
		if (node.getChildren().size() > 0) {
			vh.expandIcon.setVisibility(View.VISIBLE);
			if (node.isExpanded()) {
				// tree_ex marks an expanded node and tree_ec a collapsed one.
				vh.expandIcon.setImageResource(R.drawable.tree_ex);
			} else {
				vh.expandIcon.setImageResource(R.drawable.tree_ec);
			}
		}
		return convertView;
	}

	/**
	 * Holds the four child views, so findViewById runs only when a row view is first inflated.
	 */
	private class OldKeyIndexViewHolder {
		ImageView avatarView;
		ImageView expandIcon;
		TextView nameText;
		LinearLayout itemLayout;
	}

	@Override
	public int getItemViewType(int position) {

		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

}
