/*
 * Robolectric tests that drive the HR screens, from the launcher tile or from an HRActivity built
 * directly, by clicking menu rows 0 to 3 and building each started intent into its activity before
 * checking its views. The menu must be read with getNextStartedActivity right after each click,
 * because that call takes the intent off the queue and the next click would queue another. One
 * test trims the salaryinfor rows in memory before the chart screen reads them. The two leave-form
 * tests reach form controls through field, which finds an adapter row by its preCol key.
 */
package com.example.netvmeet.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.hr.HRActivity;
import com.example.netvmeet.hr.HRUtil;
import com.example.netvmeet.hr.InfoMeActivity;
import com.example.netvmeet.hr.JiaQiActivity;
import com.example.netvmeet.hr.VocationActivity;
import com.example.netvmeet.hr.WagesActivity;
import com.example.netvmeet.hr.WagesBIActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Set;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HR: the menu opens this month's pay slip and the pay charts from the account's salary tables. */
public class HrTest extends CarTestBase {

    /**
     * The full path from the launcher: the first three menu rows are each checked against the
     * activity they start and the content it shows.
     */
    @Test
    public void showsPaySlipAndCharts() throws Exception {
        LauncherActivity launcher = startLauncher();
        // The MyIntentService intents that the launcher started are run here, before any HR screen
        // is built.
        runStartedServices(MyIntentService.class);
        // openTile looks for the launcher tile by the label given and returns a controller; get()
        // gives the HRActivity it started.
        HRActivity hr = openTile(launcher, "人资", HRActivity.class).get();
        ListView menu = hr.findViewById(R.id.apply_analyze_list);
        // Row 0 is the pay slip. With a null view, performItemClick only passes the position and
        // id to the menu's listener.
        menu.performItemClick(null, 0, 0);
        Intent slip = shadowOf(hr).getNextStartedActivity();
        assertEquals(WagesActivity.class.getName(), slip.getComponent().getClassName());
        // The started intent is built into a live WagesActivity, so the activity reads the same
        // extras it would get on a device.
        WagesActivity wages = Robolectric.buildActivity(WagesActivity.class, slip).setup().get();
        ListView items = wages.findViewById(R.id.wage_lv);
        // The checks ask only for a non-empty list and a non-empty total, not for particular
        // amounts.
        assertTrue(items.getAdapter().getCount() > 0);
        assertTrue(((TextView) wages.findViewById(R.id.wage_tv_wages)).getText().length() > 0);

        menu.performItemClick(null, 1, 1);
        Intent charts = shadowOf(hr).getNextStartedActivity();
        assertEquals(WagesBIActivity.class.getName(), charts.getComponent().getClassName());
        // The pie's width and height set the tap point below, so the activity goes through laidOut
        // before the pie is read.
        WagesBIActivity bi = laidOut(Robolectric.buildActivity(WagesBIActivity.class, charts).setup().get());
        View pie = bi.findViewById(R.id.wages_bi_pierotate); // a tap just past the start angle selects the pay slice
        // For a 500×500 pie the tap is at (350, 252). That is 100 px right of centre and 2 px
        // below it, so it sits just clockwise of the 3 o'clock direction.
        float x = pie.getWidth() / 2f + pie.getWidth() / 5f, y = pie.getHeight() / 2f + 2;
        // DOWN and UP at the same point with no move between them.
        pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The text must be the pay label, an amount that ends in 元, optional spaces, and a
        // whole-number percentage after 占比.
        assertTrue(((TextView) bi.findViewById(R.id.wages_current_tv)).getText().toString().matches("应发工资:.*元 *占比\\d+%"));

        // Row 2 starts the leave-balance screen. Its intent is built straight away, without
        // checking the class name.
        menu.performItemClick(null, 2, 2);
        Activity leave = Robolectric.buildActivity(JiaQiActivity.class, shadowOf(hr).getNextStartedActivity()).setup().get();
        assertTrue(((ListView) leave.findViewById(R.id.jiaQi_lv)).getAdapter().getCount() > 3);
        // nothing starts the staff record: a host would start it
        Activity me = Robolectric.buildActivity(InfoMeActivity.class, new Intent(context(), InfoMeActivity.class)).setup().get();
        // The staff-record list for the test account must have exactly 17 rows.
        assertEquals(17, ((ListView) me.findViewById(R.id.hr_infome_lv)).getAdapter().getCount());
    }

    /** Pay rows only for the first months of the year (the later ones not paid yet): the charts still open. */
    @Test
    public void chartsOpenWithLaterMonthsUnpaid() {
        // ensureTables runs first so that salaryinfor is present in hrSet before its rows are
        // read.
        HRUtil.ensureTables();
        Tbl info = MyApplication.hrSet.getTable("salaryinfor");
        ArrayList<Row> paid = new ArrayList<>();
        String january = null;
        for (Row row : info.rows) {
            // salaryTime holds a two-digit month, and parseInt turns "03" into 3. So "01" to "03"
            // are kept and "04" onward are dropped, while January's moneyAll is saved for the
            // check at the end.
            if (Integer.parseInt(row.getValue("salaryTime")) <= 3) paid.add(row);
            if (row.getValue("salaryTime").equals("01")) january = row.getValue("moneyAll");
        }
        // Only the in-memory rows are replaced. The chart screen built next reads this three-month
        // table.
        info.setRows(paid);

        WagesBIActivity bi = Robolectric.buildActivity(WagesBIActivity.class, new Intent(context(), WagesBIActivity.class)).setup().get();
        // The expected text goes through Float.parseFloat, so a January moneyAll of "8000" must
        // appear as 8000.0 in the year figure.
        assertEquals("今年 " + Float.parseFloat(january) + " 元", ((TextView) bi.findViewById(R.id.wages_bi_line_tv_jin)).getText().toString());
    }

    /** The leave form's submit keeps its approvers as the account's usual approvers for leave, and closes. */
    @Test
    public void leaveFormSubmitKeepsApprovers() {
        // The activity is built from a plain intent, not through the launcher. Row 3 of the menu
        // starts the leave form.
        HRActivity hr = Robolectric.buildActivity(HRActivity.class, new Intent(context(), HRActivity.class)).setup().get();
        ((ListView) hr.findViewById(R.id.apply_analyze_list)).performItemClick(null, 3, 3);
        VocationActivity leave = Robolectric.buildActivity(VocationActivity.class, shadowOf(hr).getNextStartedActivity()).setup().get();
        ListView form = leave.findViewById(R.id.vocation_lv);
        // The view is inflated fresh from the form's adapter, so the click runs the listener that
        // the adapter set on that row.
        field(form, "approver").performClick();
        // The approver picker's reply is supplied by hand: an intent whose macs extra is
        // CarTest.APPROVER.
        answer(leave, SelectUserActivity.class, new Intent().putExtra("macs", CarTest.APPROVER));
        field(form, "commit").performClick();

        // load() rereads the table from storage, so the check sees what the submit saved rather
        // than only an in-memory copy.
        MyApplication.configSet.getTable("saveApprove").load();
        // Kept approvers are stored under the approver value joined to the suffix _hr.
        Row kept = MyApplication.configSet.getTable("saveApprove").rowMap.get(CarTest.APPROVER + "_hr");
        assertEquals(CarTest.APPROVER, kept.getValue("macs"));
        // The submit must also have called finish on the form.
        assertTrue(leave.isFinishing());
    }

    /** The leave type picker, scrolled and closed, leaves no timer thread running. */
    @Test
    public void leaveTypePickerStopsItsTimerWhenClosed() throws Exception {
        HRActivity hr = Robolectric.buildActivity(HRActivity.class, new Intent(context(), HRActivity.class)).setup().get();
        ((ListView) hr.findViewById(R.id.apply_analyze_list)).performItemClick(null, 3, 3);
        VocationActivity leave = Robolectric.buildActivity(VocationActivity.class, shadowOf(hr).getNextStartedActivity()).setup().get();
        // These are the threads alive before the picker opens, so only threads started after this
        // point are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        field(leave.findViewById(R.id.vocation_lv), "leaveType").performClick();
        // The main looper is idled so the dialog is shown before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = picker.findViewById(R.id.pickview);
        // A 20 px downward drag at x 10, from y 100 to y 120, sent as DOWN, MOVE and UP.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 120, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 120, 0));
        picker.dismiss();
        // java.util.Timer names its threads "Timer-" plus a number, so the test passes once no
        // such new thread remains.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
    }

    /**
     * A linear search over the adapter: the first row whose preCol equals key wins, and a missing
     * key fails the test with an AssertionError instead of returning null.
     */
    private static View field(ListView form, String key) {
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            if (((Row) form.getAdapter().getItem(i)).getValue("preCol").equals(key)) {
                return form.getAdapter().getView(i, null, form);
            }
        }
        throw new AssertionError("no field " + key);
    }
}
