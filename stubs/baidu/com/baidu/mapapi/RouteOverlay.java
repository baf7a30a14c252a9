// Stand-in for the Baidu map SDK (not served by any registry): the layer of a route, which draws nothing.
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends Overlay {
	MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}
}
