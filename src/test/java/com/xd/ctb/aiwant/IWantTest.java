/*
 * Drives the service-business map screen reached from the main screen, and provides the shared
 * steps BusinessTest imports. row reads server table rows, markers and popup inspect the map
 * overlay and business dialog, and openMap and openBusiness do the navigation. openMap waits until
 * a business dialog is showing, so each test starts after the first search has answered. The tests
 * check markers and titles per service type and that only certified businesses open detail pages,
 * from map or list. They also check that a broadcast chat goes to the type's businesses and that
 * quick reservation first asks for a car.
 */
package com.xd.ctb.aiwant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.xd.ctb.AppTest;
import com.xd.ctb.MainActivity;
import com.xd.ctb.R;
import com.xd.ctb.acircle.CircleTest;
import com.xd.ctb.auser.EditCarActivity;
import com.xd.ctb.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import ctbserver.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我要：地图上的服务商家、列表、广播需求、快速预约
 */
public class IWantTest extends AppTest {

	// ===================================================== 与 BusinessTest 共用的步骤
	/** 服务器内存表里 key 等于 value 的最后一行 */
	static Map<String, Object> row(String table, String key, Object value) {
		// Keys are compared through String.valueOf, so an int 3 matches a stored 3L. Every match
		// overwrites found, so the last matching row wins. The result is null when no row matches.
		Map<String, Object> found = null;
		for (Map<String, Object> r : Server.table(table))
			if (String.valueOf(value).equals(String.valueOf(r.get(key))))
				found = r;
		return found;
	}

	static ItemizedOverlay<?> markers(Activity map) {
		for (Overlay o : ((MapView) map.findViewById(R.id.iwant_mapView)).getOverlays())
			if (o instanceof ItemizedOverlay)
				return (ItemizedOverlay<?>) o;
		return null;
	}

	/** 正在显示的商家弹出框的标题 */
	static String popup() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is a BusinessPoiDialog that is still showing. A dismissed
		// or different dialog therefore reads as no popup, which the waits rely on.
		return d instanceof BusinessPoiDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.businessPoi_textView_title)).getText().toString() : null;
	}

	/** 主界面的“我要”进入地图，等首次定位后的检索结果 */
	static Activity openMap() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		click(main, R.id.main_iwant_layout);
		Activity map = next(main);
		assertTrue(map instanceof IWantMapActivity);
		// The screen shows a business dialog only after its first search answers, so this wait
		// means results are in.
		waitFor(() -> popup() != null);
		return map;
	}

	/** 地图上选服务类型（radio 为 iwant_radio0-3），点开该类认证商家的详情 */
	static BusinessInfoActivity openBusiness(int radio, String name) throws Exception {
		Activity map = openMap();
		click(map, radio);
		// Waiting on the name, not just any popup, skips the popup left over from the previous
		// type.
		waitFor(() -> name.equals(popup()));
		ShadowDialog.getLatestDialog().findViewById(R.id.businessPoi_LinearLayout).performClick();
		return (BusinessInfoActivity) next(map);
	}

	// ===================================================== 测试
	@Test
	public void mapShowsBusinessesOfTheChosenType() throws Exception {
		Activity map = openMap();
		assertEquals("我要洗车美容", map.getTitle().toString());
		// The default type has exactly one business on the map.
		assertEquals(1, markers(map).size());
		assertEquals("锦江洁车坊", markers(map).getItem(0).getTitle());
		assertEquals("锦江洁车坊", popup());

		// 改装：未认证的商家，点击不打开详情
		click(map, R.id.iwant_radio2);
		waitFor(() -> "极速改装工坊".equals(popup()));
		// This click on an uncertified business is checked at the end: no second activity may have
		// been started.
		ShadowDialog.getLatestDialog().findViewById(R.id.businessPoi_LinearLayout).performClick();

		// 维修：点标记弹出，认证商家打开详情
		click(map, R.id.iwant_radio1);
		waitFor(() -> "蓉城汽修中心".equals(popup()));
		assertEquals("我要维修保养", map.getTitle().toString());
		// The popup is dismissed first, so the marker tap is what shows it again.
		ShadowDialog.getLatestDialog().dismiss();
		markers(map).tap(0);
		assertEquals("蓉城汽修中心", popup());
		ShadowDialog.getLatestDialog().findViewById(R.id.businessPoi_LinearLayout).performClick();
		Activity info = next(map);
		assertTrue(info instanceof BusinessInfoActivity);
		assertEquals("蓉城汽修中心", BusinessInfoActivity.businessData.getName());
		assertNull(shadowOf(map).getNextStartedActivity());// 改装店没有打开
	}

	@Test
	public void listShowsTheMapsBusinesses() throws Exception {
		// 改装店暂时也做洗车，洗车类就有认证与未认证两家
		Map<String, Object> refit = row("businesses", "business_id", 3);
		// The flag is added to the stored row so that business also falls under the default type,
		// and is removed in finally.
		refit.put("wash_cosmetology", 1L);
		try {
			Activity map = openMap();
			// Two markers mean the search saw the changed row; opening the list earlier could show
			// one.
			waitFor(() -> markers(map).size() == 2);
			shadowOf(map).clickMenuItem(R.id.action_list);
			Activity list = next(map);
			assertTrue(list instanceof IWantListActivity);
			ListView lv = ((IWantListActivity) list).getListView();
			assertEquals(2, lv.getAdapter().getCount());
			// 认证的在前
			shadowOf(lv).populateItems();
			assertEquals("锦江洁车坊", ((TextView) lv.getChildAt(0).findViewById(R.id.listitem_iwant_list_textView_title)).getText().toString());
			assertEquals("极速改装工坊", ((TextView) lv.getChildAt(1).findViewById(R.id.listitem_iwant_list_textView_title)).getText().toString());

			// Clicking the uncertified row first must start nothing; the assertion after the
			// certified click checks that only one activity started.
			shadowOf(lv).performItemClick(1);// 未认证：不打开
			shadowOf(lv).performItemClick(0);
			assertTrue(next(list) instanceof BusinessInfoActivity);
			assertEquals("锦江洁车坊", BusinessInfoActivity.businessData.getName());
			assertNull(shadowOf(list).getNextStartedActivity());
		} finally {
			refit.remove("wash_cosmetology");
		}
	}

	@Test
	public void broadcastGoesToBusinessesOfTheType() throws Exception {
		long me = CircleTest.login();
		Activity map = openMap();
		click(map, R.id.iwant_radio1);
		waitFor(() -> "蓉城汽修中心".equals(popup()));// 等这次检索的回复，免得它落到下一个测试
		shadowOf(map).clickMenuItem(R.id.action_send_broadcast);
		Activity chat = next(map);
		assertTrue(chat instanceof ChatActivity);
		// The broadcast screen is opened with chat_type 2, and the stored session keeps the same
		// value.
		assertEquals(2, chat.getIntent().getIntExtra("chat_type", 0));

		type(chat, R.id.chat_editText_content, "求小保养报价");
		click(chat, R.id.chat_imageButton_send);
		waitFor(() -> row("sessions", "owner", me) != null);
		Map<String, Object> session = row("sessions", "owner", me);
		assertEquals(2L, session.get("chat_type"));
		assertEquals(2L, session.get("service_type"));
		assertEquals(Arrays.asList(me, 102L), session.get("members"));// 维修商家的账号
		assertEquals("求小保养报价", row("messages", "session_id", session.get("session_id")).get("content"));
	}

	@Test
	public void quickReservationAfterAddingACar() throws Exception {
		long me = CircleTest.login();
		Activity map = openMap();
		shadowOf(map).clickMenuItem(R.id.action_default_reserve);
		Activity reserve = next(map);
		assertTrue(reserve instanceof DefaultReservationActivity);

		// 没有车：只有“立即添加车辆”
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// A user with no car gets a one-item picker offering only to add one.
		assertArrayEquals(new CharSequence[] { "立即添加车辆" }, shadowOf(picker).getItems());
		shadowOf(picker).clickOnItem(0);
		Intent forCar = shadowOf(reserve).getNextStartedActivityForResult().intent;
		// The car editor is built from the captured intent, because Robolectric does not start it.
		Activity edit = org.robolectric.Robolectric.buildActivity(EditCarActivity.class, forCar).setup().get();
		type(edit, R.id.license_plate, "川A0T123");
		type(edit, R.id.vehicle_model, "本田 飞度");
		type(edit, R.id.vehicle_type, "小型汽车");
		click(edit, R.id.okButton);
		waitFor(edit::isFinishing);
		// Returning RESULT_OK with no data makes the reservation screen reload the user and show a
		// new picker.
		shadowOf(reserve).receiveResult(forCar, Activity.RESULT_OK, null);

		// 刷新用户信息后再选车
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
		AlertDialog picker2 = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("川A0T123", shadowOf(picker2).getItems()[0].toString());
		shadowOf(picker2).clickOnItem(0);

		TextView order = reserve.findViewById(R.id.default_reser_order);
		waitFor(() -> order.getText().length() > 0);
		Map<String, Object> o = row("orders", "user_id", me);
		// Order number and expiry on screen come straight from the stored order row.
		assertEquals("订单号：" + o.get("order_number"), order.getText().toString());
		assertEquals("到期时间：" + o.get("out_date"), ((TextView) reserve.findViewById(R.id.default_reser_date)).getText().toString());
		assertEquals(5L, o.get("order_type"));
		assertEquals("洗车美容", o.get("item"));
		// The QR code is shown as a BitmapDrawable, so one was generated for the order.
		assertTrue(((ImageView) reserve.findViewById(R.id.default_reser_qrcode)).getDrawable() instanceof BitmapDrawable);
	}
}
