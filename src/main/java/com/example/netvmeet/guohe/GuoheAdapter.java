/*
 * Renders one month's income tree in a ListView, building on TreeBaseAdapter for the rows.
 * GuoheActivity calls setNodes whenever the chart moves to another month. getNodeView splits each
 * node name on "⊥" into four columns and marks root nodes and nodes that have children.
 */
package com.example.netvmeet.guohe;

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
import com.example.netvmeet.scene.keyindex.util.keyindexTreeHelp;

import java.util.List;

public class GuoheAdapter extends TreeBaseAdapter {

	public GuoheAdapter(ListView mTree, Context context, List<Node> datas) {
		super(mTree, context, datas);
	}

	/**
	 * Replaces the source nodes, recomputes the visible rows from them through
	 * keyindexTreeHelp.flattenVisible, and then refreshes the list so it shows the new month.
	 */
	public void setNodes(List<Node> nodes){
		this.sourceNodes=nodes;
		this.visibleNodes=keyindexTreeHelp.flattenVisible(this.sourceNodes);
		notifyDataSetChanged();
	}
	@Override
	public View getNodeView(Node node, int position, View view,
			ViewGroup viewGroup) {
		// A new view is inflated, with its holder stored as the tag, only when the list passes no
		// view to reuse.
		ViewHolder2 viewHolder=null;
		if(view==null){
			view=inflater.inflate(R.layout.listview_guohe_tree, viewGroup,false);
			viewHolder=new ViewHolder2();
			viewHolder.nameText=(TextView)view.findViewById(R.id.tv_name);
			viewHolder.text1=(TextView)view.findViewById(R.id.tv_1);
			viewHolder.text2=(TextView)view.findViewById(R.id.tv_2);
			viewHolder.text3=(TextView)view.findViewById(R.id.tv_3);
			viewHolder.rowLayout=(LinearLayout)view.findViewById(R.id.keyindex_listview_item_linear);
			viewHolder.expandIcon=(ImageView)view.findViewById(R.id.iv_isopen);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder2)view.getTag();
		}
	
		// The name must hold at least four "⊥"-separated fields. Field 0 is the label and fields 1
		// to 3 fill the three value columns.
		viewHolder.nameText.setText(node.getName().split("⊥")[0]);
		viewHolder.text1.setText(node.getName().split("⊥")[1]);
		viewHolder.text2.setText(node.getName().split("⊥")[2]);
		viewHolder.text3.setText(node.getName().split("⊥")[3]);
		// Views are recycled, so the background is set on every call to stop a reused row from
		// keeping the previous node's colour.
		if(node.getParent()==null){
			viewHolder.rowLayout.setBackgroundResource(R.color.listview_huanbao_parentNode);
		}else{
			viewHolder.rowLayout.setBackgroundResource(R.color.listviewBac_false);
		}
		// The icon is hidden first and then shown only for nodes with children, with its image
		// chosen by the expanded state.
		viewHolder.expandIcon.setVisibility(View.INVISIBLE);
		if (node.getChildren().size() > 0) {
			viewHolder.expandIcon.setVisibility(View.VISIBLE);
			if (node.isExpanded()) {
				viewHolder.expandIcon.setImageResource(R.drawable.tree_ex);  
				
			} else {
				viewHolder.expandIcon.setImageResource(R.drawable.tree_ec); 
			}
		}
		
		return view;
		
	}
		
	
	private class ViewHolder2{

		TextView nameText,text1,text2,text3;

		LinearLayout rowLayout;
		ImageView expandIcon;
	}
}
