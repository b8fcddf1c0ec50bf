/*
 * Lists BackBean entries in a RecyclerView, each row labelled node-user, so a bean with node "N1"
 * and user "u1" shows as "N1-u1". Tapping a row's text passes that whole BackBean to the
 * registered OnItemClick1, so the caller gets the node and user together rather than parsing the
 * label.
 */
package com.example.netvmeet.newoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.bean.BackBean;
import com.example.netvmeet.newoa.onclick.OnItemClick1;

import java.util.ArrayList;
import java.util.List;

public class EmailBackAdapter extends RecyclerView.Adapter<EmailBackAdapter.ViewHolder> {

    private Context context;
    private List<BackBean> mIconList;
    private int i = 0;
    private int count = 0;
    private OnItemClick1 onItemClick;
    private Button button;
    private String type;
    private List<String> nameList = new ArrayList<>();

    /**
     * The list is kept by reference, so changes the caller makes to it appear after the caller
     * triggers a refresh.
     */
    public EmailBackAdapter(Context context, List<BackBean> mIconList, String type1) {
        this.context = context;
        this.mIconList = mIconList;
        this.type = type1;
    }

    public void setOnItemClick(OnItemClick1 onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_back_action_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final BackBean backBean = mIconList.get(position);
        holder.text_tv.setText(backBean.getNode() + "-" + backBean.getUser());
        // Only the text view is clickable. The listener is set again on every bind so that a
        // recycled row reports the bean at its current position; with no listener registered, a
        // tap does nothing.
        holder.text_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemRowClick(backBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIconList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            text_tv = (TextView) itemView.findViewById(R.id.text_tv);

        }
    }

}
