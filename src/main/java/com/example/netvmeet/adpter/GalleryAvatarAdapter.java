/*
 * Shows one avatar per Row in a RecyclerView, loading each image by the row's rowid1. createHolder
 * inflates the gallery item layout and caches its ImageView, and bindHolder loads the avatar into
 * it.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class GalleryAvatarAdapter extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    private LayoutInflater mInflater;
    private List<Row> rows;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GalleryAvatarAdapter(Context context, List<Row> rows) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.rows = rows;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (rows == null)
            return 0;
        return rows.size();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.activity_index_gallery_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.imageView = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
        return holder;
    }

    public void bindHolder(final ViewHolder holder, final int position) {

        ImageShowHelper.ShowHead(context, rows.get(position).getValue("rowid1"), holder.imageView);
        // A click handler is attached only when a listener exists at bind time. It reports the
        // position captured at that bind, not a position read later.
        if (this.itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }


    private OnItemClickListener itemClickListener;

    /**
     * imageView is filled in by createHolder and read by bindHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }
}
