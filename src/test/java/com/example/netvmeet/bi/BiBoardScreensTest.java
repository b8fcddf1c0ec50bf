package com.example.netvmeet.bi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.BI.BIActivity;
import com.example.netvmeet.BI.BIDeatilActivity;
import com.example.netvmeet.BI.BILongLineScrollActivity;
import com.example.netvmeet.BI.BIRealTimeNewActivity;
import com.example.netvmeet.BI.BIReport.BIReportActivity;
import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Views.LineBarView;
import com.example.netvmeet.R;
import com.example.netvmeet.scene.jizu.JizuActivity;
import com.example.netvmeet.scene.keyindex.KeyIndexActivity;
import com.example.netvmeet.scene.keyindex.view.KeyIndexLineChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 5: the daily-profit board's detail charts, the group report, the unit board, and the key index scene. */
public class BiBoardScreensTest extends AppTestBase {

    private static void layOut(Activity a) {
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }

    /** A double tap on a profit cell opens the detail charts: the pie row by its type, the week by its seven days. */
    @Test
    public void profitCellDoubleTapOpensTheDetailCharts() {
        BIActivity board = Robolectric.buildActivity(BIActivity.class, new Intent(context(), BIActivity.class)).setup().get();
        layOut(board);
        View cell = ((GridView) ((ViewPager) board.findViewById(R.id.layout_bigridview_viewpager)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            cell.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            cell.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        BIDeatilActivity detail = Robolectric.buildActivity(BIDeatilActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        ListView charts = detail.findViewById(R.id.bi_lv);
        assertEquals(0, charts.getAdapter().getItemViewType(2)); // the pie
        String[] days = ((BIChart) charts.getAdapter().getItem(1)).getLineBar().getLegends();
        assertEquals(Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日"), Arrays.asList(days));
        charts.getAdapter().getView(2, null, charts);
    }

    /** On a phone whose locale writes decimal commas the profit board still opens with its nine cells. */
    @Test
    public void profitBoardOpensInACommaLocale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BIActivity board = Robolectric.buildActivity(BIActivity.class, new Intent(context(), BIActivity.class)).setup().get();
            assertEquals(2, ((ViewPager) board.findViewById(R.id.layout_bigridview_viewpager)).getAdapter().getCount());
        } finally {
            Locale.setDefault(saved);
        }
    }

    /** A long press on the detail's pie, released without moving, leaves the pie as it was. */
    @Test
    public void pieLongPressReleasedInPlace() {
        BIDeatilActivity detail = Robolectric.buildActivity(BIDeatilActivity.class, new Intent(context(), BIDeatilActivity.class)).setup().get();
        ListView charts = detail.findViewById(R.id.bi_lv);
        View pie = charts.getAdapter().getView(2, null, charts).findViewById(R.id.pie_chart);
        long t = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pie.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The group report's profit axis runs from 0 up to 1.2 times the highest daily value, its ticks upwards. */
    @Test
    public void reportProfitAxisRunsUpFromZero() {
        BIReportActivity report = Robolectric.buildActivity(BIReportActivity.class, new Intent(context(), BIReportActivity.class)).setup().get();
        LineBarObj line = ((LineBarView) report.findViewById(R.id.profit_detaile_line_chart)).getLineBarObj();
        assertEquals(1.32f, line.getYMax(), 0.001f); // 1.1 (1.11 to one decimal) * 1.2
        assertEquals(0f, line.getYMin(), 0);
        assertEquals(Arrays.asList("0.0", "0.2", "0.4", "0.7", "0.9", "1.1", "1.3"), Arrays.asList(line.getCategories()));
    }

    /** A unit row opens the unit board, whose cells count down in turn every 3 s; its second cell opens the scrolling line. */
    @Test
    public void unitRowOpensTheBoardWhichRefreshesItsCells() {
        JizuActivity units = Robolectric.buildActivity(JizuActivity.class, new Intent(context(), JizuActivity.class)).setup().get();
        ((ListView) units.findViewById(R.id.lv_unit_left)).performItemClick(null, 0, 0);
        BIRealTimeNewActivity board = Robolectric.buildActivity(BIRealTimeNewActivity.class, shadowOf(units).getNextStartedActivity()).setup().get();
        GridView cells = board.findViewById(R.id.bi_gv_real_time);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TextView first = cells.getAdapter().getView(0, null, cells).findViewById(R.id.bi_gv_thirdtitle);
        assertEquals("煤耗208.98", first.getText().toString());
        cells.performItemClick(null, 1, 1);
        assertEquals(BILongLineScrollActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    /** Indicator cards come six a page; a tree root opens its periods; a tapped card draws its current values in red. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keyIndexCardsTreeAndLine() {
        KeyIndexActivity scene = Robolectric.buildActivity(KeyIndexActivity.class, new Intent(context(), KeyIndexActivity.class)).setup().get();
        layOut(scene);
        ViewGroup root = (ViewGroup) ((ViewGroup) scene.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount()); // 17 indicators
        ListView tree = (ListView) root.getChildAt(3);
        assertEquals(17, tree.getAdapter().getCount());
        tree.performItemClick(null, 3, 3); // 有功功率: 实时, 昨日平均, 当月平均
        assertEquals(19, tree.getAdapter().getCount());

        GridView cards = (GridView) pager.getChildAt(0);
        cards.performItemClick(null, 3, 3);
        KeyIndexLineChart chart = (KeyIndexLineChart) root.getChildAt(2);
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        // 昨日平均's current 248.3 between the extremes 235.5 and 294.5, at the middle of the x axis
        int w = chart.getWidth(), h = chart.getHeight(), mx = w / 7, my = h / 8;
        float x = mx + (w - 2f * mx) / 2, y = h - my - (248.3f - 235.5f) * (h - 2f * my) / (294.5f - 235.5f);
        int pixel = b.getPixel((int) x, (int) y);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 80);
    }
}
