// Stand-in for com.mapbar.android.maps.MapController (Mapbar Android map SDK, not served by Maven Central).
package com.mapbar.android.maps;

/** Sets the center and zoom of its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
		return zoomLevel;
	}
}
