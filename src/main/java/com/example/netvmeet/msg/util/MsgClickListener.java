/*
 * Handles taps on chat and collection items by dispatching on the clicked view's id and the row's
 * infoType. Images open in ViewPagerActivity, videos in MyVideoActivity, and vpdf documents in
 * ViewPagerActivity or ScrawlActivityPerPage2. Voice messages play through one static MediaPlayer.
 * The voice constructor supplies the TextView whose left drawable animates and the red-dot
 * indicator; the other constructor supplies mac and whether the item is a short video. Static
 * fields track the playing view and path across all instances. A second tap on the playing voice
 * stops it, and a tap on another voice stops the first and starts the new one.
 */
package com.example.netvmeet.msg.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.MyVideoActivity;
import com.example.netvmeet.activity.ViewPagerActivity;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.FileImageHelper;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;

import java.io.File;
import java.io.IOException;

public class MsgClickListener implements View.OnClickListener {
    /**
     * Recorded only after playback starts successfully. It is compared against on the next tap to
     * tell a stop-toggle from a switch.
     */
    public static String playingPath = "";
    /**
     * Its tag holds the Boolean isRight used to pick which static icon to restore.
     */
    public static TextView currentVoiceView;
    /**
     * Set each time an existing voice file is about to play.
     */
    public static String currentVoicePath = "";
    /**
     * Created lazily on the first play, then reused through reset().
     */
    public static MediaPlayer mediaPlayer = null;
    /**
     * Captured once at class initialization from the value of userDataDir at that time.
     */
    private static String voiceDir = MyApplication.userDataDir + "voice/";
    private final String logTag = "MsgClickListener";
    private Context context;
    private TextView textView;
    private Row row;
    private MsgRedPointIndicator redPointIndicator;  //语音红点
    private String mac;
    private AnimationDrawable rightAnimation;
    private AnimationDrawable leftAnimation;
    /**
     * Left false by the voice constructor.
     */
    private boolean isSight;

    public MsgClickListener(Context context, TextView textView, Row row, MsgRedPointIndicator redPointIndicator) {
        this.context = context;
        this.textView = textView;
        this.row = row;
        this.redPointIndicator = redPointIndicator;
    }

    public MsgClickListener(Context context, Row row, String mac, boolean isSight) {
        this.context = context;
        this.row = row;
        this.mac = mac;
        this.isSight = isSight;
    }

    @Override
    public void onClick(View v) {
        // The same listener acts according to the view it was set on, so one row can behave
        // differently in the chat and collection layouts.
        switch (v.getId()) {
            case R.id.chat_friend_imageView:
            case R.id.chat_user_imageView:
                if (isSight)
                    openVideo();
                else
                    openImageViewer();
                break;
            case R.id.chat_user_content_btn:
            case R.id.collect_spk_layout:
                // The user's own voice bubble plays without touching read state.
                if (row.getValue("infoType").equals("spk")) {
                    playVoice();
                    Log.i(logTag, "onClick spk");
                } else if (row.getValue("infoType").equals("vpdf")) {
                    openVPdf();
                }
                break;
            case R.id.chat_friend_content_btn:
                if (row.getValue("infoType").equals("spk")) {
                    playVoice();
                    //更新语音的已读未读
                    if (!row.getValue("isRead").equals("1")) {
                        row.setValue("isRead", "1");
                        row.tbl.save();
                        this.redPointIndicator.setVisibility(View.GONE);
                    }
                } else if (row.getValue("infoType").equals("vpdf")) {
                    openVPdf();
                } else
                    openImageViewer();
                break;
            // isSight is checked before infoType, so a video row opens the video player whatever
            // its infoType.
            case R.id.collect_layout:
                if (isSight)
                    openVideo();
                else if (row.getValue("infoType").equals("spk"))
                    playVoice();
                else if (row.getValue("infoType").equals("vpdf")) {
                    openVPdf();
                } else
                    openImageViewer();
                break;
            default:
                break;
        }
    }

    private void openImageViewer() {
        Tool.log(logTag, "imgClickListener " + row.rowStr);
        Intent intent = new Intent(context, ViewPagerActivity.class);
        intent.putExtra("flag", 1);
        // flag 1 with dirName asks the viewer for the whole album directory, with backslashes
        // normalized.
        intent.putExtra("dirName", row.getValue("msgTxt").replaceAll("\\\\", "/"));
        context.startActivity(intent);
    }

    private void openVPdf() {
        // Image documents open in the viewer at srvPath/msgTxt. Other documents open the scrawl
        // activity on srvPath/msgTxt plus ".vPdf", so srvPath "a\b" and msgTxt "x.doc" give
        // "a/b/x.doc.vPdf".
        if (FileImageHelper.isImageFile(row.getValue("msgTxt"))) {
            Intent intent = new Intent(context, ViewPagerActivity.class);
            intent.putExtra("flag", 1);
            intent.putExtra("dirName", row.getValue("srvPath").replaceAll("\\\\", "/") + "/" + row.getValue("msgTxt"));
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ScrawlActivityPerPage2.class);
            intent.putExtra("path", row.getValue("srvPath").replaceAll("\\\\", "/") + "/" + row.getValue("msgTxt") + ".vPdf");
            intent.putExtra("mac", mac);
            intent.putExtra("InfoType", "vpdf");
            intent.putExtra("flag", "VpdfActivity");
            context.startActivity(intent);
        }
    }

    private void openVideo() {
        Tool.log(logTag, "videoClickListener " + row.rowStr);
        Intent intent = new Intent(context, MyVideoActivity.class);
        String path = MyApplication.userDataDir + "sight/" + row.getValue("msgTxt");
        File file = new File(path);
        // When the video file is missing the tap does nothing.
        if (file.exists()) {
            intent.putExtra("path", path);
            context.startActivity(intent);
        }
    }

    private void playVoice() {
        Log.i(logTag, "VoiceOnClickListener " + row.rowStr);
        boolean result = false;
        // A sent row plays on the right-hand bubble, so the right animation and icon are used.
        if (row.getValue("DoT") != null && row.getValue("DoT").equals("send"))
            result = true;

        String msgTxt = row.getValue("msgTxt");
        String filePath = voiceDir + msgTxt;
        // A missing file returns before any player or animation state changes.
        if (!new File(filePath).exists()) {
            Log.i(logTag, "点击语音文件不存在！！");
            return;
        }
        currentVoicePath = filePath;
        playVoiceFile(filePath, textView, result);
    }

    /**
     * The left drawable of voiceView must be an AnimationDrawable, which ItemViewTypeHelper
     * provides through audio_list_r or audio_list_l; otherwise the casts below throw.
     */
    private void playVoiceFile(String path, TextView voiceView, final boolean isRight) {
        Log.i(logTag, "playsingle " + path + " " + isRight);
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        // The listener is replaced on every call. When playback finishes, it reads the tag of
        // whichever view is current to decide which animation to stop and which static icon to
        // restore. A non-Boolean tag falls back to the left side.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(logTag, "msgapp.example  playover");
                boolean innerIsRight = false;
                Object object = currentVoiceView.getTag();
                try {
                    innerIsRight = (Boolean) object;
                } catch (ClassCastException e) {
                }

                if (innerIsRight) {
                    rightAnimation = (AnimationDrawable) currentVoiceView
                            .getCompoundDrawables()[0];
                    rightAnimation.stop();
                    currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.audio_list_r, 0, 0, 0);
                } else {
                    leftAnimation = (AnimationDrawable) currentVoiceView
                            .getCompoundDrawables()[0];
                    if (leftAnimation == null)
                        return;
                    leftAnimation.stop();
                    currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.audio_list_l, 0, 0, 0);
                }

            }
        });
        // First play since the class loaded. If the view has no left drawable, this returns before
        // any playback.
        if (currentVoiceView == null) {
            Log.i(logTag, " 第一次点击 ");
            currentVoiceView = voiceView;
            currentVoiceView.setTag(isRight);
            if (isRight) {
                rightAnimation = (AnimationDrawable) currentVoiceView
                        .getCompoundDrawables()[0];
                if (rightAnimation == null)
                    return;
                rightAnimation.start();
            } else {
                leftAnimation = (AnimationDrawable) currentVoiceView
                        .getCompoundDrawables()[0];
                if (leftAnimation == null)
                    return;
                leftAnimation.start();
            }
        } else {
            Log.i(logTag, " 再次点击 ");
            boolean innerIsRight = false;
            Object object = currentVoiceView.getTag();
            try {
                innerIsRight = (Boolean) object;
            } catch (ClassCastException e) {

            }

            // Something is playing, so it is stopped and the old view's icon restored. If the same
            // file was tapped, that stop is the whole action.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                if (innerIsRight) {
                    rightAnimation = (AnimationDrawable) currentVoiceView
                            .getCompoundDrawables()[0];
                    rightAnimation.stop();
                    currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.audio_list_r, 0, 0, 0);
                } else {
                    leftAnimation = (AnimationDrawable) currentVoiceView
                            .getCompoundDrawables()[0];
                    leftAnimation.stop();
                    currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.audio_list_l, 0, 0, 0);
                }
                if (playingPath.equals(path))
                    return;
            }
            // A different file, or nothing playing: the tapped view becomes current and its
            // animation starts before the audio is loaded.
            currentVoiceView = voiceView;
            currentVoiceView.setTag(isRight);
            if (isRight) {
                rightAnimation = (AnimationDrawable) currentVoiceView
                        .getCompoundDrawables()[0];
                if (rightAnimation == null)
                    return;
                rightAnimation.start();
            } else {
                leftAnimation = (AnimationDrawable) currentVoiceView
                        .getCompoundDrawables()[0];
                if (leftAnimation == null)
                    return;
                leftAnimation.start();
            }
        }
        // reset() returns the player to idle so setDataSource can be called after a previous play
        // or stop. prepare() blocks until the file is ready.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playingPath = path;
        } catch (IOException e) {
            Tool.log("msgapp.example", e.toString());
            (isRight ? rightAnimation : leftAnimation).stop();
            currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(
                    isRight ? R.drawable.audio_list_r : R.drawable.audio_list_l, 0, 0, 0);
        }
    }
}
