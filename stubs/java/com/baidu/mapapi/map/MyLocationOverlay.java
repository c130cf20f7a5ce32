package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's MyLocationOverlay: keeps the "my position" data last set on it.
 */
public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	// 返回最后一次设置的对象
	public LocationData getMyLocation() {
		return data;
	}
}
