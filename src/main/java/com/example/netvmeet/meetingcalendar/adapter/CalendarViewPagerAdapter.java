/*
 * Pages a list of prebuilt CalendarGrid views in a ViewPager, one page per grid. Each grid is both
 * the page view and its key object, which is why isViewFromObject compares by identity. Pages are
 * attached on instantiate and detached on destroy, but stay in the list so they can be added
 * again.
 */
package com.example.netvmeet.meetingcalendar.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.netvmeet.meetingcalendar.view.CalendarGrid;

import java.util.ArrayList;

public class CalendarViewPagerAdapter extends PagerAdapter {
    ArrayList<CalendarGrid> grids;
    public CalendarViewPagerAdapter(ArrayList<CalendarGrid> grids) {
        this.grids = grids;
    }
    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        if(grids == null) {
            return 0;
        }
        return grids.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(grids.get(position));
        return grids.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(grids.get(position));
    }
}
