/*
 * Turns a list of FlowShowBean entries into the rows of a vertical timeline in a ListView. getView
 * inflates a row only when no recycled view is offered and caches its views in a ViewHolder stored
 * as the view tag. On every bind it writes the name, comment and time, sets a default circular
 * head image and decides whether the dashed connectors above and below the head are shown. The
 * holder field is overwritten on each getView call, so it only ever refers to the row being bound
 * at that moment.
 */
package com.example.netvmeet.newoa.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.newoa.bean.FlowShowBean;
import com.example.netvmeet.views.VerticalDashView;

import java.util.ArrayList;

/**
 * 流程adapter
 */
public class FlowAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<FlowShowBean> rowsProcess;
    private ViewHolder holder;

    public FlowAdapter(Activity context, ArrayList<FlowShowBean> rowsProcess) {
        mContext = context;
        this.rowsProcess = rowsProcess;
    }


    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return rowsProcess == null ? 0 : rowsProcess.size();
    }

    @Override
    public FlowShowBean getItem(int position) {
        return rowsProcess.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent the layout's root layout_ attributes are not applied to the
            // inflated row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_oa_process_item_old, null);
            holder = new ViewHolder();
            holder.process_content_tv = (TextView) convertView.findViewById(R.id.process_content_tv);
            holder.process_time = (TextView) convertView.findViewById(R.id.process_time);
            holder.process_username = (TextView) convertView.findViewById(R.id.process_username);
            holder.process_touxiang = (ImageView) convertView.findViewById(R.id.process_touxiang);
            holder.dash_top = (VerticalDashView) convertView.findViewById(R.id.dash_top);
            holder.dash_bottom = (VerticalDashView) convertView.findViewById(R.id.dash_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FlowShowBean row = getItem(position);
        // Every row gets the same default circular drawable as its head background; no picture
        // from the bean is used.
        Drawable default_drawable = ImageShowHelper.getDefaultHeadCircleDrawable(parent.getContext(), false);
        holder.process_touxiang.setBackground(default_drawable);
        holder.process_username.setText(row.getName());
        holder.process_content_tv.setText(row.getComment());
        holder.process_time.setText(row.getTime());
        // the dashed line is hidden above the first item and below the last one
        if (position == 0) {
            holder.dash_top.setVisibility(View.INVISIBLE);
        } else {
            holder.dash_top.setVisibility(View.VISIBLE);
        }
        // Both branches must set the visibility because a recycled row may still carry another
        // position's state. With three items, item 0 hides its top line, item 2 hides its bottom
        // line and item 1 shows both; with a single item both lines are hidden.
        if (position == getCount() - 1) {
            holder.dash_bottom.setVisibility(View.INVISIBLE);
        } else {
            holder.dash_bottom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    private class ViewHolder {
        TextView process_content_tv;
        TextView process_time;
        TextView process_username;
        ImageView process_touxiang;
        VerticalDashView dash_top;
        VerticalDashView dash_bottom;

    }
}
