// Stand-in for the Baidu map SDK (not served by any registry): an Activity that shows a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
