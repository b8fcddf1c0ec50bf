/*
 * Fills a ListView with label and icon pairs taken from two parallel arrays, and setData swaps
 * both arrays and refreshes the list. Rows are recycled through a holder stored in the view's tag,
 * and each row's icon is applied as a background resource.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;

public class LauncherPopAdapter extends BaseAdapter
{
    private String labels[];
    private int icons[];
    private Context context;

    public LauncherPopAdapter(Context context, String labels[], int icons[])
    {
        this.context=context;
        this.labels = labels;
        this.icons = icons;
    }

    public void setData(String labels[], int icons[])
    {
        this.labels = labels;
        this.icons = icons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(labels==null||icons==null)
            return 0;
        // Only positions present in both arrays are shown, so 5 labels and 3 icons give 3 rows; a
        // null array gives none.
        return Math.min(labels.length,icons.length);
    }

    @Override
    public Object getItem(int position) {
        // Returns the label only; the icon is not part of the item.
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder2 viewHolder=null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_2, null);
            viewHolder = new ViewHolder2();
            viewHolder.label = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.weekIcon = (ImageView) convertView.findViewById(R.id.iv_week);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder2) convertView.getTag();
        }

        viewHolder.label.setText(labels[position]);
        viewHolder.weekIcon.setBackgroundResource(icons[position]);
        return convertView;
    }
    private class ViewHolder2
    {
        private TextView label;
        private ImageView weekIcon;
    }
}
