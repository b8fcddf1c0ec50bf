/*
 * Immutable pixel size, produced by ImageHelper.getImageViewSize and read back as the target size
 * for decoding a file.
 */
package com.example.myImageutil.bean;

/**
 * Width and height in pixels.
 */
public class ImgSize {
    private int width;
    private int height;

    public ImgSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
