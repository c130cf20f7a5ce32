/*
 * Lets the user set a new safety email, confirmed by a code requested for the account phone
 * through getPhoneMessage and by the password. init caches userData, shows the masked phone, and
 * loads the shake animation used to flag bad fields. getCode requests the code and locks its
 * button for 30 seconds. updateEmail checks the three fields before calling
 * netUserManager.updateEmail. Completion arrives as a broadcast with action "124"; its receiver
 * sets RESULT_OK and finishes, which makes SafeCenterActivity refresh.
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
import android.widget.TextView;
import android.widget.Toast;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;
import com.xd.ctb.util.HiddCharUtil;

/**
 * 设置邮箱
 */
public class UpdateEmailActivity extends BaseActivity {

	@ViewId(id = R.id.update_email_textView_phone)
	private TextView phoneView;
	@ViewId(id = R.id.update_email_button_getCode)
	private Button codeButton;
	@ViewId(id = R.id.update_email_editText_newEmail)
	private EditText newEmailText;
	@ViewId(id = R.id.update_email_editText_code)
	private EditText codeText;
	@ViewId(id = R.id.update_email_editText_password)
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
					context,
					"修改成功",
					Toast.LENGTH_SHORT)
					.show();
			UpdateEmailActivity.this.setResult(RESULT_OK);
			finish();
		}
	};
	private Animation animation;
	private UserData userData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_email);
		init();
	}

	private void init() {
		userData = (UserData) ((AppContext) getApplication()).get("userData");
		phoneView.setText(HiddCharUtil.returnPhoneNO(userData.getPhone()));
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(
				receiver,
				new IntentFilter(String.valueOf(124)));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_email_button_getCode:
			getCode();
			break;
		case R.id.update_email_button_ok:
			updateEmail();
			break;

		default:
			break;
		}
	}

	/**
	 * 手机获取验证码
	 */
	private void getCode() {
		String newEmail = newEmailText.getText().toString();
		// The email check requires only non-blank text containing "@", so "a@" passes; updateEmail
		// applies the same test.
		if (!"".equals(newEmail.trim()) && newEmail.indexOf("@") != -1) {
			// The code is requested for the phone stored in userData, not for the new email.
			netUserManager.getPhoneMessage(userData.getPhone(), 0, null);
			codeButton.setClickable(false);
			codeButton.setTextColor(Color.GRAY);
			// The Handler is created on the UI thread, so the runnable that re-enables the button
			// runs there after 30000 ms; the button shows no countdown text.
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
			newEmailText.startAnimation(animation);
		}
	}

	/**
	 * 修改邮箱
	 */
	private void updateEmail() {
		String newEmail = newEmailText.getText().toString();
		String code = codeText.getText().toString();
		String password = passwordText.getText().toString();
		// Fields are checked in the order email, code, password, and only the first failing field
		// shakes.
		if ("".equals(newEmail.trim()) || newEmail.indexOf("@") == -1) {
			newEmailText.startAnimation(animation);
		} else if ("".equals(code.trim())) {
			codeText.startAnimation(animation);
		} else if ("".equals(password.trim())) {
			passwordText.startAnimation(animation);
		} else {
			netUserManager.updateEmail(newEmail, code, password);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

}
