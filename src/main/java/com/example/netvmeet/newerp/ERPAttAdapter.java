/*
 * Shows a list of FileBean attachments in a RecyclerView, one email_att_item row each. Each bound
 * row gets an icon chosen from the file name, plus a display name. Tapping the row forwards that
 * row's bean to the AttBeanClick listener, if one has been set. The adapter keeps the caller's
 * list by reference and reads it on every count and bind. So the caller changes the list and then
 * notifies the adapter.
 */
package com.example.netvmeet.newerp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.util.FileImageHelper;

import java.util.List;

public class ERPAttAdapter extends RecyclerView.Adapter<ERPAttAdapter.ViewHolder> {

    private List<FileBean> mFileNameList;
    private Context context;
    /**
     * Optional; while it is null, row taps are ignored.
     */
    private AttBeanClick onItemClick;

    public void setOnItemClick(AttBeanClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public ERPAttAdapter(Context context, List<FileBean> mFileNameList) {
        this.context = context;
        this.mFileNameList = mFileNameList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.email_att_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FileBean fileBean = mFileNameList.get(position);


        // The thumbnail resource is derived from the file name alone, so two files with the same
        // name get the same icon.
        int resId = FileImageHelper.getFileThumbIcon(fileBean.getName());
        holder.attachent_vpdf_img.setImageResource(resId);
        setFileName(holder.attachent_vpdf_name_tv,fileBean.getName());
        // A new listener is set on every bind, replacing the old one. A recycled row therefore
        // reports the bean for its current position, not the one it showed before.
        holder.el_email_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onItemClick!=null){
                    onItemClick.onItemStringClick(fileBean);
                }
            }
        });

    }


    /**
     * String.replace swaps every occurrence of "caogao" for the fixed label, not just the first.
     * For example "caogao_caogao.doc" becomes "正文_正文.doc". Names without it are shown unchanged.
     */
    private void setFileName(TextView textView, String name) {
        if (name.contains("caogao")){
            textView.setText(name.replace("caogao","正文"));

        }else {
            textView.setText(name);


        }

    }

    @Override
    public int getItemCount() {
        // Both branches return the list size, so an empty list gives 0 rows.
        if (mFileNameList.size() == 0) {
            return 0;
        } else {
            return mFileNameList.size();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView attachent_vpdf_size_tv, attachent_vpdf_name_tv;
        ImageView attachent_vpdf_img;
        LinearLayout el_email_item;

        public ViewHolder(View view) {
            super(view);

            attachent_vpdf_size_tv = (TextView) view.findViewById(R.id.attachent_vpdf_size_tv);
            attachent_vpdf_name_tv = (TextView) view.findViewById(R.id.attachent_vpdf_name_tv);
            attachent_vpdf_img = (ImageView) view.findViewById(R.id.attachent_vpdf_img);
            // The row's root layout, whose id is attachent_vpdf_layout, is the click target, so a
            // tap anywhere on the row counts.
            el_email_item = (LinearLayout) view.findViewById(R.id.attachent_vpdf_layout);
        }
    }

}
