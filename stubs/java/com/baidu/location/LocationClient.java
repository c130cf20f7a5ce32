package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the location SDK's LocationClient (the device's position source).
 *
 * The position comes from JVM system properties, read when a fix is delivered:
 *   ctb.latitude, ctb.longitude  degrees (both needed; without them no fix is reported)
 *   ctb.province, ctb.city, ctb.district, ctb.street  address parts (optional), joined in that
 *                 order into the full address
 * After start() one fix is posted to the main thread and handed to every registered listener;
 * stop() drops a fix not yet delivered.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = readLocation();
			// With either coordinate property missing, no listener is called at all. The real
			// client still calls onReceiveLocation on failure, with an error location type.
			if (!started || location == null) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	// 位置来自系统属性，不需要设备上下文
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 开始定位，在主线程上报一次位置
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	// 从系统属性读取位置，没有经纬度则无定位结果
	private static BDLocation readLocation() {
		String lat = System.getProperty("ctb.latitude");
		String lon = System.getProperty("ctb.longitude");
		if (lat == null || lon == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(lat.trim()));
		location.setLongitude(Double.parseDouble(lon.trim()));
		location.setProvince(System.getProperty("ctb.province"));
		location.setCity(System.getProperty("ctb.city"));
		location.setDistrict(System.getProperty("ctb.district"));
		location.setStreet(System.getProperty("ctb.street"));
		StringBuilder addr = new StringBuilder();
		for (String part : new String[] { location.getProvince(), location.getCity(),
				location.getDistrict(), location.getStreet() }) {
			if (part != null) {
				addr.append(part);
			}
		}
		location.setAddrStr(addr.length() == 0 ? null : addr.toString());
		return location;
	}
}
