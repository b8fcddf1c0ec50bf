/*
 * Shows a row of photos from a list of file paths, one image view per path. The inflater is
 * created once in the constructor and reused by createHolder, which also finds the image view;
 * bindHolder loads the bitmap for the path at each bound position.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;

import java.util.ArrayList;

public class WuYeDetailRecylerAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<String> photoPaths;

    public WuYeDetailRecylerAdapter(Context context, ArrayList<String> urls) {
        this.photoPaths = urls;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return photoPaths == null ? 0 : photoPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.listview_wuye_recycler_image, parent, false);

        ViewHolder holder = new ViewHolder(view);

        holder.photoView = (ImageView) view.findViewById(R.id.iv_photo);

        return holder;
    }

    public void bindHolder(ViewHolder holder, int position) {
        // The bitmap is loaded again on every bind; this adapter keeps no cache.
        holder.photoView.setImageBitmap(ImgTools.loadBitmap(photoPaths.get(position)));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
