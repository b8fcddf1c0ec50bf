/*
 * Robolectric tests run the documents flows from the launcher's 资料 tile, with PDFs that serverPdf
 * writes into the server's file store. DataSharedActivity holds two fragment pages: a documents
 * list that leads to the DataActivity tree, and a shares summary that leads to MySharedActivity or
 * OthersSharedActivity. Download progress is read from the downloadstate column of the local
 * mydocdownload and otherdocdownload tables and polled with await. Sharing goes through a
 * long-press dialog, the user picker answered with a macs extra, and a Peer socket that catches
 * the pushed DataObj. The server's docshared table is then reloaded to check the result.
 */
package com.example.netvmeet.docs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.clouds.DataActivity;
import com.example.netvmeet.clouds.DataSharedActivity;
import com.example.netvmeet.clouds.DataSharedMessageActivity;
import com.example.netvmeet.clouds.MySharedActivity;
import com.example.netvmeet.clouds.OthersSharedActivity;
import com.example.netvmeet.notice.bean.GonggaoBean;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents 资料: my documents tree, opening a document as pages, sharing it, and others' shares. */
public class DocsTest extends DocsTestBase {
    /**
     * Server-relative path that is also the row key in the download and share tables. With ".vPdf"
     * appended, it is the path handed to the viewer.
     */
    private static final String DOC = "DOCS/myDoc/计划.pdf";

    @Before
    public void noTreeYet() {
        // Cleared so that each test's DataActivity builds its tree from the files that test wrote,
        // not from a tree left by an earlier test.
        Shared.treeNodes = null; // the process's tree, loaded once
    }

    /** The list of the tile's page (0 documents, 1 shares). */
    private static ListView page(DataSharedActivity tile, int page) {
        // Both fragments use the same list id, so only the index picks the page, and the index
        // depends on the order getFragments() reports.
        Fragment f = tile.getSupportFragmentManager().getFragments().get(page);
        return f.getView().findViewById(R.id.apply_analyze_list);
    }

    @Test
    public void myDocumentOpensAsPagesAndIsShared() throws Exception {
        // One file at the myDoc root and one inside a 资料 folder. The root shows two rows (the
        // folder and 计划.pdf), and expanding the folder makes three.
        serverPdf(DOC, 2);
        serverPdf("DOCS/myDoc/资料/说明.pdf", 1);
        LauncherActivity launcher = startLauncher();
        // Runs the service the launcher started, so its start-up work is done before the tile is
        // opened.
        runStartedServices(MyIntentService.class);
        DataSharedActivity tile = openTile(launcher, "资料", DataSharedActivity.class).get();
        shadowOf(page(tile, 0)).performItemClick(2); // 我的资料
        // A click only records the intent, so the next screen is built from that recorded intent
        // by hand.
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(tile).getNextStartedActivity()).setup().get();
        ListView tree = data.findViewById(R.id.lv_clouds);
        await(() -> data.findViewById(R.id.t_head).getVisibility() == View.VISIBLE); // loaded
        assertEquals(2, tree.getAdapter().getCount());
        // Expanding the folder inserts its child row. row() throws AssertionError when a name is
        // absent, so the bare call below also acts as the check that 说明.pdf is now visible.
        shadowOf(tree).performItemClick(row(tree, "资料"));
        assertEquals(3, tree.getAdapter().getCount());
        row(tree, "说明.pdf");

        // a tap has the document's pages fetched (unless the tree's load fetched them), the next opens them
        Tbl states = MyApplication.docSet.getTable("mydocdownload");
        // No downloadstate row exists until something has started tracking the document, so the
        // branch below must wait for one.
        await(() -> state(states, DOC) != null);
        // Only state "1" needs a tap to start the fetch. Any other state means the load already
        // started it, and no extra tap is made.
        if ("1".equals(state(states, DOC))) {
            shadowOf(tree).performItemClick(row(tree, "计划.pdf"));
        }
        // The tap below opens the document only once its state reaches "3".
        await(() -> "3".equals(state(states, DOC)));
        shadowOf(tree).performItemClick(row(tree, "计划.pdf"));
        Intent open = shadowOf(data).getNextStartedActivity();
        assertEquals(DOC + ".vPdf", open.getStringExtra("path"));
        ScrawlActivityPerPage2 viewer = Robolectric.buildActivity(ScrawlActivityPerPage2.class, open).setup().get();
        // serverPdf wrote two pages, so the label reads 1/2.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.scrawl_page)).getText().toString());

        // long press: shared with 李四, who is told at once
        try (Peer other = new Peer(OTHER)) {
            int at = row(tree, "计划.pdf");
            // The listener is called directly with a null view, and the position is also passed as
            // the row id.
            tree.getOnItemLongClickListener().onItemLongClick(tree, null, at, at);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main looper so work posted by the dialog's button, which starts the user
            // picker, is carried out before answer() looks for it.
            shadowOf(Looper.getMainLooper()).idle();
            // answer() passes over any screens started without a result. The picker's result lists
            // MACs, each followed by a comma.
            answer(data, SelectUserActivity.class, new Intent().putExtra("macs", OTHER + ","));
            String pushed = other.next(InfoType.DataObj);
            // The failure message is the pushed text itself. The prefix names the set and table,
            // and rowid1 must carry the document's path as its key.
            assertTrue(pushed, pushed.startsWith("DOCSET∈docshared∈") && pushed.contains("rowid1≈" + DOC));
        }
        // Reads the server's own DOCSET folder, which is separate from the app's
        // MyApplication.docSet.
        Tbl onServer = new Set("DOCSET", serverDir.getPath() + "/").getTable("docshared");
        await(() -> {
            // Reloaded on every poll because the server writes the row asynchronously.
            onServer.load();
            return onServer.rowMap.containsKey(DOC);
        });
        // The share is recorded as sent from this account.
        assertEquals(ME, onServer.rowMap.get(DOC).getValue("macFrom"));

        // the shares page counts it under 我的分享, which lists it with its details
        tile = openTile(launcher, "资料", DataSharedActivity.class).get();
        ListView shares = page(tile, 1);
        // Item 0 of the shares page is 我的分享, and its total counts the one document shared above.
        assertEquals(1, ((GonggaoBean) shares.getAdapter().getItem(0)).getTotalNum());
        shadowOf(shares).performItemClick(0);
        MySharedActivity mine = Robolectric.buildActivity(MySharedActivity.class, shadowOf(tile).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.lv_shared);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convert view builds a fresh row whose iv_sandian click opens the
        // details screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_sandian).performClick();
        DataSharedMessageActivity info = Robolectric.buildActivity(DataSharedMessageActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("计划.pdf", ((TextView) info.findViewById(R.id.tv_filename2)).getText().toString());
    }

    /** Cloud updates arriving during the tree's load list each document once. */
    @Test
    public void treeReloadedWhileLoadingListsEachDocumentOnce() throws Exception {
        // A single one-page PDF, so a correct tree has exactly one row.
        serverPdf(DOC, 1);
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        context().sendBroadcast(new Intent("iHN.chng.com.cncloud_update"));
        // Sent at once, so the second reload starts while the first is still loading.
        context().sendBroadcast(new Intent("iHN.chng.com.cncloud_update")); // while the first reload runs
        shadowOf(Looper.getMainLooper()).idle();
        ListView tree = data.findViewById(R.id.lv_clouds);
        // Rows appearing is not enough to know both loads are done, so the await also waits until
        // no thread's stack still contains getServiceRunnable.
        await(() -> tree.getAdapter().getCount() > 0 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("getServiceRunnable"))); // both loads done
        // Delivers any adapter update the loads posted to the main looper before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // A tree that added the document once per load would count 2 here.
        assertEquals(1, tree.getAdapter().getCount());
    }

    @Test
    public void documentSharedByOtherOpensFromOthersShares() throws Exception {
        // Three pages, so the viewer below must read 1/3.
        serverPdf(DOC, 3);
        // The push service must run for the incoming DataObj to be stored in docshared.
        startPushService();
        DataSharedActivity tile = Robolectric.buildActivity(DataSharedActivity.class).setup().get();
        ListView shares = page(tile, 1);
        // Fields are separated by ∫ and keys from values by ≈. macsTo lists ME and OTHER, each
        // ending with ⊥, and recs lists the same two, each ending with a comma. The sender is
        // OTHER.
        String row = "DOCSET∈docshared∈rowid1≈" + DOC + "∫name≈计划.pdf∫type≈pdf∫sharedTime≈2026-12-16 10:00:00∫macFrom≈"
                + OTHER + "∫macsTo≈" + ME + "⊥" + OTHER + "⊥∫recs≈" + ME + "," + OTHER + ",";
        SocketObj so = socketObj(OTHER);
        // Sent from OTHER's client to this account, as another user's share would arrive.
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), OTHER, ME, row,
                so.getHost(), so.getPort(), so), null);
        // Item 1 of the shares page is the others' shares entry. Its unread count becomes 1 once
        // the row is stored.
        await(() -> ((GonggaoBean) shares.getAdapter().getItem(1)).getUnreadNum() == 1);

        shadowOf(shares).performItemClick(1);
        // The tile starts this screen for a result, so the intent comes from the for-result queue.
        OthersSharedActivity others = Robolectric.buildActivity(OthersSharedActivity.class,
                shadowOf(tile).getNextStartedActivityForResult().intent).setup().get();
        ListView list = others.findViewById(R.id.lv_shared);
        list.getAdapter().getView(0, null, list);
        Tbl states = MyApplication.docSet.getTable("otherdocdownload");
        shadowOf(list).performItemClick(0);
        // The first tap sets state "2" before returning, and the download then moves it to "3" in
        // the background.
        assertEquals("2", state(states, DOC));
        await(() -> "3".equals(state(states, DOC)));
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(others).getNextStartedActivity();
        ScrawlActivityPerPage2 viewer = Robolectric.buildActivity(ScrawlActivityPerPage2.class, open).setup().get();
        // Three pages were stored, so the label reads 1/3.
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.scrawl_page)).getText().toString());

        // its details mark it read
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_sandian).performClick();
        // Built from the for-result intent. The idle below runs the posted work that marks the
        // share read.
        Robolectric.buildActivity(DataSharedMessageActivity.class, shadowOf(others).getNextStartedActivityForResult().intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // isread is checked in the app's own docshared table, keyed by the document's path.
        assertEquals("1", MyApplication.docSet.getTable("docshared").rowMap.get(DOC).getValue("isread"));
    }
}
