package com.baidu.mapapi.search;

/**
 * Stand-in for the map SDK's MKWalkingRouteResult. The app only names it in MKSearchListener; this stand-in
 * never produces one (MKSearch offers no search that answers with it).
 */
public class MKWalkingRouteResult {
}
