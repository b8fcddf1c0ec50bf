/*
 * Binds a list of newOaBean items to RecyclerView rows, each showing the part of the bean's name
 * before the first '|'. The type string given at construction picks the mode. For 人员 and 部门, each
 * row shows a checkbox whose state is stored back into its bean. For 列表, tapping the text reports
 * the part after the '|' to the registered OnItemClick. Callers read the checked selection
 * afterwards through getListName.
 */
package com.example.netvmeet.newoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.bean.newOaBean;
import com.example.netvmeet.newoa.onclick.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class EmailActions1Adapter extends RecyclerView.Adapter<EmailActions1Adapter.ViewHolder> {

    private Context context;
    private List<newOaBean> mIconList;
    private int i = 0;
    private int count = 0;
    private OnItemClick onItemClick;
    private Button button;
    private String type;

    /**
     * type1 is compared with equals on every bind, so it must not be null.
     */
    public EmailActions1Adapter(Context context, List<newOaBean> mIconList, String type1) {
        this.context = context;
        this.mIconList = mIconList;
        this.type = type1;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_email_action_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
       final  newOaBean newOaBeans = mIconList.get(position);
        // For a name such as "Sales|17", split holds "Sales" and "17": the first part is shown,
        // and the second is what a 列表 click passes on.
        final String split[] = newOaBeans.getName().split("\\|");
        holder.text_tv.setText(split[0]);
        if (type.equals("人员")) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(newOaBeans.isCheck());
        } else if (type.equals("部门")) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(newOaBeans.isCheck());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Every mode gets this listener, though the checkbox is hidden outside 人员 and 部门.
        // Refreshing the whole list after writing the state makes every bound row re-read isCheck
        // from its bean.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  newOaBeans.setCheck(holder.checkBox.isChecked());
                  notifyDataSetChanged();
            }
        });
        if (type.equals("列表")) {
            holder.text_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onItemRowClick(split[1]);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mIconList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_tv;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            text_tv = (TextView) itemView.findViewById(R.id.text_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.text_checkBox);

        }
    }

    /**
     * Collects the full names of checked beans in list order, including any '|' suffix; the result
     * is an empty list when none is checked.
     */
    public List<String> getListName() {
        List<String> listName = new ArrayList<>();
        for (int i = 0; i < mIconList.size(); i++) {
            newOaBean nBeen = mIconList.get(i);
            if (nBeen.isCheck()) {
                listName.add(nBeen.getName());
            }
        }
        return listName;
    }
}
