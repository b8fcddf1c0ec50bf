/*
 * Drives the quick vehicle application screens end to end through Robolectric, with helpers from
 * CarTestBase for server tables, peers and waiting. Each test builds activities directly or from
 * the intents the previous screen queued, and hands results back with receiveResult or answer. It
 * then checks the rows on the server, the local ordera table or a list adapter. The application
 * helper writes rows as key≈value pairs joined by ∫. openDetail and serverRow wrap two repeated
 * steps: opening a list row's detail, and waiting for a server row to reach a given value.
 */
package com.example.netvmeet.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.quickapplication.activity.HotWordActivity;
import com.example.netvmeet.quickapplication.activity.QuickActivity;
import com.example.netvmeet.quickapplication.activity.QuickDetailActivity;
import com.example.netvmeet.quickapplication.activity.QuickHistoryRecordActivity;
import com.example.netvmeet.quickapplication.activity.QuickRecordActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick applications: the request form, from the tile's start to the application on the server. */
public class QuickTest extends CarTestBase {

    /**
     * The full path from the launcher tile: dates, reason, range and approver are filled in, and
     * the sent row on the server is checked field by field.
     */
    @Test
    public void sendsApplicationToServer() throws Exception {
        LauncherActivity launcher = startLauncher();
        // Order matters here: the service the launcher started is run before the tile opens the
        // form.
        runStartedServices(MyIntentService.class);
        QuickActivity quick = openTile(launcher, "快速申请", QuickActivity.class).get();
        quick.findViewById(R.id.car_selTimeStart_con).performClick();
        pickDate(1);
        quick.findViewById(R.id.car_selTimeEndd_con).performClick();
        pickDate(3);
        ((EditText) quick.findViewById(R.id.car_user_edit)).setText("出差");
        quick.findViewById(R.id.car_isFar_con).performClick();
        // The range comes back as the "hotword" extra of HotWordActivity's result, and the same
        // value, 省际, is later checked as the server row's range.
        answer(quick, HotWordActivity.class, new Intent().putExtra("hotword", "省际"));
        quick.findViewById(R.id.car_img_add).performClick();
        // The approver list comes back as the "macs" extra, and the server row's currentMac must
        // equal it, so the first step goes to CarTest.APPROVER.
        answer(quick, SelectUserActivity.class, new Intent().putExtra("macs", CarTest.APPROVER));
        quick.findViewById(R.id.car_send).performClick();

        // The row is read only once the server table holds exactly one, so index 0 is the
        // application just sent.
        await(() -> serverTable("ORDERCARA", "ordera").rows.size() == 1);
        Row application = serverTable("ORDERCARA", "ordera").rows.get(0);
        assertEquals(CarTest.APPROVER, application.getValue("currentMac"));
        assertEquals("省际", application.getValue("range"));
        assertEquals("出差", application.getValue("reason"));
    }

    /** An application of 23 h 40 min rounds up to a whole day. */
    @Test
    public void totalTimeCarriesRoundedHoursIntoDays() {
        // The screen is built straight from an intent, so no launcher or service runs in this
        // test.
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class, new Intent(context(), QuickActivity.class)).setup().get();
        quick.findViewById(R.id.car_selTimeStart_con).performClick();
        pickDate(1); // 00:00
        quick.findViewById(R.id.car_selTimeEndd_con).performClick();
        // The end dialog is set by hand to 23:40 on the day after today, so with the start at
        // 00:00 of that day the span is 23 h 40 min.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.dp)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.tp)).setCurrentHour(23);
        ((TimePicker) dialog.findViewById(R.id.tp)).setCurrentMinute(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the confirm click queued before the total is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: 23 h 40 min rounds up to 24 h, which carries into 1 day, so the draft row "temp"
        // in the in-memory ordera table shows 1天.
        assertEquals("1天", MyApplication.orderCarASet.getTable("ordera").rowMap.get("temp").getValue("datetime"));
    }

    /**
     * Peer ids for two other users: LI creates the pushed application, and WANG is the approver
     * after ME.
     */
    static final String LI = "FF-00-00-00-00-02", WANG = "FF-00-00-00-00-03";

    /**
     * The digit after the id's first letter fills the creation day, so "A3" is created two days
     * after "A1" and is the newest. approver lists the chain joined by ⊥, and current names who
     * holds the application now.
     */
    private static Row application(String id, String creator, String approver, String current) {
        return new Row("rowid1\u2248" + id + "\u222BrowCreatMac\u2248" + creator + "\u222BapplicantName\u2248李四\u222Breason\u2248出差"
                + "\u222Bapprover\u2248" + approver + "\u222BcurrentMac\u2248" + current + "\u222BrowCreatTime\u22482026-12-0" + id.substring(1) + " 10:00:00");
    }

    /**
     * peek leaves the started detail intent queued, so a later getNextStartedActivityForResult can
     * hand the detail's result back to the list.
     */
    private QuickDetailActivity openDetail(Activity list, int at) {
        ListView rows = list.findViewById(R.id.listview1);
        rows.performItemClick(null, at, at);
        return laidOut(Robolectric.buildActivity(QuickDetailActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent).setup().get());
    }

    /**
     * The row is reread after the wait, so callers get the copy that already has the expected
     * value.
     */
    private Row serverRow(String id, String key, String value) throws Exception {
        await(() -> {
            Row r = serverTable("ORDERCARA", "ordera").rowMap.get(id);
            return r != null && r.getValue(key).equals(value);
        });
        return serverTable("ORDERCARA", "ordera").rowMap.get(id);
    }

    /** An application pushed to its approver is a to-do that opens it; approved, it goes on to the next approver and into my done list. */
    @Test
    public void approverApprovesPushedApplicationFromToDo() throws Exception {
        // MyServiceZHY runs before the push, and the to-do check then waits for a daiban row keyed
        // "ordera".
        runStartedServices(MyServiceZHY.class);
        // ME is current and first in the chain ME⊥WANG⊥, so approving moves currentMac on to WANG.
        pushToMe(LI, "ORDERCARA", "ordera", application("A1", LI, ME + "\u22A5" + WANG + "\u22A5", ME));
        await(() -> MyApplication.bizSet.getTable("daiban").rowMap.containsKey("ordera"));
        DaiBanActivity myWork = Robolectric.buildActivity(DaiBanActivity.class).setup().get();
        // The click position is taken from the table's row order rather than fixed, since other
        // to-do rows may come first.
        int at = MyApplication.bizSet.getTable("daiban").rows.indexOf(MyApplication.bizSet.getTable("daiban").rowMap.get("ordera"));
        ((ListView) myWork.findViewById(R.id.fragment_message_lv_head_lv)).performItemClick(null, at, at);
        // This consumes the to-do's intent for QuickRecordActivity and reuses it to build the
        // list.
        Intent pending = shadowOf(myWork).getNextStartedActivityForResult().intent;
        assertEquals(QuickRecordActivity.class.getName(), pending.getComponent().getClassName());
        QuickRecordActivity list = Robolectric.buildActivity(QuickRecordActivity.class, pending).setup().get();

        QuickDetailActivity detail = openDetail(list, 0);
        ((EditText) item(detail, "意\t\t\t见").findViewById(R.id.content_comment_edit)).setText("好");
        item(detail, "同意").findViewById(R.id.btn_agree).performClick();
        // Approval shows on the server as currentMac moving to WANG, and the chain's first entry
        // then reads ME, 1 and the comment 好, joined by underscores.
        Row sent = serverRow("A1", "currentMac", WANG);
        assertTrue(sent.getValue("approver").startsWith(ME + "_1_好_"));
        try (Peer next = new Peer(WANG)) {
            // The empty loop skips earlier DataObj messages until WANG gets one naming WANG as
            // current; the try block closes the peer afterwards.
            while (!next.next(InfoType.DataObj).contains("currentMac\u2248" + WANG)) {
            }
        }

        // This is the detail intent openDetail left queued; once its RESULT_OK reaches the list,
        // no pending application remains.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, ((ListView) list.findViewById(R.id.listview1)).getAdapter().getCount());
        // The header opens the history of handled applications, and searching the reason 出差 finds
        // the one just approved.
        list.findViewById(R.id.t_head).performClick();
        QuickHistoryRecordActivity done = Robolectric.buildActivity(QuickHistoryRecordActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) done.findViewById(R.id.search_edit)).setText("出差");
        assertEquals(1, ((ListView) done.findViewById(R.id.listview1)).getAdapter().getCount());
    }

    /** The creator withdraws an application nobody has approved; it reaches the approver and leaves my list. */
    @Test
    public void creatorWithdrawsApplicationFromMyList() throws Exception {
        // Three applications created by ME and waiting on WANG are saved before any screen opens,
        // so the list loads them from disk.
        Tbl mine = MyApplication.orderCarASet.getTable("ordera");
        for (String id : new String[]{"A1", "A2", "A3"}) {
            mine.addRow(application(id, ME, WANG + "\u22A5", WANG));
        }
        mine.save();
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class, new Intent(context(), QuickActivity.class)).setup().get();
        quick.findViewById(R.id.t_head).performClick();
        QuickRecordActivity list = Robolectric.buildActivity(QuickRecordActivity.class, shadowOf(quick).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(3, ((ListView) list.findViewById(R.id.listview1)).getAdapter().getCount());

        QuickDetailActivity detail = openDetail(list, 0); // the newest, A3
        // Withdrawal sets the server row's result to 撤回 and its currentMac to 无.
        item(detail, "撤回").findViewById(R.id.btn_commit).performClick();
        assertEquals("无", serverRow("A3", "result", "撤回").getValue("currentMac"));
        // WANG, the current approver, must receive a DataObj message mentioning 撤回; the empty loop
        // skips earlier ones.
        try (Peer approver = new Peer(WANG)) {
            while (!approver.next(InfoType.DataObj).contains("撤回")) {
            }
        }
        // After the detail returns RESULT_OK, the list drops the withdrawn A3, leaving 2.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(2, ((ListView) list.findViewById(R.id.listview1)).getAdapter().getCount());
    }

    /** A detail screen brought back after its process ended, before anything loaded the applications, shows its application. */
    @Test
    public void detailRestoredBeforeListLoadsShowsApplication() {
        Tbl mine = MyApplication.orderCarASet.getTable("ordera");
        mine.addRow(application("A1", ME, WANG + "\u22A5", WANG));
        mine.save();
        mine.clear(); // a new process holds none of it in memory
        // The detail gets only the rowid1 extra, so it has to read A1 from the saved table;
        // position 4 of its field list holds the reason.
        QuickDetailActivity detail = laidOut(Robolectric.buildActivity(QuickDetailActivity.class,
                new Intent(context(), QuickDetailActivity.class).putExtra("rowid1", "A1")).setup().get());
        assertEquals("出差", ((Row) ((ListView) detail.findViewById(R.id.car_lv)).getAdapter().getItem(4)).getValue("value"));
    }

    /** Turned, the detail screen still withdraws the application and turns to its process page. */
    @Test
    public void turnedDetailWithdrawsAndShowsProcess() throws Exception {
        Tbl mine = MyApplication.orderCarASet.getTable("ordera");
        mine.addRow(application("A1", ME, WANG + "\u22A5", WANG));
        mine.save();
        ActivityController<QuickDetailActivity> screen = Robolectric.buildActivity(QuickDetailActivity.class,
                new Intent(context(), QuickDetailActivity.class).putExtra("rowid1", "A1")).setup();
        laidOut(screen.get());
        // recreate() destroys and rebuilds the activity as a configuration change does, and the
        // new instance is laid out again before its buttons are used.
        QuickDetailActivity detail = laidOut(screen.recreate().get());
        item(detail, "撤回").findViewById(R.id.btn_commit).performClick();
        assertEquals("无", serverRow("A1", "result", "撤回").getValue("currentMac"));
        // After withdrawal the recreated screen's pager turns to page 1, the process page.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager_oa_detail)).getCurrentItem());
    }
}
