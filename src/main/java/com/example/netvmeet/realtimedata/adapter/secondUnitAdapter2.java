/*
 * Binds one half of a split row for a list of Rows, chosen by the side string fixed in the
 * constructor. With "left" each item inflates the left layout and shows only the plant name from
 * the key "电厂". With any other side it inflates the right layout and shows the eight values under
 * keys "1" to "8", coloured as in secondUnitAdapter. The side is read both when inflating and when
 * binding, so the holder fields a branch fills are always the ones it later uses.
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

public class secondUnitAdapter2 extends BaseAdapter {
    private Context context;
    private List<Row> rows;
    /**
     * Compared with equals, so it must not be null; "left" selects the name layout and every other
     * value selects the value layout.
     */
    private String side;

    /**
     * Only one group of fields is filled per item: the name view on the left side, or the eight
     * value views on the other side.
     */
    private class SecondUnitSideHolder {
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

    public secondUnitAdapter2(Context context, List<Row> rows, String side) {
        this.context = context;
        this.rows = rows;
        this.side = side;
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
        SecondUnitSideHolder holder;
        // Only the chosen side's views are looked up; the other fields stay null, which holds
        // because binding takes the same branch.
        if (convertView == null) {
            if (this.side.equals("left")) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.secondunit_listview_item_left, parent, false);
                holder = new SecondUnitSideHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            } else {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.secondunit_listview_item_right, parent, false);
                holder = new SecondUnitSideHolder();
                holder.value1Text = (TextView) convertView.findViewById(R.id.tv_1);
                holder.value2Text = (TextView) convertView.findViewById(R.id.tv_2);
                holder.value3Text = (TextView) convertView.findViewById(R.id.tv_3);
                holder.value4Text = (TextView) convertView.findViewById(R.id.tv_4);
                holder.value5Text = (TextView) convertView.findViewById(R.id.tv_5);
                holder.value6Text = (TextView) convertView.findViewById(R.id.tv_6);
                holder.value7Text = (TextView) convertView.findViewById(R.id.tv_7);
                holder.value8Text = (TextView) convertView.findViewById(R.id.tv_8);
            }
            convertView.setTag(holder);
        } else {
            holder = (SecondUnitSideHolder) convertView.getTag();
        }
        // Checks side again, so the branch here matches the one that built the holder and never
        // touches its null fields.
        if (this.side.equals("left")) {
            holder.nameText.setText(this.rows.get(position).getValue("电厂"));
        } else {
            // The array order links loop index i to tv_{i+1} and to key i+1, e.g. i=7 reads key
            // "8".
            TextView[] textViews = new TextView[]{holder.value1Text, holder.value2Text, holder.value3Text, holder.value4Text, holder.value5Text, holder.value6Text, holder.value7Text, holder.value8Text};
            for (int i = 0; i < 8; i++) {
                textViews[i].setText(NumberHelper.formatTwoDecimals(this.rows.get(position).getValue("" + (i + 1))));
                // Reset to transparent first, because a recycled item still carries the colour of
                // its earlier row; an empty value keeps it.
                textViews[i].setBackgroundColor(Color.parseColor("#00ffffff"));
                if (!TextUtils.isEmpty(this.rows.get(position).getValue("" + (i + 1)))) {
                    // Example: "3.2" gives #FF2700, "0" or "-1" gives #EDD0C3.
                    if (NumberHelper.parseFloatSafe(this.rows.get(position).getValue("" + (i + 1))) > 0.0f) {
                        textViews[i].setBackgroundColor(Color.parseColor("#FF2700"));
                    } else {
                        textViews[i].setBackgroundColor(Color.parseColor("#EDD0C3"));
                    }
                }
            }
        }
        return convertView;
    }
}
