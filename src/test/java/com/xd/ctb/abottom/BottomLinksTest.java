/*
 * Tests the five bottom entries of the main screen against seeded server data. Tests launch
 * anonymously, or first register and auto-login through login for location features; open clicks
 * an entry and checks which activity appeared. List helpers use data positions: rows and row skip
 * header views, while footer and pullDown drive the load-more footer and the pull-to-refresh
 * gesture. Location results depend on the ctb.latitude and ctb.longitude system properties, which
 * one test moves temporarily.
 */
package com.xd.ctb.abottom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.xd.ctb.AppTest;
import com.xd.ctb.MainActivity;
import com.xd.ctb.R;
import com.xd.ctb.acircle.CircleTest;
import com.xd.ctb.aiwant.BusinessInfoActivity;
import com.xd.ctb.asetting.RecommendActivity;
import com.xd.ctb.auser.FriendInfoActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.BusinessData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ctbserver.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主界面底部五个入口：资讯、附近车友、搜索、附近优惠、精品推荐
 */
public class BottomLinksTest extends AppTest {

	@Test
	public void newsPagesOfTwelve() throws Exception {
		Activity news = open(launch(), R.id.main_textView_news, NewsActivity.class);
		ListView list = ((NewsActivity) news).getListView();
		// The server holds more than 12 news rows, so the first page is full at 12.
		int total = Server.table("news").size();
		assertTrue(total > 12);
		waitFor(() -> rows(list) == 12);
		// 最新的公告在前
		assertEquals("2024-06-10 08:30:00", text(row(list, 0), R.id.item_news_date));
		footer(list).performClick();// 加载更多，追加下一页
		// Example: 20 rows on the server gives 20 after loading more, while 30 gives 24.
		waitFor(() -> rows(list) == Math.min(total, 24));
		pullDown(list);// 下拉刷新，重新取第一页
		waitFor(() -> rows(list) == 12);
	}

	@Test
	public void nearbyDriversListMapAndClear() throws Exception {
		Activity main = login();
		NearbyListActivity nearby = (NearbyListActivity) open(main, R.id.main_textView_nearby, NearbyListActivity.class);
		// Agreeing stores location-sharing consent in SharedDao.
		agree(true);
		assertTrue(SharedDao.getInstance().getSharedLocationStatus());
		ListView list = (ListView) nearby.findViewById(R.id.nearby_list_xlistView);
		waitFor(() -> rows(list) > 0);
		String near = rowOf(list, "张三"), far = rowOf(list, "王五");
		// Distance formats: within a kilometre, whole metres plus minutes or hours since the last
		// update; farther away, kilometres with one decimal plus hours.
		assertTrue(near, near.matches("\\d{1,3}m \\| \\d+(分钟|小时)前"));
		assertTrue(far, far.matches("\\d+\\.\\dkm \\| \\d+小时前"));
		// 点一行打开车友资料
		list.performItemClick(null, indexOf(list, "张三") + 1, 0);
		// The item click used data index + 1 because this list has a header row. The seeded near
		// driver has user id 1.
		Intent friend = shadowOf(nearby).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(1, friend.getIntExtra("to_user_id", 0));
		// 地图：每个车友一个标记，点标记显示昵称和时间
		shadowOf(nearby).clickMenuItem(R.id.action_map);
		// The map shows one marker per listed driver, so the overlay size must equal the row
		// count.
		Activity map = next(nearby);
		assertTrue(map instanceof NearbyMapActivity);
		MapView mapView = (MapView) map.findViewById(R.id.nearby_mapView);
		final ItemizedOverlay<?>[] markers = new ItemizedOverlay<?>[1];
		waitFor(() -> {
			for (Object o : mapView.getOverlays())
				if (o instanceof ItemizedOverlay)
					markers[0] = (ItemizedOverlay<?>) o;
			return markers[0] != null;
		});
		assertEquals(rows(list), markers[0].size());
		// Tapping the marker at the list index assumes markers were added in list order. The toast
		// shows that driver's nickname and hours since the update.
		markers[0].tap(indexOf(list, "王五"));
		waitFor(() -> toast() != null && toast().matches("王五 , \\d+小时前"));
		// 清除位置：不再同意共享，关闭页面
		shadowOf(nearby).clickMenuItem(R.id.action_clear_location);
		// Clearing the location withdraws consent and closes the list.
		assertEquals("已清除位置信息", toast());
		assertFalse(SharedDao.getInstance().getSharedLocationStatus());
		assertTrue(nearby.isFinishing());
	}

	@Test
	public void refusingOrFarAwayEndsNearbyAndPromos() throws Exception {
		Activity main = login();
		Activity nearby = open(main, R.id.main_textView_nearby, NearbyListActivity.class);
		// Declining closes the page and leaves consent unset.
		agree(false);
		assertTrue(nearby.isFinishing());
		assertFalse(SharedDao.getInstance().getSharedLocationStatus());
		// 到了没有车友、没有优惠的地方
		String lat = System.getProperty("ctb.latitude"), lng = System.getProperty("ctb.longitude");
		// These coordinates have no seeded drivers or promotions nearby; the original values are
		// put back in finally.
		System.setProperty("ctb.latitude", "29.652");
		System.setProperty("ctb.longitude", "91.172");
		try {
			Activity again = open(main, R.id.main_textView_nearby, NearbyListActivity.class);
			agree(true);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("附近没有车友！", shadowOf(empty).getTitle().toString());
			// The negative button of the empty-result dialog closes the nearby page.
			empty.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(again::isFinishing);

			Activity promo = open(main, R.id.main_textView_youhui, PromoActivity.class);
			waitFor(() -> "附近无优惠信息".equals(toast()));
			assertEquals(0, rows(((PromoActivity) promo).getListView()));
		} finally {
			System.setProperty("ctb.latitude", lat);
			System.setProperty("ctb.longitude", lng);
		}
	}

	@Test
	public void searchByTypeAndKeyOpensBusiness() throws Exception {
		Activity search = open(launch(), R.id.main_textView_search, SearchActivity.class);
		// 按地址搜
		click(search, R.id.search_textView_type);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Position 1 in the picker dialog is the address option, and the label switches to it.
		assertEquals("地址", text(search, R.id.search_textView_type));
		type(search, R.id.search_editText_keyword, "锦江区");
		click(search, R.id.search);
		ListView list = (ListView) search.findViewById(R.id.listView);
		// Two seeded businesses match the keyword. This list has no header, so item clicks use
		// data positions directly.
		waitFor(() -> rows(list) == 2);
		assertEquals("锦江洁车坊", text(row(list, 0), R.id.item_search_name));
		assertEquals("地址：锦江区东大街100号", text(row(list, 0), R.id.item_search_address));
		list.performItemClick(null, 0, 0);
		// The chosen business reaches BusinessInfoActivity as a Serializable extra.
		Intent info = waitStarted(search);
		assertEquals(BusinessInfoActivity.class.getName(), info.getComponent().getClassName());
		BusinessData b = (BusinessData) info.getSerializableExtra("businessData");
		assertEquals("锦江洁车坊", b.getName());
		assertEquals("锦江区东大街100号", b.getAddress());
		// 商家名里没有“锦江区”，按类型搜不到
		click(search, R.id.search_textView_type);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// With the other search type the same keyword matches nothing: the list is cleared and a
		// no-results toast appears.
		click(search, R.id.search);
		waitFor(() -> "无搜索结果数据".equals(toast()));
		assertEquals(0, rows(list));
	}

	@Test
	public void promosNearbyOpenDetail() throws Exception {
		Activity promo = open(login(), R.id.main_textView_youhui, PromoActivity.class);
		ListView list = ((PromoActivity) promo).getListView();
		waitFor(() -> rows(list) > 0);
		// Scans for the seeded promotion; if it is missing, row eventually fails past the end of
		// the list.
		int i = 0;
		while (!"保养工时费全免".equals(text(row(list, i), R.id.item_promo_title)))
			i++;
		assertEquals("蓉城汽修中心", text(row(list, i), R.id.item_promo_businessName));
		assertEquals("优惠有效期：2024-01-01~2030-12-31", text(row(list, i), R.id.item_promo_date));
		// Plus one for the list header.
		list.performItemClick(null, i + 1, 0);
		Activity info = next(promo);
		assertTrue(info instanceof PromoInfoActivity);
		assertEquals("保养工时费全免", text(info, R.id.promo_info_title));
		assertEquals("时间：2024-01-01 00:00:00 ~ 2030-12-31 23:59:59", text(info, R.id.promo_info_date));
		assertEquals("小保养免工时费，配件九折。", text(info, R.id.promo_info_content));
		ImageView photo = (ImageView) info.findViewById(R.id.promo_info_imageView_photo);
		waitFor(() -> photo.getDrawable() != null);// 商家图片从服务器取来
		// 详情解析不出时关掉界面，不崩
		assertTrue(Robolectric.buildActivity(PromoInfoActivity.class, new Intent().putExtra("data", "")).setup().get().isFinishing());
	}

	@Test
	public void recommendedAppsDownload() throws Exception {
		Activity rec = open(launch(), R.id.main_textView_recommend, RecommendActivity.class);
		ListView list = ((RecommendActivity) rec).getListView();
		// One row per app in the server's apps table.
		waitFor(() -> rows(list) == Server.table("apps").size());
		View row = row(list, 1);
		assertEquals("停车宝", text(row, R.id.txt_setting_recommend_name));
		assertEquals("1.4", text(row, R.id.txt_setting_recommend_version));
		// The download button opens that app's link with an implicit view intent.
		row.findViewById(R.id.btn_download).performClick();
		Intent view = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/apps/tingche", view.getDataString());
	}

	// ----------------------------------------------------------------- 帮助方法

	/** 新注册一个账号，以它自动登录启动应用，返回主界面 */
	private static Activity login() throws Exception {
		// Reuses CircleTest.login, which stores the new account for auto-login before launch runs.
		CircleTest.login();
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** 点主界面的入口，建起打开的页面 */
	private static Activity open(Activity main, int id, Class<?> cls) throws Exception {
		click(main, id);
		Activity a = next(main);
		// Requires the exact class, not a subclass.
		assertEquals(cls, a.getClass());
		return a;
	}

	/** 附近车友的同意对话框 */
	private static void agree(boolean yes) throws Exception {
		// Waits until the consent dialog is actually showing, not merely created; the click must
		// then dismiss it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NearbyAgreeDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(yes ? R.id.dialog_nearby_button_agree : R.id.dialog_nearby_button_disagree).performClick();
		assertFalse(d.isShowing());
	}

	private static Intent waitStarted(Activity a) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	/** 适配器里的行数（不算列表的头尾） */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A header-wrapping adapter counts headers and footers in getCount, so they are
		// subtracted; for example, 14 entries with one header and one footer leave 12 rows.
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Converts a data index into an adapter position by skipping headers. A fresh view is
		// built on each call rather than taken from the screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static View footer(ListView list) {
		// The last adapter position is the load-more footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static int indexOf(ListView list, String nick) {
		for (int i = 0; i < rows(list); i++)
			if (nick.equals(text(row(list, i), R.id.item_nearby_list_nickname)))
				return i;
		// fail throws, so the return below is never reached.
		fail(nick);
		return -1;
	}

	private static String rowOf(ListView list, String nick) {
		return text(row(list, indexOf(list, nick)), R.id.item_nearby_list_distance);
	}

	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Converts 1000 dp to pixels; for example, density 1.5 gives 1500 px, a long drag
		// downward.
		float y = 1000 * list.getResources().getDisplayMetrics().density;
		// All three events share one timestamp. The down event is near the top at y = 1, and the
		// move and up events are far below it, which the list reads as a pull-down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
