package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's LocationData: the position MyLocationOverlay shows (degrees).
 */
public class LocationData {

	public double latitude;
	public double longitude;
	// 精度(米)
	public float accuracy;
	// 方向(度)
	public float direction;
	public float speed;
	public int satellitesNum;
}
