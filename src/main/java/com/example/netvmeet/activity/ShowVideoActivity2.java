/*
 * Shows the device's MP4 videos in a grid and opens a tapped one in MyVideoActivity with msgSend
 * set. onCreate builds the views, empties Shared.rowList and binds MsgVideoAdapter to that list.
 * It then starts a worker thread that queries MediaStore and builds one Row per video holding
 * videoId, path and a duration formatted by DateTool. The handler appends those rows to the list
 * on the main thread and refreshes the grid. A broadcast with the send-video action closes the
 * screen.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.MsgVideoAdapter;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.io.File;
import java.util.ArrayList;

public class ShowVideoActivity2 extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private VideoFinishReceiver receiver;
    private IntentFilter filter;
    private MsgVideoAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_show_video_activity);
        initViews();
        initReceiver();
        // The adapter is given Shared.rowList and the handler later appends to it, so clearing
        // first drops rows left from an earlier use.
        clearVideos();

        setupAdapter();
        loadVideos();
    }

    private void setupAdapter() {
        videoAdapter = new MsgVideoAdapter(this, Shared.rowList);
        gridView.setAdapter(videoAdapter);
    }

    private void clearVideos() {
        Shared.rowList.clear();
    }

    private void initReceiver() {
        receiver = new VideoFinishReceiver();
    }

    private void initViews() {
        t_back_text.setText("视频");
        gridView = (GridView) findViewById(R.id.gridview_child);
        // 设置点击事件
        gridView.setOnItemClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers on the first resume only; the receiver stays registered until onDestroy.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction("iHN.chng.com.cn.Action_Msg_Send_Video");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void loadVideos() {
        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        new Thread (new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                // Only video/mp4 rows, sorted by DATE_MODIFIED ascending and appended in that
                // order, so the grid lists the oldest first.
                String selections = MediaStore.Video.Media.MIME_TYPE + "=?";
                String[] args = new String[]{"video/mp4"};
                Cursor mCursor = contentResolver.query(uri, null, selections, args,MediaStore.Video.Media.DATE_MODIFIED);
                // A null cursor sends no message, so the grid stays empty.
                if(mCursor!=null){
                    ArrayList<Row> rows = new ArrayList<Row>();
                    while (mCursor.moveToNext()) {
                        String videoId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // MediaStore gives the duration in milliseconds; DateTool.formatDuration
                        // turns it into the text stored in the row.
                        long dura = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        String duration = DateTool.formatDuration(dura);
                        Row row = new Row();
                        row.setValue("videoId", videoId);
                        row.setValue("path", path);
                        row.setValue("duration", duration);
                        rows.add(row);
                    }
                    mCursor.close();
                    // The rows are added and notifyDataSetChanged runs on the main thread, so the handler does it.
                    handler.obtainMessage(1, rows).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(ShowVideoActivity2.this, MyVideoActivity.class);
        // pos indexes Shared.rowList, the list the adapter shows. A path whose file no longer
        // exists is ignored with no feedback.
        String path = Shared.rowList.get(pos).getValue("path");
        if(new File(path).exists()){
            intent.putExtra("path", path);
            intent.putExtra("msgSend", true);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED,new Intent());
        super.onBackPressed();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private class VideoFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent with this action closes the screen without setting a result.
            if(intent.getAction().equals("iHN.chng.com.cn.Action_Msg_Send_Video")){
                finish();
            }
        }
    }

    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Runs on the main thread because the Handler was created there as a field;
                    // msg.obj is the rows list built in loadVideos.
                    Shared.rowList.addAll((ArrayList<Row>) msg.obj);
                    videoAdapter.notifyDataSetChanged();
                    break;
            }
        };
    };


}
