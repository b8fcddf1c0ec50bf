// Stand-in for com.mapbar.android.maps.GeoPoint (Mapbar Android map SDK, not served by Maven Central).
package com.mapbar.android.maps;

/** A point in microdegrees (degrees * 1E6), latitude first. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
