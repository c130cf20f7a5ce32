/*
 * Covers startup, the main screen, exiting, the tiles and the update check against the server's
 * data. Some tests change state that the whole JVM sees, such as a system property or the server's
 * live version config. These tests restore that state in finally so later tests see the usual
 * setup.
 */
package com.xd.ctb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.xd.ctb.aproxy.ProxyActivity;
import com.xd.ctb.base.selfview.ShowWebActivity;
import com.xd.ctb.entity.MainData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import ctbserver.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动、主界面、退出、磁贴、升级检查
 */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenMainLaterRunsGoStraightToMain() throws Exception {
		// On first run the welcome screen stores "mainData" in AppContext, finishes, and opens the
		// guide.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity guide = next(welcome);
		assertTrue(guide instanceof GuideActivity);
		assertTrue(welcome.isFinishing());
		assertNotNull(((AppContext) RuntimeEnvironment.getApplication()).get("mainData"));
		click(guide, R.id.guide_button_start);
		assertTrue(next(guide) instanceof MainActivity);

		// The second launch in the same test skips the guide, because the first run's state is
		// still present in this test's application.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(next(welcome) instanceof MainActivity);
	}

	@Test
	public void withNoServerWelcomeStaysAndShowsError() throws Exception {
		String old = System.getProperty("netservice.server");
		int port;
		// Binding port 0 and then closing the socket yields a local port where nothing listens, so
		// the app's requests are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("netservice.server", "http://127.0.0.1:" + port);
		try {
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			waitFor(() -> ShadowToast.showedToast("网络连接失败"));
			assertFalse(welcome.isFinishing());
			assertNull(shadowOf(welcome).getNextStartedActivity());
		} finally {
			if (old == null)
				System.clearProperty("netservice.server");
			else
				System.setProperty("netservice.server", old);
		}
	}

	@Test
	public void mainShowsWeatherAdsNewsAndTopTopic() throws Exception {
		Activity main = launch();
		MainData data = (MainData) ((AppContext) main.getApplication()).get("mainData");
		String[] news = data.getAd_txt_firstscreen_bottom();
		assertTrue(news.length >= 2);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// One weather page comes before the ad pages; for example, two ads give three pages.
		int pages = pager.getAdapter().getCount();
		assertEquals(1 + data.getAd_pic_firstscreen_top().size(), pages);
		assertTrue(pages >= 3);
		// 天气页：按所在城市（成都市）的天气
		assertTrue(text(main, R.id.main_weather_textView).startsWith("阴转小雨"));
		assertEquals("成都", text(main, R.id.main_city_textView));
		assertEquals(news[0], text(main, R.id.main_textView_news));
		// 车友圈最新的话题
		assertEquals(newestTopic(), text(main, R.id.main_circle_textView_content));

		// 轮播：每 ad_pic_interval 秒换一页，底部资讯一起换
		long interval = data.getAd_pic_interval() * 1000L;
		// Worked example: ad_pic_interval 5 gives 5000 ms. One interval moves the pager to page 1,
		// and a second moves it to page 2, where the news line shows the second entry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval));
		assertEquals(2, pager.getCurrentItem());
		assertEquals(news[1], text(main, R.id.main_textView_news));

		// 第一个广告有链接，第二个没有
		assertEquals("http://www.example.com/ad1", data.getAd_pic_firstscreen_top().get(0).getOut_url());
		assertNull(data.getAd_pic_firstscreen_top().get(1).getOut_url());
		// Page indices are shifted by the weather page: page 2 is the second ad and page 1 the
		// first, whose link reaches ShowWebActivity as "url".
		page(pager, 2).findViewById(R.id.main_ad_imageView).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		page(pager, 1).findViewById(R.id.main_ad_imageView).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/ad1", web.getStringExtra("url"));
	}

	/** 已建好的第 position 页 */
	private static View page(ViewPager pager, int position) {
		// Assumes the adapter hands back Fragments; the view is null if that page was never
		// created.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	/** 服务器上最新的一条话题（不含回复） */
	private static String newestTopic() {
		Map<String, Object> newest = null;
		// A row counts as a topic unless parent_id is a nonzero Number, so a missing parent_id
		// also counts. Because of >=, the last row wins among equal times; for example, times 100,
		// 200, 200 pick the third row. With no topics, newest stays null and this throws.
		for (Map<String, Object> t : Server.table("topics"))
			if (!(t.get("parent_id") instanceof Number && ((Number) t.get("parent_id")).longValue() != 0)
					&& (newest == null || ((Number) t.get("time")).longValue() >= ((Number) newest.get("time")).longValue()))
				newest = t;
		return (String) newest.get("content");
	}

	@Test
	public void mainWithoutMainDataKeepsRunning() throws Exception {
		// 主界面没有主页面信息（进程被回收后直接回到主界面）：不轮播，也不崩
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(((AppContext) main.getApplication()).get("mainData"));
		// Six simulated seconds gives any scheduled carousel step a chance to run; the activity
		// must still be alive afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishesMain() throws Exception {
		Activity main = launch();
		// Both presses happen at the same simulated time, well inside the window; the first one
		// only shows the hint toast.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void shopTileOpensBrowserAndProxyTileOpensProxy() throws Exception {
		Activity main = launch();
		click(main, R.id.main_imageView_shop);
		Intent shop = shadowOf(main).getNextStartedActivity();
		// The shop tile fires an implicit view intent rather than an app activity, so it is read
		// directly instead of through next.
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://www.store.example/", shop.getDataString());
		click(main, R.id.main_imageView_proxy);
		assertTrue(next(main) instanceof ProxyActivity);
	}

	@Test
	public void newerVersionOnServerBringsUpdateDialog() throws Exception {
		// Server.config returns the server's live map, so edits apply to the next request; a copy
		// is written back in finally. The app treats version_code 2 as newer, so the dialog shows
		// desc as its message and no up-to-date toast appears.
		Map<String, Object> version = Server.config("version");
		Map<String, Object> old = new HashMap<>(version);
		version.put("version_code", 2L);
		version.put("desc", "2.0 新版");
		try {
			launch();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("2.0 新版", shadowOf(dialog).getMessage().toString());
			assertFalse(ShadowToast.showedToast("当前已是最新版本"));
		} finally {
			version.putAll(old);
		}
	}
}
