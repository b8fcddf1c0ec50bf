/*
 * Shows the cart's FoodDataObj items as a read-only list before an order is submitted, one row per
 * item with its name, a "× count" label and a picture loaded from the item's image path. The list
 * is held by reference, and getView reuses recycled row views through a holder stored in each
 * view's tag.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.material.entity.FoodDataObj;

import java.util.ArrayList;

/**
 * 提交订单之前，对货物的最终展示;
 */

public class CartCommitAdapter extends BaseAdapter {

    /**
     * Held as passed in; a null list makes getCount report zero rows, so getView is never asked
     * for a position.
     */
    private ArrayList<FoodDataObj> foods;

    private Context context;

    public CartCommitAdapter(Context ctx, ArrayList<FoodDataObj> data) {
        super();
        this.context = ctx;
        this.foods = data;
    }

    @Override
    public int getCount() {
        if (foods == null) {
            return 0;
        } else {
            return foods.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating and looking up the three child views happens only for a new row; a recycled
        // convertView already carries its holder in its tag.
        CartViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cart_commit_element, parent, false);
            viewHolder = new CartViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.commit_cart_name);
            viewHolder.countView = convertView.findViewById(R.id.commit_cart_count);
            viewHolder.imageView = convertView.findViewById(R.id.commit_cart_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CartViewHolder) convertView.getTag();
        }

        FoodDataObj data = foods.get(position);
        viewHolder.nameView.setText(data.getName());
        viewHolder.countView.setText("× " + data.getCount());
        // The same drawable, ai6, is given for both fallback arguments of the image helper.
        ImageShowHelper.ShowFileImage_Center(context, data.getImagePath(), R.drawable.ai6, R.drawable.ai6, viewHolder.imageView);
        return convertView;
    }

    /**
     * Caches the row's three child views so reused rows skip findViewById.
     */
    private class CartViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView imageView;
    }
}
