// Stand-in for com.mapbar.android.maps.ItemizedOverlay (Mapbar Android map SDK, not served by Maven Central).
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

/** Overlay of items sharing one marker; subclasses supply the items. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so the marker's bottom center sits on its point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		for (int i = 0; i < size(); i++) {
			createItem(i);
		}
	}

	public final Item getItem(int position) {
		return createItem(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** The topmost item whose marker covers the tap gets onTap(index). */
	@Override
	boolean onTap(int x, int y, MapView mapView) {
		Point p = new Point();
		for (int i = size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(getItem(i).getPoint(), p);
			if (defaultMarker.getBounds().contains(x - p.x, y - p.y) && onTap(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (int i = 0; i < size(); i++) {
			mapView.getProjection().toPixels(getItem(i).getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
