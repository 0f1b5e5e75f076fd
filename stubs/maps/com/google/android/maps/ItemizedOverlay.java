// Stand-in for the Google Maps add-on (com.google.android.maps.ItemizedOverlay): a list of
// items sharing one marker; nothing is drawn.
package com.google.android.maps;

import java.util.ArrayList;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private ArrayList<Item> mItems = new ArrayList<Item>();

	// the marker is not drawn
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	// puts the marker's anchor at its bottom centre
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		balloon.setBounds(-width / 2, -balloon.getIntrinsicHeight(), width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	// reads the items through createItem, once size() of them are ready
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}
}
