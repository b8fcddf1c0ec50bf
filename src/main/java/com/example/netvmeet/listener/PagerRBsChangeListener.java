/*
 * Keeps a group of radio buttons in step with a ViewPager: when a page is selected, the button at
 * the same index is checked.
 */
package com.example.netvmeet.listener;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

public class PagerRBsChangeListener implements ViewPager.OnPageChangeListener{

    private RadioButton[] radioButtons;
    /**
     * This stays 0 when the array is null, so onPageSelected then never indexes it.
     */
    private int pageCount = 0;
    public PagerRBsChangeListener(RadioButton[] radioButtons) {
        this.radioButtons = radioButtons;
        if (radioButtons != null){
            pageCount = radioButtons.length;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Pages at or beyond the array length are ignored rather than throwing.
        if (arg0 < pageCount){
            radioButtons[arg0].setChecked(true);
        }
    }

}
