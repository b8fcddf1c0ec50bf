/*
 * Shows plants from the shared "PowerPlant" table as markers on a Mapbar map. onCreate installs a
 * custom action bar, loads the table if it holds no rows, and then builds the map. Rows are
 * grouped by type into lists of overlay items keyed by a marker drawable id, and each group
 * becomes one OverItemT overlay. All overlays share a single popup view, which is added to the map
 * hidden and closes when tapped.
 */
package com.example.netvmeet.mapPoint;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.oldkeyindex.OldKeyIndexActivity;
import com.example.netvmeet.service.MyApplication;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemizedOverlayDemo extends MapActivity implements View.OnClickListener{
	MapView mapView;
	MapController mapController;
	GeoPoint center;
	private Tbl table;
	private View popView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom action bar layout is installed before setContentView, and initTitleBar then
        // finds t_back, t_back_text and t_head through findViewById.
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar()
                .setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setContentView(R.layout.itemizedoverlay);
        this.initTitleBar();
        // Order matters here: the table must be loaded before initMap reads table.rows.
        this.loadTable();
        this.initMap();

    }

    private void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.t_back);
        TextView t_title = (TextView) findViewById(R.id.t_back_text);
        t_title.setText(R.string.fra_apply_EnterpriseMap);
        ImageView t_head = (ImageView) findViewById(R.id.t_head);
        t_head.setVisibility(View.VISIBLE);
        t_head.setBackgroundResource(R.drawable.structure);
        t_head.setOnClickListener(this);
        back.setOnClickListener(this);
    }
    
    private void loadTable() {
		table = MyApplication.chartSet.getTable("PowerPlant");
		// Rows are read from storage only when the in-memory table is empty, so rows already held
		// in MyApplication.chartSet are reused.
		if (table.rows.size() == 0) {
			table.load();
		}
	}
    
    private void initMap() {
    	mapView = (MapView)findViewById(R.id.itemizedoverlayview);          //获取地图
        mapView.setBuiltInZoomControls(true);                   //绑定控制界面控制条
        mapController = mapView.getController();                 //获取地图控制器对象
         
        // GeoPoint takes integer microdegrees with the first argument from the same column that
        // buildOverlayMap passes first, the y value.
        center = new GeoPoint(39921830,116347530);
        mapController.setCenter(center);                    //设置地图中心点
        mapController.setZoom(1);
        
        // The popup is inflated without a parent and added to the map once. OverItemT later moves
        // it with updateViewLayout instead of adding new views.
        popView = super.getLayoutInflater().inflate(R.layout.map_popview, null);
        popView.setVisibility(View.GONE);
        popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popView.setVisibility(View.GONE);
			}
		});
        mapView.addView(popView); 
        
        // buildOverlayMap returns null only when table.rows is null. An empty table yields an
        // empty map and no overlays.
        HashMap<Integer, List<OverlayItem>> overlayMap = buildOverlayMap(table.rows);
		if (overlayMap != null) {
			Iterator<Map.Entry<Integer, List<OverlayItem>>> iter = overlayMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, List<OverlayItem>> entry = iter.next();
				Integer drawableId = entry.getKey();
				List<OverlayItem> items = entry.getValue();
				// Each distinct drawable id gets its own overlay, so every item inside one
				// OverItemT is drawn with the same icon.
				Drawable drawable = ItemizedOverlayDemo.this.getResources()
						.getDrawable(drawableId);
				mapView.getOverlays().add(new OverItemT(ItemizedOverlayDemo.this,
						drawable, items, mapView, popView));
			}
		}
        
    }
    
    /**
     * Groups plant rows into lists of OverlayItems keyed by marker drawable id. Rows with an empty
     * x, y or type value are skipped, while an empty name is kept as the item title. A value that
     * is not numeric makes Double.valueOf throw NumberFormatException and stops the whole build.
     */
    private HashMap<Integer, List<OverlayItem>> buildOverlayMap(
			ArrayList<Row> rows) {
		if (rows == null) {
			return null;
		}
		HashMap<Integer, List<OverlayItem>> overlayMap = new HashMap<Integer, List<OverlayItem>>();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			String x = row.getValue("经度");
			String y = row.getValue("维度");
			String name = row.getValue("电厂名称");
			String type = row.getValue("发电类型名称");
			if (TextUtils.isEmpty(x) || TextUtils.isEmpty(y)
					|| TextUtils.isEmpty(type)) {
				continue;
			}
			Integer drawableId = getMarkerIcon(type);
			// The first row with a given icon creates its list, and later rows with that icon
			// append to the same list.
			if (overlayMap.get(drawableId) == null) {
				List<OverlayItem> list = new ArrayList<OverlayItem>();
				overlayMap.put(drawableId, list);
			}
			List<OverlayItem> itemList = overlayMap.get(drawableId);
			// y goes in as the first GeoPoint argument and x as the second, each multiplied by 1E6
			// and truncated to int; for example "34.75" becomes 34750000.
			GeoPoint point = new GeoPoint((int) (Double.valueOf(y) * 1E6),
					(int) (Double.valueOf(x) * 1E6));
			OverlayItem oi = new OverlayItem(point, name, type);
			itemList.add(oi);
		}
		return overlayMap;
	}
    
    /**
     * Maps a type name to a coloured marker drawable. Any type that matches no case falls back to
     * blue_map, the same icon as the first case. Callers pass only non-empty types, so the String
     * switch never receives null from buildOverlayMap.
     */
    private int getMarkerIcon(String type) {
		int drawableId = R.drawable.blue_map;
		switch (type) {
		case "水电":
			drawableId = R.drawable.blue_map;
			break;
		case "火电":
			drawableId = R.drawable.red_map;
			break;
		case "风电":
			drawableId = R.drawable.green_map;
			break;
		case "太阳能发电":
			drawableId = R.drawable.yellow_map;
			break;
		}
		return drawableId;
	}
    
	/*
     * 返回键关闭页面，右侧按钮打开OldKeyIndexActivity
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
            case R.id.t_head:
                Intent intent = new Intent(ItemizedOverlayDemo.this, OldKeyIndexActivity.class);
                startActivity(intent);
                break;
        }
    
    }
	/**
	 * Tells MapActivity that no route is displayed on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
