/*
 * Four Robolectric tests drive dashboard and chart screens through live activities. Each starts a
 * screen with setup(), clicks or touches its views, then takes the intent it started from its
 * shadow and builds the next screen from that intent, so each step runs in the same order the app
 * would run it. The tests read static application state, namely the tables of
 * MyApplication.chartSet and the list Shared.visibleNodes. They also lean on the AppTestBase
 * helpers (context, await, runStartedServices) and on the launcher helpers to reach the demo menu.
 * The heat map test lays its window out at a fixed size first, because its tap point is worked out
 * from the map view's measured size.
 */
package com.example.netvmeet.bi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.BI.BILongLineActivity;
import com.example.netvmeet.BI.BIRealTimeActivity;
import com.example.netvmeet.BIDemo.AppAnalyzeActivityDemo;
import com.example.netvmeet.BIDemo.HotmapActivity;
import com.example.netvmeet.BIDemo.map.MyMapView;
import com.example.netvmeet.BIDemo.map.SvgUtil;
import com.example.netvmeet.BIDemo.mapPoint.OldKeyIndexActivity;
import com.example.netvmeet.BIDemo.rilirun.BIChartDemo;
import com.example.netvmeet.BIDemo.rilirun.BIDeatilActivityDemo;
import com.example.netvmeet.BIDemo.wendang.WenDangActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Dashboards and charts. */
public class BiDashboardsTest extends AppTestBase {

    /** The demo tile of the app list opens the chart list, whose week chart names each day once. */
    @Test
    public void demoTileOpensTheWeekCharts() throws Exception {
        LauncherActivity launcher = startLauncher();
        // Runs the MyIntentService work the launcher queued, so it is finished before the demo
        // tile is opened.
        runStartedServices(MyIntentService.class);
        AppAnalyzeActivityDemo menu = openTile(launcher, "数据展示", AppAnalyzeActivityDemo.class).get();
        ListView rows = menu.findViewById(R.id.apply_analyze_list);
        assertEquals(7, rows.getAdapter().getCount());
        // Position 2 of the seven menu rows is the one that opens the demo chart list; the intent
        // it started is read from the menu's shadow on the next line.
        rows.performItemClick(null, 2, 2);
        BIDeatilActivityDemo charts = Robolectric.buildActivity(BIDeatilActivityDemo.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = charts.findViewById(R.id.bi_lv);
        // Item 1 of the chart list is the week chart; its legends are the day names in order, each
        // one once.
        String[] days = ((BIChartDemo) list.getAdapter().getItem(1)).getLineBarObj().getLegends();
        assertEquals(Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日"), Arrays.asList(days));
        // Passing a null convertView makes every row inflate and bind afresh. An exception in any
        // row's binding fails the test, so no assertion is needed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, null, list); // the pie row and every chart row render
        }
    }

    /** A plant of the old key index tree opens the real-time board, whose unit cell opens the long line of the chart table (tblmtime). */
    @Test
    public void unitCellOpensTheLongLineOfTheChartTable() {
        OldKeyIndexActivity plants = Robolectric.buildActivity(OldKeyIndexActivity.class, new Intent(context(), OldKeyIndexActivity.class)).setup().get();
        ListView tree = plants.findViewById(R.id.lv);
        // Positions shift as branches open: expanding position 0 puts its first province at 1, and
        // expanding that puts the plant at 2.
        tree.performItemClick(null, 0, 0); // 北方公司
        tree.performItemClick(null, 1, 1); // its first province
        // getNextStartedActivity takes the started intent off the queue, so null here means
        // neither branch click started a screen.
        assertNull(shadowOf(plants).getNextStartedActivity()); // branches only expand
        tree.performItemClick(null, 2, 2); // the province's plant
        BIRealTimeActivity board = Robolectric.buildActivity(BIRealTimeActivity.class, shadowOf(plants).getNextStartedActivity()).setup().get();
        ((GridView) board.findViewById(R.id.bi_gv_real_time)).performItemClick(null, 0, 0);
        BILongLineActivity line = Robolectric.buildActivity(BILongLineActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        // These values come from the first row of tblmtime in the test data, formatted as minutes
        // and as two decimals.
        assertEquals("2018-06-01 00:00", ((TextView) line.findViewById(R.id.long_line_time)).getText().toString());
        assertEquals("120.00", ((TextView) line.findViewById(R.id.long_line_wendu)).getText().toString());
        // The indicator's double tap opens the day table (tblktime) instead.
        BILongLineActivity days = Robolectric.buildActivity(BILongLineActivity.class,
                new Intent(context(), BILongLineActivity.class).putExtra("two", true)).setup().get();
        // With the extra "two" set to true the screen reads the day table, so the time column
        // carries dates only.
        assertEquals("2018-06-01", ((TextView) days.findViewById(R.id.long_line_time)).getText().toString());
        // The set from times ignores row order and collapses duplicates, so it proves only that
        // these four days are present and nothing else.
        assertEquals(new HashSet<>(Arrays.asList("2018-06-01", "2018-06-02", "2018-06-03", "2018-06-04")), times("tblktime"));
    }

    /** The heat map switches its colour scheme, and a province tapped on the map is marked in the list. */
    @Test
    public void heatMapPicksTheTappedProvince() {
        HotmapActivity hot = Robolectric.buildActivity(HotmapActivity.class, new Intent(context(), HotmapActivity.class)).setup().get();
        View screen = hot.getWindow().getDecorView();
        // The exact 480 by 800 layout gives the map a real width and height; the tap point below
        // depends on both.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // btn_ok switches the colour scheme, and the title text changes with it.
        hot.btn_ok.performClick();
        assertEquals("发电量分布", hot.t_back_text.getText().toString());

        MyMapView map = hot.findViewById(R.id.view);
        // Draws the map once before any tap, so drawing in its untapped state is exercised too.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888))); // shown before a tap
        RectF b = new SvgUtil(hot).loadMap().getBounds();
        // The map is scaled uniformly to fit and centred in the view. The scale is the smaller of
        // the two ratios of view size to map bounds.
        float fit = Math.min(map.getWidth() / b.width(), map.getHeight() / b.height());
        // A map point (px, py) lands at (px - centerX) * fit + width / 2 across, and the same with
        // centerY and height down. Here that is applied to the point (284, 108).
        float x = (284 - b.centerX()) * fit + map.getWidth() / 2f, y = (108 - b.centerY()) * fit + map.getHeight() / 2f; // 北京's tile
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ListView provinces = hot.findViewById(R.id.province_listview);
        View beijing = provinces.getAdapter().getView(0, null, provinces);
        // A background of 0xffffe082 marks the tapped province's row, which is row 0 of the list.
        assertEquals(0xffffe082, ((ColorDrawable) beijing.getBackground()).getColor());
    }

    /** Cloud updates arriving during the documents' load list the public folder once. */
    @Test
    public void documentsReloadedWhileLoadingAreListedOnce() throws Exception {
        // Shared.visibleNodes is static and filled once per process, so clearing it keeps rows
        // from earlier tests out of this count.
        Shared.visibleNodes.clear(); // the process's list, loaded once
        WenDangActivity docs = Robolectric.buildActivity(WenDangActivity.class, new Intent(context(), WenDangActivity.class)).setup().get();
        context().sendBroadcast(new Intent("iHN.chng.com.cncloud_update"));
        // The second broadcast is sent at once, so it arrives while the reload set off by the
        // first is still running.
        context().sendBroadcast(new Intent("iHN.chng.com.cncloud_update")); // while the first reload runs
        // Idling the main looper delivers both broadcasts to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = docs.findViewById(R.id.wendang_lv);
        // The wait ends only when the list has rows and no thread's stack still contains
        // getServiceRunnable, which shows that both background loads have ended.
        await(() -> list.getAdapter().getCount() > 0 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("getServiceRunnable"))); // both loads done
        // A second idle runs the UI updates the finished loads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // A count of exactly 1 shows that the two overlapping reloads did not list the folder
        // twice.
        assertEquals(1, list.getAdapter().getCount()); // 经营分析说明.doc
    }

    /**
     * Collects the 时间 column of a table in MyApplication.chartSet into a set, so the check ignores
     * row order and duplicate times.
     */
    private static java.util.Set<String> times(String table) {
        java.util.Set<String> out = new HashSet<>();
        for (Row r : com.example.netvmeet.service.MyApplication.chartSet.getTable(table).rows) out.add(r.getValue("时间"));
        return out;
    }
}
