/*
 * Two tests cover a map of plant markers and a monthly income chart. The first reaches
 * PointMapActivity through the launcher's demo tile and menu row 5. It lays the window out at 800
 * by 800 so the map has a centre, then projects a plant's coordinates to pixels and checks them
 * against a hand-worked offset. It then taps at that point and reads the popup that names the
 * plant. The second builds GuoheActivity directly and checks the first series of its line-bar
 * chart and its list.
 */
package com.example.netvmeet.bi;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.BIDemo.AppAnalyzeActivityDemo;
import com.example.netvmeet.BIDemo.mapPoint.PointMapActivity;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.guohe.GuoheActivity;
import com.example.netvmeet.service.MyIntentService;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The plant map of the chart table PowerPlant, and the income table guohe. */
public class BiPlantMapTest extends AppTestBase {

    /** Plants are projected from their coordinates, one overlay a type; tapping a marker names the plant. */
    @Test
    public void tappedPlantMarkerShowsItsNameAndType() throws Exception {
        LauncherActivity launcher = startLauncher();
        // Runs the service work the launcher queued before the demo tile is opened.
        runStartedServices(MyIntentService.class);
        AppAnalyzeActivityDemo menu = openTile(launcher, "数据展示", AppAnalyzeActivityDemo.class).get();
        ((ListView) menu.findViewById(R.id.apply_analyze_list)).performItemClick(null, 5, 5);
        PointMapActivity map = Robolectric.buildActivity(PointMapActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        View screen = map.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 800);
        MapView mapView = map.findViewById(R.id.itemizedoverlayview);
        // Plants are grouped by type, one overlay for each of the two types.
        assertEquals(2, mapView.getOverlays().size()); // 火电, 风电

        // 长春热电 (125.32 E, 43.88 N) from the centre (116.34753 E, 39.92183 N), 16 px a degree at zoom 1
        Point p = mapView.getProjection().toPixels(new GeoPoint(43880000, 125320000), null);
        // East of centre: (125.32 - 116.34753) * 16 = 8.97247 * 16 ≈ 143.56 px right of the
        // middle, within 1 px.
        assertEquals(mapView.getWidth() / 2 + 143.56, p.x, 1);
        // North of centre: (43.88 - 39.92183) * 16 = 3.95817 * 16 ≈ 63.33 px; screen y grows
        // downwards, so it is subtracted.
        assertEquals(mapView.getHeight() / 2 - 63.33, p.y, 1);
        long t = SystemClock.uptimeMillis();
        // The tap is a down and an up 4 px above the projected point and 50 ms apart.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        // The popup is the parent of the name view; a visible parent with these texts shows that
        // the tap hit this plant.
        View pop = (View) map.findViewById(R.id.text).getParent();
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals("长春热电", ((TextView) pop.findViewById(R.id.text)).getText().toString());
        assertEquals("火电", ((TextView) pop.findViewById(R.id.text_type)).getText().toString());
    }

    /** The income chart sums each month's plants of the chart table guohe. */
    @Test
    public void incomeChartSumsTheMonths() {
        GuoheActivity guohe = Robolectric.buildActivity(GuoheActivity.class, new Intent(context(), GuoheActivity.class)).setup().get();
        // Takes the chart's first series; index 0, 1 and 2 hold the sums for the first three
        // months.
        Float[] income = ((LineBarView) guohe.findViewById(R.id.guohe_lineBarView)).getLineBarObj().getData().values().iterator().next();
        assertEquals(250f, income[0], 0);
        assertEquals(115f, income[1], 0);
        // The third month sums to 0.
        assertEquals(0f, income[2], 0);
        // One list row for each of the two plant types.
        assertEquals(2, ((ListView) guohe.findViewById(R.id.lv_guohe)).getAdapter().getCount()); // 火电, 新能源
    }
}
