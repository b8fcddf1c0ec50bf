/*
 * Builds each row of the cloud file tree and keeps a per-uri status string in Shared.settings up
 * to date while rows are drawn. For each row it picks an icon from the name's suffix and stores it
 * on the node, then styles folders and files differently and indents the row by level. A missing
 * status defaults to "1". A status becomes "3" once the file, or for office and PDF files a
 * converted "imgs" folder, exists under MyApplication.userDataDir. setFilter limits that office
 * check to one node, and refresh rebuilds the visible rows from the full node list.
 */
package com.example.netvmeet.cloudstree;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;

import java.io.File;
import java.util.List;

public class CloudsTreeAdapter extends CloudsTreeListViewAdapter {

    private Context context4;
    /**
     * Compared with node uri + ".vPdf" in getNodeView; a null or empty value means every office or
     * PDF row is checked.
     */
    private String filter;

    public CloudsTreeAdapter(ListView mTree, Context context,
                             List<Node> datas) {
        super(mTree, context, datas);
        this.context4 = context;
    }

    /**
     * Redrawing reruns getNodeView, which is where the filter takes effect.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    public void refresh() {
        // rebuildVisible only appends through collectVisible, so without this clear every visible
        // node would be listed twice.
        visibleNodes.clear();
        rebuildVisible();
        notifyDataSetChanged();
    }

    @Override
    public View getNodeView(final Node node, int position, View convertView,
                            ViewGroup parent) {
        ViewHolder2 holder = null;
        // Reuses recycled row views, so every property set below must be set on every path, or a
        // recycled row would keep another node's icon or colour.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_cloudstree_item, parent, false);
            holder = new ViewHolder2();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_clouds_name);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.iv_clouds_item);
            holder.expandView = (ImageView) convertView
                    .findViewById(R.id.iv_clouds_isopen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // Gives every uri a status before the equals calls below, which would throw a
        // NullPointerException on a missing entry.
        if (Shared.settings.get(node.getUri()) == null) {
            Shared.settings.put(node.getUri(), "1");
        }
        if (node.isFile()) {
            if (!Shared.settings.get(node.getUri())
                    .equals("1")) {
                if (Shared.settings.get(
                        node.getUri()).equals("2")) {
                }
            }
        }

        // Suffix checks are case-sensitive; "a.PNG" falls through to the unknown icon, and only
        // ".JPEG" is matched in upper case.
        if (node.getName().endsWith(".png")
                || node.getName().endsWith(".jpg")
                || node.getName().endsWith(".JPEG")) {
            holder.iconView.setImageResource(R.drawable.file_picture);
            // Storing the resource on the node lets other code read it through getImage without
            // matching the name again.
            node.setImage(R.drawable.file_picture);
        } else if (node.getName().endsWith(".mp3")) {
            holder.iconView.setImageResource(R.drawable.file_music);
            node.setImage(R.drawable.file_music);
        } else if (node.getName().endsWith(".mp4")) {
            holder.iconView.setImageResource(R.drawable.file_video);
            node.setImage(R.drawable.file_video);
        } else if (node.getName().endsWith(".ppt")
                || node.getName().endsWith(".pptx")) {
            holder.iconView.setImageResource(R.drawable.file_ppt);
            node.setImage(R.drawable.file_ppt);
        } else if (node.getName().endsWith(".pdf")) {
            holder.iconView.setImageResource(R.drawable.file_pdf);
            node.setImage(R.drawable.file_pdf);
        } else if (node.getName().endsWith(".doc")
                || node.getName().endsWith(".docx")) {
            holder.iconView.setImageResource(R.drawable.file_word);
            node.setImage(R.drawable.file_word);
        } else if (node.getName().endsWith(".txt")) {
            holder.iconView.setImageResource(R.drawable.file_txt);
            node.setImage(R.drawable.file_txt);
        } else if (node.getName().endsWith(".xls")
                || node.getName().endsWith(".xlsx")) {
            holder.iconView.setImageResource(R.drawable.file_xls);
            node.setImage(R.drawable.file_xls);
        } else {
            holder.iconView.setImageResource(R.drawable.file_unkown);
            node.setImage(R.drawable.file_unkown);
        }

        // Folders ignore the suffix icon chosen above; it is replaced here by an open or closed
        // folder icon.
        if (node.isFile()) {
            convertView.setBackgroundColor(Color.WHITE);
            holder.expandView.setVisibility(View.GONE);
        } else {
            // Folder rows always get the folder background and file rows always get white, so
            // recycled views never carry the wrong background.
            convertView.setBackgroundResource(R.color.clouds_bac);
            holder.expandView.setVisibility(View.VISIBLE);
            if (node.isExpanded()) {
                holder.expandView.setImageResource(R.drawable.tree_ex);
                holder.iconView.setImageResource(R.drawable.folder_open);
            } else {
                holder.expandView.setImageResource(R.drawable.tree_ec);
                holder.iconView.setImageResource(R.drawable.folder);
            }
        }

        // Office and PDF files count as state "3" once a converted folder exists. For uri
        // "a/b.doc" the path checked is userDataDir + "/a/b.doc.vPdf/imgs".
        if (node.getName().endsWith(".ppt")
                || node.getName().endsWith(".pptx")
                || node.getName().endsWith(".pdf")
                || node.getName().endsWith(".doc")
                || node.getName().endsWith(".docx")
                || node.getName().endsWith(".xlsx")
                || node.getName().endsWith(".xls")) {
            // With a filter set, only the node whose uri plus ".vPdf" equals the filter is
            // checked; every other row keeps its state.
            if (!TextUtils.isEmpty(filter)) {
                if ((node.getUri() + ".vPdf").equals(filter)) {
                    File file = new File(MyApplication.userDataDir + "/"
                            + node.getUri() + ".vPdf/" + "imgs");
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            Shared.settings.remove(node.getUri());
                            Shared.settings.put(node.getUri(),
                                    "3");

                        }
                    }
                }
            } else {
                // Without a filter, a row already at "2" is skipped, so "2" is never overwritten
                // by "3" on this path.
                if (!Shared.settings.get(node.getUri())
                        .equals("2")) {
                    File file = new File(MyApplication.userDataDir + "/"
                            + node.getUri() + ".vPdf/" + "imgs");
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            Shared.settings.remove(node.getUri());
                            Shared.settings.put(node.getUri(),
                                    "3");

                        }
                    }
                }
            }
        } else {
            // Every other row, folders included, becomes "3" when userDataDir + "/" + uri exists;
            // for example, "a/b.mp3" checks userDataDir + "/a/b.mp3".
            File file = new File(MyApplication.userDataDir + "/"
                    + node.getUri());
            if (file.exists()) {
                Shared.settings.remove(node.getUri());
                Shared.settings.put(node.getUri(),
                        "3");
            }
        }
        holder.nameView.setText(node.getName());
        // setPadding takes pixels, so each level indents by 30 px; for example, level 2 gives a
        // left padding of 60.
        int paddingLeft = 30 * node.getLevel();
        convertView.setPadding(paddingLeft, 0, 0, 0);
        return convertView;
    }

    private class ViewHolder2 {
        ImageView expandView;
        ImageView iconView;
        TextView nameView;
    }
}
