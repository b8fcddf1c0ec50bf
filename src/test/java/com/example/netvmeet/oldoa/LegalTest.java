/*
 * Robolectric tests of the legal approval screens. They open the list from its to-do row, pass the
 * login dialog the list starts, and check the oapwdlist session row, the pross step rows and the
 * views. logIn hands the dialog's result code back to the list with receiveResult, which is what
 * the list waits for before fetching. Several tests edit the stored session row (its ticket or
 * password), save it and press the header to refresh, driving the renewal and re-login paths.
 * Detail tests wait for pross rows, then idle the main looper so the fragments show them.
 */
package com.example.netvmeet.oldoa;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.newfawu.FWInfoActivity;
import com.example.netvmeet.newfawu.FWListActivity;
import com.example.netvmeet.newfawu.FWPwdDilogActivity;
import com.example.netvmeet.newfawu.fragment.FWAttachmentFragment;
import com.example.netvmeet.newfawu.fragment.FWContentConfigFragment;
import com.example.netvmeet.newfawu.fragment.FWProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Legal approval (set FAWUSET) against the portal stand-in's legal part (seed FAWU/items, portal user 10001/erp123). */
public class LegalTest extends AppTestBase {

    /** Opens the list from its to-do row and logs in through the dialog it asks for. */
    static FWListActivity logIn(String pwd) throws Exception {
        FWListActivity list = Robolectric.buildActivity(FWListActivity.class, LauncherTestBase.todoRow("fawulist")).setup().get();
        // getNextStartedActivityForResult removes the request from the queue, so later
        // getNextStartedActivity calls see only what the list starts afterwards.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(FWPwdDilogActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The dialog is built from the intent the list sent, so it runs with the list's extras.
        FWPwdDilogActivity dialog = Robolectric.buildActivity(FWPwdDilogActivity.class, asked.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText("10001");
        ((EditText) dialog.findViewById(R.id.oa_pwd_et1)).setText(pwd);
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        // await polls until the dialog finishes, which happens only once the login reply has been
        // handled.
        await(dialog::isFinishing);
        // Robolectric does not pass results between separately built activities, so the dialog's
        // result code is delivered by hand, with null data.
        shadowOf(list).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
        return list;
    }

    /** Logs in and waits for the user's two items, which the list fetches once the login returns. */
    static FWListActivity logInAndList() throws Exception {
        FWListActivity list = logIn("erp123");
        // Two is the number of legal items the portal holds for this user. await polls until both
        // have arrived.
        await(() -> items(list).getCount() == 2);
        return list;
    }

    /**
     * Unwraps the HeaderViewListAdapter so the paging footer row is not counted.
     */
    static ListAdapter items(FWListActivity list) {
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Reloads from disk on each call. Returns null if no login has written a row for this device's
     * macAddress.
     */
    static Row session() {
        Tbl t = MyApplication.fawuSet.getTable("oapwdlist");
        t.load();
        return t.rowMap.get(MyApplication.macAddress);
    }

    /**
     * Unlike a null return, this fails at once with the missing fragment class in the message.
     */
    static <T> T fragment(FWInfoActivity detail, Class<T> kind) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f))
                return kind.cast(f);
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /**
     * Builds each row view with no convertView and collects the text of the TextView with the
     * given id, in adapter order.
     */
    static List<String> texts(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        return out;
    }

    @Test
    public void theLoginStoresThePortalSession() throws Exception {
        logInAndList();
        assertEquals("1", session().getValue("status"));
        assertTrue(session().getValue("sessionid").contains("MYSAPSSO2="));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        logIn("wrong");
        // After a refused login the session row is kept with status 0, and the toast says the
        // login failed.
        assertEquals("0", session().getValue("status"));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    /** A refresh while the legal login has failed asks for the legal login again. */
    @Test
    public void aRefreshAfterAWrongPasswordAsksForTheLegalLogin() throws Exception {
        FWListActivity list = logIn("wrong");
        // Drains whatever the list started after the failed login, so the next check sees only
        // what the refresh starts.
        shadowOf(list).getNextStartedActivity();
        // Clicking t_head refreshes the list.
        list.findViewById(R.id.t_head).performClick();
        assertEquals(FWPwdDilogActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTicketThePortalNoLongerKnowsIsRenewedAndTheListComes() throws Exception {
        FWListActivity list = logInAndList();
        Tbl t = MyApplication.fawuSet.getTable("oapwdlist");
        Row me = session();
        // Only the ticket value is replaced, e.g. "MYSAPSSO2=AB12;x" becomes
        // "MYSAPSSO2=EXPIRED;x"; the other cookies stay as they are.
        me.setValue("sessionid", me.getValue("sessionid").replaceAll("MYSAPSSO2=[^;]*", "MYSAPSSO2=EXPIRED"));
        // Saved to disk so the app's next load of oapwdlist reads the expired ticket.
        t.save();
        list.findViewById(R.id.t_head).performClick();
        await(() -> items(list).getCount() == 2);
        // A renewed ticket is uppercase hex ending in ";", so a leftover EXPIRED value fails this
        // match.
        assertTrue(session().getValue("sessionid").matches(".*MYSAPSSO2=[0-9A-F]+;.*"));
    }

    /** A renewal that the portal refuses, as the password has changed, is a failed login: the list asks for the legal login. */
    @Test
    public void aRefusedRenewalAsksForTheLegalLogin() throws Exception {
        FWListActivity list = logInAndList();
        // Drains the earlier started activity so the final check sees only the dialog the failed
        // renewal starts.
        shadowOf(list).getNextStartedActivity();
        Tbl t = MyApplication.fawuSet.getTable("oapwdlist");
        Row me = session();
        // The stored password no longer matches the portal's, so the renewal login is refused.
        me.setValue("pwd", "changed");
        me.setValue("sessionid", me.getValue("sessionid").replaceAll("MYSAPSSO2=[^;]*", "MYSAPSSO2=EXPIRED"));
        t.save();
        list.findViewById(R.id.t_head).performClick();
        // status 0 marks the refused renewal as a failed login.
        await(() -> "0".equals(session().getValue("status")));
        assertEquals(FWPwdDilogActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Loading more when the list holds all of the user's items says so and ends the loading row. */
    @Test
    public void loadingMoreWithAllItemsShownSaysAllIsLoaded() throws Exception {
        FWListActivity list = logInAndList();
        MyListViewUtils lv = scrollToEnd(list);
        assertTrue(ShadowToast.showedToast("已加载全部数据"));
        // The last adapter row is the loading footer, which is hidden once everything has loaded.
        assertEquals(View.GONE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getVisibility());
    }

    @Test
    public void theListShowsTheUsersLegalItems() throws Exception {
        ListAdapter items = items(logInAndList());
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++)
            subjects.add(((Row) items.getItem(i)).getValue("zhuti"));
        // Checks membership rather than order, so the assertion does not depend on how the list
        // sorts the two items.
        assertTrue(subjects.contains("合同审查：变压器检修服务合同") && subjects.contains("合同审查：办公楼保洁合同"));
    }

    @Test
    public void anItemShowsItsFieldsAttachmentsAndSteps() throws Exception {
        FWListActivity list = logInAndList();
        ListAdapter items = items(list);
        for (int i = 0; i < items.getCount(); i++)
            if (((Row) items.getItem(i)).getValue("rowid1").equals("FWWorklist.Open.FW0001"))
                items.getView(i, null, new ListView(list)).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        FWInfoActivity detail = Robolectric.buildActivity(FWInfoActivity.class, open).setup().get();
        Tbl pross = MyApplication.fawuSet.getTable("pross");
        // pross is reloaded on each poll because the rows are written to disk while the detail
        // fetches the item.
        await(() -> {
            pross.load();
            return pross.rows.size() == 2;
        });
        // Idling the main looper runs the posted UI updates, so the fragments show the parsed
        // item.
        shadowOf(Looper.getMainLooper()).idle();

        ListView fields = (ListView) fragment(detail, FWContentConfigFragment.class).getView().findViewById(R.id.listview1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++)
            shown.add(((Row) fields.getAdapter().getItem(i)).getValue("cn") + "=" + ((Row) fields.getAdapter().getItem(i)).getValue("value"));
        // Each field is read as cn=value, and the whole list is compared in display order.
        assertEquals("[合同名称=变压器检修服务合同, 合同金额=86000.00元, 对方单位=华电检修公司, 承办部门=设备部]", shown.toString());
        ListView files = (ListView) fragment(detail, FWAttachmentFragment.class).getView().findViewById(R.id.listview1);
        // The attachment adapter's items are plain file-name strings.
        assertEquals("检修服务合同.docx", files.getAdapter().getItem(0));
        assertEquals("报价单.pdf", files.getAdapter().getItem(1));
        // Switching to the process tab creates its fragment, and the idle lets that happen before
        // the lookup.
        detail.findViewById(R.id.rb_process).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView steps = (ListView) fragment(detail, FWProcessFragment.class).getView().findViewById(R.id.listview1);
        assertEquals("[王五, 李四]", texts(steps, R.id.process_username).toString());
        assertEquals("[承办人, 部门负责人]", texts(steps, R.id.process_content_tv).toString());
    }

    @Test
    public void stepsThatArriveWhileTheProcessTabIsOpenAreShown() throws Exception {
        FWListActivity list = logInAndList();
        items(list).getView(0, null, new ListView(list)).performClick();
        FWInfoActivity detail = Robolectric.buildActivity(FWInfoActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Opens the process tab before the steps arrive, so the fragment exists while they are
        // stored.
        detail.findViewById(R.id.rb_process).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Tbl pross = MyApplication.fawuSet.getTable("pross");
        // Unlike the previous test, this polls without load().
        await(() -> pross.rows.size() == 2);
        // The second idle lets the open fragment redraw with the steps that arrived.
        shadowOf(Looper.getMainLooper()).idle();
        ListView steps = (ListView) fragment(detail, FWProcessFragment.class).getView().findViewById(R.id.listview1);
        assertEquals(2, steps.getCount());
    }

    @Test
    public void anItemsProcessShowsOnlyItsOwnSteps() throws Exception {
        FWListActivity list = logInAndList();
        Tbl pross = MyApplication.fawuSet.getTable("pross");
        FWInfoActivity detail = null;
        // Opens the two items one after the other, so both items' steps end up in the same pross
        // table.
        for (String id : new String[]{"FWWorklist.Open.FW0001", "FWWorklist.Open.FW0002"}) {
            ListAdapter items = items(list);
            for (int i = 0; i < items.getCount(); i++)
                if (((Row) items.getItem(i)).getValue("rowid1").equals(id))
                    items.getView(i, null, new ListView(list)).performClick();
            detail = Robolectric.buildActivity(FWInfoActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
            await(() -> {
                pross.load();
                // Step rows are keyed by item id, "_" and the step index, so id + "_0" marks the
                // item's first step as stored.
                return pross.rowMap.containsKey(id + "_0");
            });
        }
        // detail is now the second item's screen, and its process tab must list only that item's
        // single step.
        detail.findViewById(R.id.rb_process).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView steps = (ListView) fragment(detail, FWProcessFragment.class).getView().findViewById(R.id.listview1);
        assertEquals("[王五]", texts(steps, R.id.process_username).toString());
    }
}
