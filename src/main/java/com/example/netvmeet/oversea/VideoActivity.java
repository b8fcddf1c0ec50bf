/*
 * Plays a local video file, given by the path intent extra, full screen in landscape with standard
 * playback controls, and shows a toast when playback ends.
 */
package com.example.netvmeet.oversea;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.netvmeet.R;

import java.io.File;

public class VideoActivity extends AppCompatActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        // 去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        // 横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");

        videoView = (VideoView) findViewById(R.id.videoView);
        File file = new File(path);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        // Above API 23 the file is passed as a content URI through the app's FileProvider
        // authority; older versions use a plain file URI.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.example.netvmeet.fileprovider", file);
        }else{
            uri = Uri.fromFile(file);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Scales the video to fit the view once the player is prepared.
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            }
        });
        // The MediaController adds play, pause and seek controls over the view.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new PlaybackCompletionListener());  //加入播放完成监听器
        videoView.setVideoURI(uri);
        // start may be called right after setVideoURI; VideoView begins playing once preparation
        // finishes.
        videoView.start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Toast.makeText(VideoActivity.this, "播放完成了", Toast.LENGTH_SHORT).show();
        }
    }

}
