/*
 * Fills one list row per Row: a title from tblName, an icon whose resource id is stored as text in
 * drawableID, topic text, a creation time, and an unread badge. getView inflates or reuses the row
 * view, caches its child views in ViewHolder2, and then copies the fields by name.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class DaiBanAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Row> rows;

    public DaiBanAdapter(Context context, ArrayList<Row> rows) {
        this.context = context;
        this.rows = rows;
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() {
        if (rows == null)
            return 0;
        return rows.size();
    }

    public Object getItem(int position) {
        return this.rows.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_daiban_lv_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_time);
            holder.indicatorText = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        Row row = rows.get(position);
        // A null row returns the view unchanged, so a recycled view keeps the content it showed
        // before.
        if (row == null)
            return convertView;
        if (row.getValue("tblName") != null)
            holder.titleText.setText(row.getValue("tblName"));
        Log.e("rowasdf", row.rowStr);
        String imageID = row.getValue("drawableID");
        // Integer.parseInt throws NumberFormatException when drawableID is null or not numeric.
        holder.avatar.setImageResource(Integer.parseInt(imageID));
        if (row.getValue("topic") != null) {
            String topic = row.getValue("topic");
            holder.contentText.setText(topic);
            // The time is shown whenever a topic exists, except when the topic is exactly the
            // literal "[待开发]".
            holder.timeText.setVisibility(View.VISIBLE);
            if ("[待开发]".equals(topic)) {
                holder.timeText.setVisibility(View.GONE);
            }
        }
        if (row.getValue("rowCreatTime") != null)
            holder.timeText.setText(row.getValue("rowCreatTime"));
        // The badge is hidden by default and shown only when isRead is present and not "0". Values
        // longer than two characters are shortened, for example "5" stays "5" and "120" becomes
        // "...".
        holder.indicatorText.setVisibility(View.GONE);
        if (!(row.getValue("isRead") == null || row.getValue("isRead").equals("0"))) {
            String value = row.getValue("isRead");
            if (value.length() > 2)
                value = "...";
            holder.indicatorText.setText(value);
            holder.indicatorText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder2 {
        ImageView avatar;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        TextView indicatorText;
    }

}
