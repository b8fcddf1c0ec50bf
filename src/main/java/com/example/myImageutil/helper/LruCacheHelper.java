/*
 * Keeps one lazily created, process-wide LRU cache of bitmaps, budgeted at an eighth of the
 * maximum heap and counted in kilobytes. Puts and gets ignore null keys, and puts also ignore null
 * bitmaps. getBitmapFromLocal falls back from memory to decoding a row image whose path comes from
 * the first three backslash-separated parts of the key. It caches that result before returning it.
 */
package com.example.myImageutil.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.example.netvmeet.service.MyApplication;

/**
 * Process-wide memory cache of bitmaps (an eighth of the heap), keyed like
 * "set\tbl\rowid\shape".
 */
public class LruCacheHelper {
    private static LruCacheHelper instance;
    private LruCache<String, Bitmap> cache;

    private LruCacheHelper() {
        // Example: a 256 MB max heap gives 268435456 / 1024 / 8 = 32768 KB of budget.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // sizeOf must use the same unit (KB) as the budget; a bitmap under 1024 bytes
                // counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls from loader threads create only one instance.
     */
    public static synchronized LruCacheHelper getInstance() {
        if (instance == null)
            instance = new LruCacheHelper();
        return instance;
    }

    public Bitmap getBitmapFromMem(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putBitmapToMem(String key, Bitmap bitmap) {
        if (key != null && bitmap != null)
            cache.put(key, bitmap);
    }

    public void removeBitmapFromMem(String key) {
        cache.remove(key);
    }

    public void removeBitmapAll() {
        cache.evictAll();
    }

    /**
     * The cached bitmap for key, else the row image the key names
     * (userDataDir/Data/rows/set/tbl/rowid.jpg) decoded at about width x height and cached, else
     * def.
     */
    public Bitmap getBitmapFromLocal(String key, int width, int height, Bitmap def) {
        Bitmap bitmap = getBitmapFromMem(key);
        if (bitmap != null)
            return bitmap;
        // The regex "\\\\" matches one backslash. Key "a\b\c\round" gives parts a, b, c and the
        // path userDataDir + "Data/rows/a/b/c.jpg". A fourth part is not used in the path, so it
        // only tells cache entries apart.
        String[] parts = key.split("\\\\");
        if (parts.length >= 3) {
            String path = MyApplication.userDataDir + "Data/rows/" + parts[0] + "/" + parts[1] + "/" + parts[2] + ".jpg";
            bitmap = new ImageHelper().getLocalImg(path, width, height);
            if (bitmap != null) {
                putBitmapToMem(key, bitmap);
                return bitmap;
            }
        }
        // With fewer than three parts or a failed decode, def is returned and nothing is cached.
        return def;
    }
}
