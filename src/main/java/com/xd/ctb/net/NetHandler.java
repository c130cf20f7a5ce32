/*
 * Unpacks the JSON reply envelope for subclasses. A res_code of 0 passes req_type and the data
 * field, as text, to onResult. Any other code passes the code and res_msg to onServerError, which
 * shows res_msg as a toast unless overridden. Transport failures show a fixed toast message.
 */
package com.xd.ctb.net;

import android.util.Log;

import com.xd.ctb.util.ToastUtils;

import me.maxmal.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MHttpClient请求结果过滤器
 * 
 */
public abstract class NetHandler extends JsonHttpResponseHandler {

	@Override
	public void onSuccess(JSONObject result) {
		super.onSuccess(result);
		try {
			// A missing res_code, req_type, data or res_msg ends in the JSONException catch, so
			// neither callback runs.
			int res_code = result.getInt("res_code");// 结果码
			if (res_code == 0) {
				// 正常返回
				onResult(result.getInt("req_type"), result.getString("data"));
			} else {
				// 有错误提示信息
				onServerError(res_code, result.getString("res_msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 正常返回的结果
	 * 
	 * @param req_type 请求类型
	 * @param data 返回数据
	 */
	public abstract void onResult(int req_type, String data);

	/**
	 * 服务器返回错误，默认弹出提示信息
	 * 
	 * @param res_code 结果码
	 * @param res_msg 错误提示信息
	 */
	public void onServerError(int res_code, String res_msg) {
		ToastUtils.showToast(res_msg);
	}

	@Override
	public void onFailure(Throwable throwable, String error) {
		throwable.printStackTrace();
		Log.e("NetHandler", "错误 = " + error);
		// 弹出提示信息
		ToastUtils.showToast("服务器，网络欠佳");
	}
}
