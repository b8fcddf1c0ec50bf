/*
 * Plots the "PowerPlant" table on a map, with one colored marker overlay per generation type.
 * onCreate sets up the title bar, makes sure the table has rows, then builds the map. initMap adds
 * one hidden popup view, shared by every OverItemT overlay, that shows the name and type of a
 * tapped plant. The title bar here hides its head icon, so the back button, which finishes the
 * activity, is the only visible title action.
 */
package com.example.netvmeet.BIDemo.mapPoint;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PointMapActivity extends MapActivity implements OnClickListener {
	private MapView mapView;
	private MapController mapController;
	private GeoPoint center;
	private View popView;
	private Tbl plantTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(0x10);// 设置自定义title
		this.setContentView(R.layout.itemizedoverlay);
		initTitleBar();
		loadData();
		// initMap reads plantTable.rows, so loadData must run first.
		initMap();
	}

	private void initTitleBar() {
		ImageView t_back = (ImageView) findViewById(R.id.t_back);
		TextView t_back_text = (TextView) findViewById(R.id.t_back_text);
		ImageView t_head = (ImageView) findViewById(R.id.t_head);
		t_back_text.setText(R.string.JinYinAnalyze_Power_Distribution);
		// While t_head is hidden, the t_head branch in onClick is not reached through the title
		// bar.
		t_head.setVisibility(View.GONE);
		t_head.setOnClickListener(this);
		t_back.setOnClickListener(this);
	}

	private void loadData() {
		plantTable = MyApplication.chartSet.getTable("PowerPlant");
		// Logs the row count before loading and, when the table was empty, again after loading the
		// shared table.
		Tool.log("Point1111", plantTable.rows.size());
		if (plantTable.rows.size() == 0) {
			plantTable.load();
			Tool.log("Point", plantTable.rows.size());

		}
	}

	/**
	 * 加载地图图层
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.itemizedoverlayview);// Setup the MapView
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		// Integer microdegrees, latitude first, matching the 1E6 scaling in groupItemsByType.
		center = new GeoPoint(39921830, 116347530);
		mapController.setCenter(center);// 设置地图中心点
		mapController.setZoom(1); // 设置地图zoom级别
		// The single popup is added to mapView, hidden, before any overlay exists, because each
		// OverItemT moves it with mapView.updateViewLayout on a tap; tapping the popup hides it.
		popView = LayoutInflater.from(this).inflate(R.layout.map_popview, null);
		popView.setVisibility(View.GONE);
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popView.setVisibility(View.GONE);
			}
		});
		mapView.addView(popView);
		HashMap<Integer, List<OverlayItem>> iconItemsMap = groupItemsByType(plantTable.rows);
		if (iconItemsMap != null) {
			Iterator it = iconItemsMap.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<Integer, List<OverlayItem>> entry = (Map.Entry<Integer, List<OverlayItem>>) it.next();
				int value = entry.getKey();
				List<OverlayItem> items = entry.getValue(); // 以entry.getValue作为参数构造OverItemT
				// The key is the drawable resource id chosen by getIconForType, so it goes
				// straight to getDrawable.
				Drawable mark = getResources().getDrawable(value);
				mapView.getOverlays().add(new OverItemT(this, mark, items, mapView, popView));
			}
		}
	}

	/**
	 * Groups rows into OverlayItems keyed by marker drawable id. It returns null only for a null
	 * list and an empty map for an empty list. Rows with an empty "经度", "维度" or "发电类型名称" are
	 * skipped, and a non-numeric coordinate makes Double.valueOf throw NumberFormatException out
	 * of initMap.
	 */
	private HashMap<Integer, List<OverlayItem>> groupItemsByType(ArrayList<Row> iconItems) {
		if (iconItems == null) {
			return null;
		}
		HashMap<Integer, List<OverlayItem>> map = new HashMap<Integer, List<OverlayItem>>();
		for (int i = 0; i < iconItems.size(); i++) {
			Row row = iconItems.get(i);
			String x = row.getValue("经度");
			String y = row.getValue("维度");
			String title = row.getValue("电厂名称");
			String snippet = row.getValue("发电类型名称");
			// snippet是自定义的图标类型
			int iconId;
			if (TextUtils.isEmpty(x) || TextUtils.isEmpty(y) || TextUtils.isEmpty(snippet)) {
			} else {
				iconId = getIconForType(snippet);
				if (map.get(iconId) == null) {
					List<OverlayItem> items = new ArrayList<OverlayItem>();
					map.put(iconId, items);
				}
				List<OverlayItem> itemList = map.get(iconId);
				// "维度" is used as the latitude and "经度" as the longitude, each scaled to
				// microdegrees and truncated toward zero; for example "30.5" gives 30500000.
				GeoPoint point = new GeoPoint((int) (Double.valueOf(y) * 1E6), (int) (Double.valueOf(x) * 1E6));
				itemList.add(new OverlayItem(point, title, snippet));
			}

		}
		return map;
	}

	/**
	 * Maps a generation type name to a marker drawable. Any type not listed falls back to blue_map
	 * and so shares the "水电" overlay.
	 */
	private int getIconForType(String type) {
		int iconId = R.drawable.blue_map;
		switch (type) {
		case "水电":
			iconId = R.drawable.blue_map;
			break;
		case "火电":
			iconId = R.drawable.red_map;
			break;
		case "风电":
			iconId = R.drawable.green_map;
			break;
		case "太阳能发电":
			iconId = R.drawable.yellow_map;
			break;
		default:
			break;
		}
		return iconId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_back:
			finish();
			break;
		case R.id.t_head:
			startActivity(new Intent(this, OldKeyIndexActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
