/*
 * Resets a forgotten password by phone number in two requests: one sends a verification code to
 * the phone, the other submits that code with a new password. Both build a 1004 status map with a
 * "data" sub-map and post it through MHttpClient, each with its own NetHandler that reports the
 * result in a toast. Invalid input shakes the offending field instead of sending.
 */
package com.xd.ctb.auser;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.HashMap;

public class FindPasswordActivity extends BaseActivity {
	private EditText phoneText;
	private EditText codeText;
	private EditText passwordText;
	
	/**
	 * Shake animation played on the field that fails validation.
	 */
	private Animation animation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initViews();
		init();
	}
	
	private void initViews() {
		phoneText = (EditText)findViewById(R.id.phone);
		codeText = (EditText)findViewById(R.id.code);
		passwordText = (EditText)findViewById(R.id.password);
	}
	
	private void init() {
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}
	
	// ////////////////////////////////////////////////////////////////////
	// /////////////////////////////事件监听///////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.getCode: // 获取验证码
			getCode();
			break;
		case R.id.ok: // 确定
			updatePassword();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String phone = phoneText.getText().toString();
		// A phone number must be exactly 11 characters starting with "1": "1" plus ten digits
		// passes, while "12345" or an 11-digit number starting with "2" shakes; the digits
		// themselves are not checked.
		if("".equals(phone) || !phone.startsWith("1") || phone.length() != 11) {
			phoneText.startAnimation(animation);
		} else {
			HashMap<String, Object> params = JsonUtils.getStatusMap(1004);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("mobile_phone", phone);
			data.put("msg_type", 0);
			data.put("message", "");
			params.put("data", data);
			// The reply goes to codeHandler, which only reports success.
			MHttpClient.getInstance().post(this, "/services/mobile/sendmsg", params, codeHandler);
		}
	}

	/**
	 * Built as a field initializer, so it exists before any click can use it; only onResult is
	 * overridden.
	 */
	private final NetHandler codeHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			// 显示成功信息
			Toast.makeText(getApplicationContext(), "验证码已发送，请注意接收", Toast.LENGTH_SHORT).show();
		}
	};

	private void updatePassword() {
		String phone = phoneText.getText().toString();
		String code = codeText.getText().toString();
		String password = passwordText.getText().toString();
		// Same phone rule as getCode; code and password only have to be non-empty and are not
		// trimmed, so spaces pass.
		if("".equals(phone) || !phone.startsWith("1") || phone.length() != 11) {
			phoneText.startAnimation(animation);
		} else if("".equals(code)) {
			codeText.startAnimation(animation);
		} else if("".equals(password)) {
			passwordText.startAnimation(animation);
		} else {
			HashMap<String, Object> params = JsonUtils.getStatusMap(1004);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("mobile_phone", phone);
			// The phone number is sent both as mobile_phone and as account.
			data.put("account", phone);
			data.put("valid_code", code);
			data.put("new_password", password);
			params.put("data", data);
			MHttpClient.getInstance().post(this, "/services/mobile/setUpNewpassword", params, passwordHandler);
		}
	}
	
	/**
	 * Unlike codeHandler this also overrides onServerError so the server's message is shown; on
	 * success the screen stays open.
	 */
	private final NetHandler passwordHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			Toast.makeText(getApplicationContext(), "密码设置成功", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onServerError(int res_code, String res_msg) {
			// Concatenating with "" turns a null res_msg into the text "null" rather than passing
			// null to makeText.
			Toast.makeText(getApplicationContext(), ""+res_msg, Toast.LENGTH_SHORT).show();
		}
	};
	
}
