/*
 * Drives the meeting calendar screen under Robolectric and checks which day cells carry an event
 * flag and what the day list shows. The first test puts rows straight into the application's
 * schedule and meeting tables. It then drags the month grid up to switch to week mode and taps the
 * schedule's day. The second test starts the message service and sends a meeting row from another
 * device, then polls until today's cell is flagged. The helpers find the pager page that holds the
 * selected day, find the cell for a formatted date, and dispatch synthetic touches.
 */
package com.example.netvmeet.office;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.meetingcalendar.MeetCalendarActivity;
import com.example.netvmeet.meetingcalendar.entity.DateObj;
import com.example.netvmeet.meetingcalendar.view.EventIndicator;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyServiceZHY;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calendar month and week modes: dots on the days with schedules and meetings, and the list of the chosen day. */
public class CalendarMonthTest extends AppTestBase {

    @Test
    public void monthAndWeekShowTheDaysSchedules() throws Exception {
        Calendar day = Calendar.getInstance(); // another day of this week
        // Calendar numbers SUNDAY as 1 and SATURDAY as 7, so stepping back from Saturday and
        // forward from any other day stays inside a Sunday-first week: Saturday gives Friday,
        // Sunday gives Monday, Wednesday gives Thursday.
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? -1 : 1);
        // These day strings prefix the rows' times below, and cell() compares them with each
        // cell's formatted date.
        String today = DateTool.formatDate(System.currentTimeMillis()), other = DateTool.formatDate(day.getTimeInMillis());
        MyApplication.scheduleSet.getTable("schlist").addRow(new Row("rowid1≈S1∫topic≈Site visit∫startTime≈"
                + other + " 09:00:00∫alarmTime≈" + other + " 08:00:00"));
        // meetings are kept under their start day while not finished
        MyApplication.meetingSet.getTable("meetinglistnew").addRow(new Row("rowid1≈M1∫name≈Budget review∫startTime≈"
                + today + " 23:58:00∫finishTime≈2098-01-01 00:00:00"));
        // M2 finished one second after today's midnight, so it has already ended when the screen
        // opens; the count of 1 asserted below leaves only M1, which finishes far in the future.
        MyApplication.meetingSet.getTable("meetinglistnew").addRow(new Row("rowid1≈M2∫name≈Kick-off∫startTime≈"
                + today + " 00:00:00∫finishTime≈" + today + " 00:00:01"));
        MeetCalendarActivity calendar = Robolectric.buildActivity(MeetCalendarActivity.class).setup().get();
        ListView dayList = calendar.findViewById(R.id.listview);
        // The activity selects today on setup, so the list holds today's rows.
        assertEquals(1, dayList.getAdapter().getCount()); // today is chosen
        assertEquals("M1", ((Row) dayList.getAdapter().getItem(0)).getValue("rowid1"));
        ViewGroup monthPager = calendar.findViewById(R.id.month_viewpager), weekPager = calendar.findViewById(R.id.week_viewpager);
        GridView month = current(monthPager);
        assertTrue(cell(month, other).hasEvent());
        // In month mode the week pager is hidden until the drag below.
        assertEquals(View.GONE, weekPager.getVisibility());
        // dragged up by three rows, the month turns into its week
        float row = monthPager.getHeight() / 6f;
        int[] at = new int[2];
        // The pager's on-screen top is added so that the touch heights are measured from the
        // grid's first row.
        monthPager.getLocationOnScreen(at);
        touch(month, MotionEvent.ACTION_DOWN, 10, at[1] + 5.5f * row);
        touch(month, MotionEvent.ACTION_MOVE, 10, at[1] + 2.5f * row);
        touch(month, MotionEvent.ACTION_UP, 10, at[1] + 2.5f * row);
        assertEquals(View.VISIBLE, weekPager.getVisibility());
        // Idling the main looper runs the work posted by the mode change, so the week pager's
        // pages exist before current() searches them.
        shadowOf(Looper.getMainLooper()).idle();
        GridView week = current(weekPager);
        // the week shows the dot, and a tap on that day lists its schedule
        int column = cell(week, other).getIndex();
        View dot = week.getChildAt(column).findViewById(R.id.indicator);
        assertEquals(calendar.getResources().getColor(R.color.day_background2), ((EventIndicator) dot).getCircleColor());
        // The tap aims at the centre of the column and takes the width from the month grid. For
        // column 3 with 60-pixel columns, x is 210.
        float x = (column + 0.5f) * month.getColumnWidth();
        touch(week, MotionEvent.ACTION_DOWN, x, 20);
        touch(week, MotionEvent.ACTION_UP, x, 20);
        // After the tap the list holds only the chosen day's schedule, not today's meeting.
        assertEquals(1, dayList.getAdapter().getCount());
        assertEquals("Site visit", ((Row) dayList.getAdapter().getItem(0)).getValue("topic"));
    }

    /** A meeting the organisers store is pushed to its members: the month marks its day at once. */
    @Test
    public void organisedMeetingMarksItsDay() throws Exception {
        // The message service is run before the activity is built; the await below depends on the
        // pushed message being handled.
        runStartedServices(MyServiceZHY.class);
        deviceCalendar();
        MeetCalendarActivity calendar = Robolectric.buildActivity(MeetCalendarActivity.class).setup().get();
        GridView month = current((ViewGroup) calendar.findViewById(R.id.month_viewpager));
        // other identifies the sending device and is used both as the message sender and as the
        // row's creater.
        String today = DateTool.formatDate(System.currentTimeMillis()), other = "FF-00-00-00-00-02";
        // This precondition shows that today is not flagged until the push arrives.
        assertFalse(cell(month, today).hasEvent());
        // The payload is the set name, the table name and the row, joined by ∈. members holds ME,
        // so this device is one of the meeting's members.
        String row = "MEETINGSET∈meetinglist∈rowid1≈M9∫name≈Safety review∫members≈" + ME + "∫startTime≈" + today
                + " 23:58:00∫finishTime≈2098-01-01 00:00:00∫alarmTime≈" + today + " 23:50:00∫creater≈" + other;
        SocketObj so = socketObj(other);
        // This is an updateById message with no recipient set. The second argument of sendMessage
        // is null.
        SocketUtil.sendMessage(new MessageObj(InfoType.updateById, System.currentTimeMillis(), other, null, row,
                so.getHost(), so.getPort(), so), null);
        // The same month grid is polled, so the flag must reach the page that is already shown.
        await(() -> cell(month, today).hasEvent());
        // The row is sent for the meetinglist table but is read back from meetinglistnew, the
        // table the first test seeds.
        assertEquals("Safety review", MyApplication.meetingSet.getTable("meetinglistnew").rowMap.get("M9").getValue("name"));
    }

    /** The shown page of a pager: the grid holding the chosen day. */
    private static GridView current(ViewGroup pager) {
        // A pager can hold several pages, for example the neighbouring months. The page holding
        // the selected day is the one on screen. Every child is cast to GridView.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            for (int j = 0; j < grid.getAdapter().getCount(); j++)
                if (((DateObj) grid.getAdapter().getItem(j)).isSelected())
                    return grid;
        }
        throw new AssertionError("no chosen day");
    }

    /**
     * Returns the first cell whose date formats to the given string. The test fails if there is
     * none.
     */
    private static DateObj cell(GridView grid, String date) {
        for (int j = 0; j < grid.getAdapter().getCount(); j++) {
            DateObj d = (DateObj) grid.getAdapter().getItem(j);
            if (DateTool.formatDate(d.getDate().getTime()).equals(date))
                return d;
        }
        throw new AssertionError("no cell for " + date);
    }

    /**
     * The down time and the event time are both set to the current uptime, with meta state 0. The
     * coordinates are passed to dispatchTouchEvent unchanged.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
