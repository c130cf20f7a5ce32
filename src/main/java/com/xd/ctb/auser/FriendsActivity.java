/*
 * Lists either the users the logged-in user follows or the users who follow them, chosen by the
 * opr_type intent extra. init builds a FriendsAdapter that is in follow-list mode only when
 * opr_type is 0, then queues a 1057 list request. refreshUI feeds the parsed list to the adapter.
 * When a 1052 follow reply comes back, the list is requested again so the row buttons reflect the
 * change.
 */
package com.xd.ctb.auser;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 我的关注界面，关注车友，粉丝车友
 * 
 */
public class FriendsActivity extends BaseNetActivity {
	// View
	private ProgressBar progressBar;
	private ListView listView;
	// 标题
	private TextView titleView;
	private FriendsAdapter adapter;

	// 请求地址
	// 获取好友列表
	private final String friendsUrl = "/services/chat/gainAttentionPoeples";
	// 关注车友
	private final String attentionUrl = "/services/chat/attentionPeople";
	// 我的id
	private int user_id;
	// 列表类型，0 为我关注的车友
	private int opr_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAction(new String[] { friendsUrl, attentionUrl });
		setContentView(R.layout.activity_friends);
		findViews();
		init();
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void init() {
		titleView.setText(getIntent().getStringExtra("title"));
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		user_id = userData.getUser_id();
		opr_type = getIntent().getIntExtra("opr_type", -1);
		// With opr_type 0, the adapter shows 取消关注 on every row; -1 from a missing extra, or any
		// other value, makes each row read its own isattention.
		adapter = new FriendsAdapter(this, opr_type == 0);
		listView.setAdapter(adapter);
		getFriends();
	}

	private void getFriends() {
		HashMap<String, Object> map = JsonUtils.getStatusMap(1057);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		data.put("opr_type", opr_type);
		// Every request asks for page 0 with 12 entries; this screen never requests a later page.
		data.put("page_index", 0);
		data.put("page_size", 12);
		map.put("data", data);
		NetService.addTask(new Task(friendsUrl, map));
	}

	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		progressBar.setVisibility(View.GONE);
		if (res_code != 0) {
			ToastUtils.showToast(res_msg);
		} else {
			switch (req_type) {
			case 1057:
				List<Map<String, Object>> list = JsonUtils.fromJson(data, new TypeToken<List<Map<String, Object>>>() {
				}.getType());
				// An empty or null list only adds a toast; the list is still shown and passed on,
				// and the adapter counts a null list as zero rows.
				if (list == null || list.isEmpty()) {
					ToastUtils.showToast("无数据");
				}
				listView.setVisibility(View.VISIBLE);
				adapter.refreshData(list);
				break;
			// Reloading the list after a follow change is how adapter rows pick up new button
			// text, since the adapter never edits a row itself.
			case 1052:
				// 重新获取车友列表
				getFriends();
				break;
			default:
				break;
			}
		}
	}
}
