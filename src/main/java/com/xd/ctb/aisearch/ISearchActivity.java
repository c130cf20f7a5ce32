/*
 * Shows a map centred on the user's stored location and searches nearby petrol stations or car
 * parks, chosen by a radio group, putting a tappable marker on each result. Search results arrive
 * asynchronously in MyMKSearchListener, which keeps one POI overlay and one route overlay and
 * replaces their contents on each new result. Tapping a marker opens MKPoiInfoDialog, and its
 * route button starts a driving search from the stored location to that marker. Location fixes
 * from the base class update the my-location overlay, and the map service is started and stopped
 * with the activity's resume and pause.
 */
package com.xd.ctb.aisearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseLocationActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MapManager;

import java.util.ArrayList;

public class ISearchActivity extends BaseLocationActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewId(id = R.id.isearch_mapView)
    private MapView mapView;
    @ViewId(id = R.id.isearch_radioGroup)
    private RadioGroup radioGroup;
    private MyLocationOverlay myLocationOverlay;
    private MKSearch mkSearch;
    /**
     * Cleared on the first location fix, so the map animates to the user only once and later fixes
     * do not pull the view back while the user browses.
     */
    private boolean isFirst = true;
    /**
     * Held so the route listener can read the tapped point and dismiss the dialog; it is replaced
     * on every marker tap.
     */
    private MKPoiInfoDialog mkPoiInfoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_search);

        // Order matters: init starts the first search, so mkSearch must already exist, and the map
        // must be set up before results are drawn on it.
        initMapView();
        initMKSearch();
        init();
    }

    private void initMapView() {
        // 获得控制器
        MapController mapController = mapView.getController();
        // 设置中心点
        MLocation mLocation = getMLocation();
        // GeoPoint takes integer microdegrees, so latitude 39.915 becomes 39915000; the cast
        // truncates any remainder.
        GeoPoint point = new GeoPoint((int) (mLocation.latitude * 1e6), (int) (mLocation.longitude * 1e6));
        mapController.setCenter(point);
        // 设置级别
        mapController.setZoom(15);
        // 动起来
        mapController.animateTo(point);

        // 覆盖物
        myLocationOverlay = new MyLocationOverlay(mapView);
        // Starts empty; onReceiveLocation fills it in on each fix.
        LocationData data = new LocationData();
        myLocationOverlay.setData(data);
        // 覆盖物
        mapView.getOverlays().add(myLocationOverlay);
        mapView.refresh();
        // 显示交通路况
        mapView.setTraffic(true);
    }

    private void initMKSearch() {
        // 搜索
        mkSearch = new MKSearch();
        // Results of every search started on mkSearch come back through this one listener.
        mkSearch.init(MapManager.getInstance(), new MyMKSearchListener());// 初始化搜索
    }

    private void init() {
        // Radio监听器
        radioGroup.setOnCheckedChangeListener(this);
        // 默认
        searchPoi("加油站");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_triffic: {
                // The title is set after the toggle, so it names the new state: a map that had
                // traffic on turns it off and reads 路况关.
                boolean isTraffic = mapView.isTraffic();
                if (isTraffic) {
                    mapView.setTraffic(false);
                    item.setTitle("路况关");
                } else {
                    mapView.setTraffic(true);
                    item.setTitle("路况开");
                }
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The map service is started before the view resumes, and onPause stops it only after the
        // view pauses, in the reverse order.
        MapManager.getInstance().start();
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        super.onReceiveLocation(bdLocation);
        // Reuses the overlay's current data object and overwrites each of its fields from the fix
        // before setting it back.
        LocationData data = myLocationOverlay.getMyLocation();
        data.accuracy = bdLocation.getRadius();
        data.direction = bdLocation.getDerect();
        data.latitude = bdLocation.getLatitude();
        data.longitude = bdLocation.getLongitude();
        data.satellitesNum = bdLocation.getSatelliteNumber();
        data.speed = bdLocation.getSpeed();
        myLocationOverlay.setData(data);
        // 显示你所在的位置
        mapView.refresh();

        if (isFirst) {
            isFirst = false;
            GeoPoint geoPoint = new GeoPoint((int) (bdLocation.getLatitude() * 1E6), (int) (bdLocation.getLongitude() * 1E6));
            mapView.getController().animateTo(geoPoint);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id is ignored, so only these two radio buttons start a search.
        switch (checkedId) {
            case R.id.isearch_radio0:
                searchPoi("加油站");
                break;
            case R.id.isearch_radio1:
                searchPoi("停车场");
                break;
        }
    }

    private void searchPoi(String name) {
        MLocation mLocation = getMLocation();
        GeoPoint geoPoint = new GeoPoint((int) (mLocation.latitude * 1e6), (int) (mLocation.longitude * 1e6));
        // Searches by keyword within radius 5000 of the stored location; the result comes later in
        // onGetPoiResult, so the toast only announces the request.
        mkSearch.poiSearchNearBy(name, geoPoint, 5000);
        showToast("显示" + name + "...");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.isearch_button_triffic:
                // A userData entry in the application context counts as being logged in; without
                // it the traffic screen is not opened.
                UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
                if (userData == null) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, TrafficActivity.class));
                }
                break;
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

    // 展示Poi的详细信息
    private void showOverlayItemDialog(OverlayItem overlayItem) {
        // A new dialog is made for each tap and stored in the field, which the shared
        // onClickListener reads later.
        mkPoiInfoDialog = new MKPoiInfoDialog(this, overlayItem, onClickListener);
        mkPoiInfoDialog.show();
    }

    // 展示路线
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click closes the dialog; the route button searches first, while the stored
            // dialog is still reachable for its point.
            switch (v.getId()) {
                case R.id.mkpoiinfo_button_route: {
                    searchRoute();
                }
                break;
            }
            mkPoiInfoDialog.dismiss();
        }

        // 搜索路径
        private void searchRoute() {
            // 开始点
            MLocation mLocation = getMLocation();
            // The start is the stored location, not the live overlay data, converted to
            // microdegrees as elsewhere.
            GeoPoint startGeoPoint = new GeoPoint((int) (mLocation.latitude * 1e6), (int) (mLocation.longitude * 1e6));
            MKPlanNode startNode = new MKPlanNode();
            startNode.pt = startGeoPoint;
            // 结束点
            GeoPoint endGeoPoint = mkPoiInfoDialog.getOverlayItemPoint();
            MKPlanNode endNode = new MKPlanNode();
            endNode.pt = endGeoPoint;
            // Only the two points are given, with the city arguments left null; the result arrives
            // in onGetDrivingRouteResult.
            mkSearch.drivingSearch(null, startNode, null, endNode);

            showToast("显示线路...");
        }
    };

    private void showToast(String text) {
        Toast.makeText(ISearchActivity.this, "" + text, Toast.LENGTH_SHORT).show();
    }


    /**
     * 覆盖物
     */
    private class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

        /**
         * Both markers are loaded once per overlay instance and shared by all of its items.
         */
        private final Drawable tingDrawable = getResources().getDrawable(R.drawable.marker_ting);
        private final Drawable youDrawable = getResources().getDrawable(R.drawable.marker_you);

        public MyItemizedOverlay(Drawable drawable, MapView mapView) {
            super(drawable, mapView);
        }

        private void addItem(ArrayList<MKPoiInfo> allPoi) {
            ArrayList<OverlayItem> overlayItems = new ArrayList<>();
            for (MKPoiInfo info : allPoi) {
                OverlayItem overlayItem = new OverlayItem(info.pt, info.name, info.address);
                // Any name containing 停车 gets the car-park marker; every other result, whatever it
                // is, gets the petrol-station marker.
                if (info.name.indexOf("停车") != -1) {
                    overlayItem.setMarker(tingDrawable); // 停车场
                } else {
                    overlayItem.setMarker(youDrawable); // 加油站
                }
                overlayItems.add(overlayItem);
            }

            addItem(overlayItems);
        }

        @Override
        protected boolean onTap(int index) {
            // Opens the dialog, then centres the map on the tapped item; the base onTap result is
            // returned unchanged.
            OverlayItem overlayItem = getItem(index);
            showOverlayItemDialog(overlayItem);
            mapView.getController().animateTo(overlayItem.getPoint());
            return super.onTap(index);
        }
    }

    /**
     * 地图搜索监听器
     */
    private class MyMKSearchListener implements MKSearchListener {

        private MyItemizedOverlay overlay;
        private RouteOverlay routeOverlay; // 路线覆盖物

        @Override
        public void onGetAddrResult(MKAddrInfo res, int iError) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult res, int iError) {
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult mkDrivingRouteResult, int iError) {
            // Results can arrive after the activity has begun finishing; they are dropped then, so
            // no toast or overlay touches a closing screen.
            if (isFinishing()) {
                return;
            }
            // Code 100 is shown as no route found, and any other nonzero code or a null result as
            // a search error.
            if (iError == 100) {
                Toast.makeText(ISearchActivity.this, "抱歉，未找到路线", Toast.LENGTH_LONG).show();
                return;
            }
            if (iError != 0 || mkDrivingRouteResult == null) {
                Toast.makeText(ISearchActivity.this, "路线搜索出错啦..", Toast.LENGTH_LONG).show();
                return;
            }

            // 移除
            mapView.getOverlays().remove(routeOverlay);
            routeOverlay = new RouteOverlay(ISearchActivity.this, mapView);
            // 此处仅展示一个方案作为示例
            MKRoute route = mkDrivingRouteResult.getPlan(0).getRoute(0);
            routeOverlay.setData(route);
            mapView.getOverlays().add(routeOverlay);
            mapView.refresh();
        }

        @Override
        public void onGetPoiDetailSearchResult(int type, int iError) {
        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int iError) {
            // 错误号可参考MKEvent中的定义
            if (isFinishing()) {
                return;
            }
            // Same handling as for routes: 100 means nothing found, and any other nonzero code or
            // a null result is an error.
            if (iError == 100) {
                Toast.makeText(ISearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            if (iError != 0 || res == null) {
                Toast.makeText(ISearchActivity.this, "搜索出错啦..", Toast.LENGTH_LONG).show();
                return;
            }
            // The POI overlay is created and attached once, on the first successful result, and
            // reused after that.
            if (overlay == null) {
                Drawable marker = getResources().getDrawable(R.drawable.marker_default);
                overlay = new MyItemizedOverlay(marker, mapView);
                mapView.getOverlays().add(overlay);
            }
            // 先清除掉所有的覆盖物、之后再进行添加
            overlay.removeAll();
            // 将搜索到的内容添加到覆盖物中
            overlay.addItem(res.getAllPoi());
            // 刷新
            mapView.refresh();
            // Span and centre come from the items just added, so the view fits all results; for
            // example, results spread over 0.02 degrees of latitude give a span of 20000.
            MapController mapController = mapView.getController();
            // 设置地图的范围
            mapController.zoomToSpan(overlay.getLatSpanE6(), overlay.getLonSpanE6());
            // 设置中心点
            mapController.animateTo(overlay.getCenter());
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int iError) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int iError) {
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult res, int type, int iError) {
        }

    }

}
