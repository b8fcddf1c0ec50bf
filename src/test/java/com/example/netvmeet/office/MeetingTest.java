/*
 * Robolectric tests for the meeting screens, using the meetings in the test data: M1, "Budget
 * review" in Room 301, is the user's coming meeting, and "Kick-off" in Room 101 is a finished one.
 * HuiWuListActivity built with no intent shows current meetings, and its history button starts a
 * second HuiWuListActivity that shows finished ones. Opening a current meeting must set RESULT_OK
 * and store isread "1" on M1 in the meetinglistnew table. The seat screen is built directly with a
 * meetingRowid1 extra.
 */
package com.example.netvmeet.office;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.huiwu.HuiWuActivity;
import com.example.netvmeet.huiwu.HuiWuActivityHistory;
import com.example.netvmeet.huiwu.HuiWuListActivity;
import com.example.netvmeet.huiwu.HuiWuMineActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meeting affairs: the user's coming meetings, one opened and marked read. */
public class MeetingTest extends AppTestBase {

    @Test
    public void listOpensMeetingAndMarksItRead() throws Exception {
        HuiWuListActivity list = Robolectric.buildActivity(HuiWuListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.listview1);
        await(() -> view.getAdapter().getCount() == 1); // finished (M2) and others' (M3) left out
        assertEquals("Budget review", view.getAdapter().getItem(0));
        shadowOf(view).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The list puts a flag extra of 888 on the intent. The default of 0 means a missing extra
        // fails this check.
        assertEquals(888, open.getIntExtra("flag", 0));
        Activity meeting = Robolectric.buildActivity(HuiWuActivity.class, open).setup().get();
        assertEquals("Room 301", ((TextView) meeting.findViewById(R.id.tv_address)).getText().toString());
        // The meeting screen sets RESULT_OK during setup, before any user action.
        assertEquals(Activity.RESULT_OK, shadowOf(meeting).getResultCode());
        Tbl table = MyApplication.meetingSet.getTable("meetinglistnew");
        // load() rereads the stored table, so isread must have been saved, not only set in memory.
        table.load();
        assertEquals("1", table.rowMap.get("M1").getValue("isread"));
    }

    /** The history button: the same list of the finished meetings, one opened read-only. */
    @Test
    public void historyOpensFinishedMeeting() throws Exception {
        HuiWuListActivity list = Robolectric.buildActivity(HuiWuListActivity.class).setup().get();
        // The history button starts another HuiWuListActivity, and that intent is built to get the
        // finished list.
        list.findViewById(R.id.t_history).performClick();
        HuiWuListActivity history = Robolectric.buildActivity(HuiWuListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView view = history.findViewById(R.id.listview1);
        await(() -> view.getAdapter().getCount() == 1);
        assertEquals("Kick-off", view.getAdapter().getItem(0));
        shadowOf(view).performItemClick(0);
        Intent open = shadowOf(history).getNextStartedActivity();
        // Finished meetings open in HuiWuActivityHistory rather than in HuiWuActivity.
        assertEquals(HuiWuActivityHistory.class.getName(), open.getComponent().getClassName());
        Activity meeting = Robolectric.buildActivity(HuiWuActivityHistory.class, open).setup().get();
        assertEquals("Room 101", ((TextView) meeting.findViewById(R.id.tv_address)).getText().toString());
    }

    /** My seat (a screen nothing in the app starts): branch, room and seat, then the seat plan image. */
    @Test
    public void mySeatWithItsPlan() throws Exception {
        Activity mine = Robolectric.buildActivity(HuiWuMineActivity.class,
                new Intent().putExtra("meetingRowid1", "M1")).setup().get();
        ListView view = mine.findViewById(R.id.listview1);
        // The adapter is set only after loading, so null is ruled out before the count of 4 is
        // read.
        await(() -> view.getAdapter() != null && view.getAdapter().getCount() == 4);
        // The seat plan is stored under the meetinglist folder, named by the meeting id. A
        // non-zero length shows it was fetched.
        assertTrue(new File(MyApplication.userDataDir + "Data/rows/MEETINGSET/meetinglist/M1.jpg").length() > 0);
    }
}
