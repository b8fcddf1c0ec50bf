/*
 * Checks that a schedule another device sends reaches this account's list of coming schedules. The
 * test starts the message service and opens the calendar with type "all", then confirms the list
 * is empty. It sends a DataObj message addressed to ME that carries a schedule row for a
 * far-future day. It then polls until the list holds that row.
 */
package com.example.netvmeet.office;

import android.content.Intent;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.meetingcalendar.MeetCalendarActivity;
import com.example.netvmeet.service.MyServiceZHY;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Calendar: a schedule another user sends reaches this account's list of coming schedules. */
public class CalendarTest extends AppTestBase {
    /**
     * OTHER serves as the sending device's id and as the row's creator, rowCreatMac.
     */
    private static final String OTHER = "FF-00-00-00-00-02";

    @Test
    public void pushedScheduleShowsInTheList() throws Exception {
        runStartedServices(MyServiceZHY.class);
        deviceCalendar();
        // The "all" type extra makes the activity use its list of coming schedules, R.id.lv.
        MeetCalendarActivity calendar = Robolectric.buildActivity(MeetCalendarActivity.class,
                new Intent().putExtra("type", "all")).setup().get();
        ListView list = calendar.findViewById(R.id.lv);
        assertEquals(0, list.getAdapter().getCount());
        // The row goes to the schlist table of SCHSET. recs names this device, and every time lies
        // far in the future, so the schedule counts as coming.
        String row = "SCHSET∈schlist∈rowid1≈1700000000001∫topic≈Site visit∫desc≈Gate 2∫alarmTime≈2098-05-02 08:00:00"
                + "∫startTime≈2098-05-02 09:00:00∫EndTime≈2098-05-02 10:00:00∫rowCreatMac≈" + OTHER + "∫recs≈" + ME;
        SocketObj so = socketObj(OTHER);
        // Unlike the meeting push, this message names ME as its recipient.
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), OTHER, ME, row,
                so.getHost(), so.getPort(), so), null);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Site visit", ((Row) list.getAdapter().getItem(0)).getValue("topic"));
    }

}
