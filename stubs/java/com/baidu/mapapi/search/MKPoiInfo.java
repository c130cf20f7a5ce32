package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the map SDK's MKPoiInfo: one place found by a POI search.
 */
public class MKPoiInfo {

	public GeoPoint pt;
	public String name;
	public String address;
}
