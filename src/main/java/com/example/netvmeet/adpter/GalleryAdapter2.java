/*
 * Shows one image per path from a comma-separated string in a RecyclerView. parseUrls splits the
 * string into mPaths, which getItemCount and bindHolder read, and setUrls reparses it and
 * refreshes the view. A constructor flag chooses one of two item layouts, and an optional listener
 * reports clicked positions.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter2 extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    private LayoutInflater mInflater;
    private List<String> mPaths;
    private String urls;
    /**
     * Chosen at construction and applied to every holder that createHolder makes.
     */
    private boolean useAltLayout = false;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GalleryAdapter2(Context context, String imageArry) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.urls = imageArry;
        parseUrls(urls);
    }

    public GalleryAdapter2(Context context, String imageArry, boolean b) {
        this.useAltLayout = b;
        this.urls = imageArry;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        parseUrls(urls);

    }

    /**
     * Replaces the raw string, reparses it and then refreshes, so counts and bindings follow the
     * new paths.
     */
    public void setUrls(String imageArry) {
        this.urls = imageArry;
        this.parseUrls(urls);
        this.notifyDataSetChanged();
    }


    /**
     * Reuses the existing list. A null or empty string gives zero items. String.split keeps
     * interior empty pieces but drops trailing ones, so "a,b," gives 2 items and "a,,b" gives 3.
     */
    private void parseUrls(String urls) {
        if (this.mPaths == null) {
            this.mPaths = new ArrayList<String>();
        } else {
            this.mPaths.clear();
        }
        if (!TextUtils.isEmpty(urls)) {
            String[] url = urls.split(",");
            for (String e : url) {
                this.mPaths.add(e);
            }
        }
    }

    /**
     * Returns the raw string, not the parsed list.
     */
    public String getUrls() {
        return this.urls;
    }

    @Override
    public int getItemCount() {
        if (mPaths == null)
            return 0;
        return mPaths.size();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {

        if (useAltLayout) {
            View view = mInflater.inflate(R.layout.send_notice_recycle_item, parent, false);
            ViewHolder holder = new ViewHolder(view);

            holder.imageView = (ImageView) view
                    .findViewById(R.id.send_notice_recycle_item_iv);
            return holder;
        } else {
            View view = mInflater.inflate(R.layout.activity_index_gallery_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.imageView = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
            return holder;
        }
    }

    /**
     * A click handler is attached only when a listener exists at bind time. It reports the
     * position captured at that bind.
     */
    public void bindHolder(final ViewHolder holder, final int position) {

        ImageShowHelper.ShowHead(context, mPaths.get(position), holder.imageView);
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        // Rebinds the visible holders so they pick up the new listener.
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }
}
