/*
 * Loads one local image file for an ImageView on a worker thread and hands it to a Handler. The
 * memory cache is checked first, keyed by the file path. On a miss, the file is decoded subsampled
 * toward the view's shown size and cached under the same path. View, path and bitmap travel
 * together as an ImgViewBean inside one Message, so the handler's thread gets all three at once.
 * If decoding yields null, run ends without sending anything.
 */
package com.example.myImageutil.ImgThread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.example.myImageutil.bean.ImgSize;
import com.example.myImageutil.bean.ImgViewBean;
import com.example.myImageutil.enumeration.LoadType;
import com.example.myImageutil.helper.DiskLruCacheHelper;
import com.example.myImageutil.helper.ImageHelper;
import com.example.myImageutil.helper.LruCacheHelper;

/**
 * Loads a local image file (memory cache first, then the file at the view's size) and sends it
 * to the UI handler. Extends NetImgRunable so both kinds share one priority queue.
 */
public class LocalImgRunnable extends NetImgRunable {

    private ImageView imageView;
    private String path;
    private Handler handler;
    private ImageHelper imageHelper;
    private LruCacheHelper lruCacheHelper;

    public LocalImgRunnable(LoadType loadType, ImageView imageView, String path, Handler handler,
                            ImageHelper imageHelper, LruCacheHelper lruCacheHelper, DiskLruCacheHelper diskLruCacheHelper) {
        // The superclass gets null for three arguments and 0 for one. This class keeps its own
        // copies of the view, path, handler and helpers, and run uses those.
        super(loadType, null, null, null, 0, imageView, handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
        this.imageView = imageView;
        this.path = path;
        this.handler = handler;
        this.imageHelper = imageHelper;
        this.lruCacheHelper = lruCacheHelper;
    }

    public LocalImgRunnable(ImageView imageView, String path, Handler handler,
                            ImageHelper imageHelper, LruCacheHelper lruCacheHelper, DiskLruCacheHelper diskLruCacheHelper) {
        // loadType is passed on as null.
        this(null, imageView, path, handler, imageHelper, lruCacheHelper, diskLruCacheHelper);
    }

    @Override
    public void run() {
        Bitmap bitmap = lruCacheHelper.getBitmapFromMem(path);
        if (bitmap == null) {
            ImgSize size = imageHelper.getImageViewSize(imageView);
            bitmap = imageHelper.getLocalImg(path, size.getWidth(), size.getHeight());
            // With no bitmap no message is sent, so the view keeps whatever it showed before.
            if (bitmap == null)
                return;
            lruCacheHelper.putBitmapToMem(path, bitmap);
        }
        // Message.obtain takes a message from the platform pool rather than allocating a new one
        // each time.
        Message msg = Message.obtain();
        msg.obj = new ImgViewBean(imageView, path, bitmap);
        handler.sendMessage(msg);
    }
}
