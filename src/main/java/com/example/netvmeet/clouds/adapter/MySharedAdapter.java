/*
 * Lists the current user's shared documents ordered by sharedTime, and shows download progress
 * from the "mydocdownload" table that CloudsTreeAdapter also uses. The constructor sorts the given
 * list in place, and sortRows repeats that sort and refreshes the view after the rows change. Each
 * bound row first ensures a download-table entry exists for its rowid1, then sets the title, the
 * formatted time and a type icon. Its menu icon opens DataSharedMessageActivity for that row.
 */
package com.example.netvmeet.clouds.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.clouds.DataSharedMessageActivity;
import com.example.netvmeet.clouds.helper.FileImgHelper;
import com.example.netvmeet.clouds.view.RedPointView;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MySharedAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's list itself, not a copy, so sorting here also reorders it for the
     * caller.
     */
    private List<Row> rows;
    private Tbl downloadTbl;

    public MySharedAdapter(Context context, List<Row> rows) {
        this.context = context;
        this.rows = rows;
        downloadTbl = MyApplication.docSet.getTable("mydocdownload");
        // The Comparator is raw, so each element is cast to Row; a non-Row element would throw
        // ClassCastException.
        Collections.sort(this.rows, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareRows((Row)o, (Row)o2);
            }

            public int compareRows(Row row, Row row2) {
                String sharedTimeStr = row.getValue("sharedTime");
                String sharedTimeStr2 = row2.getValue("sharedTime");
                long sharedTime = DateTool.toMillis(sharedTimeStr);
                long sharedTime2 = DateTool.toMillis(sharedTimeStr2);
                // The difference is second minus first, so if toCompareResult returns its sign, a
                // row shared at a later time sorts ahead of an earlier one.
                long sharedTimeDiff = sharedTime2 - sharedTime;
                return DateTool.toCompareResult(sharedTimeDiff);
            }
        });
    }

    /**
     * Uses the same ordering as the constructor; call it after adding or changing rows so
     * positions and getItemId values match the new order.
     */
    public void sortRows() {
        Collections.sort(rows, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareRows((Row)o, (Row)o2);
            }

            public int compareRows(Row row, Row row2) {
                String sharedTimeStr = row.getValue("sharedTime");
                String sharedTimeStr2 = row2.getValue("sharedTime");
                long sharedTime = DateTool.toMillis(sharedTimeStr);
                long sharedTime2 = DateTool.toMillis(sharedTimeStr2);
                long sharedTimeDiff = sharedTime2 - sharedTime;
                return DateTool.toCompareResult(sharedTimeDiff);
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
        final MySharedItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myshared_list_item, viewGroup, false);
            holder = new MySharedItemHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.tv_text);
            holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
            holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.iv_filetype);
            holder.menuIcon = (ImageView)convertView.findViewById(R.id.iv_sandian);
            holder.downloadText = (TextView)convertView.findViewById(R.id.tv_download);
            holder.redPoint = (RedPointView)convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);
        } else {
            holder = (MySharedItemHolder)convertView.getTag();
        }

        final Row row = rows.get(i);
        // The first time a rowid1 is bound, an entry with downloadstate "1" is created and the
        // table is saved at once, so the lookups below always find it.
        if (!downloadTbl.rowMap.containsKey(row.getValue("rowid1"))) {
            Row downloadTblRow = new Row();
            downloadTblRow.setValue("rowid1", row.getValue("rowid1"));
            downloadTblRow.setValue("downloadstate", "1");
            downloadTbl.addRow(downloadTblRow);
            downloadTbl.save();
        }
        // Only state "2" shows the "下载中" label; "1" and every other state hide it.
        if (downloadTbl.rowMap.get(row.getValue("rowid1")).getValue("downloadstate").equals("1")) {
            holder.downloadText.setVisibility(View.GONE);
        } else if (downloadTbl.rowMap.get(row.getValue("rowid1")).getValue("downloadstate").equals("2")) {
            holder.downloadText.setText("下载中");
            holder.downloadText.setVisibility(View.VISIBLE);
        } else {
            holder.downloadText.setVisibility(View.GONE);
        }
        holder.titleText.setText(row.getValue("name"));
        String sharedTimeStr = row.getValue("sharedTime");
        String showTime = DateTool.formatTime(sharedTimeStr);
        holder.timeText.setText(showTime);
        holder.fileTypeIcon.setImageResource(FileImgHelper.getIconByType(row.getValue("type")));

        // A new listener is set on each bind, so a recycled view opens the row now at this
        // position, captured through the final local.
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DataSharedMessageActivity.class);
                intent.putExtra("rowid1", row.getValue("rowid1"));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Child views cached in the row's view tag.
     */
    private class MySharedItemHolder {
        TextView titleText;
        TextView timeText;
        ImageView menuIcon;
        ImageView fileTypeIcon;
        TextView downloadText;
        RedPointView redPoint;
    }
}
