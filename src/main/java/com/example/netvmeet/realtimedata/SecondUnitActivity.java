/*
 * Shows one unit's real-time screen: a title bar with the unit name from the launching intent, a
 * two-page swipe pager with a dot indicator, and a list below it. onCreate builds the title bar,
 * then initViews wires the pager and the list. The dashboard page is filled only later, from
 * onWindowFocusChanged, through the field that initFragments sets.
 */
package com.example.netvmeet.realtimedata;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.BI.BIRealTimeNewActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.adapter.secondUnitAdapter;
import com.example.netvmeet.realtimedata.fragment.fadianFragment;
import com.example.netvmeet.realtimedata.fragment.yibiaoFragment;
import com.example.netvmeet.BI.views.CircleIndicator;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

public class SecondUnitActivity extends FragmentActivity {
	private List<Fragment> fragments;
	private FragmentAdapter adapter;
	/**
	 * Kept as fields so onWindowFocusChanged can push data into the dashboard page; they must be
	 * the instances the pager really shows, which is why initFragments reuses restored ones.
	 */
	private fadianFragment fadianFragment;
	private yibiaoFragment yibiaoFragment;
	private TextView nameView;
	private ViewPager viewPager;
	private ListView listView;
	private CircleIndicator indicator;
	private String unitName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_unit);
		// Null when the intent has no "name" extra; the title then keeps its layout text and the
		// dashboard gets an empty name.
		unitName = getIntent().getStringExtra("name");
		getActionBar().setCustomView(R.layout.titlebar_layout);    
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        TextView titleText = (TextView) findViewById(R.id.t_back_text);
        if (unitName != null) {
			titleText.setText(unitName);
		}
        ImageView backView = (ImageView)findViewById(R.id.t_back);
        ImageView headView = (ImageView)findViewById(R.id.t_head);
        headView.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Must run after setContentView and before the listener below, because it assigns
        // listView.
        initViews();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position and id are ignored: every row opens the same screen with no extras.
				Intent intent=new Intent(SecondUnitActivity.this,BIRealTimeNewActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (unitName != null) {
			yibiaoFragment.updateDashboard(49.50f, unitName+"", "", "实时发电功率:21846.7MW", "", "", "", "");
		} else {
			yibiaoFragment.updateDashboard(49.50f, "", "", "实时发电功率:21846.7MW", "", "", "", "");
		}
	}
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_unit);
		listView = (ListView)findViewById(R.id.lv_unit);
		nameView = (TextView)findViewById(R.id.tv_name);
		nameView.setText("");
		// initFragments must come first, because setupViewPager hands the list it builds to the
		// adapter.
		initFragments();
		setupViewPager();
		//绑定indicator到viewPager
		indicator = (CircleIndicator) findViewById(R.id.unit_circleindicator);
		indicator.setViewPager(viewPager);
		
        // Each piece of the split string becomes one Row whose rowStr is that piece, kept in split
        // order, and secondUnitAdapter shows them.
        String test = "";
        String[] splittest = test.split("");
		List<Row> realTimeDataList = new ArrayList<Row>();
		for (int i=0;i<splittest.length;i++) {
			Row row = new Row();
			row.rowStr = splittest[i];
			realTimeDataList.add(row);
		}
        listView.setAdapter(new secondUnitAdapter(SecondUnitActivity.this, realTimeDataList));

	}


	/**
	 * Builds the pages in pager order: position 0 is the dashboard, position 1 the other fragment.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		// After recreation the pager restores its pages by tag, so reuse those instances.
		FragmentManager fm = getSupportFragmentManager();
		// The tags follow FragmentPagerAdapter's own page naming, container id plus position. If a
		// restored page were ignored, the pager would keep showing it while the field pointed at a
		// new, unattached fragment, so dashboard updates would miss the visible page.
		Fragment restoredYibiao = fm.findFragmentByTag("android:switcher:" + R.id.vp_unit + ":0");
		Fragment restoredFadian = fm.findFragmentByTag("android:switcher:" + R.id.vp_unit + ":1");
		fadianFragment = restoredFadian instanceof fadianFragment ? (fadianFragment) restoredFadian
				: new fadianFragment();
		yibiaoFragment = restoredYibiao instanceof yibiaoFragment ? (yibiaoFragment) restoredYibiao
				: new yibiaoFragment();
		fragments.add(yibiaoFragment);
		fragments.add(fadianFragment);
	}

	private void setupViewPager() {
		adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Serves pages from the given list by position; the pager calls getItem only for positions it
	 * has no tagged fragment for yet.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * The initializer is replaced in the constructor, so the adapter uses the activity's own
		 * list rather than a copy.
		 */
		List<Fragment> fragments = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
