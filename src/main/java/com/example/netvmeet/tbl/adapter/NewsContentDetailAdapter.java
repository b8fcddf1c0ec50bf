/*
 * Renders one day's news rows in a RecyclerView, using a separate layout for the first item.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder; bindHolder sets
 * the topic, shows a locally stored image if its file exists and stores the row in the holder.
 * Tapping an item opens NewsItemActivty with the row's topic, time, content and image id as
 * extras, read from the row saved at bind time.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.imagecheckdemo.ImageDownLoader;
import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.activity.NewsItemActivty;
import com.fentara.netsocket.data.Row;

import java.io.File;
import java.util.ArrayList;

public class NewsContentDetailAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * The caller's list is kept as is; the item count follows its current size.
     */
    private ArrayList<Row> rows;



    public NewsContentDetailAdapter(Context context, ArrayList<Row> rows) {
        this.context    = context;
        this.rows       = rows;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for position 0 and 1 for all others; createHolder maps 1 to the regular layout
        // and anything else to the personal layout.
        return position == 0 ? 0 : 1;           // 第一项使用单独的布局
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1){
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_news_conent_detail_item, parent, false));
        }
        else {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_news_content_detail_item_personal, parent, false));
        }
    }

    public void bindHolder(MyViewHolder holder, int position) {

        Row row = rows.get(position);
        // A null row returns before anything is set, so the holder keeps the text, image and row
        // of its previous binding.
        if (row == null) {
            return;
        }

        holder.topicText.setText(row.getValue("topic"));

        String imgTemp = row.getValue("rowid1");
        // The image path is userDataDir + "newsImgs/" + rowid1 + ".jpg"; INVISIBLE keeps the
        // image's space in the layout when the file is absent.
        File file = new File(MyApplication.userDataDir + "newsImgs/" + imgTemp + ".jpg");
        if(!file.exists()){
            holder.contentImage.setVisibility(View.INVISIBLE);
        }else{
            holder.contentImage.setVisibility(View.VISIBLE);
            ImageDownLoader.showLocationImage(MyApplication.userDataDir + "newsImgs/" + imgTemp +  ".jpg" , holder.contentImage, R.drawable.ic_launcher);
        }

        // Saved for onClick, which builds the Intent from this row rather than from a position.
        holder.row = row;

    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView topicText;
        ImageView contentImage;
        Row row;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            topicText       = (TextView) itemView.findViewById(R.id.news_topic_text);
            contentImage    = (ImageView) itemView.findViewById(R.id.news_content_img);
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(NewsContentDetailAdapter.this.context, NewsItemActivty.class);
            i.putExtra("newsTopic", row.getValue("topic"));
            i.putExtra("newsTime", row.getValue("newstime"));
            i.putExtra("newsContent", row.getValue("newscontent"));
            i.putExtra("newsImg", row.getValue("rowid1"));

            NewsContentDetailAdapter.this.context.startActivity(i);
        }
    }
}
