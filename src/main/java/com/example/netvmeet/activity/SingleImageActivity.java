/*
 * Shows one image from the img_path extra in a zoomable PhotoView, falling back to a bundled
 * drawable when decoding fails. Tapping the header shares the file. The bitmap goes through an
 * LruCache sized to one eighth of the app's memory class, which is emptied in onDestroy.
 */
package com.example.netvmeet.activity;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.CompressBitmapUtil;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.zxing.photoView.PhotoView;

import java.io.File;

public class SingleImageActivity extends BaseActivity {

    private PhotoView photoView;
    private String imagePath;
    private LruCache<String, Bitmap> bitmapCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image);
        photoView = (PhotoView) findViewById(R.id.iv_single);
        initCache();
        t_back_text.setText("图片");
        t_head.setVisibility(View.VISIBLE);
        t_head.setBackgroundResource(R.drawable.picture_share);
        imagePath = getIntent().getStringExtra("img_path");
        photoView.setColor(Color.RED);
        // The fallback drawable is decoded up front, even when the cache or the file supplies the
        // image.
        photoView.setImageBitmap(loadBitmap(imagePath, ImgTools.loadBitmap(this, R.drawable.ai6)));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setAdjustViewBounds(true);
    }

    private Bitmap loadBitmap(String path, Bitmap defaultBitmap) {
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap == null) {
            bitmap = CompressBitmapUtil.decodeSampled(path);
            if (bitmap == null) {
                bitmap = defaultBitmap;
            }
            // The fallback is cached under the path too, so a later lookup of the same path
            // returns it without trying the decode again.
            bitmapCache.put(path, bitmap);
        }
        return bitmap;
    }

    private void initCache() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes; 256 gives 268435456 bytes and a cache limit of 33554432
        // bytes.
        int maxMemory = activityManager.getMemoryClass() * 1024 * 1024;
        int maxSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String path, Bitmap bitmap) {
                // Weighs entries in bytes so they match the byte-based maxSize.
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmapCache.evictAll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        switch (id) {
            case R.id.t_head:
                // Shares a file URI built from imagePath itself, whatever bitmap is on screen.
                File file = new File(imagePath);
                Uri uri = Uri.fromFile(file);
                ImgTools.shareImage(uri, SingleImageActivity.this);
                break;
        }
    }
}
