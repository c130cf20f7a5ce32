/*
 * Sends requests through one shared AsyncHttpClient. post turns a parameter map into JSON with
 * MJson and sends it as a UTF-8 application/json body to the fixed server address joined with the
 * given path. The reply goes to the supplied handler.
 */
package com.xd.ctb.net;

import android.content.Context;

import com.xd.ctb.util.MJson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import me.maxmal.http.AsyncHttpClient;
import me.maxmal.http.JsonHttpResponseHandler;

import org.apache.http.entity.StringEntity;

/**
 * 网络请求客户端（单例）
 * 
 */
public class MHttpClient extends AsyncHttpClient {
	// 服务器地址
	private static final String SERVER = "http://203.0.113.10:7001";

	private static MHttpClient mHttpClient;

	private MHttpClient() {
		super();
	}

	public static MHttpClient getInstance() {
		if (mHttpClient == null) {
			mHttpClient = new MHttpClient();
		}
		return mHttpClient;
	}

	/**
	 * 把参数转成json，post到服务器
	 * 
	 * @param context
	 * @param path 服务器上的路径
	 * @param params 请求参数
	 * @param handler 结果处理
	 */
	public void post(Context context, String path, HashMap<String, Object> params, JsonHttpResponseHandler handler) {
		try {
			StringEntity entity = new StringEntity(MJson.getInstance().toJson(params), "UTF-8");
			// The path is appended directly, so it has to begin with "/". If the encoding fails,
			// nothing is sent and the handler is never called.
			post(context, SERVER + path, entity, "application/json", handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
