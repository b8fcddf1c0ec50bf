/*
 * Renders each tree row by splitting the node's name on "⊥". Roots show the first two parts as
 * "name( unit )" on the parent background, and children show the third part. The last part, split
 * on "_", fills the two number columns, and an open or closed icon appears only for nodes with
 * children.
 */
package com.example.netvmeet.scene.keyindex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.scene.keyindex.adapter.TreeBaseAdapter;

import java.util.List;

public class keyIndexTreeAdapter extends TreeBaseAdapter {

	public keyIndexTreeAdapter(ListView treeView, Context context, List<Node> nodes) {
		super(treeView, context, nodes);
	}

	@Override
	public View getNodeView(Node node, int position, View convertView, ViewGroup parent) {
		KeyIndexTreeViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_keyindex_tree, parent, false);
			holder = new KeyIndexTreeViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.firstText=(TextView) convertView.findViewById(R.id.tv_1);
			holder.secondText=(TextView) convertView.findViewById(R.id.tv_2);
			holder.container = (LinearLayout) convertView.findViewById(R.id.keyindex_listview_item_linear);
			holder.openIcon = (ImageView) convertView.findViewById(R.id.iv_isopen);
			convertView.setTag(holder);
		} else {
			holder = (KeyIndexTreeViewHolder) convertView.getTag();
		}
		// The icon is reset on every call because views are recycled. Without this, a leaf reusing
		// a parent's view would keep that parent's icon.
		holder.openIcon.setVisibility(View.INVISIBLE);
		// Example: "N⊥MW⊥P⊥284.1_294.5" as a root shows "N( MW )", 284.1 and 294.5. As a child it
		// shows "P" with the same two numbers.
		String[] valueString=node.getName().split("⊥");
		String[] leftValue=valueString[valueString.length-1].split("_");
		if(node.getParent()==null){
			holder.nameText.setText(valueString[0]+"( "+valueString[1]+" )");
			holder.container.setBackgroundResource(R.color.listview_huanbao_parentNode);
		}
		else {
			holder.nameText.setText(valueString[2]);
			// Both branches set the background so that a recycled view never keeps the other
			// kind's colour.
			holder.container.setBackgroundResource(R.color.listviewBac_false);
		}
		if (node.getChildren().size() > 0) {
			holder.openIcon.setVisibility(View.VISIBLE);
			if (node.isExpanded())
				holder.openIcon.setImageResource(R.drawable.tree_ex);
			else
				holder.openIcon.setImageResource(R.drawable.tree_ec);
		}
		// The last ⊥ part must hold two values joined by "_"; otherwise leftValue[1] throws
		// ArrayIndexOutOfBoundsException.
		holder.firstText.setText(leftValue[0]);
		holder.secondText.setText(leftValue[1]);
		return convertView;
	}

	private class KeyIndexTreeViewHolder {
		TextView nameText;
		TextView firstText;
		TextView secondText;
		LinearLayout container;
		ImageView openIcon;
	}

}
