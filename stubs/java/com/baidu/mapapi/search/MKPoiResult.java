package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the map SDK's MKPoiResult: the places of one POI search.
 */
public class MKPoiResult {

	private final ArrayList<MKPoiInfo> allPoi;

	MKPoiResult(ArrayList<MKPoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return allPoi;
	}
}
