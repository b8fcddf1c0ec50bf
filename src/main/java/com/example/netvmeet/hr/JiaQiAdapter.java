/*
 * Adapts a list of leave rows for a ListView. It inflates the item layout only when no recycled
 * view is offered, and reuses recycled views through a holder kept in the view's tag. Each item
 * shows a time line built from the startTime, endTime and days values, and a type line from type.
 */
package com.example.netvmeet.hr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * 假期查询的适配器
 *
 */
public class JiaQiAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<Row> rows;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getRow(i);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param rows 假期集合
     */
    public JiaQiAdapter(Context context,ArrayList<Row> rows){
        this.context=context;
        this.rows=rows;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getRow for a position and
        // rows.get is not reached.
        return rows==null?0:rows.size();
    }

    /**
     * 对外获取行方法
     */
    public Row getRow(int position){
        return rows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item=null;

        JiaQiViewHolder viewHolder=null;

        if(convertView==null){

            viewHolder= new JiaQiViewHolder();
            // Passing parent with false takes layout params from the ListView without attaching
            // the view, since the ListView adds it itself.
            item=inflater.inflate(R.layout.hr_jiaqi_item,parent,false);
            viewHolder.contentView=(TextView)item.findViewById(R.id.jiaqi_item_content);
            viewHolder.titleView=(TextView)item.findViewById(R.id.jiaqi_item_title);

            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups in the else branch.
            item.setTag(viewHolder);
        }else{
            item=convertView;

            viewHolder=(JiaQiViewHolder)item.getTag();
        }

        Row row=getRow(position);

        // For startTime "A", endTime "B" and days "2" the title reads "请假时间:A 至 B [2天]"; these
        // keys are read from each row as given.
        viewHolder.titleView.setText("请假时间:"+(row.getValue("startTime")+" 至 "+row.getValue("endTime")+" ["+row.getValue("days")+"天]"));

        viewHolder.contentView.setText("请假类型:"+row.getValue("type"));

        return item;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 内部类
     * 作为列表中的一段
     */
    private class JiaQiViewHolder{

        TextView titleView;
        TextView contentView;

    }
}
