/*
 * Shows the signed-in user's reservations in a paged pull-to-refresh list. init reads the user id
 * from the application's "userData" entry, binds a ReserveAdapter to the XListView and requests
 * the first page. onRefresh and onLoadMore change page_index and request again. Each reply reaches
 * netHandler, which parses it into ReserveData and either replaces the adapter contents when
 * page_index is 0 or appends to them.
 */
package com.xd.ctb.auser;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.auser.adapter.ReserveAdapter;
import com.xd.ctb.base.BaseListActivity;
import com.xd.ctb.entity.ReserveData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxmal.view.XListView;

/**
 * 我的预约通告
 */
public class ReserveActivity extends BaseListActivity implements
		XListView.IXListViewListener {

	private ReserveAdapter adapter;
	private XListView xListView;
	/**
	 * page_index starts at 0 and is shared by the request builder and netHandler, which reads it
	 * on each reply to choose between replacing and appending.
	 */
	private int user_id, page_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);
		init();
	}

	private void init() {
		UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
		user_id = userData.getUser_id();

		adapter = new ReserveAdapter(this);
		xListView = (XListView) getListView();
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);

		getYuyueList();
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getYuyueList();
	}

	@Override
	public void onLoadMore() {
		// Example: after two load-more calls page_index is 2, so the request sends page_index 2
		// with page_size 12.
		page_index++;
		getYuyueList();
	}

	/**
	 * 获取预约列表数据
	 */
	private void getYuyueList() {
		HashMap<String, Object> map = JsonUtils.getStatusMap(1028);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_id", user_id);
		data.put("reserve_type", -1);
		data.put("msg_type", -1);
		data.put("page_index", page_index);
		data.put("page_size", 12);
		map.put("data", data);
		MHttpClient.getInstance().post(
				this,
				"/services/order/gainMyOrder",
				map,
				netHandler);
	}

	private final NetHandler netHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String resultStr) {
			// A reply can arrive while the activity is finishing; returning early keeps it from
			// touching the list or showing a toast.
			if (isFinishing()) {
				return;
			}
			// Stops the list's refresh or load-more indicator on every reply, including empty
			// ones.
			xListView.stopRefreshOrLoadMore();
			Log.d("收到预约订单", "" + resultStr);
			ArrayList<ReserveData> tempList = JsonUtils.fromJson(
					resultStr,
					new TypeToken<ArrayList<ReserveData>>() {
					}.getType());
			// The empty-list toast appears only for page 0, so an empty load-more reply is silent.
			if ((tempList == null || tempList.isEmpty())
					&& page_index == 0) {
				Toast.makeText(
						ReserveActivity.this,
						"无预约信息",
						Toast.LENGTH_SHORT)
						.show();
			}
			if (page_index == 0) {
				adapter.refresh(tempList);
			} else {
				adapter.addData(tempList);
			}
		}
	};

}
