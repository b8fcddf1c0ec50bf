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

/**
 * Version history rows, sorted newest first when built. Sorting reorders the caller's list in
 * place.
 */
public class VersionAdapter extends BaseAdapter {
    private List<Row> rows;
    private Context context;
    private Activity activity;

    public VersionAdapter(Context context, List<Row> rows, Activity activity) {
        this.context = context;
        this.rows = rows;
        this.activity = activity;


        // This sorts the list passed in, not a copy, so the caller sees the new order.
        Collections.sort(rows, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByCreateTime((Row) o, (Row) o2);
            }

            public int compareByCreateTime(Row a, Row b) {
                String at = a.get("createdatetime");
                String cb = b.get("createdatetime");

                // Slashes become dashes, so slash-separated dates parse the same way as
                // dash-separated ones.
                at = at.replaceAll("/", "-");
                cb = cb.replaceAll("/", "-");

                long atime = DateTool.parseTime(at);
                long btime = DateTool.parseTime(cb);
                // Comparing b against a puts the later createdatetime first.
                return DateTool.toCompareValue(btime - atime);

            }
        });
    }

    /**
     * order true sorts oldest first, and false sorts newest first. The given list becomes the
     * adapter's list and is sorted in place.
     */
    public void resortRows(List<Row> rows, final boolean order) {
        this.rows = rows;
        Collections.sort(this.rows, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByCreateTime((Row) o, (Row) o2);
            }

            public int compareByCreateTime(Row a, Row b) {
                String at = a.get("createdatetime");
                String cb = b.get("createdatetime");

                at = at.replaceAll("/", "-");
                cb = cb.replaceAll("/", "-");

                long atime = DateTool.parseTime(at);
                long btime = DateTool.parseTime(cb);
                if (order)
                    return DateTool.toCompareValue(atime - btime);
                else
                    return DateTool.toCompareValue(btime - atime);
            }
        });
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
        holder.titleView.setText(row.get("ver"));
        holder.contentView.setText(row.get("content"));
        holder.timeView.setText(row.get("createdatetime"));
        return convertView;
    }

    private class VersionHolder {
        TextView titleView, contentView, timeView;
    }
}
