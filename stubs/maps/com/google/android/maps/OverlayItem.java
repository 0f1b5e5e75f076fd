// Stand-in for the Google Maps add-on (com.google.android.maps.OverlayItem): a pin's point,
// title and snippet.
package com.google.android.maps;

public class OverlayItem {

	private GeoPoint mPoint;
	private String mTitle;
	private String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
