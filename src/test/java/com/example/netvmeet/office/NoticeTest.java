package com.example.netvmeet.office;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserChatActivity;
import com.example.netvmeet.notice.NoticeListActivity;
import com.example.netvmeet.notice.NoticeSendActivity;
import com.example.netvmeet.notice.SingleNoticeActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices: the list of the user's current notices, a notice read, the list refreshed; a notice sent. */
public class NoticeTest extends AppTestBase {

    @Test
    public void listShowsCurrentNoticesAndKeepsReadState() throws Exception {
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.listview1);
        Tbl table = MyApplication.noticeSet.getTable("noticelistnew");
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
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        // the refreshed list keeps N1 read and N2 unread
        list.findViewById(R.id.t_head).performClick();
        await(() -> table.rows.size() == 2 && table.rowMap.get("N1") != null
                && "1".equals(table.rowMap.get("N1").getValue("isread")));
        assertEquals("0", table.rowMap.get("N2").getValue("isread"));
    }

    /** Sending: members picked, the notice stored on the server with its time, kept in the sent list. */
    @Test
    public void sendNoticeToPickedMembers() throws Exception {
        NoticeSendActivity send = Robolectric.buildActivity(NoticeSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.notice_send_topic_edit)).setText("Lift repair");
        ((EditText) send.findViewById(R.id.notice_send_edit_desc)).setText("Lift B stops on Monday");
        send.findViewById(R.id.notice_send_canyuren_container).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(SelectUserChatActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(send).receiveResult(pick, Activity.RESULT_FIRST_USER,
                new Intent().putExtra("macs", "FF-00-00-00-00-02,").putExtra("names", "Li,"));
        send.findViewById(R.id.notice_send_btn).performClick();
        Tbl server = new Set("NOTICESET", serverDir.getPath() + "/").getTable("noticelist");
        await(() -> {
            server.load();
            return server.rows.size() == 5;
        });
        Row row = server.rows.get(4);
        assertEquals("Lift repair", row.getValue("topic"));
        assertEquals("FF-00-00-00-00-02,FF-00-00-00-00-01,", row.getValue("recs"));
        assertEquals(row.getValue("rowCreatTime"), row.getValue("dateTime"));
        assertEquals("Lift repair", MyApplication.bizSet.getTable("notice").rowMap.get(row.getValue("rowid1")).getValue("topic"));
        try (Peer li = new Peer("FF-00-00-00-00-02")) { // pushed to the picked member
            assertTrue(li.next(InfoType.DataObj).contains("rowid1≈" + row.getValue("rowid1")));
        }
        // the sender is a recipient too: the notice is in its list of current notices
        Robolectric.buildActivity(NoticeListActivity.class).setup();
        Tbl mine = MyApplication.noticeSet.getTable("noticelistnew");
        await(() -> mine.rowMap.get(row.getValue("rowid1")) != null);
    }
}
