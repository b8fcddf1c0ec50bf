/*
 * Helpers shared by the viewer tests, run in native graphics mode so bitmaps really draw and their
 * pixels can be read. page() writes white page images into the converted document's imgs folder on
 * the device. openViewer() starts ScrawlActivityPerPage2 with the extras the documents screens
 * pass, and current() returns the page view being shown. stroke() and colorAt() let tests draw and
 * then read pixels, and fromOther() delivers a message as OTHER.
 */
package com.example.netvmeet.docs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.scrawl.ScrawlPagerAdapter;
import com.example.netvmeet.scrawl.ScrawlView;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** A converted document's pages on the device, opened in the viewer as the documents screens open it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ScrawlTestBase extends DocsTestBase {
    /**
     * PATH is what the viewer is opened with, while DOC is the name that stroke and page messages
     * and the Shared map keys use.
     */
    static final String PATH = "DOCS/myDoc/计划.pdf.vPdf";
    static final String DOC = "计划.pdf.vPdf";

    /**
     * Shared.textBuffers and Shared.lineMap are static and would otherwise carry strokes from one
     * test into the next.
     */
    @Before
    public void noStrokesYet() {
        Shared.textBuffers.clear();
        Shared.lineMap.clear();
    }

    /** Writes a white page image imgs/name of that size into the document's folder. */
    static void page(String name, int width, int height) throws IOException {
        // Pages live under PATH's imgs folder, named by page number.
        File f = new File(MyApplication.userDataDir + PATH + "/imgs/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // White, so that any pixel not drawn on reads Color.WHITE.
        b.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns after idling the main looper, so the viewer's posted setup has run.
     */
    static ScrawlActivityPerPage2 openViewer() {
        Intent intent = new Intent(context(), ScrawlActivityPerPage2.class).putExtra("InfoType", "vpdf")
                .putExtra("path", PATH).putExtra("flag", "VpdfActivity");
        ScrawlActivityPerPage2 viewer = Robolectric.buildActivity(ScrawlActivityPerPage2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    static ScrawlView current(ScrawlActivityPerPage2 viewer) {
        // pagerAdapter is private, so it is read reflectively.
        return ((ScrawlPagerAdapter) ReflectionHelpers.getField(viewer, "pagerAdapter")).getCurrentView();
    }

    /** A finger drawn through the points (x, y, x, y, …) on the view. */
    static void stroke(View view, float... xy) {
        // Every event shares this down time. Moves are stamped 20·i ms later, and the up 20·length
        // ms later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Needs an even count of values. Given one pair, no move is sent, so the stroke is only a
        // down and an up.
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        // The up repeats the last point; for (60,60,100,70,140,90), last is 4, so the up lands at
        // (140,90).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /** The colour the view shows at (x, y). */
    static int colorAt(View view, int x, int y) {
        // Draws the whole view into a fresh bitmap of its size, so the pixel includes every stroke
        // layer.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /** Sends content of that kind to this account from the other user's client. */
    void fromOther(InfoType type, String content) {
        // The host and port come from OTHER's socket, so the message travels as OTHER to this
        // account.
        SocketObj so = socketObj(OTHER);
        SocketUtil.sendMessage(new MessageObj(type, System.currentTimeMillis(), OTHER, ME, content,
                so.getHost(), so.getPort(), so), null);
    }
}
