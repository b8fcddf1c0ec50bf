/*
 * Callback delivering a list of Bitmaps in a single call.
 */
package com.example.netvmeet.callback;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface BitmapListListener {
    void onBitmaps(ArrayList<Bitmap> bitmaps);
}
