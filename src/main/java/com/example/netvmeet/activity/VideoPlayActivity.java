/*
 * Plays the video file named by the "path" extra with a MediaController and keeps the screen on
 * while it plays. The "type" extra sets the orientation: "H" or a missing value gives portrait,
 * and any other value gives landscape.
 */
package com.example.netvmeet.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.netvmeet.R;
import com.example.netvmeet.views.MyVideoView;

public class VideoPlayActivity extends BaseActivity {

	// 定义对象
	private MyVideoView videoView; 
	private String videoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		t_back_text.setText("播放视频");
		setContentView(R.layout.activity_video_play);
		String tp = getIntent().getStringExtra("type");
		if(tp != null){
			if(tp.equals("H")){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
			}
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}
		videoPath = getIntent().getStringExtra("path");
		videoView = (MyVideoView) findViewById(R.id.play_videoView);
		
		
		MediaController mediaController = new MediaController(this); //创建一个VideoView的MediaController
		if (mediaController != null) {
			mediaController.show(10);   //显示10毫秒
		}
		videoView.setMediaController(mediaController);
		
		videoView.setKeepScreenOn(true);
		
		// 开始播放视频
		playVideo(videoView, videoPath);
	}

	private void playVideo(VideoView videoView,String videoPath) {
		// A null or blank path plays nothing, but the controller stays attached.
		if (videoPath == null || videoPath.trim().length() == 0) {
			return;
		}
		videoView.setVideoPath(videoPath); // 设置视频文件路径
		videoView.start(); // 开始播放
		// start() is called before the video is prepared; once it is, the listener starts the
		// player again and turns looping off, so the video plays once.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start(); // 开始播放
				mp.setLooping(false); // 单个视频文件不循环播放
			}
		});
	}
}
