/*
 * Dialog that collects an SMS verification code and the payment password. The get-code button asks
 * the server to text the signed-in user's phone. The pay button checks both fields are filled,
 * hands them to the caller's OnResultListener and closes. The dialog itself sends no payment.
 */
package com.xd.ctb.auser;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;

public class BuyVipByBangbiDialog extends Dialog implements View.OnClickListener{

	private Button getCodeButton;
	private Button payButton;
	
	private EditText codeText;
	private EditText pay_passwordText;
	
	private final Context context;
	/**
	 * Required at construction and called on every successful pay press, so it must not be null.
	 */
	private final OnResultListener resultListener;
	
	public BuyVipByBangbiDialog(Context context, OnResultListener resultListener) {
		super(context, R.style.CTB_Dialog_Base);
		this.context = context;
		this.resultListener = resultListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buyvip_by_bangbi);
		init();
	}

	private void init() {
		getCodeButton = (Button)findViewById(R.id.get_code);
		payButton = (Button)findViewById(R.id.pay);
		
		codeText = (EditText)findViewById(R.id.code);
		pay_passwordText = (EditText)findViewById(R.id.pay_password);
		
		getCodeButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
	} 
	
	/**
	 * Only a 1004 response, which is the SMS request this dialog sends, gets a toast; other types
	 * are ignored.
	 */
	private final NetHandler handler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			switch (req_type) {
			case 1004:
				ToastUtils.showToast("成功发送短信");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			final HashMap<String, Object> params = JsonUtils.getStatusMap(1004);
			final HashMap<String, Object> data = new HashMap<String, Object>();
			final UserData userData = (UserData)((AppContext)context.getApplicationContext()).get("userData");
			// Without cached user data the phone sent is 0. msg_type 0 and an empty message are
			// always sent.
			data.put("mobile_phone", userData == null ? 0 : userData.getPhone());
			data.put("msg_type", 0);
			data.put("message", "");
			params.put("data", data);
			MHttpClient.getInstance().post(context, "/services/mobile/sendmsg", params, handler);
			break;
			
		case R.id.pay:
			final String code = codeText.getText().toString();
			final String pay_password = pay_passwordText.getText().toString();
			if("".equals(code.trim())){
				ToastUtils.showToast("请输入验证码");
				return;
			}
			if("".equals(pay_password.trim())){
				ToastUtils.showToast("请输入支付密码");
				return;
			}
			// The listener runs before dismiss, so it gets the values while the dialog is still
			// showing.
			resultListener.onResult(code, pay_password);
			dismiss();
			break;

		default:
			break;
		}
	}
	
	public interface OnResultListener{
		public void onResult(String code, String payPassword);
	}

}
