/*
 * Handles replies to circle requests. onStart can show a loading dialog, and onFinish dismisses
 * it. onSuccess checks res_code and either shows res_msg in an alert or hands req_uuid and data to
 * parseEntity. parseEntity turns data into a typed list chosen by req_uuid. It then broadcasts an
 * Intent whose action is req_uuid as text, so receivers register for that code string to get the
 * result.
 */
package com.xd.ctb.net.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.base.selfview.MAlertDialog;
import com.xd.ctb.entity.CircleData;
import com.xd.ctb.entity.ReplyData;
import com.xd.ctb.entity.TopicData;
import com.xd.ctb.util.MJson;

import java.util.ArrayList;

import me.maxmal.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子的网络请求结果过滤器
 * 
 */
public class NetCircleHandler extends JsonHttpResponseHandler {
	private final Context context = AppContext.context;
	private final boolean showLoading;
	/**
	 * Set only in onStart and only when showLoading is true, which is why onFinish checks both.
	 */
	private LoadingDialog loadingDialog;
	MJson mJson = MJson.getInstance();

	public NetCircleHandler(boolean showLoading) {
		this.showLoading = showLoading;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("NetCircleHandler", "请求开始 = " + showLoading);
		// 显示对话框
		if (showLoading) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
	}

	@Override
	public void onSuccess(JSONObject result) {
		super.onSuccess(result);
		Log.i("NetCircleHandler", "原 = " + result);
		try {
			int res_code = result.getInt("res_code");// 结果码
			// Any non-zero code stops here without a broadcast, so receivers waiting on that code
			// get nothing.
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
	 * 
	 * @param req_uuid
	 * @param data
	 */
	private void parseEntity(final int req_uuid, final String data) {
		// Example: req_uuid 203 gives action "203", which carries an ArrayList of ReplyData under
		// "replyDatas".
		Intent intent = new Intent(String.valueOf(req_uuid));
		switch (req_uuid) {
		case 202:// 话题列表
			// The anonymous TypeToken subclass keeps the element type, so the JSON array comes
			// back as TopicData items rather than as generic maps.
			ArrayList<TopicData> topicDatas = mJson.fromJson(data, new TypeToken<ArrayList<TopicData>>() {
			}.getType());
			intent.putExtra("topicDatas", topicDatas);
			break;

		case 203:// 话题的回复
			ArrayList<ReplyData> replyDatas = mJson.fromJson(data, new TypeToken<ArrayList<ReplyData>>() {
			}.getType());
			intent.putExtra("replyDatas", replyDatas);
			break;

		case 204:// 发表话题或回复
			// A post is broadcast with no extras, and the arrival of the action is the only sign
			// that it succeeded.
			break;

		case 205:// 进入圈子
			ArrayList<CircleData> circleDatas = mJson.fromJson(data, new TypeToken<ArrayList<CircleData>>() {
			}.getType());
			intent.putExtra("circleDatas", circleDatas);
			break;

		// Unknown codes are logged but still broadcast, with no extras.
		default:
			Log.e("NetCircleHandler", req_uuid + " 错误码 ，有未处理的结果信息！");
			break;
		}
		// 发广播
		context.sendBroadcast(intent);
	}

	@Override
	public void onFailure(Throwable throwable, String error) {
		throwable.printStackTrace();
		Log.e("NetCircleHandler", "错误 = " + error);
		// 弹出提示信息
		MAlertDialog mAlertDialog = new MAlertDialog(context, "服务器，网络欠佳");
		mAlertDialog.show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		Log.i("NetCircleHandler", "请求结束");
		// 关闭对话框
		if (showLoading && loadingDialog != null)
			loadingDialog.dismiss();
	}
}
