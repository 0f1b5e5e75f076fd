// Stand-in for the Google Maps add-on (com.google.android.maps.MapActivity): a plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	// whether the screen shows a route; asked by the maps service
	protected abstract boolean isRouteDisplayed();
}
