package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for the map SDK's MKRoute: a polyline from start to end and its length in metres.
 */
public class MKRoute {

	private final ArrayList<GeoPoint> points;
	private final int distance;

	MKRoute(ArrayList<GeoPoint> points, int distance) {
		this.points = points;
		this.distance = distance;
	}

	public ArrayList<GeoPoint> getPoints() {
		return points;
	}

	// 米
	public int getDistance() {
		return distance;
	}
}
