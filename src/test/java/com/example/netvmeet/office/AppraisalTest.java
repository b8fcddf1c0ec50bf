/*
 * Tests appraisals across the launcher, the item screen and the socket layer. The first test opens
 * the list from the launcher tile, answers the one open appraisal in PingJiaItemActivity, submits
 * it, and reads the stored answers back from the server directory's set files. The second writes
 * item and result tables straight into the app's set to check that results are matched to their
 * item by exact id. The third sends an updateById message as another device and waits for the row
 * to reach the appraisal list.
 */
package com.example.netvmeet.office;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.pingjia.PJDetailActivity;
import com.example.netvmeet.pingjia.PJListActivity;
import com.example.netvmeet.pingjia.PingJiaItemActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Appraisal: the open appraisals, one answered and submitted, the scores merged. */
public class AppraisalTest extends AppTestBase {

    @Test
    public void answerAndSubmitAppraisal() throws Exception {
        LauncherActivity launcher = startLauncher();
        // Runs the MyIntentService that the launcher started, before the tile is opened.
        runStartedServices(MyIntentService.class);
        PJListActivity list = openTile(launcher, "评价", PJListActivity.class).get();
        Tbl table = MyApplication.appraiseSet.getTable("appraiselist");
        await(() -> table.rows.size() == 1); // the closed A2 left out
        ListView lv = list.findViewById(R.id.lv_allpj_list);
        // The only appraisal, A1, is drawn at position 1, not position 0.
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("Canteen survey", ((TextView) first.findViewById(R.id.fragmment_message_head_item_title)).getText().toString());
        assertEquals("2025-12-20 09:30:00", ((TextView) first.findViewById(R.id.fragmment_message_head_item_time)).getText().toString());
        first.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The rowid1 extra passes the appraisal id to the item screen.
        assertEquals("A1", open.getStringExtra("rowid1"));
        PingJiaItemActivity item = Robolectric.buildActivity(PingJiaItemActivity.class, open).setup().get();
        View submit = item.findViewById(R.id.Appraise_Submit);
        ListView form = item.findViewById(R.id.listview1);
        // both files in (the form is filled), not yet answered
        await(() -> submit.getVisibility() == View.VISIBLE && form.getAdapter() != null);
        // isSubmit is not yet "1", so the item can still be answered.
        assertNotEquals("1", table.rowMap.get("A1").getValue("isSubmit"));
        // four stars and a remark, then submit under the real name
        View star = form.getAdapter().getView(0, null, form);
        ((ViewGroup) star.findViewById(R.id.appraise_item_rating)).getChildAt(3).performClick();
        ((EditText) form.getAdapter().getView(1, null, form).findViewById(R.id.single_edit_edit)).setText("Tasty");
        // Submitting asks for confirmation in an alert, and its positive button confirms.
        submit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reads the server directory's copy of the results; the set path needs its trailing slash,
        // and the table name is appraiseresult_ plus the appraisal id.
        Tbl results = new Set("APPRAISESET", serverDir.getPath() + "/").getTable("appraiseresult_A1");
        // The results reach the file asynchronously, so each poll reloads them; answers are keyed
        // by question id, an underscore and the device MAC in ME.
        await(() -> {
            results.load();
            return results.rowMap.get("Q2_" + ME) != null;
        });
        Row mine = results.rowMap.get("Q1_" + ME);
        // Child 3 of the rating group is the fourth star, so the score is 4.
        assertEquals("4", mine.getValue("score"));
        // Under the real name, the answer carries this device's MAC.
        assertEquals(ME, mine.getValue("rowCreatMac"));
        assertEquals("Tasty", results.rowMap.get("Q2_" + ME).getValue("text"));
        // the form turns into the results: 3 + 4 stars; the list row is flagged
        assertEquals(View.GONE, submit.getVisibility());
        // allScore adds this 4 to the 3 already stored: 3 + 4 = 7.
        assertEquals("7", ((Row) form.getAdapter().getItem(0)).getValue("allScore"));
        assertEquals("1", table.rowMap.get("A1").getValue("isSubmit"));
        // a question's results open on a tap: each member's answer
        form.getAdapter().getView(0, null, form).performClick();
        // Tapping the first question starts PJDetailActivity, which is built from that started
        // intent.
        ListView answers = Robolectric.buildActivity(PJDetailActivity.class, shadowOf(item).getNextStartedActivity())
                .setup().get().findViewById(R.id.lv_pj_xq);
        // Two answers: the one stored before and this device's.
        await(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 2);
    }

    /** An item's results are those of that item only, not of an item whose id starts alike (Q1, Q12). */
    @Test
    public void itemCountsOnlyItsOwnResults() {
        // Both tables for A9 are written into the app's own set, so no server takes part.
        Tbl items = MyApplication.appraiseSet.getTable("appraise_A9"), results = MyApplication.appraiseSet.getTable("appraiseresult_A9");
        items.addRow(new Row("rowid1\u2248Q1\u222Btopic\u2248Service\u222Btype\u2248星星"));
        items.addRow(new Row("rowid1\u2248Q12\u222Btopic\u2248Food\u222Btype\u2248星星"));
        items.save();
        // Q12 starts with Q1, so matching by prefix would also take in its score of 2.
        results.addRow(new Row("rowid1\u2248Q1_" + ME + "\u222BtopicId\u2248Q1\u222Bscore\u22484"));
        results.addRow(new Row("rowid1\u2248Q12_" + ME + "\u222BtopicId\u2248Q12\u222Bscore\u22482"));
        results.save();
        PingJiaItemActivity item = Robolectric.buildActivity(PingJiaItemActivity.class,
                new Intent(context(), PingJiaItemActivity.class).putExtra("rowid1", "A9")).setup().get();
        Row service = (Row) ((ListView) item.findViewById(R.id.listview1)).getAdapter().getItem(0);
        // Only Q1's result counts: 4, where counting Q12's as well would give 6.
        assertEquals("4", service.getValue("allScore"));
        assertEquals("1", service.getValue("No"));
    }

    /** An appraisal the organisers store is pushed to its members and kept among their open ones. */
    @Test
    public void organisedAppraisalReachesMembers() throws Exception {
        // Runs the MyServiceZHY that was started, before the message is sent.
        runStartedServices(MyServiceZHY.class);
        // The row names the set, the table and its fields; members holds ME, so this device is a
        // member, and the end time is far ahead.
        String other = "FF-00-00-00-00-02", row = "APPRAISESET∈appraiselist∈rowid1≈A3∫topic≈Bus survey∫name≈Bus survey∫dateTime≈2025-12-28 10:00:00∫members≈" + ME
                + "∫isRealName≈实名∫TIMING≈2026-01-01 00:00:00∫endTime≈2099-01-01 00:00:00∫rowCreatMac≈" + other;
        // The message is addressed from the other device, whose socket object it carries.
        SocketObj so = socketObj(other);
        SocketUtil.sendMessage(new MessageObj(InfoType.updateById, System.currentTimeMillis(), other, null, row,
                so.getHost(), so.getPort(), so), null);
        Tbl table = MyApplication.appraiseSet.getTable("appraiselist");
        // Polls until the pushed row A3 appears in the app's appraisal list.
        await(() -> table.rowMap.get("A3") != null);
        assertEquals("Bus survey", table.rowMap.get("A3").getValue("topic"));
    }
}
