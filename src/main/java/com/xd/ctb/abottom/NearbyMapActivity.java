/*
 * Shows nearby users as car markers on a Baidu map, together with a live my-location overlay. The
 * map first centres on the cached location. A single page-0 nearby query then fills a marker
 * overlay, and the camera zooms to fit every marker. Location callbacks from the base class keep
 * the my-location overlay current but move the camera only for the first fix. The map view and
 * MapManager are resumed, paused and destroyed along with the activity lifecycle.
 */
package com.xd.ctb.abottom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseLocationActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.NearbyUserData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.MapManager;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附近页面-地图
 */
public class NearbyMapActivity extends BaseLocationActivity {

    @ViewId(id = R.id.nearby_mapView)
    private MapView mapView;

    private int user_id;

    /**
     * Stays true until the first location fix, so only that fix recentres the map and later fixes
     * leave the user's panning alone.
     */
    private boolean isFirst = true;
    private MyLocationOverlay myLocationOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_map);

        initMapView();
        init();
    }

    private void initMapView() {
        MapController mapController = mapView.getController();
        MLocation mLocation = getMLocation();
        // GeoPoint takes integer microdegrees, and the cast truncates, so 39.9151234 degrees
        // becomes 39915123.
        GeoPoint geoPoint = new GeoPoint(
                (int) (mLocation.latitude * 1E6),
                (int) (mLocation.longitude * 1E6));
        mapController.setCenter(geoPoint);
        mapController.setZoom(15.0F);
        mapController.animateTo(geoPoint);

        // The overlay starts with an empty LocationData, which onReceiveLocation fills in as fixes
        // arrive.
        myLocationOverlay = new MyLocationOverlay(mapView);
        LocationData locationData = new LocationData();
        myLocationOverlay.setData(locationData);
        mapView.getOverlays().add(myLocationOverlay);
        mapView.refresh();
    }

    private void init() {
        AppContext appContext = (AppContext) getApplication();
        UserData userData = (UserData) appContext.get("userData");
        user_id = userData.getUser_id();

        getNearbyUser();
    }

    @Override
    protected void onResume() {
        // Location updates start before the map resumes, the reverse of the order onPause uses to
        // stop them.
        MapManager.getInstance().start();
        mapView.onResume();
        super.onResume();
    }

    private void getNearbyUser() {
        HashMap<String, Object> params = JsonUtils.getStatusMap(1059);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("user_id", user_id);

        MLocation mLocation = getMLocation();
        data.put("province", mLocation.province);
        data.put("city", mLocation.city);
        data.put("street", mLocation.street);
        data.put("latitude", mLocation.latitude);
        data.put("longitude", mLocation.longitude);

        // Always asks for the first page of 12, since the map has no paging.
        data.put("page_index", 0);
        data.put("page_size", 12);

        params.put("data", data);

        MHttpClient.getInstance().post(this, "/services/chat/queryUsersNearby", params, netHandler);
    }

    private final NetHandler netHandler = new NetHandler() {

        @Override
        public void onResult(int req_type, String data) {
            if (!isFinishing()) {
                ArrayList<NearbyUserData> nearbyUserDatas = JsonUtils.fromJson(data, new TypeToken<ArrayList<NearbyUserData>>() {
                }.getType());
                // An empty or unparsable reply leaves the map unchanged, with no marker overlay
                // added.
                if (nearbyUserDatas != null && nearbyUserDatas.size() != 0) {
                    showNearbyUserPoi(nearbyUserDatas);
                }
            }
        }
    };

    /**
     * 显示附近车友POI
     */
    private void showNearbyUserPoi(ArrayList<NearbyUserData> nearbyUserDatas) {
        if (nearbyUserDatas == null || nearbyUserDatas.isEmpty()) return;

        Drawable marker = getResources().getDrawable(R.drawable.marker_car);
        MyItemizedOverlay myItemizedOverlay = new MyItemizedOverlay(marker, mapView);

        // The overlay is attached and filled before the span and centre are read, so zoomToSpan
        // and animateTo frame every marker just added.
        mapView.getOverlays().add(myItemizedOverlay);
        myItemizedOverlay.addItem(nearbyUserDatas);
        mapView.refresh();

        MapController mapController = mapView.getController();
        mapController.zoomToSpan(myItemizedOverlay.getLatSpanE6(), myItemizedOverlay.getLonSpanE6());
        mapController.animateTo(myItemizedOverlay.getCenter());
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        super.onReceiveLocation(bdLocation);
        // Reuses the overlay's own LocationData, updates it from the fix and sets it back, so the
        // overlay redraws with the new position, accuracy radius and heading.
        LocationData locationData = myLocationOverlay.getMyLocation();
        locationData.accuracy = bdLocation.getRadius();
        locationData.direction = bdLocation.getDerect();
        locationData.latitude = bdLocation.getLatitude();
        locationData.longitude = bdLocation.getLongitude();
        locationData.satellitesNum = bdLocation.getSatelliteNumber();
        locationData.speed = bdLocation.getSpeed();
        myLocationOverlay.setData(locationData);
        mapView.refresh();

        if (isFirst) {
            isFirst = false;
            GeoPoint geoPoint = new GeoPoint(
                    (int) (bdLocation.getLatitude() * 1E6),
                    (int) (bdLocation.getLongitude() * 1E6));
            mapView.getController().animateTo(geoPoint);
        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        // Location updates stop while the screen is hidden, and onResume starts them again.
        MapManager.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.destroy();
        super.onDestroy();
    }

    private class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

        /**
         * Kept in the same order as the overlay items, so a tap index from onTap maps straight
         * back to the user its marker was built from.
         */
        private ArrayList<NearbyUserData> nearbyUserDatas;

        public MyItemizedOverlay(Drawable drawable, MapView mapView) {
            super(drawable, mapView);
        }

        public void addItem(ArrayList<NearbyUserData> nearbyUserDatas) {
            this.nearbyUserDatas = nearbyUserDatas;
            ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
            // One marker per user, titled with the nickname and carrying the elapsed time as its
            // snippet.
            for (NearbyUserData nearbyUserData : nearbyUserDatas) {
                GeoPoint geoPoint = new GeoPoint(
                        (int) (nearbyUserData.getLatitude() * 1E6),
                        (int) (nearbyUserData.getLongitude() * 1E6));
                OverlayItem overlayItem = new OverlayItem(
                        geoPoint, nearbyUserData.getNick_name(), nearbyUserData.getElapse_time());
                items.add(overlayItem);
            }
            addItem(items);
        }

        @Override
        protected boolean onTap(int index) {
            NearbyUserData nearbyUserData = nearbyUserDatas.get(index);
            // The toast shows the nickname and elapsed time with a suffix, and the tap is then
            // still handed to the base overlay.
            Toast.makeText(NearbyMapActivity.this,
                    nearbyUserData.getNick_name() + " , " + nearbyUserData.getElapse_time() + "前", Toast.LENGTH_SHORT).show();
            return super.onTap(index);
        }
    }
}
