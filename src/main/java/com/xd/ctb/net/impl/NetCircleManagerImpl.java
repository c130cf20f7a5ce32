/*
 * Builds and posts the circle requests: topic lists, topic replies, sending a topic or reply,
 * joining a chat group and fetching a user's circle profile. Each public method fills a JSON
 * envelope holding app_uuid, a req_uuid that the reply carries back, a req_type and a data object.
 * It then passes the text to getNetDataByPost, which posts it as UTF-8 application/json with a
 * NetCircleHandler for the reply. Methods that need the current user read the UserData cached in
 * AppContext under "userData", so they must run after it has been stored.
 */
package com.xd.ctb.net.impl;

import android.util.Log;

import com.xd.ctb.AppContext;
import com.xd.ctb.entity.TopicParams;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetCircleManager;
import com.xd.ctb.net.handler.NetCircleHandler;
import com.xd.ctb.util.MJson;

import java.io.UnsupportedEncodingException;

import me.maxmal.http.AsyncHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 客户与商家的交流接口
 * 
 */
public class NetCircleManagerImpl implements NetCircleManager {
	/**
	 * Created on the first getInstance call and reused afterwards. Every method posts through the
	 * one client obtained from MHttpClient.
	 */
	private static NetCircleManagerImpl netCircleManagerImpl;
	private final MJson mJson = MJson.getInstance();
	private final AsyncHttpClient asyncHttpClient = MHttpClient.getInstance();

	private NetCircleManagerImpl() {
	}

	public static NetCircleManagerImpl getInstance() {
		if (netCircleManagerImpl == null) {
			netCircleManagerImpl = new NetCircleManagerImpl();
		}
		return netCircleManagerImpl;
	}

	/**
	 * 使用post请求网络数据
	 * 
	 * @param url
	 *            ：接口地址
	 * @param params
	 *            ：参数
	 * @param showLoading
	 *            ：是否显示加载动画
	 */
	private void getNetDataByPost(final String url, final String params, final boolean showLoading) {
		try {
			Log.i("NetCircleManagerImpl", "参数 = " + params);
			// StringEntity with an explicit charset declares UnsupportedEncodingException. Java
			// always supports UTF-8, so the catch is required but not reached in practice.
			HttpEntity entity = new StringEntity(params, "UTF-8");
			asyncHttpClient.post(AppContext.context, url, entity, "application/json", new NetCircleHandler(showLoading));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCircleAll() {

	}

	@Override
	public void getReply(int topic_id, int page_index) {
		String url = "http://203.0.113.10:7001/services/chat/gaintopicinfo";
		JSONObject obj = new JSONObject();
		try {
			obj.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			obj.put("req_uuid", 203);
			obj.put("req_type", 1017);
			JSONObject data = new JSONObject();
			data.put("topic_id", topic_id);
			data.put("page_index", page_index);
			// Pages hold 12 items; page_index selects which page.
			data.put("page_size", 12);
			obj.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, obj.toString(), true);
	}

	@Override
	public void sendTopicOrReply(TopicParams params) {
		String url = "http://203.0.113.10:7001/services/chat/speakMessage";
		JSONObject obj = new JSONObject();
		try {
			obj.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			obj.put("req_uuid", 204);
			obj.put("req_type", 1019);
			AppContext appContext = (AppContext) AppContext.context.getApplicationContext();
			UserData userData = (UserData) appContext.get("userData");
			// Overwrites the caller's user_id with the cached user's before serializing, so
			// callers need not set it. This changes the passed params object itself.
			params.user_id = userData.getUser_id();
			// params is serialized with MJson and parsed back, so it nests under data as a JSON
			// object rather than as a string.
			JSONObject data = new JSONObject(mJson.toJson(params));
			obj.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, obj.toString(), true);
	}

	@Override
	public void inCircle(int chat_group_id) {
		String url = "http://203.0.113.10:7001/services/chat/userIntoChatRoom";
		JSONObject obj = new JSONObject();
		try {
			obj.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			obj.put("req_uuid", 205);
			obj.put("req_type", 1021);
			JSONObject data = new JSONObject();
			AppContext appContext = (AppContext) AppContext.context.getApplicationContext();
			UserData userData = (UserData) appContext.get("userData");
			// If no UserData is cached this throws. The catch below only prints it, and the
			// envelope is posted without a data field.
			data.put("user_id", userData.getUser_id());
			data.put("chat_group_id", chat_group_id);
			obj.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, obj.toString(), true);
	}

	/**
	 * 获取话题列表
	 * 
	 * @param info_type
	 *            0：圈子的话题 1：用户的话题
	 */
	public void getTopicList(int info_type, int chat_group_id, int to_user_id, int page_index) {
		String url = "http://203.0.113.10:7001/services/chat/gainTopicList";
		JSONObject obj = new JSONObject();
		try {
			obj.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			obj.put("req_uuid", 202);
			obj.put("req_type", 1016);
			JSONObject data = new JSONObject();
			data.put("info_type", info_type);
			data.put("chat_group_id", chat_group_id);
			data.put("to_user_id", to_user_id);
			data.put("page_index", page_index);
			data.put("page_size", 12);
			obj.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, obj.toString(), true);
	}

	@Override
	public void attentionUser(int opr_type, int to_user_id) {

	}

	@Override
	public void getCircleUserInfo(int user_id) {
		String url = "http://203.0.113.10:7001/services/chat/gainUserInfo";
		JSONObject obj = new JSONObject();
		try {
			obj.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			obj.put("req_uuid", 206);
			obj.put("req_type", 1022);
			JSONObject data = new JSONObject();
			AppContext appContext = (AppContext) AppContext.context.getApplicationContext();
			UserData userData = (UserData) appContext.get("userData");
			data.put("user_id", userData.getUser_id());
			data.put("to_user_id", user_id);
			obj.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, obj.toString(), true);
	}
}
