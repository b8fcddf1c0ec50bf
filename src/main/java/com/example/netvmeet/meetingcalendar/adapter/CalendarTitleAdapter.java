/*
 * Supplies the seven weekday headings above the calendar grid. Each heading reuses the day-cell
 * layout and its R.id.day text view. The headings come from string resources in a fixed order:
 * seven, one, two and so on up to six. The first and last columns are drawn in the noMonth color.
 */
package com.example.netvmeet.meetingcalendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;

/**
 * 每月第一行的星期
 */
public class CalendarTitleAdapter extends BaseAdapter {
    Context context;
    String[] weekTitles;
    public CalendarTitleAdapter(Context context) {
        this.context = context;
        // This order fixes the column order. Position 0 is calendar_num_seven, and positions 1 to
        // 6 follow calendar_num_one through calendar_num_six.
        weekTitles = new String[]{context.getString(R.string.calendar_num_seven),
                                  context.getString(R.string.calendar_num_one),
                                  context.getString(R.string.calendar_num_two),
                                  context.getString(R.string.calendar_num_three),
                                  context.getString(R.string.calendar_num_four),
                                  context.getString(R.string.calendar_num_five),
                                  context.getString(R.string.calendar_num_six)
        };
    }
    @Override
    public int getCount() {
        return weekTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return weekTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent){
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_calendar_grid_view,parent, false);
        }

        TextView titleText = (TextView)view.findViewById(R.id.day);
        titleText.setText(weekTitles[position]);
        // The single-argument setTextSize takes scaled pixels, so the heading size follows the
        // user's font scale.
        titleText.setTextSize(10);
        // Positions 0 and 6 are the outer columns, holding the calendar_num_seven and
        // calendar_num_six labels.
        if(position ==0 || position == 6){
            titleText.setTextColor(context.getResources().getColor(R.color.noMonth));
        }
        return view;
    }

}
