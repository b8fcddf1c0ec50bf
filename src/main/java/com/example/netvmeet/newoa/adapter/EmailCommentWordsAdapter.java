/*
 * A ListView adapter for a list of phrase strings, each shown in a single text row, where tapping
 * a row sends that phrase to the registered OnItemClick. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.example.netvmeet.newoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.onclick.OnItemClick;

import java.util.ArrayList;

public class EmailCommentWordsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> rows;

    private OnItemClick onItemRowClick;

    public void setOnItemRowClick(OnItemClick onItemRowClick) {
        this.onItemRowClick = onItemRowClick;
    }

    public EmailCommentWordsAdapter(Context pContext, ArrayList<String> pRows) {
        super();
        mContext = pContext;
        rows = pRows;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getView and getItem from being asked for any
        // position.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public String getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a freshly inflated view gets a new holder; a recycled one brings its holder back
        // through the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_hotword_item, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.car_hotword_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final String row = getItem(position);
        holder.tv.setText(row);
        // Reset on every call, because a recycled view would otherwise still report the phrase it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemRowClick != null){
                    onItemRowClick.onItemRowClick(row);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv;
    }
}
