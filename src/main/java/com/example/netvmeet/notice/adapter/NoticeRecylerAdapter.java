/*
 * Shows a row of image file paths in a RecyclerView, and tapping an image removes it from the
 * list. onCreateViewHolder and onBindViewHolder pass the work to inflateItemHolder and bindItem.
 * The adapter changes the caller's ArrayList in place, and getItems returns that same list. After
 * each removal, the optional StringListListener gets the list that is left, then the whole adapter
 * is refreshed.
 */
package com.example.netvmeet.notice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringListListener;

import java.util.ArrayList;

public class NoticeRecylerAdapter extends
        RecyclerView.Adapter<NoticeRecylerAdapter.ViewHolder> {
    private ArrayList<String> items;
    private Context context;
    private LayoutInflater inflater;
    private StringListListener listener;

    public void setListener(StringListListener listener) {
        this.listener = listener;
    }

    public NoticeRecylerAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public ArrayList<String> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public ViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
        // Passing the parent gives the item its layout params, and false leaves attaching the view
        // to RecyclerView.
        View itemView = inflater.inflate(R.layout.send_notice_recycle_item,
                parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.image = (ImageView) itemView
                .findViewById(R.id.send_notice_recycle_item_iv);
        holder.deleteButton = (ImageView) itemView
                .findViewById(R.id.send_notice_recycle_item_delete);
        return holder;
    }

    public void bindItem(ViewHolder holder, final int position) {
        // Each item string is used as a file path for the image, and defaulthead is passed for
        // both fallback slots.
        ImageShowHelper.ShowFileImage_Center(context, items.get(position),
                R.drawable.defaulthead, R.drawable.defaulthead, holder.image);
        // tapping an item removes it from the list
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("recycleadapter", "ssssssssss");
                // The item is removed at the position captured at bind time. The full refresh
                // rebinds every item, so later items get new positions. For example, tapping b in
                // [a, b, c] leaves [a, c], and c is rebound at position 1.
                items.remove(position);
                if (listener != null) {
                    listener.onStrings(items);
                }
                notifyDataSetChanged();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image, deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
