// Stand-in for com.mapbar.android.maps.OverlayItem (Mapbar Android map SDK, not served by Maven Central).
package com.mapbar.android.maps;

/** One marker: its point, title and snippet. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
