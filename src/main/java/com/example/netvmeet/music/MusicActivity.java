/*
 * Plays local audio files from a shared static playlist, with play/pause, previous, next and a
 * drag-to-seek bar. onCreate seeds the playlist with the file from the "path" extra; initViews
 * prepares it, binds the list and starts two background threads that post progress and time
 * messages to the main-thread handler while the player plays. playMusic reuses one MediaPlayer,
 * resetting it for each track. The find-all action opens FindMusicActivity, which may refill the
 * playlist, and onActivityResult reloads track 0. onDestroy sets the destroyed flag and releases
 * the player under the same lock isPlayerPlaying takes.
 */
package com.example.netvmeet.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so FindMusicActivity can replace its contents; it is recreated in each onCreate, and
     * the adapter holds this same list object.
     */
    public static List<Music> playlist;//音乐播放列表
    private MusicAdapter adapter;//音乐列表的适配器

    private TextView currentTimeView, totalTimeView;//当前,总共时间
    private Button playButton, prevButton, nextButton;//暂停/播放,上一首,下一首按钮
    private TextView finishView, findAllView;//退出按钮,查找全部按钮

    /**
     * Index into playlist of the loaded track; previous and next wrap around at both ends.
     */
    private int currentIndex;//当前播放音乐的下标
    private MediaPlayer mediaPlayer;//播放器
    private MySeekBar seekBar;//播放进度条
    private ListView listView;//音乐列表

    /**
     * Set in onDestroy; once true, the polling threads stop looping and the handler ignores
     * messages.
     */
    private boolean destroyed;//是否退出
    /**
     * Read from the seek bar on each focus change; it is 0 until the first one, so the thumb stays
     * at the start until then.
     */
    private float seekBarWidth ;//进度条的宽度
    private int
            MSG_UPDATE_SEEK = 10,//播放进度更新的消息
            MSG_UPDATE_TIME = 20,//播放时间更新的消息
            REQUEST_FIND_MUSIC = 33;//扫描音乐的请求码

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 更新播放进度的消息
            if (msg.what == MSG_UPDATE_SEEK) {
                // The thumb travels the bar width minus two thumb radii, with the radius at
                // width/40 as MySeekBar draws it; on a 400 px bar halfway through a track, the
                // thumb goes to 0.5 * (400 - 20) = 190.
                if (!destroyed) {
                    // 滑块的位置
                    float thumbPos = ((float)mediaPlayer.getCurrentPosition() / (float)mediaPlayer.getDuration()) * (seekBarWidth - seekBarWidth / 40.0f * 2);
                    // 设置位置
                    seekBar.setThumbTo(thumbPos);
                    // At the end of a track, position equals duration, so the button goes back to
                    // the play icon.
                    if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                        playButton.setBackgroundResource(R.drawable.landscape_player_btn_play_normal);
                    }
                }
            }
            // 更新时间的消息
            if (msg.what == MSG_UPDATE_TIME && !destroyed) {
                // Only the elapsed time is refreshed here; the total is set once per track in
                // playMusic.
                currentTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // A new list replaces whatever an earlier instance left in the static field and holds just
        // the file named by the "path" extra.
        playlist = new ArrayList<Music>();
        Music music = new Music();
        music.setName(new File(getIntent().getStringExtra("path")).getName());
        music.setPath(getIntent().getStringExtra("path"));
        playlist.add(music);
        initViews();
    }


    /**
     * 初始化组件:<br>
     * 加载播放器,播放进度,播放总时间,播放列表<br>*/
    public void initViews() {
        currentTimeView = (TextView) findViewById(R.id.tv_music_timeL);
        totalTimeView = (TextView) findViewById(R.id.tv_music_timeR);
        playButton = (Button) findViewById(R.id.btn_music_play);
        finishView = (TextView) findViewById(R.id.tv_finish);
        findAllView = (TextView) findViewById(R.id.tv_findall);
        prevButton = (Button) findViewById(R.id.btn_music_pre);
        nextButton = (Button) findViewById(R.id.btn_music_next);
        listView = (ListView) findViewById(R.id.lv_musics);
        playButton.setOnClickListener(this);
        findAllView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        seekBar = (MySeekBar) findViewById(R.id.seekbar_music_progress);

        // The first track is prepared but not started, and it is marked playing so its row is
        // highlighted.
        if (playlist.size() != 0) {
            playMusic(playlist.get(0).getPath());
            for (int i = 0; i < playlist.size(); i++) {
                playlist.get(i).setPlaying(false);
            }
            playlist.get(0).setPlaying(true);
            adapter = new MusicAdapter(playlist, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Tapping a row moves the highlight, loads and starts that track, shows the
                    // pause icon and records the index for previous and next.
                    playButton.setBackgroundResource(R.drawable.landscape_player_btn_play_normal);
                    for (int i = 0; i < playlist.size(); i++) {
                        playlist.get(i).setPlaying(false);
                    }
                    playlist.get(position).setPlaying(true);
                    adapter.notifyDataSetChanged();
                    playMusic(playlist.get(position).getPath());// 切换歌曲
                    mediaPlayer.start();
                    playButton.setBackgroundResource(R.drawable.landscape_player_btn_pause_normal);
                    currentIndex = position;
                }
            });
        }

        // Each loop checks isPlayerPlaying on every pass and, only while playing, sleeps and posts
        // a message: every 500 ms for the seek bar here and every 1000 ms for the time below, so
        // the view work runs on the main thread.
        new Thread() {
            @Override
            public void run() {
                // 在这个子线程中不断填充消息，让seek不断向前滚动
                while (!destroyed) {
                    if (isPlayerPlaying()) {
                        try {
                            Thread.sleep(500);

                            handler.sendEmptyMessage(MSG_UPDATE_SEEK);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
        // 更新时间消息
        new Thread() {
            @Override
            public void run() {
                // 在这个子线程中不断填充消息，让播放时间不断更新
                while (!destroyed) {
                    if (isPlayerPlaying()) {
                        try {
                            Thread.sleep(1000);
                            handler.sendEmptyMessage(MSG_UPDATE_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_findall:
                // The current track is stopped before the picker opens, and the picker gets the
                // "Dir" extra this activity was started with.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                Intent intent = new Intent(this, FindMusicActivity.class);
                intent.putExtra("Dir", getIntent().getStringExtra("Dir"));
                startActivityForResult(intent, REQUEST_FIND_MUSIC);
                break;
            case R.id.tv_finish:
                finish();
                break;
            case R.id.btn_music_play:
                // Play toggles between pause and start on the loaded track and swaps the icon to
                // match; nothing happens before a track has been loaded.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setBackgroundResource(R.drawable.landscape_player_btn_play_normal);
                    } else {
                        mediaPlayer.start();
                        playButton.setBackgroundResource(R.drawable.landscape_player_btn_pause_normal);
                    }
                }
                break;
            case R.id.btn_music_pre:
                // Previous and next act only while a track is playing. Back from index 0 wraps to
                // the last track and forward from the last wraps to 0; with three tracks, next
                // from index 2 plays index 0.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (currentIndex == 0) {
                        currentIndex = playlist.size() - 1;
                        playMusic(playlist.get(currentIndex).getPath());
                        mediaPlayer.start();
                    } else {
                        currentIndex--;
                        playMusic(playlist.get(currentIndex).getPath());
                        mediaPlayer.start();
                    }
                    // All playing flags are cleared and only the new one is set, so exactly one
                    // row is highlighted after the refresh.
                    for (int i = 0; i < playlist.size(); i++) {
                        playlist.get(i).setPlaying(false);
                    }
                    playlist.get(currentIndex).setPlaying(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_music_next:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (currentIndex == playlist.size() - 1) {
                        currentIndex = 0;
                        playMusic(playlist.get(currentIndex).getPath());
                        mediaPlayer.start();
                    } else {
                        currentIndex++;
                        playMusic(playlist.get(currentIndex).getPath());
                        mediaPlayer.start();
                    }
                    for (int i = 0; i < playlist.size(); i++) {
                        playlist.get(i).setPlaying(false);
                    }
                    playlist.get(currentIndex).setPlaying(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 播放音乐<br>
     * @param path 音乐路径
     * */
    public void playMusic(String path) {
        try {
            // One MediaPlayer is created lazily and reset for later tracks, because setDataSource
            // needs the idle state that reset returns it to.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // prepare runs synchronously, so the duration is known here for the total-time label.
            totalTimeView.setText(formatTime(mediaPlayer.getDuration()));
            seekBar.setonMoveto(new MySeekBar.SeekListener() {

                @Override
                public void onSeek(float x, float width) {
                    if (mediaPlayer != null) {
                        // Integer steps from left to right: a 200000 ms track on a 400 px bar
                        // gives 200000 / 400 = 500 ms per pixel, so a touch at x 100 seeks to
                        // 50000 ms.
                        mediaPlayer.seekTo(mediaPlayer.getDuration()/(int)width*(int)x);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "异常，无法播放", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Locking on the activity matches the synchronized isPlayerPlaying, so a polling thread
        // can't check the player between destroyed being set and the release.
        synchronized (this) {
            destroyed = true;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        }
        super.onDestroy();
    }

    /**
     * Formats milliseconds as minutes:seconds; 125000 gives 02:05, and minutes are not capped at
     * 59, so 3725000 gives 62:05.
     */
    public String formatTime(int lenght) {

        return String.format("%02d:%02d", lenght / 60000, lenght / 1000 % 60);
    }

    private synchronized boolean isPlayerPlaying() {
        return !destroyed && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Track 0 is prepared but not started, which matches the play icon and zeroed labels set
        // here; playMusic then replaces the total time with the new duration.
        if (requestCode == REQUEST_FIND_MUSIC) {
            for (int i = 0; i < playlist.size(); i++) {
                playlist.get(i).setPlaying(false);
            }
            // The adapter was built on this same static list, so refreshing it shows any tracks
            // the picker put there.
            adapter.notifyDataSetChanged();
            seekBar.setThumbTo(0);
            playButton.setBackgroundResource(R.drawable.landscape_player_btn_play_normal);
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
            playMusic(playlist.get(0).getPath());

            currentIndex = 0;
            for (int i = 0; i < playlist.size(); i++) {
                playlist.get(i).setPlaying(false);
            }
            playlist.get(0).setPlaying(true);

        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The bar has its real width only after layout, so it is read here rather than in
        // onCreate.
        seekBarWidth = (float) seekBar.getWidth();
        super.onWindowFocusChanged(hasFocus);
    }

}
