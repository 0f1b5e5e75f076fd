// Stand-in for the Google Maps add-on (com.google.android.maps.MapView): an empty View that
// keeps the centre, zoom and overlays it is given.
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	GeoPoint mCenter;
	int mZoomLevel = 1;
	private MapController mController = new MapController(this);
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	// there are no controls to show
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * This is null until the controller's setCenter runs, while the add-on's MapView always
	 * reports the point shown.
	 */
	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}
}
