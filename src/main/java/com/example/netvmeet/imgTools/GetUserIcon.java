/*
 * Sets up an in-memory LRU cache of bitmaps keyed by string, with a size limit taken from the free
 * heap at construction.
 */
package com.example.netvmeet.imgTools;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class GetUserIcon {
    private LruCache<String, Bitmap> cache;

    public GetUserIcon() {
        // 缓存大小取当前空闲内存（KB）的八分之一
        int maxMemory = (int) Runtime.getRuntime().freeMemory() / 1024;
        // For example, 64000 KB free gives a limit of 8000.
        int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize);
    }

}
