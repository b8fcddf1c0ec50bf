/*
 * Holds two tab pages, a DataFragment and a SharedFragment, in a ViewPager, with two radio buttons
 * kept in step with it. A tap on a radio moves the pager through txListener, and a swipe checks
 * the matching radio through the page-change listener. onCreate must call bindTabs before
 * setupViewPager, which uses the viewPager found there, and initFragments must also run first,
 * because it fills the list the pager adapter wraps.
 */
package com.example.netvmeet.clouds;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.clouds.fragment.DataFragment;
import com.example.netvmeet.clouds.fragment.SharedFragment;

import java.util.ArrayList;
import java.util.List;

public class DataSharedActivity extends FragmentActivity {

    private ViewPager viewPager;
    private RadioButton dataRadio;
    private RadioButton sharedRadio;

    private DataFragment dataFragment;
    private SharedFragment sharedFragment;

    private List<Fragment> fragments;

    private FragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_shared);
        
        //titlebar
        setupTitleBar();

        bindTabs();
        
        // RESULT_OK is set at once, so a caller that used startActivityForResult gets OK however
        // this screen is closed, by the back icon or by the system back key.
        setResult(Activity.RESULT_OK);

        initFragments();

        setupViewPager();

    }

    /**
     * 初始化fragment list
     */
    private void initFragments() {
        dataFragment = new DataFragment();
        sharedFragment = new SharedFragment();
        fragments = new ArrayList<Fragment>();
        fragments.add(dataFragment);
        fragments.add(sharedFragment);
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
	
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is the data page; bindTabs has already checked its radio, so the two agree from
        // the start.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order of the fragments list: 0 is DataFragment, 1 is
                // SharedFragment. Any other position changes no radio.
                switch (position) {
                case 0:
                    dataRadio.setChecked(true);
                    break;
                case 1:
                    sharedRadio.setChecked(true);
                    break;
                }
            }
        });
    }

    /**
     * titlebar
     */
    private void setupTitleBar() {
	// 显示自定义布局
	getActionBar().setCustomView(R.layout.titlebar_layout);
	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

	TextView tv_back_text = (TextView) findViewById(R.id.t_back_text);
	ImageView iv_back = (ImageView) findViewById(R.id.t_back);
	ImageView iv_share = (ImageView) findViewById(R.id.t_head);
	// The shared title layout's t_head button has no use on this screen, so it is hidden.
	iv_share.setVisibility(View.GONE);
	tv_back_text.setText("资料分享");
	iv_back.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		finish();
	    }
	});
    }

    /**
     * 绑定控件
     */
    private void bindTabs() {
        sharedRadio = (RadioButton) findViewById(R.id.rb_datashared_fenxiang);
        dataRadio = (RadioButton) findViewById(R.id.rb_datashared_ziliao);
        
        viewPager = (ViewPager) findViewById(R.id.vp_datashared);
	
        sharedRadio.setText("分享");
        dataRadio.setText("资料");

        dataRadio.setChecked(true);
        dataRadio.setOnClickListener(new txListener(0));
        sharedRadio.setOnClickListener(new txListener(1));
    }

    /**
     * 监听
     */
    public class txListener implements View.OnClickListener {
        /**
         * Page index that this listener selects: 0 for the data radio, 1 for the shared radio.
         */
        private int position = 0;

        public txListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Fragment页面适配器
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        /**
         * The constructor replaces this empty list with the caller's list, so the adapter sees
         * later changes made to the activity's fragments list.
         */
        List<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragments = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instance each time; FragmentPagerAdapter calls getItem
            // only for a page whose fragment the FragmentManager does not already hold.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
