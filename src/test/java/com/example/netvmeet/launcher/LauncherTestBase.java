package com.example.netvmeet.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.StartApp;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.activity.WelActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.example.netvmeet.unlock.FingerPrintActivity;
import com.example.netvmeet.unlock.GestureLockActivity;
import com.fentara.netsocket.data.Row;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Opens the main screen as the app does after unlock, and works its views. */
public abstract class LauncherTestBase extends AppTestBase {

    /** Reg, Wel, the fingerprint screen, the default gesture, then the launcher. */
    public static LauncherActivity startLauncher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), RegActivity.class);
        Activity reg = Robolectric.buildActivity(RegActivity.class, main).setup().get();
        Activity finger = StartApp.next(StartApp.next(reg, WelActivity.class), FingerPrintActivity.class);
        finger.findViewById(R.id.wel_con).performClick();
        GestureLockActivity lock = StartApp.next(finger, GestureLockActivity.class);
        StartApp.draw(lock.findViewById(R.id.id_gestureLockViewGroup), 1, 2, 3, 5, 7, 8, 9);
        return StartApp.next(lock, LauncherActivity.class);
    }

    /**
     * As a user reaches a to-do list: the services the app starts with it (the start sync brings the
     * account's to-do rows, the push service the old OA list the server orders fetched), the launcher,
     * the 我的工作 tile, then the list's row. Gives the screen the row starts.
     */
    public static Intent todoRow(String rowid) throws Exception {
        runStartedServices(MyIntentService.class, MyServiceZHY.class);
        LauncherActivity launcher = startLauncher();
        await(() -> MyApplication.bizSet.getTable("daiban").rowMap.containsKey(rowid));
        DaiBanActivity myWork = openMyWork(launcher);
        ListView list = (ListView) myWork.findViewById(R.id.fragment_message_lv_head_lv);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(myWork).clearNextStartedActivities(); // the start's own (permissions, services' screens)
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowid.equals(((Row) list.getAdapter().getItem(i)).getValue("rowid1"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        await(() -> shadowOf(myWork).peekNextStartedActivity() != null); // the old OA's row asks the server first
        Intent screen = shadowOf(myWork).getNextStartedActivity();
        shadowOf(myWork).clearNextStartedActivities();
        return screen;
    }

    /** Taps the 我的工作 tile and creates the to-do hub it starts. */
    static DaiBanActivity openMyWork(LauncherActivity launcher) {
        tap((GridView) launcher.findViewById(R.id.find_app_gridview1), "我的工作");
        return Robolectric.buildActivity(DaiBanActivity.class, started(launcher, DaiBanActivity.class)).setup().get();
    }

    /** The next activity of the given class that activity started (others skipped), or null. */
    static Intent started(Activity activity, Class<?> expected) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The titles of a grid's tiles (placeholders left out). */
    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) != null) {
                titles.add(title(grid.getAdapter().getView(i, null, grid)));
            }
        }
        return titles;
    }

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.grid_item_tv)).getText().toString();
    }

    /** The tile titled title, as the grid's adapter makes it. */
    static View tile(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) != null) {
                View tile = grid.getAdapter().getView(i, null, grid);
                if (title.equals(title(tile))) return tile;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** Taps a tile once (confirmed after the double-tap timeout). */
    static void tap(GridView grid, String title) {
        View tile = tile(grid, title);
        long t = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Opens the module of the tile titled title, in one of the launcher's three grids once the
     * company's app list (MyIntentService, which the caller runs) has brought it: taps it and
     * creates the screen it starts.
     */
    public static <T extends Activity> ActivityController<T> openTile(LauncherActivity launcher, String title, Class<T> screen) throws Exception {
        GridView work = launcher.findViewById(R.id.find_app_gridview1), life = launcher.findViewById(R.id.find_app_gridview2),
                server = launcher.findViewById(R.id.find_app_gridview3);
        await(() -> titles(work).contains(title) || titles(life).contains(title) || titles(server).contains(title));
        tap(titles(work).contains(title) ? work : titles(life).contains(title) ? life : server, title);
        return Robolectric.buildActivity(screen, started(launcher, screen)).setup();
    }

    /** Picks the "+" menu item titled title on the launcher's current page. */
    static void menu(LauncherActivity launcher, String title) {
        launcher.findViewById(R.id.img_add).performClick();
        PopupWindow popup = shadowOf(launcher.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
