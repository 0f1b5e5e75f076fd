/*
 * Adapts a list of maps for a Spinner. ArrayAdapter inflates or recycles each view, then the
 * adapter replaces its text with the map's "Descr" entry. The closed spinner uses the layout given
 * to the constructor, and the open list uses the platform drop-down layout set there.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Spinner adapter over "Cod"/"Descr" maps: each row shows the Descr value. The layout's root
 * must be a TextView, as android.R.layout.simple_spinner_item is.
 */
public class SpinnerCustomAdapter extends ArrayAdapter<HashMap<String, String>> {

	public SpinnerCustomAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> data) {
		super(context, layoutResourceId, data);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super fills the TextView with the map's toString, which is then overwritten. A map
		// without "Descr" gives null, which a TextView shows as empty.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).get("Descr"));
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The open list gets the same overwrite, so both views show the same label.
		TextView row = (TextView) super.getDropDownView(position, convertView, parent);
		row.setText(getItem(position).get("Descr"));
		return row;
	}
}
