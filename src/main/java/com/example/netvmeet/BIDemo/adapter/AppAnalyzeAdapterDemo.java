/*
 * Turns each AnalyzeBean into a list row with a rounded icon, a title and an optional bottom
 * divider. getView reuses recycled row views through a ViewHolder2 kept in each view's tag, so the
 * child views are looked up only once per inflated row. The adapter keeps the list reference
 * passed to its constructor.
 */
package com.example.netvmeet.BIDemo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.BIDemo.AnalyzeBean;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;

import java.util.ArrayList;

public class AppAnalyzeAdapterDemo extends BaseAdapter {
    private Context context;
    private ArrayList<AnalyzeBean> items;

    public AppAnalyzeAdapterDemo(Context context, ArrayList<AnalyzeBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * There is no bounds check. A position outside the list makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public AnalyzeBean getBean(int position) {

        return items.get(position);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        View view = null;
        // The row is inflated with attachToRoot false, because the ListView adds the row itself.
        if (convertView == null) {
            holder = new ViewHolder2();
            view = LayoutInflater.from(context).inflate(
                    R.layout.app_analyze_list_item, parent, false);

            holder.icon = (ImageView) view
                    .findViewById(R.id.analyze_item_icon);

            holder.description = (TextView) view.findViewById(R.id.analyze_item_des);

            holder.divider = view.findViewById(R.id.analyze_item_divider);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder2) view.getTag();
        }

        // 设置相应的数据显示
        AnalyzeBean bean = getBean(position);
        Drawable dr = ImgTools.createRoundDrawable(context, bean.getIcon(), ImgTools.getIconSize(), ImgTools.getIconSize(), 15);
        holder.icon.setImageDrawable(dr);
        holder.description.setText(bean.getTitle());

        // Reset to GONE on every bind, because a recycled view may still show the divider from an
        // earlier row. Only a flag of 1 makes it visible again.
        holder.divider.setVisibility(View.GONE);
        if (bean.getDividerFlag() == 1)
            holder.divider.setVisibility(View.VISIBLE);

        return view;
    }

    private class ViewHolder2 {
        ImageView icon;
        TextView description;
        View divider;// 底部加一个分割线的作用
    }
}
