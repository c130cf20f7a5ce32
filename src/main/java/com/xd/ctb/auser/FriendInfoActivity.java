/*
 * Shows another user's profile to the logged-in user and lets them open a private chat, view that
 * user's photos, or follow and unfollow them. init reads the current user from the application and
 * the friend's id from the intent, then queues a 1022 info request. The reply arrives in
 * refreshUI, which hands the parsed map to refresh. refresh writes the profile text and stores 0
 * or 1 tags on the message and follow buttons, which onClick and attentionFriend later read. A
 * successful 1052 follow reply triggers a fresh 1022 request, so the buttons show the new state.
 */
package com.xd.ctb.auser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 车友信息界面
 * 
 */
public class FriendInfoActivity extends BaseNetActivity {
	// View
	private ProgressBar progressBar;
	/**
	 * refreshUI makes this visible on any successful reply, whether it answers the 1022 or the
	 * 1052 request.
	 */
	private LinearLayout contentLayout;
	// 用户头像
	private ImageView photoView;
	// 昵称
	private TextView nicknameView;
	// 个性签名
	private TextView signView;
	// 性别
	private TextView sexView;
	// 出生日期
	private TextView birthdayView;
	// 驾龄
	private TextView driverView;
	// 发送私信按钮
	private Button messageButton;
	// 关注按钮
	private Button attentionButton;
	/**
	 * A new dialog is created by each attentionFriend call and dismissed by the next refreshUI
	 * call, whatever the reply's result.
	 */
	private ProgressDialog progressDialog;

	// 请求地址
	// 获取好友信息
	private final String friendInfoUrl = "/services/chat/gainUserInfo";
	// 关注车友
	private final String attentionUrl = "/services/chat/attentionPeople";
	// 我的userid
	private int user_id;
	// 好友的userid
	private int to_user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAction(new String[] { friendInfoUrl, attentionUrl });
		setContentView(R.layout.activity_friend_info);
		// Views are looked up before init, because init may finish at once or queue the request
		// whose reply writes into them.
		findViews();
		init();
	}

	private void findViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		photoView = (ImageView) findViewById(R.id.photoView);
		nicknameView = (TextView) findViewById(R.id.nickname);
		signView = (TextView) findViewById(R.id.sign);
		sexView = (TextView) findViewById(R.id.sex);
		birthdayView = (TextView) findViewById(R.id.birthday);
		driverView = (TextView) findViewById(R.id.driver_year);
		messageButton = (Button) findViewById(R.id.message);
		attentionButton = (Button) findViewById(R.id.attention);
	}

	private void init() {
		// Without a stored userData the screen shows a login prompt and closes before any request
		// is sent, so user_id stays unset.
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		if (userData == null) {
			ToastUtils.showToast("请先登录");
			this.finish();
		} else {
			user_id = userData.getUser_id();
			// A missing extra gives -1, which is still sent as to_user_id in the request.
			to_user_id = getIntent().getIntExtra("to_user_id", -1);
			getFriendInfo();
		}
	}

	private void getFriendInfo() {
		// The same code 1022 is the req_type case in refreshUI that parses this reply.
		HashMap<String, Object> map = JsonUtils.getStatusMap(1022);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		data.put("to_user_id", to_user_id);
		map.put("data", data);
		NetService.addTask(new Task(friendInfoUrl, map));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message:
			// The tag is an Integer 0 or 1 written only by refresh from is_allow_chat, so this
			// branch relies on a profile reply having been shown.
			int is_allow_chat = (Integer) messageButton.getTag();
			if (is_allow_chat == 0) {
				ToastUtils.showToast("车友不接收私信");
			} else {
				// 跳转到 发送私信 界面，发送私信 ：0-否，1-是
				Intent intent = new Intent(this, ChatActivity.class);
				// These extras match the ones FriendsAdapter sends for its message button: the
				// friend's id, service_type -1 and chat_type 0.
				intent.putExtra("title", "正在与" + nicknameView.getText() + "会话...");
				intent.putExtra("to_user_id", to_user_id);
				intent.putExtra("service_type", -1);
				intent.putExtra("chat_type", 0);
				startActivity(intent);
			}
			break;
		case R.id.attention:
			// If the intent carried the logged-in user's own id, no follow request is sent.
			if (user_id == to_user_id) {
				ToastUtils.showToast("不能关注自己");
			} else {
				attentionFriend();
			}
			break;
		case R.id.photos:
			// 相册
			Intent intent = new Intent(this, PhotosActivity.class);
			intent.putExtra("user_id", to_user_id);
			// PhotosActivity receives the friend's id, not the logged-in user's.
			intent.putExtra("from", 1);
			startActivity(intent);
			break;
		}
	}

	private void attentionFriend() {
		HashMap<String, Object> map = JsonUtils.getStatusMap(1052);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		data.put("to_user_id", to_user_id);
		// Tag 0 means not followed yet, so the request asks to follow with opr_type 1; tag 1,
		// shown as 取消关注, sends opr_type 0 to unfollow.
		int isattention = (Integer) attentionButton.getTag();
		data.put("opr_type", isattention == 0 ? 1 : 0);
		map.put("data", data);
		NetService.addTask(new Task(attentionUrl, map));
		// The dialog is shown after the task is queued and is closed in refreshUI when any reply
		// arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("处理中...");
		progressDialog.show();
	}

	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		// Both indicators are cleared for every reply, successful or not, before the result code
		// is checked.
		progressBar.setVisibility(View.GONE);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Any non-zero res_code shows the server message and leaves the current profile as it was.
		if (res_code != 0) {
			ToastUtils.showToast(res_msg);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			switch (req_type) {
			case 1022:
				Map<String, Object> map = JsonUtils.fromJson(data, new TypeToken<Map<String, Object>>() {
				}.getType());
				refresh(map);
				break;
			// A successful follow change reloads the whole profile, and the new isattention value
			// is what flips the follow button's text and tag.
			case 1052:
				// 重新获取好友信息
				getFriendInfo();
				break;
			default:
				break;
			}
		}
	}

	private void refresh(Map<String, Object> map) {
		String photoUrl = (String) map.get("head_pic_url");
		ImageLoader.getInstance().displayImage(photoUrl, photoView, ImageOption.getInstance().getRoundOptions());
		// Concatenating with the empty string turns each map value, whatever its type, into its
		// string form.
		nicknameView.setText("" + map.get("nick_name"));
		signView.setText("" + map.get("sign"));
		sexView.setText("" + map.get("sex"));
		birthdayView.setText("" + map.get("birthday"));
		// drive_years is numeric, so it shows in parsed form, e.g. 5.0, while FriendsAdapter casts
		// the same field to int and shows 5.
		driverView.setText("" + map.get("drive_years"));
		// Numeric fields come out of this map as Double, so the flag is cast and compared with 0;
		// any non-zero value counts as allowed.
		double is_allow_chat = (Double) map.get("is_allow_chat");
		if (is_allow_chat == 0) {
			messageButton.setText("不接收私信");
			messageButton.setTag(0);
		} else {
			messageButton.setText("私信");
			messageButton.setTag(1);
		}
		// isattention follows the same rule: 0 gives 关注 with tag 0, and anything else gives 取消关注
		// with tag 1, which attentionFriend turns into opr_type.
		double isattention = (Double) map.get("isattention");
		if (isattention == 0) {
			attentionButton.setText("关注");
			attentionButton.setTag(0);
		} else {
			attentionButton.setText("取消关注");
			attentionButton.setTag(1);
		}
	}
}
