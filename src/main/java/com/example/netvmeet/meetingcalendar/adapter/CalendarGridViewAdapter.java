/*
 * Feeds a grid of calendar day cells from a DateObj array, one cell per element in array order.
 * Each bound cell shows the DateObj text, grays days outside the month, draws a circle behind the
 * selected day and tints an EventIndicator dot from the selected and has-event flags. setDates
 * only replaces the array reference; the grid picks up the new array when it next rebinds its
 * cells.
 */
package com.example.netvmeet.meetingcalendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.meetingcalendar.entity.DateObj;
import com.example.netvmeet.meetingcalendar.view.EventIndicator;

/**
 * 日历网格适配器
 */
public class CalendarGridViewAdapter extends BaseAdapter {
    private Context context;
    private DateObj[] dates;
    /**
     * Set during getView to the last selected cell that was bound; null until a selected cell has
     * been drawn.
     */
    private DateObj selectedDate;

    public CalendarGridViewAdapter(Context context, DateObj[] dates) {
        this.context = context;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.length;
    }

    @Override
    public Object getItem(int position) {
        return dates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DayViewHolder holder;
        // Cells are recycled. Each property set below is therefore set on every branch of its
        // checks, so no color or background carries over from the date a view showed before.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_calendar_grid_view, parent, false);
            holder = new DayViewHolder();
            holder.dayText = (TextView)view.findViewById(R.id.day);
            holder.indicator = (EventIndicator)view.findViewById(R.id.indicator);
            view.setTag(holder);
        } else {
            holder = (DayViewHolder)view.getTag();
        }
        final DateObj date = (DateObj)getItem(position);
        //月份以外的单元格颜色
        if(date.isInMonth()){
            holder.dayText.setTextColor(context.getResources().getColor(R.color.Text));
        }else{
            holder.dayText.setTextColor(context.getResources().getColor(R.color.noMonth));
        }
        //选择的单元格
        if(date.isSelected()) {
            // Selection sets a circle background and white text, and the non-selected branch
            // resets the background to transparent.
            holder.dayText.setBackgroundResource(R.drawable.circle_message);
            holder.dayText.setTextColor(context.getResources().getColor(R.color.white));
            selectedDate = date;
        } else {
            holder.dayText.setBackgroundColor(Color.TRANSPARENT);
        }
        //当前月份有事件,但是未选中
        if(date.hasEvent() && date.isInMonth() && !date.isSelected()) {
            holder.indicator.setCircleColor(context.getResources().getColor(R.color.day_background2));
        } else if (date.hasEvent() && !date.isSelected()) {
            holder.indicator.setCircleColor(context.getResources().getColor(R.color.white));
        }
        //选中,但是没有事件
        if(date.isSelected() && !date.hasEvent()) {
            holder.indicator.setCircleColor(context.getResources().getColor(R.color.day_background));
        }
        //没有事件,也没有被选中
        if (!date.isSelected() && !date.hasEvent()) {
            holder.indicator.setCircleColor(context.getResources().getColor(R.color.white));
        }
        //有事件,也被选中
        if (date.isSelected() && date.hasEvent()) {
            holder.indicator.setCircleColor(context.getResources().getColor(R.color.white));
        }
        holder.dayText.setText(date.getText());
        return view;
    }

    public DateObj[] getDates() {
        return dates;
    }

    public void setDates(DateObj[] dates) {
        this.dates = dates;
    }

    /**
     * Caches the day text and indicator views found once per inflated cell, stored as the view's
     * tag.
     */
    private class DayViewHolder {
        TextView dayText;
        EventIndicator indicator;
    }
}
