/*
 * Shows one collected message rebuilt from the serialized row in the rowStr extra: the sender's
 * head, name and time, and then either a voice player or emoji-rendered text. For voice, stopBtn
 * is the idle button that starts playback together with a progress-bar animation, and playBtn is
 * the one that stops both. onClick, playVoice and the player's completion listener share the
 * playing flag, mediaPlayer and duration. playVoice must run before startProgress because it sets
 * the duration that the animation lasts.
 */
package com.example.netvmeet.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.emoj.EmojiHelper;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.LineView;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.IOException;

/**
 * 查看收藏消息的详细信息
 */

public class CollectItemActivity extends BaseActivity {
    /**
     * playingUri holds the path of the last file that started playing; it starts empty, so the
     * first request never matches it.
     */
    private String rowStr, playingUri = "";
    private View contentLayout,spkLayout;
    private TextView timeTv, nameTv, durationTv, contentTv;
    private SpannableString spannedContent;
    private ImageView headImg, stopBtn, playBtn;
    private Row row;
    private Tbl collectTbl;
    private MediaPlayer mediaPlayer;// 播放音频
    private Animator progressAnimator;
    private LineView progressView, progressBgView;
    /**
     * Length in milliseconds from MediaPlayer.getDuration, used as the length of the progress
     * animation; it stays 0 until a file has been prepared.
     */
    private int duration = 0;
    private boolean playing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_collect);
        t_back_text.setText("详情");
        t_head.setVisibility(View.GONE);

        collectTbl = MyApplication.msgSet.getTable("collectList");
        this.rowStr = getIntent().getStringExtra("rowStr");

        headImg = (ImageView) findViewById(R.id.collect_touxiang);
        nameTv = (TextView) findViewById(R.id.collect_username);
        timeTv = (TextView) findViewById(R.id.collect_time);

        contentLayout = findViewById(R.id.collect_content_layout);
        contentTv = (TextView) findViewById(R.id.collect_content_tv);

        spkLayout = findViewById(R.id.collect_spk_layout);
        stopBtn = (ImageView) findViewById(R.id.iv_spk_stop);
        playBtn = (ImageView) findViewById(R.id.iv_spk_paly);
        durationTv = (TextView) findViewById(R.id.tv_spktime);

        stopBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);

        progressView = (LineView) findViewById(R.id.pb_spk_progress);
        progressView.setVisibility(View.GONE);
        progressBgView = (LineView) findViewById(R.id.pb_spk_progressbg);

        row = new Row();
        // The Row is filled only by assigning rowStr, and every getValue below reads fields from
        // that string.
        row.rowStr = rowStr;

        String infoType = row.getValue("infoType");
        String msgTxt = row.getValue("msgTxt");
        // The stored duration is shown with two apostrophes after it, so a value of 5 shows as
        // 5''.
        durationTv.setText(row.getValue("duration") + "''");

        ImageShowHelper.ShowHead(CollectItemActivity.this,
                row.getValue("sender"), headImg);

        nameTv.setText(row.getValue("senderName"));
        timeTv.setText(row.getValue("datetime"));

        // Only the infoType "spk" selects the voice layout; every other type, including text with
        // voice, shows the emoji text view.
        if (infoType.equals("spk")) {
            spkLayout.setVisibility(View.VISIBLE);
            // playing is still false during creation, so this branch always shows stopBtn, the
            // start button, first.
            if(playing){
                playBtn.setVisibility(View.VISIBLE);
            }else{
                stopBtn.setVisibility(View.VISIBLE);
            }
        } else {// 带文字的消息，文字语音
            contentLayout.setVisibility(View.VISIBLE);
            EmojiHelper emojiHelper = EmojiHelper.getInstance(CollectItemActivity.this);
            spannedContent = emojiHelper.toSpannable(CollectItemActivity.this, msgTxt,
                    0);
            contentTv.setText(spannedContent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_spk_paly:
                playing = false;
                stopProgress();
                // The player may already have finished on its own, so stop is called only while it
                // is still playing.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                playBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_spk_stop:
                playing = true;
                // For voice messages msgTxt holds the file name, which is resolved under the voice
                // folder of userDataDir.
                String file = MyApplication.userDataDir + "voice/" + row.getValue("msgTxt");
                playVoice(file);
                // playing is checked again because playVoice sets it back to false when loading
                // the file throws an IOException; in that case the buttons stay as they were and
                // no animation starts.
                if (playing) {
                    startProgress();
                    playBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void startProgress() {
        progressView.setVisibility(View.VISIBLE);
        // The bar grows from width 0 to the background bar's width over the clip's duration at a
        // steady rate. ObjectAnimator sets the "layoutWidth" property through LineView's setter of
        // that name.
        int layoutWidth = progressBgView.getWidth();
        progressAnimator = ObjectAnimator.ofInt(progressView, "layoutWidth", 0, layoutWidth);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    private void stopProgress() {
        progressView.setVisibility(View.GONE);
        // Only a running animator is cancelled; the bar is hidden in every case.
        if (progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy so that it does not outlive the activity.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void playVoice(String uri) {
        // One player is created when first needed and then reused for later clips.
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        // When a clip ends, the listener restores the idle button and clears playing.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                playing = false;
            }
        });
        if (playing) {
            // If a clip is still playing it is stopped; when it is the same file, the method
            // returns without restarting, so a second tap acts as a stop.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                if (playingUri.equals(uri))
                    return;
            }
            // reset returns a used player to its idle state, which setDataSource requires.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(uri);
                // prepare is synchronous, so getDuration returns the real length before start is
                // called.
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
                mediaPlayer.start();
                playingUri = uri;
            } catch (IOException e) {
                playing = false;
            }
        }
    }
}
