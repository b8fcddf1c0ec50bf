/*
 * Map overlay that draws one marker icon for a list of overlay items and writes each item's title
 * as black text above its point. When an item is tapped, it fills a shared popup view with that
 * item's title and snippet and anchors the popup at the item's point. The constructor calls
 * populate, so the base class reads the items through createItem and size.
 */
package com.example.netvmeet.mapPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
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
	private List<OverlayItem> items = new ArrayList<>();
	private Drawable marker;
	private Context context;
	private String tag = "OverItemT";
	private TextView titleView;
	private TextView snippetView;
	private MapView mapView;
	private View popView;

	@SuppressWarnings("deprecation")
	public OverItemT(Context context, Drawable marker,
			List<OverlayItem> items, MapView mapView, View popView) {
		// boundCenterBottom sets the drawable's bounds so that its bottom centre sits on each
		// item's geographic point.
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.mapView = mapView;
		this.context = context;
		this.popView = popView;

		// The popup's text views are looked up once here, so popView must contain the text and
		// text_type ids.
		titleView = (TextView) this.popView.findViewById(R.id.text);
		snippetView = (TextView) this.popView.findViewById(R.id.text_type);

		this.items = items;
		// populate must run after items is assigned, because it reads size and createItem.
		populate();
	}

	/**
	 * 绘制在地图上的文字
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		final Projection pj = mapView.getProjection();
		// Titles are drawn first and the markers afterwards through super.draw, so icons paint
		// over any text they overlap. The text baseline is 25 pixels above the point; for a point
		// at pixel y 300, the text sits at 275.
		for (int index = this.size() - 1; index >= 0; index--) {
			OverlayItem item = getItem(index);
			String title = item.getTitle();

			Point point = pj.toPixels(item.getPoint(), null);
			Paint paintText = new Paint();
			paintText.setColor(Color.BLACK);
			paintText.setTextSize(15);
			canvas.drawText(title, point.x, point.y - 25, paintText); // 绘制文本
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

	/**
	 * 处理当点击事件
	 **/
	@Override
	protected boolean onTap(int arg0) {
		// arg0 is the index of the tapped item. Returning true reports the tap as handled.
		setFocus(items.get(arg0));
		showPopup(items.get(arg0));
		return true;
	}

	/**
	 * Re-anchors the shared popup at the item's point, using bottom centre gravity so it sits
	 * above the point, then fills in its text and shows it. ItemizedOverlayDemo's click handler
	 * hides the popup again.
	 */
	private void showPopup(OverlayItem item) {
		GeoPoint position = item.getPoint();
		String title = item.getTitle();
		String snippet = item.getSnippet();

		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, position, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mapView.updateViewLayout(popView, params);

		titleView.setText(title);
		snippetView.setText(snippet);
		popView.setVisibility(View.VISIBLE);
	}

}
