// Stand-in for the Baidu map SDK (not served by any registry): the "my location" layer, which draws nothing.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
	}

	public void disableMyLocation() {
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
