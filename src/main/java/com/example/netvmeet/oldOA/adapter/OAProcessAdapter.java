/*
 * Renders the steps of a process as a vertical timeline. Each row shows a user name, content text
 * and a formatted time beside a default round avatar, with dashed connectors above and below. The
 * dashes at the two ends are hidden by position, so the line runs only between neighbouring items.
 */
package com.example.netvmeet.oldOA.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.views.VerticalDashView;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class OAProcessAdapter extends BaseAdapter
{
    /**
     * Holds the holder of the item being bound; getView reassigns it on every call.
     */
    private ProcessViewHolder holder;

    private Activity activity;

    private ArrayList<Row> rows;

    public OAProcessAdapter(Activity activity, ArrayList<Row> rows)
    {
        this.activity = activity;
        this.rows = rows;
    }

    @Override
    public int getCount()
    {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_oa_process_item_old, null);
            holder = new ProcessViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.process_content_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.process_time);
            holder.usernameText = (TextView) convertView.findViewById(R.id.process_username);
            holder.avatar = (ImageView) convertView.findViewById(R.id.process_touxiang);
            holder.topDash = (VerticalDashView)convertView.findViewById(R.id.dash_top);
            holder.bottomDash = (VerticalDashView)convertView.findViewById(R.id.dash_bottom);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ProcessViewHolder) convertView.getTag();
        }

        Row row = getRow(position);

        // Every item gets the same default avatar; no per-user image is loaded here.
        Drawable backDrawable = ImageShowHelper.getDefaultHeadCircleDrawable(parent.getContext(), false);
        holder.avatar.setBackground(backDrawable);

        holder.usernameText.setText(row.getValue("userName"));
        holder.contentText.setText(row.getValue("content"));
        holder.timeText.setText(DateTool.formatTime(row.getValue("datetime")));
        
        // The top connector is hidden on the first item and the bottom one on the last, so a
        // single row hides both. INVISIBLE rather than GONE keeps the space, so items stay
        // aligned.
        if(position == 0)
        {
            holder.topDash.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.topDash.setVisibility(View.VISIBLE);
        }
        
        // getCount is read again here, so once the list changes and the adapter is notified, the
        // new last item hides its lower dash.
        if(position == getCount() - 1)
        {
            holder.bottomDash.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.bottomDash.setVisibility(View.VISIBLE);
        }
        
        return convertView;

    }

    private class ProcessViewHolder
    {
        TextView contentText; // 内容

        TextView timeText; // 日期

        TextView usernameText; // 用户名

        ImageView avatar; // 头像

        VerticalDashView topDash;
        
        VerticalDashView bottomDash;
    }
}
