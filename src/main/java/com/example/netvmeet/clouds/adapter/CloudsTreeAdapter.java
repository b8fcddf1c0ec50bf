/*
 * Renders each visible node of a cloud document tree as a list row, and keeps a persisted download
 * table in step with the files it shows. Binding a file row first makes sure the file has an entry
 * in the "mydocdownload" table from MyApplication.docSet, then picks the status icon from that
 * entry's downloadstate. Folder rows get open or closed folder icons chosen by their expanded
 * state. The visible list, expansion and clicks are handled by CloudsTreeListViewAdapter, which
 * calls getNodeView for each position.
 */
package com.example.netvmeet.clouds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.clouds.helper.FileImgHelper;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.List;

public class CloudsTreeAdapter extends CloudsTreeListViewAdapter{
    
    /**
     * The same Context passed to the base class, kept in a second field; it is set once in the
     * constructor.
     */
    private Context context3;
    
    /**
     * Download-state table shared with MySharedAdapter; rows for file nodes are created and
     * updated while views are bound, so scrolling the list can write to it and save it.
     */
    private Tbl downloadTbl;
    
    public List<Node> getVisibleNodes() {
        return visibleNodes;
    }
    
    public CloudsTreeAdapter(ListView tree, Context context, List<Node> datas) {
        super(tree, context, datas);
        context3 = context;
        downloadTbl = MyApplication.docSet.getTable("mydocdownload");
    }
    
    /**
     * rebuildVisibleNodes appends without clearing, so the list is emptied first; without the
     * clear, every visible node would appear twice after a refresh.
     */
    public void refresh(){
        visibleNodes.clear();
        rebuildVisibleNodes();
        notifyDataSetChanged();
    }
    
    
    @Override
    public View getNodeView(Node node, int position, View convertView,
            ViewGroup parent) {
        

        CloudsTreeItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_cloudstree_item, null);
            holder = new CloudsTreeItemHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_clouds_name);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.iv_clouds_item);
            holder.arrow = (ImageView) convertView
                    .findViewById(R.id.iv_clouds_isopen);
            holder.loadIcon = (ImageView) convertView.findViewById(R.id.iv_load);
            
            convertView.setTag(holder);
        } else {
            holder = (CloudsTreeItemHolder) convertView.getTag();
        }
        if (node.isFile()) {
            // Register the file in the download table; a changed file time drops the local copy
            if (!downloadTbl.rowMap.containsKey(node.getUri())) {
                Row row = new Row();
                row.setValue("rowid1", node.getUri());
                row.setValue("downloadstate", "1");
                row.setValue("fileTime", node.getFileTime());
                downloadTbl.addRow(row);
                downloadTbl.save();
            } else {
                // When the stored fileTime differs from the node's, the local file at userDataDir
                // + uri + ".vPdf" is deleted and downloadstate is reset to "1", so the row shows
                // the doc_download_load icon again.
                if (!downloadTbl.rowMap.get(node.getUri()).getValue("fileTime").equals(node.getFileTime())) {
                    FileTool.deleteRecursive(new File(MyApplication.userDataDir + node.getUri() + ".vPdf"));
                    downloadTbl.rowMap.get(node.getUri()).setValue("fileTime", node.getFileTime());
                    downloadTbl.rowMap.get(node.getUri()).setValue("downloadstate", "1");
                    downloadTbl.save();
                }
            }
        }
        
        // This runs after the block above, which guarantees a row exists for every file node, so
        // the rowMap lookup cannot return null here. Only states "1", "2" and "4" show an icon;
        // any other value hides it.
        if (node.isFile()) {
            if (downloadTbl.rowMap.get(node.getUri()).getValue("downloadstate").equals("1")) {
                holder.loadIcon.setVisibility(View.VISIBLE);
                holder.loadIcon.setImageResource(R.drawable.doc_download_load);
            } else if (downloadTbl.rowMap.get(node.getUri()).getValue("downloadstate").equals("2")) {
                holder.loadIcon.setVisibility(View.VISIBLE);
                holder.loadIcon.setImageResource(R.drawable.doc_download_loading);
            } else if (downloadTbl.rowMap.get(node.getUri()).getValue("downloadstate").equals("4")) {
                holder.loadIcon.setVisibility(View.VISIBLE);
                holder.loadIcon.setImageResource(R.drawable.doc_download_update);
            } else {
                holder.loadIcon.setVisibility(View.GONE);
            }
        }
        
        
        if (node.isFile())
        {
            // Every bound property is set on both branches because convertView may be a recycled
            // row that last showed the other kind of node.
            convertView.setBackgroundColor(Color.WHITE);
            holder.arrow.setVisibility(View.INVISIBLE);
            int iconId = FileImgHelper.getIconByFileName(node.getName());
            holder.icon.setImageResource(iconId);
            
        } else {
            convertView.setBackgroundResource(R.color.clouds_bac);
            holder.arrow.setVisibility(View.GONE);
            if (node.isExpanded())
            {
                holder.arrow.setImageResource(R.drawable.tree_ex);
                holder.icon.setImageResource(R.drawable.folder_open);
            }
            else
            {
                holder.arrow.setImageResource(R.drawable.tree_ec);
                holder.icon.setImageResource(R.drawable.folder);
            }
            
            holder.loadIcon.setVisibility(View.GONE);
        }
        
        holder.nameText.setText(node.getName());
        // The indent grows by 30 px per tree level: a node at level 2 gets 60 px of left padding,
        // while top and bottom padding stay at 5 px.
        convertView.setPadding(node.getLevel() * 30, 5, 0, 5);
        return convertView;
    }

    
    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    private class CloudsTreeItemHolder {
        TextView nameText;
        ImageView icon;
        ImageView arrow, loadIcon;
    }
    
    
}
