/*
 * Runs picture requests through one shared singleton. obtainPicture stores the context, options
 * and listener and starts the gallery or camera activity. The fragment then forwards results to
 * onActivityResult, which decodes the picture, scales it, re-encodes it at the set quality and
 * hands it to the listener once. A new request overwrites the stored state of any request still
 * pending.
 */
package com.dravevo.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.dravevo.core.model.CaptureOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Takes a picture with the camera app or picks one from the gallery for a page's getPicture
 * request. The fragment passes every activity result to onActivityResult.
 */
public final class CameraUtil {
    /**
     * onActivityResult ignores results with any other request code.
     */
    private static final int REQUEST_CAMERA = 5175;
    private static final int REQUEST_PHOTO = 5176;

    private static final CameraUtil instance = new CameraUtil();

    private Context context;
    private CaptureOptions options;
    private OnObtainPictureLisenter listener;

    public interface OnObtainPictureLisenter {
        /**
         * The picture, or null when none was taken.
         */
        void obtainPicture(Bitmap bitmap);
    }

    private CameraUtil() {
    }

    public static CameraUtil getInstance() {
        return instance;
    }

    public void obtainPicture(Fragment fragment, CaptureOptions options, OnObtainPictureLisenter listener) {
        // Keeps the application context rather than the activity, because the static singleton
        // outlives the fragment.
        this.context = fragment.getActivity().getApplicationContext();
        this.options = options;
        this.listener = listener;
        if (options.getSourceType() == CaptureOptions.SourceType.PHOTO) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fragment.startActivityForResult(intent, REQUEST_PHOTO);
        } else {
            fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_PHOTO) || listener == null) {
            return;
        }
        // The listener is cleared before the callback, so a repeated result cannot deliver twice,
        // and the callback is free to start a new request.
        OnObtainPictureLisenter callback = listener;
        listener = null;
        Bitmap bitmap = null;
        // A cancelled or empty result leaves bitmap null, and the listener then gets null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CAMERA) {
                // With no output URI set, the camera app returns its picture as a small bitmap in
                // the "data" extra.
                bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap != null && options.isSaveToAlbum()) {
                    // Saved to the gallery before scaling, so the album keeps the camera's own
                    // size.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
                }
            } else if (data.getData() != null) {
                bitmap = decode(data.getData());
            }
        }
        // Scaling runs before compressing, so the JPEG step works on the smaller bitmap.
        callback.obtainPicture(bitmap == null ? null : compress(scale(bitmap)));
    }

    private Bitmap decode(Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or decode failure becomes a null picture.
            return null;
        }
    }

    /**
     * Scales down to fit the options' maximum width and height (0 means no limit).
     */
    private Bitmap scale(Bitmap bitmap) {
        int maxW = options.getMaxWidth() > 0 ? options.getMaxWidth() : bitmap.getWidth();
        int maxH = options.getMaxHeight() > 0 ? options.getMaxHeight() : bitmap.getHeight();
        // Capped at 1, so pictures are only ever shrunk. For example, 4000x3000 with a 1000x1000
        // limit gives min(0.25, 0.333) = 0.25, hence 1000x750.
        float ratio = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
        if (ratio >= 1f) {
            return bitmap;
        }
        // Each side stays at least 1 pixel after truncation.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)), Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
    }

    /**
     * Applies the options' JPEG quality.
     */
    private Bitmap compress(Bitmap bitmap) {
        if (options.getQuality() >= 100) {
            return bitmap;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A round trip through JPEG bytes, so the returned bitmap carries the quality loss and not
        // just a smaller file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, options.getQuality(), out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
