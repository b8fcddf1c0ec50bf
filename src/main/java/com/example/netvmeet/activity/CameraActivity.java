/*
 * Runs a portrait photo screen: once camera permission is in place it builds a save folder from
 * the launch intent, wires the views and lets the preview surface's callbacks open the camera and
 * start previewing. A shutter tap only raises a flag, and the preview-frame callback acts on it
 * for the next frame: it converts the NV21 frame to a rotated bitmap, hands it to a background
 * save task and shows it as the thumbnail. Pinch gestures on the preview change the camera zoom.
 * The send and finish buttons return the folder to the caller, and the thumbnail opens a drawing
 * screen on the same folder.
 */
package com.example.netvmeet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.msg.util.CameraManagerMsg;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.task.SaveRunnerble;
import com.example.netvmeet.util.AntiHijackingUtil;
import com.example.netvmeet.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Camera 照相界面
 */
@SuppressLint("NewApi")
public class CameraActivity extends BaseActivity implements ScaleGestureDetector.OnScaleGestureListener, SurfaceHolder.Callback, View.OnTouchListener {
    /**
     * Static, so the count is shared by every instance in the process and nothing here resets it;
     * file numbering keeps rising across launches of this screen.
     */
    private static int photoCount = 0;
    private final String logTag = "CameraActivity";

    private SurfaceView previewSurface, overlaySurface;
    private SurfaceHolder previewHolder, overlayHolder;
    private Camera camera;
    private MediaActionSound shutterSound;
    public ImageView captureButton, switchCameraButton;
    private ImageView thumbnailView, sendButton;
    private TextView finishButton;
    private ScaleGestureDetector scaleDetector;
    private PreviewFrameCallback previewCallback;

    /**
     * Set by the shutter button and cleared by the next preview frame, so one tap captures at most
     * one frame.
     */
    private boolean takePending = false;
    /**
     * Read from the "flag" extra with default 0; it selects the save folder root and which of the
     * send or finish buttons the user gets.
     */
    private int mode;
    /**
     * Millisecond timestamp used as the per-session folder name; in mode -1 the send button
     * overwrites it with the whole save path.
     */
    private String pathName1;
    /**
     * Folder relative to MyApplication.userDataDir, always ending in "/"; for example mode 2 at
     * time 1700 gives "jw/1700/".
     */
    private String savePath;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the camera permission request made in onCreate.
        switch (requestCode) {
            case 1:
                // On a grant this repeats the setup onCreate skipped; an empty result array, as
                // when the request is interrupted, counts as a denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setContentView(R.layout.activity_camera);
                    mode = getIntent().getIntExtra("flag", 0);
                    pathName1 = System.currentTimeMillis() + "";
                    if (mode == 1) {
                        savePath = "maintainImg/" + pathName1 + "/";
                    } else if (mode == -1) {
                        // Mode -1 nests the timestamp folder under the caller's "noticepath" extra
                        // instead of a fixed root.
                        savePath = getIntent().getStringExtra("noticepath") + "/" + pathName1 + "/";
                    } else if (mode == 2) {
                        savePath = "jw/" + pathName1 + "/";
                    } else {
                        savePath = "img/" + pathName1 + "/";
                    }
                    initViews();
                    initCamera();
                } else {
                    Toast.makeText(CameraActivity.this, "请在设置-应用-iHN应用权限中授予相机权限", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permission checks apply only above API 22; older devices take the setup path
        // directly below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // No layout is set yet here; the screen stays blank until
                // onRequestPermissionsResult receives code 1.
                ActivityCompat.requestPermissions(CameraActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                setContentView(R.layout.activity_camera);
                mode = getIntent().getIntExtra("flag", 0);
                pathName1 = System.currentTimeMillis() + "";
                if (mode == 1) {
                    savePath = "maintainImg/" + pathName1 + "/";
                } else if (mode == -1) {
                    savePath = getIntent().getStringExtra("noticepath") + "/" + pathName1 + "/";
                } else if (mode == 2) {
                    savePath = "jw/" + pathName1 + "/";
                } else {
                    savePath = "img/" + pathName1 + "/";
                }
                initViews();
                initCamera();
            }
        } else {
            setContentView(R.layout.activity_camera);
            mode = getIntent().getIntExtra("flag", 0);
            pathName1 = System.currentTimeMillis() + "";
            if (mode == 1) {
                savePath = "maintainImg/" + pathName1 + "/";
            } else if (mode == -1) {
                savePath = getIntent().getStringExtra("noticepath") + "/" + pathName1 + "/";
            } else if (mode == 2) {
                savePath = "jw/" + pathName1 + "/";
            } else {
                savePath = "img/" + pathName1 + "/";
            }
            initViews();
            initCamera();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Warns the user when the whole app leaves the foreground, not merely this screen.
        if (!AntiHijackingUtil.isAppInForeground(this)) {
            Toast.makeText(this, "iHN程序已到后台运行，请注意信息安全", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // thumbnailView is null when permission has not been granted yet, so this skips the lookup
        // before initViews has run.
        if (null != thumbnailView) {
            File file = new File(MyApplication.userDataDir + savePath);
            String s = null;
            File[] files = file.exists() ? file.listFiles() : null;
            if (files != null) {
                // The thumbnail uses the most recently modified file in the current folder; ties go to the higher photo number.
                File latest = null;
                // Photos are named "00" plus the count, so "0012.jpg" must beat "009.jpg": equal
                // timestamps compare name length first, then text, which puts longer, higher
                // numbers ahead.
                for (File f : files) {
                    if (latest == null || f.lastModified() > latest.lastModified()
                            || (f.lastModified() == latest.lastModified()
                            && (f.getName().length() > latest.getName().length()
                            || (f.getName().length() == latest.getName().length() && f.getName().compareTo(latest.getName()) > 0)))) {
                        latest = f;
                    }
                }
                if (latest != null) {
                    s = latest.getName();
                }
            }
            // Stays empty when the folder is missing or has no files, leaving the current
            // thumbnail unchanged.
            if (!TextUtils.isEmpty(s)) {
                ImageShowHelper.ShowFileImage_Center(this, MyApplication.userDataDir + savePath + s, R.drawable.ai61, R.drawable.ai61, thumbnailView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera here too, in case the activity is destroyed without surfaceDestroyed
        // having run.
        CameraManagerMsg.stopPreview();
        CameraManagerMsg.releaseCamera();
        if (shutterSound != null) {
            shutterSound.release();
        }
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        // t_back_text is inherited from BaseActivity and gets the chat-photo title.
        t_back_text.setText(getString(R.string.msgMain_chat_photo));
        previewSurface = (SurfaceView) findViewById(R.id.surface_view);
        overlaySurface = (SurfaceView) findViewById(R.id.camera_img);
        captureButton = (ImageView) findViewById(R.id.camera_btn);
        switchCameraButton = (ImageView) findViewById(R.id.reverse_camera);
        thumbnailView = (ImageView) findViewById(R.id.camera_img1); //照片预览
        sendButton = (ImageView) findViewById(R.id.camera_send);
        finishButton = (TextView) findViewById(R.id.camera_finish);

        shutterSound = new MediaActionSound();
        previewCallback = new PreviewFrameCallback();

        // Every listener is the activity itself; onClick routes by view id.
        thumbnailView.setOnClickListener(this);//点击可以打开画图界面
        captureButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        overlaySurface.setOnClickListener(this);
        previewSurface.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Mode 1 swaps the send button for the finish button, so only the finish path returns its
        // folder.
        if (mode == 1) {
            sendButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化预览界面和缩放手势
     */
    public void initCamera() {
        // 透明的用来画图片的
        overlayHolder = overlaySurface.getHolder();
        overlayHolder.setFormat(PixelFormat.TRANSPARENT);
        overlayHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 把画图的surface设为顶层
        overlaySurface.setZOrderOnTop(true);

        // 预览surface初始化
        previewHolder = previewSurface.getHolder();
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera is opened only from the surfaceCreated callback registered here, so until the
        // surface exists camera stays null and the shutter shows a failure toast.
        previewHolder.addCallback(this);
        // Touches on the preview are consumed by the pinch detector and return true, so taps there
        // may never reach its click listener.
        previewSurface.setOnTouchListener(this);
        // 添加缩放功能
        scaleDetector = new ScaleGestureDetector(this, this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Pinches before the camera opens are ignored but still reported as handled.
        if (camera == null)
            return true;
        float scale = detector.getScaleFactor();
        if (camera.getParameters().isZoomSupported()) {
            Parameters parameters = camera.getParameters();
            int zoom = parameters.getZoom();
            // The scale factor maps to zoom steps at 100 per unit: 1.25 adds 25 and 0.75 subtracts
            // 25, and the int cast truncates toward zero so a factor of 1.005 changes nothing.
            int newZoom = zoom + (int) ((scale - 1) * 100);
            // Steps that would leave 0..getMaxZoom are dropped entirely instead of clamped.
            if (newZoom >= 0 && newZoom <= parameters.getMaxZoom()) {
                parameters.setZoom(newZoom);
                camera.setParameters(parameters);
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens whichever facing CameraManagerMsg currently holds, so a switch made earlier
            // survives the surface being recreated.
            camera = CameraManagerMsg.openCamera(CameraManagerMsg.getCameraFacing());
        } catch (Exception e) {
            e.printStackTrace();
            switchCameraButton.setVisibility(View.GONE);
            previewSurface.setZOrderOnTop(true);// 打开摄像头失败时隐藏切换按钮，把预览界面置顶
        }
        // Focus reset and preview start run even when opening failed; only an IOException from
        // startPreview is caught.
        CameraManagerMsg.resetFocus();
        try {
            CameraManagerMsg.startPreview(previewHolder, previewCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraManagerMsg.stopPreview();
        CameraManagerMsg.releaseCamera();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.camera_img://跳转到画图界面
            // Both the overlay surface and the thumbnail open the drawing screen on the current
            // save folder.
            case R.id.camera_img1: {
                Intent intent = new Intent(this, ScrawlActivityPerPage2.class);
                intent.putExtra("path", savePath);
                intent.putExtra("InfoType", "img");
                intent.putExtra("flag", "CameraActivity");
                startActivity(intent);
            }
            break;
            case R.id.camera_btn://拍照按钮
                if (camera != null) {
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                    // Capture is deferred to PreviewFrameCallback, which reads the flag on the
                    // next frame; the sound plays before any frame is taken.
                    takePending = true;// 修改标志位，在下一帧预览时拍照
                } else {
                    Toast.makeText(CameraActivity.this, getString(R.string.camera_fail_hint), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reverse_camera:// 转换前后置摄像头
                // Flips the stored facing first so openCamera below picks the other lens; the
                // camera field is replaced with the new handle.
                CameraManagerMsg.switchCameraFacing();
                try {
                    camera = CameraManagerMsg.openCamera(CameraManagerMsg.getCameraFacing());
                } catch (Exception e) {
                    e.printStackTrace();
                    switchCameraButton.setVisibility(View.GONE);
                    previewSurface.setZOrderOnTop(true);// 打开摄像头失败时隐藏切换按钮，把预览界面置顶
                }
                CameraManagerMsg.resetFocus();
                try {
                    // Restarts preview on the same holder, because surfaceCreated is not called
                    // again when only the lens changes.
                    CameraManagerMsg.startPreview(previewHolder, previewCallback);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.camera_send:
                // In mode -1 the folder is savePath itself, while other modes rebuild it from a
                // fixed root plus the timestamp; the root here is "img/" for any mode other than
                // -1 and 2.
                if (pathName1 != null) {
                    File file;
                    if (mode == -1) {
                        pathName1 = savePath;
                        file = new File(MyApplication.userDataDir + pathName1);
                    } else if (mode == 2) {
                        file = new File(MyApplication.userDataDir + "jw/" + pathName1);
                    } else {
                        file = new File(MyApplication.userDataDir + "img/" + pathName1);
                    }
                    file.list();
                    // An existing folder means at least one save has created it; otherwise a
                    // no-photo hint is shown and the screen stays open.
                    if (file.exists()) {
                        Intent intent = new Intent();
                        intent.putExtra("dirName", pathName1);
                        // Returns both the folder name and the File object; a File can be placed
                        // in an Intent because it is Serializable.
                        intent.putExtra("file", file);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(CameraActivity.this, getString(R.string.camera_photo0_hint), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.camera_finish://完成按钮
                // Checks the real savePath, so in every mode it tests the folder photos were
                // actually saved to.
                File file = new File(MyApplication.userDataDir + savePath);
                if (file.exists()) {
                    Intent intent = new Intent();
                    // Only modes 1 and 2 receive the folder name; other modes get an empty result
                    // intent.
                    if (mode == 1 || mode == 2) {
                        intent.putExtra("dirName", pathName1);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(CameraActivity.this, getString(R.string.camera_photo0_hint), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 将预览得到的YUV数据用JPEG压缩后转成bitmap，方便之后储存
     */
    @SuppressWarnings("deprecation")
    private Bitmap yuvToBitmap(byte[] data, ByteArrayOutputStream baos, Matrix matrix) {
        // The stream is owned by the callback and reused for each capture, so it is cleared before
        // new JPEG bytes go in.
        baos.reset();
        // Width and height come from the current preview size, which must match the frame layout
        // or the NV21 decode will be wrong.
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, null);
        // Quality 85 JPEG over the full frame rectangle; the JPEG round trip is how the raw
        // preview bytes become a decodable bitmap.
        yuv.compressToJpeg(new Rect(0, 0, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height), 85, baos);
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        // 根据矩阵对bitmap进行旋转
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;

    }

    /**
     * 预览帧调用
     */
    class PreviewFrameCallback implements Camera.PreviewCallback {
        /**
         * Holds the last captured frame so it can be both saved and shown as the thumbnail.
         */
        private Bitmap frameBitmap;

        private Matrix rotationMatrix = new Matrix();
        private ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // This parameter shadows the activity's camera field; yuvToBitmap still reads the
            // field.
            if (camera == null)
                return;
            // 拍照
            if (takePending) {
                // Incremented before naming, so the first capture is saved as "001.jpg".
                photoCount++;
                rotationMatrix.reset();
                // 竖屏显示，按摄像头方向旋转
                int cameraFacing = CameraManagerMsg.getCameraFacing();
                // Back lenses get 90 degrees and front lenses 270; any other facing value leaves
                // the matrix as identity.
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    rotationMatrix.postRotate(90);
                } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotationMatrix.postRotate(270);
                }
                frameBitmap = yuvToBitmap(data, jpegStream, rotationMatrix);
                // 摄像头拍照保存图片
                TaskExecutor.execute(new SaveRunnerble(frameBitmap, MyApplication.userDataDir + savePath + "00" + photoCount + ".jpg"));
                thumbnailView.setImageBitmap(frameBitmap);
            }
            // Cleared on every frame, captured or not, so a tap that arrives mid-frame is handled
            // by the next one.
            takePending = false;
        }
    }
}
