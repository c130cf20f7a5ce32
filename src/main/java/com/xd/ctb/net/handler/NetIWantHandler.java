/*
 * Receives JSON replies for the business requests, shows a loading dialog between start and finish
 * when asked, and turns a successful reply into a broadcast. onSuccess checks res_code. A nonzero
 * code shows res_msg in an alert. Zero passes req_uuid and the data string to parseEntity, which
 * parses by req_uuid and broadcasts an Intent whose action is that code as text. Receivers
 * therefore register for actions such as "302" or "305" and read the named extra.
 */
package com.xd.ctb.net.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.base.selfview.MAlertDialog;
import com.xd.ctb.entity.BusinessCommentData;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.util.MJson;

import java.util.ArrayList;

import me.maxmal.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要管家的网络请求结果过滤器
 */
public class NetIWantHandler extends JsonHttpResponseHandler {
	private final Context context = AppContext.context;
	private final boolean showLoading;
	/**
	 * Set only in onStart when showLoading is true, so onFinish checks it for null before
	 * dismissing.
	 */
	private LoadingDialog loadingDialog;

	public NetIWantHandler(boolean showLoading) {
		this.showLoading = showLoading;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("NetIWantHandler", "请求开始 = " + showLoading);
		// 显示对话框
		if (showLoading) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
	}

	@Override
	public void onSuccess(JSONObject result) {
		super.onSuccess(result);
		Log.i("NetIWantHandler", "原 = " + result);
		try {
			int res_code = result.getInt("res_code");// 结果码
			// A JSONException from a missing key is only printed, so neither an alert nor a
			// broadcast follows.
			if (res_code != 0) {
				// 有错误提示信息
				String res_msg = result.getString("res_msg");
				// 弹出提示信息
				MAlertDialog mAlertDialog = new MAlertDialog(context, res_msg);
				mAlertDialog.show();
			} else {
				// 正常返回
				int req_uuid = result.getInt("req_uuid");// 请求码
				String data = result.getString("data");// 返回数据
				parseEntity(req_uuid, data);// 是实体
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析实体
	 * @param req_uuid
	 * @param data
	 * @throws JSONException
	 */
	private void parseEntity(final int req_uuid, final String data) throws JSONException {
		MJson mJson = MJson.getInstance();
		// The action is the request code as text, e.g. 305 gives "305". The Intent is broadcast
		// for every code, including unknown ones that get no extra.
		Intent intent = new Intent(String.valueOf(req_uuid));
		switch (req_uuid) {
		case 302:
			Log.v("businessData", data);
			BusinessData businessData = mJson.fromJson(data, BusinessData.class);
			intent.putExtra("businessData", businessData);
			break;

		case 305:
			ArrayList<BusinessCommentData> commentDatas = mJson.fromJson(data,
					new TypeToken<ArrayList<BusinessCommentData>>() {
					}.getType());
			intent.putExtra("commentDatas", commentDatas);
			break;

		default:
			Log.e("NetIWantHandler", req_uuid + " 错误码 ，有未处理的结果信息！");
			break;
		}
		// 发广播
		context.sendBroadcast(intent);
	}

	@Override
	public void onFailure(Throwable throwable, String error) {
		super.onFailure(throwable, error);

	}

	@Override
	public void onFinish() {
		super.onFinish();
		Log.i("NetIWantHandler", "请求结束");
		// 关闭对话框
		if (showLoading && loadingDialog != null)
			loadingDialog.dismiss();
	}
}
