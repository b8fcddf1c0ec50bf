/*
 * Pages a ViewPager through a list of already built BIGridView pages. instantiateItem adds the
 * page at a position to the container and returns that same view as its key, which
 * isViewFromObject recognises by identity. destroyItem removes the page again, and a null list
 * gives zero pages.
 */
package com.example.netvmeet.BI.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.netvmeet.BI.views.BIGridView;

import java.util.ArrayList;

public class ViewPageAdapter extends PagerAdapter {

    ArrayList<BIGridView> pages;

    public ViewPageAdapter(ArrayList<BIGridView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        if(pages == null)
            return 0;
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position)); //添加一个View到ViewPager中
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions past the end of the list are ignored instead of indexing out of bounds.
        if(position >= pages.size())
            return;
        container.removeView(pages.get(position));
    }
}
