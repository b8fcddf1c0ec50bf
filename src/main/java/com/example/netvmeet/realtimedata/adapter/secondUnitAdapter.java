/*
 * Binds each Row of a list to a list item with a plant name read from the key "电厂" and eight value
 * cells read from the keys "1" to "8". Each inflated item gets a holder that caches its nine
 * TextViews and is reused when the list recycles the view. Every cell is coloured by its own
 * value: transparent when empty, #FF2700 when it parses above zero, #EDD0C3 otherwise.
 */
package com.example.netvmeet.realtimedata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class secondUnitAdapter extends BaseAdapter {
    private Context context;
    private List<Row> rows;

    /**
     * Caches the name view and the eight value views, tv_1 to tv_8, of one inflated item.
     */
    private class SecondUnitHolder {
        TextView nameText;
        TextView value1Text;
        TextView value2Text;
        TextView value3Text;
        TextView value4Text;
        TextView value5Text;
        TextView value6Text;
        TextView value7Text;
        TextView value8Text;
    }

    public secondUnitAdapter(Context context, List<Row> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecondUnitHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.secondunit_listview_item, parent, false);
            holder = new SecondUnitHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.value1Text = (TextView) convertView.findViewById(R.id.tv_1);
            holder.value2Text = (TextView) convertView.findViewById(R.id.tv_2);
            holder.value3Text = (TextView) convertView.findViewById(R.id.tv_3);
            holder.value4Text = (TextView) convertView.findViewById(R.id.tv_4);
            holder.value5Text = (TextView) convertView.findViewById(R.id.tv_5);
            holder.value6Text = (TextView) convertView.findViewById(R.id.tv_6);
            holder.value7Text = (TextView) convertView.findViewById(R.id.tv_7);
            holder.value8Text = (TextView) convertView.findViewById(R.id.tv_8);
            convertView.setTag(holder);
        } else {
            holder = (SecondUnitHolder) convertView.getTag();
        }
        holder.nameText.setText(this.rows.get(position).getValue("电厂"));
        // The array order links loop index i to view tv_{i+1}, so the views must stay listed in
        // this order.
        TextView[] textViews = new TextView[]{holder.value1Text, holder.value2Text, holder.value3Text, holder.value4Text, holder.value5Text, holder.value6Text, holder.value7Text, holder.value8Text};
        // The bound of 8 has to match the array length and the eight ids; cell i shows the value
        // under key i+1, e.g. i=0 reads key "1".
        for (int i = 0; i < 8; i++) {
            textViews[i].setText(NumberHelper.formatTwoDecimals(this.rows.get(position).getValue("" + (i + 1))));
            // Reset to transparent first, because a recycled item still carries the colour of its
            // earlier row; an empty value keeps this.
            textViews[i].setBackgroundColor(Color.parseColor("#00ffffff"));
            if (!TextUtils.isEmpty(this.rows.get(position).getValue("" + (i + 1)))) {
                // Example: "3.2" parses above zero and gives #FF2700; "0" or "-1" gives #EDD0C3.
                if (NumberHelper.parseFloatSafe(this.rows.get(position).getValue("" + (i + 1))) > 0.0f) {
                    textViews[i].setBackgroundColor(Color.parseColor("#FF2700"));
                } else {
                    textViews[i].setBackgroundColor(Color.parseColor("#EDD0C3"));
                }
            }
        }
        return convertView;
    }
}
