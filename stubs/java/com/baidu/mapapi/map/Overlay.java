package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's Overlay: the common type of everything kept in MapView.getOverlays().
 */
public abstract class Overlay {
}
