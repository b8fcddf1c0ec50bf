/*
 * Four tests of the real-time screens. Several first wait for MyApplication.myRow, the account row
 * that the screens read. Data arrives either from downloaded files or from server rows, so the
 * tests wait for text to appear rather than reading it at once. Two tests call recreate(), which
 * destroys and rebuilds the activity as a rotation would, and check that the new instance still
 * fills its dial page. The last test removes the active network and checks that a refresh leaves
 * the screen usable.
 */
package com.example.netvmeet.bi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.BITree.BIActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.RealTimeActivity;
import com.example.netvmeet.realtimedata.RealTimeActivity2;
import com.example.netvmeet.realtimedata.SecondUnitActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.activity.AppAnalyzeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Real-time data, from the downloaded sssj/yxzt files and from the server's rows. */
public class BiRealTimeTest extends AppTestBase {

    /**
     * Reaches the tree screen through menu row 1 and checks plant output from the downloaded
     * files. It then opens the older screen through BIActivity and checks its dial page, which is
     * filled from server rows.
     */
    @Test
    public void showsPlantOutputAndUnitStatus() throws Exception {
        // The screens read the account row, so they are built only once the app has loaded it.
        await(() -> MyApplication.myRow != null);
        AppAnalyzeActivity menu = Robolectric.buildActivity(AppAnalyzeActivity.class, new Intent(context(), AppAnalyzeActivity.class)).setup().get();
        ((ListView) menu.findViewById(R.id.apply_analyze_list)).performItemClick(null, 1, 1);
        RealTimeActivity2 tree = Robolectric.buildActivity(RealTimeActivity2.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView figures = tree.findViewById(R.id.firm_others);
        // The adapter is set once the files are parsed, so the test waits for it and for its
        // single row.
        await(() -> figures.getAdapter() != null && figures.getAdapter().getCount() == 1);
        TextView power = figures.getAdapter().getView(0, null, figures).findViewById(R.id.firm_item_electicType);
        assertEquals("1520.50", power.getText().toString());

        // The older screen asks the server for the rows (SearchRows HANA∈yxzt) for its dial page.
        BIActivity buttons = Robolectric.buildActivity(BIActivity.class, new Intent(context(), BIActivity.class)).setup().get();
        buttons.findViewById(R.id.btn_sssj).performClick();
        RealTimeActivity realTime = Robolectric.buildActivity(RealTimeActivity.class, shadowOf(buttons).getNextStartedActivity()).setup().get();
        TextView running = realTime.findViewById(R.id.tv_right_1);
        // Server rows arrive asynchronously, so the test waits for the running count rather than
        // asserting it at once.
        await(() -> running.getText().toString().equals("运行台数 :8"));
        assertEquals("停运容量 :200.00MW", ((TextView) realTime.findViewById(R.id.tv_right_4)).getText().toString());
    }

    /** Turned, the screen is made anew; its refresh still fills the dial page that is shown. */
    @Test
    public void refreshAfterTurningFillsTheShownDialPage() throws Exception {
        await(() -> MyApplication.myRow != null);
        ActivityController<RealTimeActivity> screen = Robolectric.buildActivity(RealTimeActivity.class, new Intent(context(), RealTimeActivity.class)).setup();
        // recreate() destroys the first instance and builds a new one; only the new instance's
        // views are checked.
        RealTimeActivity realTime = screen.recreate().get();
        TextView running = realTime.findViewById(R.id.tv_right_1);
        await(() -> running.getText().toString().equals("运行台数 :8"));
        // Clearing the text means the later assertion can pass only if the refresh writes it
        // again.
        running.setText("");
        realTime.findViewById(R.id.t_head).performClick();
        // Advances the main looper's clock by 500 ms so delayed posts from the refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("运行台数 :8", running.getText().toString());
    }

    /** Turned, the unit screen still titles the dial page it shows when it gets the focus. */
    @Test
    public void turnedUnitScreenTitlesItsDialPage() {
        ActivityController<SecondUnitActivity> screen = Robolectric.buildActivity(SecondUnitActivity.class,
                new Intent(context(), SecondUnitActivity.class).putExtra("name", "1号机组")).setup();
        SecondUnitActivity unit = screen.recreate().get();
        // Focus is handed to the rebuilt instance by hand; the title is written on that call.
        unit.onWindowFocusChanged(true);
        assertEquals("1号机组", ((TextView) unit.findViewById(R.id.tv_left_1)).getText().toString());
    }

    /** Offline, refresh keeps the screen and gives its icon back. */
    @Test
    public void refreshOfflineKeepsTheTreeScreen() throws Exception {
        // A null active network makes the app see the device as offline.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RealTimeActivity2 tree = Robolectric.buildActivity(RealTimeActivity2.class, new Intent(context(), RealTimeActivity2.class)).setup().get();
        tree.t_head.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // t_head, the refresh icon, is visible again after the offline refresh, and the screen
        // stays open.
        assertEquals(View.VISIBLE, tree.t_head.getVisibility());
    }
}
