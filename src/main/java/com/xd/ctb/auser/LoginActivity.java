/*
 * Login screen that requires a non-empty account and password, shaking whichever field is empty.
 * sendLogin then queues a Task for loginUrl on NetService and shows a progress dialog. refreshUI
 * handles the response: a nonzero res_code shows the server message, while req_type 1006 runs
 * loggedIn and finishes. loggedIn stores the parsed UserData in the AppContext session and saves
 * the credentials through SharedDao. Both helpers are static and package-level so other screens in
 * this package can reuse them.
 */
package com.xd.ctb.auser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.DeviceUtil;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 登录
 */
public class LoginActivity extends BaseNetActivity {

	/**
	 * Used both by setAction and by sendLogin's Task, so this screen listens on the same URL it
	 * posts to.
	 */
	static final String loginUrl = "/services/mobile/login";

	private EditText accountText;
	private EditText passwordText;
	private Animation animation;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAction(new String[] { loginUrl });
		setContentView(R.layout.activity_login);
		setTitle("登录");
		accountText = (EditText) findViewById(R.id.login_editText_account);
		passwordText = (EditText) findViewById(R.id.login_editText_password);
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button_ok: // 登录
			login();
			break;
		case R.id.login_textView_findPassword: // 忘记密码
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		}
	}

	/**
	 * 登录，与欢迎页的自动登录同一请求
	 */
	private void login() {
		// The account is trimmed but the password is not, so spaces in a password are kept.
		String account = accountText.getText().toString().trim();
		String password = passwordText.getText().toString();
		if ("".equals(account)) {
			accountText.startAnimation(animation);
			return;
		}
		if ("".equals(password)) {
			passwordText.startAnimation(animation);
			return;
		}
		// The dialog is kept so refreshUI can dismiss it when the response arrives.
		progressDialog = sendLogin(this, account, password);
	}

	/**
	 * 发登录请求（注册成功后也用它），返回显示着的进度框
	 */
	static ProgressDialog sendLogin(Activity activity, String account, String password) {
		HashMap<String, Object> outdata = JsonUtils.getStatusMap(1006);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("account", account);
		data.put("password", password);
		// The device ID is sent with every login alongside the credentials.
		data.put("mobile_serial", DeviceUtil.getDeviceID());
		outdata.put("data", data);
		NetService.addTask(new Task(loginUrl, outdata));
		// The dialog belongs to the given activity, and the caller must dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("登录中...");
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * 登录成功：记下用户，保存账号密码，下次启动自动登录
	 */
	static void loggedIn(Activity activity, String data, String account, String password) {
		UserData userData = JsonUtils.fromJson(data, UserData.class);
		((AppContext) activity.getApplication()).put("userData", userData);
		SharedDao.getInstance().putUsernameAndPassword(account, password);
	}

	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		// The null check covers refreshUI being called before any login was sent from this screen.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// A nonzero code returns before the switch, so a failed login leaves the screen open for
		// another try.
		if (res_code != 0) {
			// 账号或密码错误等，显示服务器信息
			ToastUtils.showToast(res_msg);
			return;
		}
		switch (req_type) {
		case 1006:
			// The credentials are read from the fields again when the response arrives, not taken
			// from the values that were sent.
			loggedIn(this, data, accountText.getText().toString().trim(), passwordText.getText().toString());
			finish();
			break;
		}
	}
}
