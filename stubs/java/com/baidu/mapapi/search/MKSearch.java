package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Stand-in for the map SDK's MKSearch. Answers are computed offline from the inputs and handed
 * to the listener later on the main thread (a search call returns 0 = sent, -1 = not sent):
 * - poiSearchNearBy: places of a fixed pseudo-random "world" per keyword. The world is cut into
 *   0.01-degree cells; each cell holds one place for that keyword or none, both chosen by a
 *   random seeded from (keyword, cell). The nearest 10 inside the radius are returned, named
 *   "keyword·N号" with the coordinates as address. None inside, or an empty keyword: error 100.
 * - drivingSearch: start -> (start latitude, end longitude) -> end, straight segments, length by
 *   great-circle maths. A missing end or start == end: error 100 (no route).
 * - reverseGeocode: the address is the coordinates written out, e.g. "北纬30.629692°，东经104.053246°".
 */
public class MKSearch {

	// 未找到结果
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	// 每页结果数
	private static final int PAGE_SIZE = 10;
	// 网格大小(度)
	private static final double CELL = 0.01;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager mapManager, MKSearchListener listener) {
		this.listener = listener;
		return mapManager != null && listener != null;
	}

	public int poiSearchNearBy(String key, GeoPoint pt, int radius) {
		final MKSearchListener l = listener;
		if (l == null) {
			return -1;
		}
		final ArrayList<MKPoiInfo> pois = nearby(key, pt, radius);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pois.isEmpty()) {
					l.onGetPoiResult(null, 0, ERROR_RESULT_NOT_FOUND);
				} else {
					l.onGetPoiResult(new MKPoiResult(pois), 0, 0);
				}
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKSearchListener l = listener;
		if (l == null) {
			return -1;
		}
		final MKRoute route = route(start, end);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (route == null) {
					l.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					l.onGetDrivingRouteResult(new MKDrivingRouteResult(new MKRoutePlan(route)), 0);
				}
			}
		});
		return 0;
	}

	public int reverseGeocode(GeoPoint pt) {
		final MKSearchListener l = listener;
		if (l == null || pt == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = format(pt);
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	// 周边的地点，按距离由近到远
	private static ArrayList<MKPoiInfo> nearby(String key, final GeoPoint center, int radius) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		if (key == null || key.trim().length() == 0 || center == null || radius <= 0) {
			return pois;
		}
		double lat = center.getLatitudeE6() / 1E6, lon = center.getLongitudeE6() / 1E6;
		double dLat = radius / 111320.0, dLon = dLat / Math.max(0.01, Math.cos(Math.toRadians(lat)));
		for (long cy = (long) Math.floor((lat - dLat) / CELL); cy <= (long) Math.floor((lat + dLat) / CELL); cy++) {
			for (long cx = (long) Math.floor((lon - dLon) / CELL); cx <= (long) Math.floor((lon + dLon) / CELL); cx++) {
				Random random = new Random(key.hashCode() * 1000003L ^ cx * 73856093L ^ cy * 19349663L);
				// 约三分之一的格子有一处
				if (random.nextInt(3) != 0) {
					continue;
				}
				MKPoiInfo info = new MKPoiInfo();
				info.pt = new GeoPoint((int) ((cy + random.nextDouble()) * CELL * 1E6),
						(int) ((cx + random.nextDouble()) * CELL * 1E6));
				if (DistanceUtil.getDistance(center, info.pt) > radius) {
					continue;
				}
				info.name = key + "·" + (100 + random.nextInt(900)) + "号";
				info.address = format(info.pt);
				pois.add(info);
			}
		}
		Collections.sort(pois, new Comparator<MKPoiInfo>() {
			@Override
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(center, a.pt), DistanceUtil.getDistance(center, b.pt));
			}
		});
		return new ArrayList<MKPoiInfo>(pois.subList(0, Math.min(PAGE_SIZE, pois.size())));
	}

	// 起点先东西向、再南北向到终点；无法规划时为null
	private static MKRoute route(MKPlanNode start, MKPlanNode end) {
		if (start == null || end == null || start.pt == null || end.pt == null || start.pt.equals(end.pt)) {
			return null;
		}
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(start.pt);
		GeoPoint corner = new GeoPoint(start.pt.getLatitudeE6(), end.pt.getLongitudeE6());
		if (!corner.equals(start.pt) && !corner.equals(end.pt)) {
			points.add(corner);
		}
		points.add(end.pt);
		double distance = 0;
		for (int i = 1; i < points.size(); i++) {
			distance += DistanceUtil.getDistance(points.get(i - 1), points.get(i));
		}
		return new MKRoute(points, (int) Math.round(distance));
	}

	// 坐标写成地址
	private static String format(GeoPoint pt) {
		int lat = pt.getLatitudeE6(), lon = pt.getLongitudeE6();
		return String.format(java.util.Locale.US, "%s%.6f°，%s%.6f°", lat >= 0 ? "北纬" : "南纬", Math.abs(lat) / 1E6,
				lon >= 0 ? "东经" : "西经", Math.abs(lon) / 1E6);
	}
}
