/*
 * Draws the nodes of a document tree and keeps a download record for each file in the
 * "mydocdownload" table of MyApplication.docSet. When a file node is drawn, getNodeView adds a
 * record with downloadstate "1" for an unseen uri, or resets the record if the node's fileTime has
 * changed, and saves the table. Drawing a row can therefore write to storage. The record's state
 * then chooses the loading icon, while folders show open or closed icons and an expand arrow.
 * refresh rebuilds the visible list through the parent's rebuildVisibleNodes and redraws it.
 */
package com.example.netvmeet.oversea;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.clouds.adapter.CloudsTreeListViewAdapter;
import com.example.netvmeet.clouds.helper.FileImgHelper;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.List;

public class CloudsTreeAdapter extends CloudsTreeListViewAdapter{
	private Context context7;
	private Tbl downloadTable;
	 /**
	  * Returns the adapter's live visibleNodes list itself, not a copy.
	  */
	 public List<Node> getNodes() {
		return visibleNodes;
	}
	public CloudsTreeAdapter(ListView _treeView, Context context, List<Node> _datas) {
		super(_treeView, context, _datas);
		this.context7=context;
		downloadTable=MyApplication.docSet.getTable("mydocdownload");
	}
	/**
	 * Clears the current visible list, has the parent class rebuild it, then tells the ListView to
	 * redraw.
	 */
	public void refresh(){
		visibleNodes.clear();
		rebuildVisibleNodes();
		notifyDataSetChanged();
	}
    @Override
    public View getNodeView(Node node, int position, View convertView, ViewGroup viewGroup) {
    	CloudsTreeViewHolder vh = null;
    	if(convertView==null){
    		convertView=inflater.inflate(R.layout.activity_cloudstree_item, null);
    		vh=new CloudsTreeViewHolder();
    		vh.nameText=(TextView)convertView.findViewById(R.id.tv_clouds_name);
    		vh.iconView=(ImageView)convertView.findViewById(R.id.iv_clouds_item);
    		vh.expandIcon=(ImageView)convertView.findViewById(R.id.iv_clouds_isopen);
    		vh.loadingIcon=(ImageView)convertView.findViewById(R.id.iv_load);
    		convertView.setTag(vh);
    	}else{
    		vh=(CloudsTreeViewHolder)convertView.getTag();
    	}
    	// This block must stay ahead of the lookups below, which read downloadstate from rowMap by
    	// the node's uri with no null check.
    	if(node.isFile()){
    		if(!downloadTable.rowMap.containsKey(node.getUri())){
				// A new uri is stored with its fileTime and state "1", and the table is saved at
				// once.
				Row row=new Row();
				row.setValue("rowid1",node.getUri());
				row.setValue("downloadstate","1");
				row.setValue("fileTime", node.getFileTime());
		    	downloadTable.addRow(row);
		    	downloadTable.save();
			}else{
				// If the node's fileTime differs from the stored one, the local .vPdf copy is
				// deleted and the state goes back to "1".
				if(!downloadTable.rowMap.get(node.getUri()).getValue("fileTime").equals(node.getFileTime())){
					File file1=new File(MyApplication.userDataDir+node.getUri()+".vPdf");
					if(file1.exists()){
						file1.delete();
					}
					downloadTable.rowMap.get(node.getUri()).setValue("fileTime", node.getFileTime());
					downloadTable.rowMap.get(node.getUri()).setValue("downloadstate","1");
					downloadTable.save();
				}
			}
    	}
    	// States "1", "2" and "4" each show the loading icon with its own image; any other state
    	// hides it.
    	if(node.isFile()){
			if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("1")){
				vh.loadingIcon.setVisibility(View.VISIBLE);
				vh.loadingIcon.setImageResource(R.drawable.doc_download_load);
			}else if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("2")){
				vh.loadingIcon.setVisibility(View.VISIBLE);
				vh.loadingIcon.setImageResource(R.drawable.doc_download_loading);
			}else if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("4")){
				vh.loadingIcon.setVisibility(View.VISIBLE);
				vh.loadingIcon.setImageResource(R.drawable.doc_download_update);
			}else{
				vh.loadingIcon.setVisibility(View.GONE);
			}
		}
    		// The same state test runs again, leaving the icon visible for "1", "2" and "4" and
    		// gone for any other state.
    		if(node.isFile()){
    			vh.loadingIcon.setVisibility(View.VISIBLE);
    			if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("1")){
    				vh.loadingIcon.setVisibility(View.VISIBLE);
    			}else if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("2")){
    				vh.loadingIcon.setVisibility(View.VISIBLE);
    			}else if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("4")){
    				vh.loadingIcon.setVisibility(View.VISIBLE);
    			}else{
    				vh.loadingIcon.setVisibility(View.GONE);
    			}
    		}
    		// Files get a white background and an icon chosen by FileImgHelper from the name;
    		// expandIcon is INVISIBLE, so the row keeps its space.
    		if(node.isFile()){
    			convertView.setBackgroundColor(Color.WHITE);
    			vh.expandIcon.setVisibility(View.INVISIBLE);
    			int iconId=FileImgHelper.getIconByFileName(node.getName());
				vh.iconView.setImageResource(iconId);
    		}else{
    			// Folders always show the arrow: tree_ex with folder_open when expanded, tree_ec
    			// with folder otherwise; they always hide the loading icon.
    			convertView.setBackgroundResource(R.color.clouds_bac);
    			vh.expandIcon.setVisibility(View.GONE);
    			if (node.isExpanded()) {
    				vh.expandIcon.setVisibility(View.VISIBLE);
    				vh.expandIcon.setImageResource(R.drawable.tree_ex);
    				vh.iconView.setImageResource(R.drawable.folder_open);
    			}else{
    				vh.expandIcon.setVisibility(View.VISIBLE);
    				vh.expandIcon.setImageResource(R.drawable.tree_ec);
    				vh.iconView.setImageResource(R.drawable.folder);
    			}
    			vh.loadingIcon.setVisibility(View.GONE);
			}
    		// Indentation is 30 px per level, so level 2 gets a left padding of 60, with 5 px top
    		// and bottom.
    		vh.nameText.setText(node.getName());
    		 // 此处根据Node中的level，设置当前item的padding  
            convertView.setPadding(30 * (node.getLevel()), 5, 0, 5);  
		return convertView;
    }
    
    /**
     * Caches the four child views found on inflation, stored in the row view's tag.
     */
    private class CloudsTreeViewHolder{
    	ImageView iconView;
    	ImageView expandIcon;
		TextView nameText;
		ImageView loadingIcon;
    }
}
