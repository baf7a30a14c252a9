// Stand-in for the Baidu map SDK (not served by any registry): keeps the map's centre and zoom.
package com.baidu.mapapi;

public class MapController {
	GeoPoint center;
	int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(int level) {
		zoom = level;
	}
}
