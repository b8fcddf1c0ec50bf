/*
 * Drives press-and-hold video capture inside a chat screen and sends the clip as a message. The
 * constructor stores the views and message tables, then wires the shoot button's touches and the
 * cancel text's clicks back to this object. setSendInfo must be called before a clip is sent,
 * because onTouch passes its sender, receiver, chat and group values straight to
 * MsgSendHelper.sendSight. showVideoLayout opens the camera through the recorder, and
 * hideVideoLayout hides the panel and releases the camera through the static CameraManagerMsg. On
 * release, the hint text decides the outcome: cancel and delete, send, or reject a clip of one
 * second or less.
 */
package com.example.netvmeet.msg.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.util.CameraManagerMsg;
import com.example.netvmeet.msg.util.MsgSendHelper;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.MovieRecorderView;
import com.example.netvmeet.views.MsgRelativeLayout;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.io.IOException;

/**
 * 视频录制业务工具类
 */
public class MsgVideoHepler implements View.OnClickListener,View.OnTouchListener{


    private final String logTag = "MsgVideoHepler";

    private MsgRelativeLayout topLayout;
    private MsgRelativeLayout bottomLayout;
    private View videoLayout;
    private MovieRecorderView recorder;
    private Button shootButton;
    private TextView hintText;

    private Context context;
    /**
     * Touch heights in pixels relative to the shoot button; downY holds the press point and moveY
     * the latest move, and their difference picks the hint shown.
     */
    private float downY , moveY;
    /**
     * Message routing values set by setSendInfo; they stay null until it is called and are read
     * only when a clip is sent.
     */
    private String fromUser,toUser,chatId,groupName;
    private Tbl tblMsg,tblFile,tblUser;

    private BaseAdapter adapter;


    public MsgVideoHepler(MsgRelativeLayout topLayout, MsgRelativeLayout bottomLayout, View videoLayout ,Context context,BaseAdapter adapter
                            , Tbl tblMsg,Tbl tblFile,Tbl tblUser) {
        Log.i(logTag,"MsgVideoHepler");
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.videoLayout =videoLayout;
        this.context = context;
        this.tblMsg = tblMsg;
        this.adapter = adapter;
        this.tblFile = tblFile;
        this.tblUser = tblUser;

        // Views are looked up once here, so the recorder, button and hint fields are set before
        // any show, hide or touch call uses them.
        initViews(videoLayout);
    }







    public void showVideoLayout(){
        videoLayout.setVisibility(View.VISIBLE);
        // initViews hides this inner container, so it is made visible again on every show.
        RelativeLayout container =  (RelativeLayout) videoLayout.findViewById(R.id.video_record_container);
        container.setVisibility(View.VISIBLE);


        //录制器源是否已经加载了
        if (recorder.isSurfaceReady()){
            recorder.openCamera();
        }

        Log.i("initCamera","  openCamera setVideoLayoutVisible ");

        }



    public void hideVideoLayout(){
        // Hiding also gives up the camera, which is why showVideoLayout opens it again through the
        // recorder each time.
        videoLayout.setVisibility(View.GONE);
        CameraManagerMsg.stopPreview();
        CameraManagerMsg.lockAndRelease();
    }


    /**
     * 设置需要发送消息的一些数据
     */
    public void setSendInfo(String fromUser ,String toUser,String chatId,String groupName ) {
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.chatId = chatId;
        this.groupName = groupName;
    }









    private void initViews(View containerView) {
        RelativeLayout container = (RelativeLayout) containerView.findViewById(R.id.video_record_container);
        container.setVisibility(View.GONE);
        // The record area's height is set to MyApplication.metricsWidth, while its width comes
        // from the layout.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = MyApplication.metricsWidth;
        container.setLayoutParams(lp);


        recorder = (MovieRecorderView) containerView.findViewById(R.id.movieRecorderView);
        shootButton = (Button) containerView.findViewById(R.id.shoot_button);
        hintText = (TextView) containerView.findViewById(R.id.hintText);
        TextView cancelText = (TextView) containerView.findViewById(R.id.shoot_cancel);

        // The shoot button listens for touches rather than clicks because recording lasts from
        // press to release; the cancel text only needs a click.
        shootButton.setOnTouchListener(this);
        cancelText.setOnClickListener(this);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // Moving the finger up makes y smaller, so downY - moveY grows as it slides up.
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(logTag,"  ACTION_DOWN ");

                // Each press restarts recording and resets the hint to the slide-up-to-cancel
                // text, which ACTION_UP later compares against.
                downY = y;
                hintText.setText(R.string.video_MoveUpToCancel_hint);
                hintText.setVisibility(View.VISIBLE);
                recorder.getLineView().setVisibility(View.VISIBLE);
                recorder.startRecording();
                break;

            case MotionEvent.ACTION_MOVE:
                Log.i(logTag,"  ACTION_MOVE ");

                moveY = y;
                // A press at exactly y 0 leaves downY at 0, and then moves don't change the hint.
                // For example, down at 300 and a move to 235 gives 65, which is at least 60, so
                // the release-to-cancel hint shows; moving back to 250 gives 50 and restores the
                // slide-up hint.
                if (downY != 0) {
                    if ((downY - moveY) >= 60) {
                        hintText.setText(R.string.video_ReleaseCancel_hint);
                        //更改提示语句
                    } else {
                        hintText.setText(R.string.video_MoveUpToCancel_hint);
                        //更改提示语句
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release first stops the animation and resets the recorder, then reads the
                // recorded file, so the checks below run on what the recorder left on disk.
                hintText.setVisibility(View.GONE);
                recorder.stopProgressAnimation();
                recorder.getLineView().setVisibility(View.INVISIBLE);
                recorder.resetRecorder();

                File recordedFile = recorder.getmVecordFile();
                if (recordedFile != null && recordedFile.exists()) {
                    // The hint text acts as the cancel flag: if the last move left the
                    // release-to-cancel string showing, the clip is deleted instead of sent.
                    if (hintText.getText().equals(context.getString(R.string.video_ReleaseCancel_hint))) {
                        //取消，删除文件
                        recordedFile.delete();

                        Log.i(logTag,"  ACTION_UP 取消 ");

                    } else {
                        //小于1秒，不发送，并且文件不能生成
                        if (recordedFile.length() > 0) {

                            // getVideoDuration returns milliseconds, or 0 when the file can't be
                            // prepared, so an unreadable clip falls into the too-short branch;
                            // exactly 1000 is not sent, 1001 is.
                            if (getVideoDuration(recordedFile.getAbsolutePath()) > 1000) {

                                Log.i(logTag,"  ACTION_UP 发送 ");

                                //发送视频
                                recorder.stopProgressAnimation();

                                // The sent message refers to the file by its absolute path, so the
                                // file is kept on this branch.
                                MsgSendHelper msgSendHelper = new MsgSendHelper();
                                String name = recorder.getmVecordFile().getName() ;
                                String path = recorder.getmVecordFile().getAbsolutePath() ;
                                msgSendHelper.sendSight(adapter,toUser,fromUser,chatId,tblMsg,groupName,
                                        name,path,tblFile,tblUser);

                                // After sending, the panel closes the same way the cancel text's
                                // onClick does, including setIsDispatch(false) on both
                                // MsgRelativeLayouts.
                                hideVideoLayout();
                                topLayout.setIsDispatch(false);
                                bottomLayout.setIsDispatch(false);

                            } else {
                                Log.i(logTag,"  ACTION_UP 录制时间太短 ");

                                Toast.makeText(context, context.getString(R.string.video_fail_hint), Toast.LENGTH_SHORT).show();
                                //时间太短，删除文件,打印提示时间太短
                                recordedFile.delete();
                            }
                        } else {
                            // A zero-byte file only gets a warning here; unlike the too-short
                            // case, it is not deleted.
                            Toast.makeText(context, context.getString(R.string.video_failError_hint), Toast.LENGTH_SHORT).show();
                            Log.i(logTag,"  ACTION_UP 文件0字节 未正常录制");
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i(logTag,"  ACTION_CANCEL ");

                // A cancelled gesture discards the clip whatever the hint says.
                hintText.setVisibility(View.GONE);
                recorder.stopProgressAnimation();
                recorder.getLineView().setVisibility(View.INVISIBLE);
                recorder.resetRecorder();
                File videoFile = recorder.getmVecordFile();
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                break;
        }
        // Returning true claims the whole gesture, which keeps MOVE and UP events coming to this
        // listener after DOWN.
        return true;
    }



    @Override
    public void onClick(View v) {
        // Cancel closes the panel and releases the camera without touching the recorder's file.
        hideVideoLayout();
        topLayout.setIsDispatch(false);
        bottomLayout.setIsDispatch(false);
    }






    /**
     * Measures a clip by preparing a throwaway MediaPlayer on it and reading getDuration in
     * milliseconds; any failure yields 0, and every path releases the player before returning.
     */
    private double getVideoDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return 0;
        }
        double duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }





}
