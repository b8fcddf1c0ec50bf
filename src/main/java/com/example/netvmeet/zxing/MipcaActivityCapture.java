/*
 * Opens the system picker for an image as soon as it is created. onActivityResult decodes the
 * chosen picture's pixels with ZXing's MultiFormatReader and returns the text as "result" with
 * RESULT_OK. In every case the activity finishes itself. A cancelled pick, an unreadable picture
 * or one with no code returns RESULT_CANCELED. The toast appears only when a picture was picked
 * but nothing decoded.
 */
package com.example.netvmeet.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * Scanner screen. This build has no camera scanner: the code is read from a picture the user
 * picks, and the text goes back as extra "result" with RESULT_OK.
 */
public class MipcaActivityCapture extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated with saved state, the picker is not launched again, so a
        // second picker does not open.
        if (savedInstanceState != null)
            return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = null;
        // Any exception becomes null text, including a failed stream, a null bitmap from
        // decodeStream failing in decode, or a picture where no code is found.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                text = decode(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                text = null;
            }
            if (text == null)
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
        if (text != null) {
            Intent result = new Intent();
            result.putExtra("result", text);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Reached on every path, so the caller always gets exactly one result.
        finish();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels writes ARGB values row-major with stride w, the layout RGBLuminanceSource
        // reads.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
