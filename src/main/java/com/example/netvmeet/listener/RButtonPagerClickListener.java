/*
 * Click listener that moves a ViewPager to one fixed page index, given at construction, whenever
 * its view is clicked.
 */
package com.example.netvmeet.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RButtonPagerClickListener implements View.OnClickListener{
    private ViewPager viewPager;
    private int page = 0;
    public RButtonPagerClickListener(ViewPager viewPager, int page){
        this.viewPager = viewPager;
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem(page);
    }

}
