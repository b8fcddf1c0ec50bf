/*
 * Keeps three calendar pages (previous, current, next) as CalendarGrid views in a
 * WrapContentViewPager, with the current page at index 1 so the user can swipe either way. Day
 * arrays come from CalendarUtils, as months or weeks depending on calendarType. showNextMonth and
 * showPreviousMonth rotate the arrays after a swipe and jump back to the middle page.
 * resetCurrentMonth together with updateSideMonths rebuilds all three pages around a new date.
 * selectDate and markDate change flags on existing DateObj cells and redraw only the affected
 * cells.
 */
package com.example.netvmeet.meetingcalendar.view;

import android.content.Context;
import android.view.View;

import com.example.netvmeet.meetingcalendar.adapter.CalendarGridViewAdapter;
import com.example.netvmeet.meetingcalendar.adapter.CalendarViewPagerAdapter;
import com.example.netvmeet.meetingcalendar.entity.DateObj;
import com.example.netvmeet.meetingcalendar.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SwapCalendar {
    private int calendarType;
    public CalendarGridViewAdapter previousAdapter;
    public CalendarGridViewAdapter currentAdapter;
    public CalendarGridViewAdapter nextAdapter;
    public DateObj[] previousDays;
    public DateObj[] currentDays;
    public DateObj[] nextDays;

    private CalendarGrid previousGrid;
    private CalendarGrid currentGrid;
    private CalendarGrid nextGrid;

    private Context context;
    private Date date;
    private WrapContentViewPager viewPager;
    private ArrayList<CalendarGrid> grids = new ArrayList<CalendarGrid>();
    private CalendarViewPagerAdapter pagerAdapter;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Selected cell of the current page; it is null when that page holds no cell for date, and
     * selectDate and getSelectedPosition need it set.
     */
    private DateObj selectedDay;
    /**
     * Keys in the yyyy-MM-dd form from CalendarUtils.formatDate.
     */
    private ArrayList<String> markedDates;

    public SwapCalendar(Context context, Date date, WrapContentViewPager viewPager, int calendarType, ArrayList<String> markedDates) {
        this.context = context;
        this.date = date;
        this.viewPager = viewPager;
        this.calendarType = calendarType;
        this.markedDates = markedDates;
        initCalendar(calendarType);
    }

    public WrapContentViewPager getViewPager() {
        return viewPager;
    }

    public Date getDate() {
        return date;
    }

    public CalendarGrid getCurrentGrid() {
        // grids is filled in previous, current, next order, so index 1 is the page the pager
        // shows.
        return grids.get(1);
    }

    public DateObj[] getCurrentDays() {
        return ((CalendarGridViewAdapter) grids.get(1).getAdapter()).getDates();
    }

    public int getCalendarType() {
        return calendarType;
    }

    public CalendarGridViewAdapter getPreviousAdapter() {
        return previousAdapter;
    }

    public CalendarGridViewAdapter getNextAdapter() {
        return nextAdapter;
    }

    public void setMarkedDates(ArrayList<String> markedDates) {
        this.markedDates = markedDates;
    }

    // calendarType 1 shows whole months, any other value shows single weeks
    public void initCalendar(int calendarType) {
        if (calendarType == 1) {
            previousDays = new DateObj[42];
            currentDays = new DateObj[42];
            nextDays = new DateObj[42];
            currentDays = CalendarUtils.getMonthDays(this.date, markedDates);
            previousDays = CalendarUtils.getPreviousMonthDays(this.date, markedDates);
            nextDays = CalendarUtils.getNextMonthDays(this.date, markedDates);
        } else {
            previousDays = new DateObj[7];
            currentDays = new DateObj[7];
            nextDays = new DateObj[7];
            currentDays = CalendarUtils.getWeekDays(this.date, markedDates);
            previousDays = CalendarUtils.getPreviousWeekDays(this.date, markedDates);
            nextDays = CalendarUtils.getNextWeekDays(this.date, markedDates);
        }

        previousAdapter = new CalendarGridViewAdapter(this.context, previousDays);
        currentAdapter = new CalendarGridViewAdapter(this.context, currentDays);
        nextAdapter = new CalendarGridViewAdapter(this.context, nextDays);

        previousGrid = new CalendarGrid(this.context, previousAdapter);
        currentGrid = new CalendarGrid(this.context, currentAdapter);
        nextGrid = new CalendarGrid(this.context, nextAdapter);

        grids.add(previousGrid);
        grids.add(currentGrid);
        grids.add(nextGrid);

        selectedDay = selectDateObj();
        pagerAdapter = new CalendarViewPagerAdapter(grids);
        viewPager.setAdapter(pagerAdapter);
        // Starting on the middle page leaves a page to swipe to in each direction; false skips the
        // scroll animation.
        viewPager.setCurrentItem(1, false);
    }

    public void resetCurrentMonth(Date date, int calendarType) {
        this.date = date;
        // Only the current page is rebuilt here, and the side pages keep their old days until
        // updateSideMonths runs. The calendarType argument, not the field, picks month or week.
        if (calendarType == 1) {
            currentDays = CalendarUtils.getMonthDays(this.date, markedDates);
        } else {
            currentDays = CalendarUtils.getWeekDays(this.date, markedDates);
        }
        CalendarGridViewAdapter adapter = (CalendarGridViewAdapter) grids.get(1).getAdapter();
        adapter.setDates(currentDays);
        adapter.notifyDataSetChanged();
        selectDate(this.date);
    }

    public void updateSideMonths(int calendarType) {
        if (calendarType == 1) {
            previousDays = CalendarUtils.getPreviousMonthDays(this.date, markedDates);
            nextDays = CalendarUtils.getNextMonthDays(this.date, markedDates);
        } else {
            previousDays = CalendarUtils.getPreviousWeekDays(this.date, markedDates);
            nextDays = CalendarUtils.getNextWeekDays(this.date, markedDates);
        }
        CalendarGridViewAdapter previousGridAdapter = (CalendarGridViewAdapter) grids.get(0).getAdapter();
        CalendarGridViewAdapter nextGridAdapter = (CalendarGridViewAdapter) grids.get(2).getAdapter();
        previousGridAdapter.setDates(previousDays);
        nextGridAdapter.setDates(nextDays);
        previousGridAdapter.notifyDataSetChanged();
        nextGridAdapter.notifyDataSetChanged();
    }

    public DateObj selectDateObj() {
        DateObj[] dates = ((CalendarGridViewAdapter) grids.get(1).getAdapter()).getDates();
        for (DateObj date : dates) {
            // Matches on year, month and day only, so a cell outside the month counts too; the
            // first match is flagged and returned.
            if (CalendarUtils.isSameDay(date.getDate(), this.date)) {
                date.setSelected(true);
                return date;
            }
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedDay.getIndex();
    }

    public void selectDate(Date date) {
        // date must change before selectDateObj, which searches for it.
        this.date = date;
        selectedDay.setSelected(false);
        // Redraws just the old cell by passing its existing child view to getView as convertView;
        // this relies on the child index equalling the cell index.
        View convertView = grids.get(1).getChildAt(getSelectedPosition());
        grids.get(1).getAdapter().getView(getSelectedPosition(), convertView, grids.get(1));
        selectedDay = selectDateObj();
        convertView = grids.get(1).getChildAt(getSelectedPosition());
        grids.get(1).getAdapter().getView(getSelectedPosition(), convertView, grids.get(1));
    }

    public void markDate(Date date) {
        for (CalendarGrid grid : grids) {
            for (DateObj day : ((CalendarGridViewAdapter) grid.getAdapter()).getDates()) {
                // Matching cells in all three pages are flagged, since a day can appear in two
                // neighbouring month grids. Only the DateObj flags change and markedDates is not
                // touched, so pages rebuilt later carry the mark only if the caller also adds its
                // key there.
                if (CalendarUtils.isSameDay(date, day.getDate())) {
                    day.setHasEvent(true);
                    View convertView = grid.getChildAt(day.getIndex());
                    grid.getAdapter().getView(day.getIndex(), convertView, grid);
                }
            }
        }

    }

    public void showNextMonth(Date date) {
        // Rotation reuses the arrays already built: the old current page becomes previous, the old
        // next page becomes current, and only a new next page is computed.
        previousDays = currentDays;
        currentDays = nextDays;
        currentAdapter.setDates(currentDays);
        currentAdapter.notifyDataSetChanged();
        // The current page is refilled before the pager snaps back to index 1 without animation,
        // so the jump still shows the days the user swiped to.
        viewPager.setCurrentItem(1, false);
        // date must already lie in the newly shown period, because the new next page is computed
        // from it.
        this.date = date;

        if (calendarType == 1) {
            nextDays = CalendarUtils.getNextMonthDays(this.date, markedDates);
        } else {
            nextDays = CalendarUtils.getNextWeekDays(this.date, markedDates);
        }
        previousAdapter.setDates(previousDays);
        nextAdapter.setDates(nextDays);
        previousAdapter.notifyDataSetChanged();
        nextAdapter.notifyDataSetChanged();
    }

    public void showPreviousMonth(Date date) {
        // Mirror of showNextMonth: old current becomes next, old previous becomes current, and
        // only a new previous page is computed from date.
        nextDays = currentDays;
        currentDays = previousDays;
        currentAdapter.setDates(currentDays);
        currentAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(1, false);
        this.date = date;

        if (calendarType == 1) {
            previousDays = CalendarUtils.getPreviousMonthDays(this.date, markedDates);
        } else {
            previousDays = CalendarUtils.getPreviousWeekDays(this.date, markedDates);
        }
        previousAdapter.setDates(previousDays);
        nextAdapter.setDates(nextDays);
        previousAdapter.notifyDataSetChanged();
        nextAdapter.notifyDataSetChanged();
    }
}
