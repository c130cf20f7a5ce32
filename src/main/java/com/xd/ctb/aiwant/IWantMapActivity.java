/*
 * Map screen that searches nearby businesses for one of four service categories and shows them as
 * markers. On create it centers on the stored location and adds a my-location overlay. The first
 * location fix moves the camera there and runs the index-0 search, and each radio change sets
 * current_type and searches again. netHandler parses the geosearch JSON and rebuilds the single
 * MyItemizedOverlay, which picks marker icons from current_type and opens a business dialog for
 * the first result and for each tapped marker. current_type also selects the options menu and is
 * passed to the chat and reservation screens; the list action hands the last results to
 * IWantListActivity.
 */
package com.xd.ctb.aiwant;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseLocationActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.BusinessPoiData;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.MapManager;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;

import me.maxmal.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IWantMapActivity extends BaseLocationActivity implements RadioGroup.OnCheckedChangeListener {
	
	@ViewId(id = R.id.iwant_mapView)
	private MapView mapView;
	
	private MyLocationOverlay myLocationOverlay;
	private MyItemizedOverlay overlay;
	/**
	 * This stays true until the first location callback, which is the only place that clears it
	 * and runs the initial search.
	 */
	private boolean isFirst = true;
	
	/**
	 * Service category 1 to 4 in radio-button order, matching the filters wash_cosmetology,
	 * maintenance, Refit and chauffeur_drive. The index passed to getBusinessPoi is this value
	 * minus one.
	 */
	private int current_type;
	
	private final JsonHttpResponseHandler netHandler = new JsonHttpResponseHandler() {
		
		private LoadingDialog loadingDialog;

		@Override
		public void onStart() {
			super.onStart();
			
			loadingDialog = new LoadingDialog(AppContext.context);
			loadingDialog.show();
		}
		
		@Override
		public void onSuccess(JSONObject result) {
			super.onSuccess(result);
			
			// A reply that arrives after the activity began finishing is ignored, so no toast or
			// overlay work runs on a closing screen.
			if (IWantMapActivity.this.isFinishing()) {
				return;
			}
			try {
				int status = result.getInt("status");
				// Any non-zero status shows an error toast and leaves the current markers
				// untouched.
				if (status != 0) {
					Toast.makeText(IWantMapActivity.this, "搜索出错啦..", Toast.LENGTH_LONG).show();
					
				} else {
					int size = result.getInt("size");	
					
					// An empty result still reaches refreshUI, which clears the old markers, so
					// switching to a category with no hits empties the map.
					if (size == 0) {
						 Toast.makeText(IWantMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					}
					
					JSONArray contents = result.getJSONArray("contents");
					
					refreshUI(contents);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		private void refreshUI(JSONArray array) {
			
			
			// The contents array is turned back into a string and parsed by Gson into
			// BusinessPoiData objects.
			ArrayList<BusinessPoiData> list = JsonUtils.fromJson(array.toString(), new TypeToken<ArrayList<BusinessPoiData>>() {}.getType());
			
			// The overlay is created and attached only once; later searches reuse it and replace
			// its items.
			if (overlay == null) {
				Drawable mark = getResources().getDrawable(R.drawable.marker_default);
				overlay = new MyItemizedOverlay(mark, mapView);
				mapView.getOverlays().add(overlay);
			}
			
			overlay.removeAll();
			overlay.addItem(list);
			mapView.refresh();
			
			MapController controller = mapView.getController();
			// After the items are added, the camera zooms to fit their latitude and longitude span
			// and then moves to their center.
			controller.zoomToSpan(overlay.getLatSpanE6(), overlay.getLonSpanE6());
			controller.animateTo(overlay.getCenter());
			
		}
		
		@Override
		public void onFailure(Throwable throwable, String error) {
			super.onFailure(throwable, error);
			
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		
		
	};
	
	/**
	 * Holds one marker per BusinessPoiData, in the same order as businessPoiDatas, so the item
	 * index passed to onTap is also an index into that list.
	 */
	private class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		
		private final Drawable xiDrawable;
		private final Drawable xiuDrawable;
		private final Drawable shiDrawable;
		private final Drawable carDrawable;
		private final Drawable ctbDrawable;
		
		/**
		 * Results of the last search, also passed to the list screen. It stays null until the
		 * first successful search.
		 */
		private ArrayList<BusinessPoiData> businessPoiDatas;

		public MyItemizedOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
			Resources res = getResources();
			xiDrawable = res.getDrawable(R.drawable.marker_xi);
			xiuDrawable = res.getDrawable(R.drawable.marker_xiu);
			shiDrawable = res.getDrawable(R.drawable.marker_shi);
			carDrawable = res.getDrawable(R.drawable.marker_car);
			ctbDrawable = res.getDrawable(R.drawable.marker_ctb);
		}
		
		public ArrayList<BusinessPoiData> getBusinessPoiDatas() {
			return businessPoiDatas;
		}
		
		public void addItem(ArrayList<BusinessPoiData> businessPoiDatas) {
			this.businessPoiDatas = businessPoiDatas;
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
			for (BusinessPoiData data : businessPoiDatas) {
				
				double[] lngLat = data.getLocation();
				
				// location holds longitude then latitude in degrees, while GeoPoint takes latitude
				// then longitude in microdegrees. For example, [116.4, 39.9] gives
				// GeoPoint(39900000, 116400000). The int cast drops anything below one
				// microdegree.
				GeoPoint geoPoint = new GeoPoint((int) (lngLat[1] * 1E6), (int) (lngLat[0] * 1E6));
				OverlayItem overlayItem = new OverlayItem(geoPoint, data.getTitle(), data.getAddress());
				// The marker icon follows the category being searched; any other value keeps the
				// default marker passed to the constructor.
				switch (current_type) {
				case 1:
					overlayItem.setMarker(xiDrawable);
					break;
				case 2:
					overlayItem.setMarker(xiuDrawable);
					break;
				case 3:
					overlayItem.setMarker(shiDrawable);
					break;
				case 4:
					overlayItem.setMarker(carDrawable);
					break;
				default:
					break;
				}
				
				// Authenticated businesses get the ctb marker whatever the category, overriding
				// the icon chosen above.
				if (data.getIsauthenticate() == 1) {
					overlayItem.setMarker(ctbDrawable);
				}
				items.add(overlayItem);
			}
			// This call passes a list of OverlayItem, so it reaches the inherited addItem rather
			// than this method again.
			addItem(items);
			
			// When there are results, the first one in server order is opened immediately.
			if (items.size() > 0) {
				showPoiDialog(0);
			}
		}
		
		@Override
		protected boolean onTap(int i) {
			
			showPoiDialog(i);
			
			return super.onTap(i);
		}

		private void showPoiDialog(int i) {
			BusinessPoiData data = businessPoiDatas.get(i);
			
			double[] lngLat = data.getLocation();
			
			GeoPoint geoPoint = new GeoPoint((int) (lngLat[1] * 1E6), (int) (lngLat[0] * 1E6));
			
			mapView.getController().animateTo(geoPoint);
			new BusinessPoiDialog(IWantMapActivity.this, data).show();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_i_want_map);
		
		initMapView();
		
		init();
		
	}
	
	private void initMapView() {
		MapController mapController = mapView.getController();
		
		MLocation mLocation = getMLocation();
		// The stored coordinates are scaled to microdegrees, so a latitude of 39.9 becomes
		// 39900000.
		GeoPoint point = new GeoPoint((int) (mLocation.latitude * 1E6), (int) (mLocation.longitude * 1E6));
		mapController.setCenter(point);
		mapController.setZoom(16f);
		mapController.animateTo(point);
		
		myLocationOverlay = new MyLocationOverlay(mapView);
		// The overlay starts with an empty LocationData; onReceiveLocation later fills in and
		// reuses this same object.
		LocationData locData = new LocationData();
		myLocationOverlay.setData(locData);
		mapView.getOverlays().add(myLocationOverlay);
		mapView.refresh();
	}

	private void init() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.iwant_radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		current_type = 1;
		setTitle("我要洗车美容");
	}
	
	@Override
	protected void onResume() {
		// MapManager is started before the map view resumes; onPause stops it after pausing the
		// view, in the reverse order.
		MapManager.getInstance().start();
		mapView.onResume();
		super.onResume();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		
		// Category 4 inflates i_want_map_no_yuyue and all others inflate i_want_map. This runs
		// again after each category change because onCheckedChanged invalidates the menu.
		if (current_type == 4) {
			getSupportMenuInflater().inflate(R.menu.i_want_map_no_yuyue, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.i_want_map, menu);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.action_send_broadcast:
			Intent chatIntent = new Intent(this, ChatActivity.class);
			// The broadcast chat is opened with to_user_id -1 and chat_type 2, tagged with the
			// current service category.
			chatIntent.putExtra("to_user_id", -1);
			chatIntent.putExtra("service_type", current_type);
			chatIntent.putExtra("chat_type", 2);
			startActivity(chatIntent);
			break;
		case R.id.action_default_reserve:
			Intent yuyueIntent = new Intent(this, DefaultReservationActivity.class);
			yuyueIntent.putExtra("from", 2);
			yuyueIntent.putExtra("service_type", current_type);
			startActivity(yuyueIntent);
			break;
		case R.id.action_list:
			Intent intent = new Intent(this, IWantListActivity.class);
			// Before any results exist, overlay is null and the list screen starts without the
			// extra.
			if (overlay != null) {
				intent.putExtra("businessPoiDatas", overlay.getBusinessPoiDatas());
			}
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		super.onReceiveLocation(bdLocation);
		
		// Copies the fix into the overlay's existing LocationData and sets it again so the
		// my-location marker moves.
		LocationData locData = myLocationOverlay.getMyLocation();
		locData.accuracy = bdLocation.getRadius();
		locData.direction = bdLocation.getDerect();
		locData.latitude = bdLocation.getLatitude();
		locData.longitude = bdLocation.getLongitude();
		locData.satellitesNum = bdLocation.getSatelliteNumber();
		locData.speed = bdLocation.getSpeed();
		myLocationOverlay.setData(locData);
		mapView.refresh();
		
		if (isFirst) {
			isFirst = false;
			GeoPoint point = new GeoPoint((int) (bdLocation.getLatitude() * 1E6), (int) (bdLocation.getLongitude() * 1E6));
			mapView.getController().animateTo(point);
			
			// The first fix always searches index 0, without reading current_type.
			getBusinessPoi(0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.iwant_radio0:
			current_type = 1;
			getBusinessPoi(0);
			setTitle("我要洗车美容");
			break;
		case R.id.iwant_radio1:
			current_type = 2;
			getBusinessPoi(1);
			setTitle("我要维修保养");
			break;
		case R.id.iwant_radio2:
			current_type = 3;
			getBusinessPoi(2);
			setTitle("我要改装装饰");
			break;
		case R.id.iwant_radio3:
			current_type = 4;
			getBusinessPoi(3);
			setTitle("我要代驾");
			break;

		default:
			break;
		}
		
		// Makes onPrepareOptionsMenu rebuild the menu for the new current_type.
		supportInvalidateOptionsMenu();
	}
	
	public void getBusinessPoi(int type) {
		// Builds the nearby query. q is left empty, and the center is given as longitude,latitude
		// from the stored location. The query also sets a 5000 radius, 20 results per page,
		// descending sort on isauthenticate, and one category filter.
		String baseURL = "http://api.map.baidu.com/geosearch/v2/nearby?q=";
		baseURL += "&ak=YOUR_BAIDU_AK";
		SharedDao sharedDao = SharedDao.getInstance();
		MLocation mLocation = sharedDao.getMLocation();
		baseURL += "&geotable_id=" + sharedDao.getLBSTableId();
		baseURL += "&location=" + mLocation.longitude + "," + mLocation.latitude;
		baseURL += "&radius=5000";
		baseURL += "&sortby=" + "isauthenticate:-1";
		baseURL += "&page_size=20";
		
		// Type 0 to 3 selects the filter field; any other value sends the query with no category
		// filter.
		switch (type) {
		case 0:
			baseURL += "&filter=wash_cosmetology:1,1";
			break;
		case 1:
			baseURL += "&filter=maintenance:1,1";
			break;
		case 2:
			baseURL += "&filter=Refit:1,1";
			break;
		case 3:
			baseURL += "&filter=chauffeur_drive:1,1";
			break;
		default:
			break;
		}
		
		MHttpClient.getInstance().get(baseURL, netHandler);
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

}
