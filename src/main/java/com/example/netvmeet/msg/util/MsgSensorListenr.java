/*
 * Switches audio output between normal mode and in-communication mode from the first reading of
 * the given sensor. A reading equal to the sensor's maximum range selects normal mode, and any
 * other reading selects in-communication mode. The mode is set only when it changes, and then any
 * voice clip playing through MsgClickListener's shared player restarts from the beginning.
 */
package com.example.netvmeet.msg.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.util.Log;

public class MsgSensorListenr implements SensorEventListener {
	private final String tag = "MsgSensorListenr";
	private AudioManager audioManager;
	private Sensor sensor;

	public MsgSensorListenr(Sensor sensor, AudioManager audioManager) {
		this.sensor = sensor;
		this.audioManager = audioManager;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Exact float comparison: with a maximum of 5.0, a reading of 5.0 gives normal mode and
		// 0.0 gives in-communication.
		float range = event.values[0];
		Log.i(tag, range + " onSensorChanged " + sensor.getMaximumRange());
		if (range == sensor.getMaximumRange()) { // 正常模式
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				Log.i(tag, " 正常模式");
				audioManager.setMode(AudioManager.MODE_NORMAL);
				restartPlayback(0);
			}
		}

		// Both branches test the same comparison, so at most one of them runs per event.
		if (range != sensor.getMaximumRange()) { // 听筒模式
			if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
				Log.i(tag, " 听筒模式");
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				restartPlayback(1);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Acts only while the shared player is playing. stop and reset return it to idle so a new data
	 * source can be set, then the current clip replays from the start. Errors are printed and
	 * playback stays stopped.
	 */
	private void restartPlayback(int type) {
		if (MsgClickListener.mediaPlayer != null && MsgClickListener.mediaPlayer.isPlaying()) {
			// 如果在播放
			MsgClickListener.mediaPlayer.stop();
			MsgClickListener.mediaPlayer.reset();
			try {
				MsgClickListener.mediaPlayer.setDataSource(MsgClickListener.currentVoicePath);
				MsgClickListener.mediaPlayer.prepare();
				if (type == 1) {// 切换到听筒模式时稍等再播放
					// Blocks the thread delivering sensor events for 200 ms before restarting.
					Thread.sleep(200);
				}
				MsgClickListener.mediaPlayer.start();
				// Kept in step with the clip that is actually playing.
				MsgClickListener.playingPath = MsgClickListener.currentVoicePath;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
