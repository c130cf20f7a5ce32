/*
 * Handles JSON replies to user requests: an optional loading dialog, an alert for a nonzero
 * res_code, and for res_code 0 a parse keyed by req_uuid followed by a broadcast whose action is
 * that code as text. Two codes also update the UserData cached in AppContext under "userData",
 * which the request builders read for user_id. Network failures show a fixed alert instead of
 * calling the superclass.
 */
package com.xd.ctb.net.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.base.selfview.MAlertDialog;
import com.xd.ctb.entity.PhotoData;
import com.xd.ctb.entity.ReserveData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.MJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxmal.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户请求的网络请求结果过滤器
 * 
 */
public class NetUserHandler extends JsonHttpResponseHandler {
	private final Context context = AppContext.context;
	private final boolean showLoading;
	private LoadingDialog loadingDialog;
	MJson mJson = MJson.getInstance();

	public NetUserHandler(boolean showLoading) {
		this.showLoading = showLoading;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("NetUserHandler", "请求开始 = " + showLoading);
		// 显示对话框
		if (showLoading) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
	}

	@Override
	public void onSuccess(JSONObject result) {
		super.onSuccess(result);
		Log.i("NetUserHandler", "原 = " + result);
		try {
			int res_code = result.getInt("res_code");// 结果码
			// A nonzero code only shows res_msg and nothing is broadcast, so receivers waiting on
			// the action get no signal.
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
	 * @throws JSONException
	 */
	private void parseEntity(final int req_uuid, final String data) throws JSONException {
		// Created before the switch so that every case ends in a broadcast whose action equals
		// req_uuid, e.g. "113", even the cases that add no extra.
		Intent intent = new Intent(String.valueOf(req_uuid));
		switch (req_uuid) {
		case 101:
			Log.i("parseEntity", "返回的 = " + data);
			break;

		// These codes put no payload in the Intent; since this path runs only for res_code 0, the
		// bare broadcast is the whole success signal.
		case 104:
		case 105:
		case 106:
		case 126:
		case 127:
		case 601:
			break;

		// Replaces the cached UserData with the parsed one. The broadcast below carries no extra,
		// so receivers must read the cache.
		case 107:// 获取用户信息，刷新缓存
			((AppContext) context.getApplicationContext()).put("userData", mJson.fromJson(data, UserData.class));
			break;

		case 113:// 获取用户圈子信息
			ArrayList<Map<String, Object>> circleMessageMaps = mJson.fromJson(data, new TypeToken<ArrayList<Map<String, Object>>>() {
			}.getType());
			intent.putExtra("circleMessageMaps", circleMessageMaps);
			break;

		case 114:// 获取用户业务回复信息
			ArrayList<Map<String, Object>> businessMessageMaps = mJson.fromJson(data, new TypeToken<ArrayList<Map<String, Object>>>() {
			}.getType());
			intent.putExtra("businessMessageMaps", businessMessageMaps);
			break;

		case 115:// 获取用户私信
			ArrayList<Map<String, Object>> privateLetterMaps = mJson.fromJson(data, new TypeToken<ArrayList<Map<String, Object>>>() {
			}.getType());
			intent.putExtra("privateLetterMaps", privateLetterMaps);
			break;

		case 116:// 获取个人中心预约信息列表接口
			ArrayList<ReserveData> reserveDatas = mJson.fromJson(data, new TypeToken<ArrayList<ReserveData>>() {
			}.getType());
			intent.putExtra("reserveDatas", reserveDatas);
			break;

		case 118:// 获取用户会员卡详细信息接口
			// Unlike the list cases, this payload is one JSON object, parsed into a HashMap so it
			// can go into the Intent as a Serializable extra.
			HashMap<String, Object> memberCardInfo = mJson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
			}.getType());
			intent.putExtra("memberCardInfo", memberCardInfo);
			break;

		case 120:// 获取用户会员卡列表接口
			ArrayList<Map<String, Object>> memberCardMaps = mJson.fromJson(data, new TypeToken<ArrayList<Map<String, Object>>>() {
			}.getType());
			intent.putExtra("memberCardMaps", memberCardMaps);
			break;

		case 123:// 标记用户已设置支付密匙
			AppContext appContext = (AppContext) context.getApplicationContext();
			// Expects a UserData already cached, e.g. from code 107. The flag is changed on that
			// cached object, which is then put back under the same key.
			UserData userData = (UserData) appContext.get("userData");
			userData.setHave_pay_password(1);
			appContext.put("userData", userData);
			break;

		case 125:// 获取我的相册
			ArrayList<PhotoData> photoDatas = mJson.fromJson(data, new TypeToken<ArrayList<PhotoData>>() {
			}.getType());
			intent.putExtra("photoDatas", photoDatas);
			break;

		default:
			Log.e("NetUserHandler", req_uuid + " 错误码 ，有未处理的结果信息！");
			break;
		}
		// 发广播
		context.sendBroadcast(intent);
	}

	@Override
	public void onFailure(Throwable throwable, String error) {
		// Does not call super; it logs and shows a fixed network alert, and relies on onFinish to
		// close the loading dialog.
		throwable.printStackTrace();
		Log.e("NetUserHandler", "错误 = " + error);
		// 弹出提示信息
		MAlertDialog mAlertDialog = new MAlertDialog(context, "服务器，网络欠佳");
		mAlertDialog.show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		Log.i("NetUserHandler", "请求结束");
		// 关闭对话框
		if (showLoading && loadingDialog != null)
			loadingDialog.dismiss();
	}
}
