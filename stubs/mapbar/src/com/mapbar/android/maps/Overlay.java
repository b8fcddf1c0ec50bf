// Stand-in for com.mapbar.android.maps.Overlay (Mapbar Android map SDK, not served by Maven Central).
package com.mapbar.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at view pixel (x, y); true when taken. */
	boolean onTap(int x, int y, MapView mapView) {
		return false;
	}
}
