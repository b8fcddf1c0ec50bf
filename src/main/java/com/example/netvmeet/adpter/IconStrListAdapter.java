/*
 * Shows IconStrBean items in a ListView as an icon with rounded corners, a text line and an
 * optional divider. getView recycles rows through a holder stored in the view's tag. It rebuilds
 * the rounded drawable from the bean's icon on every bind, sized by ImgTools.getIconSize in both
 * directions with a corner radius of 15.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.imgTools.ImgTools;

import java.util.ArrayList;

public class IconStrListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<IconStrBean> beans;

    public IconStrListAdapter(Context context, ArrayList<IconStrBean> beans)
    {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getBean assumes the list is non-null.
        return beans==null?0:beans.size();
    }

    public IconStrBean getBean(int position)
    {
        return beans.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder2 holder=null;
        View v;
        if(convertView==null)
        {
            holder=new ViewHolder2();
            v= LayoutInflater.from(context).inflate(R.layout.app_analyze_list_item,parent,false);
            holder.icon=(ImageView)v.findViewById(R.id.analyze_item_icon);
            holder.desc=(TextView)v.findViewById(R.id.analyze_item_des);
            holder.divider=v.findViewById(R.id.analyze_item_divider);
            v.setTag(holder);
        }else
        {
            holder=(ViewHolder2)convertView.getTag();
            v=convertView;
        }

        IconStrBean bean= getBean(position);
        Drawable drawable= ImgTools.createRoundDrawable(context,bean.getIcon(),
                ImgTools.getIconSize(),ImgTools.getIconSize(), 15.0F);
        holder.icon.setImageDrawable(drawable);
        holder.desc.setText(bean.getText());
        // Hidden first so a recycled view does not keep a divider from an earlier row; only
        // viewType 1 shows it.
        holder.divider.setVisibility(View.GONE);
        if(bean.getViewType()==1)
            holder.divider.setVisibility(View.VISIBLE);
        return v;
    }
    private  class ViewHolder2
    {
        ImageView icon;
        TextView desc;
        View divider;
    }
}
