/*
 * Shows the list of evaluations, one Row each, with a fixed icon, the name, a formatted dateTime
 * and an indicator. The indicator is visible while the row's isSubmit is not "1". Tapping an entry
 * starts PingJiaItemActivity for result with request code 1231, passing the entry's rowid1 and
 * isRealName, so the hosting Activity gets the result in its onActivityResult. rows is public and
 * is read on every getView, so a replaced or changed list appears after notifyDataSetChanged.
 */
package com.example.netvmeet.pingjia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.pingjia.PingJiaItemActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

public class PJListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * May be null, and getCount then reports zero.
     */
    public List<Row> rows;
    private int requestCode = 1231;

    public PJListAdapter(Activity activity, List<Row> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    public Row getRow(int position) {
        return rows.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            holder = new ViewHolder2();
            // Inflated with no parent, so the layout_* attributes on pj_list_item's root are not
            // applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.pj_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_time);
            holder.indicator = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // Clears the recycled row before binding, so no title, time or indicator text carries over
        // from the entry it showed before.
        holder.indicator.setVisibility(View.GONE);
        holder.title.setText("");
        holder.time.setText("");
        holder.indicator.setText("");

        // Any value other than exactly "1", such as "0" or empty, shows the indicator, marking the
        // entry as not yet submitted.
        if (rows.get(position).getValue("isSubmit").equals("1")) {
            holder.indicator.setVisibility(View.GONE);
        } else {
            holder.indicator.setVisibility(View.VISIBLE);
        }

        final Row row = getRow(position);
        holder.title.setText(row.getValue("name"));
        holder.time.setText(DateTool.formatTime(row.getValue("dateTime")));
        // Every entry shows the same pj resource, rounded with a radius argument of 5.
        ImageShowHelper.showResourceImage_round(activity,R.drawable.pj,holder.icon,5);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,PingJiaItemActivity.class);
                intent.putExtra("rowid1", row.getValue("rowid1"));
                intent.putExtra("isRealName",row.getValue("isRealName"));
                // The request code 1231 lets the Activity's onActivityResult tell this launch
                // apart from others.
                activity.startActivityForResult(intent,requestCode);
            }
        });
        return convertView;
    }

    private class ViewHolder2 {
        ImageView icon;
        TextView title;
        TextView time;
        TextView indicator;
    }
}
