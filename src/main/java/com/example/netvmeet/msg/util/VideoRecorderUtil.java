/*
 * Drives one static MediaRecorder that records camera video with microphone audio into an MPEG-4
 * file. Calls go prepareRecording, startRecording, stopRecording, then releaseRecorder. Release
 * nulls the recorder, so the next prepare creates a new one and unlocks the camera again.
 * prepareRecording returns false for a null camera or a failed setup.
 */
package com.example.netvmeet.msg.util;

import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.IOException;

/**
 * 视频录制同步实现
 */
public class VideoRecorderUtil {
	private static MediaRecorder recorder;

	/**
	 * @param point 视频尺寸
     */
	public static boolean prepareRecording(Camera camera, Surface surface, Point point, String path) {
		if(camera == null)
			return false;
		// The camera is unlocked only when a new recorder is created, and an error while unlocking
		// is ignored.
		if (recorder == null) {
			recorder = new MediaRecorder();
			try {
				camera.unlock();
			} catch (Exception e) {
			}
		}
		// Resets the reused recorder to its initial state so all the settings below can be applied
		// again.
		recorder.reset();
		recorder.setCamera(camera);

		try {
			// 这两项需要放在setOutputFormat之前
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Set output file format
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			// 需要放在setOutputFormat之后
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			recorder.setPreviewDisplay(surface);

			// point.x is the width and point.y the height, in pixels.
			recorder.setVideoSize(point.x, point.y);
			// 设置视频编码比特率
			recorder.setVideoEncodingBitRate(1 * 1024 * 1024); // 1Mbps
			// Stores a 90-degree rotation in the file so players turn the video.
			recorder.setOrientationHint(90);
			// 设置帧频率
			recorder.setVideoFrameRate(30);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

			//设置视频文件输出的路径
			recorder.setOutputFile(path);

			recorder.prepare();
			// Only IllegalStateException and IOException are caught, and they return false; other
			// exceptions reach the caller.
			return true;
		} catch (IllegalStateException e) {

		} catch (IOException e) {
		}
		return false;
	}

	public static void startRecording() {
		// Without a prior prepare, start and stop do nothing.
		if (recorder == null)
			return;
		recorder.start();
	}

	public static void stopRecording() {
		if (recorder == null)
			return;
		// MediaRecorder.stop throws a RuntimeException when nothing valid was recorded; that
		// exception is swallowed here.
		recorder.setPreviewDisplay(null);
		try {
			recorder.stop();
		} catch (Exception e) {
		}
	}

	public static void releaseRecorder() {
		if (recorder == null)
			return;
		// After release the field is nulled, so later start and stop calls return at once.
		recorder.reset();
		recorder.release();
		recorder = null;
	}

}
