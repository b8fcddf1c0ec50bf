/*
 * Supplies four launcher pages, each built by LauncherActivity.createFragment.
 */
package com.example.netvmeet.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.netvmeet.activity.LauncherActivity;

public class LauncherFragmentPagerAdapter extends FragmentPagerAdapter
{

    public LauncherFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Wraps any position into 0 to 3, negatives included: 5 gives (1+4)%4 = 1 and -1 gives
        // (-1+4)%4 = 3.
        return LauncherActivity.createFragment((position%4+4)%4);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
