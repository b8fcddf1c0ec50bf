package com.example.netvmeet.scrawl;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;

/** Writes an annotated page back over its file. */
public class NewTools {

    /** Returns the path written, or the error text when nothing was written. */
    public String saveBitmap(Context context, String path, Bitmap bitmap) {
        if (bitmap == null)
            return "";
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 90, out);
            return path;
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }
}
