/*
 * Renders one row per option of a choice question for the nested list inside PJAllAdapter's cards.
 * Each row shows the option label, a percentView bar, a vote count with the 票 suffix and a mark
 * for options the viewer selected. Items arrive as huanbaoBean objects built by the caller.
 * selectedFlags holds strings parallel to the items, where "1" means selected, and total is passed
 * to every bar alongside that item's number.
 */
package com.example.netvmeet.pingjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.scene.huanbao.bean.huanbaoBean;
import com.example.netvmeet.scene.huanbao.view.percentView;

import java.util.List;

public class PJChooseAdapter extends BaseAdapter {
    private String[] selectedFlags;
    private List<huanbaoBean> items;
    private Context context;
    /**
     * The same for every row; PJAllAdapter supplies the question's No value.
     */
    private int total;

    /**
     * selectedFlags is indexed by option position and may be null, in which case no marks are
     * shown. Options beyond the end of a non-null array show no mark.
     */
    public PJChooseAdapter(String[] selectedFlags, List<huanbaoBean> items,
                           Context context, int total, String rowid1) {
        this.selectedFlags = selectedFlags;
        this.items = items;
        this.context = context;
        this.total = total;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.pj_choose_all_ietm, parent, false);
            holder = new ViewHolder2();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.percentBar = (percentView) convertView
                    .findViewById(R.id.percent);
            holder.percentNumber = (TextView) convertView
                    .findViewById(R.id.percent_number);
            holder.chooseMark = (TextView) convertView
                    .findViewById(R.id.choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Hidden first because a recycled row may still show a previous option's mark; when
        // selectedFlags is null it stays hidden.
        holder.chooseMark.setVisibility(View.INVISIBLE);
        holder.name.setText(items.get(position).getName());
        // Each bind hands the bar the shared total, this item's number and the two colours.
        holder.percentBar
                .setData(total, items.get(position).getNumber(), context.getResources().getColor(
                                R.color.pj_bar_bac),
                        context.getResources().getColor(
                                R.color.persentview_blue));
        // For example, a number text of "5" shows as "5票".
        holder.percentNumber.setText(items.get(position).getNumberText() + "票");
        if (selectedFlags != null) {
            // The bounds check keeps a flag array shorter than the item list from throwing. Only
            // an exact "1" shows the mark: flags ["0","1"] with three items mark the second option
            // alone.
            if (position < selectedFlags.length && selectedFlags[position].equals("1")) {
                holder.chooseMark.setVisibility(View.VISIBLE);
            } else {
                holder.chooseMark.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private class ViewHolder2 {
        TextView name;
        percentView percentBar;
        TextView percentNumber;
        TextView chooseMark;
    }
}
