/*
 * Shows the names from a comma-separated string as rows with a head image and a user name in a
 * RecyclerView, and passes taps to an OnItemClickListener together with the row's position. The
 * string is split into nameList in the constructor and again whenever setSelectedNames replaces
 * it. The adapter itself never changes the list, and getSelectedNames returns the last string it
 * was given, unchanged.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.util.DataTool;

import java.util.ArrayList;
import java.util.List;

public class GallerySelectUserAdapter extends RecyclerView.Adapter<GallerySelectUserAdapter.ViewHolder>
{
    private LayoutInflater inflater;
    private List<String> nameList;
    private String selectedNames;
    private Context context;
    /**
     * Must be set before rows are bound; rows bound while it is null get no click handler.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }


    public GallerySelectUserAdapter(Context context, String selectedNames)
    {
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.selectedNames=selectedNames;
        loadNames(selectedNames);
    }

    public void setSelectedNames(String selectedNames)
    {
        this.selectedNames=selectedNames;
        loadNames(selectedNames);
        notifyDataSetChanged();
    }

    /**
     * Every piece is kept, so "a,,b" yields three rows with an empty middle name; String.split
     * drops trailing empty pieces, so "a,b," gives two rows.
     */
    private void loadNames(String selectedNames)
    {
        if(nameList==null) nameList=new ArrayList<>();
        else nameList.clear();
        if(!TextUtils.isEmpty(selectedNames))
        {
            String items[]=selectedNames.split(",");
            for(String name:items)
                nameList.add(name);
        }
    }

    public String getSelectedNames() {
        return selectedNames;
    }

    public List<String> getNameList() {
        // Returns the live field, not a copy; changes made through it show up only after the
        // adapter is notified.
        return nameList;
    }

    @Override
    public int getItemCount()
    {
        return nameList==null?0:nameList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        bindItem(holder,position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView= inflater.inflate(R.layout.gallery_car_approve_item,parent,false);
        ViewHolder holder=new ViewHolder(itemView);
        holder.icon=(ImageView)itemView.findViewById(R.id.gallery_carApprove_item_image);
        holder.nameView=(TextView)itemView.findViewById(R.id.gallery_carApprove_item_name);
        return holder;
    }

    public void bindItem(final ViewHolder holder, final int position)
    {
        //显示用户头像
        ImageShowHelper.ShowHead(context, nameList.get(position), holder.icon);
        //设置用户姓名
        String userName= DataTool.getUserName(nameList.get(position),context.getString(R.string.myApp_unknown_name));
        holder.nameView.setText(userName);
        //设置点击项目
        if(listener!=null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position passed is the one captured when this row was last bound.
                    listener.onItemClick(holder.itemView,position);
                }
            });

        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView icon;
        TextView nameView;
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
