/*
 * Builds a daily-profit dashboard from fixed sample figures: nine grid cells, each showing a price
 * trend, profit share, percent change, daily quote and daily mean, and eight list rows, each with
 * a city indicator and a bar value. onCreate fills parallel string lists that line up by index. It
 * turns them into GridViewCellObj and ListViewCellObj lists and passes both, with the pager,
 * circle indicator and list view, to DashBoard. A sort button then flips the reversed flag of the
 * list view's adapter and swaps its arrow image, and the ascending field tracks which image is
 * showing.
 */
package com.example.netvmeet.BI;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.netvmeet.BI.adapter.BIListViewAdapter;
import com.example.netvmeet.BI.entities.GridViewCellObj;
import com.example.netvmeet.BI.entities.Indicator;
import com.example.netvmeet.BI.entities.ListViewCellObj;
import com.example.netvmeet.BI.views.CircleIndicator;
import com.example.netvmeet.BI.views.DashBoard;
import com.example.netvmeet.BI.views.WrapContentViewPager;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BIActivity extends BaseActivity {
	/**
	 * Tracks which arrow the sort button shows. It starts true to match the black_up image set in
	 * onCreate and flips on every click.
	 */
	private boolean ascending = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bi);
		t_back_text.setText(R.string.fra_apply_DailyProfit);
		// The nine grid labels; index i here lines up with index i in every other grid list built
		// below.
		List<String> listGridLabels = new ArrayList<>();
		listGridLabels.add(getString(R.string.dailyProfit_grid_des1));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des2));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des3));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des4));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des5));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des6));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des7));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des8));
		listGridLabels.add(getString(R.string.dailyProfit_grid_des9));

		// Each entry is parsed with Float.parseFloat in the mean loop, so it must be a plain
		// decimal string.
		List<String> listGridprofitcount = new ArrayList<>();
		listGridprofitcount.add("16.55");
		listGridprofitcount.add("1.90");
		listGridprofitcount.add("13.71");
		listGridprofitcount.add("0.90");
		listGridprofitcount.add("272.59");
		listGridprofitcount.add("1197.20");
		listGridprofitcount.add("15.55");
		listGridprofitcount.add("16.03");
		listGridprofitcount.add("1231.82");

		// Shown unchanged as the change text (sub3) and never parsed, so the percent sign is
		// harmless here.
		List<String> listGridpriceT = new ArrayList<>();
		listGridpriceT.add("-8.10%");
		listGridpriceT.add("-25.30%");
		listGridpriceT.add("-6.82%");
		listGridpriceT.add("25.03%");
		listGridpriceT.add("-4.88%");
		listGridpriceT.add("-2.60%");
		listGridpriceT.add("-8.10%");
		listGridpriceT.add("-8.10%");
		listGridpriceT.add("-8.10%");

		List<String> listGridpriceT2 = new ArrayList<>();
		// The pattern keeps at most three decimals and drops trailing zeros, and the US symbols
		// force a dot separator on any device locale, so Float.parseFloat can read the output
		// back; e.g. -1.4587051142546246 gives "-1.459" and 0.18017275853795092 gives "0.18".
		DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
		listGridpriceT2.add(df.format(-1.4587051142546246));
		listGridpriceT2.add(df.format(-0.6435073627844713));
		listGridpriceT2.add(df.format(-1.003457823567289));
		listGridpriceT2.add(df.format(0.18017275853795092));
		listGridpriceT2.add(df.format(-13.98485281749369));
		listGridpriceT2.add(df.format(-31.958110882956877));
		listGridpriceT2.add(df.format(-1.4587051142546246));
		listGridpriceT2.add(df.format(-1.4587051142546246));
		listGridpriceT2.add(df.format(-1.4587051142546246));

		List<String> listGridprofitmean = new ArrayList<>();
		// The bound comes from the change list, so the profit list and the quote list must each
		// hold at least that many (nine) entries.
		for (int i = 0; i < listGridpriceT.size(); i++) {
			float a = Float.parseFloat(listGridprofitcount.get(i));
			float b = Float.parseFloat(listGridpriceT2.get(i));
			// Daily mean = profit share + rounded quote; for index 0, 16.55 + (-1.459) = 15.091,
			// formatted as "15.091".
			float c = a + b;
			listGridprofitmean.add(df.format(c));
		}

		List<String> listListLabels = new ArrayList<>();
		// Explicit indices 0..7 on an empty list amount to appending in order; the index is what
		// the switch below uses to pick each row's city indicator.
		listListLabels.add(0, getString(R.string.dailyProfit_list_des0));
		listListLabels.add(1, getString(R.string.dailyProfit_list_des1));
		listListLabels.add(2, getString(R.string.dailyProfit_list_des2));
		listListLabels.add(3, getString(R.string.dailyProfit_list_des3));
		listListLabels.add(4, getString(R.string.dailyProfit_list_des4));
		listListLabels.add(5, getString(R.string.dailyProfit_list_des5));
		listListLabels.add(6, getString(R.string.dailyProfit_list_des6));
		listListLabels.add(7, getString(R.string.dailyProfit_list_des7));

		List<String> listListprofit = new ArrayList<>();
		// Parsed with Integer.parseInt when rows are built, so a decimal entry here would throw
		// NumberFormatException.
		listListprofit.add("1");
		listListprofit.add("2");
		listListprofit.add("0");
		listListprofit.add("4");
		listListprofit.add("7");
		listListprofit.add("6");
		listListprofit.add("5");
		listListprofit.add("3");

		WrapContentViewPager gridViewPager = (WrapContentViewPager) findViewById(R.id.layout_bigridview_viewpager);
		ListView listView = (ListView) findViewById(R.id.layout_bigridview_listview);
		CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.layout_bigridview_circleindicator);
		ArrayList<GridViewCellObj> arrayList_grid = new ArrayList<GridViewCellObj>();
		ArrayList<ListViewCellObj> arrayList_list = new ArrayList<ListViewCellObj>();

		for (int i = 0; i < listGridLabels.size(); i++) {
			// Every cell starts as RED_DOWN. Only a label whose text equals the des4 string turns
			// GREEN_UP, because the match is on the resolved text and not on the index.
			Indicator indicator = Indicator.RED_DOWN;
			if (listGridLabels.get(i).equals(getString(R.string.dailyProfit_grid_des4))) {
				indicator = Indicator.GREEN_UP;
			}
			// 价格趋势
			String sub1 = getString(R.string.dailyProfit_grid_subDes);
			// 盈利比重
			String sub2 = listGridprofitcount.get(i) + getString(R.string.dailyProfit_grid_sub2Unit);
			// 涨跌幅度
			String sub3 = listGridpriceT.get(i);
			// 日均报价
			String sub4 = listGridpriceT2.get(i) + getString(R.string.dailyProfit_grid_sub2Unit);
			// 日均盈利
			String sub5 = listGridprofitmean.get(i) + getString(R.string.dailyProfit_grid_sub2Unit);
			// Cells 6 to 8 keep only their label and profit share: the indicator becomes NULL, and
			// the trend, change, quote and mean texts are cleared.
			if (i > 5) {
				indicator = Indicator.NULL;
				sub1 = "";
				sub4 = "";
				sub3 = "";
				sub5 = "";
			}
			// Only the last cell (index 8) uses the ton unit for its share text. This runs after
			// the i > 5 block, which leaves sub2 untouched.
			if (i == listGridLabels.size() - 1) {
				sub2 = listGridprofitcount.get(i) + getString(R.string.dailyProfit_grid_sub2Unit_Ton);
			}
			GridViewCellObj gridViewCellObj = new GridViewCellObj(listGridLabels.get(i), sub1, indicator, sub2, sub3, sub4, sub5);
			arrayList_grid.add(gridViewCellObj);
		}
		// The click listener below reads this variable to reach the adapter the list view holds at
		// click time.
		ListView finalListView = listView;
		for (int i = 0; i < listListLabels.size(); i++) {
			// NULL would stay only for an index above 7; with eight labels, each index from 0 to 7
			// hits a case.
			Indicator indicator = Indicator.NULL;
			switch (i) {
				case 0:
					indicator = Indicator.DaQing;
					break;
				case 1:
					indicator = Indicator.ChangChun;
					break;
				case 2:
					indicator = Indicator.Beijing;
					break;
				case 3:
					indicator = Indicator.FuKang;
					break;
				case 4:
					indicator = Indicator.YangLiujing;
					break;
				case 5:
					indicator = Indicator.FengZhen;
					break;
				case 6:
					indicator = Indicator.ShangDu;
					break;
				case 7:
					indicator = Indicator.MengXi;
					break;
			}
			// Bar value = integer × 0.1, so "7" gives 0.7f. The text is the raw string plus the
			// unit, e.g. "7" followed by the unit string.
			ListViewCellObj listViewCellObj = new ListViewCellObj(listListLabels.get(i), indicator, (float) (Integer.parseInt(listListprofit.get(i)) * 0.1),
					listListprofit.get(i) + getString(R.string.dailyProfit_list_text_unit));
			arrayList_list.add(listViewCellObj);
		}
		// The instance is not kept or used again. Everything it does to the pager, indicator and
		// list view must happen during construction, before the sort button is wired.
		DashBoard dashBoard = new DashBoard(BIActivity.this, gridViewPager, circleIndicator, listView, arrayList_grid, arrayList_list);

		ImageView sortButton = (ImageView) findViewById(R.id.layout_bigridview_list_sort);
		// Starts with the up arrow, matching ascending = true.
		sortButton.setBackground(getResources().getDrawable(R.drawable.black_up));
		sortButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onClick(View v) {
				// The cast expects the list view to hold a BIListViewAdapter by the time of the
				// click. The flag is inverted from its current value, so two clicks restore the
				// original order.
				BIListViewAdapter listAdapter = (BIListViewAdapter) finalListView.getAdapter();
				listAdapter.setReversed(!listAdapter.isReversed());
				// The image is picked before ascending toggles. The first click shows black_down
				// and leaves ascending false; the next click shows black_up again.
				if (ascending) {
					v.setBackground(getResources().getDrawable(R.drawable.black_down));
				}
				else {
					v.setBackground(getResources().getDrawable(R.drawable.black_up));
				}
				ascending = !ascending;
			}
		});
	}
}
