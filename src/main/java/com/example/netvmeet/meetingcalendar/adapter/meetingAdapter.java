/*
 * Lists a day's meetings sorted by start time. Each row shows an AM or PM marker, a 12-hour style
 * time, a title, an optional description and an unread dot. The list is sorted in place, and the
 * index of the first afternoon row is computed both in the constructor and in setRows. getView
 * uses that index to mark where the PM group begins. Tapping a row opens one of two screens,
 * chosen by the length of its rowid1 value.
 */
package com.example.netvmeet.meetingcalendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.huiwu.HuiWuActivity;
import com.example.netvmeet.meetting.SingleMeetingActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class meetingAdapter extends BaseAdapter {
    private List<Row> rows;
    private Context context;
    private Activity activity;
    /**
     * Request code passed to startActivityForResult when opening SingleMeetingActivity, so the
     * calling activity can recognise that result.
     */
    private int requestCode = 1212;
    /**
     * Position of the first row whose start hour is 13 or more, or -1 when there is no such row.
     * It must be recomputed after every sort.
     */
    private int pmStartIndex = -1;
    public meetingAdapter(Context context, List<Row> list, Activity activity) {
        this.context = context;
        this.rows = list;
        this.activity = activity;

        // Collections.sort reorders the caller's list itself, because rows refers to that same
        // list.
        Collections.sort(rows, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareStartTime((Row) arg0, (Row) arg1);
            }

            public int compareStartTime(Row arg0, Row arg1) {
                String str1 = arg0.getValue("startTime");
                String str2 = arg1.getValue("startTime");
                long millionSeconds1 = 0;
                long millionSeconds2 = 0;
                // If either start time is empty, both millisecond values stay 0, so the difference
                // passed to DateTool.toCompareResult is 0 for that pair.
                if ((str1.length() != 0) && (str2.length() != 0)) {
                    millionSeconds1 = DateTool.toMillis(str1);
                    millionSeconds2 = DateTool.toMillis(str2);
                }
                return DateTool.toCompareResult(millionSeconds1 - millionSeconds2);
            }
        });

        pmStartIndex = findPmStartIndex();
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
        // Same start-time ordering as in the constructor. The PM index and the change notification
        // come after the sort so that they match the new order.
        Collections.sort(rows, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareStartTime((Row) arg0, (Row) arg1);
            }

            public int compareStartTime(Row arg0, Row arg1) {
                String str1 = arg0.getValue("startTime");
                String str2 = arg1.getValue("startTime");
                long millionSeconds1 = 0;
                long millionSeconds2 = 0;
                if ((str1.length() != 0) && (str2.length() != 0)) {
                    millionSeconds1 = DateTool.toMillis(str1);
                    millionSeconds2 = DateTool.toMillis(str2);
                }
                return DateTool.toCompareResult(millionSeconds1 - millionSeconds2);
            }
        });
        pmStartIndex = findPmStartIndex();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MeetingViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.meeting_listview_item, parent, false);
            holder = new MeetingViewHolder();
            holder.dayPrefix=(TextView)view.findViewById(R.id.event_day_prefix);
            holder.timeText=(TextView)view.findViewById(R.id.event_day_time);
            holder.topicText=(TextView)view.findViewById(R.id.event_topic);
            holder.descText=(TextView)view.findViewById(R.id.event_desc);
            holder.rowLayout=(RelativeLayout)view.findViewById(R.id.meetingRow);
            holder.unreadDot=(ImageView)view.findViewById(R.id.greenpoint);
            view.setTag(holder);
        } else {
            holder = (MeetingViewHolder)view.getTag();
        }
        // Hidden first because a recycled view may still show another row's dot. The dot is shown
        // only when rowCreatMac differs from MyApplication.macAddress and isread is not "1".
        holder.unreadDot.setVisibility(View.GONE);
        if (!rows.get(position).getValue("rowCreatMac").equals(MyApplication.macAddress)) {
            if (rows.get(position).getValue("isread").equals("1")) {
                holder.unreadDot.setVisibility(View.GONE);
            } else {
                holder.unreadDot.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is attached on every bind, so a click uses this position rather than one
        // captured by an earlier row in a recycled view.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // A 13-character rowid1 routes to SingleMeetingActivity, started for a result with
                // the row's rowStr. It also gets a "mine" flag when this device created the row.
                // Any other length opens HuiWuActivity, with rowStr passed as perMeetStr.
                if (rows.get(position).getValue("rowid1").length() == 13) {
                    Intent intent = new Intent(context, SingleMeetingActivity.class);
                    intent.putExtra("rowStr", rows.get(position).rowStr);
                    if (rows.get(position).getValue("rowCreatMac").equals(MyApplication.macAddress)) {
                        intent.putExtra("flag", "mine");
                    }
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    Intent i = new Intent(context, HuiWuActivity.class);
                    i.putExtra("perMeetStr", rows.get(position).rowStr);
                    activity.startActivity(i);
                }
            }
        });
        String startTime = rows.get(position).getValue("startTime");
        // Cleared first so a recycled view keeps no AM or PM label from another row.
        holder.dayPrefix.setText("");
        if(!TextUtils.isEmpty(startTime)){
            // Characters 11 and 12 of startTime are read as the hour. Only the first row can get
            // the AM label, and only if its hour is below 13. The row at pmStartIndex gets the PM
            // label, which replaces AM when the first row is already in the afternoon.
            if(position == 0 && Integer.parseInt(startTime.substring(11, 13)) < 13){
                holder.dayPrefix.setText(context.getString(R.string.calendar_unit_am));
            }
            if(position == pmStartIndex){
                holder.dayPrefix.setText(context.getString(R.string.calendar_unit_pm));
            }
            if (startTime.length() != 0)
            {
                // Characters 11 to 15 are taken as the HH:mm part of the timestamp.
                holder.timeText.setText(formatHour(startTime.substring(11, 16)));
            }
        }

        // The same 13-character rowid1 test as in the click handler decides which fields fill the
        // row. Such rows show topic and desc, with the description hidden when empty; other rows
        // show name only.
        if(rows.get(position).getValue("rowid1").length()==13)
        {
            holder.topicText.setText(rows.get(position).getValue("topic"));
            if (rows.get(position).getValue("desc").isEmpty())
            {
                holder.descText.setVisibility(View.GONE);
            }
            else
            {
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(rows.get(position).getValue("desc"));
            }

        }else{
            holder.topicText.setText(rows.get(position).getValue("name"));
            holder.descText.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Converts HH:mm to a 12-hour style hour without a leading zero. For example, "14:30" gives
     * hour 14, minus 12, so "2:30". "09:15" gives "9:15", and "12:00" stays "12:00" because only
     * hours of 13 and above are reduced.
     */
    private String formatHour(String startTime){
        int hour = Integer.parseInt(startTime.substring(0, 2));
        if(hour >= 13)hour -= 12;
        return hour + startTime.substring(2);
    }

    /**
     * Scans the sorted rows and returns the first index with a non-empty startTime whose hour is
     * 13 or later. Rows with empty start times are skipped, and -1 means every timed row starts
     * before 13:00.
     */
    private int findPmStartIndex(){
        for(int i = 0; i < rows.size(); i++){
            if(!TextUtils.isEmpty(rows.get(i).getValue("startTime"))){
                int hour = Integer.parseInt(rows.get(i).getValue("startTime").substring(11, 13));
                if(hour >= 13){
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Caches the child views of one list item, stored as the view's tag.
     */
    private class MeetingViewHolder {
        TextView dayPrefix;
        TextView timeText;
        TextView topicText;
        TextView descText;
        ImageView unreadDot;
        RelativeLayout rowLayout;
    }
}
