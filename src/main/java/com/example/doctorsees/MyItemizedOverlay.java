/*
 * Keeps the markers placed on a Baidu map overlay in a list that the overlay reads by index.
 */
package com.example.doctorsees;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * Map markers, one per OverlayItem added, all drawn with the same marker.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Context context, Drawable marker) {
		super(marker);
	}

	public void addOverlay(OverlayItem item) {
		mOverlays.add(item);
		// populate must follow each add, because the overlay reads its items through size and
		// createItem only when it is populated.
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
