/*
 * Switches between the my-card and upgrade fragments in one container and opens a dialog for
 * binding a card. Each switch creates a new fragment instance. Broadcast 119, received only while
 * the screen is resumed, signals a successful bind. It closes the dialog and asks
 * NetUserManagerImpl to reload the user info.
 */
package com.xd.ctb.auser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.xd.ctb.R;
import com.xd.ctb.auser.frag.VipCenterCardFragment;
import com.xd.ctb.auser.frag.VipCenterOnFragment;
import com.xd.ctb.base.BaseFragmentActivity;
import com.xd.ctb.net.impl.NetUserManagerImpl;
import com.xd.ctb.util.ToastUtils;

/**
 * 会员中心：我的会员卡、升级购买、绑定会员卡
 */
public class VipCenterActivity extends BaseFragmentActivity {

	/**
	 * Kept so that the bind broadcast can close the dialog; replaced each time the bind button is
	 * pressed.
	 */
	private BindMemberCardDialog bindDialog;

	/** 绑定会员卡成功 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (bindDialog != null && bindDialog.isShowing())
				bindDialog.dismiss();
			ToastUtils.showToast("绑定成功");
			// 重新获取用户数据，我的会员卡收到 107 后刷新
			NetUserManagerImpl.getInstance().getUserInfo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_center);
		setTitle("会员中心");
		showFragment(new VipCenterOnFragment());
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(String.valueOf(119)));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vipCenter_radio_on: // 我的会员卡
			showFragment(new VipCenterOnFragment());
			break;
		case R.id.vipCenter_radio_card: // 升级购买
			showFragment(new VipCenterCardFragment());
			break;
		case R.id.vipCenter_button_bind: // 绑定会员卡
			bindDialog = new BindMemberCardDialog(this);
			bindDialog.show();
			break;
		}
	}

	/**
	 * 切换页面，先退出会员卡详情
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		// Pops the top back-stack entry before replacing, so a card-detail page pushed on the
		// stack is removed first. When the stack is empty the pop does nothing.
		fm.popBackStack();
		// replace drops the fragment currently in vipCenter_fragment, so returning to a tab always
		// rebuilds it.
		fm.beginTransaction().replace(R.id.vipCenter_fragment, fragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
}
