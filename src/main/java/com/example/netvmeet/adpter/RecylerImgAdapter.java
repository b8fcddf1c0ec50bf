/*
 * Shows a caller-supplied list of image file paths in a RecyclerView, as a grid or a list, each
 * item with a thumbnail and a delete button. Delete removes the path from that list, reports the
 * list to an optional listener and redraws. Tapping a thumbnail packs all paths, the 1-based
 * position and the count into a Row. It then opens BaoXiaoViewPagerActivity either for viewing
 * only or for a result, depending on showMode.
 */
package com.example.netvmeet.adpter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringListListener;
import com.example.netvmeet.baoxiao.BaoXiaoViewPagerActivity;
import com.example.netvmeet.commonView.util.CommenAdapterUtil;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class RecylerImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself; deletes here change it in place.
     */
    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Chooses the item layout in onCreateViewHolder; both layouts must contain the same image and
     * delete-button ids.
     */
    private boolean isGrid = false;


    /**
     * Optional; while null, removals are not reported to anyone.
     */
    private StringListListener imageListListener ;

    // "1"表示只看显示 用startActivity打开
    // 其他值用startActivityForResult打开
    private String showMode = "1";


    /**
     * Any showMode other than "1", including null, opens the preview for a result.
     */
    public RecylerImgAdapter(Activity activity, ArrayList<String> imagePaths,boolean isGrid,String showMode) {
        this.imagePaths = imagePaths;
        this.activity = activity;
        this.isGrid = isGrid ;
        this.inflater = LayoutInflater.from(activity);
        this.showMode = showMode;
    }


    public void setImageListListener(StringListListener imageListListener){
        this.imageListListener = imageListListener ;
    }

    @Override
    public int getItemCount() {
        if(imagePaths == null){
            return 0 ;
        }
        return imagePaths.size();
    }

    // 承载每个item的容器ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView ;
        ImageView deleteButton ;

        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null ;
        if(isGrid){
            view = inflater.inflate(R.layout.recycle_grid_img_item, parent, false);
        }else{
            // 将每个item的布局加载进来
            view =  inflater.inflate(R.layout.recycle_img_item, parent, false);
        }

        ViewHolder holder = new ViewHolder(view);
        // 找到item中每个子控件
        holder.imageView = (ImageView) view.findViewById(R.id.send_notice_recycle_item_iv);
        holder.deleteButton = (ImageView) view.findViewById(R.id.send_notice_recycle_item_delete);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        bindHolder((ViewHolder)holder, position);
    }


    public void bindHolder(ViewHolder holder,final int position) {
        // 绑定数据
        ImageShowHelper.ShowFileImage_Center(activity,imagePaths.get(position),R.drawable.defaulthead,R.drawable.defaulthead,holder.imageView);


        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener then receives the same list object, already shortened.
                imagePaths.remove(position);

                if(imageListListener != null){
                    imageListListener.onStrings(imagePaths);
                }

                // A full refresh rebinds the visible items, so the positions captured by their
                // listeners match the shortened list.
                notifyDataSetChanged();
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All paths go to the preview as one comma-joined string.
                openPreview(position, CommenAdapterUtil.joinWithComma(imagePaths));
            }
        });

    }

    private void openPreview(int position,String imgStr){
        Row row = new Row();
        row.setValue("filePaths", imgStr);
        // Position is sent 1-based, e.g. tapping the first of 3 images sends pos "1" and num "3".
        row.setValue("pos", (position+1)+"");
        row.setValue("num", ""+(imagePaths.size()));

        if("1".equals(showMode)){
            row.setValue("isOnlyShow","1");
        }else{
            row.setValue("isOnlyShow","0");
        }

        Intent loadImg = new Intent(activity, BaoXiaoViewPagerActivity.class);
        // The whole Row is passed as its rowStr string.
        loadImg.putExtra("rowStr", row.rowStr);

        if("1".equals(showMode)) {
            activity.startActivity(loadImg);
        }else{
            // Request code 532 is what the hosting activity sees in onActivityResult when the
            // preview returns.
            activity.startActivityForResult(loadImg, 532);
        }
    }

}
