/*
 * Turns one order row's foodnoAndNum field into list items of name and count, and forwards a tap
 * or long press on any item to listeners set by the enclosing list, along with that list's
 * position.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.ItemIndexListener;
import com.example.netvmeet.callback.PositionListener;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

/**
 * The entries of one order row ("foodNo_count" items in foodnoAndNum): name and count, names
 * looked up in the food table listType. Clicks go to the enclosing record's listeners.
 */
public class InfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String[]> items = new ArrayList<>();
    private ItemIndexListener clickListener;
    private PositionListener longClickListener;
    private int clickPosition, longClickPosition;

    public InfoAdapter(Context context, Row row, String listType) {
        this.context = context;
        Row food;
        // Entries are split by Separator.item, then each by underscore into a food number and a
        // count. Example: "12_3" takes the name from row 12 of table listType and the count 3;
        // "12_3_x" also gives 3, since only the first two parts are read.
        for (String item : row.getValue("foodnoAndNum").split(Separator.item)) {
            String[] parts = item.split("_");
            // Empty entries and entries without an underscore are skipped.
            if (TextUtils.isEmpty(item) || parts.length < 2) continue;
            food = MyApplication.canteenSet.getTable(listType).rowMap.get(parts[0]);
            // A number not found in the table is shown as is, in place of a name.
            items.add(new String[]{food == null ? parts[0] : food.getValue("name"), parts[1]});
        }
    }

    /**
     * The stored position belongs to the enclosing record, not to an item, so every item reports
     * the same value.
     */
    public void setClickListener(ItemIndexListener listener, int position) {
        clickListener = listener;
        clickPosition = position;
    }

    public void setLongClickListener(PositionListener listener, int position) {
        longClickListener = listener;
        longClickPosition = position;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.material_info_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.info_item_name)).setText(items.get(position)[0]);
        ((TextView) convertView.findViewById(R.id.info_item_count)).setText("\u00d7 " + items.get(position)[1]);
        // A null listener also clears any handler a recycled view carries from an earlier binding.
        convertView.setOnClickListener(clickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onIndex(clickPosition);
            }
        });
        convertView.setOnLongClickListener(longClickListener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onPosition(longClickPosition);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }
}
