/*
 * Renders each visible tree node as a list row whose select icon flips the node's selection and
 * keeps MyApplication.rowList and the confirm-button count in step. The six shorter constructors
 * all funnel into the full one. That constructor hands the rows and filters to
 * QuickTreeListViewAdapter, which builds allNodes and visibleNodes, and then labels the confirm
 * button. bindNodeView fills a recycled row as either a leaf (head image, optional online tag) or
 * a branch (icon plus sum), and wires the select click. It ends with updateIcons, which can itself
 * change a node's selection from the row's treeSelct value and from the locked and selected id
 * strings.
 */
package com.example.netvmeet.quickapplication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.quickapplication.activity.QuickTreeHelper2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickTreeAdapter extends QuickTreeListViewAdapter {

	private Context mContext;
	/**
	 * When false, the select icon is made invisible in each newly inflated row; nothing here ever
	 * makes it visible again.
	 */
	private boolean selectable = true;
	/**
	 * When true, a leaf label gets an online marker if MyApplication.statusMap holds "1" or "2"
	 * for the row's rowid1.
	 */
	private boolean showOnlineStatus = false;
	/**
	 * May be null; both places that set its text check for null first.
	 */
	private TextView confirmButton;
	/**
	 * Id string handed to QuickTreeHelper2.getSelectedRows and isChecked. A leaf whose rowid1 is
	 * found here is drawn disabled and unselected.
	 */
	private String selectedIds = "";

	private String tag = "SimpleNewTreeAdapter";
	/**
	 * Second id string, used the same way as selectedIds by both helper calls.
	 */
	private String lockedIds = "";

	/**
	 * Full constructor that the others delegate to. The confirm label is set only when str is
	 * non-empty and the button exists; otherwise the button text is left untouched. The count
	 * comes from getSelectedRows over the two id strings, e.g. three matching rows give the ensure
	 * text followed by "(3)".
	 */
	public QuickTreeAdapter(ListView mTree, Context context,
			List<Row> datas, String[] id_treeName,
			HashMap<String, ArrayList<String>> filteringHash,
			boolean isSelectable,
			boolean _showOnlineStatus,TextView confirmButton,String str,
			String selectedIds,
			String lockedIds) {
		// The superclass builds the tree and installs the ListView click listener before any field
		// of this class is assigned.
		super(mTree, context, datas, id_treeName, filteringHash, str);
		this.mContext = context;
		selectable = isSelectable;
		showOnlineStatus = _showOnlineStatus;
		this.confirmButton = confirmButton;
		this.selectedIds = selectedIds;
		this.lockedIds = lockedIds;
		if (!TextUtils.isEmpty(str) && null != confirmButton) {
			List list = QuickTreeHelper2.getSelectedRows(selectedIds,
					lockedIds);
			if (list.size() > 0) {
				confirmButton.setText(context.getString(R.string.ensure) + "("
						+ list.size() + ")");
			} else {
				confirmButton.setText(context.getString(R.string.ensure) + "   ");
			}
		}
	}

	/**
	 * No filter map, online status off and no search string, so the confirm label is not touched
	 * during construction.
	 */
	public QuickTreeAdapter(ListView mTree, Context context, List<Row> datas, String[] id_treeName,
			TextView confirmButton, boolean isSelectable,
			String selectedIds,
			String lockedIds) {
		this(mTree, context, datas, id_treeName,null, isSelectable, false,confirmButton,null,selectedIds,lockedIds);
	}

	/**
	 * Same as the previous constructor but with a filter map, which makes the superclass use the
	 * map-based buildTree overload.
	 */
	public QuickTreeAdapter(ListView mTree, Context context,
			List<Row> datas, String[] id_treeName,TextView confirmButton,
			HashMap<String, ArrayList<String>> filteringHash,
			boolean isSelectable,
			String selectedIds, String lockedIds) {
		this(mTree, context, datas,
				id_treeName, filteringHash, isSelectable,false,confirmButton,null,
				selectedIds,
				lockedIds);
	}

	/**
	 * Empty selected and locked strings, and no search string, so the confirm label is not set
	 * here.
	 */
	public QuickTreeAdapter(ListView mTree, Context context,
			List<Row> datas, String[] id_treeName,TextView confirmButton,
			boolean isSelectable, boolean _showOnlineStatus) {
		this(mTree, context, datas, id_treeName,
				null, isSelectable, _showOnlineStatus,confirmButton,null,"","");
	}
	
	/**
	 * Always selectable. str serves both as the superclass search string and as the trigger for
	 * labelling the confirm button.
	 */
	public QuickTreeAdapter(ListView mTree, Context context,
			List<Row> datas, String[] id_treeName,TextView confirmButton,
			String str,
			String selectedIds, String lockedIds) {
		this(mTree, context, datas,
				id_treeName,null, true, false,confirmButton,str,
				selectedIds,
				lockedIds);
	}
	
	public QuickTreeAdapter(ListView mTree, Context context,
			List<Row> datas, String[] id_treeName,TextView confirmButton,
			HashMap<String, ArrayList<String>> filteringHash,
			boolean isSelectable, boolean _showOnlineStatus) {
		this(mTree, context, datas, id_treeName, filteringHash,
				isSelectable, _showOnlineStatus,confirmButton,null,"","");
	}
	
	/**
	 * Selectable with online status off; a non-empty str also labels the confirm button.
	 */
	public QuickTreeAdapter(ListView mTree, Context context,
			List<Row> datas, String[] id_treeName,TextView confirmButton,
			HashMap<String, ArrayList<String>> filteringHash,
			String str) {
		this(mTree, context, datas, id_treeName,filteringHash,true,false,confirmButton,str,"","");
	}

	/**
	 * Expands (true) or collapses (false) every node that has children and leaves selection alone.
	 * The visible list is then re-flattened so the ListView shows the new shape.
	 */
	public void setAllChecked(boolean isChecked) {
		for (int i = 0; i < allNodes.size(); i++) {
			Node bean = allNodes.get(i);
			if (!bean.hasNoChildren()) {
				bean.setExpandedState(isChecked);
			}
		}
		visibleNodes = QuickTreeHelper2.flattenTree(allNodes);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tree with the non-map buildTree overload and passes true as the last flag,
	 * where construction passes false. Shared.currentIndex is read from the helper right after the
	 * build, the same way the constructor does it.
	 */
	public void updateData(List<Row> datas, String filter) {
		allNodes = QuickTreeHelper2.buildTree(datas, columns, filter, true);
		Shared.currentIndex = QuickTreeHelper2.getTotalCount();
		visibleNodes = QuickTreeHelper2.flattenTree(allNodes);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	/**
	 * Reuses convertView through the ViewHolder2 tag when one is given. It resets the parts that
	 * differ between leaves and branches, then fills them by node kind.
	 */
	@Override
	public View bindNodeView(final Node node, int pos, View convertView,
			ViewGroup parent) {
		ViewHolder2 holder2 = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_tree_item_clouds,
					parent, false);
			holder2 = new ViewHolder2();
			holder2.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			holder2.tip = (ImageView) convertView.findViewById(R.id.my_image);
			holder2.head = (ImageView) convertView.findViewById(R.id.id_treenode_avatar);
			holder2.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			holder2.sel = (ImageView) convertView.findViewById(R.id.id_treenode_sel);
			if (!selectable) {
				holder2.sel.setVisibility(View.INVISIBLE);
			}
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}

		// A recycled view may have shown the other node kind, so the tip, background and head
		// image are reset before either branch runs.
		holder2.tip.setVisibility(View.GONE);
		convertView.setBackgroundResource(R.color.clouds_bac);
		holder2.head.setImageResource(R.drawable.tree_def);
		
		if (node.hasNoChildren()) {
			convertView.setBackgroundColor(Color.WHITE);
			holder2.tip.setVisibility(View.VISIBLE);
			// The last visible position gets no tip, e.g. with 10 visible nodes, pos 9 hides it.
			if (pos == getCount() - 1) {
				holder2.tip.setVisibility(View.GONE);
			}
			holder2.icon.setVisibility(View.GONE);
			String rowId = node.getRow().getValue("rowid1");

			if (showOnlineStatus) {
				// statusMap may have no entry for this id; a null value fails both equals checks,
				// so the plain name is shown.
				String onLine = MyApplication.statusMap.get(rowId);
				if (("2".equals(onLine)) || ("1".equals(onLine))) {
					holder2.label.setText(node.getName() + " [在线]");
				} else {
					holder2.label.setText(node.getName());
				}
			} else {
				holder2.label.setText(node.getName());
			}
			ImageShowHelper.ShowHead(mContext, rowId, holder2.head);

		} else {
			// Branches tag the head view with the node id and label with name and sum, e.g. a sum
			// of 12 gives "name(12)".
			holder2.head.setTag(node.getId());
			holder2.head.setImageResource(R.drawable.tree_def);
			convertView.setBackgroundResource(R.color.default_bg);
			holder2.tip.setVisibility(View.GONE);
			holder2.icon.setVisibility(View.VISIBLE);
			holder2.icon.setImageResource(node.getIcon());
			holder2.label.setText(node.getName() + "(" + node.getSum() + ")");
		}

		// Re-enabled on every bind because updateIcons disables it for locked or selected ids, and
		// a recycled view would otherwise stay disabled.
		holder2.sel.setEnabled(true);
		// A new listener is made on each bind, so the click always acts on the node this view
		// currently shows.
		holder2.sel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only leaves move their Row into or out of MyApplication.rowList, and that choice
				// reads the selection before it is flipped below. A branch just flips its own
				// flag.
				if (node.isLeaf()) {
					if (!node.isSelected()) {
						MyApplication.rowList.add(node.getRow());
					} else {
						if (MyApplication.rowList.contains(node.getRow())) {
							MyApplication.rowList.remove(node.getRow());
						}
					}
				}
				node.setSelected(!node.isSelected());
				// The count shown comes from the helper over the two id strings, not from the size
				// of rowList.
				List selectedRows = QuickTreeHelper2.getSelectedRows(selectedIds,lockedIds);
				if(null != confirmButton){
					if(selectedRows.size() >0){
						confirmButton.setText(mContext.getString(R.string.ensure) +"(" + selectedRows.size() + ")");
					}else{
						confirmButton.setText(mContext.getString(R.string.ensure) +"   ");
					}
				}
				// Redrawing runs updateIcons again, so the icon follows the new selection.
				notifyDataSetChanged();
			}
		});

		updateIcons(node, holder2.sel);
		
		return convertView;
	}

	/**
	 * Bind-time rules, applied in order. treeSelct "1" forces a leaf selected. A rowid found in
	 * lockedIds or selectedIds then wins: grey icon, disabled, deselected, and treeSelct reset to
	 * "0". The match is on whole ids within the id string. This method changes node and row state,
	 * not just the icon.
	 */
	private void updateIcons(Node node, ImageView sel) {
		// The base icon reflects the node's own flag; the leaf rules below may replace it.
		if (node.isSelected()) {
			sel.setImageResource(R.drawable.abb);
		} else {
			sel.setImageResource(R.drawable.ab);
		}

		if (node.isLeaf()) {
			Row row = node.getRow();
			String rowid = row.getValue("rowid1");
			String treeSelect = row.getValue("treeSelct");

			if ("1".equals(treeSelect) && !node.isSelected()) {// 被选中
				sel.setImageResource(R.drawable.abb);
				node.setSelected(true);
			}

			if (QuickTreeHelper2.isChecked(lockedIds, rowid) || QuickTreeHelper2.isChecked(selectedIds, rowid)) { //被锁定 或者被选择
				sel.setImageResource(R.drawable.abbb);
				sel.setEnabled(false);
				node.setSelected(false);
				// Writing "0" stops the treeSelct rule from forcing this row selected on later
				// binds.
				row.setValue("treeSelct", "0");
			}
		}
	}

	/**
	 * Child views cached in the row's tag so that rebinding skips findViewById.
	 */
	private class ViewHolder2 {
		ImageView icon;
		ImageView tip;
		ImageView head;
		TextView label;
		ImageView sel;
	}

}
