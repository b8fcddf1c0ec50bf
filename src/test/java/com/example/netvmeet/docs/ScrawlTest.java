/*
 * One test drives a shared viewing session on a three-page document. The viewer adds OTHER through
 * its menu and user picker, then a local stroke and page turn must reach OTHER's Peer as Line and
 * Page messages. OTHER's own stroke and page turn, sent with fromOther, must show in the viewer.
 * Finally the current page goes through PhotoClipActivity, and the result is handed back by hand.
 */
package com.example.netvmeet.docs;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.clip.PhotoClipActivity;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.scrawl.ScrawlView;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.bean.InfoType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The document viewer: strokes and page turns go to the people added, theirs come back; a page is clipped. */
public class ScrawlTest extends ScrawlTestBase {

    @Test
    public void strokesAndPageTurnsGoToPeopleAddedAndTheirsComeBack() throws Exception {
        // Three pages, each 200 by 300.
        for (int n = 1; n <= 3; n++) {
            page(n + ".png", 200, 300);
        }
        startPushService();
        ScrawlActivityPerPage2 viewer = openViewer();
        TextView pageText = viewer.findViewById(R.id.scrawl_page);
        assertEquals("1/3", pageText.getText().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen stays on
        try (Peer other = new Peer(OTHER)) {
            // The three-dots button lives in the action bar's custom view and opens a popup whose
            // content is the menu list.
            viewer.getActionBar().getCustomView().findViewById(R.id.scrawl_three_dots).performClick();
            ListView menu = (ListView) shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView();
            shadowOf(menu).performItemClick(3); // 添加人
            answer(viewer, SelectUserActivity.class, new Intent().putExtra("macs", OTHER + ","));

            viewer.findViewById(R.id.scrawl_paint_blue).performClick();
            // The points are view pixels: down at (60,60), a move to (100,70), then a move and up
            // at (140,90).
            stroke(current(viewer), 60, 60, 100, 70, 140, 90);
            // Blue on page 0 is sent before the points.
            assertTrue(other.next(InfoType.Line).startsWith(DOC + "≈0≈3081CC≈point∮"));
            ((ViewPager) viewer.findViewById(R.id.scrawl_viewpager)).setCurrentItem(1);
            // Moving the pager to index 1 sends a Page message naming page 1, followed by this
            // account after ∮.
            assertEquals(DOC + "≈1∮" + ME, other.next(InfoType.Page)); // with its sender
        }
        // Taken after the turn, so this is page index 1.
        ScrawlView second = current(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(second).clearWasInvalidated();
        // A red two-point line from OTHER on page index 1.
        fromOther(InfoType.Line, DOC + "≈1≈EF1332≈point∮10,10&60,60");
        await(() -> shadowOf(second).wasInvalidated()); // shown when it comes
        // It is stored in lineMap under the document name plus page 1.
        assertEquals(1, Shared.lineMap.get(DOC + "1").size());
        // Page index 2 is the third page, and the label counts from 1.
        fromOther(InfoType.Page, DOC + "≈2");
        await(() -> "3/3".equals(pageText.getText().toString()));

        // clip the page: the viewer shows it clipped (a tenth off each edge)
        viewer.getActionBar().getCustomView().findViewById(R.id.scrawl_clip).performClick();
        Intent clipping = shadowOf(viewer).getNextStartedActivityForResult().intent;
        PhotoClipActivity clip = Robolectric.buildActivity(PhotoClipActivity.class, clipping).setup().get();
        // btn_ok is a field of the clip activity that is read directly.
        clip.btn_ok.performClick();
        shadowOf(viewer).receiveResult(clipping, shadowOf(clip).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Taking a tenth off each edge of the 200 px page leaves 200 − 20 − 20 = 160.
        assertEquals(160, current(viewer).getBm().getWidth());
    }
}
