/*
 * Keeps one recorder, one player and a play queue in static fields, shared by every caller.
 * Recording and playback each stop any earlier session before starting. Playback takes the
 * folder's files sorted by name and chains them through the completion listener, which calls
 * playNext until the queue is empty and the player is released. release stops both.
 */
package com.example.netvmeet.scrawl;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Voice notes of a page: each recording is a new file in the page's folder; playback plays the
 * folder's files in order. The pause button shows selected while playback is paused.
 */
public class ScrawlAudioHelper {

    private static final String TAG = "ScrawlAudioHelper";
    private static MediaRecorder recorder;
    private static MediaPlayer player;
    private static final List<File> queue = new ArrayList<>();

    public static void startRecording(String dirPath) {
        // Stops any running recorder first, so only one recording is open at a time.
        stopRecording();
        File dir = new File(dirPath);
        dir.mkdirs();
        // A millisecond timestamp as the name makes files sort in recording order for
        // startPlaying.
        File file = new File(dir, System.currentTimeMillis() + ".m4a");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            recorder.release();
            recorder = null;
            // On failure the recorder is released and the file removed, so playback won't pick up
            // an empty or partial recording.
            file.delete();
        }
    }

    public static void stopRecording() {
        if (recorder == null)
            return;
        try {
            // stop throws when no valid audio was captured, e.g. when stopped right after
            // starting; the error is only logged, and release still runs.
            recorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stopRecording", e);
        }
        recorder.release();
        recorder = null;
    }

    public static void startPlaying(Context context, String dirPath, final ImageView pauseButton) {
        stopPlaying();
        File[] files = new File(dirPath).listFiles();
        if (files == null || files.length == 0) {
            Toast.makeText(context, "暂无录音", Toast.LENGTH_SHORT).show();
            return;
        }
        // Files sort by path, so the timestamp names play oldest first.
        Arrays.sort(files);
        queue.addAll(Arrays.asList(files));
        pauseButton.setSelected(false);
        playNext();
    }

    private static void playNext() {
        if (queue.isEmpty()) {
            stopPlaying();
            return;
        }
        // Takes the head of the queue; the previous player is released before a new one is made
        // for this file.
        File file = queue.remove(0);
        if (player != null)
            player.release();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "play " + file, e);
            // A file that fails to play is skipped by moving on to the next one.
            playNext();
        }
    }

    /** Pauses or resumes playback; starts it when nothing is playing. */
    public static void pausePlaying(Context context, String dirPath, ImageView pauseButton) {
        // With no player, either nothing has started or the queue has run out, so playback starts
        // again from the first file.
        if (player == null) {
            startPlaying(context, dirPath, pauseButton);
        } else if (player.isPlaying()) {
            player.pause();
            pauseButton.setSelected(true);
        } else {
            player.start();
            pauseButton.setSelected(false);
        }
    }

    public static void stopPlaying() {
        // The queue is cleared even when no player exists, so a stale list never carries into the
        // next startPlaying.
        queue.clear();
        if (player == null)
            return;
        player.release();
        player = null;
    }

    public static void release() {
        stopRecording();
        stopPlaying();
    }
}
