/*
 * Lists version rows showing their "ver", "content" and raw "createdatetime" values, ordered by
 * that time. The constructor sorts the given list in place once. resortRows swaps in a new list,
 * sorts it in the direction given by its flag and refreshes the view. Both comparators turn "/"
 * into "-" before DateTool.toMillis and pass the millisecond difference to
 * DateTool.toCompareResult.
 */
package com.example.netvmeet.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VersionAdapter extends BaseAdapter {
    private List<Row> rows;
    private Context context;
    private Activity activity;

    public VersionAdapter(Context context, List<Row> rows, Activity activity) {
        this.context = context;
        this.rows = rows;
        this.activity = activity;


        // Collections.sort reorders the caller's own list. It uses btime - atime, the same
        // direction as resortRows with order false.
        Collections.sort(rows, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByCreateTime((Row) o, (Row) o2);
            }

            public int compareByCreateTime(Row a, Row b) {
                String at = a.getValue("createdatetime");
                String bt = b.getValue("createdatetime");

                // replaceAll is called on each value, so every row needs a non-null createdatetime
                // or the sort throws.
                at = at.replaceAll("/", "-");
                bt = bt.replaceAll("/", "-");

                long atime = DateTool.toMillis(at);
                long btime = DateTool.toMillis(bt);
                return DateTool.toCompareResult(btime - atime);

            }
        });
    }

    public void resortRows(List<Row> rows, final boolean order) {
        this.rows = rows;
        Collections.sort(this.rows, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByCreateTime((Row) o, (Row) o2);
            }

            public int compareByCreateTime(Row a, Row b) {
                String at = a.getValue("createdatetime");
                String bt = b.getValue("createdatetime");

                at = at.replaceAll("/", "-");
                bt = bt.replaceAll("/", "-");

                long atime = DateTool.toMillis(at);
                long btime = DateTool.toMillis(bt);
                // order true compares atime - btime and false the reverse, so the two flags give
                // opposite orders.
                if (order)
                    return DateTool.toCompareResult(atime - btime);
                else
                    return DateTool.toCompareResult(btime - atime);
            }
        });
        // A refresh is needed because the list is replaced as well as reordered.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        VersionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_version_info, viewGroup, false);
            holder = new VersionHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.version_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.version_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.version_content);
            convertView.setTag(holder);
        } else {
            holder = (VersionHolder) convertView.getTag();
        }
        Row row = (Row) getItem(i);
        holder.titleView.setText(row.getValue("ver"));
        holder.contentView.setText(row.getValue("content"));
        // The time is shown as stored, with any "/" kept; the replacement in the comparators is
        // only for parsing.
        holder.timeView.setText(row.getValue("createdatetime"));
        return convertView;
    }

    private class VersionHolder {
        TextView titleView, contentView, timeView;
    }
}
