package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's MapView. It renders nothing but a plain background; it keeps the
 * state callers read back: centre and zoom (through its MapController), the overlays list and
 * the traffic flag. A drag pans the centre; a tap (no drag) near an ItemizedOverlay item calls
 * that overlay's onTap(index).
 * Screen mapping: the centre sits mid-view, one pixel is 360/(256*2^zoom) degrees of longitude,
 * and the same distance north-south.
 */
public class MapView extends View {

	// 底色
	private static final int BACKGROUND = Color.rgb(0xEE, 0xEB, 0xE3);
	// 点击命中半径(dp)
	private static final int HIT_DP = 24;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean traffic;
	private float downX, downY, lastX, lastY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(BACKGROUND);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	// 重绘
	public void refresh() {
		invalidate();
	}

	public void setTraffic(boolean traffic) {
		this.traffic = traffic;
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	// 没有画出来的缩放按钮
	public void setBuiltInZoomControls(boolean on) {
	}

	// 没有渲染线程，暂停和恢复无事可做
	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			pan(x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			if (event.getAction() == MotionEvent.ACTION_UP
					&& Math.hypot(x - downX, y - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				tapAt(x, y);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	// 拖动：地图跟着手指走，中心反向移动
	private void pan(float dx, float dy) {
		if (dx == 0 && dy == 0) {
			return;
		}
		GeoPoint c = controller.center;
		double dpp = degreesPerPixel();
		double lat = c.getLatitudeE6() / 1E6 + dy * dpp * Math.cos(Math.toRadians(c.getLatitudeE6() / 1E6));
		double lon = c.getLongitudeE6() / 1E6 - dx * dpp;
		lat = Math.max(-85, Math.min(85, lat));
		lon = ((lon + 540) % 360) - 180;
		controller.center = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		invalidate();
	}

	// 点击：找最上层覆盖物中离点击处最近的项
	private void tapAt(float x, float y) {
		double hit = HIT_DP * getResources().getDisplayMetrics().density;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof ItemizedOverlay)) {
				continue;
			}
			ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) overlays.get(i);
			int best = -1;
			double bestDistance = hit;
			for (int j = 0; j < overlay.size(); j++) {
				float[] p = toPixels(overlay.getItem(j).getPoint());
				double d = Math.hypot(p[0] - x, p[1] - y);
				if (d <= bestDistance) {
					best = j;
					bestDistance = d;
				}
			}
			if (best >= 0) {
				overlay.tap(best);
				return;
			}
		}
	}

	/**
	 * 坐标在本视图中的像素位置
	 */
	private float[] toPixels(GeoPoint point) {
		GeoPoint c = controller.center;
		double dpp = degreesPerPixel();
		double cos = Math.cos(Math.toRadians(c.getLatitudeE6() / 1E6));
		float x = (float) (viewWidth() / 2.0 + (point.getLongitudeE6() - c.getLongitudeE6()) / 1E6 / dpp);
		float y = (float) (viewHeight() / 2.0 - (point.getLatitudeE6() - c.getLatitudeE6()) / 1E6 / (dpp * cos));
		return new float[] { x, y };
	}

	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, controller.zoom));
	}

	// 未布局时按屏幕大小算
	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}
}
