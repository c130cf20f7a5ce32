/*
 * Tests chat circles, topics and replies, and provides helpers that other tests reuse. Accounts
 * and server-side posts go over HTTP through post, which wraps the payload in the request envelope
 * and requires res_code 0. login registers a fresh phone and stores it for the app's auto-login.
 * The app is then driven through launch and next, and back hands a finished child's result to its
 * parent as the system would. Topic lists have a header and a footer, so row uses raw adapter
 * positions and the scans cover 1 to count - 2.
 */
package com.xd.ctb.acircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.auser.FriendInfoActivity;
import com.xd.ctb.base.selfview.ShowPhotosActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.service.PlayerService;

import me.maxmal.onekeyshare.OnekeyShare;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import ctbserver.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CircleTest extends AppTest {

	/** 圈子入口列出圈子；拼车入口进入拼车圈，列出话题并在服务器上加入该圈 */
	@Test
	public void browseCircles() throws Exception {
		// Logging in before launch makes the app start signed in.
		login();
		Activity main = launch();
		click(main, R.id.main_circle_layout);
		ListView more = (ListView) next(main).findViewById(R.id.circle_listView_more);
		// Three circles are listed; index 2 is the carpool circle, whose join label is empty
		// because the new user has not joined it yet.
		waitFor(() -> more.getAdapter().getCount() == 3);
		assertEquals("拼车圈", text(row(more, 2), R.id.listitem_circle_more_textView));
		assertEquals("", text(row(more, 2), R.id.listitem_circle_more_textView_add));

		click(main, R.id.main_imageView_carpool);
		Activity carpool = next(main);
		ListView topics = (ListView) carpool.findViewById(R.id.circle_listView_topic);
		// More than two entries means at least one topic besides the header and footer.
		waitFor(() -> topics.getAdapter().getCount() > 2);
		assertEquals("张三", text(rowWith(topics, "明早8点从锦江区到高新区，可拼车2人。"), R.id.listitem_circle_textView_nickName));
		click(carpool, R.id.circle_button_more);
		ListView more2 = (ListView) carpool.findViewById(R.id.circle_listView_more);
		waitFor(() -> more2.getAdapter().getCount() == 3);
		// Entering through the carpool tile joined the circle on the server, so the label now
		// reads joined.
		assertEquals("已加入", text(row(more2, 2), R.id.listitem_circle_more_textView_add));
	}

	/** 好友的话题：只有该用户的话题、不能发表；再从更多圈子进圈子时列出所有人的 */
	@Test
	public void friendTopics() throws Exception {
		login();
		launch();
		// Opens the circle the way a profile page would: info_type 1 with user_id 2 lists only
		// that user's topics.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class);
		intent.putExtra("user_id", 2);
		intent.putExtra("info_type", 1);
		intent.putExtra("chat_group_name", "李四的话题");
		Activity circle = Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
		ListView topics = (ListView) circle.findViewById(R.id.circle_listView_topic);
		waitFor(() -> topics.getAdapter().getCount() > 2);
		// authors returning false means every row belongs to the friend; sending is hidden in this
		// mode.
		assertFalse(authors(topics, "李四"));
		assertEquals(View.GONE, circle.findViewById(R.id.circle_button_send).getVisibility());
		click(circle, R.id.circle_button_more);
		ListView more = (ListView) circle.findViewById(R.id.circle_listView_more);
		waitFor(() -> more.getAdapter().getCount() == 3);
		// Picking the first circle switches to the full circle view, which lists other authors
		// too.
		more.performItemClick(row(more, 0), 0, 0);
		waitFor(() -> topics.getVisibility() == View.VISIBLE && authors(topics, "李四"));
	}

	/** 话题在最前，回复按楼层编号，评论挂在回复下，查看更多翻页 */
	@Test
	public void topicReplies() throws Exception {
		long uid = login();
		// Server-side setup in circle 1: a topic, reply 1 with one comment under it, then replies
		// 2 to 13.
		long topic = speak(uid, 0, "新话题");
		speak(uid, speak(uid, topic, "回复1"), "评论1");
		for (int i = 2; i <= 13; i++)
			speak(uid, topic, "回复" + i);
		Activity main = launch();
		click(main, R.id.main_circle_layout);
		Activity circle = next(main);
		ListView more = (ListView) circle.findViewById(R.id.circle_listView_more);
		waitFor(() -> more.getAdapter().getCount() == 3);
		// Circle 1 is the first entry of the more list.
		more.performItemClick(row(more, 0), 0, 0);
		ListView topics = (ListView) circle.findViewById(R.id.circle_listView_topic);
		waitFor(() -> topics.getAdapter().getCount() > 2);
		// Position 1 is the first topic after the header, where the newest topic sits.
		topics.performItemClick(rowWith(topics, "新话题"), 1, 0);
		ExpandableListView replies = (ExpandableListView) circle.findViewById(R.id.circle_listView_reply);
		ExpandableListAdapter a = replies.getExpandableListAdapter();
		// Thirteen groups: the topic head at 0 plus a first page of 12 replies numbered 1 to 12.
		waitFor(() -> a.getGroupCount() == 13);
		assertEquals("新话题", text(a.getGroupView(0, true, null, replies), R.id.listitem_circle_textView_content));
		assertEquals("1", text(a.getGroupView(1, true, null, replies), R.id.listitem_reply_group_reply));
		assertEquals("回复1", text(a.getGroupView(1, true, null, replies), R.id.listitem_reply_group_content));
		assertEquals("评论1", text(a.getChildView(1, 0, true, null, replies), R.id.listitem_reply_child_content));
		// The adapter's last view is the load-more item; the next page adds reply 13, giving 14
		// groups.
		replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies).performClick();// 查看更多
		waitFor(() -> a.getGroupCount() == 14);
		assertEquals("13", text(a.getGroupView(13, true, null, replies), R.id.listitem_reply_group_reply));
		assertEquals("回复13", text(a.getGroupView(13, true, null, replies), R.id.listitem_reply_group_content));
	}

	/** 发表话题（文字、图片、语音）后列表显示它；回复和楼层评论以请求码 1 返回并刷新回复；空内容不发送 */
	@Test
	public void postTopicAndReply() throws Exception {
		long uid = login();
		Activity main = launch();
		click(main, R.id.main_imageView_carpool);
		Activity circle = next(main);
		ListView topics = (ListView) circle.findViewById(R.id.circle_listView_topic);
		waitFor(() -> topics.getAdapter().getCount() > 2);
		click(circle, R.id.circle_button_send);
		Activity send = next(circle);
		click(send, R.id.send_topic_button_send);
		// Empty content is rejected before any request is sent.
		assertEquals("不能发送空信息", toast());
		type(send, R.id.send_topic_editText_content, "今晚6点回双流");
		click(send, R.id.send_topic_button_image);
		// pickImage consumes the picker activity that the image button started.
		pickImage(send);
		click(send, R.id.send_topic_button_voice);
		Activity rec = next(send);
		View b = rec.findViewById(R.id.record_audio_button);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertEquals("取消录音", toast());// 被系统收回的手势：停下录音
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// This is real time, not the looper clock; the topic later shows a 2-second voice label.
		Thread.sleep(2100);// 按住两秒多
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// The recorder reports its file in the result, and the test writes the content itself.
		record((File) shadowOf(rec).getResultIntent().getSerializableExtra("audioFile"));
		back(send, rec);
		click(send, R.id.send_topic_button_send);
		waitFor(send::isFinishing);
		back(circle, send);
		// Row 1, just below the header, holds the newest topic.
		waitFor(() -> "今晚6点回双流".equals(text(row(topics, 1), R.id.listitem_circle_textView_content)));
		View r = row(topics, 1);
		assertEquals("2‘", text(r, R.id.listitem_circle_textView_audio));
		assertEquals(View.VISIBLE, r.findViewById(R.id.listitem_circle_imageView_image).getVisibility());
		// The new topic must be stored under this user and circle 3, the carpool circle.
		for (Map<String, Object> t : Server.table("topics"))
			if ("今晚6点回双流".equals(t.get("content")))
				assertEquals(uid + "/3", t.get("topic_user_id") + "/" + t.get("chat_group_id"));

		topics.performItemClick(r, 1, 0);
		ExpandableListView replies = (ExpandableListView) circle.findViewById(R.id.circle_listView_reply);
		ExpandableListAdapter a = replies.getExpandableListAdapter();
		// Only the topic head exists so far.
		waitFor(() -> a.getGroupCount() == 1);
		// In the reply view the send button starts a reply, which reply checks for request code 1.
		click(circle, R.id.circle_button_send);
		reply(circle, "我要一个座位", () -> a.getGroupCount() == 2);
		View floor = a.getGroupView(1, true, null, replies);
		assertEquals("我要一个座位", text(floor, R.id.listitem_reply_group_content));
		// A floor's reply button comments on that floor, and the comment appears as its first
		// child.
		floor.findViewById(R.id.listitem_reply_group_replyButton).performClick();
		reply(circle, "好的", () -> a.getChildrenCount(1) == 1);
		assertEquals("好的", text(a.getChildView(1, 0, true, null, replies), R.id.listitem_reply_child_content));
	}

	/** 话题行：语音交给 PlayerService，图片全屏看，转发交给分享，头像打开作者资料 */
	@Test
	public void topicActions() throws Exception {
		long uid = login();
		// Posted straight to the server with a picture, a voice clip and voice_length 4. The
		// response data holds the URLs the app must pass on.
		JSONObject tp = new JSONObject(post("chat/speakMessage", "{\"user_id\":" + uid + ",\"chat_group_id\":3,\"content\":\"有人拼车去机场吗\","
				+ "\"pic_base64\":\"iVBORw==\",\"voice_base64\":\"IyFBTVIK\",\"voice_length\":4}")).getJSONObject("data");
		Activity main = launch();
		click(main, R.id.main_imageView_carpool);
		Activity circle = next(main);
		ListView topics = (ListView) circle.findViewById(R.id.circle_listView_topic);
		waitFor(() -> topics.getAdapter().getCount() > 2);
		View row = rowWith(topics, "有人拼车去机场吗");
		assertEquals("4‘", text(row, R.id.listitem_circle_textView_audio));

		row.findViewById(R.id.listitem_circle_textView_audio).performClick();
		// The started service is only recorded here, not run, because no waitFor happens between
		// the click and this read.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
		assertEquals(tp.getString("voice_url"), play.getStringExtra("audio_url"));

		row.findViewById(R.id.listitem_circle_imageView_image).performClick();
		Activity photos = next(circle);
		assertTrue(photos instanceof ShowPhotosActivity);
		// One picture gives one pager page, and "paths" carries its URL.
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.show_photos_viewPager)).getAdapter().getCount());
		assertEquals(tp.getString("pic_url"), photos.getIntent().getStringArrayExtra("paths")[0]);

		row.findViewById(R.id.listitem_circle_textView_forward).performClick();
		// The forward button shares the topic text together with a fixed site link.
		assertEquals("有人拼车去机场吗", OnekeyShare.lastShown.getText());
		assertEquals("http://www.share-site.example", OnekeyShare.lastShown.getUrl());

		row.findViewById(R.id.listitem_circle_imageView_photo).performClick();
		Intent profile = shadowOf(circle).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The avatar opens the author's profile, here this user's own.
		assertEquals(uid, profile.getIntExtra("to_user_id", 0));

		// 回复列表的话题头：图片、语音同样能点
		assertEquals("有人拼车去机场吗", text(row(topics, 1), R.id.listitem_circle_textView_content));
		topics.performItemClick(row, 1, 0);
		ExpandableListView replies = (ExpandableListView) circle.findViewById(R.id.circle_listView_reply);
		// One group: the topic head, with no replies yet.
		waitFor(() -> replies.getExpandableListAdapter().getGroupCount() == 1);
		View head = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
		head.findViewById(R.id.listitem_circle_textView_audio).performClick();
		assertEquals(tp.getString("voice_url"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("audio_url"));
		head.findViewById(R.id.listitem_circle_imageView_image).performClick();
		assertEquals(tp.getString("pic_url"), next(circle).getIntent().getStringArrayExtra("paths")[0]);
	}

	/** 发回复（请求码 1），等回复列表刷新 */
	private static void reply(Activity circle, String content, Callable<Boolean> shown) throws Exception {
		// peek leaves the intent queued so that next can still build the reply screen.
		assertEquals(1, shadowOf(circle).peekNextStartedActivityForResult().requestCode);
		Activity send = next(circle);
		type(send, R.id.send_topic_editText_content, content);
		click(send, R.id.send_topic_button_send);
		waitFor(send::isFinishing);
		back(circle, send);
		waitFor(shown);
	}

	/** 除 name 外还有别人的话题 */
	private static boolean authors(ListView topics, String name) {
		// Skips position 0 and the last position, the header and footer; returns true as soon as
		// one row is by someone else.
		for (int i = 1; i < topics.getAdapter().getCount() - 1; i++)
			if (!name.equals(text(row(topics, i), R.id.listitem_circle_textView_nickName)))
				return true;
		return false;
	}

	private static View rowWith(ListView topics, String content) {
		for (int i = 1; i < topics.getAdapter().getCount() - 1; i++)
			if (content.equals(text(row(topics, i), R.id.listitem_circle_textView_content)))
				return row(topics, i);
		// Fails with the content as the message when no row matches.
		throw new AssertionError(content);
	}

	private static View row(ListView list, int pos) {
		// Uses the raw adapter position with the header included, unlike the row helper in
		// BottomLinksTest.
		return list.getAdapter().getView(pos, null, list);
	}

	/** 系统相册返回一张图片 */
	public static void pickImage(Activity host) throws Exception {
		// The host starts a picker screen, which in turn starts an external intent. The test
		// answers that intent with RESULT_OK and a file Uri in the picker's cache, then hands the
		// picker's own result back to the host.
		Activity pick = next(host);
		Intent get = shadowOf(pick).getNextStartedActivity();
		File f = new File(pick.getCacheDir(), "pick.png");
		Files.write(f.toPath(), new byte[] { (byte) 0x89, 80, 78, 71 });
		shadowOf(pick).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		back(host, pick);
	}

	/** 麦克风录进文件的声音 */
	public static void record(File f) throws Exception {
		// Overwrites the recorder's file with fixed bytes so the upload has content.
		Files.write(f.toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
	}

	/** child 结束后把它的结果交给 host */
	public static void back(Activity host, Activity child) {
		assertTrue(child.isFinishing());
		// The result is matched by the child's starting intent, as the system would route it.
		shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** 在服务器上注册一个新账号，存为自动登录 */
	public static long login() throws Exception {
		// The account name is "u" plus the phone, with password 123456, the same values register
		// used.
		String phone = newPhone();
		long id = register(phone);
		SharedDao.getInstance().putUsernameAndPassword("u" + phone, "123456");
		return id;
	}

	public static long register(String phone) throws Exception {
		// sendmsg makes the server issue a verification code, which Server.lastCode reads back for
		// the registration.
		post("mobile/sendmsg", "{\"mobile_phone\":\"" + phone + "\"}");
		return new JSONObject(post("mobile/userRegister", "{\"account\":\"u" + phone + "\",\"password\":\"123456\",\"mobile_phone\":\"" + phone
				+ "\",\"valid_code\":\"" + Server.lastCode(phone) + "\"}")).getJSONObject("data").getLong("user_id");
	}

	/** 用服务器的发言接口发话题（topic 为 0 时发到车友圈）或回复，返回它的 ID */
	private static long speak(long uid, long topic, String content) throws Exception {
		// A topic_id of 0 creates a topic; any other value posts a reply under that ID. The
		// content is inserted without escaping, so it must not contain quotes or backslashes.
		return new JSONObject(post("chat/speakMessage", "{\"user_id\":" + uid + ",\"chat_group_id\":1,\"topic_id\":" + topic + ",\"content\":\"" + content + "\"}"))
				.getJSONObject("data").getLong("topic_id");
	}

	/** 直接调用服务器接口（别的用户、商家的操作） */
	public static String post(String path, String data) throws Exception {
		// Targets the same port the server was started on.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort", 18080) + "/services/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			// Both req_uuid and req_type are 0, and data is inserted as raw JSON.
			o.write(("{\"req_uuid\":0,\"req_type\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			String r = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// A non-zero res_code fails with the full response as the message. HTTP error statuses
			// throw from getInputStream instead.
			assertTrue(r, r.contains("\"res_code\":0"));
			return r;
		}
	}
}
