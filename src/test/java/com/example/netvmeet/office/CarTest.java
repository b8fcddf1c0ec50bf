/*
 * Tests the car request form from the launcher tile to the server, the form's total-time rounding,
 * and how orders pushed to the user become one to-do item. The first test starts the launcher and
 * runs the intent service it started. It then fills the form through date dialogs, the hot-word
 * range picker and the approver picker, and waits for the server order table to hold one row. The
 * last test sends three orders over the socket as another client would. It waits for both the
 * local order table and the daiban table before opening the to-do, the order list and each order's
 * detail.
 */
package com.example.netvmeet.office;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.car.activity.CarActivity;
import com.example.netvmeet.car.activity.CarDetailActivity;
import com.example.netvmeet.car.activity.CarRecordActivity;
import com.example.netvmeet.car.activity.HotWordActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** Car booking: the request form, from the tile's start to the order on the server. */
public class CarTest extends CarTestBase {
    /**
     * The first approver the test picks; ExpenseTest reuses this id as the next approver.
     */
    static final String APPROVER = "FF-00-00-00-00-02";

    @Test
    public void sendsOrderToServer() throws Exception {
        LauncherActivity launcher = startLauncher();
        runStartedServices(MyIntentService.class);
        // Opens the tile labelled 用车申请 and expects it to start CarActivity.
        CarActivity car = openTile(launcher, "用车申请", CarActivity.class).get();
        car.findViewById(R.id.car_selTimeStart_con).performClick();
        // Start is tomorrow and end is the day after, both at the dialog's time of 00:00 (as the
        // next test notes). That gives the 1天 checked below.
        pickDate(1);
        car.findViewById(R.id.car_selTimeEndd_con).performClick();
        pickDate(2);
        ((EditText) car.findViewById(R.id.car_peopleNo_edit)).setText("3");
        ((EditText) car.findViewById(R.id.car_user_edit)).setText("开会");
        ((EditText) car.findViewById(R.id.car_line_edit)).setText("本部-电厂");
        // Tapping the range field starts HotWordActivity for a result.
        car.findViewById(R.id.car_isFar_con).performClick();
        HotWordActivity words = Robolectric.buildActivity(HotWordActivity.class, shadowOf(car).peekNextStartedActivityForResult().intent).setup().get();
        ListView range = words.findViewById(R.id.listview1);
        await(() -> { // the screen fetches the hot words and shows them half a second later
            // Each poll advances the main looper by 100 ms so that the delayed list update can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return range.getAdapter() != null && range.getAdapter().getCount() == 2;
        });
        // The second hot word is the one stored as range, 市外.
        range.getAdapter().getView(1, null, range).performClick();
        answer(car, HotWordActivity.class, shadowOf(words).getResultIntent());
        car.findViewById(R.id.car_img_add).performClick();
        // The approver picker is answered with two comma-separated MACs, the first being APPROVER.
        answer(car, SelectUserActivity.class, new Intent().putExtra("macs", APPROVER + ",FF-00-00-00-00-03"));
        car.findViewById(R.id.car_send).performClick();

        // Exactly one order row must reach the server before its fields are read.
        await(() -> serverTable("ORDERCAR", "order").rows.size() == 1);
        Row order = serverTable("ORDERCAR", "order").rows.get(0);
        // Only the first picked approver becomes currentMac and the sole recipient; the second is
        // not yet involved.
        assertEquals(APPROVER, order.getValue("currentMac"));
        assertEquals(APPROVER, order.getValue("recs"));
        assertEquals("市外", order.getValue("range"));
        assertEquals("1天", order.getValue("datetime"));
        assertEquals("开会", order.getValue("reason"));
    }

    /** A trip of 23 h 40 min rounds up to a whole day. */
    @Test
    public void totalTimeCarriesRoundedHoursIntoDays() {
        // Built directly, without the launcher, since only the form's own arithmetic is checked.
        CarActivity car = Robolectric.buildActivity(CarActivity.class, new Intent(context(), CarActivity.class)).setup().get();
        car.findViewById(R.id.car_selTimeStart_con).performClick();
        pickDate(1); // 00:00
        car.findViewById(R.id.car_selTimeEndd_con).performClick();
        // The end dialog is set by hand to tomorrow at 23:40, the same day as the start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.dp)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.tp)).setCurrentHour(23);
        ((TimePicker) dialog.findViewById(R.id.tp)).setCurrentMinute(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs any queued main-thread work before the total is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 00:00 to 23:40 is 23 h 40 min; rounding the hours up gives 24 h, which carries into 1天.
        assertEquals("1天", ((TextView) car.findViewById(R.id.car_selTimeTotal_time)).getText().toString());
    }

    /** Orders pushed to me as approver, dispatcher and driver become one to-do; each opens on the steps of my role. */
    @Test
    public void pushedOrdersOpenFromToDoOnMyRole() throws Exception {
        // The started service runs before any push is sent.
        runStartedServices(MyServiceZHY.class);
        String other = "FF-00-00-00-00-03", approved = other + "_1_好_2026-12-01 10:00:00";
        // One role per order. The first makes ME the current approver, the second a pending
        // dispatcher after approval, and the third the driver of a 调度中 order.
        String[] roles = {"approver\u2248" + ME + "\u22A5" + other + "\u22A5\u222BcurrentMac\u2248" + ME,
                "approver\u2248" + approved + "\u22A5\u222BcurrentMac\u2248无\u222Bdispatcher\u2248" + ME + "\u22A5",
                "approver\u2248" + approved + "\u22A5\u222BcurrentMac\u2248无\u222Bdispatcher\u2248" + approved + "\u222Bdriver\u2248" + ME + "\u22A5\u222Bresult\u2248调度中"};
        for (int i = 0; i < 3; i++) {
            // Creation days fall as i rises (03, 02, 01), so a newest-first list puts rowid i at
            // position i, which the loop below checks.
            pushToMe(APPROVER, "ORDERCAR", "order", new Row("rowid1\u2248" + i + "\u222BrowCreatMac\u2248" + APPROVER
                    + "\u222BrowCreatTime\u22482026-12-0" + (3 - i) + " 10:00:00\u222B" + roles[i]));
        }
        // Waits until all three orders are stored locally and the daiban table holds the single
        // row keyed order.
        await(() -> MyApplication.orderCarSet.getTable("order").rows.size() == 3
                && MyApplication.bizSet.getTable("daiban").rowMap.containsKey("order"));
        DaiBanActivity myWork = Robolectric.buildActivity(DaiBanActivity.class).setup().get();
        ListView todos = myWork.findViewById(R.id.fragment_message_lv_head_lv);
        // The to-do's position is looked up rather than assumed, since daiban may hold other rows.
        int at = MyApplication.bizSet.getTable("daiban").rows.indexOf(MyApplication.bizSet.getTable("daiban").rowMap.get("order"));
        todos.performItemClick(null, at, at);
        Intent pending = shadowOf(myWork).getNextStartedActivityForResult().intent;
        // The to-do opens the order list in its danBan mode.
        assertEquals("danBan", pending.getStringExtra("flag"));
        CarRecordActivity list = Robolectric.buildActivity(CarRecordActivity.class, pending).setup().get();
        ListView rows = list.findViewById(R.id.listview1);
        assertEquals(3, rows.getAdapter().getCount());
        // each order opens its own detail, with its own process page, and asks me for my step
        Object[] processPages = new Object[3];
        for (int i = 0; i < 3; i++) {
            rows.performItemClick(null, i, i);
            Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
            // Position i opens the order with rowid i.
            assertEquals(i + "", detail.getStringExtra("rowid1"));
            CarDetailActivity screen = Robolectric.buildActivity(CarDetailActivity.class, detail).setup().get();
            FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager_oa_detail)).getAdapter();
            // Each detail has two pages, the second being the process page kept above.
            assertEquals(2, pages.getCount());
            processPages[i] = pages.getItem(1);
            // item() throws unless a 同意 step is listed, so each role must be asked for its step.
            item(screen, "同意");
            StringBuilder labels = new StringBuilder();
            ListView steps = screen.findViewById(R.id.car_lv);
            for (int k = 0; k < steps.getAdapter().getCount(); k++) {
                labels.append(((Row) steps.getAdapter().getItem(k)).getValue("cn")).append(',');
            }
            assertEquals(i > 0, labels.toString().contains("司\t\t\t机,车\t\t\t辆,")); // dispatcher and driver see the car
        }
        // Only the first two process pages are compared for identity.
        assertNotSame(processPages[0], processPages[1]);
    }
}
