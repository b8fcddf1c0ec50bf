/*
 * Drives the second OA account's screens against the server AppTestBase starts, waiting with
 * `await` wherever the app works off the test thread. `useOaHnr` pushes an updated record for the
 * current user, `submit` fills and sends that account's password dialog, and `writerList` chains
 * the two and builds the list the dialog starts. The tests then read back what the app shares
 * through static `MyApplication` state: the `oaSet1` tables, `mainPref`, `photoCache`, and the
 * server's own `OADOC` files. The checks cover a first login, a renewed session, one document
 * taken through its attachment and handling steps, the process tab's text, and a refused account.
 */
package com.example.netvmeet.oldoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.doubleOA.OAAttachmentFragment1;
import com.example.netvmeet.doubleOA.OAContentConfigFragment1;
import com.example.netvmeet.doubleOA.OADetailActivity1;
import com.example.netvmeet.doubleOA.OAHandlerActivity1;
import com.example.netvmeet.doubleOA.OAHandlerActivity4;
import com.example.netvmeet.doubleOA.OAListActivity1;
import com.example.netvmeet.doubleOA.OAProcessFragment1;
import com.example.netvmeet.doubleOA.PwdDilogActivity1;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.example.netvmeet.oldoa.OldOaTestBase.next;
import static org.robolectric.Shadows.shadowOf;

/** Second OA account (set OASET1): the writer accounts of the user's OA (fjbs hnr) log in on 30001. */
public class SecondOaTest extends AppTestBase {

    /** The user's H14 row on the server names OA "hnr", whose writer accounts are listed in the dialog. */
    private void useOaHnr() throws Exception {
        // Blocks until the app has set `employeeNo` to 10001, the same number the row below
        // carries, so the update goes out only once the app's own user record is in place.
        await(() -> "10001".equals(MyApplication.employeeNo));
        // An updateById frame on the pub path from ME, sent over the app's own socket host, port
        // and object; its content names set H14 and table h14, then a row keyed by rowid1 ME with
        // fields written key≈value and joined by ∫.
        SocketUtil.sendMessage(new MessageObj(InfoType.updateById, PathType.pub.value(), System.currentTimeMillis(), ME, null,
                "H14∈h14∈rowid1≈" + ME + "∫name≈张三∫No≈10001∫fjbs≈hnr∫url≈127.0.0.1∫ws≈127.0.0.1",
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj), null);
        // A fixed pause rather than an await, since nothing here signals that the server has
        // applied the row and the app has received it.
        Thread.sleep(500);
    }

    /** The dialog the second OA's to-do row opens (no session yet): types the account and submits. */
    private PwdDilogActivity1 submit(String account, String password) throws Exception {
        // Built from the intent the "oalist1" to-do row yields, as a tap on that row would start
        // it.
        PwdDilogActivity1 dialog = Robolectric.buildActivity(PwdDilogActivity1.class, LauncherTestBase.todoRow("oalist1")).setup().get();
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText(account);
        ((EditText) dialog.findViewById(R.id.oa_pwd_et1)).setText(password);
        // Submitting works asynchronously, so callers wait on the dialog finishing or on a toast
        // instead of trusting the return.
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        return dialog;
    }

    /** Logs the writer account in and opens the list its dialog starts, once its three documents are in. */
    private ActivityController<OAListActivity1> writerList() throws Exception {
        // A static flag, so a login left by an earlier test in the same process would otherwise
        // carry over.
        MyApplication.oaLoggedIn = false;
        useOaHnr();
        PwdDilogActivity1 dialog = submit("W0000001", "ws123");
        // The next screen is only started once the dialog finishes after a good login, so reading
        // it earlier would find nothing.
        await(dialog::isFinishing);
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(OAListActivity1.class.getName(), next.getComponent().getClassName());
        ActivityController<OAListActivity1> list = Robolectric.buildActivity(OAListActivity1.class, next).setup();
        ListView lv = (ListView) list.get().findViewById(R.id.groupMember_list);
        // The adapter stays null until the first load arrives, which is why it is checked before
        // the count.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void writerAccountLogsInAndItsListFills() throws Exception {
        writerList();
        Tbl session = MyApplication.oaSet1.getTable("oasession");
        session.load();
        Row me = session.rowMap.get(MyApplication.macAddress);
        assertEquals("W0000001", me.getValue("No"));
        // The session id in the table and the one in preferences under seid1 must be equal; the
        // empty default makes a missing key fail unless the table's value is also empty.
        assertEquals(me.getValue("sessionid"), MyApplication.mainPref.getString("seid1", ""));
        Tbl stored = MyApplication.oaSet1.getTable("oalist");
        stored.load();
        assertEquals(3, stored.rows.size());
    }

    /** A renewed second-account session (as after 用户会话失效) is kept under seid1, beside the first account's seid. */
    @Test
    public void aRenewedWriterSessionIsStoredUnderItsOwnKey() throws Exception {
        writerList();
        String first = MyApplication.mainPref.getString("seid", "");
        // Called directly, with no screen involved; its return value is the session id compared
        // against both stores below.
        String renewed = new OALogin().loginAlternateFromRow();
        Tbl session = MyApplication.oaSet1.getTable("oasession");
        session.load();
        assertEquals(session.rowMap.get(MyApplication.macAddress).getValue("sessionid"), renewed);
        assertEquals(renewed, MyApplication.mainPref.getString("seid1", ""));
        // The first account's seid, read before the renewal, must come through unchanged.
        assertEquals(first, MyApplication.mainPref.getString("seid", ""));
    }


    /**
     * Builds group `i` of the handler screen's expandable list straight from its adapter with no
     * recycled view, so a click runs whatever listener the adapter attaches.
     */
    private static View option(Activity h, int i) {
        ExpandableListView lv = (ExpandableListView) h.findViewById(R.id.oa_listview);
        return lv.getExpandableListAdapter().getGroupView(i, false, null, lv);
    }

    /**
     * Returns the first fragment of `kind` that the support manager holds, or null; callers use
     * the result without a check, so a missing fragment ends the test with an exception.
     */
    private static <F> F fragment(FragmentActivity a, Class<F> kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f))
                return kind.cast(f);
        return null;
    }

    /**
     * Reloads the second OA's stored list from disk on every call, so checks see what the app last
     * saved rather than an earlier in-memory copy.
     */
    private static Row stored(String id) {
        Tbl t = MyApplication.oaSet1.getTable("oalist");
        t.load();
        return t.rowMap.get(id);
    }

    @Test
    public void aDocumentOpensItsCachedAttachmentAndIsHandledToTheEnd() throws Exception {
        ActivityController<OAListActivity1> list = writerList();
        ListView lv = (ListView) list.get().findViewById(R.id.groupMember_list);
        // Clicks every row whose rowid1 is OD102, each through a freshly built row view.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if ("OD102".equals(((Row) lv.getAdapter().getItem(i)).getValue("rowid1")))
                lv.getAdapter().getView(i, null, lv).performClick();
        ActivityController<OADetailActivity1> detail;
        // its worker waits on the session table until the first frame has added the pages
        synchronized (MyApplication.oaSet1.getTable("oasession")) {
            // `next` pauses the list and builds the detail while the session table's lock is still
            // held.
            detail = next(list, OADetailActivity1.class);
        }
        await(() -> "OK".equals(stored("OD102").getValue("messages")));

        // the attachment is fetched into the cache once, then opened from there
        String key = MyApplication.filePathApp + "A1" + "notice.png";
        ListView files = (ListView) fragment(detail.get(), OAAttachmentFragment1.class).getView().findViewById(R.id.listview1);
        // The first click only starts the download; the await below passes once the file is in the
        // cache.
        files.getAdapter().getView(0, null, files).performClick();
        await(() -> MyApplication.photoCache.containsKey(key));
        // With the file now cached, the second click opens it in the viewer instead of fetching it
        // again.
        files.getAdapter().getView(0, null, files).performClick();
        Intent viewer = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(AttachImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(MyApplication.filePathApp + "A1", viewer.getStringExtra("dbName"));

        // 完成: a single choice on OAHandlerActivity1, a multiple one on OAHandlerActivity4, then the message
        fragment(detail.get(), OAContentConfigFragment1.class).showConfirmDialog("HoldComplete", "您确认要“完成”并提交吗？");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityController<OAHandlerActivity1> first = next(detail, OAHandlerActivity1.class);
        // Group 1 is the single choice; the server later records it as chosen0 "2".
        option(first.get(), 1).performClick();
        ActivityController<OAHandlerActivity4> multiple = next(first, OAHandlerActivity4.class);
        option(multiple.get(), 0).performClick();
        // Groups 0 and 1 come back from the server as "11" and "12", joined by Separator.item, in
        // chosen1.
        option(multiple.get(), 1).performClick();
        multiple.get().findViewById(R.id.btn_ok).performClick();
        // The last handler screen returns to a new detail, whose confirmation dialog is answered
        // next.
        OADetailActivity1 done = next(multiple, OADetailActivity1.class).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the confirmation, so finishing and the local cleanup
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isFinishing());
        assertNull(stored("OD102"));
        // Handling the document drops both its local list row and its cached attachment.
        assertFalse(MyApplication.photoCache.containsKey(key));
        // Reads the server's own OADOC files under serverDir to see what the app actually
        // submitted.
        Tbl docs = new Set("OADOC", serverDir.getPath() + "/").getTable("docs");
        docs.load();
        assertEquals("2", docs.rowMap.get("OD102").getValue("chosen0"));
        assertEquals("11" + Separator.item + "12", docs.rowMap.get("OD102").getValue("chosen1"));
    }

    /** A flow step's comment that holds an underscore is shown whole on the process tab. */
    @Test
    public void aFlowCommentWithAnUnderscoreIsShownWhole() throws Exception {
        Tbl list = MyApplication.oaSet1.getTable("oalist");
        // The step's comment is everything after the third underscore of `flows`, and it holds
        // underscores itself; messages≈OK marks the row as already loaded.
        list.addRow(new Row("rowid1≈OD109∫adocid≈OD109∫zhuti≈关于用车的请示∫messages≈OK∫flows≈1_张三_2026-12-01 09:00:00_同意_按A_B方案"));
        list.save();
        // Opened with only a rowid1 extra, so the detail reads the row saved above without a login
        // or a list.
        OADetailActivity1 detail = Robolectric.buildActivity(OADetailActivity1.class, new Intent().putExtra("rowid1", "OD109")).setup().get();
        detail.findViewById(R.id.rb_process).performClick();
        // Lets the tab switch's fragment change run before the process fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView flows = (ListView) fragment(detail, OAProcessFragment1.class).getView().findViewById(R.id.listview1);
        View step = flows.getAdapter().getView(0, null, flows);
        assertEquals("同意_按A_B方案", ((TextView) step.findViewById(R.id.process_content_tv)).getText().toString());
    }

    @Test
    public void anAccountOutsideTheOasListIsRefused() throws Exception {
        useOaHnr();
        // These are the first OA's credentials, not one of hnr's writer accounts.
        PwdDilogActivity1 dialog = submit("10001", "oa123");
        // The refusal surfaces only as this toast, so the test waits for its exact text.
        await(() -> "请输入正确的文书账号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(dialog).getNextStartedActivity());
        Tbl session = MyApplication.oaSet1.getTable("oasession");
        session.load();
        // A refused login must leave the session table empty.
        assertEquals(0, session.rows.size());
    }
}
