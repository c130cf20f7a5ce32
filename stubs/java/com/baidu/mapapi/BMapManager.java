package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's engine manager (BMapManager). There is no engine here: searches
 * and the map view work offline, so starting and stopping it always succeed.
 */
public class BMapManager {

	// 离线替身，引擎不需要上下文
	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
