package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the map SDK's MKPlanNode: one end of a route search, given as a point.
 */
public class MKPlanNode {

	public GeoPoint pt;
}
