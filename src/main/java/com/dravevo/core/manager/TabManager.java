/*
 * Keeps an ordered list of open tab fragments as a process-wide singleton, caps its length by
 * device, and releases each fragment as it is removed. Adding past the cap evicts the oldest tab
 * at index 0. Removal by position also reports which index should become active.
 */
package com.dravevo.core.manager;

import android.os.Build;

import com.dravevo.core.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public final class TabManager {

    private static final class InstanceHolder {
        private static final TabManager instance = new TabManager();
    }

    private List<TabFragment> mTabList = new ArrayList<>();

    public static TabManager getInstance() {
        return TabManager.InstanceHolder.instance;
    }

    private TabManager() { }

    /**
     * Returns 2 for one device brand, 1 for one device model and 5 otherwise.
     */
    private int getMax() {
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) return 2;
        if ("GT-I9500".equals(Build.MODEL)) {
            return 1;
        }
        return 5;
    }

    public void addView(TabFragment fragment) {
        // One eviction per add keeps the list at or below the cap.
        if (getSize() >= getMax()) removeView(0);
        mTabList.add(fragment);
    }

    public void destroy() {
        removeAllViews();
    }

    public TabFragment getFragment(int id) {
        if (mTabList.size() == 0 || id >= getSize() || id < 0) return null;
        return mTabList.get(id);
    }

    public int getSize() {
        return  mTabList.size();
    }

    public TabFragment getTabFragment(String startUrl) {
        for (TabFragment fragment : mTabList) {
            if (startUrl.equals(fragment.getStartURL()))
                return fragment;
        }
        return null;
    }

    public int getTabPosition(String startUrl) {
        for (int i = 0; i < mTabList.size(); i ++) {
            if (mTabList.get(i).getStartURL().equals(startUrl)) return i;
        }
        return  -1;
    }

    public void removeAllViews() {
        while (mTabList.size() > 0) removeView(0);
    }

    /**
     * Returns the index to activate after removal. Removing position 1 of three tabs leaves two
     * and returns 1, the tab that followed. Removing the last position, 2, returns 1. Emptying the
     * list gives -1.
     */
    public int removeView(int position) {
        removeView(getFragment(position));
        int active = -1;
        int length = getSize();
        if (length == 0) {
            active = -1;
        } else if (length == 1) {
            active = 0;
        } else if (position == 0) {
            active = 0;
        } else if (position == length) {
            active = length - 1;
        } else {
            active = position;
        }
        return active;
    }

    public void removeView(TabFragment fragment) {
        mTabList.remove(fragment);
        fragment.release();
    }
}
