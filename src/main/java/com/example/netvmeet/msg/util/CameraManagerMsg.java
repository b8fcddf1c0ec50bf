/*
 * Keeps one android.hardware.Camera in static state that every caller shares. openCamera stops and
 * releases any camera already held before it opens the requested id. configurePreview then sets
 * focus, portrait orientation and the supported preview size whose aspect best matches the given
 * size, and startPreview attaches a SurfaceHolder and a frame callback. stopPreview, releaseCamera
 * or lockAndRelease tear it down again. Every method that touches the camera returns quietly when
 * none is open, so configuring and previewing only take effect after a successful openCamera.
 */
package com.example.netvmeet.msg.util;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public class CameraManagerMsg {
    private static final Pattern commaPattern = Pattern.compile(",");
    /**
     * Only recorded and toggled here; openCamera takes an explicit id and does not read it.
     */
    private static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static Camera camera ;
    /**
     * Stays null until configurePreview has run; it holds the chosen supported size as width and
     * height.
     */
    private static Point previewSize;

    public static int getCameraFacing() {
        return cameraFacing;
    }
    public static Point getPreviewSize() {
        return previewSize;
    }
    public static Camera openDefaultCamera() throws Exception {
        return openCamera(0);
    }
    public static Camera openCamera(int cameraId) throws Exception {
        // With no camera on the device this returns null and leaves any held camera untouched.
        if (Camera.getNumberOfCameras() == 0) {
            return null;
        }
        Log.i("CameraManagerMsg", camera + "  openCamera  " + cameraId);
        // Camera.open fails while the device is still held, so the old instance is stopped and
        // released first. releaseCamera nulls the field, so the open below always runs.
        if (camera != null) {
            stopPreview();
            releaseCamera();
        }
        if (camera == null) {
            camera = Camera.open(cameraId);
            Camera theCamera = camera;
        }
        return camera;
    }
    /**
     * Only changes the recorded facing; a caller must reopen the camera to use it. No cameras sets
     * -1, one camera forces back, and two or more flip between back and front.
     */
    public static void switchCameraFacing() {
        switch (Camera.getNumberOfCameras()) {
            case 0:
                cameraFacing = -1;
                break;
            case 1://只有一个摄像头
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                break;
            default://至少两个
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                break;
        }
    }
    /**
     * The width and height are read as a target ratio of width over height. The display is rotated
     * 90 degrees for portrait.
     */
    public static void configurePreview(int width, int height){
        if (camera == null){
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("orientation", "portrait");
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        previewSize = findBestPreviewSize(parameters, new Point(width, height));//设置预览分辨率和比例，在空余的预览分辨率中，找到比例最接近的
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }
    /**
     * Cancels any focus run in progress before switching to continuous-picture focus. If
     * setParameters fails, the exception is swallowed and the previous parameters stay in force.
     */
    public static void resetFocus(){
        if (camera == null){
            return;
        }
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        camera.setDisplayOrientation(90);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
         }
    }
    /**
     * The surface is attached before startPreview so frames render into holder. An IOException
     * from setPreviewDisplay propagates, and the preview is then not started.
     */
    public static void startPreview(SurfaceHolder holder, Camera.PreviewCallback previewCallback) throws IOException {
        if (camera == null){
            return;
        }
        camera.setPreviewCallback(previewCallback);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }
    public static void stopPreview(){
        if (camera == null){
            return;
        }
        // The callback is cleared before stopping so that no further frames reach the previous
        // receiver.
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }
    public static void releaseCamera(){
        if (camera == null){
            return;
        }
        camera.release();
        // Nulling the field turns the other methods into no-ops and lets the next openCamera open
        // a fresh instance.
        camera = null;
    }
    public static void lockAndRelease() {
        if (camera == null){
            return;
        }
        // lock() takes the camera back in case it was handed off with unlock(), for example to a
        // MediaRecorder, before release.
        camera.lock();
        camera.release();
        camera = null;
    }





    /**
     * Returns the supported size whose height/width is nearest to screenResolution x/y, with the
     * first one winning ties. Only supported preview sizes are considered, since the result is set
     * as the preview size. For example, a 1080x1920 target gives 0.5625. 1280x720 gives a diff of 0, and 640x480
     * gives 0.1875.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        // Starting at 100 means the first size with a usable ratio always replaces it. The strict
        // < below keeps the earlier size on a tie.
        float minDiffPercent = 100.0f;
        float targetRatio = (float) screenResolution.x / (float) screenResolution.y;
        Camera.Size bestSize = null;
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size s : rawSupportedSizes) {
            float ratio = (float) s.height / (float) s.width;
            Float supportedPreviewRate = new Float(ratio);
            // The ratio is NaN only for a 0x0 size, which is skipped.
            if (supportedPreviewRate.isNaN()) {
                continue;
            }
            float diff = Math.abs(supportedPreviewRate - targetRatio);
            if (diff < minDiffPercent) {
                minDiffPercent = diff;
                bestSize = s;
            }
        }
        return new Point(bestSize.width, bestSize.height);
    }


}
