/*
 * Drives the place-search screen, reached from the main screen, under Robolectric. Search results
 * and routes are read straight from the Baidu map view's overlays. Every test but the last starts
 * from openISearch, which waits until the first itemized overlay has items, so later assertions
 * never see an empty result. The tests cover nearby-place markers and the traffic layer menu,
 * routing from a place dialog, and the traffic fine query flow, which needs a login stored through
 * SharedDao. The last test checks that the location picker's result becomes a chat message in the
 * server's messages table.
 */
package com.xd.ctb.aisearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.acircle.CircleTest;
import com.xd.ctb.base.selfview.SelectLocationActivity;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ctbserver.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我查：周边加油站/停车场、到地点的路线、违章查询、选位置
 */
public class ISearchTest extends AppTest {

	/** 主界面的“我查”打开地图，等默认的加油站检索结果 */
	private static ISearchActivity openISearch() throws Exception {
		Activity main = launch();
		click(main, R.id.main_isearch_layout);
		ISearchActivity s = (ISearchActivity) next(main);
		// Both checks are needed. Until the first search answers, the map may have no itemized
		// overlay at all, or one with zero items, and assertMarkers would then pass on nothing.
		waitFor(() -> pois(s) != null && pois(s).size() > 0);
		return s;
	}

	/**
	 * Returns the first ItemizedOverlay on the map, or null when none has been added. Callers poll
	 * on that null, so it must not throw when the overlay list is empty.
	 */
	private static ItemizedOverlay<?> pois(Activity a) {
		for (Overlay o : ((MapView) a.findViewById(R.id.isearch_mapView)).getOverlays())
			if (o instanceof ItemizedOverlay)
				return (ItemizedOverlay<?>) o;
		return null;
	}

	/**
	 * Same scan as pois, but for a RouteOverlay. Null means no route has been drawn yet, which
	 * routeToPoi waits out.
	 */
	private static RouteOverlay route(Activity a) {
		for (Overlay o : ((MapView) a.findViewById(R.id.isearch_mapView)).getOverlays())
			if (o instanceof RouteOverlay)
				return (RouteOverlay) o;
		return null;
	}

	/** 每个标记的名称都含 name，图标都是 marker */
	private static void assertMarkers(ItemizedOverlay<?> o, String name, int marker) {
		// Every item must match. An empty overlay passes trivially, which is why callers first
		// wait for a size above zero. The title doubles as the failure message, so a mismatch
		// shows which place broke the rule.
		for (int i = 0; i < o.size(); i++) {
			assertTrue(o.getItem(i).getTitle(), o.getItem(i).getTitle().contains(name));
			// getCreatedFromResId gives the drawable resource the marker was built from, so this
			// compares icons by resource id, not by pixels.
			assertEquals(marker, shadowOf(o.getMarker(i)).getCreatedFromResId());
		}
	}

	/** 在最近的列表对话框里点文字为 text 的一项 */
	private static void pick(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Items are matched by exact equality. indexOf gives -1 when the text is absent, and the
		// assertion then fails with the missing text as its message instead of clicking a wrong
		// row.
		int i = Arrays.asList(shadowOf(d).getItems()).indexOf(text);
		assertTrue(text, i >= 0);
		shadowOf(d).clickOnItem(i);
	}

	/** 在对话框里按文字为 text 的按钮 */
	private static boolean press(View v, String text) {
		// Depth-first search from v. A Button whose text equals text is clicked and the
		// performClick result is returned. Otherwise each child of a ViewGroup is tried in order,
		// and the first hit stops the search.
		if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (press(((ViewGroup) v).getChildAt(i), text))
					return true;
		// False means no matching button anywhere in the tree. The caller asserts on that, so a
		// missing key fails at once.
		return false;
	}

	// ===================================================== 测试
	@Test
	public void nearbyFuelOrParking() throws Exception {
		ISearchActivity s = openISearch();
		MapView map = (MapView) s.findViewById(R.id.isearch_mapView);
		assertMarkers(pois(s), "加油站", R.drawable.marker_you);
		// 围绕用户的位置检索
		MLocation me = SharedDao.getInstance().getMLocation();
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1e6 and truncated; a
		// latitude of 30.657 becomes 30657000. routeToPoi repeats exactly this conversion so the
		// two points compare equal.
		GeoPoint here = new GeoPoint((int) (me.latitude * 1e6), (int) (me.longitude * 1e6));
		// Only the first marker is held to the 5000 limit from the user's stored position.
		assertTrue(DistanceUtil.getDistance(here, pois(s).getItem(0).getPoint()) <= 5000);

		click(s, R.id.isearch_radio1);
		// This waits on the first title, not just the size, because the old fuel overlay still has
		// items until the parking results replace it.
		waitFor(() -> pois(s).size() > 0 && pois(s).getItem(0).getTitle().contains("停车场"));
		assertMarkers(pois(s), "停车场", R.drawable.marker_ting);
		click(s, R.id.isearch_radio0);
		waitFor(() -> pois(s).size() > 0 && pois(s).getItem(0).getTitle().contains("加油站"));

		// 菜单切换路况图层，标题跟着变
		assertTrue(map.isTraffic());
		RoboMenu menu = new RoboMenu(s);
		// The menu has to be inflated into the RoboMenu first; otherwise findItem has nothing to
		// return and the handler gets null.
		s.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_triffic);
		s.onOptionsItemSelected(item);
		assertFalse(map.isTraffic());
		assertEquals("路况关", item.getTitle().toString());
		s.onOptionsItemSelected(item);
		assertTrue(map.isTraffic());
		assertEquals("路况开", item.getTitle().toString());

		// 违章查询要先登录
		click(s, R.id.isearch_button_triffic);
		// With no stored login, the button only shows a toast; the next assertion checks that no
		// activity was started.
		assertEquals("请先登录", toast());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void routeToPoi() throws Exception {
		ISearchActivity s = openISearch();
		// The unchecked cast lets the test call getItem, tap and addItem with OverlayItem types.
		ItemizedOverlay<OverlayItem> o = (ItemizedOverlay<OverlayItem>) pois(s);
		OverlayItem poi = o.getItem(0);
		// Tapping index 0 opens the info dialog for that marker; the latest dialog is then taken
		// as that one.
		o.tap(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MKPoiInfoDialog);
		// The dialog body is the title and the snippet joined by one newline.
		assertEquals(poi.getTitle() + "\n" + poi.getSnippet(),
				((TextView) d.findViewById(R.id.mkpoiinfo_textView_content)).getText().toString());
		d.findViewById(R.id.mkpoiinfo_button_route).performClick();
		// The route button has to close the dialog before the route search starts.
		assertFalse(d.isShowing());
		waitFor(() -> route(s) != null);
		MLocation me = SharedDao.getInstance().getMLocation();
		GeoPoint here = new GeoPoint((int) (me.latitude * 1e6), (int) (me.longitude * 1e6));
		List<GeoPoint> points = route(s).getRoute().getPoints();
		// The route must start exactly at the user's truncated position and end exactly at the
		// tapped marker's point.
		assertEquals(here, points.get(0));
		assertEquals(poi.getPoint(), points.get(points.size() - 1));

		// 用户就站在标记处：没有路线
		o.addItem(Collections.singletonList(new OverlayItem(here, "此处", "")));
		o.tap(o.size() - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.mkpoiinfo_button_route).performClick();
		waitFor(() -> "抱歉，未找到路线".equals(toast()));
	}

	@Test
	public void trafficFines() throws Exception {
		// Stored credentials make the traffic button start TrafficActivity instead of showing the
		// login toast seen in nearbyFuelOrParking.
		SharedDao.getInstance().putUsernameAndPassword("zhangsan", "123456");
		ISearchActivity s = openISearch();
		click(s, R.id.isearch_button_triffic);
		TrafficActivity t = (TrafficActivity) next(s);
		// The form stays hidden until its data has loaded; picking earlier would find empty
		// dialogs.
		waitFor(() -> t.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);

		// 城市决定要填哪些号码：成都要发动机号和车架号的后6位
		click(t, R.id.province);
		pick("四川");
		click(t, R.id.city);
		pick("成都");
		// These hints follow the city choice; they are checked before a car is picked, so they
		// come from the city alone.
		assertEquals("填写后6位", ((TextView) t.findViewById(R.id.engine_number)).getHint().toString());
		assertEquals("填写后6位", ((TextView) t.findViewById(R.id.frame_number)).getHint().toString());
		assertEquals("不填写", ((TextView) t.findViewById(R.id.register_number)).getHint().toString());
		click(t, R.id.car_type);
		pick("小型汽车");
		// 选自己的车，号码按城市要求填上
		click(t, R.id.select_license_plate);
		pick("川A12345");
		// Picking the plate fills the number fields under the hints set above. The two
		// six-character values and the empty register number match those hints.
		assertEquals("834567", text(t, R.id.engine_number));
		assertEquals("123456", text(t, R.id.frame_number));
		assertEquals("", text(t, R.id.register_number));

		click(t, R.id.queryButton);
		TrafficResultActivity r = (TrafficResultActivity) next(t);
		ListView list = (ListView) r.findViewById(R.id.listView);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("查询：川A12345", text(r, R.id.title));
		// getView with a null convertView builds a fresh row, so this works without the list
		// having laid out its children.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("时间：2024-05-12 08:30:00", ((TextView) row.findViewById(R.id.item_traffic_result_date)).getText().toString());
		assertEquals("扣分：3  罚款：200元", ((TextView) row.findViewById(R.id.item_traffic_result_penalty)).getText().toString());

		// 车牌输入框输入一个没有违章的车牌
		click(t, R.id.license_plate);
		View keys = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Seven deletes clear the seven characters of the plate picked above. The new plate is
		// then typed key by key and confirmed. press returns false for a key it cannot find, and
		// the assertion names that key.
		for (String k : new String[] { "删除", "删除", "删除", "删除", "删除", "删除", "删除", "川", "A", "9", "9", "9", "9", "9", "确定" })
			assertTrue(k, press(keys, k));
		assertEquals("川A99999", text(t, R.id.license_plate));
		click(t, R.id.queryButton);
		TrafficResultActivity none = (TrafficResultActivity) next(t);
		waitFor(() -> "未查询到违章信息".equals(toast()));
		// With nothing found, the result list stays GONE and only the toast reports it.
		assertEquals(View.GONE, none.findViewById(R.id.listView).getVisibility());
	}

	@Test
	public void pickLocationForChat() throws Exception {
		// The chat screen opened from the rescue button needs a logged-in user.
		CircleTest.login();
		Activity main = launch();
		click(main, R.id.main_imageView_rescue);
		ChatActivity chat = (ChatActivity) next(main);

		click(chat, R.id.chat_button_addr);
		// The picker is started for a result and not run by Robolectric. The captured intent is
		// used to build the picker by hand, and later to return the result.
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		SelectLocationActivity pickActivity = Robolectric.buildActivity(SelectLocationActivity.class, started.intent).setup().get();
		MapView map = (MapView) pickActivity.findViewById(R.id.select_location_bmapsView);
		// The address popup is not part of the activity's views, so it is reached through the
		// application's latest popup window.
		TextView popup = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupwindow_select_location_address);
		// The first address arrives later, so the test waits for the marker text before dragging.
		waitFor(() -> popup.getText().toString().startsWith("[位置]"));
		// 拖动地图，大头针下的新中心重新解析地址
		GeoPoint before = map.getMapCenter();
		// All three events share one down time. Together they form a single gesture, a 200 px
		// right and 300 px down drag ending in an up, which moves the map centre.
		long t0 = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_MOVE, 300, 400, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 60, MotionEvent.ACTION_UP, 300, 400, 0));
		GeoPoint centre = map.getMapCenter();
		assertNotEquals(before, centre);
		// Locale.US keeps a dot as decimal separator whatever the device locale, and %.6f matches
		// microdegree precision; 30657000 / 1E6 prints as 30.657000.
		String address = String.format(java.util.Locale.US, "北纬%.6f°，东经%.6f°", centre.getLatitudeE6() / 1E6, centre.getLongitudeE6() / 1E6);
		waitFor(() -> popup.getText().toString().equals("[位置]\n" + address));

		RoboMenu menu = new RoboMenu(pickActivity);
		pickActivity.onCreateOptionsMenu(menu);
		// Confirming finishes the picker with RESULT_OK and an intent holding the address text and
		// the centre in degrees.
		pickActivity.onOptionsItemSelected(menu.findItem(R.id.action_ok));
		assertTrue(pickActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pickActivity).getResultCode());
		android.content.Intent result = shadowOf(pickActivity).getResultIntent();
		assertEquals(address, result.getStringExtra("location"));
		// The 1e-9 tolerance only absorbs floating rounding; the extras must equal the centre
		// divided by 1E6.
		assertEquals(centre.getLatitudeE6() / 1E6, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(centre.getLongitudeE6() / 1E6, result.getDoubleExtra("longitude", 0), 1e-9);

		// 聊天界面把地址作为位置消息发出去
		shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, result);
		// This scans every stored message for one with this address and message_type 4. intValue
		// accepts whichever Number type the table holds for that field.
		waitFor(() -> {
			for (Object m : Server.table("messages").toArray())
				if (address.equals(((Map<?, ?>) m).get("address")) && ((Number) ((Map<?, ?>) m).get("message_type")).intValue() == 4)
					return true;
			return false;
		});
	}
}
