/*
 * Holds map pins in a list that the ItemizedOverlay base class reads through size and createItem.
 * addOverlay appends a pin and calls populate so the base class picks it up, and all pins share
 * the marker given to the constructor.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map pins sharing one marker, anchored at its bottom centre.
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * createItem serves pins by their index in this list, which is the order they were added.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	// The context is not needed: a tap on a pin does nothing.
	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so that its bottom centre sits on each pin's
		// point.
		super(boundCenterBottom(defaultMarker));
	}

	// Each added pin is read again by populate, so it shows at once.
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
