// Stand-in for com.mapbar.android.maps.Projection (Mapbar Android map SDK, not served by Maven Central).
package com.mapbar.android.maps;

import android.graphics.Point;

/** Converts a GeoPoint to view pixels. */
public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
