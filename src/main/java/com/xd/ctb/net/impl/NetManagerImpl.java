/*
 * Builds and posts the general requests: announcements, search, feedback, choiceApply lists and
 * order creation. Every method fills the app_uuid/req_uuid/req_type/data envelope and posts it
 * through getNetDataByPost with a NetDataHandler for the reply. getNews is the only method whose
 * caller chooses whether the loading dialog appears; the others always pass true. Order creation
 * also reads the saved location from SharedDao and the cached UserData from AppContext, so both
 * must exist before it is called.
 */
package com.xd.ctb.net.impl;

import android.util.Log;

import com.xd.ctb.AppContext;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.entity.BusinessServiceData;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.MessageGroupParams;
import com.xd.ctb.entity.OrderDetailData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetManager;
import com.xd.ctb.net.handler.NetDataHandler;
import com.xd.ctb.util.MJson;

import java.io.UnsupportedEncodingException;

import me.maxmal.http.AsyncHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络的所有接口实现类
 * 
 */
public class NetManagerImpl implements NetManager {
	/**
	 * Created on the first getInstance call. mJson is used only to serialize order details.
	 */
	private static NetManagerImpl netManagerImpl;
	private final MJson mJson = MJson.getInstance();
	private final AsyncHttpClient asyncHttpClient = MHttpClient.getInstance();

	private NetManagerImpl() {
	}

	public static NetManagerImpl getInstance() {
		if (netManagerImpl == null) {
			netManagerImpl = new NetManagerImpl();
		}
		return netManagerImpl;
	}

	/**
	 * 使用post请求网络数据
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param showLoading
	 *            是否显示加载框
	 */
	private void getNetDataByPost(final String url, final String params, final boolean showLoading) {
		try {
			Log.i("getNetDataByPost", "参数 = " + params);
			HttpEntity entity = new StringEntity(params, "UTF-8");
			// The JSON text is the raw request body, sent with content type application/json and
			// no form encoding.
			asyncHttpClient.post(AppContext.context, url, entity, "application/json", new NetDataHandler(showLoading));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getNews(int page_index, boolean showLoading) {
		String url = "http://203.0.113.10:7001/services/mobile/gainProclamation";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			jsonObject.put("req_uuid", 6);
			jsonObject.put("req_type", 1009);
			JSONObject data = new JSONObject();
			data.put("page_index", page_index);
			data.put("page_size", 12);
			jsonObject.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, jsonObject.toString(), showLoading);
	}

	@Override
	public void search(int search_type, String search_key, int page_index) {
		String url = "http://203.0.113.10:7001/services/search/search";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			jsonObject.put("req_uuid", 7);
			jsonObject.put("req_type", 1003);
			JSONObject data = new JSONObject();
			data.put("search_type", search_type);
			data.put("search_key", search_key);
			data.put("page_index", page_index);
			data.put("page_size", 12);
			jsonObject.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, jsonObject.toString(), true);
	}

	@Override
	public void feedback(String title, String content) {
		String url = "http://203.0.113.10:7001/services/mobile/feedback";
		JSONObject jsonobject = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			// Feedback always carries user_id -1, whether or not a user is cached.
			obj.put("user_id", -1);
			obj.put("title", title);
			obj.put("content", content);
			// This method, choiceApply and generateOrder send a different app_uuid value from the
			// other requests in this file.
			jsonobject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0");
			jsonobject.put("req_uuid", 501);
			jsonobject.put("req_type", 1063);
			jsonobject.put("data", obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, jsonobject.toString(), true);
	}

	@Override
	public void choiceApply(int page_index) {
		String url = "http://203.0.113.10:7001/services/chat/choiceApply";
		JSONObject jsonobject = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			// terminal_type is fixed at 3 on every call; only page_index varies, with 12 items per
			// page.
			obj.put("terminal_type", 3);
			obj.put("page_index", page_index);
			obj.put("page_size", 12);
			jsonobject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0");
			jsonobject.put("req_uuid", 502);
			jsonobject.put("req_type", 1066);
			jsonobject.put("data", obj);
			Log.v("LOG", jsonobject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, jsonobject.toString(), true);
	}

	@Override
	public void generateOrder(int order_type, BusinessData businessData, BusinessServiceData businessServiceData,
			OrderDetailData orderDetailData) {
		String url = "http://203.0.113.10:7001/services/order/generateOrder";
		JSONObject jsonobject = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			// 位置信息
			SharedDao sharedDao = SharedDao.getInstance();
			// Location fields come from the copy SharedDao holds. If reading them throws, the
			// exception is only printed and the envelope is posted without data.
			MLocation mlocation = sharedDao.getMLocation();
			obj.put("province", mlocation.province);
			obj.put("city", mlocation.city);
			obj.put("street", mlocation.street);
			obj.put("longitude", mlocation.longitude);
			obj.put("latitude", mlocation.latitude);

			obj.put("order_type", order_type);
			obj.put("business_id", businessData.getBusiness_id());
			// The user id is read from the UserData cached in AppContext under "userData".
			obj.put("user_id", ((UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData")).getUser_id());
			// service_type and business_service_type are both filled from
			// getBusiness_service_type().
			obj.put("service_type", businessServiceData.getBusiness_service_type());
			obj.put("standard_service_type", businessServiceData.getStandard_service_type());
			obj.put("business_service_type", businessServiceData.getBusiness_service_type());
			// orderDetailData is serialized to a JSON string and stored as a string value, so it
			// arrives escaped inside data rather than as a nested object.
			obj.put("order_detail", mJson.toJson(orderDetailData));

			jsonobject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0");
			jsonobject.put("req_uuid", 310);
			jsonobject.put("req_type", 1014);
			jsonobject.put("data", obj);
			Log.v("LOG", jsonobject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, jsonobject.toString(), true);
	}

	@Override
	public void getChatMessage(int to_user_id, int chat_id) {

	}

	@Override
	public void getChatGroupMessage(int session_id, int chat_id) {

	}

	@Override
	public void sendChatGroupMessage(MessageGroupParams params) {

	}
}
