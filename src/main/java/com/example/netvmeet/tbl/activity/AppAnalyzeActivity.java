/*
 * Shows a list of business-analysis entries, each with an icon and title, and opens a different
 * activity for each row. MyApplication.isShowChangCe decides both which entries initData builds
 * and which activity each row position opens. onCreate must run initData before building the
 * adapter, because the adapter is handed the item list that initData creates. Clicks are handled
 * purely by list position.
 */
package com.example.netvmeet.tbl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.BITree.fadian.FaDianTreeActivity;
import com.example.netvmeet.BITree.lirun.RiLiRunTreeActivity;
import com.example.netvmeet.BITree.ricunmei.RiCunMeiTreeActivity;
import com.example.netvmeet.BITree.riyingshou.RiYingShouActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.realtimedata.RealTimeActivity2;
import com.example.netvmeet.scene.Changyong.ChangyongActivity;
import com.example.netvmeet.scene.fadian.FadianActivity;
import com.example.netvmeet.scene.huanbao.HuanbaoActivity;
import com.example.netvmeet.scene.jizu.JizuActivity;
import com.example.netvmeet.scene.keyindex.KeyIndexActivity;
import com.example.netvmeet.scene.meihao.meihaoActivity;
import com.example.netvmeet.scene.ranliao.RanliaoActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.ViewDataCreateUtil;

import java.util.ArrayList;

/**
 * Lists analysis entries. Both the entries and their click targets depend on
 * MyApplication.isShowChangCe.
 */
public class AppAnalyzeActivity extends BaseActivity {

	private ListView listView;
	private ArrayList<IconStrBean> items;
	private IconStrListAdapter adapter;//list的适配器
	private String[] titles;
	private int[] icons;
	private int[] flags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_analyze);

		// initView must come first so listView exists, and initData must run before the adapter is
		// constructed with items.
		initView();
		initData();
		t_back_text.setText("经营分析");
		adapter = new IconStrListAdapter(AppAnalyzeActivity.this, items);
		listView.setAdapter(adapter);
		setListeners();
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is read again on every click, so it must still hold the value it had
				// when initData built the list for positions to match the shown titles.
				if (MyApplication.isShowChangCe) {
					// Seven entries in this mode, positions 0 to 6, matching the seven titles
					// built in initData.
					switch (position) {
					case 0:// 关键指标
						Intent intent0 = new Intent(AppAnalyzeActivity.this, KeyIndexActivity.class);
						startActivity(intent0);
						break;
					case 1:// 环保状况分析
						Intent intent1 = new Intent(AppAnalyzeActivity.this, HuanbaoActivity.class);
						startActivity(intent1);
						break;
					case 2:// 燃料损耗分析
						Intent intent2 = new Intent(AppAnalyzeActivity.this, RanliaoActivity.class);
						startActivity(intent2);
						break;
					case 3:// 机组安全可靠性分析
						Intent intent3 = new Intent(AppAnalyzeActivity.this, JizuActivity.class);
						startActivity(intent3);
						break;
					case 4:// 发电状况分析
						Intent intent4 = new Intent(AppAnalyzeActivity.this, FadianActivity.class);
						startActivity(intent4);
						break;
					case 5:// 煤的工程组成分析
						Intent intent5 = new Intent(AppAnalyzeActivity.this, meihaoActivity.class);
						startActivity(intent5);
						break;
					case 6:// 全厂厂用电分析
						Intent intent6 = new Intent(AppAnalyzeActivity.this, ChangyongActivity.class);
						startActivity(intent6);
						break;
					}
				} else {
					// A single Intent is reused, and only its target class is set per position;
					// positions 0 to 4 match the five titles of this mode.
					Intent intent = new Intent();
					switch (position) {
					case 0:// 日利润
						intent.setClass(AppAnalyzeActivity.this, RiLiRunTreeActivity.class);
						startActivity(intent);
						break;
					case 1://实时数据
						intent.setClass(AppAnalyzeActivity.this, RealTimeActivity2.class);
						startActivity(intent);
						break;
					case 2://发电统计
						intent.setClass(AppAnalyzeActivity.this, FaDianTreeActivity.class);
						startActivity(intent);
						break;
					case 3://日存煤
						intent.setClass(AppAnalyzeActivity.this, RiCunMeiTreeActivity.class);
						startActivity(intent);
						break;
					case 4://日应收
						intent.setClass(AppAnalyzeActivity.this, RiYingShouActivity.class);
						startActivity(intent);
						break;
					}
				}
			}
		});
	}

	private void initData() {
		// The title and icon arrays are built in the same order as the click switch, so index n of
		// each refers to the same entry.
		if (MyApplication.isShowChangCe) {
			titles = new String[] { getString(R.string.fra_apply_KeyIndicators), getString(R.string.JinYinAnalyze_EnvironmentalMonitoringAnalysis), getString(R.string.JinYinAnalyze_FuelConsumption), getString(R.string.JinYinAnalyze_UnitReliability), getString(R.string.JinYinAnalyze_PowerGenerationAnalysis), getString(R.string.JinYinAnalyze_CoalConsumptionComposition),
					getString(R.string.JinYinAnalyze_PlantElectricityRate) };
			icons = new int[] { R.drawable.apps_rlr, R.drawable.eco_friendly, R.drawable.fuel_haocun, R.drawable.set_kekao, R.drawable.power_fenxi, R.drawable.coal_mhgc, R.drawable.power_fenxi };
			flags = new int[] { 0, 0, 0, 0, 0, 0, 0 };

		} else {
			titles = new String[] { getString(R.string.fra_apply_DailyProfit), getString(R.string.fra_apply_RealTimeData), getString(R.string.JinYinAnalyze_PowerGeneration), getString(R.string.JinYinAnalyze_DayCoal), getString(R.string.JinYinAnalyze_DailyRevenue) };
			icons = new int[] { R.drawable.apps_rlr, R.drawable.apps_sssj, R.drawable.ranliaoguanli, R.drawable.coal_mhgc, R.drawable.wuziguanli };
			flags = new int[] { 0, 1, 1, 0, 0, 1, 0 };
		}
		// Combines the three parallel arrays into the list items the adapter displays.
		items = ViewDataCreateUtil.createIconStrList(icons, titles, flags);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.apply_analyze_list);
	}
}
