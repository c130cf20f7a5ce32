/*
 * Lazily creates a single BMapManager from AppContext.context. destroy drops the static reference,
 * so a later getInstance call creates a fresh engine.
 */
package com.xd.ctb.net;

import com.baidu.mapapi.BMapManager;
import com.xd.ctb.AppContext;

/**
 * 地图引擎管理
 * 1.第一次用到时用AppContext.context创建
 * 2.地图页面onResume时start，onPause时stop，退出时destroy
 */
public class MapManager extends BMapManager {
	private static MapManager mapManager;
	
	private MapManager() {
		super(AppContext.context);
	}
	
	public static MapManager getInstance() {
		if (mapManager == null) {
			mapManager = new MapManager();
		}
		return mapManager;
	}
	
	/**
	 * 销毁，下次getInstance重新创建
	 */
	@Override
	public void destroy() {
		super.destroy();
		mapManager = null;
	}
}
