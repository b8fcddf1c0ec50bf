/*
 * Lists image folders in a ListView, one row per ImageBean showing a thumbnail, the folder name,
 * an image count and a check mark. getView recycles rows through a holder stored in the view's
 * tag. It marks the row whose top-image path plus folder name equals the shared
 * Bimp.filenameAndPath value, so changing that value and refreshing the list moves the check mark.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.imagecheckdemo.Bimp;
import com.example.imagecheckdemo.ImageBean;
import com.example.netvmeet.R;

import java.util.LinkedList;

/**
 * adapter used to show the Thumbs of ImageFolder
 */
public class GroupImageAdapter extends BaseAdapter {

    private Context context;
    private LinkedList<ImageBean> images;
    private LayoutInflater inflater;

    /**
     * The ListView argument is not stored; only the data list and the context are kept. The list
     * is held by reference, so changes to it appear after the adapter is notified.
     */
    public GroupImageAdapter(LinkedList<ImageBean> mDatas, Context context,
                             ListView mlistView) {
        this.images = mDatas;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder=null;
        if(convertView==null){
            holder=new ViewHolder2();
            convertView=inflater.inflate(R.layout.popwindow_item_layout, null);
            holder.thumb=( ImageView) convertView.findViewById(R.id.imageView_parent_show);
            holder.folderName=( TextView) convertView.findViewById(R.id.textView_parent_name);
            holder.count=( TextView) convertView.findViewById(R.id.textView_nums);
            holder.checkMark=( ImageView) convertView.findViewById(R.id.imageViewOk);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder2) convertView.getTag();
        }
        ImageBean imageBean=images.get(position);
        String path=imageBean.getTopImagePath();
        // Key for the selection check: top-image path and folder name joined with no separator
        // between them.
        String choseImage= path+imageBean.getFolderName();
        if(choseImage.equals(Bimp.filenameAndPath)){
            holder.checkMark.setVisibility(View.VISIBLE);
        }else {
            holder.checkMark.setVisibility(View.GONE);
        }


        // add bitmap to the ImageView
        if ("".equals(path)) {

            ImageShowHelper.ShowFileImage_Center(context, images.get(0).getTopImagePath(), R.drawable.ai61, R.drawable.bg_iv, holder.thumb);
        }
        else
        {
            ImageShowHelper.ShowFileImage_Center(context,path,R.drawable.ai6,R.drawable.bg_iv,holder.thumb);
        }
        holder.folderName.setText(imageBean.getFolderName());
        // A count of zero leaves the text empty; otherwise the number is followed by the unit
        // string, e.g. 12 becomes "12" plus that unit.
        if(imageBean.getImageCounts()!=0)
        {
            holder.count.setText(imageBean.getImageCounts()+context.getString(R.string.showImg_imgUnit));
        }else {
            holder.count.setText("");
        }
        return convertView;
    }

    static class ViewHolder2 {
        /**
         *  folder name
         */
        private TextView folderName;
        /**
         * image counts
         */
        private TextView count;
        /**
         *  check the folder
         */
        private ImageView checkMark;
        /**
         *  first image
         */
        private ImageView thumb;
    }

}
