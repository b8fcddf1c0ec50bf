/*
 * Checks the viewer's drawing rules on page images written by page() and opened with openViewer. A
 * local stroke is recorded as text in Shared.textBuffers under the document name plus the page
 * index, and pixels are read back with colorAt to see what is drawn. Undo is triggered by a shaken
 * accelerometer fed through the sensor shadow, and strokes and undos from another user arrive
 * through fromOther. Page order is checked by giving each page a distinct width. A pinch ended by
 * a cancel must not spoil the next stroke's recorded points.
 */
package com.example.netvmeet.docs;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.scrawl.ScrawlView;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.bean.InfoType;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's rules: strokes kept in page coordinates, replayed and undone; pages in number order. */
public class ScrawlRulesTest extends ScrawlTestBase {
    /**
     * BLUE matches the 3081CC colour written into a blue stroke's text, and RED matches the EF1332
     * used for the remote copy.
     */
    private static final int BLUE = Color.parseColor("#3081CC"), RED = Color.parseColor("#EF1332");

    @Test
    public void strokeIsKeptInPageCoordinatesReplayedAndUndone() throws Exception {
        page("1.png", 200, 300);
        // Needed so that messages sent with fromOther are received.
        startPushService();
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // Added before openViewer so the sensor exists when the viewer registers for shake events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ScrawlActivityPerPage2 viewer = openViewer();
        viewer.findViewById(R.id.scrawl_paint_blue).performClick();
        ScrawlView view = current(viewer);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        stroke(view, x - 40, y, x, y, x + 40, y);
        // The key is the document name plus page index 0.
        ArrayList<StringBuilder> mine = Shared.textBuffers.get(DOC + "0");
        String text = mine.get(0).toString();
        String point = "-?[0-9.]+,-?[0-9.]+";
        // The text gives document, page 0 and colour without '#', then "point∮" and at least two
        // x,y pairs joined by '&'. The pattern allows signs and decimals because the points are
        // page coordinates, not view pixels.
        assertTrue(text, text.matches(Pattern.quote(DOC) + "≈0≈3081CC≈point∮" + point + "(&" + point + ")+"));
        assertEquals(BLUE, colorAt(view, x, y));

        // shaking takes the last stroke back
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{20, 0, 9.8f}).setTimestamp(1).build());
        // The stroke's text is gone and its pixels are white again.
        assertTrue(mine.isEmpty());
        assertEquals(Color.WHITE, colorAt(view, x, y));

        // the same stroke from another viewer shows in its colour, and its undo takes it back
        shadowOf(view).clearWasInvalidated();
        // The same stroke text with only the colour changed, as if another viewer had drawn it in
        // red.
        fromOther(InfoType.Line, text.replace("≈3081CC≈", "≈EF1332≈"));
        await(() -> shadowOf(view).wasInvalidated()); // redrawn when it comes
        assertEquals(RED, colorAt(view, x, y));
        shadowOf(view).clearWasInvalidated();
        // An undo arrives as a Page message with the document name, page index and "undo".
        fromOther(InfoType.Page, DOC + "≈0≈undo");
        await(() -> shadowOf(view).wasInvalidated());
        assertEquals(Color.WHITE, colorAt(view, x, y));
    }

    @Test
    public void pagesFollowTheirNumbers() throws Exception {
        // Widths 101, 102, 110 and 103 identify the pages. Sorted as text, they would come out
        // 101, 110, 102, 103, but sorted by number they come out 101, 102, 103, 110.
        int[] numbers = {1, 2, 10, 3};
        for (int n : numbers) {
            page(n + ".png", 100 + n, 300);
        }
        ScrawlActivityPerPage2 viewer = openViewer();
        assertEquals("1/4", ((TextView) viewer.findViewById(R.id.scrawl_page)).getText().toString());
        ViewPager pager = viewer.findViewById(R.id.scrawl_viewpager);
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Moves without smooth scrolling, and the idle lets the pager create the page before
            // its bitmap is read.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            widths.add(current(viewer).getBm().getWidth());
        }
        assertEquals("[101, 102, 103, 110]", widths.toString());
    }

    @Test
    public void strokeAfterPinchTakenOverByThePagerKeepsItsPoints() throws Exception {
        page("1.png", 200, 300);
        ScrawlActivityPerPage2 viewer = openViewer();
        viewer.findViewById(R.id.scrawl_paint_blue).performClick();
        ScrawlView view = current(viewer);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        // two fingers, then the parent takes the gesture over: a cancel comes instead of an up
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own pointer id.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x;
        // Both fingers are on the same row, with the second 50 px to the right.
        at[0].y = at[1].y = y;
        at[1].x = x + 50;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The second finger's pointer index 1 is shifted into the action bits.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // A fresh stroke after the cancelled pinch.
        stroke(view, x - 40, y, x, y, x + 40, y);
        ArrayList<StringBuilder> mine = Shared.textBuffers.get(DOC + "0");
        // The pinch may have left entries of its own, so only the last entry, the fresh stroke, is
        // checked.
        String text = mine.get(mine.size() - 1).toString();
        String point = "-?[0-9.]+,-?[0-9.]+";
        assertTrue(text, text.matches(Pattern.quote(DOC) + "≈0≈3081CC≈point∮" + point + "(&" + point + ")+"));
    }
}
