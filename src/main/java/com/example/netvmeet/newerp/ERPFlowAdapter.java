/*
 * Feeds a ListView of approval-flow steps from a list of ProssBean. Each bean's string is split on
 * commas into user name, time and comment. Every row shows a default circular avatar and vertical
 * dash connectors. Each connector is hidden only on the outer side of the first and last rows, so
 * the dashed line joins adjacent steps. Row views are recycled through a tag-stored ViewHolder.
 */
package com.example.netvmeet.newerp;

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
import com.example.netvmeet.views.VerticalDashView;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

public class ERPFlowAdapter extends BaseAdapter {
    private Activity mContext;
    private List<ProssBean> rowsProcess;

    /**
     * Reassigned on every getView call, so it only ever refers to the row being bound.
     */
    private ViewHolder holder;

    public ERPFlowAdapter(Activity mContext,List<ProssBean> rowsProcess) {
        this.mContext = mContext;
        this.rowsProcess=rowsProcess;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        if(rowsProcess == null) {
            return 0;
        }else {
            return rowsProcess.size();
        }
    }

    @Override
    public ProssBean getItem(int i) {
        return rowsProcess.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view==null){
            // Inflated without a parent, so the item's root layout parameters are not applied from
            // the ListView.
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_oa_process_item_old,null);
            holder=new ViewHolder();
            holder.process_content_tv= (TextView) view.findViewById(R.id.process_content_tv);
            holder.process_time= (TextView) view.findViewById(R.id.process_time);
            holder.process_username= (TextView) view.findViewById(R.id.process_username);
            holder.process_touxiang= (ImageView) view.findViewById(R.id.process_touxiang);
            holder.dash_top= (VerticalDashView) view.findViewById(R.id.dash_top);
            holder.dash_bottom= (VerticalDashView) view.findViewById(R.id.dash_bottom);
            view.setTag(holder);
        }else {

            holder= (ViewHolder) view.getTag();
        }


        String row= getItem(i).getStr();

        if (row!=null){
            // String.split drops trailing empty parts. "userA,t,ok" gives three parts, while
            // "userA,t," gives two, so the comment is cleared. Commas inside a comment split it
            // further, and only rows[2] is shown.
            String[] rows=row.split(",");
            if (rows.length>2){
                for (int j = 0; j < rows.length; j++) {

                    holder.process_username.setText(rows[0]);
                    // The raw time text is formatted by DateTool.formatTime before display.
                    holder.process_time.setText(DateTool.formatTime(rows[1]));
                    if (rows[2] == null) {
                        holder.process_content_tv.setText("");

                    } else {
                        holder.process_content_tv.setText(rows[2]);
                    }



                }
            }else if (rows.length>1){
                for (int j = 0; j < rows.length; j++) {

                    holder.process_username.setText(rows[0]);
                    holder.process_time.setText(DateTool.formatTime(rows[1]));
                    holder.process_content_tv.setText("");

                }
            }



        }




        // Every row gets the same default head drawable, regardless of the user.
        Drawable drawable = ImageShowHelper.getDefaultHeadCircleDrawable(viewGroup.getContext(),false);
        holder.process_touxiang.setBackground(drawable);

        // Both visibilities are set in each branch, because a recycled view may carry the other
        // state from an earlier position.
        if(i == 0){
            holder.dash_top.setVisibility(View.INVISIBLE);
        }else {
            holder.dash_top.setVisibility(View.VISIBLE);
        }
        // With a single item, both the top and bottom dashes are hidden.
        if(i == getCount()-1){
            holder.dash_bottom.setVisibility(View.INVISIBLE);
        }else {
            holder.dash_bottom.setVisibility(View.VISIBLE);
        }


        return view;
    }



    private class ViewHolder{
        TextView process_content_tv, process_time, process_username;
        ImageView  process_touxiang;
        VerticalDashView dash_top,dash_bottom;


    }

}
