/*
 * Covers the user centre: the summary of the logged-in user, personal info, the fan and following
 * lists and a friend's profile. It also supplies helpers the other account tests import: api posts
 * a request straight to the local server to prepare data, newUser registers through it, openCentre
 * logs in from saved credentials and opens the user centre, and back finishes a screen and
 * delivers its result. Tests set up server state first, drive the UI, then wait for the UI to
 * reflect later server changes.
 */
package com.xd.ctb.auser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xd.ctb.AppContext;
import com.xd.ctb.AppTest;
import com.xd.ctb.MainActivity;
import com.xd.ctb.R;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.UserData;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import ctbserver.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 用户中心：概要、个人信息、粉丝与关注、车友信息
 */
public class UserCentreTest extends AppTest {

	/** 直接调用替身服务器的接口（准备数据用），返回 data */
	@SuppressWarnings("unchecked")
	static Map<String, Object> api(String route, Object... kv) throws Exception {
		// Arguments alternate key then value, e.g. ("user_id", 5, "opr_type", 1) gives data
		// {user_id=5, opr_type=1}; an odd count throws ArrayIndexOutOfBoundsException.
		Map<String, Object> data = new HashMap<>(), req = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			data.put((String) kv[i], kv[i + 1]);
		// The data map is wrapped with req_type 0 as the request body.
		req.put("req_type", 0);
		req.put("data", data);
		// The port is read from the system property http.proxyPort, with 18080 if it is unset.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort", 18080) + "/services/" + route).openConnection();
		// With output enabled HttpURLConnection sends the body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new Gson().toJson(req).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter makes Scanner return the whole response as one token.
			Map<String, Object> r = new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Map.class);
			// Any non-zero res_code fails the test with the server's res_msg; Gson parses it as a
			// Double, hence the cast.
			assertEquals((String) r.get("res_msg"), 0, ((Double) r.get("res_code")).intValue());
			return (Map<String, Object>) r.get("data");
		}
	}

	/** 在服务器上注册一个新用户（账号即手机号，密码 123456），返回 user_id */
	static int newUser(String phone) throws Exception {
		// A code must be sent first so userRegister can be given the server's latest code.
		api("mobile/sendmsg", "mobile_phone", phone);
		Map<String, Object> u = api("mobile/userRegister", "account", phone, "password", "123456", "mobile_phone", phone, "valid_code", Server.lastCode(phone));
		// user_id arrives as a Double and is narrowed to int.
		return ((Double) u.get("user_id")).intValue();
	}

	/** 以该账号自动登录启动应用，从主界面的用户按钮打开用户中心 */
	static Activity openCentre(String account) throws Exception {
		// The saved password matches the one newUser sets, so launch logs in automatically.
		SharedDao.getInstance().putUsernameAndPassword(account, "123456");
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		click(main, R.id.user);
		Activity ctb = next(main);
		assertTrue(ctb instanceof CtbActivity);
		return ctb;
	}

	static int userId(Activity a) {
		return ((UserData) ((AppContext) a.getApplication()).get("userData")).getUser_id();
	}

	/** 用户中心打开的界面关闭，把它的结果交回（没设结果即取消） */
	static void back(Activity from, Activity screen) {
		screen.finish();
		// Gives the opener the finished screen's result code and data, matched to the intent that
		// started it.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void summaryShowsTheServersUserAndRefreshesOnReturn() throws Exception {
		String phone = newPhone(), other = newPhone();
		newUser(phone);
		Activity ctb = openCentre(phone);
		// A new user's nickname is its phone.
		waitFor(() -> text(ctb, R.id.nickname).equals(phone));
		assertEquals("普通会员", text(ctb, R.id.member_name));
		assertEquals("积分：0分", text(ctb, R.id.integral));
		assertEquals("0", text(ctb, R.id.bangbi).replaceAll("\\D", ""));
		assertEquals("粉丝\n0", text(ctb, R.id.fans));
		assertEquals("关注\n0", text(ctb, R.id.attention));

		// 在别的界面时有人关注了我，返回后重新取用户数据
		api("chat/attentionPeople", "user_id", newUser(other), "to_user_id", userId(ctb), "opr_type", 1);
		click(ctb, R.id.userInfo);
		// The fan count must go from 0 to 1 after returning from the personal-info screen.
		back(ctb, next(ctb));
		waitFor(() -> text(ctb, R.id.fans).equals("粉丝\n1"));
	}

	@Test
	public void personalInfoShowsOwnProfile() throws Exception {
		// Uses a user already on the server rather than one made here, with the password
		// openCentre saves.
		Activity ctb = openCentre("zhangsan");
		click(ctb, R.id.userInfo);
		Activity info = next(ctb);
		assertTrue(info instanceof UserInfoActivity);
		assertEquals("昵称：张三", text(info, R.id.userInfo_textView_nickname));
		assertEquals("邮箱：zhangsan@example.com", text(info, R.id.userInfo_textView_email));
		assertTrue(text(info, R.id.userInfo_textView_phone).startsWith("手机：138"));
	}

	/** 列表第 i 行（按适配器新建，带着行的点击监听） */
	static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// A null convertView makes the adapter build a new view each call, so each lookup shows
		// its current data.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void fansFollowAndFriendProfile() throws Exception {
		String phone = newPhone(), fan = newPhone();
		int me = newUser(phone), friend = newUser(fan);
		api("chat/attentionPeople", "user_id", friend, "to_user_id", me, "opr_type", 1);
		Activity ctb = openCentre(phone);
		click(ctb, R.id.fans);
		Activity friends = next(ctb);
		assertTrue(friends instanceof FriendsActivity);
		waitFor(() -> ((ListView) friends.findViewById(R.id.listView)).getAdapter().getCount() == 1);
		assertEquals(fan, ((TextView) row(friends, 0).findViewById(R.id.nickname)).getText().toString());
		// Only the fan follows; this user does not follow back yet, so the button offers
		// following.
		assertEquals("关注", ((Button) row(friends, 0).findViewById(R.id.attention)).getText().toString());

		// 回关，列表随服务器变化
		row(friends, 0).findViewById(R.id.attention).performClick();
		// The row is rebuilt each poll, since a view built earlier would not change.
		waitFor(() -> ((Button) row(friends, 0).findViewById(R.id.attention)).getText().toString().equals("取消关注"));

		// 车友信息：取消关注、私信、相册
		row(friends, 0).findViewById(R.id.photo).performClick();
		Activity info = next(friends);
		assertTrue(info instanceof FriendInfoActivity);
		waitFor(() -> text(info, R.id.nickname).equals(fan));
		assertEquals("取消关注", text(info, R.id.attention));
		click(info, R.id.message);
		// getNextStartedActivity takes the recorded intent off the queue, so each check sees only
		// the start caused by the click before it.
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend, chat.getIntExtra("to_user_id", 0));
		click(info, R.id.photos);
		Intent photos = shadowOf(info).getNextStartedActivity();
		assertEquals(PhotosActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(friend, photos.getIntExtra("user_id", 0));

		// 车友关掉私信后，再取信息时私信被拒
		api("mobile/setUpDirectMessage", "user_id", friend, "business_type", 0, "opr_value", 0);
		click(info, R.id.attention);
		waitFor(() -> text(info, R.id.attention).equals("关注"));
		assertEquals("不接收私信", text(info, R.id.message));
		click(info, R.id.message);
		assertEquals("车友不接收私信", toast());
		// No chat is started when messages are refused.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void unfollowOnTheFollowingListRemovesTheRow() throws Exception {
		String phone = newPhone(), idol = newPhone();
		// This user follows the idol, so the following list has one row.
		api("chat/attentionPeople", "user_id", newUser(phone), "to_user_id", newUser(idol), "opr_type", 1);
		Activity ctb = openCentre(phone);
		click(ctb, R.id.attention);
		Activity friends = next(ctb);
		ListView list = (ListView) friends.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("取消关注", ((Button) row(friends, 0).findViewById(R.id.attention)).getText().toString());
		row(friends, 0).findViewById(R.id.attention).performClick();
		// Unfollowing removes the row; the empty list then shows a no-data toast.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("无数据", toast());
	}
}
