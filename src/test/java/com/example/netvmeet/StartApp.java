/*
 * Walks the app's start-up chain one screen at a time. opensToLauncher runs the started services
 * first, then hands each activity to next(), which lets queued main-thread work run and builds
 * only the activity that the previous one asked for. draw() feeds the gesture screen a touch
 * sequence computed from the view's size. collectTexts() then walks the launcher's view tree
 * depth-first to gather what a user could read.
 */
package com.example.netvmeet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.activity.WelActivity;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.example.netvmeet.unlock.FingerPrintActivity;
import com.example.netvmeet.unlock.GestureLockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the app opens as a registered device would (Android runs the services
 * MyApplication started), from the launcher activity RegActivity follows its own routing (the
 * default gesture drawn as a user would) to the launcher's first screen, prints the visible texts
 * and saves target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * The test fails as soon as any screen starts a different activity than expected, or when no
     * start request was queued at all.
     */
    @Test
    public void opensToLauncher() throws Exception {
        // Android runs the services MyApplication started: the push service, the start sync
        runStartedServices(MyIntentService.class, MyServiceZHY.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER gives RegActivity the same intent as a tap on the
        // home-screen icon.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), RegActivity.class);
        // setup() moves the activity through create, start and resume, so its routing code runs
        // and queues the next start.
        Activity reg = Robolectric.buildActivity(RegActivity.class, main).setup().get();
        Activity wel = next(reg, WelActivity.class);
        Activity finger = next(wel, FingerPrintActivity.class);
        // On the fingerprint screen, a click on wel_con is what moves the chain on to the gesture
        // lock.
        finger.findViewById(R.id.wel_con).performClick();
        GestureLockActivity lock = next(finger, GestureLockActivity.class);
        // Cells 1, 2, 3, 5, 7, 8, 9 trace a Z: the top row, the centre, then the bottom row.
        draw(lock.findViewById(R.id.id_gestureLockViewGroup), 1, 2, 3, 5, 7, 8, 9);
        LauncherActivity launcher = next(lock, LauncherActivity.class);
        // the company's app list brings the modules' tiles
        GridView tiles = launcher.findViewById(R.id.find_app_gridview1);
        // The tile count only grows once the app-list reply has been handled, so a single read
        // right after start could see too few tiles.
        await(() -> tiles.getCount() > 3);
        // Runs the layout and drawing work that the adapter change posted, before any text is read
        // or the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = launcher.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Visible texts of the launcher's first screen:\n" + texts);
        // The decor must already be laid out, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // basedir falls back to the working directory. The target folder must already exist, or
        // opening the stream throws.
        File png = new File(System.getProperty("basedir", "."), "target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The screen's content is checked only this far: at least one visible text was found.
        assertTrue(texts.length() > 0);
    }

    /** Creates the activity the given one started, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Lets tasks that are already due run, such as a startActivity posted by the previous
        // screen, before its start request is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is consumed here. If none was started it is null, and the next line fails
        // with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Draws a pattern over the 3x3 cells (numbered 1..9 row by row) of a gesture lock. */
    public static void draw(View lock, int... cells) {
        // A third of the shorter side keeps the cells square and centred. For example, a 900×1200
        // view gives a step of 300.
        float step = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell 5 gives offsets (0, 0), the centre. Cell 1 gives (-1, -1), the top-left. Cell 9
            // gives (1, 1), the bottom-right.
            float x = lock.getWidth() / 2f + ((cells[i] - 1) % 3 - 1) * step;
            float y = lock.getHeight() / 2f + ((cells[i] - 1) / 3 - 1) * step;
            // The event times rise by 1 ms per cell, so the moves keep their order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            // UP at the last cell's position ends the gesture. A one-cell pattern gets DOWN
            // followed at once by UP.
            if (i == cells.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the work the lock posted for the finished gesture, such as starting the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for a view clipped fully off screen, so texts that are
        // laid out but scrolled away are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Children are visited in child order, so the printed texts follow the layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
