package com.baidu.mapapi.search;

/**
 * Stand-in for the map SDK's MKAddrInfo: the answer of a reverse geocode.
 */
public class MKAddrInfo {

	public String strAddr;
}
