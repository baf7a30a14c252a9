// Stand-in for the Baidu map SDK (not served by any registry): a geocoded address.
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;

	MKAddrInfo(GeoPoint geoPt, String strAddr) {
		this.geoPt = geoPt;
		this.strAddr = strAddr;
	}
}
