// Stand-in for com.mapbar.android.maps.MapActivity (Mapbar Android map SDK, not served by Maven Central).
package com.mapbar.android.maps;

import android.app.Activity;

/** Activity that hosts a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
