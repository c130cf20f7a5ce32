/*
 * Loads the logged-in user's merchant conversations and opens a chat when one is tapped. init
 * reads the user id from AppContext, attaches the adapter and posts a record-list request. The
 * reply is parsed into a list of maps and handed to the adapter. A tap reads the sender's id and
 * nickname from that row's map and starts ChatActivity with chat_type 1, matching the chat_type in
 * the request.
 */
package com.xd.ctb.auser.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.auser.adapter.BusinessMessageAdapter;
import com.xd.ctb.base.BaseListFragment;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessMessageFragment extends BaseListFragment {

	/**
	 * The activity is captured in onAttach and later used as the context for the adapter, the
	 * request and the chat intent.
	 */
	private Activity activity;
	private BusinessMessageAdapter adapter;
	private int user_id;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_message_business, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits until here because it needs the list view from onCreateView and the
		// activity's Application.
		init();
	}

	private void init() {
		UserData userData = (UserData) ((AppContext) getActivity().getApplication()).get("userData");
		this.user_id = userData.getUser_id();

		ListView listView = getListView();
		adapter = new BusinessMessageAdapter(activity);
		listView.setAdapter(adapter);

		getBusinessMessage();
	}

	private void getBusinessMessage() {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1049);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		data.put("service_type", 1);
		data.put("chat_type", 1);
		data.put("is_seller", false);// 是否是商家
		// Only the first page of 12 records is requested, and nothing here asks for more.
		data.put("page_index", 0);
		data.put("page_size", 12);
		params.put("data", data);
		MHttpClient.getInstance().post(activity, "/services/immediatchat/gainRecordList", params,
				netHandler);
	}

	private final NetHandler netHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			Log.d("收到的商家消息", "" + data);
			ArrayList<HashMap<String, Object>> list = JsonUtils.fromJson(data,
					new TypeToken<ArrayList<HashMap<String, Object>>>() {
					}.getType());
			adapter.refreshData(list);
		}

	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position);
		Intent intent = new Intent(activity, ChatActivity.class);
		// from_user_id comes from the JSON parse as a Double, so it is unboxed and then narrowed
		// to int for the extra. A value of 57.0 becomes 57.
		double to_user_id = (Double) map.get("from_user_id");
		intent.putExtra("title", "正在与" + map.get("nick_name") + "会话...");
		intent.putExtra("to_user_id", (int) to_user_id);
		intent.putExtra("service_type", -1);// 所有业务会话
		intent.putExtra("chat_type", 1);// 商家会话
		activity.startActivity(intent);
	}

}
