// Stand-in for the Baidu map SDK (not served by any registry): searches over a small table of city centres, answering on the main thread.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private static final String[] CITIES = { "北京", "上海", "广州", "深圳", "天津", "重庆", "杭州", "南京", "武汉", "成都", "西安",
			"沈阳", "长沙", "郑州", "济南", "哈尔滨" };
	private static final int[][] CENTRES = { { 39904200, 116407396 }, { 31230416, 121473701 }, { 23129110, 113264385 },
			{ 22543099, 114057868 }, { 39084158, 117200983 }, { 29563010, 106551557 }, { 30274084, 120155070 },
			{ 32060255, 118796877 }, { 30592849, 114305539 }, { 30572815, 104066801 }, { 34341568, 108940174 },
			{ 41805699, 123431472 }, { 28228209, 112938814 }, { 34746600, 113625368 }, { 36651216, 117120095 },
			{ 45803775, 126534967 } };
	private static final int NOT_FOUND = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The policy is ignored here; in the Baidu SDK it sets what driving routes favour, such as
	 * time or distance.
	 */
	public void setDrivingPolicy(int policy) {
	}

	/**
	 * Only a listed city name is found, giving its centre; the Baidu SDK geocodes full addresses
	 * through its service.
	 */
	public void geocode(String address, String city) {
		GeoPoint p = place(city);
		if (p == null) {
			p = place(address);
		}
		final MKAddrInfo info = p == null ? null : new MKAddrInfo(p, address);
		handler.post(() -> listener.onGetAddrResult(info, info == null ? NOT_FOUND : 0));
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint to = end.pt != null ? end.pt : place(end.name);
		final MKDrivingRouteResult res = start.pt == null || to == null ? null
				: new MKDrivingRouteResult(start, new MKRoutePlan(new MKRoute(metres(start.pt, to),
						new MKStep(start.pt, "起点"), new MKStep(to, "终点"))));
		handler.post(() -> listener.onGetDrivingRouteResult(res, res == null ? NOT_FOUND : 0));
	}

	// the centre of the city named earliest in the text
	private static GeoPoint place(String text) {
		int best = -1;
		for (int i = 0; i < CITIES.length; i++) {
			int at = text.indexOf(CITIES[i]);
			if (at >= 0 && (best < 0 || at < text.indexOf(CITIES[best]))) {
				best = i;
			}
		}
		return best < 0 ? null : new GeoPoint(CENTRES[best][0], CENTRES[best][1]);
	}

	// great-circle (haversine) distance in metres
	private static int metres(GeoPoint a, GeoPoint b) {
		double f1 = Math.toRadians(a.getLatitudeE6() / 1e6), f2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dl = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
