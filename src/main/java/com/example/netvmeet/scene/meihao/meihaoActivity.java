/*
 * A three-level drill-down on coal use: a grid of two units, a left list of indicators for the
 * chosen unit, and a right list of sub-indicators for the chosen left item. The list items are
 * underscore strings with name, measure, value and a unit tag in field 3. Each handler refills the
 * shared lists and then notifies or reselects on the adapters. Tapping a right item opens
 * GuoluActivity with a ⊥-joined summary, and tapping a left item that is not 发电煤耗 opens
 * ChangyongActivity with the unit tag.
 */
package com.example.netvmeet.scene.meihao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.scene.Changyong.ChangyongActivity;

import java.util.ArrayList;
import java.util.List;

public class meihaoActivity extends BaseActivity {

    private GridView jizuGrid;
    private ListView leftListView;
    private ListView rightListView;
    private List<String> gridItems;
    private List<String> leftItems;
    private List<String> rightItems;
    private meihaoAdapter gridAdapter;
    private meihaoAdapter leftAdapter;
    private meihaoAdapter rightAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meihao);
        t_back_text.setText("煤耗构成");
        setupViews();
    }

    private void setupViews() {
        jizuGrid = (GridView) findViewById(R.id.jizu_grid);
        leftListView = (ListView) findViewById(R.id.lv_left);
        rightListView = (ListView) findViewById(R.id.lv_right);
        // Must come before the listeners are set, because every handler uses the lists and
        // adapters that it creates.
        initData();

        jizuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "1#" grid item and anything else is unit 2. The right list is
                // emptied so that sub-indicators of the other unit do not stay on screen.
                if (position == 0) {
                    leftItems.clear();
                    leftItems.add("发电煤耗_g/Kwh_100_1#");
                    leftItems.add("厂用电率_%_98_1#");
                    rightItems.clear();
                } else {
                    leftItems.clear();
                    leftItems.add("发电煤耗_g/Kwh_98_2#");
                    leftItems.add("厂用电率_%_100_2#");
                    rightItems.clear();
                }
                gridAdapter.setSelectedPosition(position);
                rightAdapter.notifyDataSetChanged();
                // A reset to -1 leaves no left row highlighted after the unit changes.
                leftAdapter.setSelectedPosition(-1);
                leftAdapter.notifyDataSetChanged();
            }
        });

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leftAdapter.setSelectedPosition(position);
                // Clears the right highlight because the right list is about to be rebuilt or left
                // behind.
                rightAdapter.setSelectedPosition(-1);
                // Field 0 picks the action and field 3 picks the unit: "发电煤耗_g/Kwh_100_1#" expands
                // the right list with the 1# values.
                if (leftItems.get(position).split("_")[0].equals("发电煤耗")) {
                    if (leftItems.get(position).split("_")[3].equals("1#")) {
                        rightItems.clear();
                        rightItems.add("锅炉效率_%_90_1#");
                        rightItems.add("汽机热耗_%_95_1#");
                    } else {
                        rightItems.clear();
                        rightItems.add("锅炉效率_%_95_2#");
                        rightItems.add("汽机热耗_%_100_2#");
                    }
                    rightAdapter.notifyDataSetChanged();
                } else {
                    // Any tag other than "1#" is sent as "2#".
                    String tag;
                    if (leftItems.get(position).split("_")[3].equals("1#")) {
                        tag = "1#";
                    } else {
                        tag = "2#";
                    }
                    Intent intent = new Intent(meihaoActivity.this, ChangyongActivity.class);
                    intent.putExtra("jizu", tag);
                    startActivity(intent);
                }
            }
        });

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // tag 为机组标识符
                String str;
                // Field 3 of a right item is its unit tag, for example "1#" from "锅炉效率_%_90_1#".
                String tag = rightItems.get(position).split("_")[3];
                if (tag.equals("1#")) {
                    // 第一台机组的按钮
                    if (position == 0) {
                        // Position 0 is 锅炉效率 and position 1 is 汽机热耗, matching the order in which
                        // they were added. The string joins the unit's grid item, the parent item
                        // and the chosen item, without tags, so that GuoluActivity reads the title
                        // from segment 3 and matches the name and "1#".
                        str = gridItems.get(0) + "⊥发电煤耗_g/Kwh_100⊥锅炉效率_%_90";
                    } else {
                        str = gridItems.get(0) + "⊥发电煤耗_g/Kwh_100⊥汽机热耗_%_95";
                    }
                } else {
                    // 第二台机组的按钮
                    if (position == 0) {
                        str = gridItems.get(1) + "⊥发电煤耗_g/Kwh_98⊥锅炉效率_%_95";
                    } else {
                        str = gridItems.get(1) + "⊥发电煤耗_g/Kwh_98⊥汽机热耗_%_100";
                    }
                }
                // 标记右侧选中项
                rightAdapter.setSelectedPosition(position);
                Intent intent = new Intent(meihaoActivity.this, GuoluActivity.class);
                intent.putExtra("meihao", str);
                startActivity(intent);
            }
        });
    }

    /**
     * The left and right lists start empty. The handlers clear and refill these same list objects
     * instead of replacing them, and then notify the adapters built from them.
     */
    private void initData() {
        gridItems = new ArrayList<>();
        gridItems.add("1#_g/Kwh_329.9");
        gridItems.add("2#_g/Kwh_330.1");
        gridAdapter = new meihaoAdapter(gridItems, this, "grid");
        jizuGrid.setAdapter(gridAdapter);
        leftItems = new ArrayList<>();
        rightItems = new ArrayList<>();
        leftAdapter = new meihaoAdapter(leftItems, this, "lv_left");
        rightAdapter = new meihaoAdapter(rightItems, this, "lv_right");
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
    }
}
