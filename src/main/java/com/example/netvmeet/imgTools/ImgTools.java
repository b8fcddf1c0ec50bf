/*
 * Static Android helpers for images and views: sampled decoding of a file to the screen size
 * stored in MyApplication, rounded-corner drawables from resources, header-only checks of an image
 * file's size, an extension test for video paths, setting a view's height, and an image share
 * chooser. The size checks and the sampled load rely on BitmapFactory's bounds-only decode, which
 * fills outWidth and outHeight without allocating pixels.
 */
package com.example.netvmeet.imgTools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.example.netvmeet.service.MyApplication;

/**
 * Bitmap helpers: sampling, rounded icons, image checks.
 */
public class ImgTools {

    /** Largest power of two that keeps the image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative requested size turns sampling off and returns 1, the full size.
        if (reqWidth <= 0 || reqHeight <= 0) return 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // The factor doubles while both half dimensions divided by it still reach the request.
            // Example: 4000x3000 asked for 1000x750 gives halves 2000x1500, so the factor goes to
            // 2 and then 4, and 1500/4 = 375 falls below 750, so 4 is returned and the decode is
            // 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** Decodes a file sampled to the screen size; null when it cannot be read. */
    public static Bitmap loadBitmap(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header so the factor can be chosen before pixels are
        // allocated; the second pass, with bounds-only off, decodes at that factor and yields null
        // if the file does not decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, MyApplication.metricsWidth, MyApplication.metricsHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The resource scaled to width x height with rounded corners of the given radius (px). */
    public static Drawable createRoundDrawable(Context context, int resId, int width, int height, float radius) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        if (src == null) return null;
        // Scaling to exactly width x height ignores the source's aspect ratio; the shader then
        // paints the scaled image only inside the rounded rectangle, so the ARGB_8888 corners stay
        // transparent.
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return new BitmapDrawable(context.getResources(), out);
    }

    /** Side of list icons and heads: 48dp in px. */
    public static int getIconSize() {
        // Adding 0.5 before the int cast rounds to nearest: at density 1.33, 48 x 1.33 = 63.84,
        // plus 0.5 is 64.34, giving 64. It uses the system display metrics, not a context's.
        return (int) (48 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** True when the file is missing or not a decodable image. */
    public static boolean isInvalidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed header decode leaves both sizes at -1, so a missing or non-image file fails the
        // positive check.
        return options.outWidth <= 0 || options.outHeight <= 0;
    }

    /**
     * The width comes from the header only and is -1 when the file cannot be decoded;
     * getImageHeight works the same way.
     */
    public static int getImageWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth;
    }

    public static int getImageHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outHeight;
    }

    public static boolean isVideo(String path) {
        if (path == null) return false;
        // The match is by extension only and ignores case, so "CLIP.MP4" counts; the file content
        // is never read.
        String p = path.toLowerCase();
        return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".avi") || p.endsWith(".mkv")
                || p.endsWith(".mov") || p.endsWith(".wmv") || p.endsWith(".rmvb");
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without layout params is left unchanged; setting the params back is what makes
        // the view lay out again.
        if (lp == null) return;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /** Opens the system share chooser for an image. */
    public static void shareImage(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
