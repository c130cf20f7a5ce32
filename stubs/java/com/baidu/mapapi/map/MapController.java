package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the map SDK's MapController: moves and zooms its MapView (no animation,
 * animateTo jumps straight to the point).
 */
public class MapController {

	// 缩放级别范围
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
		}
	}

	// 空点忽略
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(float level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
	}

	/**
	 * 缩放到能容下给定跨度的最大整数级别，跨度为0时保持原级别
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (latSpanE6 <= 0 && lonSpanE6 <= 0) {
			return;
		}
		double cos = Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
		// 级别z时每像素经度为 360/(256*2^z)
		double z = MAX_ZOOM;
		if (lonSpanE6 > 0) {
			z = Math.min(z, log2(360.0 * mapView.viewWidth() / (256 * lonSpanE6 / 1E6)));
		}
		if (latSpanE6 > 0) {
			z = Math.min(z, log2(360.0 * mapView.viewHeight() * cos / (256 * latSpanE6 / 1E6)));
		}
		setZoom((float) Math.floor(z));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
