/*
 * Lists stored phrases, showing the content value of each row in a single text view. The tapped
 * row goes to a RowSelectListener, which is read at tap time. Item views are recycled through a
 * CommentViewHolder kept as the view tag.
 */
package com.example.netvmeet.oldOA.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * 选择常用语adapter
 */
public class OACommentWordsAdapter extends BaseAdapter
{
    private Context context;

    private ArrayList<Row> rows;

    private RowSelectListener listener;

    public OACommentWordsAdapter(Context context, ArrayList<Row> rows)
    {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount()
    {
        // A null list is treated as empty.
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
        CommentViewHolder holder;
        final Row row;

        if (convertView == null)
        {
            holder = new CommentViewHolder();
            // Inflating against the parent without attaching it lets the item take its layout
            // parameters from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_hotword_item, parent, false);
            holder.contentText = (TextView) convertView.findViewById(R.id.car_hotword_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CommentViewHolder) convertView.getTag();
        }

        row = getRow(position);
        holder.contentText.setText(row.getValue("content"));

        // The listener is rebound on each call so a recycled view stays tied to the row now at
        // this position; with no listener set, a tap does nothing.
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

    private class CommentViewHolder
    {
        TextView contentText; // 选择的常用语内容
    }

}
