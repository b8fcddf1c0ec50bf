/*
 * Shows the SVG-loaded map with a colour legend and a province list, and steps through colour
 * schemes each time the top button is pressed. buildColorAreas parses each scheme's
 * comma-separated colours and names into MycolorArea lists keyed by scheme name. A button click
 * advances clickCount, then updates the title, legend and map colours and refreshes the view.
 * Tapping a province on the map selects the matching list row. bindViews must run before
 * buildColorAreas and setupMap, since both use views it finds.
 */
package com.example.netvmeet.BIDemo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.BIDemo.map.ColorChangeHelp;
import com.example.netvmeet.BIDemo.map.ColorView;
import com.example.netvmeet.BIDemo.map.MyMap;
import com.example.netvmeet.BIDemo.map.MyMapView;
import com.example.netvmeet.BIDemo.map.MycolorArea;
import com.example.netvmeet.BIDemo.map.SvgUtil;
import com.example.netvmeet.BIDemo.map.provinceAdapter;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热力地图
 */
public class HotmapActivity extends BaseActivity {
    // 中国地图
    private MyMapView mapView;
    /**
     * Loaded once in setupMap. Every later applyColors call recolours this same object.
     */
    private MyMap map;

    /**
     * Pre-incremented on each click and taken modulo the number of scheme names. For example, with
     * four names successive clicks pick indexes 1, 2, 3, 0, 1 and so on.
     */
    private int clickCount = 0;
    private ColorView colorView;

    private List<String> provinceNames;
    private provinceAdapter provinceAdapter;
    private ListView provinceListView;
    // key:ColorName
    private HashMap<String, List<MycolorArea>> colorAreasByName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotmap);
        // Index 0 is the starting scheme. This matches clickCount starting at 0, so the first
        // click moves on to index 1.
        t_back_text.setText(ColorChangeHelp.colorNames[0]);

        bindViews();
        buildColorAreas();

        setupMap();
        // The map must already be set by setupMap. refresh follows so the new colours are drawn.
        ColorChangeHelp.applyColors(map, ColorChangeHelp.colorNames[0]);
        mapView.refresh();

        setupProvinceList();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String colorName = ColorChangeHelp.colorNames[++clickCount % ColorChangeHelp.colorNames.length];
                t_back_text.setText(colorName);

                // buildColorAreas stored a list under every entry of colorNames, so this lookup
                // finds one for any name chosen here.
                colorView.setList(colorAreasByName.get(colorName));

                ColorChangeHelp.applyColors(map, colorName);
                mapView.refresh();

            }
        });

        mapView.setOnChoseProvince(new MyMapView.ProvinceChoseListener() {
            @Override
            public void onChose(String pName) {
                // The first list name containing the tapped name wins. If no name matches, the
                // current selection stays unchanged.
                for (int i = 0; i < provinceNames.size(); i++) {
                    if (provinceNames.get(i).contains(pName)) {
                        provinceAdapter.setSelectedPosition(i);
                        provinceListView.setSelection(i);
                        break;
                    }
                }
            }
        });

    }

    private void setupProvinceList() {
        // 省份列表
        provinceNames = new ArrayList<>();
        // The last three entries of ColorChangeHelp.provinceNames are left out of the list. A tap
        // on one of those provinces selects a row only if an earlier name contains it.
        for (int i = 0; i < ColorChangeHelp.provinceNames.length - 3; i++)
            provinceNames.add(ColorChangeHelp.provinceNames[i]);
        provinceAdapter = new provinceAdapter(this, provinceNames);
        provinceListView.setAdapter(provinceAdapter);
    }

    private void bindViews() {
        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setText(R.string.JinYinAnalyze_Transform);

        provinceListView = (ListView) findViewById(R.id.province_listview);
        mapView = (MyMapView) findViewById(R.id.view);
        colorView = (ColorView) findViewById(R.id.colorView);
    }

    private void buildColorAreas() {
        colorAreasByName = new HashMap<>();
        for (int i = 0; i < ColorChangeHelp.colorNames.length; i++) {
            // Colours and names are paired by index. colorAreaNames needs at least as many
            // comma-separated entries as colorValues, or the loop goes past its end.
            // Color.parseColor throws on any entry it cannot parse.
            String str[] = ColorChangeHelp.colorValues[i].split(",");
            String strName[] = ColorChangeHelp.colorAreaNames[i].split(",");
            List<MycolorArea> l = new ArrayList<MycolorArea>();
            for (int j = 0; j < str.length; j++) {
                MycolorArea area = new MycolorArea();
                area.setColor(Color.parseColor(str[j]));
                area.setName(strName[j]);
                l.add(area);
            }
            colorAreasByName.put(ColorChangeHelp.colorNames[i], l);
        }
        // Starts the legend on scheme 0, matching the initial title and map colours.
        colorView.setList(colorAreasByName.get(ColorChangeHelp.colorNames[0]));

    }

    private void setupMap() {
        map = new SvgUtil(this).loadMap();
        mapView.setMaxScale(3.0f);
        mapView.setMinScale(1.0f);
        mapView.setMap(map);
    }

}
