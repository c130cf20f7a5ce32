package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the map SDK's MKRoutePlan: one plan of a route result, made of routes.
 */
public class MKRoutePlan {

	private final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
