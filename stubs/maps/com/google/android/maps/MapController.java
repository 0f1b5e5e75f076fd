// Stand-in for the Google Maps add-on (com.google.android.maps.MapController): sets the
// centre and zoom its MapView keeps.
package com.google.android.maps;

public class MapController {

	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
	}

	/**
	 * The level is stored and returned unclamped, while the add-on's setZoom keeps it between 1
	 * and 21.
	 */
	public int setZoom(int zoomLevel) {
		mMapView.mZoomLevel = zoomLevel;
		return zoomLevel;
	}
}
