package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's engine manager (BMapManager). There is no engine here: searches
 * and the map view work offline, so it only keeps whether the engine is started.
 */
public class BMapManager {

	private boolean started;

	// 离线替身，引擎不需要上下文
	public BMapManager(Context context) {
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
