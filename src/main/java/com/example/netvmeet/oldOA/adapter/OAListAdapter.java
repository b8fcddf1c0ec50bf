/*
 * Lists work items and passes the rowid1 value of a tapped row to a StringResultListener. Each
 * row's number, topic, formatted time and read or state marker are bound into a recycled item
 * view. getView fills the text fields and then hands the red dot and the state badge to
 * updateStateViews. That method chooses between them from the row's state and isread values.
 */
package com.example.netvmeet.oldOA.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class OAListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;

    private Activity activity;

    private ArrayList<Row> rows;

    private StringResultListener listener;

    public OAListAdapter(Activity activity, ArrayList<Row> rows)
    {
        this.activity = activity;
        this.rows = rows;
        this.inflater = LayoutInflater.from(activity);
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

    public void setListener(StringResultListener l)
    {
        this.listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_oa_item, null);
            holder = new ListViewHolder();
            holder.orderText = (TextView) convertView.findViewById(R.id.tv_ordering);
            holder.topicText = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.datetimeText = (TextView) convertView.findViewById(R.id.tv_datetime);
            holder.stateText = (TextView) convertView.findViewById(R.id.oa_item_state);
            holder.headImg = (ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image);
            holder.redPointIndicator = (MsgRedPointIndicator) convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ListViewHolder) convertView.getTag();
        }

        final Row row = getRow(position);

        // A null value, the literal text "null" and an empty string all count as missing, and each
        // shows the bracketed placeholder.
        if (row.getValue("wenhao") != null && !row.getValue("wenhao").equals("null") && row.getValue("wenhao").length() != 0)
        {
            holder.orderText.setText(row.getValue("wenhao"));
        }
        else
        {
            holder.orderText.setText("[无文号]");
        }

        holder.topicText.setText(row.getValue("zhuti"));

        String datetime = row.getValue("shijian");
        // The raw shijian value goes through DateTool.formatTime before it is displayed.
        holder.datetimeText.setText(DateTool.formatTime(datetime));
        updateStateViews(holder.redPointIndicator, holder.stateText, row.getValue("state"), row.getValue("isread"));
        
        Tool.log("EmailListAdapter----", row.getValue("isread"));
        
        // The listener is rebound on each call so a recycled view reports its current row; with no
        // listener set, the tap is only logged.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // pass the row id of the selected item
                if (listener != null)
                    listener.onStringResult(row.getValue("rowid1"));
                Log.d("OAListState", row.toString());
            }
        });

        return convertView;

    }

    /**
     * Both views start hidden so nothing from a recycled item survives, and the red dot then shows
     * whenever isRead is not "1". A state of "req" or "res" hides the dot again and shows a badge,
     * yellow with 等待中 for req and green with 办理中 for res. An empty state, or any other value,
     * leaves the badge hidden and the dot as isRead set it. For example, state "res" with isRead
     * "0" shows only the green badge.
     */
    private void updateStateViews(MsgRedPointIndicator indicator, TextView stateText, String reqOrRes, String isRead)
    {
        indicator.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);

        if (isRead.equals("1"))
        {
            indicator.setVisibility(View.GONE);
        }
        else
        {
            indicator.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(reqOrRes))
        {
            stateText.setVisibility(View.GONE);
        }
        else if ("req".equals(reqOrRes))
        {
            indicator.setVisibility(View.GONE);
            stateText.setBackgroundResource(R.drawable.oa_state_yellow_circle_corner_bg);
            stateText.setText("等待中");
            stateText.setVisibility(View.VISIBLE);
        }
        else if ("res".equals(reqOrRes))
        {
            indicator.setVisibility(View.GONE);
            stateText.setText("办理中");
            stateText.setBackgroundResource(R.drawable.oa_state_green_circle_corner_bg);
            stateText.setVisibility(View.VISIBLE);
        }

    }

    private class ListViewHolder
    {
        TextView orderText; // 文号

        TextView topicText; // 主题

        TextView datetimeText; // 日期

        TextView stateText;     //状态

        ImageView headImg; // 头像

        MsgRedPointIndicator redPointIndicator;   //红点指示器
        
    }
}
