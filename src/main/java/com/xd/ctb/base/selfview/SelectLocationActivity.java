/*
 * Lets the user pick a place by panning the map under a fixed centre marker. onCreate centres the
 * map on getMLocation at zoom 18, adds an initially empty my-location overlay and sets up
 * MKSearch. onReceiveLocation updates the overlay, and the first fix also pans the map and shows
 * the address popup. Touch down hides the popup; touch up bounces the marker and shows the popup
 * again, starting a reverse geocode of the map centre that MySearchListener writes into the popup
 * and addressString. The OK action returns that address with the centre's coordinates.
 */
package com.xd.ctb.base.selfview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseLocationActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.net.MapManager;

public class SelectLocationActivity extends BaseLocationActivity implements
		View.OnTouchListener {
	@ViewId(id = R.id.select_location_bmapsView)
	private MapView mapView;
	@ViewId(id = R.id.select_location_marker)
	private ImageView marker;
	private MKSearch mkSearch;
	private MyLocationOverlay myLocationOverlay;
	private PopupWindow popupWindow;
	private TextView markerAddress;
	/**
	 * Returned by okAction. It starts as "unknown address" and changes only when a geocode result
	 * arrives while the popup is showing, so it holds the last result received.
	 */
	private String addressString = "未知地址";
	/**
	 * Lets only the first location fix move the map and open the popup; later fixes move just the
	 * location dot.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);
		initMapView();
		initMKSearch();
	}

	private void initMapView() {
		// 设置可触控
		mapView.setOnTouchListener(this);
		// 显示缩放控件
		mapView.setBuiltInZoomControls(true);
		// 获取控制器
		MapController mapController = mapView.getController();
		// 获取中心点
		MLocation mLocation = getMLocation();
		// GeoPoint takes integer microdegrees, e.g. latitude 39.915 becomes 39915000.
		GeoPoint geoPoint = new GeoPoint((int) (mLocation.latitude * 1E6),
				(int) (mLocation.longitude * 1E6));
		// 移动中心点到指定位置，即指定的经纬度
		mapController.setCenter(geoPoint);
		mapController.setZoom(18F);
		mapController.animateTo(geoPoint);
		// 设置系统位置浮动层
		myLocationOverlay = new MyLocationOverlay(mapView);
		// 设置当前位置
		LocationData locationData = new LocationData();
		// The overlay starts with empty data, which onReceiveLocation fills in.
		myLocationOverlay.setData(locationData);
		mapView.getOverlays().add(myLocationOverlay);
		// 刷新地图
		mapView.refresh();
	}

	private void initMKSearch() {
		mkSearch = new MKSearch();
		// Search results are delivered to MySearchListener, and the MapManager singleton is passed
		// as the manager.
		mkSearch.init(MapManager.getInstance(), new MySearchListener());
	}

	@Override
	protected void onResume() {
		// The manager is started before the map view resumes; onPause stops them in reverse order.
		MapManager.getInstance().start();
		mapView.onResume();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.select_location, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_ok:
			okAction();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void okAction() {
		GeoPoint geoPoint = mapView.getMapCenter();
		Intent intent = new Intent();
		intent.putExtra("location", addressString);
		// Dividing the E6 integers by 1E6 returns the centre as double degrees.
		intent.putExtra("latitude", geoPoint.getLatitudeE6() / 1E6);
		intent.putExtra("longitude", geoPoint.getLongitudeE6() / 1E6);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		// 设置当前位置
		LocationData locationData = myLocationOverlay.getMyLocation();
		locationData.accuracy = location.getRadius();
		locationData.direction = location.getDerect();
		locationData.latitude = location.getLatitude();
		locationData.longitude = location.getLongitude();
		locationData.satellitesNum = location.getSatelliteNumber();
		locationData.speed = location.getSpeed();

		myLocationOverlay.setData(locationData);
		mapView.refresh();
		if (isFirst) {
			// 如果是刚开始启动的，那么启动地图浮层，并且显示地址。
			isFirst = false;
			// The fix is converted to microdegrees the same way as the initial centre.
			GeoPoint geoPoint = new GeoPoint(
					(int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			MapController mapController = mapView.getController();
			mapController.animateTo(geoPoint);
			showPopupWindow(true);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 按下时，移除地址浮动层
			showPopupWindow(false);
			break;
		case MotionEvent.ACTION_UP:
			// 抬起时，Marker上下跳动，并且显示地址浮动层
			startAnimation();
			showPopupWindow(true);
			break;
		default:
			break;
		}
		// Returning false lets the MapView handle the same touch, so panning and zooming still
		// work.
		return false;
	}

	private void startAnimation() {
		// The marker rises 36 px in 250 ms, decelerating. When that ends, a second animation drops
		// it back in 200 ms, accelerating; fillAfter holds each end position so there is no jump
		// between the two.
		final int dis = 36;
		Animation animationUp = new TranslateAnimation(0F, 0F, 0F, -dis);
		animationUp.setDuration(250);
		animationUp.setFillAfter(true);
		animationUp.setInterpolator(new DecelerateInterpolator());
		animationUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TranslateAnimation animationDown = new TranslateAnimation(0F,
						0F, -dis, 0F);
				animationDown.setDuration(200);
				animationDown.setFillAfter(true);
				animationDown.setInterpolator(new AccelerateInterpolator());
				marker.startAnimation(animationDown);
			}
		});
		marker.startAnimation(animationUp);
	}

	private void showPopupWindow(boolean isShow) {
		if (isShow) {
			// The popup is created once and reused, and markerAddress is set only here.
			// onGetAddrResult therefore checks popupWindow before touching it.
			if (popupWindow == null) {
				View markerView = LayoutInflater.from(this).inflate(
						R.layout.pop_select_location, null);
				markerAddress = (TextView) markerView
						.findViewById(R.id.popupwindow_select_location_address);
				popupWindow = new PopupWindow(markerView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						false);
				popupWindow.setOutsideTouchable(true);
			}
			// 获取地图中心点的地址
			GeoPoint geoPoint = mapView.getMapCenter();
			// A zero return code shows the in-progress text and waits for onGetAddrResult. Any
			// other code shows the unknown-address text at once and leaves addressString
			// unchanged.
			int rcode = mkSearch.reverseGeocode(geoPoint);
			if (rcode == 0) {
				markerAddress.setText("解析中...");
			} else {
				markerAddress.setText("未知解析地址");
			}
			// Gravity.CENTER places the popup relative to the marker's window, 48 px above its
			// centre; the marker view supplies only the window token.
			popupWindow.showAtLocation(marker, Gravity.CENTER, 0, -48);
		} else {
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		MapManager.getInstance().stop();
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		// Dismisses a showing popup as the activity finishes and drops the reference.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	private class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// A null result is ignored, and iError is never examined.
			if (result == null)
				return;

			// Results that arrive after the popup was hidden are dropped, leaving addressString as
			// it was.
			if (popupWindow != null && popupWindow.isShowing()) {
				addressString = result.strAddr;
				markerAddress.setText("[位置]\n" + result.strAddr);
			}
		}

		/**
		 * Only reverse geocoding is requested here, so the remaining callbacks are left empty.
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
	}
}
