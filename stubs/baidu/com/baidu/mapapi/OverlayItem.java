// Stand-in for the Baidu map SDK (not served by any registry): a marked point.
package com.baidu.mapapi;

public class OverlayItem {
	final GeoPoint point;
	final String title;
	final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}
}
