/*
 * Registers a new account and then logs in with the same credentials. The user asks for an SMS
 * code for a checked phone number and then submits the form. Results arrive two ways: broadcasts
 * 101 and 102, caught only while the screen is resumed, and refreshUI callbacks for the login URL
 * set in onCreate. Broadcast 101 only confirms that the code was sent. Broadcast 102 starts the
 * login, and a successful 1006 reply is passed to LoginActivity.loggedIn before the screen closes.
 */
package com.xd.ctb.auser;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;
import com.xd.ctb.util.ToastUtils;

/**
 * 注册：取短信验证码，注册，成功后登录
 */
public class RegisterActivity extends BaseNetActivity {

	private EditText accountText;
	private EditText passwordText;
	private EditText phoneText;
	private EditText codeText;
	private Animation animation;
	private ProgressDialog progressDialog;
	private final NetUserManager netUserManager = NetUserManagerImpl.getInstance();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only 101 and 102 are registered, so the else branch runs for 102. The dialog
			// returned by sendLogin is kept so that refreshUI can dismiss it.
			if ("101".equals(intent.getAction())) {
				ToastUtils.showToast("验证码已发送，请注意接收");
			} else {
				// 注册成功，登录
				progressDialog = LoginActivity.sendLogin(RegisterActivity.this, accountText.getText().toString().trim(),
						passwordText.getText().toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes this screen to replies for the login URL; that is how the login started after
		// registration reaches refreshUI.
		setAction(new String[] { LoginActivity.loginUrl });
		setContentView(R.layout.activity_register);
		setTitle("注册");
		accountText = (EditText) findViewById(R.id.register_editText_account);
		passwordText = (EditText) findViewById(R.id.register_editText_password);
		phoneText = (EditText) findViewById(R.id.register_editText_phone);
		codeText = (EditText) findViewById(R.id.register_editText_code);
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so broadcasts sent while the screen is in the
		// background are not received.
		IntentFilter filter = new IntentFilter(String.valueOf(101));
		filter.addAction(String.valueOf(102));
		registerReceiver(receiver, filter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button_getCode: // 获取验证码
			String phone = phoneText.getText().toString();
			if (!checkPhone(phone)) {
				phoneText.startAnimation(animation);
			} else {
				// No reply is handled here; the 101 broadcast reports that the code was sent.
				netUserManager.getPhoneMessage(phone, 0, null);
			}
			break;
		case R.id.register_button_ok: // 注册
			register();
			break;
		}
	}

	private boolean checkPhone(String phone) {
		// Accepts exactly 11 characters that start with 1: 13800000000 passes, while the
		// 10-character 1380000000 or anything starting with 2 fails. The text is neither trimmed
		// nor checked for digits.
		return phone.startsWith("1") && phone.length() == 11;
	}

	private void register() {
		String account = accountText.getText().toString().trim();
		String password = passwordText.getText().toString();
		String phone = phoneText.getText().toString();
		String code = codeText.getText().toString().trim();
		// Fields are checked in screen order and only the first invalid one shakes. Account and
		// code are trimmed before the check, but the password is compared as typed.
		if ("".equals(account)) {
			accountText.startAnimation(animation);
		} else if ("".equals(password)) {
			passwordText.startAnimation(animation);
		} else if (!checkPhone(phone)) {
			phoneText.startAnimation(animation);
		} else if ("".equals(code)) {
			codeText.startAnimation(animation);
		} else {
			netUserManager.register(account, password, phone, code);
		}
	}

	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		// Dismisses the login dialog whatever the outcome, before any error toast is shown.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (res_code != 0) {
			ToastUtils.showToast(res_msg);
			return;
		}
		switch (req_type) {
		// Only 1006 is acted on. The credentials are read from the fields again here rather than
		// saved from the registration.
		case 1006:
			LoginActivity.loggedIn(this, data, accountText.getText().toString().trim(), passwordText.getText().toString());
			ToastUtils.showToast("注册成功");
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so each resume/pause cycle adds and removes the
		// receiver exactly once.
		unregisterReceiver(receiver);
	}
}
