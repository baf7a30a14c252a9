// Stand-in for the Baidu map SDK (not served by any registry): an end of a route search, by point or by name.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
	public String name;
}
