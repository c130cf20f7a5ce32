package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the map SDK's MKDrivingRouteResult: the plans of one driving search.
 */
public class MKDrivingRouteResult {

	private final ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	MKDrivingRouteResult(MKRoutePlan plan) {
		plans.add(plan);
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
