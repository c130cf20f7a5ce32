/*
 * Robolectric tests of ChatActivity for private, business and rescue chats against the in-process
 * Server. Each test logs in and opens a chat through the chat helper or the app's own entry. It
 * sends from the UI and waits for the list to grow, then checks the server's sessions and messages
 * tables. Messages from the other side are injected with send or post and must show up in the open
 * list. count and bubble skip the list's leading pull-down header row.
 */
package com.xd.ctb.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xd.ctb.AppTest;
import com.xd.ctb.R;
import com.xd.ctb.aiwant.AlertChatDialog;
import com.xd.ctb.media.RecordManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import ctbserver.Server;

import static com.xd.ctb.acircle.CircleTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

	/** 私聊：文字、图片、位置、语音都发进与对方的会话并显示为自己的气泡；对方的消息由轮询收到；空文字不发 */
	@Test
	public void privateChat() throws Exception {
		long me = login(), peer = register(newPhone());
		launch();
		Activity chat = chat(peer, 0, -1).get();
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		// Two spaces count as empty: the toast shows and nothing is sent.
		type(chat, R.id.chat_editText_content, "  ");
		click(chat, R.id.chat_imageButton_send);
		assertEquals("不能发送空信息", toast());

		type(chat, R.id.chat_editText_content, "你好");
		click(chat, R.id.chat_imageButton_send);
		waitFor(() -> count(list) == 1);
		assertEquals("你好", text(bubble(list, 0), R.id.chat_text_out_content));

		click(chat, R.id.chat_imageButton_text_add);
		click(chat, R.id.chat_button_image);
		pickImage(chat);
		waitFor(() -> count(list) == 2);
		assertNotNull(bubble(list, 1).findViewById(R.id.chat_image_out_image));

		click(chat, R.id.chat_imageButton_text_add);
		click(chat, R.id.chat_button_addr);
		Activity loc = next(chat);
		waitFor(() -> {// 地图中心的地址解析出来
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && text(p.getContentView(), R.id.popupwindow_select_location_address).startsWith("[位置]");
		});
		shadowOf(loc).clickMenuItem(R.id.action_ok);
		back(chat, loc);
		waitFor(() -> count(list) == 3);
		assertTrue(text(bubble(list, 2), R.id.chat_address_out_address).startsWith("北纬30.6"));

		click(chat, R.id.chat_imageButton_showSound);
		View talk = chat.findViewById(R.id.chat_Button_sound);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertEquals("取消发送", toast());// 被系统收回的手势：停下录音，不发送
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Real time passes here, not looper time; the audio bubble below must show a length of 2
		// seconds.
		Thread.sleep(2100);// 按住两秒多
		// The recorder singleton's private file field is read by reflection so that record() gets
		// the file it currently holds.
		Field f = RecordManager.class.getDeclaredField("file");// 录音文件
		f.setAccessible(true);
		record((File) f.get(RecordManager.getInstance()));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> count(list) == 4);
		assertEquals("2 '", text(bubble(list, 3), R.id.chat_audio_out_audio));

		Map<String, Object> ses = session(me);
		assertTrue(((List<?>) ses.get("members")).contains(peer));
		int n = 0;
		// Counts rows carrying this session's id. Text, image, location and audio make 4, so the
		// blank text and the cancelled recording must not have reached the server.
		for (Map<String, Object> m : Server.table("messages"))
			n += ses.get("session_id").equals(m.get("session_id")) ? 1 : 0;
		assertEquals(4, n);

		send(peer, me, 0, "收到");
		waitFor(() -> count(list) == 5);
		assertEquals("收到", text(bubble(list, 4), R.id.chat_text_in_content));
	}

	/** 打开时是最新的一页，下拉取更早的，顺序不乱 */
	@Test
	public void pullLoadsHistory() throws Exception {
		long me = login(), peer = register(newPhone());
		// Odd i goes from peer to me and even i from me to peer, so message 1 is incoming and
		// message 4 is outgoing.
		for (int i = 1; i <= 15; i++)
			send(i % 2 == 0 ? me : peer, i % 2 == 0 ? peer : me, 0, "第" + i + "条");
		launch();
		ListView list = (ListView) chat(peer, 0, -1).get().findViewById(android.R.id.list);
		waitFor(() -> count(list) == 12);
		// The first page holds the newest 12 of 15, messages 4 to 15; message 4 was sent by me,
		// hence the out view.
		assertEquals("第4条", text(bubble(list, 0), R.id.chat_text_out_content));
		list.setSelection(0);// 翻到最上面再下拉
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 600, 0));
		waitFor(() -> count(list) == 15);
		// Row i is message i+1. It is incoming when i is even, because the message number is then
		// odd and peer sent it.
		for (int i = 0; i < 15; i++)
			assertEquals("第" + (i + 1) + "条", text(bubble(list, i), i % 2 == 0 ? R.id.chat_text_in_content : R.id.chat_text_out_content));
	}

	/** 与商家会话（商家详情的聊天按钮）：消息到该商家，商家的回复由轮询收到 */
	@Test
	public void businessChat() throws Exception {
		long me = login();
		launch();
		Activity chat = chat(101, 1, -1).get();
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		type(chat, R.id.chat_editText_content, "明天能洗车吗");
		click(chat, R.id.chat_imageButton_send);
		waitFor(() -> count(list) == 1);
		// contains compares with equals, so 101L only matches a stored Long; an int 101 would box
		// to Integer and never match.
		assertTrue(((List<?>) session(me).get("members")).contains(101L));
		send(101, me, 1, "可以");
		waitFor(() -> count(list) == 2);
		assertEquals("可以", text(bubble(list, 1), R.id.chat_text_in_content));
	}

	/** 救援：主界面救援入口先提示，求助广播给做维修的商家，商家回复可见，离开时关闭广播 */
	@Test
	public void rescueBroadcast() throws Exception {
		long me = login();
		Activity main = launch();
		click(main, R.id.main_imageView_rescue);
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity chat = c.get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AlertChatDialog && d.isShowing());
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		type(chat, R.id.chat_editText_content, "车在天府大道抛锚了");
		click(chat, R.id.chat_imageButton_send);
		waitFor(() -> count(list) == 1);
		Map<String, Object> ses = session(me);
		assertEquals(2L, ses.get("chat_type"));
		// chat_type 2 marks the rescue session; 102 must be among its members and 101 must not.
		assertTrue(((List<?>) ses.get("members")).contains(102L));
		assertFalse(((List<?>) ses.get("members")).contains(101L));
		// The reply names the session_id and an empty to_user_id list, so it is tied to the rescue
		// session rather than to a recipient.
		post("immediatchat/sendRecord", "{\"session_id\":" + ses.get("session_id") + ",\"from_user_id\":102,\"to_user_id\":[],\"chat_type\":2,\"message_type\":1,\"content\":\"师傅马上到\"}");
		waitFor(() -> count(list) == 2);
		assertEquals("师傅马上到", text(bubble(list, 1), R.id.chat_text_in_content));
		c.pause().stop().destroy();
		// ses is not fetched again, so this waits on the same row map session() returned earlier,
		// expecting closed to become 1 after destroy.
		waitFor(() -> Long.valueOf(1).equals(ses.get("closed")));
	}

	/** 按对方的入口给的参数打开聊天 */
	private static ActivityController<ChatActivity> chat(long to, int chatType, int serviceType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		// Put as an int extra, the type UserDataTest reads back with getIntExtra; every caller
		// passes -1 for service_type.
		intent.putExtra("to_user_id", (int) to);
		intent.putExtra("service_type", serviceType);
		intent.putExtra("chat_type", chatType);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	/** me 最近的会话 */
	private static Map<String, Object> session(long me) {
		// The last matching row wins, so 'latest' means last in table order; the result is null
		// when me is in no session.
		Map<String, Object> ses = null;
		for (Map<String, Object> s : Server.table("sessions"))
			if (((List<?>) s.get("members")).contains(me))
				ses = s;
		return ses;
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount() - 1;// 下拉头
	}

	private static View bubble(ListView list, int i) {
		// Position 0 is the pull-down header, so message i sits at position i + 1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** 对方（用户或商家）用服务器的发送接口发一条文字 */
	private static void send(long from, long to, int chatType, String text) throws Exception {
		// to_user_id is a one-element array, and message_type 1 is used for every text sent this
		// way.
		post("immediatchat/sendRecord", "{\"from_user_id\":" + from + ",\"to_user_id\":[" + to + "],\"chat_type\":" + chatType + ",\"message_type\":1,\"content\":\"" + text + "\"}");
	}
}
