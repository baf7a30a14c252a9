// Stand-in for the Baidu map SDK (not served by any registry): a plan of one route.
package com.baidu.mapapi;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int i) {
		return route;
	}
}
