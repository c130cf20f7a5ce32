/*
 * Walks the app screen by screen. It builds each activity the previous one started, runs one
 * waitFor round so services and the looper settle, then saves a screenshot. It follows the next
 * explicit activity intent until none arrives within waitFor's 15-second limit.
 */
package com.xd.ctb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动器（不在常规测试里跑）：替宿主启动欢迎页，启动应用请求的服务，跟随应用打开的每个界面，
 * 并把每个界面画成 PNG 存到 target/screens/；引导页上像新用户一样点“开始使用”。替身服务器由 README 的启动命令先行启动。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

	@Override
	public void startServer() {
		// 服务器已由启动命令单独启动
	}

	@Test
	public void run() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int n = 1; activity != null; n++) {
			// A condition that is already true runs exactly one round: queued services start and
			// the looper idles for 100 ms.
			waitFor(() -> true);
			// Files are numbered in visiting order, for example "3-MainActivity.png".
			save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
			if (activity instanceof GuideActivity) {
				click(activity, R.id.guide_button_start);
			}
			final Activity current = activity;
			final Intent[] started = new Intent[1];
			try {
				// Intents without a component, such as implicit view intents, are consumed and
				// ignored while polling continues.
				waitFor(() -> (started[0] = shadowOf(current).getNextStartedActivity()) != null && started[0].getComponent() != null);
			} catch (AssertionError noMore) {
				// The timeout thrown by waitFor is what ends the walk.
				break;
			}
			activity = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480 x 800 size, with EXACTLY specs, forces the decor view to fill it, so every
		// screenshot has the same size. NATIVE graphics mode on the class is what lets draw
		// produce real pixels.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality value is ignored for lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
