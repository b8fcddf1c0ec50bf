/*
 * Encodes text as a QR code with ZXing's QRCodeWriter, using UTF-8 and a one-module margin. It
 * turns the resulting BitMatrix into black and white ARGB pixels, row by row, and shows the bitmap
 * in an ImageView. For null content, a non-positive size or an encoding failure, the view is left
 * unchanged.
 */
package com.example.netvmeet.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/** Draws a QR code of the given text. */
public class GenerateCode {

    /** Shows the QR code of content, size x size pixels, in view. */
    public static void createCode(String content, ImageView view, int size) {
        Bitmap bitmap = createBitmap(content, size);
        if (bitmap != null)
            view.setImageBitmap(bitmap);
    }

    private static Bitmap createBitmap(String content, int size) {
        if (content == null || size <= 0)
            return null;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // Width and height are read back from the matrix instead of assuming size, and the
            // pixel array is built from them.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            // The pixels are filled row-major (index y*w+x), the layout that Bitmap.createBitmap
            // expects with width w.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Log.e("GenerateCode", "encode", e);
            return null;
        }
    }
}
