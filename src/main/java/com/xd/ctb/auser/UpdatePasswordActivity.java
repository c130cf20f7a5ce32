/*
 * Changes either the login password or the pay password, chosen by the modify_type extra read in
 * init. SafeCenterActivity sends 0 from the login row and 1 from the pay row. updatePassword
 * checks the three fields and calls netUserManager.updatePassword. Success arrives as a broadcast
 * with action "122"; its receiver sets RESULT_OK and finishes.
 */
package com.xd.ctb.auser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;

/**
 * 修改登陆/支付密码<br><br>
 * modify_type = 0登陆<br>
 * modify_type = 1支付
 */
public class UpdatePasswordActivity extends BaseActivity {

	@ViewId(id = R.id.update_password_editText_oldPassword)
	private EditText oldPasswordText;
	@ViewId(id = R.id.update_password_editText_newPassword)
	private EditText newPasswordText;
	@ViewId(id = R.id.update_password_editText_newPassword2)
	private EditText newPassword2Text;
	private final NetUserManager netUserManager = NetUserManagerImpl.getInstance();
	/**
	 * Any matching broadcast counts as success; the receiver is registered only between onResume
	 * and onPause.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(
					context,
					"修改成功",
					Toast.LENGTH_SHORT)
					.show();
			UpdatePasswordActivity.this.setResult(RESULT_OK);
			finish();
		}
	};
	private int modify_type;
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		init();
	}

	private void init() {
		// Without the extra, modify_type stays -1 and is passed on unchanged.
		modify_type = getIntent().getIntExtra("modify_type", -1);
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(
				receiver,
				new IntentFilter(String.valueOf(122)));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_password_button_ok:
			updatePassword();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改登陆/支付密码
	 */
	private void updatePassword() {
		String oldPassword = oldPasswordText.getText().toString();
		String newPassword = newPasswordText.getText().toString();
		String newPassword2 = newPassword2Text.getText().toString();
		if ("".equals(oldPassword.trim())) {
			oldPasswordText.startAnimation(animation);
		} else if ("".equals(newPassword.trim())) {
			newPasswordText.startAnimation(animation);
		} else if ("".equals(newPassword2.trim()) || !newPassword.equals(newPassword2)) {
			newPassword2Text.startAnimation(animation);
			Toast.makeText(
					UpdatePasswordActivity.this,
					"两次密码不一致",
					Toast.LENGTH_SHORT)
					.show();
		} else {
			// newPassword2 is sent; after the check above it equals newPassword.
			netUserManager.updatePassword(modify_type, oldPassword, newPassword2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

}
