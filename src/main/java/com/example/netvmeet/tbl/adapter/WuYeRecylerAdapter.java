/*
 * Holds the list of photo paths picked for a notice: it shows each path's bitmap, removes a photo
 * when its item is tapped, and can join the remaining paths into one string. The list passed to
 * the constructor is the one modified, so the caller sees removals directly.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;

import java.util.ArrayList;

public class WuYeRecylerAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<String> paths;

    /**
     * Empty or null entries are skipped and every kept path gets a trailing comma: ["a.jpg", "",
     * "b.jpg"] gives "a.jpg,b.jpg,", while a null list or one with no non-empty paths gives "".
     */
    public String joinPaths() {
        if (paths == null) {
            return "";
        }

        String joinString = "";
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            joinString += path + ",";
        }

        return joinString;
    }

    public WuYeRecylerAdapter(Context context, ArrayList<String> paths) {
        this.paths = paths;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return paths == null ? 0 : paths.size();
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
        View view = inflater.inflate(R.layout.send_notice_recycle_item, parent, false);

        ViewHolder holder = new ViewHolder(view);

        holder.photoView = (ImageView) view.findViewById(R.id.send_notice_recycle_item_iv);
        holder.deleteView = (ImageView) view.findViewById(R.id.send_notice_recycle_item_delete);

        return holder;
    }

    public void bindHolder(ViewHolder holder, final int position) {
        holder.photoView.setImageBitmap(ImgTools.loadBitmap(paths.get(position)));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("recycleadapter", "ssssssssss");
                // Removes by the position captured at bind time; notifyDataSetChanged then rebinds
                // all items, so each listener is recreated with its new position.
                paths.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        ImageView deleteView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
