package com.example.myImageutil.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A loaded bitmap, its cache key and the view it is meant for (null when no view is bound).
 */
public class ImgViewBean {
    private ImageView imageView;
    private String url;
    private Bitmap bitmap;

    public ImgViewBean(ImageView imageView, String url, Bitmap bitmap) {
        this.imageView = imageView;
        this.url = url;
        this.bitmap = bitmap;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
