/*
 * Changes the account's phone number, using a code requested for the new number and the current
 * password. getCode checks the number, requests the code, and locks its button for 30 seconds.
 * updatePhone checks all fields and calls netUserManager.updatePhone with the old number taken
 * from SharedDao. Success arrives as a broadcast with action "121"; its receiver sets RESULT_OK
 * and finishes, which makes SafeCenterActivity refresh.
 */
package com.xd.ctb.auser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;

/**
 * 修改手机号
 */
public class UpdatePhoneActivity extends BaseActivity {

	@ViewId(id = R.id.update_phone_button_getCode)
	private Button codeButton;
	@ViewId(id = R.id.update_phone_editText_newPhone)
	private EditText phoneText;
	@ViewId(id = R.id.update_phone_editText_code)
	private EditText codeText;
	@ViewId(id = R.id.update_phone_editText_password)
	private EditText passwordText;
	private final NetUserManager netUserManager = NetUserManagerImpl.getInstance();
	/**
	 * Any matching broadcast counts as success; the receiver is registered only between onResume
	 * and onPause.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(
					UpdatePhoneActivity.this,
					"修改成功",
					Toast.LENGTH_SHORT)
					.show();
			UpdatePhoneActivity.this.setResult(RESULT_OK);
			finish();
		}
	};
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		init();
	}

	private void init() {
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(
				receiver,
				new IntentFilter(String.valueOf(121)));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_phone_button_getCode:
			getCode();
			break;
		case R.id.update_phone_button_ok:
			updatePhone();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String phone = phoneText.getText().toString();
		// A number passes when it starts with "1" and is exactly 11 characters long; other
		// characters are not checked, and untrimmed spaces count toward the length.
		if (!"".equals(phone.trim()) && phone.startsWith("1") && phone.length() == 11) {
			netUserManager.getPhoneMessage(phone, 0, null);
			codeButton.setClickable(false);
			codeButton.setTextColor(Color.GRAY);
			// The runnable runs on the UI thread after 30000 ms and makes the button clickable
			// again.
			Handler handler = new Handler();
			handler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							codeButton.setClickable(true);
							codeButton.setTextColor(Color.WHITE);
						}
					},
					30000);
		} else {
			phoneText.startAnimation(animation);
		}
	}

	/**
	 * 修改手机号
	 */
	private void updatePhone() {
		String phone = phoneText.getText().toString();
		String code = codeText.getText().toString();
		String password = passwordText.getText().toString();
		// This is the same phone rule as in getCode, negated. Fields are checked in order, and
		// only the first failing one shakes.
		if ("".equals(phone.trim()) || !phone.startsWith("1") || phone.length() != 11) {
			phoneText.startAnimation(animation);
		} else if ("".equals(code.trim())) {
			codeText.startAnimation(animation);
		} else if ("".equals(password.trim())) {
			passwordText.startAnimation(animation);
		} else {
			// The original phone is element 0 of the array returned by getUsernameAndPassword,
			// read when the user presses OK.
			String ori_phone = SharedDao.getInstance().getUsernameAndPassword()[0];
			netUserManager.updatePhone(
					phone,
					code,
					ori_phone,
					password);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

}
