/*
 * Adapter that shows each ERP row as an item with subject, formatted time, an unread dot and a
 * state badge. ERPListActivity builds it over the shared list of rows, sets the click listener and
 * calls notifyDataSetChanged after its fetches. A tap passes the row itself to that listener,
 * which marks the row read and opens its details.
 */
package com.example.netvmeet.newerp;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.example.netvmeet.newemail.OnItemEmailBeanClick;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class ERPListAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater inflater;
    /**
     * The same list object the activity sorts and fills, so a data change is shown once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Row> rows;
    /**
     * May be null; taps are then ignored.
     */
    private OnItemEmailBeanClick onItemStringClick;
    private Tbl tbl_oa;

    public void setOnItemStringClick(OnItemEmailBeanClick onItemStringClick) {
        this.onItemStringClick = onItemStringClick;
    }

    /**
     * Caches the item's views so a reused item view skips findViewById; tv_ordering is never
     * filled.
     */
    private class ViewHolder {
        TextView tv_topic;
        TextView tv_ordering;
        TextView tv_datetime;
        TextView tv_state;
        MsgRedPointIndicator indicator;


    }

    public ERPListAdapter(Activity context, ArrayList<Row> rows) {
        this.context = context;
        this.rows = rows;
        inflater = LayoutInflater.from(context);
        tbl_oa = MyApplication.erpSet.getTable("erplist");
        tbl_oa.load();
    }

    @Override
    public int getCount() {
        // Returns zero for a null list.
        return (rows == null) ? 0 : rows.size();
    }

    @Override
    public Row getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates erp_item only when no reused view is given; otherwise it takes the holder from the
     * view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewGroup;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.erp_item, null);
            viewGroup = new ViewHolder();
            viewGroup.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
            viewGroup.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
            viewGroup.tv_state = (TextView) convertView.findViewById(R.id.oa_item_state);
            viewGroup.indicator = (MsgRedPointIndicator) convertView.findViewById(R.id.indicator);

            convertView.setTag(viewGroup);

        } else {

            viewGroup = (ViewHolder) convertView.getTag();
        }

        final Row item = getItem(position);
        viewGroup.tv_topic.setText(item.getValue("zhuti"));
        viewGroup.tv_datetime.setText(DateTool.formatTime(item.getValue("shijian")));
        setState(viewGroup.indicator, viewGroup.tv_state, item.getValue("state"), item.getValue("isread"));

        // The listener is set again on every bind, so a reused view reports the row it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemStringClick != null) {
                    onItemStringClick.onItemStringClick(item);
                }


            }


        });

        return convertView;
    }

    /**
     * Both controls are hidden first, so a reused view keeps nothing from its last row.
     */
    private void setState(MsgRedPointIndicator im, TextView tv_state, String state, String isread) {
        im.setVisibility(View.GONE);
        tv_state.setVisibility(View.GONE);
        // Rows built by the activity start with isread "0" and are set to "1" on tap, which hides
        // the dot.
        if (isread.equals("1")) {
            im.setVisibility(View.GONE);

        } else {
            im.setVisibility(View.VISIBLE);

        }

        // "req" and "res" each show a coloured badge and hide the dot even for unread rows; any
        // other non-empty state leaves the badge hidden.
        if (TextUtils.isEmpty(state)) {
            tv_state.setVisibility(View.GONE);
        }
    else if ("req".equals(state)) {
            im.setVisibility(View.GONE);
            tv_state.setBackgroundResource(R.drawable.oa_state_yellow_circle_corner_bg);
            tv_state.setText("等待中");
            tv_state.setVisibility(View.VISIBLE);
        } else if ("res".equals(state)) {
            im.setVisibility(View.GONE);
            tv_state.setText("办理中");
            tv_state.setBackgroundResource(R.drawable.oa_state_green_circle_corner_bg);

            tv_state.setVisibility(View.VISIBLE);
        }

    }


}
