/*
 * Plays one local video full screen with a media controller, and in send mode adds a send action
 * that broadcasts a new, timestamped target path together with the current file path, then closes.
 * The intent extras decide the title text, the screen orientation and whether three shared message
 * tables are loaded. Playback starts only when a non-blank path was passed.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

public class MyVideoActivity extends BaseActivity {
	private VideoView vv;
	private String path = "";
	private Tbl userTbl,msgTbl,groupTbl;
	private String type;
	private boolean msgSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_my_video);
		// Must run first: initViews, initOrientation and initTables all branch on msgSend or type,
		// which are only set here.
		readIntent();
		initViews();
		initOrientation();
		initTables();
		// 使用MediaController作为播放的控制条
		MediaController mc = new MediaController(this);
		if (mc != null) {
			mc.show(10);
		}
		vv.setMediaController(mc);
		vv.setKeepScreenOn(true);
		// 使用VideoView播放视频
		playVideo(vv, path);
	}

	/**
	 * Fetches the recent-list, user-list and message-list tables only in send mode. Each table is
	 * loaded from storage only when it has no rows yet, so an already filled table is reused as it
	 * is.
	 */
	private void initTables(){
		if(msgSend) {
			msgTbl = MyApplication.msgSet.getTable(MsgData.recentListTable);
			if (msgTbl.rows.size() == 0) {
				msgTbl.load();
			}
			userTbl = MyApplication.baseSet.getTable("userlist");
			if (userTbl.rows.size() == 0) {
				userTbl.load();
			}
			groupTbl = MyApplication.msgSet.getTable(MsgData.msgListTable);
			if(groupTbl.rows.size()==0){
				groupTbl.load();
			}
		}
	}
	/**
	 * A type of "H", or no type at all, gives portrait; any other non-null value gives landscape.
	 */
	private void initOrientation(){
		if (type!=null){
			if (type.equals("H")){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void readIntent(){
		type = getIntent().getStringExtra("type");
		path = getIntent().getStringExtra("path");
		msgSend = getIntent().getBooleanExtra("msgSend",false);
	}
	private void initViews(){
		// In send mode the head text becomes a visible send button, and its click is handled in
		// onClick; otherwise only the title changes.
		if(msgSend){
			t_back_text.setText("视频详情");
			t_head_text.setText(getString(R.string.send));
			t_head_text.setVisibility(View.VISIBLE);
		}else {
			t_back_text.setText("播放视频");
		}
		vv = (VideoView) findViewById(R.id.videoplay);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.t_head_text){
			// Keeps the extension with its dot. For example, "/x/clip.mp4" clicked at time 12345
			// becomes "12345.mp4" under the user data "sight/" folder.
			int index = path.lastIndexOf(".");
			String type = path.substring(index);
			String name = System.currentTimeMillis()+type;
			String newpath = MyApplication.userDataDir + "sight/"+name;
			Intent intent = new Intent();
			intent.setAction("iHN.chng.com.cn.Action_Msg_Send_Video");
			intent.putExtra("path",newpath);
			intent.putExtra("pathOld", path);
			// The broadcast carries both the new target path and the original file, and the screen
			// closes right after sending it.
			sendBroadcast(intent);
			finish();
		}
	}
	/**
	 * 播放视频
	 * 
	 * @param view
	 *            定义的VideoView
	 * @param path
	 *            视频文件路径
	 */
	private void playVideo(VideoView view, String path) {
		// A null or blank path leaves the view empty and returns instead of failing.
		if (path == null || path.trim().length() == 0) {
			return;
		}
		view.setVideoPath(path);
		view.start();
		// Once the media is prepared, playback is started and looping is turned off, so the clip
		// plays a single time.
		view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setLooping(false);
			}
		});
	}
}
