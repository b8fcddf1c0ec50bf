/*
 * Shows a newer real-time screen with three parts: a swipeable pager of two fragments with a dot
 * indicator, a list holding one bar-and-line chart of capacity against live power, and a six-cell
 * grid. Each grid cell has a name, a subtitle and a value. Because it extends FragmentActivity,
 * onCreate sets up the custom title bar and back button itself. As in the older screen, a Runnable
 * on the main-thread Handler lowers one grid value every 3 seconds and rebuilds the grid adapter
 * until onDestroy removes it. Grid cells 0 and 1 open the two detail screens.
 */
package com.example.netvmeet.BI;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.BI.adapter.BIRealTimeGridAdapter;
import com.example.netvmeet.BI.adapter.BIRealTimeListAdapter;
import com.example.netvmeet.BInew.Beans.BIChart;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.R;
import com.example.netvmeet.realtimedata.fragment.fadianFragment;
import com.example.netvmeet.realtimedata.fragment.yibiaoFragment;
import com.example.netvmeet.BI.views.CircleIndicator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 实时数据
 */
public class BIRealTimeNewActivity extends FragmentActivity {


	private ListView listView;
	private GridView gridView;
	private BIRealTimeListAdapter listAdapter;
    private BIRealTimeGridAdapter gridAdapter;
    private CircleIndicator circleIndicator;
    private ViewPager viewPager;
    private List<Fragment> fragments;

    private FragmentAdapter pagerAdapter;

	// 数据
	private ArrayList<BIChart> charts = new ArrayList<>();
	private ArrayList<String> gridNames = new ArrayList<>();
	private ArrayList<String> gridSubtitles = new ArrayList<>();
	private ArrayList<String> gridValues = new ArrayList<>();

	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			refreshValues();
			handler.postDelayed(this, 3000);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bi_real_time_new);

        // Requires a theme with an action bar, since getActionBar() returns null otherwise.
        // DISPLAY_SHOW_CUSTOM on its own shows only the custom title layout.
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView headText = (TextView) findViewById(R.id.t_back_text);
        headText.setText("实时数据");
        ImageView t_back = (ImageView) findViewById(R.id.t_back);
        ImageView t_head = (ImageView) findViewById(R.id.t_head);
        // Hides the t_head icon, leaving only the back arrow and the title.
        t_head.setVisibility(View.GONE);
        t_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow just closes this screen.
                finish();
            }
        });


        // Sets up the pager, its fragments and the dot indicator before the list and grid.
        initViews();

		listView = (ListView) findViewById(R.id.bi_lv_real_time);
        gridView = (GridView) findViewById(R.id.bi_gv_real_time);

		// 准备表
		buildLineBarChart();
		fillGridData();


		listAdapter = new BIRealTimeListAdapter(this, charts);
		listView.setAdapter(listAdapter);

        // Takes three parallel lists of six entries each: names, subtitles and values.
        gridAdapter = new BIRealTimeGridAdapter(this, gridNames, gridSubtitles,gridValues);
		gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
                    case 0:
                        Intent intent = new Intent(BIRealTimeNewActivity.this, BILongLineActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(BIRealTimeNewActivity.this, BILongLineScrollActivity.class);
                        startActivity(intent1);
                        break;
				}
			}
		});

		// The first refresh runs after 3 seconds; refreshTask then reposts itself.
		handler.postDelayed(refreshTask, 3000);
	}

	int index = 0;

	String currentValue;
	float currentFloat;

	/**
	 * Same cycle as the older screen: one value drops by 1.01 per tick, so "330.01" becomes
	 * "329.00". Cell 2 is skipped and index wraps at 6. Subtitles never change.
	 */
	private void refreshValues() {
		if (index != 2) {
			currentValue = gridValues.get(index);
			currentFloat = Float.parseFloat(currentValue) - 1.01f;
            currentValue = decimalFormat.format(new BigDecimal("" + currentFloat));
			gridValues.set(index, currentValue);

            // 在线刷新数据
            gridAdapter = new BIRealTimeGridAdapter(this, gridNames, gridSubtitles,gridValues);
			gridView.setAdapter(gridAdapter);
		}

		index++;
		if (index == 6)
			index = 0;

	}

    /**
     * 获取控件
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_realtime);
        initFragments();
        initPager();
        // Runs after initPager, so the pager already has its adapter when it is given to the
        // indicator.
        circleIndicator = (CircleIndicator) findViewById(R.id.realtime_circleindicator);
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * Page 0 is the yibiaoFragment and page 1 the fadianFragment, following list order rather than
     * creation order.
     */
    private void initFragments(){
        fragments = new ArrayList<Fragment>();
        fadianFragment fadianFragment = new fadianFragment();
        yibiaoFragment yibiaoFragment = new yibiaoFragment();
        fragments.add(yibiaoFragment);
        fragments.add(fadianFragment);

    }
    private void initPager(){
        // Uses the support FragmentManager, which these support-library fragments need.
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // 监听pager的切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Locale.US keeps '.' as the separator so Float.parseFloat can read the value back on the next
     * tick.
     */
    DecimalFormat decimalFormat=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.


	private void fillGridData() {
		gridNames.add("1号");
		gridNames.add("2号");
		gridNames.add("3号");
		gridNames.add("4号");
		gridNames.add("5号");
		gridNames.add("6号");

		gridValues.add("209.99");
		gridValues.add("210.7");
		gridValues.add("0.0");
		gridValues.add("240.77");
		gridValues.add("310.97");
		gridValues.add("330.01");

        // Subtitles are shown as given and never refreshed.
        gridSubtitles.add("29.3/30");
        gridSubtitles.add("24.7/30");
        gridSubtitles.add("0.0/60");
        gridSubtitles.add("39.3/60");
        gridSubtitles.add("44.7/60");
        gridSubtitles.add("55.2/60");
	}


	/**
	 * 填充折线柱形图
	 */
	private void buildLineBarChart() {
		// 01 初始化数据
		String[] tick = { "1号机组", "2号机组", "3号机组", "4号机组", "5号机组", "6号机组" };
		Float y[] = { 30.0f, 30.0f, 60.0f, 60.0f, 60.0f, 60.0f };
		Float y2[] = { 27.4f, 27.0f, 0.0f, 37.7f, 50.1f, 55.3f };


		LinkedHashMap<String, Float[]> arrMap = new LinkedHashMap<String, Float[]>();
		arrMap.put("装机容量_BAR_" + getResources().getColor(R.color.bi_realtime_bar_blue) + "_0", y);
		arrMap.put("实时功率_BAR_" + getResources().getColor(R.color.bi_realtime_bar_blue_hui) + "_0", y2);

		ArrayList<String> seriesLabels = BIComputeTool.getKeys(arrMap);
		ArrayList<HashMap<String, Float[]>> pageSeries = BIComputeTool.splitBarSeries(arrMap, tick.length);
		// Null when splitting returns no page; y3Arr then stays null when it is passed to
		// computeBounds.
		HashMap<String, Float[]> firstPageMap = pageSeries.size() > 0 ? pageSeries.get(0) : null;
		Float[] y3Arr = null;
		if (firstPageMap != null && firstPageMap.size() > 0) {
			ArrayList<String> keys = new ArrayList<>(firstPageMap.keySet());
			y3Arr = firstPageMap.get(keys.get(keys.size() - 1));
		}

		float[] bounds = BIComputeTool.computeBounds(y3Arr, arrMap, 1.0f, "0");
		bounds = BIComputeTool.mergeBounds(bounds, 60.0f, 0.0f);
		// bounds[0] is used as the top and bounds[1] as the bottom, each rounded outward to a
		// whole number.
		float yMaxComputed = (float) Math.ceil(bounds[0]);
		float yMinComputed = (float) Math.floor(bounds[1]);
		String[] y_axis = BIComputeTool.buildTickLabels(yMaxComputed, yMinComputed, 1.0f, 4, "0");

		LineBarObj lineBarObj = new LineBarObj(new Paint(), y_axis, tick, yMaxComputed, yMinComputed, "WM", "实时功率", false, arrMap,
				seriesLabels, firstPageMap);
		lineBarObj.setShowBars(true);
		lineBarObj.setShowLines(true);
		lineBarObj.setShowPoints(false);

		BIChart lineBarChart = new BIChart();
		lineBarChart.setTitle("LINEBAR");
		lineBarChart.setLineBar(lineBarObj);

		charts.add(lineBarChart);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the refresh loop when the screen is destroyed.
		handler.removeCallbacks(refreshTask);
	}


    // 内部适配器类
    public class FragmentAdapter extends FragmentPagerAdapter {

        /**
         * Replaced by the constructor argument, so the adapter serves the activity's own fragment
         * instances.
         */
        List<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments=fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; FragmentPagerAdapter calls this only when it has no
            // fragment for that position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Two pages, from the list filled in initFragments.
            return fragments.size();
        }
    }

}
