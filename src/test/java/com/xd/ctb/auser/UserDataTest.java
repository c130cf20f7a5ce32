/*
 * Robolectric tests that drive the user centre screens against the in-process Server, whose tables
 * the tests read directly. Each test registers a fresh account with newPhone and newUser and opens
 * a screen by clicking its item in the centre through open. It then acts with clicks, typed text
 * and synthetic touch gestures. Results arrive asynchronously, so every check on a list, toast or
 * finishing screen goes through waitFor. The helpers at the end build the gestures (pull, press),
 * read a user row from the server, download raw bytes and build key-value maps for api requests.
 */
package com.xd.ctb.auser;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.MessageData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import ctbserver.Server;

import static com.xd.ctb.acircle.CircleTest.back;
import static com.xd.ctb.auser.UserCentreTest.api;
import static com.xd.ctb.auser.UserCentreTest.newUser;
import static com.xd.ctb.auser.UserCentreTest.openCentre;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 用户中心（后半）：我的预约、车辆、相册、我的消息、社区分享设置
 */
public class UserDataTest extends AppTest {

	/**
	 * Paging check: 13 orders make one full page of 12 plus one more. The adapter holds two rows
	 * besides the reservations, and the last of them is the 'view more' row clicked below. So the
	 * counts go 12+2, then 13+2 after that click, then back to 12+2 once a pull refresh reloads
	 * the first page.
	 */
	@Test
	public void reservationsPageAndRefresh() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone);
		final Activity reserve = open(openCentre(phone), R.id.reserve);
		waitFor(() -> "无预约信息".equals(toast()));
		// No business is given, which is why the row checked below reads '未指定商家'. service_type
		// cycles 1 to 4 (i=0 gives 1, i=5 gives 2), and the plates 川A0 to 川A12 are all different.
		for (int i = 0; i < 13; i++)
			api("order/generateOrder", "user_id", uid, "order_type", 5, "service_type", 1 + i % 4, "order_detail", map("license_plate", "川A" + i));
		final ListView list = ((ReserveActivity) reserve).getListView();
		pull(list, 400);// 下拉刷新
		waitFor(() -> list.getAdapter().getCount() == 12 + 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("未指定商家", ((TextView) row.findViewById(R.id.item_reserve_businessName)).getText().toString());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();// 查看更多
		waitFor(() -> list.getAdapter().getCount() == 13 + 2);
		pull(list, 400);// 刷新回到第一页
		waitFor(() -> list.getAdapter().getCount() == 12 + 2);
	}

	@Test
	public void carsAddEditDelete() throws Exception {
		String phone = newPhone();
		newUser(phone);
		final Activity cars = open(openCentre(phone), R.id.cars);
		final ListView list = (ListView) cars.findViewById(R.id.listView);
		assertEquals(0, list.getCount());
		// 添加
		click(cars, R.id.add);
		Activity edit = next(cars);
		type(edit, R.id.license_plate, "川A1X234");
		type(edit, R.id.vehicle_model, "大众 宝来");
		type(edit, R.id.vehicle_type, "小型汽车");
		click(edit, R.id.okButton);
		waitFor(() -> edit.isFinishing());
		assertEquals("添加成功", toast());
		back(cars, edit);
		waitFor(() -> list.getCount() == 1);
		// 修改
		list.performItemClick(null, 0, 0);
		Activity edit2 = next(cars);
		type(edit2, R.id.license_plate, "川A9Z999");
		click(edit2, R.id.okButton);
		waitFor(() -> edit2.isFinishing());
		assertEquals("修改成功", toast());
		back(cars, edit2);
		waitFor(() -> "川A9Z999".equals(((CarData) list.getAdapter().getItem(0)).getLicense_plate()));
		// 删除：长按一行（松手不打开编辑）
		press(list, 1500);
		assertTrue(shadowOf(cars).getNextStartedActivity() == null);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		waitFor(() -> list.getCount() == 0);
		// Concatenating with "" gives the stored value's string form: an empty list reads "[]",
		// while a missing field would read "null" and fail.
		assertEquals("[]", "" + user(phone).get("vehicle_info"));
	}

	@Test
	public void photosUploadShowAndFriendAlbum() throws Exception {
		String phone = newPhone();
		newUser(phone);
		final Activity photos = open(openCentre(phone), R.id.photos);
		final GridView grid = (GridView) photos.findViewById(R.id.photos_gridView);
		waitFor(() -> "相册中还没有照片".equals(toast()));
		// 上传：选图走系统相册，回给它一张真的图片
		click(photos, R.id.photos_button_upload);
		Activity upload = next(photos);
		// The upload screen at once starts a select screen, which fires an ACTION_GET_CONTENT
		// intent. The test answers that intent itself rather than opening a gallery.
		Activity select = next(upload);
		Intent pick = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		// A 16x16 all-black image gives the returned file URI a real, decodable file behind it.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		back(upload, select);
		type(upload, R.id.upload_photo_editText_desc, "我的车");
		click(upload, R.id.upload_photo_button_ok);
		waitFor(() -> upload.isFinishing());
		assertEquals("上传成功", toast());
		back(photos, upload);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// The grid item is the photo's URL; downloading it must give back the PNG byte for byte.
		assertArrayEquals(Files.readAllBytes(png.toPath()), get((String) grid.getAdapter().getItem(0)));
		// 车友的相册：不能上传，点第二张全屏从第二张看起
		int oid = newUser(newPhone());
		api("person/photos/upload", "user_id", oid, "photos", Arrays.asList(map("pic_base64", "AAAA"), map("pic_base64", "AAAB")));
		Activity friend = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("to_user_id", oid)).setup().get();
		click(friend, R.id.photos);
		final Activity album = next(friend);
		final GridView grid2 = (GridView) album.findViewById(R.id.photos_gridView);
		assertFalse(album.findViewById(R.id.photos_button_upload).isShown());
		waitFor(() -> grid2.getAdapter().getCount() == 2);
		grid2.performItemClick(null, 1, 1);
		Activity show = next(album);
		ViewPager pager = (ViewPager) show.findViewById(R.id.show_photos_viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void messagesListsOpenChat() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone);
		int oid = newUser(newPhone());
		api("immediatchat/sendRecord", "from_user_id", oid, "to_user_id", Arrays.asList(uid), "chat_type", 0, "message_type", 1, "content", "你好");
		api("immediatchat/sendRecord", "from_user_id", 101, "to_user_id", Arrays.asList(uid), "chat_type", 1, "message_type", 1, "content", "欢迎光临");
		FragmentActivity msg = (FragmentActivity) open(openCentre(phone), R.id.message);
		ViewPager pager = (ViewPager) msg.findViewById(R.id.myMessage_viewPager);
		// 商家消息、私信：各一行，点开与发信人的会话
		int[][] pages = { { 0, 101, 1 }, { 1, oid, 0 } };
		String[] texts = { "欢迎光临", "你好" };
		for (int[] p : pages) {
			pager.setCurrentItem(p[0]);
			final ListView list = page(msg, p[0]).getListView();
			// The adapter is null until the fragment's first load, hence the null check before
			// counting.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			list.performItemClick(null, 0, 0);
			Intent chat = shadowOf(msg).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals(p[1], chat.getIntExtra("to_user_id", 0));
			assertEquals(p[2], chat.getIntExtra("chat_type", -1));
			// 会话里是发信人的消息
			final ListAdapter rows = ((HeaderViewListAdapter) ((ListActivity) Robolectric.buildActivity(ChatActivity.class, chat).setup().get()).getListView().getAdapter()).getWrappedAdapter();
			waitFor(() -> rows.getCount() == 1);
			assertEquals(texts[p[0]], ((MessageData) rows.getItem(0)).getContent());
		}
		// 系统消息页
		assertEquals("系统消息", pager.getAdapter().getPageTitle(2));
		pager.setCurrentItem(2);
		// Idling lets the pager create the third page's fragment; page() would return null for a
		// page not yet created.
		shadowOf(Looper.getMainLooper()).idle();
		ListView sys = page(msg, 2).getListView();
		assertEquals(0, sys.getCount());
		assertTrue(sys.getEmptyView().isShown());
		assertEquals("暂无系统消息", ((TextView) sys.getEmptyView()).getText().toString());
	}

	/** 我的消息里第 i 页的列表 */
	private static ListFragment page(FragmentActivity a, int i) {
		// Looks the page up by the tag FragmentPagerAdapter gives its fragments,
		// "android:switcher:<pager id>:<position>", so it only works while the pager uses that
		// adapter.
		return (ListFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myMessage_viewPager + ":" + i);
	}

	@Test
	public void sharedSettings() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone);
		Activity centre = openCentre(phone);
		Activity shared = open(centre, R.id.shared);
		final CheckBox chat = (CheckBox) shared.findViewById(R.id.sharedSet_checkBox_chat);
		// The box stays disabled until the current settings arrive, so its checked state is read
		// only after that.
		waitFor(() -> chat.isEnabled());
		assertTrue(chat.isChecked());
		chat.performClick();// 不接收私信
		waitFor(() -> "设置成功".equals(toast()));
		// This click is not awaited. On the reopened screen the location box is read at once,
		// while the chat box is read only once enabled again.
		click(shared, R.id.sharedSet_checkBox_location);
		// 再打开：两项都保持
		final Activity again = open(centre, R.id.shared);
		final CheckBox chat2 = (CheckBox) again.findViewById(R.id.sharedSet_checkBox_chat);
		assertTrue(((CheckBox) again.findViewById(R.id.sharedSet_checkBox_location)).isChecked());
		waitFor(() -> chat2.isEnabled());
		assertFalse(chat2.isChecked());
		// 别的车友看他：不接收私信
		String other = newPhone();
		newUser(other);
		openCentre(other);
		final Activity friend = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("to_user_id", uid)).setup().get();
		waitFor(() -> friend.findViewById(R.id.message).getTag() != null);
		click(friend, R.id.message);
		assertEquals("车友不接收私信", toast());
		assertTrue(shadowOf(friend).getNextStartedActivity() == null);
	}

	// ===================================================== 辅助
	/** 模拟手指在列表上下拉 dy 像素 */
	private static void pull(ListView list, int dy) {
		// Down at (10,10), then move and up at y=10+dy, 10 ms apart; with dy=400 the finger ends
		// at y=410. Nothing idles the looper here, so callers wait for the refresh themselves.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/** 手指按住列表第一行 ms 毫秒再松开 */
	private static void press(ListView list, int ms) {
		long t = SystemClock.uptimeMillis();
		// Five pixels below the first child's top lands inside row 0. This needs a laid-out child,
		// since getChildAt(0) is null otherwise.
		int y = list.getChildAt(0).getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		// Advances the paused main looper's clock by ms, so the long-press callback runs while the
		// finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点用户中心的一项，建起它打开的界面 */
	static Activity open(Activity centre, int id) throws Exception {
		click(centre, id);
		return next(centre);
	}

	/** 服务器里的用户记录 */
	static Map<?, ?> user(String account) {
		// A linear scan by account that returns the server's row map itself, or null when nothing
		// matches.
		for (Map<?, ?> u : Server.table("users"))
			if (account.equals(u.get("account")))
				return u;
		return null;
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k; (k = in.read()) >= 0;)
			out.write(k);
		return out.toByteArray();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Keys and values alternate: map("a", 1, "b", 2) gives {a=1, b=2}. An odd length runs past
		// the array at kv[i + 1], a non-String key fails the cast, and a repeated key keeps its
		// last value.
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
