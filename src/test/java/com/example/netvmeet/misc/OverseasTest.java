/*
 * Robolectric tests of the overseas safety screens, all reached through the MapActivity menu.
 * locatedAt grants the location permissions, turns GPS on and simulates a fix. It returns the
 * location shadow so a test can move the phone later or count the listeners. item taps a menu row
 * by index and returns the Intent it started, which each test then builds into the next screen.
 * The tests cover the one-key help message sent to a peer and stored on the server, the locate
 * page's JavaScript callback, the event report's place and photo pickers, and fetching and playing
 * a document.
 */
package com.example.netvmeet.misc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.ShowImageActivity;
import com.example.netvmeet.car.activity.HotWordActivity;
import com.example.netvmeet.music.MusicActivity;
import com.example.netvmeet.oversea.DataActivity;
import com.example.netvmeet.oversea.LocateActivity;
import com.example.netvmeet.oversea.MapActivity;
import com.example.netvmeet.oversea.ShiJianShangBaoActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Overseas safety (tile 境外安全). */
public class OverseasTest extends MiscTestBase {
    /**
     * The id the test Peer listens under; the one-key help message is sent to it.
     */
    private static final String CENTRE = "FF-11-11-11-11-11";

    /** A phone with location on, at a known place. */
    private static ShadowLocationManager locatedAt(double lat, double lon) {
        // Both location permissions are granted first; after that the provider is enabled and the
        // fix is simulated.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // A current time is given so the simulated fix is not taken as stale.
        here.setTime(System.currentTimeMillis());
        lm.simulateLocation(here);
        return lm;
    }

    /** Taps item i of the overseas menu; returns the screen it started. */
    private static Intent item(MapActivity map, int i) {
        ListView list = map.findViewById(R.id.apply_analyze_list);
        // Passing a null view is enough here: only the position reaches the menu's click handling.
        list.performItemClick(null, i, i);
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void oneKeyHelpSendsTheLocationToTheSafetyCentre() throws Exception {
        ShadowLocationManager lm = locatedAt(1.29, 103.85);
        ActivityController<MapActivity> screen = openTile(startLauncher(), "境外安全", MapActivity.class);
        // try-with-resources closes the peer before the server table is checked.
        try (Peer centre = new Peer(CENTRE)) {
            item(screen.get(), 0);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // The confirm dialog shows the latitude, 1.29, before anything is sent.
            assertTrue(shadowOf(ask).getMessage().toString().contains("1.29"));
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by the button click, so the message goes
            // out before centre.next reads it.
            shadowOf(Looper.getMainLooper()).idle();
            // The received text is split on ∈, and the third field holds the serialised row, e.g.
            // "...∈...∈<row>".
            Row sent = new Row(centre.next(InfoType.DataObj).split("∈")[2]);
            assertEquals("103.85", sent.getValue("longitude"));
            assertEquals(ME, sent.getValue("rowCreatMac"));
        }
        Tbl server = new Set("OVERSEA", serverDir.getPath() + "/").getTable("oversea");
        // The server stores the report in the background, so the table is reloaded until it holds
        // exactly one row.
        await(() -> {
            server.load();
            return server.rows.size() == 1;
        });
        assertEquals("1.29", server.rows.get(0).getValue("latitude"));
        // the screen watches the position while open
        assertEquals(1, lm.getLocationUpdateListeners().size());
    }

    @Test
    public void locatePageGetsThePositionItAsksFor() throws Exception {
        ShadowLocationManager lm = locatedAt(1.29, 103.85);
        Intent open = item(Robolectric.buildActivity(MapActivity.class).setup().get(), 1);
        assertEquals(LocateActivity.class.getName(), open.getComponent().getClassName());
        LocateActivity locate = Robolectric.buildActivity(LocateActivity.class, open).setup().get();
        WebView web = locate.findViewById(R.id.attach_web);
        // The custom-scheme URL is intercepted, so it returns true, and its callback query names
        // the JavaScript function to call.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fentara://lalposition?callback=app.showPos"));
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(1.3);
        moved.setLongitude(103.9);
        moved.setTime(System.currentTimeMillis());
        // A later fix, 1.3 and 103.9, is what the page receives, not the first one.
        lm.simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        // The callback is called with "lat,lon" as a single quoted string argument.
        assertEquals("app.showPos('1.3,103.9')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void eventReportFormTakesPlaceAndPhotos() throws Exception {
        Intent open = item(Robolectric.buildActivity(MapActivity.class).setup().get(), 2);
        ShiJianShangBaoActivity report = Robolectric.buildActivity(ShiJianShangBaoActivity.class, open).setup().get();
        // The place field opens HotWordActivity, and the hotword it returns becomes the field's
        // text.
        report.findViewById(R.id.shijian_isFar_con).performClick();
        Intent place = shadowOf(report).getNextStartedActivity();
        assertEquals(HotWordActivity.class.getName(), place.getComponent().getClassName());
        shadowOf(report).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("hotword", "市外"));
        assertEquals("市外", ((TextView) report.findViewById(R.id.shijian_isFar_time)).getText().toString());
        report.findViewById(R.id.shijian_img_add).performClick();
        // Adding an image opens a popup; its usericon2 entry opens the album picker.
        shadowOf((Application) context()).getLatestPopupWindow().getContentView().findViewById(R.id.usericon2).performClick();
        Intent album = shadowOf(report).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(report).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("imgpath", "/sdcard/a.jpg,/sdcard/b.jpg"));
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.shijian_img_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void documentsAreListedAndASoundFileIsFetchedThenPlaysWithItsFolder() throws Exception {
        // The server-side file lives under DOCS/myDoc/管理要求, the folder that menu item 3 names in
        // its "name" extra.
        File mp3 = new File(serverDir, "DOCS/myDoc/管理要求/brief.mp3");
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), new byte[]{1, 2, 3});
        Intent open = item(Robolectric.buildActivity(MapActivity.class).setup().get(), 3);
        assertEquals("管理要求", open.getStringExtra("name"));
        ActivityController<DataActivity> first = Robolectric.buildActivity(DataActivity.class, open).setup();
        ListView shown = first.get().findViewById(R.id.lv_clouds);
        await(() -> shown.getAdapter().getCount() == 1);
        assertEquals("brief.mp3", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.tv_clouds_name)).getText().toString());
        // each listing asks for the files' converted pages; a sound file has none, so when the folder
        // is opened again it still shows as not fetched
        first.pause().stop().destroy();
        DataActivity docs = Robolectric.buildActivity(DataActivity.class, open).setup().get();
        ListView list = docs.findViewById(R.id.lv_clouds);
        await(() -> list.getAdapter().getCount() == 1);
        // Waits for the AsyncTask pool to be idle and empty, then idles the main looper, so every
        // fetch started by the listing has finished before the state is read.
        ThreadPoolExecutor fetches = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> fetches.getActiveCount() == 0 && fetches.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        Tbl states = MyApplication.docSet.getTable("mydocdownload");
        String key = "DOCS/myDoc/管理要求/brief.mp3";
        // State "1" after two listings shows that a sound file still counts as not fetched.
        assertEquals("1", states.rowMap.get(key).getValue("downloadstate"));
        // a tap fetches the file itself; once there it counts as fetched
        list.performItemClick(null, 0, 0);
        // The tap sets state "2" at once; the download then finishes in the background and sets
        // "3".
        assertEquals("2", states.rowMap.get(key).getValue("downloadstate"));
        await(() -> "3".equals(states.rowMap.get(key).getValue("downloadstate")));
        File local = new File(MyApplication.userDataDir + "DOCS/myDoc/管理要求/brief.mp3");
        // The local copy holds the same three bytes that were written on the server.
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(local.toPath())));
        // Once the file has been fetched, a second tap opens the player instead of downloading
        // again.
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(docs).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), play.getComponent().getClassName());
        // Both paths go through new File so that differences in separators do not fail the
        // comparison.
        assertEquals(local.getPath(), new File(play.getStringExtra("path")).getPath());
        // the player's "more" list looks for tracks in the file's folder
        assertEquals(local.getParentFile().getPath(), new File(play.getStringExtra("Dir")).getPath());
    }
}
