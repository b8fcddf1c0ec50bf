/*
 * Stacks a full-size SurfaceView for the camera preview and a 6-pixel bar along the bottom. The
 * surface callbacks drive the camera: creating the surface opens the camera and starts the preview
 * through CameraManagerMsg, and destroying it stops and releases the camera. startRecording hands
 * the camera and surface to VideoRecorderUtil, then animates the bar down to zero width over
 * MAX_DURATION. If the animation runs out, it stops the recording itself; stopProgressAnimation
 * cancels it without stopping the recording. resetRecorder ends and releases the recorder and
 * reopens the camera while the surface exists.
 */
package com.example.netvmeet.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.example.netvmeet.msg.util.CameraManagerMsg;
import com.example.netvmeet.msg.util.VideoRecorderUtil;
import com.example.netvmeet.service.MyApplication;

import java.io.File;

/**
 * Camera preview that records a short video while held; the line at the bottom shrinks over the
 * longest allowed time, and recording stops when it is gone.
 */
public class MovieRecorderView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * The longest recording in milliseconds (10 s), used as the bar's animation duration.
     */
    private static final int MAX_DURATION = 10000;
    private final SurfaceView surfaceView;
    private final LineView lineView;
    private boolean surfaceReady;
    private Camera camera;
    private File mVecordFile;
    private ObjectAnimator progressAnimator;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lineView = new LineView(context);
        lineView.setBackgroundColor(Color.GREEN);
        // Starts hidden; this class never changes its visibility, but callers can reach the bar
        // through getLineView.
        lineView.setVisibility(INVISIBLE);
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 6, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The callbacks below open and release the camera, so the preview lives exactly as long as
        // the surface.
        surfaceView.getHolder().addCallback(this);
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public LineView getLineView() {
        return lineView;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }

    public void openCamera() {
        try {
            camera = CameraManagerMsg.openCamera(CameraManagerMsg.getCameraFacing());
            // If the camera fails to open, camera stays null and startRecording returns without
            // recording.
            if (camera == null)
                return;
            // The preview is configured for the view's current width and height.
            CameraManagerMsg.configurePreview(getWidth(), getHeight());
            CameraManagerMsg.startPreview(surfaceView.getHolder(), null);
        } catch (Exception e) {
            Log.e("MovieRecorderView", "openCamera", e);
        }
    }

    public void startRecording() {
        File dir = new File(MyApplication.userDataDir, "video");
        dir.mkdirs();
        // The file path is chosen before the camera checks, so getmVecordFile returns a new path
        // even when recording does not start.
        mVecordFile = new File(dir, System.currentTimeMillis() + ".mp4");
        if (camera == null || CameraManagerMsg.getPreviewSize() == null)
            return;
        if (VideoRecorderUtil.prepareRecording(camera, surfaceView.getHolder().getSurface(),
                CameraManagerMsg.getPreviewSize(), mVecordFile.getAbsolutePath())) {
            VideoRecorderUtil.startRecording();
            startProgressAnimation();
        }
    }

    private void startProgressAnimation() {
        // ObjectAnimator drives the "layoutWidth" property through LineView.setLayoutWidth, taking
        // the bar from full width to 0.
        progressAnimator = ObjectAnimator.ofInt(lineView, "layoutWidth", getWidth(), 0);
        progressAnimator.setDuration(MAX_DURATION);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            // Animator.cancel also triggers onAnimationEnd. This flag tells a cancel apart from
            // running out of time, and only running out of time stops the recording here.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled)
                    VideoRecorderUtil.stopRecording();
            }
        });
        progressAnimator.start();
    }

    public void stopProgressAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning())
            progressAnimator.cancel();
        // Puts the bar back to full width, ready for the next recording.
        lineView.setLayoutWidth(LayoutParams.MATCH_PARENT);
    }

    /** Ends the recording (the file stays) and brings the preview back. */
    public void resetRecorder() {
        VideoRecorderUtil.stopRecording();
        VideoRecorderUtil.releaseRecorder();
        if (surfaceReady)
            openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing this stops resetRecorder from reopening the camera on a surface that is gone.
        surfaceReady = false;
        CameraManagerMsg.stopPreview();
        CameraManagerMsg.lockAndRelease();
        camera = null;
    }
}
