/*
 * Shows the account's security settings and opens the screens that change them. refreshUI reads
 * the application's "userData" entry, sets the pay-password and email rows to an add or modify
 * state, and shows masked email and phone text. It runs at creation, when a broadcast with action
 * "107" arrives while the screen is resumed, and after an editing screen returns RESULT_OK.
 * onClick opens UpdatePhoneActivity, UpdatePasswordActivity with modify_type 0 or 1,
 * AddPasswordActivity, or UpdateEmailActivity.
 */
package com.xd.ctb.auser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
 * 安全中心
 */
public class SafeCenterActivity extends BaseActivity {

	@ViewId(id = R.id.safeManage_textView_bind_phone)
	private TextView bindPhoneView;
	@ViewId(id = R.id.txt_safe_zfpwd_modify)
	private TextView zfpwd_modifyView;
	@ViewId(id = R.id.safeCenter_txt_pay_password_tips)
	private TextView zfpwd_tipsView;
	@ViewId(id = R.id.safeManage_textView_safe_mail)
	private TextView emailView;
	@ViewId(id = R.id.safeCenter_txt_email_tips)
	private TextView email_tipsView;
	@ViewId(id = R.id.txt_safe_email_modify)
	private TextView email_modifyView;
	private final NetUserManager netUserManager = NetUserManagerImpl.getInstance();
	/**
	 * Any matching broadcast re-reads userData and redraws the screen; the intent's contents are
	 * ignored.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_center);
		init();
	}

	private void init() {
		refreshUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered in onResume and unregistered in onPause, so broadcasts sent
		// while another screen covers this one are not received. onActivityResult handles the
		// return from the editing screens with its own refresh.
		registerReceiver(
				receiver,
				new IntentFilter(String.valueOf(107)));
	}

	/**
	 * 刷新
	 */
	private void refreshUI() {
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		// With no userData only a toast is shown, and the rows keep whatever text they already
		// had.
		if (userData == null) {
			Toast.makeText(
					SafeCenterActivity.this,
					"没有用户数据，请重新登录",
					Toast.LENGTH_SHORT)
					.show();
		} else {
			Log.v("SafeCenterActivity", userData.toString());
			// 支付密码
			if (userData.getHave_pay_password() == 0) {
				zfpwd_modifyView.setText("添加");
				zfpwd_tipsView.setVisibility(View.VISIBLE);
			} else {
				zfpwd_modifyView.setText("修改");
				zfpwd_tipsView.setVisibility(View.GONE);
			}
			// 设置安全邮箱
			if (TextUtils.isEmpty(userData.getEmail())) {
				email_modifyView.setText("添加");
				email_tipsView.setVisibility(View.VISIBLE);
			} else {
				emailView.setText("安全邮箱：" + HiddCharUtil.returnEmail(userData.getEmail()));
				email_modifyView.setText("修改");
				email_tipsView.setVisibility(View.GONE);
			}
			bindPhoneView.setText("绑定手机：" + HiddCharUtil.returnPhoneNO(userData.getPhone()));
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.safeCenter_Layout_bind_phone:
			startActivityForResult(
					new Intent(SafeCenterActivity.this, UpdatePhoneActivity.class),
					0);
			break;
		case R.id.safeCenter_Layout_login_password:
			startActivity(
					new Intent(SafeCenterActivity.this, UpdatePasswordActivity.class)
							.putExtra("modify_type", 0));
			break;
		case R.id.safeCenter_Layout_pay_password:
			// userData is read again at click time rather than cached, so the choice between the
			// add and modify screens follows the current stored entry.
			UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
			if (userData == null) {
				Toast.makeText(
						SafeCenterActivity.this,
						"没有用户数据，请重新登录",
						Toast.LENGTH_SHORT)
						.show();
			} else {
				if (userData.getHave_pay_password() == 0) {
					// 添加支付密码
					startActivityForResult(
							new Intent(SafeCenterActivity.this, AddPasswordActivity.class),
							0);
				} else {
					// 修改支付密码
					startActivityForResult(
							new Intent(SafeCenterActivity.this, UpdatePasswordActivity.class)
									.putExtra("modify_type", 1),
							0);
				}
			}
			break;
		case R.id.safeCenter_Layout_safe_mail:
			startActivityForResult(
					new Intent(SafeCenterActivity.this, UpdateEmailActivity.class),
					1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers work. netUserManager is asked for user info, and the screen is
		// then redrawn from the stored entry.
		if (resultCode == RESULT_OK) {
			netUserManager.getUserInfo();
			refreshUI();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

}
