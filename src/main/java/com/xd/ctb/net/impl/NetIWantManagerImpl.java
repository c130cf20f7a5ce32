/*
 * Builds and posts the business requests: business details, business reviews and submitting a
 * review. Each method wraps its fields in the same app_uuid/req_uuid/req_type/data envelope and
 * posts it through getNetDataByPost with a NetIWantHandler. That handler later broadcasts the
 * parsed reply with the req_uuid as its action. There, codes 302 and 305 become a BusinessData and
 * a BusinessCommentData list, while 303 reaches the default case and is broadcast with no extra.
 */
package com.xd.ctb.net.impl;

import android.util.Log;

import com.xd.ctb.AppContext;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetIWantManager;
import com.xd.ctb.net.handler.NetIWantHandler;

import java.io.UnsupportedEncodingException;

import me.maxmal.http.AsyncHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 我的管家的所有接口实现类
 * 
 */
public class NetIWantManagerImpl implements NetIWantManager {
	/**
	 * Created on first use and reused afterwards; the HTTP client comes from MHttpClient, as in
	 * the other managers.
	 */
	private static NetIWantManagerImpl netIWantManagerImpl;
	private final AsyncHttpClient asyncHttpClient = MHttpClient.getInstance();

	private NetIWantManagerImpl() {
	}

	public static NetIWantManagerImpl getInstance() {
		if (netIWantManagerImpl == null) {
			netIWantManagerImpl = new NetIWantManagerImpl();
		}
		return netIWantManagerImpl;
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
			Log.i("NetIWantManagerImpl", "参数 = " + params);
			HttpEntity entity = new StringEntity(params, "UTF-8");
			// A new handler is made for each request, so each request gets its own loading dialog
			// when showLoading is true.
			asyncHttpClient.post(AppContext.context, url, entity, "application/json", new NetIWantHandler(showLoading));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getBusinessInfo(int business_id) {
		String url = "http://203.0.113.10:7001/services/seller/gainSellerInfo";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			jsonObject.put("req_uuid", 302);
			jsonObject.put("req_type", 1010);
			JSONObject data = new JSONObject();
			data.put("business_id", business_id);
			jsonObject.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs the whole envelope before posting; getNetDataByPost logs it again.
		Log.v("getBusinessInfo", jsonObject.toString());
		getNetDataByPost(url, jsonObject.toString(), true);
	}

	@Override
	public void getBusinessPromotions(int business_id, int page_index) {

	}

	@Override
	public void getBusinessPromotionInfo(int discount_id) {

	}

	@Override
	public void getBusinessComment(int business_id, int search_type, int page_index) {
		String url = "http://203.0.113.10:7001/services/seller/gainSellerReview";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			jsonObject.put("req_uuid", 305);
			jsonObject.put("req_type", 1012);
			JSONObject data = new JSONObject();
			data.put("business_id", business_id);
			data.put("search_type", search_type);
			data.put("page_index", page_index);
			// search_type passes through unchanged, and results come 12 per page.
			data.put("page_size", 12);
			jsonObject.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, jsonObject.toString(), true);
	}

	@Override
	public void sendBusinessComment(String order_number, int stars, String content) {
		String url = "http://203.0.113.10:7001/services/seller/submitReview";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_uuid", "APP_UUID_PLACEHOLDER_3.0.2");
			jsonObject.put("req_uuid", 303);
			jsonObject.put("req_type", 1013);
			JSONObject data = new JSONObject();
			// The reviewer's user_id comes from the cached UserData, so a user must be stored in
			// AppContext first. If none is, the exception is only printed and the envelope goes
			// out without data.
			AppContext appContext = (AppContext) AppContext.context.getApplicationContext();
			UserData userData = (UserData) appContext.get("userData");
			data.put("user_id", userData.getUser_id());
			data.put("order_number", order_number);
			// The stars argument is sent under the key "starts".
			data.put("starts", stars);
			data.put("content", content);
			jsonObject.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNetDataByPost(url, jsonObject.toString(), true);
	}

	@Override
	public void sendBroadcast() {

	}

	@Override
	public void queryBroadcast() {

	}

	@Override
	public void closeBroadcast() {

	}
}
