/*
 * Base class for the Robolectric tests. Before each test it starts the HTTP server once per JVM
 * and clears the SharedDao singleton. Tests drive the app by hand: waitFor repeatedly starts
 * queued services, advances the main looper and polls a condition. next builds whichever activity
 * the previous one started, and launch chains these calls from WelcomeActivity. Server tables live
 * for the whole JVM, so each test registers under a fresh number from newPhone.
 */
package com.xd.ctb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xd.ctb.database.SharedDao;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import ctbserver.Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：进程内启动替身服务器，像宿主一样启动应用请求的服务与界面，并等待回复到达主线程
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** 每个测试用自己的手机号，服务器状态在整个测试进程中共享 */
	private static int serial = (int) (System.currentTimeMillis() % 100000);

	@Before
	public void startServer() throws Exception {
		// The system property marks the server as started for the whole JVM, so later tests reuse
		// it and its data. The port comes from http.proxyPort, with a default of 18080.
		if (System.getProperty("ctb.server.running") == null) {
			Server.start(Integer.getInteger("http.proxyPort", 18080));
			System.setProperty("ctb.server.running", "1");
		}
		// 单例里留着上一个测试的 Context
		Field f = SharedDao.class.getDeclaredField("sharedDao");
		// The field is private, so setAccessible is needed before set(null, null) can write the
		// static.
		f.setAccessible(true);
		f.set(null, null);
	}

	protected static String newPhone() {
		// Example: serial 4242 is incremented to 4243, giving "13900004243".
		return "139" + String.format("%08d", ++serial);
	}

	/** 空转主线程直到条件成立（网络回复从后台线程投递过来） */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// The limit is 15 seconds of wall-clock time, while each round advances the simulated
		// clock by only 100 ms. On timeout, assertTrue throws AssertionError, which Launcher
		// catches to stop. Services start before the looper idles, so their replies can be
		// delivered in the same round. The short real sleep gives background network threads time
		// to finish.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			startServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** 启动应用请求的服务（按 action 在清单里找到服务类） */
	protected static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains every queued start request. An intent that names only an action is resolved
		// through the manifest; otherwise its explicit component is used. Each service gets create
		// and one start command with start ID 1, and is never destroyed.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			String name = info != null ? info.serviceInfo.name : intent.getComponent().getClassName();
			Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
		}
	}

	/** 从欢迎页启动应用，直到它打开下一个界面 */
	protected static Activity launch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity next = next(welcome);
		// The guide appears only on first run; its start button leads on to the main screen.
		if (next instanceof GuideActivity) {
			click(next, R.id.guide_button_start);
			next = next(next);
		}
		return next;
	}

	/** 等待 from 启动下一个界面，并把它建起来 */
	protected static Activity next(Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		// The lambda stores the intent it pulls so it can be read afterwards. The intent must name
		// a component, or getComponent returns null below.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** 界面上文字控件 id 的文字 */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 视图（列表行、弹出窗等）里文字控件 id 的文字 */
	protected static String text(View v, int id) {
		// Throws if the id is missing or does not belong to a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events or focus.
	 */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String toast() {
		// Null if no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
