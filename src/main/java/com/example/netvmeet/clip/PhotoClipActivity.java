/*
 * An activity that decodes the file at extra "path" and shows it in a ClipView, where a frame
 * marks the part to keep. The same bitmap backs drawing, layout and cropping, so the activity
 * finishes early when decoding fails.
 */
package com.example.netvmeet.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.io.FileOutputStream;

/**
 * Crops the picture at extra "path": the frame is moved by dragging and sized from its lower right
 * corner; the ok button writes the cropped picture back to the same file and returns RESULT_OK.
 */
public class PhotoClipActivity extends BaseActivity {

    private String path;
    private Bitmap bitmap;
    private ClipView clipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        // The ClipView dereferences the bitmap throughout, so a missing path or an undecodable
        // file ends the activity before the view is made.
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            finish();
            return;
        }
        clipView = new ClipView(this);
        setContentView(clipView);
        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setText(getString(R.string.ensure));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_ok)
            saveClip();
    }

    private void saveClip() {
        Rect r = clipView.clipInBitmap();
        // The rectangle comes from clipInBitmap, so it is already inside the bitmap.
        Bitmap clipped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // A path ending in .png is saved as PNG, where the quality value has no effect. Any other
        // path is saved as JPEG at quality 90.
        boolean png = path.toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            clipped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The starting intent is returned, so the caller gets its "path" extra back.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private class ClipView extends View {
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY, minSize;
        private boolean resizing;

        ClipView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The image is fitted whole and centered. For a 1080x1920 view and a 2000x1000 bitmap,
            // scale is 0.54 and the image spans (0, 690)-(1080, 1230).
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            frame.set(image);
            // The frame starts a tenth of the image in from each side: (108, 744)-(972, 1176) in
            // the example.
            frame.inset(image.width() / 10, image.height() / 10);
            // This is the smallest frame side and also the reach of the resize handle, 108 px for
            // a 1080-wide view.
            minSize = Math.min(w, h) / 10f;
        }

        /** The frame in bitmap pixels. */
        Rect clipInBitmap() {
            // Screen offsets are scaled to bitmap pixels. In the example s is about 1.852, and the
            // frame becomes (200, 100)-(1800, 900).
            float s = bitmap.getWidth() / image.width();
            Rect r = new Rect(Math.round((frame.left - image.left) * s), Math.round((frame.top - image.top) * s),
                    Math.round((frame.right - image.left) * s), Math.round((frame.bottom - image.top) * s));
            // This clips any rounding overshoot so createBitmap stays inside the bitmap.
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Four strips darken the image outside the frame: above, below, left and right.
            canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
            canvas.drawCircle(frame.right, frame.bottom, minSize / 4, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = e.getX(), y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press within minSize of the lower right corner starts a resize. Anywhere
                    // else, the gesture moves the frame.
                    resizing = Math.abs(x - frame.right) < minSize && Math.abs(y - frame.bottom) < minSize;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX, dy = y - lastY;
                    if (resizing) {
                        // The right and bottom edges stay at least minSize from the left and top
                        // edges, and never pass the image.
                        frame.right = Math.max(frame.left + minSize, Math.min(image.right, frame.right + dx));
                        frame.bottom = Math.max(frame.top + minSize, Math.min(image.bottom, frame.bottom + dy));
                    } else {
                        // The shift is clamped so the whole frame stays on the image: it slides up
                        // to the edge and stops.
                        dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
                        dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
                        frame.offset(dx, dy);
                    }
                    invalidate();
                    break;
            }
            // The touch point is stored on every event, DOWN included, so the first MOVE measures
            // from where the finger went down.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
