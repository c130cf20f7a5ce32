/*
 * Lets the signed-in user buy bangbi. The typed amount is sent to the order service, and the
 * returned order number is packed with the amount into an OrderData and passed to AlipayActivity.
 * Without a cached user the screen closes at once. The single NetHandler shows a progress dialog
 * for the length of the request, turns a success into the payment screen and turns a server error
 * into an alert.
 */
package com.xd.ctb.auser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.alipay.AlipayActivity;
import com.xd.ctb.alipay.OrderData;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.MAlertDialog;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.HashMap;

public class BuyBangbiActivity extends BaseActivity implements View.OnClickListener{

	
	@ViewId(id=R.id.buyBangbi_textView_pay_username)
	private TextView payUsernameView;
	
	@ViewId(id=R.id.buyBangbi_editText_num)
	private EditText numEditText;
	
	/**
	 * Cached in init from the shared user data and sent as the order's user_id.
	 */
	private int user_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_bangbi);
		init();
	}

	private void init() {
		final UserData userData = (UserData)((AppContext)getApplication()).get("userData");
		// With no signed-in user there is no user_id to order for, so the screen closes before
		// showing anything.
		if(userData == null){
			finish();
			return;
		}
		user_id = userData.getUser_id();
		payUsernameView.setText(userData.getNickname());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.buyBangbi_button_next:
			final String total_fee = numEditText.getText().toString();
			// Only a blank or whitespace-only amount is rejected here; any other text is sent as
			// typed.
			if("".equals(total_fee.trim())){
				Toast.makeText(BuyBangbiActivity.this, "请输入要充数量", Toast.LENGTH_SHORT).show();
				return;
			}
			getOutOrderNo(total_fee);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the request body under status 1014. It holds the last saved location, fixed order
	 * fields (order_type 1, business and service type fields 0) and user_id. The amount is nested
	 * in order_detail as the typed string, so "50" gives order_detail {pay_money: "50"}.
	 */
	private void getOutOrderNo(String pay_money) {
		final HashMap<String, Object> params = JsonUtils.getStatusMap(1014);
		final HashMap<String, Object> data = new HashMap<String, Object>();
	    final MLocation mLocation = SharedDao.getInstance().getMLocation();
		data.put("province", mLocation.province);
		data.put("city", mLocation.city);
		data.put("street", mLocation.street);
		data.put("latitude", mLocation.latitude);
		data.put("longitude", mLocation.longitude);
		data.put("order_type", 1);
		data.put("business_id", 0);
		data.put("user_id", user_id);
		data.put("service_type", 0);
		data.put("standard_service_type", 0);
		data.put("business_service_type", 0);
		
		final HashMap<String, Object> order_detail = new HashMap<String, Object>();
		order_detail.put("pay_money", pay_money);
		
		data.put("order_detail", order_detail);
		
		params.put("data", data);
		
		MHttpClient.getInstance().post(this, "/services/order/generateOrder", params, netHandler);

	}
	
	private final NetHandler netHandler = new NetHandler() {
		
		// Created per request in onStart and dismissed in onFinish; outside taps do not cancel it.
		private ProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			dialog = new ProgressDialog(BuyBangbiActivity.this);
			dialog.setMessage("正在生成订单号...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		@Override
		public void onResult(int req_type, String data) {
			// Expects a JSON object with a string order_number, which becomes the trade number for
			// the payment.
			HashMap<String, Object> result = JsonUtils.fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType());
			String order_number = (String)result.get("order_number");
			OrderData orderData = getOrderData(order_number);
			Intent intent = new Intent(BuyBangbiActivity.this, AlipayActivity.class);
			intent.putExtra("orderData", orderData);
			startActivity(intent);
		}
		
		@Override
		public void onServerError(int res_code, String res_msg) {
			new MAlertDialog(BuyBangbiActivity.this, res_msg).show();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	};
	
	private OrderData getOrderData(String order_number) {
		final OrderData orderData = new OrderData();
		orderData.body = "购买邦币";
		orderData.out_trade_no = order_number;
		orderData.subject = "邦币";
		// The amount is read from the field again when the response arrives, so it is whatever the
		// field holds at that moment.
		final String total_fee = numEditText.getText().toString();
		orderData.total_fee = total_fee;
		return orderData;
	}
	
}
