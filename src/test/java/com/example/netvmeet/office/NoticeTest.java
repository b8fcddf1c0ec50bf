/*
 * Robolectric tests for notices, run against the test server: the current list, its history, a
 * single notice with its attachment, the news hub, and sending with and without a picture. Current
 * notices live in noticeSet's noticelistnew table and history in noticelist, so most checks poll
 * these tables rather than views. The data has N1 and N2 for the user, N3 expired and N4 meant for
 * someone else. The refresh control is t_head in both lists and in the single notice, and with the
 * server stopped the lists must keep their rows. A sent notice is checked in the server's
 * NOTICESET files, in bizSet's notice table, and as a DataObj push received by a Peer using the
 * picked member's mac.
 */
package com.example.netvmeet.office;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserChatActivity;
import com.example.netvmeet.notice.GonggaoActivity;
import com.example.netvmeet.notice.NoticeListActivity;
import com.example.netvmeet.notice.NoticeListActivityHistory;
import com.example.netvmeet.notice.NoticeSendActivity;
import com.example.netvmeet.notice.SingleGongGaoActivity;
import com.example.netvmeet.notice.SingleNoticeActivity;
import com.example.netvmeet.notice.YaoWenActivity;
import com.example.netvmeet.notice.bean.GonggaoBean;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyServiceZHY;
import com.example.netvmeet.util.NoticeSendUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices: the list of the user's current notices, a notice read, the list refreshed; a notice sent. */
public class NoticeTest extends AppTestBase {

    @Test
    public void listShowsCurrentNoticesAndKeepsReadState() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.listview1);
        Tbl table = MyApplication.noticeSet.getTable("noticelistnew");
        // Two of the four notices in the data remain once the list has loaded.
        await(() -> table.rows.size() == 2);
        // expired (N3) and others' (N4) notices left out; newest first; both unread
        assertEquals("N2", table.rows.get(0).getValue("rowid1"));
        assertEquals("N1", table.rows.get(1).getValue("rowid1"));
        assertEquals("0", table.rows.get(1).getValue("isread"));
        // a tap on N1 opens it, which marks it read
        view.getAdapter().getView(2, null, view).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleNoticeActivity.class.getName(), open.getComponent().getClassName());
        Activity single = Robolectric.buildActivity(SingleNoticeActivity.class, open).setup().get();
        // The single notice reports RESULT_OK once it is set up.
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        // the refreshed list keeps N1 read and N2 unread
        list.findViewById(R.id.t_head).performClick();
        await(() -> table.rows.size() == 2 && table.rowMap.get("N1") != null
                && "1".equals(table.rowMap.get("N1").getValue("isread")));
        // Reading N1 must not have marked N2 read.
        assertEquals("0", table.rowMap.get("N2").getValue("isread"));
    }

    /** A second tap on refresh while it spins sends no second request, so read notices stay read. */
    @Test
    public void doubleRefreshKeepsReadState() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        Tbl table = MyApplication.noticeSet.getTable("noticelistnew");
        await(() -> table.rows.size() == 2);
        // N1 is marked read only in memory. The refresh must keep that value rather than take the
        // server's.
        table.rowMap.get("N1").setValue("isread", "1");
        list.findViewById(R.id.t_head).performClick();
        list.findViewById(R.id.t_head).performClick();
        // Both clicks happen before the looper moves, so the second one lands while the first
        // refresh is pending. Then 500 ms of looper time lets the refresh begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> table.rows.size() == 2);
        assertEquals("1", table.rowMap.get("N1").getValue("isread"));
    }

    /** A refresh with the server down keeps the notices shown. */
    @Test
    public void refreshWithTheServerDownKeepsTheList() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.listview1);
        Tbl table = MyApplication.noticeSet.getTable("noticelistnew");
        await(() -> table.rows.size() == 2);
        // With the server stopped, the refresh request cannot succeed.
        server.stop();
        View refresh = list.findViewById(R.id.t_head);
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> shadowOf(refresh).getOnClickListener() != null); // the request has ended
        // Header views are subtracted, so the 2 counts notice rows only.
        assertEquals(2, view.getAdapter().getCount() - view.getHeaderViewsCount());
    }

    /** The history button: the user's notices whose end has not passed (the expired N3 left out), newest first. */
    @Test
    public void historyKeepsUnexpiredNotices() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.t_history).performClick();
        // The screen is only set up, not kept. Its effect is read from the noticelist table.
        Robolectric.buildActivity(NoticeListActivityHistory.class, shadowOf(list).getNextStartedActivity()).setup();
        Tbl table = MyApplication.noticeSet.getTable("noticelist");
        await(() -> table.rows.size() == 2);
        // Newest first, as in the current list: N2 comes before N1.
        assertEquals("N2", table.rows.get(0).getValue("rowid1"));
        assertEquals("N1", table.rows.get(1).getValue("rowid1"));
    }

    /** A refresh of the history with the server down keeps the notices shown. */
    @Test
    public void historyRefreshWithTheServerDownKeepsTheList() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.t_history).performClick();
        Activity history = Robolectric.buildActivity(NoticeListActivityHistory.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView view = history.findViewById(R.id.listview1);
        await(() -> MyApplication.noticeSet.getTable("noticelist").rows.size() == 2);
        server.stop();
        View refresh = history.findViewById(R.id.t_head);
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> shadowOf(refresh).getOnClickListener() != null); // the request has ended
        // The same check as for the current list, on the history screen's own list and refresh
        // control.
        assertEquals(2, view.getAdapter().getCount() - view.getHeaderViewsCount());
    }

    /** Sending: members picked, the notice stored on the server with its time, kept in the sent list. */
    @Test
    public void sendNoticeToPickedMembers() throws Exception {
        NoticeSendActivity send = Robolectric.buildActivity(NoticeSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.notice_send_topic_edit)).setText("Lift repair");
        ((EditText) send.findViewById(R.id.notice_send_edit_desc)).setText("Lift B stops on Monday");
        // The recipients container starts SelectUserChatActivity, and its reply is fed back by
        // hand below.
        send.findViewById(R.id.notice_send_canyuren_container).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(SelectUserChatActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's reply uses RESULT_FIRST_USER. macs and names are each comma-terminated
        // lists, here holding one member.
        shadowOf(send).receiveResult(pick, Activity.RESULT_FIRST_USER,
                new Intent().putExtra("macs", "FF-00-00-00-00-02,").putExtra("names", "Li,"));
        send.findViewById(R.id.notice_send_btn).performClick();
        // A separate Set over the server's folder reads NOTICESET as the server stored it. This
        // local named server hides the test server field for the rest of the method.
        Tbl server = new Set("NOTICESET", serverDir.getPath() + "/").getTable("noticelist");
        await(() -> {
            // The table is reloaded on each poll because the file changes on disk after the send.
            server.load();
            // Five rows are the four notices in the data plus the new one, which is the last.
            return server.rows.size() == 5;
        });
        // The new notice is the fifth and last row.
        Row row = server.rows.get(4);
        assertEquals("Lift repair", row.getValue("topic"));
        // FF-00-00-00-00-01 is added after the picked member, so the sender is a recipient too.
        assertEquals("FF-00-00-00-00-02,FF-00-00-00-00-01,", row.getValue("recs"));
        // The send time is stored twice, and dateTime must equal rowCreatTime.
        assertEquals(row.getValue("rowCreatTime"), row.getValue("dateTime"));
        // bizSet's notice table holds the same notice under its rowid1.
        assertEquals("Lift repair", MyApplication.bizSet.getTable("notice").rowMap.get(row.getValue("rowid1")).getValue("topic"));
        try (Peer li = new Peer("FF-00-00-00-00-02")) { // pushed to the picked member
            // Rows are written as key≈value pairs joined by ∫, as in the rows built below, so the
            // pushed data must contain rowid1≈ followed by the new id.
            assertTrue(li.next(InfoType.DataObj).contains("rowid1≈" + row.getValue("rowid1")));
        }
        // the sender is a recipient too: the notice is in its list of current notices
        Robolectric.buildActivity(NoticeListActivity.class).setup();
        Tbl mine = MyApplication.noticeSet.getTable("noticelistnew");
        await(() -> mine.rowMap.get(row.getValue("rowid1")) != null);
    }
    /** A notice's document: to fetch, its pages fetched on a tap (state kept in DOCSET), opened on the next. */
    @Test
    public void attachmentFetchedAsPages() throws Exception {
        // The key is both the path relative to serverDir and the row key in DOCSET's
        // mydocdownload.
        String key = "Data/rows/NOTICESET/attach/N5/plan.pdf";
        File pdf = new File(serverDir, key);
        pdf.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        // N5 is added to the in-memory table only, and its attachment field names the file written
        // above.
        MyApplication.noticeSet.getTable("noticelistnew").addRow(new Row("rowid1≈N5∫topic≈Evacuation∫attachment≈plan.pdf"));
        Activity single = Robolectric.buildActivity(SingleNoticeActivity.class, new Intent().putExtra("rowid1", "N5")).setup().get();
        ListView view = single.findViewById(R.id.listview_singlenotice);
        Tbl states = MyApplication.docSet.getTable("mydocdownload");
        // Setting up the notice already lists its attachment, with state "1".
        assertEquals("1", states.rowMap.get(key).getValue("downloadstate"));
        // The attachment is at position 1 of this list, and the same position is tapped twice.
        shadowOf(view).performItemClick(1);
        await(() -> "3".equals(states.rowMap.get(key).getValue("downloadstate")));
        shadowOf(view).performItemClick(1);
        assertEquals(key + ".vPdf", shadowOf(single).getNextStartedActivity().getStringExtra("path"));
        assertTrue(new File(MyApplication.userDataDir + key + ".vPdf/imgs/1.png").isFile());
    }

    /** Refreshing a notice that the server does not have keeps the stored notice. */
    @Test
    public void refreshWithoutServerRowKeepsTheNotice() throws Exception {
        Tbl table = MyApplication.noticeSet.getTable("noticelistnew");
        table.addRow(new Row("rowid1≈N5∫topic≈Evacuation∫isread≈1"));
        // The row is saved to storage so the reload below has a stored copy to compare.
        table.save();
        Activity single = Robolectric.buildActivity(SingleNoticeActivity.class, new Intent().putExtra("rowid1", "N5")).setup().get();
        View refresh = single.findViewById(R.id.t_head);
        // The server has no N5, so this refresh finds nothing for it.
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the refresh starts after its animation
        // Once the head view is visible again, the refresh has finished.
        await(() -> refresh.getVisibility() == View.VISIBLE);
        // The table is reloaded so the check reads what the refresh left stored, not the in-memory
        // row.
        table.load();
        assertNotNull(table.rowMap.get("N5"));
        assertEquals("Evacuation", table.rowMap.get("N5").getValue("topic"));
    }

    /** The hub of news, briefings and notices (nothing starts it): news read from its list clears its badge. */
    @Test
    public void hubOpensNewsAndMarksItRead() throws Exception {
        Tbl shared = MyApplication.bizSet.getTable("notice");
        // B1 carries a URL and B2 a source. Section 0 counts one unread, so only one of the two
        // lands there.
        shared.addRow(new Row("rowid1≈B1∫topic≈Group results∫URL≈http://127.0.0.1/news/1∫releasedate≈2026-03-02 09:00:00"));
        shared.addRow(new Row("rowid1≈B2∫topic≈Output up∫source≈Daily∫releasedate≈2026-03-03 09:00:00"));
        GonggaoActivity hub = Robolectric.buildActivity(GonggaoActivity.class).setup().get();
        ListView sections = hub.findViewById(R.id.lv_gonggao);
        assertEquals(1, ((GonggaoBean) sections.getAdapter().getItem(0)).getUnreadNum());
        shadowOf(sections).performItemClick(0);
        Intent news = shadowOf(hub).getNextStartedActivity();
        YaoWenActivity list = Robolectric.buildActivity(YaoWenActivity.class, news).setup().get();
        ListView view = list.findViewById(R.id.listview1);
        assertEquals(1, view.getAdapter().getCount()); // the briefing is in the other section
        view.getAdapter().getView(0, null, view).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleGongGaoActivity.class.getName(), open.getComponent().getClassName());
        Activity item = Robolectric.buildActivity(SingleGongGaoActivity.class, open).setup().get();
        // Results are passed back by hand, innermost first: the item's result to the news list,
        // then the list's result to the hub. That is what clears the badge.
        shadowOf(list).receiveResult(open, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        shadowOf(hub).receiveResult(news, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(0, ((GonggaoBean) sections.getAdapter().getItem(0)).getUnreadNum());
    }

    /** A notice with a picture: the picture folder is uploaded first, the notice pushed when it is stored. */
    @Test
    public void pictureNoticePushedAfterUpload() throws Exception {
        // The started MyServiceZHY intents are run before the form is built.
        runStartedServices(MyServiceZHY.class);
        File jpg = new File(Files.createTempDirectory("pic").toFile(), "lift.jpg");
        // A freshly created BufferedImage is all black, which is enough for a 40×30 picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        NoticeSendActivity send = Robolectric.buildActivity(NoticeSendActivity.class).setup().get();
        // Every receiver class enclosed by NoticeSendActivity must be registered with the
        // RECEIVER_NOT_EXPORTED bit set.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.broadcastReceiver.getClass().getEnclosingClass() == NoticeSendActivity.class)
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
        ((EditText) send.findViewById(R.id.notice_send_topic_edit)).setText("Lift photo");
        send.findViewById(R.id.notice_send_canyuren_container).performClick();
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_FIRST_USER,
                new Intent().putExtra("macs", "FF-00-00-00-00-02,").putExtra("names", "Li,"));
        // The picture reaches the form through this broadcast action, carrying the file in its
        // imgpath extra.
        context().sendBroadcast(new Intent("ViewPagerAcivity_finish_ShowImageActivtiy").putExtra("imgpath", jpg.getPath()));
        // Idling the looper lets the form's receiver handle the broadcast before the send.
        shadowOf(Looper.getMainLooper()).idle();
        send.findViewById(R.id.notice_send_btn).performClick();
        // The new notice is row 0 of bizSet's notice table, read right after the click.
        String id = MyApplication.bizSet.getTable("notice").rows.get(0).getValue("rowid1");
        await(() -> NoticeSendUtil.rowCache.isEmpty()); // held until its folder is stored
        // The first picture is stored as img/0.jpg under attach/ and the notice id on the server.
        assertTrue(new File(serverDir, "attach/" + id + "/img/0.jpg").isFile());
        try (Peer li = new Peer("FF-00-00-00-00-02")) {
            assertTrue(li.next(InfoType.DataObj).contains("rowid1≈" + id));
        }
    }
}
