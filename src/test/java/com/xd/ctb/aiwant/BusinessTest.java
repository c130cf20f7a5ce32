/*
 * Tests the business detail screen reached through IWantTest.openBusiness. Its ViewPager pages are
 * found by fragment tag, and their views are read directly. businessPages walks the info,
 * promotion, comment and photo pages. The chat and route test checks the session and message rows
 * stored by the server, plus the drawn route. The booking tests go through the reservation form
 * and confirmation, compare the server's orders row with the screen, and check the guards in the
 * order they are applied. Server rows are read through the shared row helper. One test empties a
 * row's list in place and restores it in finally.
 */
package com.xd.ctb.aiwant;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.abottom.PromoInfoActivity;
import com.xd.ctb.acircle.CircleTest;
import com.xd.ctb.auser.ReserveActivity;
import com.xd.ctb.base.selfview.ShowPhotosActivity;
import com.xd.ctb.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.xd.ctb.aiwant.IWantTest.openBusiness;
import static com.xd.ctb.aiwant.IWantTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 商家详情（信息、促销、评论、照片、聊天、路线）与预约服务
 */
public class BusinessTest extends AppTest {

	/** 详情页 ViewPager 的第 i 页，等它建好视图 */
	private static Fragment page(BusinessInfoActivity info, int i) throws Exception {
		// This follows the FragmentPagerAdapter naming scheme. Page 2 is tagged
		// "android:switcher:" plus the pager id plus ":2", so a page is found only after the
		// adapter has added it.
		String tag = "android:switcher:" + R.id.business_viewPager + ":" + i;
		// Both conditions are needed, because the fragment can be registered before onCreateView
		// has given it a view.
		waitFor(() -> info.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& info.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return info.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** 回到信息页（划回第一页）点一项，跳到对应的页 */
	private static void tapHome(BusinessInfoActivity info, int id) throws Exception {
		((ViewPager) info.findViewById(R.id.business_viewPager)).setCurrentItem(0);
		// Page 0 is made current first so its view exists. The clicked entry then moves the pager
		// to the target page, which callers check or fetch next.
		page(info, 0).getView().findViewById(id).performClick();
	}

	private static ListView listOf(Fragment f) {
		// A ListFragment is assumed. populateItems makes the list create its child rows, so
		// getChildAt and item clicks have views to act on.
		ListView lv = ((ListFragment) f).getListView();
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void businessPages() throws Exception {
		BusinessInfoActivity info = openBusiness(R.id.iwant_radio0, "锦江洁车坊");
		Fragment home = page(info, 0);
		assertEquals("锦江洁车坊", text(home, R.id.business_info_name));
		assertEquals("028-80000001", text(home, R.id.business_info_phone));
		assertEquals("3条评价", text(home, R.id.business_info_commentNum));
		assertEquals("洗车8折", text(home, R.id.business_info_promotions));
		assertEquals("普通洗车", text(home, R.id.business_info_services));
		assertEquals("李四  丰田 卡罗拉", text(home, R.id.business_info_nickname));

		// 促销：列表，点开看详情
		tapHome(info, R.id.business_info_promotions);
		ListView promos = listOf(page(info, 1));
		// The promotions entry moved the pager to page 1.
		assertEquals(1, ((ViewPager) info.findViewById(R.id.business_viewPager)).getCurrentItem());
		assertEquals(2, promos.getAdapter().getCount());
		// Position 1 is the second of the two promotions; its detail text is checked in the next
		// screen.
		shadowOf(promos).performItemClick(1);
		Activity promo = next(info);
		assertTrue(promo instanceof PromoInfoActivity);
		assertEquals("精致打蜡免费赠送内饰清洁一次。", ((TextView) promo.findViewById(R.id.promo_info_content)).getText().toString());

		// 评论：按好评、中评、差评筛选
		tapHome(info, R.id.business_info_comment);
		Fragment comments = page(info, 2);
		ListView lv = ((ListFragment) comments).getListView();
		// All three comments must load before filtering, or the later counts could be read from a
		// half-loaded list. The filtered counts 1, 2 and 0 add up to these 3.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		comments.getView().findViewById(R.id.radio3).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The filter replaced the adapter's data, so rows are built again before the first child
		// is read.
		shadowOf(lv).populateItems();
		assertEquals("洗完车身还有水印", ((TextView) lv.getChildAt(0).findViewById(R.id.content)).getText().toString());
		comments.getView().findViewById(R.id.radio1).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		comments.getView().findViewById(R.id.radio2).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);

		// 照片：网格，点开大图
		tapHome(info, R.id.business_info_photo);
		GridView grid = page(info, 3).getView().findViewById(R.id.business_info_photo_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking position 1 starts the photo viewer. current_index carries 1, and paths carries
		// every photo, so index 1 selects the second path.
		grid.performItemClick(null, 1, 0);
		Intent show = shadowOf(info).getNextStartedActivity();
		assertEquals(ShowPhotosActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(1, show.getIntExtra("current_index", -1));
		assertTrue(show.getStringArrayExtra("paths")[1].endsWith("shop1_b.png"));
	}

	@Test
	public void chatWithBusinessAndRouteToIt() throws Exception {
		long me = CircleTest.login();
		BusinessInfoActivity info = openBusiness(R.id.iwant_radio3, "安心代驾");

		click(info, R.id.business_chat_button);
		Activity chat = next(info);
		assertTrue(chat instanceof ChatActivity);
		type(chat, R.id.chat_editText_content, "今晚十点能来吗");
		click(chat, R.id.chat_imageButton_send);
		// The session row exists only once the first message has been sent, so the test waits for
		// it before reading.
		waitFor(() -> row("sessions", "owner", me) != null);
		Map<String, Object> session = row("sessions", "owner", me);
		assertEquals(1L, session.get("chat_type"));
		// members holds the sender's id followed by the business's account id, in that order.
		assertEquals(Arrays.asList(me, 104L), session.get("members"));
		assertEquals("今晚十点能来吗", row("messages", "session_id", session.get("session_id")).get("content"));

		click(info, R.id.business_map_button);
		Activity route = next(info);
		assertTrue(route instanceof ShowRouteActivity);
		// The route screen's map is read as the first child of the content frame; it has no id to
		// look it up by.
		MapView map = (MapView) ((ViewGroup) route.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> overlay(map) != null);
		List<GeoPoint> points = overlay(map).getRoute().getPoints();
		// The route's last point must equal this exact coordinate, and its distance must be
		// positive.
		assertEquals(new GeoPoint(30620000, 104060000), points.get(points.size() - 1));
		assertTrue(overlay(map).getRoute().getDistance() > 0);
	}

	/**
	 * Same scan as ISearchTest.route, but given the map view directly.
	 */
	private static RouteOverlay overlay(MapView map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof RouteOverlay)
				return (RouteOverlay) o;
		return null;
	}

	@Test
	public void bookAService() throws Exception {
		long me = CircleTest.login();
		// The car is added through the server before the detail page opens, so the booking guard
		// that needs a car passes.
		CircleTest.post("person/addCar", "{\"user_id\":" + me + ",\"license_plate\":\"川A5B678\",\"vehicle_model\":\"本田 飞度\",\"vehicle_type\":\"小型汽车\"}");
		BusinessInfoActivity info = openBusiness(R.id.iwant_radio0, "锦江洁车坊");
		shadowOf(info).clickMenuItem(R.id.action_reservation);
		Activity form = next(info);
		assertTrue(form instanceof ReservationActivity);
		((IcsSpinner) form.findViewById(R.id.reservation_spinner_servcie)).setSelection(1);// 精致打蜡
		type(form, R.id.reservation_editText_time, "2031-5-20");
		type(form, R.id.reservation_editText_phonenumber, "13900000000");// 联系电话不是账号的
		type(form, R.id.reservation_editText_message, "下午三点到");
		click(form, R.id.reservation_button_ok);

		Activity confirm = next(form);
		assertTrue(confirm instanceof ConfirmReservationActivity);
		assertEquals("服务项目：精致打蜡", ((TextView) confirm.findViewById(R.id.con_reservation_textview_servcie)).getText().toString());
		click(confirm, R.id.con_reservation_button_ok);
		TextView number = confirm.findViewById(R.id.con_reservation_textview_resnumber);
		// The order number appears only after the server answers the confirmation.
		waitFor(() -> number.getText().length() > 0);

		// row returns the last matching order, which is the one just placed, if earlier orders by
		// this user exist.
		Map<String, Object> o = row("orders", "user_id", me);
		assertEquals("订单编号：" + o.get("order_number"), number.getText().toString());
		assertEquals(4L, o.get("order_type"));
		assertEquals(1L, o.get("business_id"));
		assertEquals("精致打蜡", o.get("item"));
		Map<?, ?> detail = (Map<?, ?>) o.get("detail");
		assertEquals("川A5B678", detail.get("license_plate"));
		assertEquals("下午三点到", detail.get("content"));
		// A drawable on the code image shows one was generated for the order.
		assertNotNull(((ImageView) confirm.findViewById(R.id.con_reservation_imageview_zxing)).getDrawable());

		// 在下单用户的“我的预约”里
		ListView mine = Robolectric.buildActivity(ReserveActivity.class).setup().get().getListView();
		// The list must reach 1 + 2 entries before row 1 is read.
		waitFor(() -> mine.getAdapter().getCount() == 1 + 2);
		assertEquals("锦江洁车坊", ((TextView) mine.getAdapter().getView(1, null, mine).findViewById(R.id.item_reserve_businessName)).getText().toString());
	}

	/** 预约前依次检查：登录、商家的服务项目、用户的车辆 */
	@Test
	public void bookingNeedsLoginServicesAndCar() throws Exception {
		// The first check needs no login: with none stored, only the login toast appears.
		BusinessInfoActivity info = openBusiness(R.id.iwant_radio0, "锦江洁车坊");
		shadowOf(info).clickMenuItem(R.id.action_reservation);
		assertEquals("请先登录", toast());

		// A logged-in user with no car fails the second check, so no activity is started.
		CircleTest.login();// 没有车
		info = openBusiness(R.id.iwant_radio0, "锦江洁车坊");
		shadowOf(info).clickMenuItem(R.id.action_reservation);
		assertEquals("请先绑定车辆", toast());
		assertNull(shadowOf(info).getNextStartedActivity());

		// 代驾商家暂时没有服务项目：先于车辆检查
		List<Object> services = (List<Object>) row("businesses", "business_id", 4).get("services");
		List<Object> saved = new ArrayList<>(services);
		services.clear();
		try {
			info = openBusiness(R.id.iwant_radio3, "安心代驾");
		} finally {
			// The list is restored in finally, so a failing openBusiness cannot leave the server
			// row altered for later tests.
			services.addAll(saved);
		}
		shadowOf(info).clickMenuItem(R.id.action_reservation);
		// The empty-services message is shown even though this user has no car either, which
		// proves services are checked before the car.
		assertEquals("该商家未添加服务项目，暂不能预约", toast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
