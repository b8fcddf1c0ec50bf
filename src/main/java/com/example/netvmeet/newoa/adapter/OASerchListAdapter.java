/*
 * Binds search result Rows to the same item layout as the OA list, reading document number, topic
 * and time from each Row by key. A tap passes the row's rowid1 to the OnItemStringClick23 callback
 * when one is set, and logs the row. getView does not touch the state label or the unread dot, so
 * they keep the visibility given by the inflated layout. Views are cached in a ViewHolder stored
 * as the view tag.
 */
package com.example.netvmeet.newoa.adapter;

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
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.example.netvmeet.newoa.onclick.OnItemStringClick23;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class OASerchListAdapter extends BaseAdapter {

    private ArrayList<Row> rows;
    private Activity context;


    private OnItemStringClick23 onItemStringClick;
    private LayoutInflater inflater;

    public void setOnItemStringClick(OnItemStringClick23 onItemStringClick) {
        this.onItemStringClick = onItemStringClick;
    }

    public OASerchListAdapter(Activity context, ArrayList<Row> rows) {
        this.context = context;
        this.rows = rows;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // With a null parent the layout's root layout_ attributes are not applied to the
            // inflated row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_oa_item, null);
            holder = new ViewHolder();
            holder.tv_ordering = (TextView) convertView.findViewById(R.id.tv_ordering);
            holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
            holder.tv_state = (TextView) convertView.findViewById(R.id.oa_item_state);
            holder.head_item_image = (ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image);
            holder.indicator = (MsgRedPointIndicator) convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Row row = getItem(position);
        // A missing value, the literal text "null" or an empty string all show the fixed
        // placeholder label instead of a number.
        if (row.getValue("wenhao") == null || row.getValue("wenhao").equals("null") || row.getValue("wenhao").length() == 0)
            holder.tv_ordering.setText("[无文号]");
        else
            holder.tv_ordering.setText(row.getValue("wenhao"));

        holder.tv_topic.setText(row.getValue("zhuti"));
        final String time = row.getValue("shijian");
        holder.tv_datetime.setText(DateTool.formatTime(time));

        Tool.log("EmailListAdapter----", row.getValue("isread"));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemStringClick != null) {
                    // rowid1 is passed as both arguments of the callback.
                    onItemStringClick.onItemStringClick(row.getValue("rowid1"), row.getValue("rowid1"));
                }
                Log.d("OAListState", row.toString());

            }
        });
        return convertView;


    }
    /**
     * Hides both views first and then decides each in turn. An isread of "1" hides the dot and
     * anything else shows it, so isread must not be null. A state of "req" shows a yellow label
     * and "res" a green one, each hiding the dot; an empty or other state leaves the label hidden.
     * Example: state "req" with isread "1" gives a yellow label and no dot.
     */
    private void setState(MsgRedPointIndicator indicator,TextView state, String fileName, String isread) {
        indicator.setVisibility(View.GONE);
        state.setVisibility(View.GONE);


        if (isread.equals("1")) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(fileName)) {
            state.setVisibility(View.GONE);
        } else if ("req".equals(fileName)) {
            indicator.setVisibility(View.GONE);
            state.setBackgroundResource(R.drawable.oa_state_yellow_circle_corner_bg);
            state.setText("等待中");
            state.setVisibility(View.VISIBLE);

        } else if ("res".equals(fileName)) {
            indicator.setVisibility(View.GONE);
            state.setText("办理中");
            state.setBackgroundResource(R.drawable.oa_state_green_circle_corner_bg);
            state.setVisibility(View.VISIBLE);
        }


    }


    private class ViewHolder {

        TextView tv_ordering;
        TextView tv_topic;
        TextView tv_datetime;
        TextView tv_state;

        ImageView head_item_image;
        MsgRedPointIndicator indicator;


    }

}
