/*
 * Flattens the grouped wage map into one list, with 应发 items first and then 代扣 items. Each item is
 * rendered as a row with a type heading shown only where the type differs from the previous row's.
 * payableCount records how many 应发 items lead the list, so getView can end the dash line at the
 * last of them and at the list's end. Groups under any other key, including "", are left out of
 * the list.
 */
package com.example.netvmeet.hr;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.views.VerticalDashView;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工资查询的适配器
 *
 *
 */
public class WagesAdapter extends BaseAdapter {

    /**
     * The flattened list, refilled in place by loadRows and read by position in getView.
     */
    private ArrayList<Row> rows;

    private Context context;

    // 应发项的数量
    private int payableCount;

    // 工资项类别的显示顺序
    private String[] wageTypes={"应发","代扣"};

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    /**
     * 构造函数
     * @param c 上下文
     * @param wageMap 二级的工资集合
     */
    public WagesAdapter(Context c,HashMap<String, ArrayList<Row>> wageMap){
        this.context=c;

        loadRows(wageMap);

    }

    private void loadRows(HashMap<String, ArrayList<Row>> wageMap){
        // 将其转换为一级列表
        if(rows==null){
            rows=new ArrayList<Row>();
        }else{
            rows.clear();
        }

        // Reset before filling, so a map without 应发 leaves 0. No position then matches
        // payableCount-1, which is -1.
        payableCount=0;

        if(wageMap==null){
            return;
        }

        if(wageMap.size()>0){

            // 排序
            for (String type : wageTypes){

                ArrayList<Row> list=wageMap.get(type);

                if(list!=null){
                    rows.addAll(list);

                    if(("应发").equals(type)){
                        payableCount=list.size();
                    }
                }
            }
        }

    }

    /**
     * 实时更新工资
     */
    public void updateData(HashMap<String, ArrayList<Row>> wageMap){

        // Refills rows from the new map, then tells the ListView to redraw.
        loadRows(wageMap);

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return rows==null?0:rows.size();
    }

    /**
     * 获取列表中的行
     */
    public Row getRow(int position){
        return rows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item=null;

        WagesViewHolder holder=null;

        if(convertView==null){
            holder=new WagesViewHolder();
            // Inflated with a null parent, so the item root's layout_ attributes are not applied
            // against the ListView.
            item = LayoutInflater.from(context).inflate(R.layout.activity_wages_item,null);
            holder.dashView=(VerticalDashView)item.findViewById(R.id.dash_top);
            holder.styleView=(TextView)item.findViewById(R.id.tv_wages_style);
            holder.moneyView=(TextView)item.findViewById(R.id.tv_wages_style_money);
            holder.typeView=(TextView)item.findViewById(R.id.tv_style);

            item.setTag(holder);
        }else{
            item=convertView;

            holder=(WagesViewHolder)item.getTag();
        }

        Row row=getRow(position);

        // 设置头部是否显示
        holder.typeView.setVisibility(View.GONE);

        String currType=row.getValue("wageItemType");

        // Position 0 compares against "", so the first row always shows its heading, and the
        // heading shows again at the first 代扣 row.
        String preType=(position-1>=0)? rows.get(position-1).getValue("wageItemType"):"";

        if(!currType.equals(preType)){
            holder.typeView.setVisibility(View.VISIBLE);

            holder.typeView.setText(currType);

        }

        holder.styleView.setText(row.getValue("wageItemCn"));

        // 应发部分为绿色
        if(("应发").equals(currType)){
            holder.moneyView.setText(row.getValue("wageItem"));
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.bi_green));

        }else{
            // Every non-应发 row (here only 代扣 items) shows its amount in red with a minus sign.
            holder.moneyView.setText("-"+row.getValue("wageItem"));
            holder.moneyView.setTextColor(Color.RED);
        }

        holder.dashView.setShowCrossLine(true);

        // 设置虚线是否为全部虚线
        if(position!=payableCount-1&&position!=getCount()-1){
            holder.dashView.setHalfLine(false);
        } else{
            holder.dashView.setHalfLine(true);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    /**
     * 工资适配器的内部类
     * 作为列表中的一个分段
     */
    class WagesViewHolder{

        VerticalDashView dashView;

        TextView typeView;

        TextView styleView;

        TextView moneyView;

    }
}
