/*
 * Shows a two-level breakdown for two units: a grid picks the unit, a left list shows that unit's
 * categories, and a right list shows the items of the tapped category. All rows are hard-coded
 * strings with underscore-separated fields, each handed to a meihaoAdapter along with a mode tag.
 * setupAdapters fills the initial data and selection from the "jizu" intent extra. The click
 * handlers then refill the shared lists in place and notify the adapters.
 */
package com.example.netvmeet.scene.Changyong;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.scene.meihao.meihaoAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangyongActivity extends BaseActivity {
    private GridView gridView;
    private ListView leftListView;
    private ListView rightListView;
    /**
     * The three lists are created once in setupAdapters and afterwards only cleared and refilled,
     * never reassigned, so each stays the same object that was passed to its adapter's
     * constructor.
     */
    private List<String> gridItems;
    private List<String> leftItems;
    private List<String> rightItems;
    private meihaoAdapter gridAdapter;
    private meihaoAdapter leftAdapter;
    private meihaoAdapter rightAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changyong);
        t_back_text.setText("厂用电率");

        // initViews looks views up in the layout set just above, so it must come after
        // setContentView.
        initViews();
    }

    private void initViews() {
        gridView = findViewById(R.id.changyong_grid);
        leftListView = findViewById(R.id.lv_left);
        rightListView = findViewById(R.id.lv_right);
        // setupAdapters calls setAdapter on the three views, so it must follow the findViewById
        // calls above.
        setupAdapters();

        // Grid项点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the 1# entry of gridItems, and every other position gets the 2#
                // list. Each left string ends with its unit tag, which the left-list handler later
                // tests.
                if (position == 0) {
                    leftItems.clear();
                    leftItems.add("炉侧厂用电_%_80_1#");
                    leftItems.add("机侧厂用电_%_85_1#");
                    leftItems.add("环保厂用电_%_90_1#");
                    leftItems.add("供热厂用电_%_95_1#");
                } else {
                    leftItems.clear();
                    leftItems.add("炉侧厂用电_%_95_2#");
                    leftItems.add("机侧厂用电_%_90_2#");
                    leftItems.add("环保厂用电_%_85_2#");
                    leftItems.add("供热厂用电_%_80_2#");
                }
                // The right items belonged to a row of the previously shown unit, so they are
                // dropped until a new left row is tapped.
                rightItems.clear();
                gridAdapter.setSelectedPosition(position);
                rightAdapter.notifyDataSetChanged();
                // The left selection is reset to -1 because the previous index referred to the
                // other unit's rows.
                leftAdapter.setSelectedPosition(-1);
                leftAdapter.notifyDataSetChanged();
            }
        });

        // 左列表项点击事件
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The right selection is reset to -1 because the right rows are about to be
                // replaced.
                leftAdapter.setSelectedPosition(position);
                rightAdapter.setSelectedPosition(-1);
                rightItems.clear();

                // The unit is read from the tag inside the tapped string, not from the grid
                // selection. For example, after tapping grid position 1, left row 0 is
                // "炉侧厂用电_%_95_2#". It lacks "1#" and contains 炉侧厂用电, so the right list gets four
                // entries ending in _0.
                if (leftItems.get(position).contains("1#")) {
                    if (leftItems.get(position).contains("炉侧厂用电")) {
                        rightItems.add("送风机电耗率_%_0.188");
                        rightItems.add("引风机电耗率_%_1.24");
                        rightItems.add("一次风机电耗率_%_0.3255");
                        rightItems.add("磨煤机电耗率_%_0.3599");
                    } else if (leftItems.get(position).contains("机侧厂用电")) {
                        rightItems.add("凝結水泵电耗率_%_0.1477");
                        rightItems.add("循环水泵电耗率_%_0.3999");
                        rightItems.add("汽泵前置泵电耗率_%_0.0086");
                    } else if (leftItems.get(position).contains("环保厂用电")) {
                        rightItems.add("脱硫变电耗率_%_0.8446");
                        rightItems.add("除尘系统耗电率_%_0.15");
                    } else {
                        rightItems.add("_%_1.53");
                    }
                } else {
                    // 2#机组数据（同样需要判断左列表项内容）
                    if (leftItems.get(position).contains("炉侧厂用电")) {
                        rightItems.add("送风机电耗率_%_0");
                        rightItems.add("引风机电耗率_%_0");
                        rightItems.add("一次风机电耗率_%_0");
                        rightItems.add("磨煤机电耗率_%_0");
                    } else if (leftItems.get(position).contains("机侧厂用电")) {
                        rightItems.add("凝結水泵电耗率_%_0");
                        rightItems.add("循环水泵电耗率_%_0");
                        rightItems.add("汽泵前置泵电耗率_%_0");
                    } else if (leftItems.get(position).contains("环保厂用电")) {
                        rightItems.add("脱硫变电耗率_%_0");
                        rightItems.add("除尘系统耗电率_%_0");
                    } else {
                        // This is the same fallback for the 2# rows. All 2# values are zero.
                        rightItems.add("_%_0");
                    }
                }
                rightAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupAdapters() {
        gridItems = new ArrayList<>();
        leftItems = new ArrayList<>();
        rightItems = new ArrayList<>();
        gridItems.add("1#_g/Kwh_329.9");
        gridItems.add("2#_g/Kwh_330.1");
        gridAdapter = new meihaoAdapter(gridItems, this,"grid");
        gridView.setAdapter(gridAdapter);
        // The extra picks the initial unit. "1#" selects grid position 0, any other non-null value
        // selects position 1, and a missing extra falls back to the 1# data.
        String jizu = getIntent().getStringExtra("jizu");
        if (jizu != null) {
            // 根据jizu设置左列表初始数据
            if (jizu.equals("1#")) {
                leftItems.clear();
                leftItems.add("炉侧厂用电_%_80_1#");
                leftItems.add("机侧厂用电_%_85_1#");
                leftItems.add("环保厂用电_%_90_1#");
                leftItems.add("供热厂用电_%_95_1#");
                gridAdapter.setSelectedPosition(0);  // 选中1#机组
            } else {
                leftItems.clear();
                leftItems.add("炉侧厂用电_%_95_2#");
                leftItems.add("机侧厂用电_%_90_2#");
                leftItems.add("环保厂用电_%_85_2#");
                leftItems.add("供热厂用电_%_80_2#");
                gridAdapter.setSelectedPosition(1);  // 选中2#机组
            }
        } else {
            // 默认显示1#机组数据
            leftItems.clear();
            leftItems.add("炉侧厂用电_%_80_1#");
            leftItems.add("机侧厂用电_%_85_1#");
            leftItems.add("环保厂用电_%_90_1#");
            leftItems.add("供热厂用电_%_95_1#");
            gridAdapter.setSelectedPosition(0);
        }
        // The left and right adapters are built only after leftItems is filled. rightItems starts
        // empty, so the right list shows nothing until a left row is tapped.
        leftAdapter = new meihaoAdapter(leftItems, this,"lv_left");
        leftListView.setAdapter(leftAdapter);
        rightAdapter = new meihaoAdapter(rightItems, this,"lv_right");
        rightListView.setAdapter(rightAdapter);
    }
}
