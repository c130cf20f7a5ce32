/*
 * Draws a driving route on a Baidu map from the location returned by getMLocation to a point
 * passed in the launching Intent. onCreate builds the map view, then the search object, then
 * starts the search, and this order matters because init uses mkSearch and the route needs
 * mapView. The route comes back through the inner listener, which draws it as an overlay on the
 * shared mapView. Location updates from the base class move the my-location marker and, on the
 * first fix only, pan the map. The map service runs between onResume and onPause.
 */
package com.xd.ctb.aiwant;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.xd.ctb.base.BaseLocationActivity;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.net.MapManager;

public class ShowRouteActivity extends BaseLocationActivity {

	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;

	private MKSearch mkSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMapView();
		initMKSearch();
		init();
	}

	private void initMapView() {
		mapView = new MapView(this);
		setContentView(mapView);
		MapController mapController = mapView.getController();
		MLocation mLocation = getMLocation();
		// GeoPoint takes integer microdegrees, so degrees are multiplied by 1e6 and truncated by
		// the cast: a latitude of 30.5 becomes 30500000.
		GeoPoint point = new GeoPoint((int) (mLocation.latitude * 1e6),
				(int) (mLocation.longitude * 1e6));
		mapController.setCenter(point);
		mapController.setZoom(16);

		mapController.animateTo(point);

		myLocationOverlay = new MyLocationOverlay(mapView);
		// The overlay starts with an empty LocationData; onReceiveLocation later reads it back
		// with getMyLocation, fills in the fix and sets it again.
		LocationData data = new LocationData();
		myLocationOverlay.setData(data);
		mapView.getOverlays().add(myLocationOverlay);
		mapView.refresh();
	}

	private void initMKSearch() {
		mkSearch = new MKSearch();
		// Registers the listener that receives the driving result; this must run before init,
		// which calls drivingSearch on mkSearch and would otherwise hit a null field.
		mkSearch.init(MapManager.getInstance(), new MyMKSearchListener());
	}

	private void init() {
		Intent intent = getIntent();
		// Missing extras default to 0.0, so without them the destination becomes latitude 0,
		// longitude 0.
		double latitude = intent.getDoubleExtra("latitude", 0.0);
		double longitude = intent.getDoubleExtra("longitude", 0.0);

		MLocation mLocation = getMLocation();
		GeoPoint startGeoPoint = new GeoPoint((int) (mLocation.latitude * 1e6),
				(int) (mLocation.longitude * 1e6));
		MKPlanNode start = new MKPlanNode();
		start.pt = startGeoPoint;

		GeoPoint endGeoPoint = new GeoPoint((int) (latitude * 1e6),
				(int) (longitude * 1e6));
		MKPlanNode end = new MKPlanNode();
		end.pt = endGeoPoint;

		// The city arguments are null, so start and end are given only by their points; the route
		// is not returned here but arrives later in MyMKSearchListener.onGetDrivingRouteResult.
		mkSearch.drivingSearch(null, start, null, end);
		Toast.makeText(this, "显示路线......", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cleared on the first location fix, so only that fix recentres the map; later fixes only move
	 * the marker.
	 */
	private boolean isFirst = true;

	@Override
	protected void onResume() {
		// Starts the map service before resuming the view; onPause undoes these in reverse order,
		// pausing the view before stopping the service.
		MapManager.getInstance().start();
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		super.onReceiveLocation(bdLocation);
		LocationData data = myLocationOverlay.getMyLocation();
		data.accuracy = bdLocation.getRadius();
		data.direction = bdLocation.getDerect();
		data.latitude = bdLocation.getLatitude();
		data.longitude = bdLocation.getLongitude();
		data.satellitesNum = bdLocation.getSatelliteNumber();
		data.speed = bdLocation.getSpeed();
		myLocationOverlay.setData(data);
		mapView.refresh();

		// 如果是第一次定位,将中心点移到当前位置
		if (isFirst) {
			isFirst = false;
			GeoPoint geoPoint = new GeoPoint(
					(int) (bdLocation.getLatitude() * 1e6),
					(int) (bdLocation.getLongitude() * 1e6));
			mapView.getController().animateTo(geoPoint);
		}

	}

	@Override
	protected void onPause() {
		mapView.onPause();
		MapManager.getInstance().stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	private class MyMKSearchListener implements MKSearchListener {

		/**
		 * Keeps the route currently drawn so that a new result can remove it first, leaving at
		 * most one route overlay on the map.
		 */
		private RouteOverlay routeOverlay;

		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int error) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult busLineResult,
				int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
			// Drops results that arrive while the activity is finishing, so no toast or overlay is
			// added to a closing screen.
			if (isFinishing()) {
				return;
			}
			// 100: no route found
			if (iError == 100) {
				Toast.makeText(ShowRouteActivity.this, "抱歉，未找到路线",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Any other error code, or a null result with code 0, falls through to the generic
			// error toast.
			if (iError == 0 && result != null) {
				mapView.getOverlays().remove(routeOverlay);

				routeOverlay = new RouteOverlay(ShowRouteActivity.this, mapView);
				// Only the first route of the first plan is drawn; any other plans or routes in
				// the result are ignored.
				MKRoute route = result.getPlan(0).getRoute(0);
				routeOverlay.setData(route);
				mapView.getOverlays().add(routeOverlay);
				mapView.refresh();

			} else {
				Toast.makeText(ShowRouteActivity.this, "路线搜索出错啦..",
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult suggestionResult,
				int error) {

		}

		@Override
		public void onGetTransitRouteResult(
				MKTransitRouteResult transitRouteResult, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(
				MKWalkingRouteResult walkingRouteResult, int error) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult shareUrlResult,
				int type, int error) {

		}
	}

}
