/*
 * Handles replies to general requests in the same way as the circle handler: an optional loading
 * dialog, an alert on a non-zero res_code, and the dialog dismissed in onFinish. The difference is
 * that parseEntity does no parsing. It broadcasts the raw data text under "data" with req_uuid as
 * the Intent action, and each receiver parses that text itself.
 */
package com.xd.ctb.net.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xd.ctb.AppContext;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.base.selfview.MAlertDialog;

import me.maxmal.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共请求的网络请求结果过滤器
 * 
 */
public class NetDataHandler extends JsonHttpResponseHandler {
	private final Context context = AppContext.context;
	private final boolean showLoading;
	/**
	 * Created only in onStart when showLoading is true. onFinish checks both, so a request without
	 * a dialog never touches it.
	 */
	private LoadingDialog loadingDialog;

	public NetDataHandler(boolean showLoading) {
		this.showLoading = showLoading;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("NetDataHandler", "请求开始 = " + showLoading);
		// 显示对话框
		if (showLoading) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
	}

	@Override
	public void onSuccess(JSONObject result) {
		super.onSuccess(result);
		Log.i("NetDataHandler", "原 = " + result);
		try {
			int res_code = result.getInt("res_code");// 结果码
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
				parseEntity(req_uuid, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析结果，原数据放在 "data" 里
	 * 
	 * @param req_uuid
	 * @param data
	 */
	private void parseEntity(final int req_uuid, final String data) {
		Intent intent = new Intent(String.valueOf(req_uuid));
		switch (req_uuid) {
		case 501:// 意见反馈
		case 502:// 精品应用
		case 310:// 生成订单，含 order_number
			// Example: req_uuid 310 broadcasts action "310" with the data text unchanged, and the
			// receiver extracts the order number itself.
			intent.putExtra("data", data);
			break;

		// Any other code is still broadcast, but without the "data" extra.
		default:
			Log.e("NetDataHandler", req_uuid + " 错误码 ，有未处理的结果信息！");
			break;
		}
		// 发广播
		context.sendBroadcast(intent);
	}

	@Override
	public void onFailure(Throwable throwable, String error) {
		throwable.printStackTrace();
		Log.e("NetDataHandler", "错误 = " + error);
		// 弹出提示信息
		MAlertDialog mAlertDialog = new MAlertDialog(context, "服务器，网络欠佳");
		mAlertDialog.show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		Log.i("NetDataHandler", "请求结束");
		// 关闭对话框
		if (showLoading && loadingDialog != null)
			loadingDialog.dismiss();
	}
}
