/*
 * Collects the login password and a new payment password entered twice, checks them locally, and
 * sends them through the shared user network manager. Invalid fields shake instead of submitting.
 * The screen closes with RESULT_OK only when a broadcast reaches its receiver, which is registered
 * only while the activity is resumed.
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

public class AddPasswordActivity extends BaseActivity {

	@ViewId(id=R.id.add_password_editText_loginPassword)
	private EditText loginEdit;
	
	@ViewId(id=R.id.add_password_editText_newPassword)
	private EditText newEdit;
	
	@ViewId(id=R.id.add_password_editText_newPassword2)
	private EditText newEdit2;
	
	private final NetUserManager netUserManager;
	
	private Animation animation;
	
	public AddPasswordActivity() {
		super();
		this.netUserManager = NetUserManagerImpl.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_password);
		initViews();
		init();
	}
	
	private void initViews(){
		
	}
	
	private void init(){
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the broadcast is acted on only while this
		// screen is in the foreground.
		registerReceiver(receiver, new IntentFilter(String.valueOf(123)));
	}
	
	/**
	 * Shows a success toast, reports RESULT_OK to the caller and closes the screen.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
			AddPasswordActivity.this.setResult(RESULT_OK);
			AddPasswordActivity.this.finish();
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Checks run in field order and stop at the first failure, shaking only that field. The new
	 * password must be 6 to 16 characters inclusive and not blank: "abc12" (5 characters) fails,
	 * "abc123" passes, and six spaces fail the trimmed check. The repeat must match it exactly,
	 * with no trimming.
	 */
	private void addPassword(){
		String loginPassword = loginEdit.getText().toString();
		String newPassword = newEdit.getText().toString();
		String newPassword2 = newEdit2.getText().toString();
		if("".equals(loginPassword.trim())){
			loginEdit.startAnimation(animation);
			return;
		}
		if("".equals(newPassword.trim()) || newPassword.length()<6 || newPassword.length()>16){
			newEdit.startAnimation(animation);
			return;
		}
		if("".equals(newPassword2.trim()) || !newPassword.equals(newPassword2)){
			newEdit2.startAnimation(animation);
			return;
		}
		// Nothing here waits on this call. The screen stays open until the receiver fires.
		netUserManager.addPayPassword(loginPassword, newPassword);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_password_button_ok:
			addPassword();
			break;

		default:
			break;
		}
	}

}
