/*
 * Lets the user toggle receiving private messages and sharing their location. Location sharing is
 * a local flag in SharedDao, written on every click. The private-message flag is stored on the
 * server, so onCreate requests the user's own info (type 1022, with user_id and to_user_id both
 * set to the current user) and keeps that checkbox disabled until refreshUI fills it in. Toggling
 * the box calls setUpDirectMessage, and success arrives as broadcast 601 while the screen is
 * resumed.
 */
package com.xd.ctb.auser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.impl.NetUserManagerImpl;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 社区分享设置：是否接收私信、是否共享位置
 */
public class SharedSetActivity extends BaseNetActivity {

	/** 读取自己的车友信息，其中 is_allow_chat 为当前私信设置 */
	private final String userInfoUrl = "/services/chat/gainUserInfo";

	private CheckBox chatBox;
	private CheckBox locationBox;
	private int user_id;

	/** 私信设置成功 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ToastUtils.showToast("设置成功");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before the task below is queued, so that the reply for userInfoUrl
		// reaches refreshUI.
		setAction(new String[] { userInfoUrl });
		setContentView(R.layout.activity_shared_set);
		setTitle("社区分享设置");
		chatBox = (CheckBox) findViewById(R.id.sharedSet_checkBox_chat);
		locationBox = (CheckBox) findViewById(R.id.sharedSet_checkBox_location);
		// 位置共享保存在本地
		locationBox.setChecked(SharedDao.getInstance().getSharedLocationStatus());
		// 私信设置取回之前不可操作
		chatBox.setEnabled(false);
		// The current user id comes from the userData object held by AppContext; the chat toggle
		// reuses it.
		user_id = ((UserData) ((AppContext) getApplication()).get("userData")).getUser_id();
		HashMap<String, Object> map = JsonUtils.getStatusMap(1022);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		data.put("to_user_id", user_id);
		map.put("data", data);
		NetService.addTask(new Task(userInfoUrl, map));
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(String.valueOf(601)));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharedSet_checkBox_chat: // 接收私信：业务类型0（私信），1-接收，0-不接收
			// Runs after the click has already toggled the box, so it sends the new state:
			// checking the box sends 1 and unchecking it sends 0.
			NetUserManagerImpl.getInstance().setUpDirectMessage(user_id, 0, chatBox.isChecked() ? 1 : 0);
			break;
		case R.id.sharedSet_checkBox_location: // 共享位置
			// Saved at once on each click, with no server call.
			SharedDao.getInstance().putSharedLocationStatus(locationBox.isChecked());
			break;
		}
	}

	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		if (res_code != 0) {
			ToastUtils.showToast(res_msg);
			return;
		}
		switch (req_type) {
		case 1022:
			Map<String, Object> map = JsonUtils.fromJson(data, new TypeToken<Map<String, Object>>() {
			}.getType());
			// Gson parses JSON numbers in an Object-valued map as Double, so the flag is read as a
			// double and any non-zero value counts as allowed.
			double is_allow_chat = (Double) map.get("is_allow_chat");
			chatBox.setChecked(is_allow_chat != 0);
			// Enabled only after the server value is shown, so a click cannot send a change based
			// on the default unchecked state.
			chatBox.setEnabled(true);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
}
