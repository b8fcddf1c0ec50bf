/*
 * Builds the DateObj arrays behind calendar pages: 42 cells (six weeks) for a month or 7 cells for
 * a week, each starting on a Sunday. Each public builder moves the shared static calendar to the
 * first cell with an align helper. A fill helper then walks forward one day per cell, setting the
 * in-month and event flags. All state is static, so each call overwrites the calendar positions
 * left by the last one.
 */
package com.example.netvmeet.meetingcalendar.util;

import com.example.netvmeet.meetingcalendar.entity.DateObj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {
    /**
     * Reassigned to a new array on every fill, so arrays returned earlier are not overwritten by
     * later calls.
     */
    private static DateObj[] days = null;
    private static Date today = Calendar.getInstance().getTime();
    /**
     * Cursor that the align helpers position and the fill loops advance; after a fill it sits one
     * day past the last cell.
     */
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Separate calendar for formatDate and the shifted-month dates, so computing them never moves
     * the cursor.
     */
    private static Calendar scratchCalendar = Calendar.getInstance();
    private static int currentMonth;
    private static String dateKey;

    public static DateObj[] getMonthDays(Date monthDate, ArrayList<String> markedDates) {
        currentMonth = monthDate.getMonth();
        calendar.setTime(monthDate);
        alignToMonthStart();

        fillMonthCells(calendar, currentMonth, monthDate, markedDates);

        return days;
    }

    public static DateObj[] getPreviousMonthDays(Date monthDate, ArrayList<String> markedDates) {
        calendar.setTime(monthDate);
        // Calendar.add clamps the day of month, so day 31 minus one month lands on the last day of
        // the shorter month and stays in the previous month; January wraps to December of the year
        // before.
        calendar.add(Calendar.MONTH, -1);
        currentMonth = calendar.get(Calendar.MONTH);
        alignToMonthStart();

        scratchCalendar.setTime(monthDate);
        scratchCalendar.add(Calendar.MONTH, -1);
        scratchCalendar.set(Calendar.DAY_OF_MONTH, 1);
        Date monthDateShifted = scratchCalendar.getTime();

        fillMonthCells(calendar, currentMonth, monthDateShifted, markedDates);

        return days;
    }

    public static DateObj[] getNextMonthDays(Date monthDate, ArrayList<String> markedDates) {
        calendar.setTime(monthDate);
        calendar.add(Calendar.MONTH, 1);
        currentMonth = calendar.get(Calendar.MONTH);
        alignToMonthStart();

        scratchCalendar.setTime(monthDate);
        scratchCalendar.add(Calendar.MONTH, 1);
        scratchCalendar.set(Calendar.DAY_OF_MONTH, 1);
        Date monthDateShifted = scratchCalendar.getTime();

        fillMonthCells(calendar, currentMonth, monthDateShifted, markedDates);

        return days;
    }

    /**
     * Moves the cursor to the Sunday on or before the 1st: DAY_OF_WEEK runs from 1 (Sunday) to 7,
     * so a 1st on a Wednesday (4) steps back 3 days, and a 1st on a Sunday stays put.
     */
    private static void alignToMonthStart() {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_MONTH, -firstDayOfMonth + 1);
    }

    private static void fillMonthCells(Calendar calendar, int targetMonth, Date shiftedMonthDate, ArrayList<String> markedDates) {
        // Six weeks cover any month: a 31-day month whose 1st is a Saturday needs 6 + 31 = 37
        // cells.
        days = new DateObj[42];
        for (int i = 0; i < 42; i++) {
            int currentMonthValue = calendar.get(Calendar.MONTH);
            DateObj dateObj = new DateObj();
            dateObj.setDate(calendar.getTime());
            dateObj.setText(calendar.getTime().getDate() + "");
            dateObj.setIndex(i);

            if (currentMonthValue == targetMonth) {
                dateObj.setInMonth(true);
            }

            dateKey = formatDate(dateObj.getDate());
            // A cell gets its event flag when its yyyy-MM-dd key appears in markedDates.
            if (markedDates.contains(dateKey)) {
                dateObj.setHasEvent(true);
            }
            // Advancing after the reads makes cell i hold the start day plus i days.
            calendar.add(Calendar.DATE, 1);
            days[i] = dateObj;
        }
    }

    public static DateObj[] getWeekDays(Date weekDate, ArrayList<String> markedDates) {
        calendar.setTime(weekDate);
        alignToWeekStart();

        fillWeekCells(weekDate, markedDates);

        return days;
    }

    public static DateObj[] getPreviousWeekDays(Date weekDate, ArrayList<String> markedDates) {
        calendar.setTime(weekDate);
        // The shift comes before alignment, so the result is the Sunday-started week seven days
        // earlier.
        calendar.add(Calendar.DATE, -7);
        alignToWeekStart();

        fillWeekCells(weekDate, markedDates);

        return days;
    }

    public static DateObj[] getNextWeekDays(Date weekDate, ArrayList<String> markedDates) {
        calendar.setTime(weekDate);
        calendar.add(Calendar.DATE, 7);
        alignToWeekStart();

        fillWeekCells(weekDate, markedDates);

        return days;
    }

    private static void fillWeekCells(Date weekDate, ArrayList<String> markedDates) {
        days = new DateObj[7];
        for (int i = 0; i < 7; i++) {
            DateObj dateObj = new DateObj();
            dateObj.setDate(calendar.getTime());
            dateObj.setText(calendar.getTime().getDate() + "");
            dateObj.setIndex(i);
            // Week rows flag every cell as in month, even when the week crosses a month boundary.
            dateObj.setInMonth(true);

            dateKey = formatDate(dateObj.getDate());
            if (markedDates.contains(dateKey)) {
                dateObj.setHasEvent(true);
            }
            calendar.add(Calendar.DATE, 1);
            days[i] = dateObj;
        }
    }

    /**
     * Same Sunday alignment as the month case, from the current day: a Thursday (5) steps back 4
     * days.
     */
    private static void alignToWeekStart() {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, -dayOfWeek + 1);
    }

    /**
     * Compares year, month and day through the Date getters, ignoring time of day.
     */
    public static Boolean isSameDay(Date dateOne, Date dateTwo) {
        if (dateOne.getYear() == dateTwo.getYear()
                && dateOne.getMonth() == dateTwo.getMonth()
                && dateOne.getDate() == dateTwo.getDate()) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatDate(Date date) {
        scratchCalendar.setTime(date);
        String dayStr = scratchCalendar.get(Calendar.DAY_OF_MONTH) <= 9 ? "0" + scratchCalendar.get(Calendar.DAY_OF_MONTH) : scratchCalendar.get(Calendar.DAY_OF_MONTH) + "";
        // Month indexes 0 to 8 get a leading zero after the +1, so index 8 gives 09 and index 9
        // gives 10; a day of 5 gives 05.
        String monthStr = scratchCalendar.get(Calendar.MONTH) < 9 ? "0" + (scratchCalendar.get(Calendar.MONTH) + 1) : (scratchCalendar.get(Calendar.MONTH) + 1) + "";
        return scratchCalendar.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr;
    }


}
