/*
 * Shows the attachment rows of one document as a list, and reports a tapped row to a
 * RowSelectListener. Each item shows a display name, a size text and a thumbnail chosen from the
 * file name. The constructor fetches two shared tables from MyApplication and loads each one only
 * when it has no rows yet, so adapters created later reuse what an earlier one loaded. getView
 * reuses recycled item views through the AttachViewHolder stored as the view tag. The listener is
 * read at tap time, so setListener may be called after the adapter is attached.
 */
package com.example.netvmeet.oldOA.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.FileImageHelper;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.util.ArrayList;

public class OAAttachAdapter2 extends BaseAdapter
{
    /**
     * Holds the holder of the item being bound; getView reassigns it on every call, so it carries
     * no state from one item to the next.
     */
    private AttachViewHolder viewHolder;

    private Activity activity;

    private Row parentRow;

    private ArrayList<Row> rows;

    private Tbl downloadTbl;

    private Tbl attachTbl;

    private RowSelectListener listener;

    public OAAttachAdapter2(Activity activity, Row parentRow, ArrayList<Row> rows)
    {
        this.activity = activity;
        this.parentRow = parentRow;
        this.rows = rows;
        // Only an empty table is loaded, so a table already filled elsewhere is not read again; a
        // table that loads zero rows is loaded again by the next adapter.
        this.downloadTbl = MyApplication.docSet.getTable("mydocdownload");
        if (downloadTbl.rows.size() == 0)
            downloadTbl.load();
        this.attachTbl = MyApplication.oaSet.getTable("getattach");
        if (attachTbl.rows.size() == 0)
            attachTbl.load();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list shows nothing instead of failing.
        if (rows == null)
            return 0;
        return rows.size();
    }

    @Override
    public Object getItem(int i)
    {
        return getRow(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    public Row getRow(int location)
    {
        return rows.get(location);
    }

    public void setListener(RowSelectListener l)
    {
        this.listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.fragment_oa_detail_attatchment_old, null);
            viewHolder = new AttachViewHolder();
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.attachent_vpdf_size_tv);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.attachent_vpdf_name_tv);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.attachent_vpdf_img);
            viewHolder.loadingIcon = (ImageView) convertView.findViewById(R.id.iv_load);

            // The holder is kept on the view so that a recycled view skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (AttachViewHolder) convertView.getTag();
        }

        final Row row = getRow(position);

        String fileName = row.getValue("fileName");
        setDisplayName(viewHolder.nameText, fileName);
        // An empty size is shown as it is; only a non-empty value is passed to
        // FileTool.formatSizeText.
        if (TextUtils.isEmpty(row.getValue("fileSize")))
        {
            viewHolder.sizeText.setText(row.getValue("fileSize"));
        }
        else
        {
            viewHolder.sizeText.setText(FileTool.formatSizeText(row.getValue("fileSize")));
        }
       
        viewHolder.thumbnail.setImageResource(FileImageHelper.getFileThumbIcon(fileName));

        // A fresh listener is set on every bind, so a recycled view reports the row it now shows,
        // not the row it was created for.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onRowSelected(row);
                }
            }
        });
        
        return convertView;

    }

    /**
     * Every occurrence of the marker "caogao" in the name is replaced by the label 正文; other names
     * are shown unchanged.
     */
    private void setDisplayName(TextView name, String fileName)
    {
        if (fileName.contains("caogao"))
        {
            name.setText(fileName.replace("caogao", "正文"));
        }
        else
        {
            name.setText(fileName);
        }
    }

    private class AttachViewHolder
    {
        TextView nameText;

        TextView sizeText;

        ImageView thumbnail;

        ImageView loadingIcon;
    }
}
