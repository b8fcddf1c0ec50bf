/*
 * Renders one group of map markers that share a single drawable. It draws each item's title above
 * its position and moves a shared popup view to the item that was tapped. The owning activity must
 * already have added popView to mapView, because showInfo updates its layout there. The item list
 * passed in is used directly as the overlay's backing list.
 */
package com.example.netvmeet.BIDemo.mapPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class OverItemT extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private Drawable marker;
	private MapView mapView;
	private Context context;
	private String tag = "OverItemT";
	private View popView;
	private TextView titleView;
	private TextView typeView;

	/**
	 * populate() comes last because it reads size() and createItem(), which need items to be
	 * assigned. The marker's bounds are set so that its bottom center sits on the point.
	 */
	public OverItemT(Context context, Drawable marker, List<OverlayItem> items, MapView mapView, View popView) {
		super(ItemizedOverlay.boundCenterBottom(marker));
		this.marker = marker;
		this.mapView = mapView;
		this.context = context;
		this.popView = popView;
		this.titleView = (TextView) popView.findViewById(R.id.text);
		this.typeView = (TextView) popView.findViewById(R.id.text_type);
		this.items = items;
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection pj = mapView.getProjection();
		// Labels are drawn before super.draw, so markers paint over any text they overlap. Each
		// title is drawn 25 pixels above the projected point in 15-pixel black text.
		for (int index = size() - 1; index >= 0; index--) { // 遍历所有的overlay
			OverlayItem item = getItem(index);
			String title = item.getTitle();// 获得title信息
			Point point = pj.toPixels(item.getPoint(), null); // 把OverlayItem转成屏幕上的点
			Paint paintText = new Paint();
			paintText.setColor(Color.BLACK);
			paintText.setTextSize(15);
			canvas.drawText(title, point.x, point.y - 25, paintText); // 绘置水印名称，后两个参数为所在坐标位置

		}
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);

	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int i) {
		setFocus(items.get(i));
		showInfo(items.get(i));
		return true;
	}

	private void showInfo(OverlayItem item) {
		GeoPoint point = item.getPoint();
		String title = item.getTitle();
		String type = item.getSnippet();
		// LayoutParams with a GeoPoint and bottom/center-horizontal gravity anchor the popup's
		// bottom center at the item, so the popup sits above the marker.
		MapView.LayoutParams geoLP = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				point, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mapView.updateViewLayout(popView, geoLP);// 更新位置
		titleView.setText(title);// 设置文字
		typeView.setText(type);
		popView.setVisibility(View.VISIBLE);// 显示弹出框
	}

}
