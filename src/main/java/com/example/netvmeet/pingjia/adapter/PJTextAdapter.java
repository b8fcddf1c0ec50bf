/*
 * Shows fill-in answers, each a Row with text and rowCreatTime, newest first, and each with the
 * same default avatar. The constructor sorts the given list in place, so the caller's list is
 * reordered too. Rows added to it later stay unsorted, because the sort runs only when a new
 * adapter is built.
 */
package com.example.netvmeet.pingjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PJTextAdapter extends BaseAdapter {
    private Context context;
    private List<Row> rows;

    public PJTextAdapter(Context context, final List<Row> rows) {
        this.context = context;
        this.rows = rows;
        // newest entries first
        Collections.sort(this.rows, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRows((Row) lhs, (Row) rhs);
            }

            public int compareRows(Row row1, Row row2) {
                String time1 = row1.getValue("rowCreatTime");
                String time2 = row2.getValue("rowCreatTime");
                // Both creation times are turned into milliseconds; id2 - id1 is positive when
                // row2 is newer, which puts row2 first. DateTool.toCompareResult turns that long
                // difference into the int that compare returns.
                long id1 = DateTool.toMillis(time1);
                long id2 = DateTool.toMillis(time2);
                long result = id2 - id1;
                return DateTool.toCompareResult(result);
            }

        });
    }

    @Override
    public int getCount() {
        // No null check is needed here: a null list would already have made Collections.sort throw
        // in the constructor.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pj_text_item, parent, false);
            holder = new ViewHolder2();
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.head = (ImageView) convertView.findViewById(R.id.text_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        holder.text.setText(rows.get(position).getValue("text"));
        String time = rows.get(position).getValue("rowCreatTime");
        holder.time.setText(DateTool.formatTime(time));
        // The same default head resource is shown for every answer, with no lookup of who wrote
        // it.
        ImageShowHelper.ShowResourceImage_Center_Circle(context,R.drawable.defaulthead, holder.head);
        return convertView;
    }

    private class ViewHolder2 {
        TextView text;
        TextView time;
        ImageView head;
    }
}
