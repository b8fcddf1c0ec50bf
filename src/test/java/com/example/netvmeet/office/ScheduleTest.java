/*
 * Exercises the schedule screens: sending a drafted schedule, keeping the draft when there is no
 * network, and marking another user's schedule read from the calendar. Results are checked in the
 * local schlist table reloaded from disk, in the server's SCHSET files under serverDir, and in the
 * inserts the shadow content resolver recorded. Screens are chained by building each activity from
 * the intent its predecessor started and handing results back with receiveResult.
 */
package com.example.netvmeet.office;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.meetingcalendar.MeetCalendarActivity;
import com.example.netvmeet.meetting.SendMeettingActivity;
import com.example.netvmeet.meetting.SingleMeetingActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schedules: a schedule drafted, its members picked, sent, kept and put in the device calendar. */
public class ScheduleTest extends AppTestBase {
    /**
     * The one other member's id; the same id is the creator of the schedule in the read test.
     */
    private static final String OTHER = "FF-00-00-00-00-02";

    @Test
    public void sendScheduleToMembers() throws Exception {
        deviceCalendar();
        SendMeettingActivity send = Robolectric.buildActivity(SendMeettingActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.meetting_send_topic_edit)).setText("Site visit");
        send.findViewById(R.id.meetting_send_canyuren_container).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        // The member picker is answered with the "macs" extra, a list of ids each ending in a
        // comma.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("macs", OTHER + ","));
        send.findViewById(R.id.meetting_send_btn).performClick();
        // The sent schedule's id comes back as rowid1 in the result intent.
        String id = shadowOf(send).getResultIntent().getStringExtra("rowid1");
        Tbl mine = MyApplication.scheduleSet.getTable("schlist");
        mine.load(); // as saved: the draft became the sent row
        assertNull(mine.rowMap.get("temp"));
        assertEquals("Site visit", mine.rowMap.get(id).getValue("topic"));
        // The calendar event is the first insert the shadow resolver recorded after
        // deviceCalendar().
        ShadowContentResolver.InsertStatement event = shadowOf(context().getContentResolver()).getInsertStatements().get(0);
        assertEquals("content://com.android.calendar/events", event.getUri().toString());
        assertEquals("Site visit", event.getContentValues().getAsString("title"));
        // the server keeps it, with both members
        Tbl server = new Set("SCHSET", serverDir.getPath() + "/").getTable("schlist");
        await(() -> {
            server.load();
            return server.rowMap.get(id) != null;
        });
        Row row = server.rowMap.get(id);
        assertEquals("Site visit", row.getValue("topic"));
        // Trace: the picked list "OTHER," gets the sender appended, giving OTHER,ME, in that
        // order.
        assertEquals(OTHER + "," + ME + ",", row.getValue("recs"));
        try (Peer li = new Peer(OTHER)) { // and pushes it to the other member
            assertTrue(li.next(InfoType.DataObj).contains("rowid1≈" + id));
        }
    }
    /** Sent without a network, the schedule stays the draft, and a later edit is saved to it. */
    @Test
    public void sendOfflineKeepsTheDraft() throws Exception {
        SendMeettingActivity send = Robolectric.buildActivity(SendMeettingActivity.class).setup().get();
        EditText topic = send.findViewById(R.id.meetting_send_topic_edit);
        topic.setText("Site visit");
        // With no active network the send cannot go out, so the draft row "temp" stays.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send.findViewById(R.id.meetting_send_btn).performClick();
        // The edit comes after the click, so a saved topic with this text shows the draft is still
        // the row being edited.
        topic.setText("Site visit at 9");
        Tbl mine = MyApplication.scheduleSet.getTable("schlist");
        mine.load();
        // A single row means no sent row was added beside the draft.
        assertEquals(1, mine.rows.size());
        assertEquals("Site visit at 9", mine.rowMap.get("temp").getValue("topic"));
    }

    /** Another user's schedule opened from the day's list: read, and kept read under its start day (its alarm is the day before). */
    @Test
    public void openedScheduleIsMarkedRead() throws Exception {
        long now = System.currentTimeMillis();
        // eve is 86,400,000 ms, one day, before now, so the alarm falls on the previous day while
        // the start is today at 23:58.
        String today = DateTool.formatDate(now), eve = DateTool.formatDate(now - 86400000L);
        Tbl mine = MyApplication.scheduleSet.getTable("schlist");
        // The row is added only in memory; the later load reads disk, so an isread of "1" there
        // shows the screen saved it.
        mine.addRow(new Row("rowid1≈1700000000002∫topic≈Site visit∫startTime≈" + today + " 23:58:00∫alarmTime≈"
                + eve + " 20:00:00∫rowCreatMac≈" + OTHER));
        MeetCalendarActivity calendar = Robolectric.buildActivity(MeetCalendarActivity.class).setup().get();
        ListView day = calendar.findViewById(R.id.listview);
        day.getAdapter().getView(0, null, day).findViewById(R.id.meetingRow).performClick();
        Intent open = shadowOf(calendar).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(SingleMeetingActivity.class, open).setup().get();
        // The detail's own result code and intent are passed back to the calendar, as finishing it
        // would.
        shadowOf(calendar).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("1", ((Row) day.getAdapter().getItem(0)).getValue("isread"));
        mine.load();
        assertEquals("1", mine.rowMap.get("1700000000002").getValue("isread"));
    }
}
