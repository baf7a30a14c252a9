// Stand-in for the Baidu map SDK (not served by any registry): a layer of marked points.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	final Drawable marker;
	final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	protected abstract T createItem(int i);

	public abstract int size();

	protected void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}
}
