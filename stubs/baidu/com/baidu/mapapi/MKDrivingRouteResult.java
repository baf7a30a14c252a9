// Stand-in for the Baidu map SDK (not served by any registry): a driving search's answer, one plan.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int i) {
		return plan;
	}
}
