/*
 * Offers three actions: sending feedback, starting the update service and opening recommendations.
 * Feedback goes through NetManagerImpl, and its success comes back as broadcast 501. That
 * broadcast is received only between onResume and onPause, and receiving it clears the form.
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

import com.xd.ctb.R;
import com.xd.ctb.asetting.RecommendActivity;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.net.impl.NetManagerImpl;
import com.xd.ctb.util.ToastUtils;

/**
 * 设置：意见反馈、检查更新、精品推荐
 */
public class SettingsActivity extends BaseActivity {

	@ViewId(id = R.id.settings_editText_title)
	private EditText titleText;
	@ViewId(id = R.id.settings_editText_content)
	private EditText contentText;

	private Animation animation;

	/** 反馈成功 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears both fields so that the next piece of feedback starts empty.
			ToastUtils.showToast("反馈已提交，谢谢！");
			titleText.setText("");
			contentText.setText("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle("设置");
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(String.valueOf(501)));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_button_feedback: // 意见反馈
			String content = contentText.getText().toString().trim();
			// Only the content is required; the title is trimmed and sent even when it is blank.
			if ("".equals(content)) {
				contentText.startAnimation(animation);
			} else {
				NetManagerImpl.getInstance().feedback(titleText.getText().toString().trim(), content);
			}
			break;
		case R.id.settings_update: // 检查更新
			// Starts the service by action name, limited to this app's package with setPackage.
			startService(new Intent("UpdateService").setPackage(getPackageName()));
			break;
		case R.id.settings_recommend: // 精品推荐
			startActivity(new Intent(this, RecommendActivity.class));
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the receiver is always removed before the next resume adds it
		// again.
		unregisterReceiver(receiver);
	}
}
