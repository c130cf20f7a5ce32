/*
 * Implements a conversation on top of BaseChatActivity by turning each send into a POST to the
 * sendRecord service and keeping the list current by polling gainRecords. While resumed, the
 * activity itself is a Runnable posted every 3 seconds to ask for messages after max_chat_id;
 * pull-to-refresh asks for history before min_chat_id. Replies to both polls and sends go through
 * chatHandler into parseResult, which stores the session id, adds the messages and moves the two
 * chat-id bounds. Destroying a chat_type 2 conversation also posts closebroadcast.
 */
package com.xd.ctb.chat;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.aiwant.AlertChatDialog;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.MessageData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.FileUtil;
import com.xd.ctb.util.JsonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import me.maxmal.http.JsonHttpResponseHandler;
import me.maxmal.view.ChatListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseChatActivity implements Runnable,
		ChatListView.IChatListViewListener {
	
	// 聊天数据

	private ChatListView listView;
	/**
	 * Separate from the base class's private adapter; initChat sets this one on the list view,
	 * replacing the base one, and parseResult adds messages to it.
	 */
	private ChatAdapter adapter;

	/**
	 * Drives the polling loop, separate from the base class's recording handler; it is created
	 * only when a user is logged in.
	 */
	private Handler handler;


	/**
	 * Starts at 0 and is overwritten from every reply, then sent with later requests.
	 */
	private int session_id;
	private int user_id;
	private int to_one_user_id;
	private int service_type;
	/**
	 * Sent as to_user_id on every send; filled only from the to_user_id extra, so it holds at most
	 * that one id.
	 */
	private final ArrayList<Integer> to_more_user_id = new ArrayList<Integer>();
	private int chat_type;

	/**
	 * Bounds of the loaded messages; both stay 0 until the first non-empty reply.
	 */
	private int max_chat_id;
	private int min_chat_id;
	private final int page_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initChat();
	}

	private void initChat() {
		UserData userData = (UserData) ((AppContext) getApplication())
				.get("userData");
		if (userData == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			user_id = userData.getUser_id();
			handler = new Handler();
			
			String title = this.getIntent().getStringExtra("title");
			if(title != null) setTitle(title);
			
			// -1 means no target was passed; the recipient list then stays empty.
			to_one_user_id = getIntent().getIntExtra("to_user_id", -1);
			if(to_one_user_id != -1){
				if(user_id ==to_one_user_id){
					Toast.makeText(this, "不能与自己会话",Toast.LENGTH_SHORT).show();
					finish();
				}
				to_more_user_id.add(to_one_user_id);
			}
			service_type = getIntent().getIntExtra("service_type", -1);
			if(service_type==5){
				new AlertChatDialog(this).show();
			}
			chat_type = getIntent().getIntExtra("chat_type", -1);
			
			listView = (ChatListView) getListView();
			adapter = new ChatAdapter(this);
			listView.setAdapter(adapter);
			listView.setXListViewListener(this);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first poll runs 10 ms after resuming; run then reschedules itself.
		handler.postDelayed(this, 10);
	}

	// 向服务器发送文字
	@Override
	void sendText(String text) {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1050);
		HashMap<String, Object> data = getDataHashMap(1);
		// Whitespace-only text is rejected: "  " trims to "", so a toast shows and no request is
		// made.
		if ("".equals(text.trim())) {
			Toast.makeText(this, "不能发送空信息", Toast.LENGTH_SHORT).show();
		} else {
			data.put("content", text);
			params.put("data", data);
			MHttpClient.getInstance().post(this, "/services/immediatchat/sendRecord",
					params, chatHandler);
		}
	}

	// 发送语音信息
	@Override
	void sendAudio(Long time, File file) {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1050);
		HashMap<String, Object> data = getDataHashMap(3);
		// The whole recording is read and Base64-encoded into the JSON body.
		String voice_base64 = Base64.encodeToString(
				FileUtil.getBytesFromFile(file), Base64.DEFAULT);
		data.put("voice_base64", voice_base64);
		// Seconds by integer division: a 2999 ms recording is sent as 2.
		data.put("voice_length", time / 1000);
		params.put("data", data);
		MHttpClient.getInstance().post(this, "/services/immediatchat/sendRecord",
				params, chatHandler);

	}

	// 发送位置信息
	@Override
	void sendAddress(String address, double latitude, double longitude) {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1050);
		HashMap<String, Object> data = getDataHashMap(4);
		data.put("address", address);
		data.put("latitude", latitude);
		data.put("longitude", longitude);
		params.put("data", data);
		MHttpClient.getInstance().post(this, "/services/immediatchat/sendRecord",
				params, chatHandler);
	}

	@Override
	void sendImage(String path) {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1050);
		HashMap<String, Object> data = getDataHashMap(2);
		// The image file is read whole and Base64-encoded like the voice file.
		String pic_base64 = Base64.encodeToString(
				FileUtil.getBytesFromFile(new File(path)), Base64.DEFAULT);
		data.put("pic_base64", pic_base64);
		params.put("data", data);
		MHttpClient.getInstance().post(this, "/services/immediatchat/sendRecord",
				params, chatHandler);
	}

	/**
	 * Builds the common sendRecord body; the send methods pass message_type 1 for text, 2 image, 3
	 * voice and 4 location, and chat_id carries the newest known id.
	 */
	private HashMap<String, Object> getDataHashMap(int message_type) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		MLocation mLocation = SharedDao.getInstance().getMLocation();
		data.put("province", mLocation.province);
		data.put("city", mLocation.city);
		data.put("street", mLocation.street);
		data.put("session_id", session_id);
		data.put("service_type", service_type);
		data.put("chat_id", max_chat_id);
		data.put("chat_type", chat_type);
		data.put("from_user_id", user_id);
		data.put("to_user_id", to_more_user_id);
		data.put("page_size", 12);
		data.put("message_type", message_type);
		// 所有信息都设上初始值
		data.put("content", "");
		data.put("pic_base64", "");
		data.put("voice_base64", "");
		data.put("voice_length", 0);

		// Location fields default to the stored location; sendAddress replaces them with the
		// picked values.
		data.put("address", mLocation.addStr);
		data.put("latitude", mLocation.latitude);
		data.put("longitude", mLocation.longitude);
		return data;
	}

	@Override
	public void run() {
		// Asks for messages after the newest known chat id, as a non-history request.
		getChatMessage(max_chat_id, false);
		// Reschedules the poll; onPause removes it.
		handler.postDelayed(this, 3 * 1000);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh asks for history before the oldest loaded chat id.
		getChatMessage(min_chat_id, true);
	}

	// 根据chat_id获取更多的消息
	private void getChatMessage(int chat_id, boolean is_history) {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1051);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("session_id", session_id);
		data.put("service_type", service_type);
		data.put("chat_id", chat_id);
		data.put("chat_type", chat_type);
		// Sides are swapped relative to the sends: this user goes in as to_user_id and the partner
		// as from_user_id.
		data.put("to_user_id", user_id);
		data.put("from_user_id", to_one_user_id);
		data.put("is_history", is_history);
		data.put("page_index", page_index);
		data.put("page_size", 12);

		// 都设上初始值
		MLocation mLocation = SharedDao.getInstance().getMLocation();
		data.put("province", mLocation.province);
		data.put("city", mLocation.city);
		data.put("street", mLocation.street);

		// 位置消息
		data.put("address", mLocation.addStr);
		data.put("latitude", mLocation.latitude);
		data.put("longitude", mLocation.longitude);
		params.put("data", data);
		MHttpClient.getInstance().post(this, "/services/immediatchat/gainRecords",
				params, chatHandler);
	}

	// 关闭聊天
	private void closeMessage() {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1023);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		data.put("session_id", session_id);
		params.put("data", data);
		MHttpClient.getInstance().post(this, "/services/seller/closebroadcast",
				params, new JsonHttpResponseHandler());
	}

	/**
	 * The reply must hold session_id, chat_list and is_history; a missing key throws
	 * JSONException, which chatHandler catches and logs.
	 */
	private void parseResult(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		session_id = object.getInt("session_id");
		JSONArray array = object.getJSONArray("chat_list");
		Type type = new TypeToken<ArrayList<MessageData>>() {
		}.getType();
		ArrayList<MessageData> datas = JsonUtils.fromJson(array.toString(), type);

		boolean is_history = object.getBoolean("is_history");
		if (is_history) {
			// The refresh is stopped before the empty check, so the spinner ends even when there
			// is nothing older.
			listView.stopRefresh();
			if (datas == null || datas.isEmpty())
				return;
			adapter.addDataHeader(datas);
			// The first element becomes the new oldest bound: history ids 5 to 9 set min_chat_id
			// to 5.
			min_chat_id = datas.get(0).getChat_id();

		} else {
			if (datas == null || datas.isEmpty())
				return;
			adapter.addDataFooter(datas);
			// Scrolls to the last row so newly appended messages are visible.
			listView.setSelection(adapter.getCount() - 1);
			MessageData lastData = datas.get(datas.size() - 1);
			// Appended ids 21 to 23 set max_chat_id to 23, so the next poll asks after 23.
			max_chat_id = lastData.getChat_id();
			// 第一页也定下最早的消息，下拉才能取到更早的
			if (min_chat_id == 0)
				min_chat_id = datas.get(0).getChat_id();

		}
	}

	private final NetHandler chatHandler = new NetHandler() {

		@Override
		public void onResult(int req_type, String data) {
			// Replies arriving while the activity is finishing are dropped.
			if (isFinishing())
				return;
			Log.d("收到会话数据", "data = " + data);
			try {
				parseResult(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is not in the foreground.
		handler.removeCallbacks(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only chat_type 2 posts closebroadcast, and its response is not handled.
		if(chat_type == 2)
		closeMessage();
	}

}
