/*
 * Shows a comma-separated string of names as removable rows in a RecyclerView, each row with a
 * head image and a user name looked up from that name. The string given to the constructor or to
 * setSelectedNames is split into nameList, and nameList drives the rows. Tapping a row removes
 * that entry and drops matching rows from MyApplication.rowList. It then rebuilds the comma string
 * and hands it to the StringResultListener. getSelectedNames rebuilds the string from nameList
 * before returning it, so the result reflects removals.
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
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;

import java.util.ArrayList;
import java.util.List;

public class GalleryNameDeleteAdapter extends RecyclerView.Adapter<GalleryNameDeleteAdapter.ViewHolder>
{
    private String TAG=GalleryNameDeleteAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private List<String> nameList;
    /**
     * Comma-joined form of nameList; after a rebuild every entry, the last one included, is
     * followed by a comma, e.g. "a,b,".
     */
    private String selectedNames;
    private Context context;
    private StringResultListener listener;

    public GalleryNameDeleteAdapter(Context context, String selectedNames)
    {
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.selectedNames=selectedNames;
        loadNames(selectedNames);
    }

    public void setListener(StringResultListener listener)
    {
        this.listener = listener;
    }

    public void setSelectedNames(String selectedNames)
    {
        this.selectedNames=selectedNames;
        loadNames(selectedNames);
        notifyDataSetChanged();
    }

    /**
     * Reuses the same list instance, so a reference returned earlier by getNameList sees the new
     * contents. Empty pieces are skipped: "a,,b," gives [a, b], and a null or empty string gives
     * an empty list.
     */
    private void loadNames(String selectedNames)
    {
        if(nameList==null) nameList=new ArrayList<>();
        else nameList.clear();
        if(!TextUtils.isEmpty(selectedNames))
        {
            String items[]=selectedNames.split(",");
            for(String name:items)
                if(!TextUtils.isEmpty(name))
                    nameList.add(name);
        }
    }

    public String getSelectedNames() {
        //更改选中名单
        updateSelectedNames();
        return selectedNames;
    }

    public List<String> getNameList() {
        if(nameList==null)return nameList;
        for(String mac:nameList)
        {
        }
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
        View itemView= inflater.inflate(R.layout.recycler_delete_name_item,parent,false);
        ViewHolder holder=new ViewHolder(itemView);
        holder.icon=(ImageView)itemView.findViewById(R.id.recyler_item_iv);
        holder.dots=(ImageView)itemView.findViewById(R.id.recyler_item_dots);
        holder.name=(TextView)itemView.findViewById(R.id.recyler_item_name);
        return holder;
    }

    public void bindItem(final ViewHolder holder, final int position)
    {
        String name=nameList.get(position);
        //显示用户头像
        ImageShowHelper.ShowHead(context, name, holder.icon);
        //设置用户姓名
        String userName= DataTool.getUserName(name,context.getString(R.string.myApp_unknown_name));
        holder.name.setText(userName);
        holder.dots.setVisibility(View.VISIBLE);
        // The separator dots are hidden only on the last row; removal refreshes the whole list, so
        // whichever row becomes last gets this on rebind.
        if(position==nameList.size()-1) holder.dots.setVisibility(View.GONE);
        //设置点击项目
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // position is the value captured at bind time; notifyDataSetChanged inside
                // removeNameAt rebinds every row, so the listeners are recreated with current
                // positions.
                removeNameAt(nameList,position);
                if(listener!=null)
                {
                    // The string is rebuilt here only when a listener is set; without one,
                    // selectedNames keeps its old value until getSelectedNames is called.
                    updateSelectedNames();
                    listener.onStringResult(selectedNames );
                }

            }
        });
    }
    private void removeNameAt(List<String> nameList,int position)
    {
        // Drops every row of the shared MyApplication.rowList whose "mac" value equals the removed
        // name; i-- steps back after each removal so the element that shifts into index i is
        // checked too.
        for (int i=0;i<MyApplication.rowList.size();i++){
            if (nameList.get(position).equals(MyApplication.rowList.get(i).getValue("mac"))){
                MyApplication.rowList.remove(i--);
            }
        }


        nameList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Example: [a, b] gives "a,b,"; the trailing comma does no harm when the string is fed back to
     * loadNames, which skips empty pieces.
     */
    private void updateSelectedNames() {
        // 更改选中名单
        if(nameList.isEmpty()){
            selectedNames = "";
        }else {
            StringBuilder sb=new StringBuilder();
            for(String name:nameList)
            {
                sb.append(name+",");
            }
            selectedNames = sb.toString();
        }
    }





    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView icon;
        ImageView dots;
        TextView name;
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
