/*
 * Builds a seven-row analysis menu and opens a different screen for each tapped row. onCreate
 * finds the list view, fills items through loadItems and ViewDataCreateUtilDemo.createItems, wraps
 * them in AppAnalyzeAdapterDemo, and only then attaches the click listener. A row's position in
 * the list is the same as its index in the titles and icons arrays. That position is the case
 * value the listener switches on.
 */
package com.example.netvmeet.BIDemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.BIDemo.adapter.AppAnalyzeAdapterDemo;
import com.example.netvmeet.BIDemo.fadian.RealTimeActivity2Demo;
import com.example.netvmeet.BIDemo.mapPoint.PointMapActivity;
import com.example.netvmeet.BIDemo.rilirun.BIDeatilActivityDemo;
import com.example.netvmeet.BIDemo.wendang.WenDangActivity;
import com.example.netvmeet.BIDemo.yibiaopan.DashBoardsActivityDemo;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.scene.Changyong.ChangyongActivity;
import com.example.netvmeet.scene.fadian.FadianActivity;
import com.example.netvmeet.scene.huanbao.HuanbaoActivity;
import com.example.netvmeet.scene.jizu.JizuActivity;
import com.example.netvmeet.scene.keyindex.KeyIndexActivity;
import com.example.netvmeet.scene.meihao.meihaoActivity;
import com.example.netvmeet.scene.ranliao.RanliaoActivity;
import com.example.netvmeet.service.MyApplication;

import java.util.ArrayList;

/**
 * Lists the analysis screens. MyApplication.isShowChangCe picks one of two menus, and the same flag
 * decides both the rows built in loadItems and the screens opened on click, so the two must stay
 * in step.
 */
public class AppAnalyzeActivityDemo extends BaseActivity {
    /**
     * Set by initViews. It must be non-null before onCreate calls setAdapter and
     * setOnItemClickListener on it.
     */
    private ListView listView;

    private AppAnalyzeAdapterDemo adapter;

    /**
     * Filled by loadItems and handed to the adapter by reference. If it were still null, the
     * adapter's getCount would return 0 and the list would show no rows.
     */
    private ArrayList<AnalyzeBean> items;

    /**
     * The icons, dividerFlags and titles arrays are read by index. createItems makes one row per
     * index up to the shorter of titles and icons.
     */
    private int[] icons;

    /**
     * A value of 1 makes the adapter show that row's divider view. Any other value, including 0,
     * hides it.
     */
    private int[] dividerFlags;

    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_analyze);
        // Must run first, because every later step uses listView.
        initViews();

        // Runs before the adapter is built, because the adapter keeps the list it is given.
        loadItems();

        t_back_text.setText(R.string.JinYinAnalyze_Data_Show);

        adapter = new AppAnalyzeAdapterDemo(this, items);
        listView.setAdapter(adapter);

        initItemClick();
    }

    /**
     * postion is the tapped row's index. Values 0 to 6 each open one screen. Any other value
     * matches no case, so nothing opens.
     */
    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int postion, long id) {
                // The static flag is read again on every click, not stored. If it changed after
                // loadItems built the rows, a click would open the other menu's screen for that
                // position.
                if (MyApplication.isShowChangCe) { // 只有场测的版本
                    switch (postion) {
                        case 0:
                            Intent mIntent = new Intent(AppAnalyzeActivityDemo.this,
                                    KeyIndexActivity.class);
                            startActivity(mIntent);
                            break;
                        case 1:
                            // 环保
                            Intent huanbaoIntent = new Intent(AppAnalyzeActivityDemo.this,
                                    HuanbaoActivity.class);
                            startActivity(huanbaoIntent);

                            break;
                        case 2:
                            // 燃料
                            Intent rIntent = new Intent(AppAnalyzeActivityDemo.this,
                                    RanliaoActivity.class);
                            startActivity(rIntent);
                            break;
                        case 3:
                            // 机组
                            Intent jizuIntent = new Intent(AppAnalyzeActivityDemo.this,
                                    JizuActivity.class);
                            startActivity(jizuIntent);
                            break;
                        case 4:
                            // 发电
                            Intent fadianIntent = new Intent(AppAnalyzeActivityDemo.this,
                                    FadianActivity.class);
                            startActivity(fadianIntent);
                            break;
                        case 5:
                            // 煤耗
                            Intent meihaoIntent = new Intent(AppAnalyzeActivityDemo.this,
                                    meihaoActivity.class);
                            startActivity(meihaoIntent);
                            break;
                        case 6:
                            // 厂用
                            Intent changyongIntent = new Intent(AppAnalyzeActivityDemo.this,
                                    ChangyongActivity.class);
                            startActivity(changyongIntent);
                            break;
                    }

                } else {// 普通版的
                    // The Intent is built once, and only its target class changes per case. Every
                    // case both sets the class and starts the activity.
                    Intent intent = new Intent();
                    switch (postion) {
                        case 0:
                            intent.setClass(AppAnalyzeActivityDemo.this, HotmapActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(AppAnalyzeActivityDemo.this, DashBoardsActivityDemo.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(AppAnalyzeActivityDemo.this, BIDeatilActivityDemo.class);
                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(AppAnalyzeActivityDemo.this, RealTimeActivity2Demo.class);
                            startActivity(intent);
                            break;
                        case 4:
                            // RanliaoActivity is also the screen at position 2 in the other menu.
                            // Here it sits at position 4, under the Electricity_Coal_Consumption
                            // title.
                            intent.setClass(AppAnalyzeActivityDemo.this, RanliaoActivity.class);
                            startActivity(intent);
                            break;
                        case 5:
                            intent.setClass(AppAnalyzeActivityDemo.this, PointMapActivity.class);
                            startActivity(intent);
                            break;
                        case 6:
                            intent.setClass(AppAnalyzeActivityDemo.this, WenDangActivity.class);
                            startActivity(intent);
                            break;

                    }

                }


            }
        });
    }

    private void loadItems() {
        // The same flag is checked in the click listener. The seven titles here line up by index
        // with the seven cases of that branch.
        if (MyApplication.isShowChangCe) {
            titles = new String[]{
                    getString(R.string.fra_apply_KeyIndicators),
                    getString(R.string.JinYinAnalyze_EnvironmentalMonitoringAnalysis),
                    getString(R.string.JinYinAnalyze_FuelConsumption),
                    getString(R.string.JinYinAnalyze_UnitReliability),
                    getString(R.string.JinYinAnalyze_PowerGenerationAnalysis),
                    getString(R.string.JinYinAnalyze_CoalConsumptionComposition),
                    getString(R.string.JinYinAnalyze_PlantElectricityRate)};
            icons = new int[]{R.drawable.apps_rlr, R.drawable.eco_friendly, R.drawable.fuel_haocun,
                    R.drawable.set_kekao, R.drawable.power_fenxi, R.drawable.coal_mhgc,
                    R.drawable.power_fenxi};

            // All zeros, so no row in this menu shows a divider.
            dividerFlags = new int[]{0, 0, 0, 0, 0, 0, 0};

        } else {
            titles = new String[]{
                    getString(R.string.JinYinAnalyze_Hot_Map),
                    getString(R.string.JinYinAnalyze_Dash_Board),
                    getString(R.string.JinYinAnalyze_Chart),
                    getString(R.string.JinYinAnalyze_Power),
                    getString(R.string.JinYinAnalyze_Electricity_Coal_Consumption),
                    getString(R.string.JinYinAnalyze_Power_Distribution),
                    getString(R.string.JinYinAnalyze_Txt)
            };

            icons = new int[]{
                    R.drawable.backlog_rldt, R.drawable.backlog_ybp, R.drawable.backlog_chart,
                    R.drawable.backlog_fdgl, R.drawable.backlog_ydmh, R.drawable.backlog_dcfb,
                    R.drawable.backlog_doc,
            };

            // For example, flags at index 3 and 6 show dividers under the Power and Txt rows. The
            // trailing comma adds no element, so there are still seven flags.
            dividerFlags = new int[]{0, 0, 0, 1, 0, 0, 1,};
        }

        // There are seven titles and seven icons, so createItems returns seven AnalyzeBean rows in
        // array order.
        items = ViewDataCreateUtilDemo.createItems(icons, titles,
                dividerFlags);
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.apply_analyze_list);
    }


}
