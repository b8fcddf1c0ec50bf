/*
 * Presents Row records as toggle rows in a ListView, each with an icon, a name, a description, an
 * optional divider and a select mark. A row's selection lives in its own "select" value, where "1"
 * means selected, so toggling changes the caller's Row objects directly. selectedCount starts from
 * the rows already marked "1" and moves by one on each tap. Every tap and every getView call
 * reports the current count to the IntCallback, which is called without a null check and so has to
 * be set before the list is drawn.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.IntCallback;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class IconStrDelListAdapter extends BaseAdapter
{
    private String TAG=IconStrDelListAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Row> rows;
    private IntCallback listener;
    /**
     * Number of rows whose "select" value is "1"; it stays in step only while selection is changed
     * through this adapter's clicks.
     */
    private int selectedCount=0;

    public void setListener(IntCallback listener)
    {
        this.listener = listener;
    }

    public IconStrDelListAdapter(Context context, ArrayList<Row> rows)
    {
        this.context = context;
        this.rows = rows;
        //获取已经选择数量
        if(rows!=null&&rows.size()>0)
        {
            for(Row row:rows)
            {
                if("1".equals(row.getValue("select")))
                    selectedCount++;
            }
        }
    }

    public int getSelectedCount()
    {
        return selectedCount;
    }

    @Override
    public int getCount() {
        return rows==null?0:rows.size();
    }

    public Row getRow(int position)
    {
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder2 holder=null;
        View v;
        if(convertView==null)
        {
            holder=new ViewHolder2();
            v= LayoutInflater.from(context).inflate(R.layout.listview_icon_sel_item,parent,false);
            holder.icon=(ImageView)v.findViewById(R.id.iconSel_item_image);
            holder.selectIcon=(ImageView)v.findViewById(R.id.iconSel_item_select);
            holder.nameView=(TextView)v.findViewById(R.id.iconSel_item_name);
            holder.contentView=(TextView)v.findViewById(R.id.iconSel_item_content);
            holder.divider=v.findViewById(R.id.iconSel_item_divider);
            v.setTag(holder);
        }else
        {
            holder=(ViewHolder2)convertView.getTag();
            v=convertView;
        }

        final Row row= getRow(position);
        loadIcon(row,holder.icon);
        holder.nameView.setText(row.getValue("name"));
        holder.contentView.setText(row.getValue("des"));
        holder.divider.setVisibility(View.GONE);
        // The divider is reset to hidden first because the view may be recycled from a row that
        // showed it; only a "viewType" of "1" shows it.
        if(row.getValue("viewType").equals("1"))
            holder.divider.setVisibility(View.VISIBLE);
        updateSelectIcon(row,holder.selectIcon);
        //为界面绑定按钮
        final ViewHolder2 viewHolder=holder;
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果有则移除，如果没有则增加
                if("1".equals(row.getValue("select")))
                {
                    row.setValue("select","0");
                    selectedCount--;
                }
                else
                {
                    row.setValue("select","1");
                    selectedCount++;
                }
                listener.onCode(selectedCount);
                updateSelectIcon(row,viewHolder.selectIcon);
            }
        });

        // Each bind reports the count again, so the callback hears it once per drawn row even when
        // no tap happened.
        listener.onCode(selectedCount);
        return v;
    }


    private  class ViewHolder2
    {
        ImageView icon;
        ImageView selectIcon;
        TextView nameView;
        TextView contentView;
        View divider;
    }
    /**
     * "srcType" picks the source: "src" means the "src" value is a drawable resource id parsed as
     * an int, and "mac" means it is passed to the head-image loader. Any other type leaves the
     * ImageView as it was, which on a recycled view is the previous row's icon.
     */
    private void loadIcon(Row row,ImageView imageView)
    {
        if(row.getValue("srcType").equals("src"))
        {
            int res=Integer.parseInt(row.getValue("src"));
            imageView.setImageResource(res);
        }
        else if(row.getValue("srcType").equals("mac"))
        {
            //显示用户头像
            ImageShowHelper.ShowHead(context, row.getValue("src"), imageView);
        }
    }
    private void updateSelectIcon(Row row,ImageView imageView)
    {
        if("1".equals(row.getValue("select")))
        {
            imageView.setImageResource(R.drawable.abb);
        }
        else
        {
            imageView.setImageResource(R.drawable.ab);
        }

    }
}
