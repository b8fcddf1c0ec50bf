/*
 * Robolectric tests of the rules behind the old OA's handling, run against a gateway whose data
 * sits under serverDir. They cover the multi-step handler chain, the kinds of choice, tree mode, a
 * document that is no longer stored, session renewal, the login dialog and a failed refresh.
 * complete turns a detail's confirm dialog into the first handler screen. Each next call then
 * moves from one controller to the activity it started, so the steps must be taken in order.
 * Outcomes are read from oaSet tables, mainPref and the gateway's OADOC docs table.
 */
package com.example.netvmeet.oldoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.oldOA.activity.OADetailActivity;
import com.example.netvmeet.oldOA.activity.OAHandlerActivity;
import com.example.netvmeet.oldOA.activity.OAHandlerActivity2;
import com.example.netvmeet.oldOA.activity.OAListActivity;
import com.example.netvmeet.oldOA.activity.PwdDilogActivity;
import com.example.netvmeet.oldOA.fragment.OAContentConfigFragment;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the old OA's handling rests on. */
public class OldOaRulesTest extends OldOaTestBase {


    /** 完成 on the detail, confirmed: the gateway's first step opens the handler screen. */
    private ActivityController<OAHandlerActivity> complete(ActivityController<OADetailActivity> detail) throws Exception {
        // Calls showConfirmDialog directly with the HoldComplete action, so the form's button rows
        // play no part.
        for (Fragment f : detail.get().getSupportFragmentManager().getFragments())
            if (f instanceof OAContentConfigFragment)
                ((OAContentConfigFragment) f).showConfirmDialog("HoldComplete", "您确认要“完成”并提交吗？");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // next builds the activity the confirmed detail started, which here is the first handler
        // screen.
        return next(detail, OAHandlerActivity.class);
    }

    /**
     * okButton is a View visibility constant: VISIBLE when the screen collects picks before OK,
     * GONE when tapping an option moves on at once.
     */
    private static void assertChoice(Activity h, String prompt, int options, int okButton) {
        assertEquals(prompt, ((TextView) h.findViewById(R.id.t_back_text)).getText().toString());
        ExpandableListView lv = (ExpandableListView) h.findViewById(R.id.oa_listview);
        assertNotNull(lv.getExpandableListAdapter());
        assertEquals(options, lv.getExpandableListAdapter().getGroupCount());
        assertEquals(okButton, h.findViewById(R.id.btn_ok).getVisibility());
    }

    private static View option(Activity h, int i) {
        ExpandableListView lv = (ExpandableListView) h.findViewById(R.id.oa_listview);
        // Builds a fresh group view for option i, collapsed and with no convertView; clicking it
        // acts as picking that option.
        return lv.getExpandableListAdapter().getGroupView(i, false, null, lv);
    }

    /** Each step after the first opens OAHandlerActivity2 (multiple, single, tree), until the gateway's message. */
    @Test
    public void eachFurtherStepOpensTheSecondScreenUntilTheGatewaysMessage() throws Exception {
        OAListActivity list = logInAndList();
        ActivityController<OAHandlerActivity> first = complete(openDoc(list, "OD001"));
        // The first screen is a single choice, so tapping option 0 moves straight to the next
        // step.
        option(first.get(), 0).performClick();
        ActivityController<OAHandlerActivity2> multiple = next(first, OAHandlerActivity2.class);
        assertChoice(multiple.get(), "请选择会签人", 3, View.VISIBLE);
        option(multiple.get(), 0).performClick();
        option(multiple.get(), 1).performClick();
        // Two of the three co-signers are picked, and OK sends them together.
        multiple.get().findViewById(R.id.btn_ok).performClick();
        ActivityController<OAHandlerActivity2> single = next(multiple, OAHandlerActivity2.class);
        assertChoice(single.get(), "请选择办理方式", 2, View.GONE);
        // In a single choice with no OK button, tapping option 1 moves on at once.
        option(single.get(), 1).performClick();
        ActivityController<OAHandlerActivity2> tree = next(single, OAHandlerActivity2.class);
        assertChoice(tree.get(), "请选择办理部门", 2, View.VISIBLE);
        ExpandableListView lv = (ExpandableListView) tree.get().findViewById(R.id.oa_listview);
        // performItemClick with group 1's view at position 1 and id 1 picks the second entry of
        // the tree.
        lv.performItemClick(option(tree.get(), 1), 1, 1);

        // the message returns to the detail, which shows it and takes the document off the list
        OADetailActivity detail = next(tree, OADetailActivity.class).get();
        // Accepting the gateway's message finishes the detail and takes the document off the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // stored returns null once OD001 has left oalist.
        assertNull(stored("OD001"));
        Tbl docs = new Set("OADOC", serverDir.getPath() + "/").getTable("docs");
        docs.load();
        Row doc = docs.rowMap.get("OD001");
        assertEquals("1", doc.getValue("chosen0"));
        // The two picks are joined with Separator.item, e.g. "11", the separator, then "12" for
        // options 0 and 1.
        assertEquals("11" + Separator.item + "12", doc.getValue("chosen1"));
        assertEquals("32", doc.getValue("chosen2"));
        assertEquals("22", doc.getValue("chosen3"));
        assertEquals("办理完成", doc.getValue("result"));
    }

    @Test
    public void theStepsChoiceKindPicksSingleMultipleOrTree() throws Exception {
        OAListActivity list = logInAndList();
        // Each document's first step has its own kind: OD001 is a single choice, OD002 a multiple
        // choice and OD004 a tree.
        assertChoice(complete(openDoc(list, "OD001")).get(), "请选择下一步", 2, View.GONE);
        assertChoice(complete(openDoc(list, "OD002")).get(), "请选择会签人", 3, View.VISIBLE);
        assertChoice(complete(openDoc(list, "OD004")).get(), "请选择办理部门", 2, View.VISIBLE);
    }

    /** A handler step of a document in tree mode (it has an actiontreedep row) lists the tree's options, with no handler table stored. */
    @Test
    public void aTreeHandlerStepOpensWithTheTreesOptions() throws Exception {
        Tbl tree = MyApplication.oaSet.getTable("actiontreedep");
        // Row strings are key≈value pairs separated by ∫. Options are separated by ⊥, and each
        // option is written as id_name.
        tree.addRow(new Row("rowid1≈OD009∫Prompt≈请选择办理部门∫multiselect≈1∫Option≈21_办公室⊥22_财务部"));
        tree.save();
        Tbl actions = MyApplication.oaSet.getTable("oaaction");
        actions.addRow(new Row("rowid1≈OD009∫Prompt≈请选择办理人∫flowtype≈∫multiselect≈1∫groupid≈21∫Option≈41_孙七"));
        actions.save();
        // The list row is passed as a serialized Row string, as the list would pass it.
        Intent open = new Intent().putExtra("flowAction", "HoldComplete").putExtra("oalistRow", "rowid1≈OD009∫adocid≈OD009");
        OAHandlerActivity h = Robolectric.buildActivity(OAHandlerActivity.class, open).setup().get();
        ExpandableListView lv = (ExpandableListView) h.findViewById(R.id.oa_listview);
        // Two groups means the tree's options are shown, not the one option in the oaaction row.
        assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, h.findViewById(R.id.btn_ok).getVisibility());
    }

    /** A document no longer stored (taken off the list after it was shown) opens without its form. */
    @Test
    public void aDocumentNoLongerStoredOpensEmpty() throws Exception {
        OADetailActivity detail = Robolectric.buildActivity(OADetailActivity.class, new Intent().putExtra("rowid1", "OD009")).setup().get();
        // OD009 is in no stored table, so the topic stays empty.
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_topic)).getText().toString());
        assertNull(stored("OD009"));
    }

    @Test
    public void aSessionOlderThan20MinutesIsRenewedBeforeTheNextRequest() throws Exception {
        OAListActivity list = logInAndList();
        String first = MyApplication.mainPref.getString("seid", "");
        openDoc(list, "OD001");
        // Within 20 minutes the same session is reused, so seid is unchanged.
        assertEquals(first, MyApplication.mainPref.getString("seid", ""));

        Tbl session = MyApplication.oaSet.getTable("oasession");
        session.load();
        Row me = session.rowMap.get(MyApplication.macAddress);
        // Sets lastTime to 30 minutes ago (30 * 60000 ms), in the yyyy-MM-dd HH:mm:ss form the
        // session row uses.
        me.setValue("lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60000)));
        session.save();
        openDoc(list, "OD002");
        // The next request renews the session, so seid changes.
        assertNotEquals(first, MyApplication.mainPref.getString("seid", ""));
        session.load();
        // The renewed id is written to both mainPref and the oasession row.
        assertEquals(MyApplication.mainPref.getString("seid", ""), session.rowMap.get(MyApplication.macAddress).getValue("sessionid"));
    }

    /** Submit with no password says so and keeps the dialog; with the password it closes on the gateway's answer, with result 294. */
    @Test
    public void theLoginDialogClosesOnlyWithTheGatewaysAnswer() throws Exception {
        // Resets the login flag so the dialog has to log in again.
        MyApplication.oaLoggedIn = false;
        PwdDilogActivity dialog = Robolectric.buildActivity(PwdDilogActivity.class).setup().get();
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        // An empty password is refused with a toast, and the dialog stays open.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText("oa123");
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        // The dialog does not close synchronously on submit; it waits for the gateway's
        // asynchronous answer.
        assertFalse(dialog.isFinishing());
        await(dialog::isFinishing);
        assertTrue(MyApplication.oaLoggedIn);
        // On success the dialog finishes with result code 294.
        assertEquals(294, shadowOf(dialog).getResultCode());
    }

    /** Enter in the password field logs in once: key down and key up make one request, so one answer. */
    @Test
    public void enterInThePasswordFieldLogsInOnce() throws Exception {
        MyApplication.oaLoggedIn = false;
        PwdDilogActivity dialog = Robolectric.buildActivity(PwdDilogActivity.class).setup().get();
        EditText pwd = dialog.findViewById(R.id.oa_pwd_et);
        pwd.setText("oa123");
        pwd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both key events are sent, so a handler that fired on each of them would send two
        // requests.
        pwd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        await(dialog::isFinishing);
        // Waits for a second reply in case one was sent; the idle then shows any toast it would
        // produce.
        Thread.sleep(1000); // time for a second answer to come
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one toast means the gateway answered only once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(MyApplication.oaLoggedIn);
    }

    /** A refresh while the gateway cannot be reached says the list failed and keeps the stored list. */
    @Test
    public void aRefreshWithTheGatewayDownSaysSoAndKeepsTheList() throws Exception {
        OAListActivity list = logInAndList();
        server.stop();
        list.findViewById(R.id.t_head).performClick();
        // idleFor moves the main looper's clock forward one second, so tasks posted with a delay
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "列表获取失败".equals(ShadowToast.getTextOfLatestToast()));
        Tbl stored = MyApplication.oaSet.getTable("oalist");
        stored.load();
        // The three stored documents stay after the failed refresh.
        assertEquals(3, stored.rows.size());
    }
}
