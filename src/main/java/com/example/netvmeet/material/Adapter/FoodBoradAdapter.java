/*
 * Lists canteen dishes as Row records, each with an image fetched by the row's rowid1 from the
 * CANTEEN foodlist table, its name, and its share of selections relative to maxCount. The share
 * appears both as a percentage label and as a bar in a percentView. maxCount is fixed at
 * construction, so the caller must pass the largest selection count up front for the shares across
 * rows to be consistent.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.R;
import com.example.netvmeet.scene.huanbao.view.percentView;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class FoodBoradAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Row> rows;

    /**
     * Denominator for every row's percentage; zero or negative makes each label read 0% and avoids
     * dividing by zero.
     */
    private int maxCount;

    public FoodBoradAdapter(Context contex, ArrayList<Row> rows, int maxCount) {
        this.context = contex;
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        if (rows == null) {
            return 0;
        } else {
            return rows.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    /**
     * Shared by getItem and getView; a position outside the list throws, which the ListView avoids
     * because getCount bounds it.
     */
    public Row getRow(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoodViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_food_borad_item, parent, false);
            viewHolder = new FoodViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.foodBorad_item_iv);
            viewHolder.nameView = convertView.findViewById(R.id.foodBorad_item_name);
            viewHolder.selectionView = (TextView) convertView.findViewById(R.id.foodBorad_item_selectionNum);
            viewHolder.percentView = convertView.findViewById(R.id.foodBorad_item_percent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FoodViewHolder) convertView.getTag();
        }

        Row row = getRow(position);
        ImageShowUtil.getInstance().loadNetImg("CANTEEN", "foodlist", row.getValue("rowid1"),
                PathType.unit.value(), viewHolder.imageView,
                R.drawable.ai6);
        viewHolder.nameView.setText(row.getValue("name"));
        // A missing or empty selectionNumber counts as zero; a non-numeric value makes parseInt
        // throw NumberFormatException.
        int selectionInt = 0;
        if (!TextUtils.isEmpty(row.getValue("selectionNumber"))) {
            selectionInt = Integer.parseInt(row.getValue("selectionNumber"));
        }

        if (maxCount > 0) {
            // Integer division truncates before rounding: 7 selections with maxCount 30 give 700 /
            // 30 = 23, so roundToFloat receives a whole number.
            int num = selectionInt * 100 / maxCount;
            float percent = BIComputeTool.roundToFloat(num, "0.0");
            viewHolder.selectionView.setText(percent + "%");
        } else {
            viewHolder.selectionView.setText("0%");
        }

        // The bar gets the raw count and maximum rather than the computed percentage, with its
        // background and fill colours taken from resources.
        viewHolder.percentView.setData(maxCount, selectionInt,
                context.getResources().getColor(R.color.persentview_bg),
                context.getResources().getColor(R.color.persentview_blue));
        return convertView;
    }

    private class FoodViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView selectionView;
        public percentView percentView;
    }

}
