/*
 * Shows one unit's real-time screen with two side-by-side lists and a header strip of eight cells
 * built in code, under a two-page pager with a dot indicator. onCreate sets the layout, then
 * initTitleBar reads the unit name and sets up the action bar, then initViews builds the header,
 * the pager and both lists. The dashboard page is filled later, from onWindowFocusChanged, through
 * the field that initFragments sets. Tapping a row in either list opens BIRealTimeNewActivity.
 */
package com.example.netvmeet.realtimedata;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.BI.BIRealTimeNewActivity;
import com.example.netvmeet.BITree.util.ListViewHelper;
import com.example.netvmeet.BInew.Tools.DisplayUtil;
import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.adapter.secondUnitAdapter2;
import com.example.netvmeet.realtimedata.fragment.fadianFragment;
import com.example.netvmeet.realtimedata.fragment.yibiaoFragment;
import com.example.netvmeet.BI.views.CircleIndicator;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

public class SecondUnitActivity2 extends FragmentActivity {
	private List<Fragment> fragments;
	private FragmentAdapter adapter;
	/**
	 * Kept as fields so onWindowFocusChanged can update the dashboard page; initFragments makes
	 * sure they are the instances the pager shows.
	 */
	private fadianFragment fadianFragment;
	private yibiaoFragment yibiaoFragment;
	private TextView nameView;
	private ViewPager viewPager;
	private ListView leftList,rightList;
	private CircleIndicator indicator;
	private String unitName;
	private LinearLayout numberLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second2_unit);
		// initTitleBar must run before initViews finishes and before any focus change, since it
		// sets unitName, which onWindowFocusChanged reads.
		initTitleBar();
        initViews();
	}
	private void initTitleBar() {
		// Null when the intent has no "name" extra; the title then keeps its layout text.
		unitName = getIntent().getStringExtra("name");
		getActionBar().setCustomView(R.layout.titlebar_layout);    
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        // The title views come from the custom action bar view, which is part of the activity
        // window, so findViewById reaches them.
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
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (unitName != null) {
			yibiaoFragment.updateDashboard(49.50f, unitName+"", "", "", "", "", "", "");
		} else {
			yibiaoFragment.updateDashboard(49.50f, "", "", "", "", "", "", "");
		}
	}
	
	private void initViews() {
		// Horizontal strip that receives the header cells built below.
		numberLayout = (LinearLayout)findViewById(R.id.linear_unit_names_right);
		nameView = (TextView)findViewById(R.id.tv_name);
		leftList = (ListView)findViewById(R.id.lv_unit_left);
		rightList = (ListView)findViewById(R.id.lv_unit_right);
		nameView.setText("");
		// Eight header cells, each given empty text.
		int count = 8;
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = "";
		}
		// A single params object, with a width from a dimension and full parent height, is given
		// to every cell; setMargins in the loop changes that same shared object.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.unit2_realtime_list_number_width),LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < names.length; i++) {
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			// getDimensionPixelSize already returns pixels, so the size is set in px to avoid
			// scaling it a second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.company_realtime_title_name_text_size));
			textView.setText(names[i]);
			textView.setSingleLine();
			textView.setTextColor(Color.BLACK);
			if (i > 0) {
				lp.setMargins(DisplayUtil.dip2px(this,1), 0, 0, 0);
			} else {
				lp.setMargins(0, 0, 0, 0);
			}
			textView.setLayoutParams(lp);
			numberLayout.addView(textView);
		}

		viewPager = (ViewPager) findViewById(R.id.vp_unit);
		// initFragments must come before setupViewPager, which hands the built list to the
		// adapter; the indicator then needs the adapter already set.
		initFragments();
		setupViewPager();
		//绑定indicator到viewPager
		indicator = (CircleIndicator) findViewById(R.id.unit_circleindicator);
		indicator.setViewPager(viewPager);
		
        // Each piece of the split string becomes one Row whose rowStr is that piece, in split
        // order.
        String test = "";
        String[] splittest = test.split("");
		List<Row> realTimeDataList = new ArrayList<Row>();
		for (int i=0;i<splittest.length;i++) {
			Row row = new Row();
			row.rowStr = splittest[i];
			realTimeDataList.add(row);
		}
		// Both adapters get the same row list, so both lists have the same number of rows when
		// ListViewHelper.syncScroll pairs them.
		leftList.setAdapter(new secondUnitAdapter2(SecondUnitActivity2.this, realTimeDataList,""));
		rightList.setAdapter(new secondUnitAdapter2(SecondUnitActivity2.this, realTimeDataList,""));
		ListViewHelper.syncScroll(leftList, rightList);
		// Both listeners ignore position and id: any row in either list opens the same screen with
		// no extras.
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SecondUnitActivity2.this,BIRealTimeNewActivity.class);
				startActivity(intent);
			}
		});
		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SecondUnitActivity2.this,BIRealTimeNewActivity.class);
				startActivity(intent);
			}
		});
	}


	/**
	 * Builds the pages in pager order: position 0 is the dashboard, position 1 the other fragment.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		// After recreation the pager restores its pages by tag, so reuse those instances.
		FragmentManager fm = getSupportFragmentManager();
		// The tags follow FragmentPagerAdapter's page naming, container id plus position. Reusing
		// a restored page keeps the field on the fragment the pager really shows; a new instance
		// would never be attached, so updates would miss the screen.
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
	 * Serves pages from the given list by position; the pager asks getItem only for positions it
	 * has no tagged fragment for.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Replaced in the constructor, so the adapter uses the activity's list directly.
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
