package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's ItemizedOverlay: keeps its items in insertion order. A tap on the
 * map near an item (MapView touch), or tap(index), calls onTap(index).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(List<Item> list) {
		items.addAll(list);
	}

	public void removeAll() {
		items.clear();
	}

	public int size() {
		return items.size();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	// 第index项显示的图标：自己的图标，否则默认图标
	public Drawable getMarker(int index) {
		Drawable marker = items.get(index).getMarker();
		return marker != null ? marker : defaultMarker;
	}

	public int getLatSpanE6() {
		int[] b = bounds();
		return b == null ? 0 : b[1] - b[0];
	}

	public int getLonSpanE6() {
		int[] b = bounds();
		return b == null ? 0 : b[3] - b[2];
	}

	// 所有项外框的中心，没有项时为null
	public GeoPoint getCenter() {
		int[] b = bounds();
		if (b == null) {
			return null;
		}
		return new GeoPoint((int) (((long) b[0] + b[1]) / 2), (int) (((long) b[2] + b[3]) / 2));
	}

	// 外框：{最小纬度, 最大纬度, 最小经度, 最大经度}
	private int[] bounds() {
		if (items.isEmpty()) {
			return null;
		}
		int[] b = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE };
		for (Item item : items) {
			GeoPoint p = item.getPoint();
			b[0] = Math.min(b[0], p.getLatitudeE6());
			b[1] = Math.max(b[1], p.getLatitudeE6());
			b[2] = Math.min(b[2], p.getLongitudeE6());
			b[3] = Math.max(b[3], p.getLongitudeE6());
		}
		return b;
	}

	/**
	 * 点击第index项，交给onTap处理
	 */
	public boolean tap(int index) {
		if (index < 0 || index >= items.size()) {
			return false;
		}
		return onTap(index);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
