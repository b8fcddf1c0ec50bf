/*
 * Tabbed record viewer made of a ViewPager holding up to three fragments, paired with three radio
 * buttons. The intent extras tblNameFrom and range decide which pages exist. The order and
 * goodslist tables get two pages, created with false and true flags, and a range of "all" adds a
 * third page and shows its tab. Clicking a tab moves the pager, and changing the page checks the
 * matching tab. The title bar refresh button, a car_me broadcast and an OK result for request code
 * 154 all reload the fragments.
 */
package com.example.netvmeet.material;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.example.netvmeet.material.fragment.MaterialFoodAlltFragment;
import com.example.netvmeet.material.fragment.MaterialFoodEatFragment;
import com.example.netvmeet.material.fragment.MaterialFoodFragment;

import java.util.ArrayList;
import java.util.List;

public class MRActivity extends FragmentActivity implements View.OnClickListener {

    private RadioButton unrecsButton;
    private RadioButton recsButton;
    private RadioButton allButton;
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private FragmentAdapter pagerAdapter;
    private int currentPage = 0;
    private String tblName;
    private MaterialFoodFragment foodFragment;
    private MaterialFoodEatFragment eatFragment;
    private MaterialFoodAlltFragment allFragment;
    private RefreshReceiver receiver;
    private String range;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // This runs before setContentView, so t_back, t_back_text and t_head must be found in the
        // custom action bar view installed just above.
        this.initTitleBar();
        setContentView(R.layout.activity_material_recoder_detail);

        IntentFilter filter = new IntentFilter();    //动态注册广播
        filter.addAction("iHN.chng.com.cn.car_me");
        receiver = new RefreshReceiver();
        registerReceiver(receiver, filter);
        // The extras must be read before initTabs and initFragments, because both branch on range
        // and tblName.
        readIntentExtras();
        initTabs();
        initFragments();
        // pagerAdapter is created inside initFragments, so it must be called before this line.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

                // Indices 0, 1 and 2 follow the tab order given to txListener in initTabs.
                switch (arg0) {
                    case 0:
                        unrecsButton.setChecked(true);
                        break;
                    case 1:
                        recsButton.setChecked(true);
                        break;
                    case 2:
                        allButton.setChecked(true);
                        break;
                }
                currentPage = arg0;
            }
        });

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        tblName = intent.getStringExtra("tblNameFrom");
        range = intent.getStringExtra("range");
    }

    private void initTabs() {
        recsButton = (RadioButton) findViewById(R.id.rb_recs);
        unrecsButton = (RadioButton) findViewById(R.id.rb_unrecs);
        allButton = (RadioButton) findViewById(R.id.rb_all);

        // The first tab starts checked to match the page 0 that onCreate selects.
        unrecsButton.setChecked(true);
        unrecsButton.setOnClickListener(new txListener(0));
        recsButton.setOnClickListener(new txListener(1));
        allButton.setOnClickListener(new txListener(2));
        viewPager = (ViewPager) findViewById(R.id.viewpager_material_detail);

        View divier = findViewById(R.id.rb_all_divider);
        // The third tab and its divider appear only when range is "all", matching initFragments,
        // which adds the third page only in that case. The middle tab then takes the middle
        // background.
        if ("all".equals(range)) {
            divier.setVisibility(View.VISIBLE);
            allButton.setVisibility(View.VISIBLE);
            recsButton.setBackgroundResource(R.drawable.oa_detail_textview_middle_pressed_bg);
        } else {
            divier.setVisibility(View.GONE);
            allButton.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TextView t_title = (TextView) findViewById(R.id.t_back_text);
        ImageView back = (ImageView) findViewById(R.id.t_back);
        ImageView t_head = (ImageView) findViewById(R.id.t_head);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        t_head.setOnClickListener(this);
        back.setOnClickListener(this);
        t_title.setText("查阅记录");
    }

    /**
     * Pages keep the order in which they are added: food page, eat page, then the all page. When
     * neither condition matches, the list stays empty and the pager shows no pages.
     */
    public void initFragments() {

        if ("order".equals(tblName)
                || "goodslist".equals(tblName)) {
            foodFragment = MaterialFoodFragment.newInstance(tblName, false, range);
            eatFragment = MaterialFoodEatFragment.newInstance(tblName, true, range);
            fragments.add(foodFragment);
            fragments.add(eatFragment);
        }
        if ("all".equals(range)) {
            allFragment = MaterialFoodAlltFragment.newInstance(tblName);
            fragments.add(allFragment);
        }
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
    }

    /**
     * Click listener holding the fixed page index of one tab.
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Serves pages straight from the list passed in, which is the activity's fragments field
     * itself, not a copy.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
            case R.id.t_head:
                // The title bar's right button reloads every fragment that exists.
                refreshFragments();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            refreshFragments();
        }

    }
    /**
     * The food and eat pages reload only as a pair, and the all page reloads through reload. Any
     * page that initFragments did not create stays null and is skipped.
     */
    private void refreshFragments() {
        if (foodFragment != null && eatFragment != null) {
            foodFragment.loadData();
            eatFragment.loadData();
        }
        if (allFragment != null) {
            allFragment.reload();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only request code 154 with RESULT_OK triggers a refresh. Every other result is handled
        // by super alone.
        if (154 == reqCode) {
            if (resCode == RESULT_OK) {
                refreshFragments();
            }
        }
    }
}
