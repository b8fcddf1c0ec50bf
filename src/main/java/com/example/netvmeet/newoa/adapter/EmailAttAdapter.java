/*
 * Shows attachment file names in a RecyclerView, each row with an icon chosen by FileImageHelper
 * from the name and the name itself as text. Tapping a row hands the unmodified file name to the
 * registered OnItemClick, so the caller receives the same string that is in the list even when the
 * displayed text differs.
 */
package com.example.netvmeet.newoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.onclick.OnItemClick;
import com.example.netvmeet.util.FileImageHelper;

import java.util.List;

public class EmailAttAdapter extends RecyclerView.Adapter<EmailAttAdapter.ViewHolder> {
    private List<String> mFileNameList;
    private Context context;
    private OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public EmailAttAdapter(Context context, List<String> mFileNameList) {
        this.context = context;
        this.mFileNameList = mFileNameList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_att_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String fileName = mFileNameList.get(position);
        // The icon is looked up from the raw name, before any display renaming.
        holder.attachent_vpdf_img.setImageResource(FileImageHelper.getFileThumbIcon(fileName));
        setFileName(holder.attachent_vpdf_name_tv, fileName);
        // The listener is set on every bind so that a recycled row reports the file name of its
        // current position.
        holder.el_email_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemRowClick(fileName);
                }
            }
        });

    }

    /**
     * Renames for display only: every occurrence of "caogao" in the name is replaced with 正文, so
     * "caogao.doc" is shown as "正文.doc", while the click still passes the original name.
     */
    private void setFileName(TextView textView, String fileName) {
        if (fileName.contains("caogao")) {
            fileName = fileName.replace("caogao", "正文");
            textView.setText(fileName);
        } else {
            textView.setText(fileName);
        }
    }

    @Override
    public int getItemCount() {
        if (mFileNameList.size() == 0) {
            return 0;
        } else {
            return mFileNameList.size();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout el_email_item;
        TextView attachent_vpdf_size_tv;
        TextView attachent_vpdf_name_tv;
        ImageView attachent_vpdf_img;
        public ViewHolder(View itemView) {
            super(itemView);
            attachent_vpdf_size_tv = (TextView) itemView.findViewById(R.id.attachent_vpdf_size_tv);
            attachent_vpdf_name_tv = (TextView) itemView.findViewById(R.id.attachent_vpdf_name_tv);
            attachent_vpdf_img = (ImageView) itemView.findViewById(R.id.attachent_vpdf_img);
            // The clickable row container is the attachment layout found here, not the whole item
            // view.
            el_email_item = (LinearLayout) itemView.findViewById(R.id.attachent_vpdf_layout);

        }
    }
}
