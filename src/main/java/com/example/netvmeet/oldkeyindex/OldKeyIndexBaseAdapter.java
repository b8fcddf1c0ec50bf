/*
 * Base class for tree-shaped ListView adapters. The constructor builds a node tree from the rows
 * and a condition array with TreeHelper, flattens it into visibleNodes and takes over the
 * ListView's item clicks. A click first toggles the node, rebuilds visibleNodes and refreshes the
 * list, then passes the node to the optional OnNodeClickListener. Subclasses only draw one node in
 * createItemView.
 */
package com.example.netvmeet.oldkeyindex;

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

public abstract class OldKeyIndexBaseAdapter extends BaseAdapter {
	protected List<Node> rootNodes;// 根节点，所有节点
	protected List<Node> visibleNodes;// 可见的节点
	protected LayoutInflater inflater;// 转换器

	public abstract View createItemView(Node node, int position,
			View convertView, ViewGroup parent);// 抽象方法 ，由子类创建View

	private OnNodeClickListener itemClickListener;

	public interface OnNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setItemClickListener(OnNodeClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public OldKeyIndexBaseAdapter(ListView listView, Context context,
			List<Row> datas, String[] condition) {
		rootNodes = TreeHelper.buildTree(datas, condition);
		visibleNodes = TreeHelper.flattenTree(rootNodes);
		inflater = LayoutInflater.from(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener below reads visibleNodes.get(position) after toggleNode has already
				// rebuilt that list.
				toggleNode(position);// 点击节点展开关闭
				if (itemClickListener != null) {
					itemClickListener.onClick(visibleNodes.get(position),
							position);// 点击节点
				}
			}
		});
	}

	/**
	 * 展开和关闭结点
	 * 
	 * @param position
	 */
	public void toggleNode(int position) {
		Node node = visibleNodes.get(position);
		// Null entries and leaves return without a refresh, so a leaf click changes nothing here.
		if (node == null || node.hasNoChildren()) {
			return;
		} else {
			node.setExpandedState(!node.isExpanded());// 相反的状态
			// The whole tree is flattened again rather than patched, so visibleNodes is always
			// derived from rootNodes and the nodes' expanded flags.
			visibleNodes = TreeHelper.flattenTree(rootNodes);// 重新生成流式树
			notifyDataSetChanged();// 通知观察者，刷新操作
		}
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int i) {
		return visibleNodes.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids shift whenever nodes expand or collapse.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(visibleNodes.get(position), position,
				convertView, parent);
	}
}
