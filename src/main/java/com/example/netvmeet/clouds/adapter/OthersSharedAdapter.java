/*
 * Lists documents that others have shared, with an unread marker and download progress taken from
 * the "otherdocdownload" table. The row list is sorted in place by sharedTime in the constructor
 * and again by sortRows. Binding a row creates its download entry if it is absent, then fills in
 * the title, time and type icon. The menu icon starts DataSharedMessageActivity for a result under
 * OthersSharedActivity.requestCode, so the outcome comes back to the hosting Activity's
 * onActivityResult.
 */
package com.example.netvmeet.clouds.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.clouds.DataSharedMessageActivity;
import com.example.netvmeet.clouds.OthersSharedActivity;
import com.example.netvmeet.clouds.helper.FileImgHelper;
import com.example.netvmeet.clouds.view.RedPointView;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OthersSharedAdapter extends BaseAdapter {

    /**
     * An Activity is needed rather than a plain Context because startActivityForResult is called
     * on it.
     */
    private Activity activity;
    private List<Row> rows;
    /**
     * This is separate from the "mydocdownload" table used by the other adapters, so download
     * states for others' documents are tracked apart.
     */
    private Tbl downloadTbl;

    public OthersSharedAdapter(Activity activity, List<Row> rows) {
        this.activity = activity;
        this.rows = rows;
        downloadTbl = MyApplication.docSet.getTable("otherdocdownload");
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
                // The difference is second minus first; if DateTool.toCompareResult returns its
                // sign, later sharedTime values come first.
                long sharedTimeDiff = sharedTime2 - sharedTime;
                return DateTool.toCompareResult(sharedTimeDiff);
            }
        });
    }

    /**
     * Repeats the constructor's ordering and notifies the list; use it after rows are added or
     * changed.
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
        final OthersSharedItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.myshared_list_item, viewGroup, false);
            holder = new OthersSharedItemHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.tv_text);
            holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
            holder.fileTypeIcon = (ImageView)convertView.findViewById(R.id.iv_filetype);
            holder.menuIcon = (ImageView)convertView.findViewById(R.id.iv_sandian);
            holder.downloadText = (TextView)convertView.findViewById(R.id.tv_download);
            holder.redPoint = (RedPointView)convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);
        } else {
            holder = (OthersSharedItemHolder)convertView.getTag();
        }

        final Row row = rows.get(i);
        // Only an isread value of exactly "1" hides the red point, and any other value shows it.
        // Visibility is set in both cases because rows are recycled.
        if (row.getValue("isread").equals("1")) {
            holder.redPoint.setVisibility(View.GONE);
        } else {
            holder.redPoint.setVisibility(View.VISIBLE);
        }
        final String downloadRowId = row.getValue("rowid1");
        // The first bind of a rowid1 adds an entry with downloadstate "1" and saves immediately,
        // so the lookups that follow cannot miss.
        if (!downloadTbl.rowMap.containsKey(downloadRowId)) {
            Row downloadTblRow = new Row();
            downloadTblRow.setValue("rowid1", downloadRowId);
            downloadTblRow.setValue("downloadstate", "1");
            downloadTbl.addRow(downloadTblRow);
            downloadTbl.save();
        }
        // Uses the same display rule as MySharedAdapter: only "2" shows the "下载中" label, and every
        // other state hides it.
        if (downloadTbl.rowMap.get(downloadRowId).getValue("downloadstate").equals("1")) {
            holder.downloadText.setVisibility(View.GONE);
        } else if (downloadTbl.rowMap.get(downloadRowId).getValue("downloadstate").equals("2")) {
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

        // The listener is rebound on every getView so a recycled row targets its current document,
        // with rowid1 passed as an extra.
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, DataSharedMessageActivity.class);
                intent.putExtra("rowid1", row.getValue("rowid1"));
                activity.startActivityForResult(intent, OthersSharedActivity.requestCode);
            }
        });
        return convertView;
    }

    /**
     * Per-row view cache kept in the view tag so recycled rows skip findViewById.
     */
    private class OthersSharedItemHolder {
        TextView titleText;
        TextView timeText;
        ImageView menuIcon;
        ImageView fileTypeIcon;
        TextView downloadText;
        RedPointView redPoint;
    }
}
