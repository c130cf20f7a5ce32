/*
 * Lists the member card levels the logged-in user can buy. Once the activity exists, it attaches a
 * VipCenterCardAdapter and posts the user id to the member-levels endpoint. The JSON array reply
 * is parsed into maps and handed to the adapter, which handles the purchase itself. A missing or
 * empty list shows a toast, and a server error shows its message as a toast.
 */
package com.xd.ctb.auser.frag;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.auser.adapter.VipCenterCardAdapter;
import com.xd.ctb.base.BaseListFragment;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VipCenterCardFragment extends BaseListFragment {

	private Activity activity;

	private VipCenterCardAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_vip_center_card, null);
		findViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// The adapter gets the activity as its context. That lets a completed purchase close a
		// VipCenterActivity host.
		adapter = new VipCenterCardAdapter(activity);
		getListView().setAdapter(adapter);

		getMemberCardList();
	}

	private void getMemberCardList() {
		HashMap<String, Object> params = JsonUtils.getStatusMap(1024);

		HashMap<String, Object> data = new HashMap<String, Object>();
		// The user id comes from the UserData held in AppContext, so a logged-in user has to be
		// stored before this runs.
		data.put("user_id", ((UserData) ((AppContext) getActivity().getApplication()).get("userData")).getUser_id());
		params.put("data", data);

		MHttpClient.getInstance().post(activity, "/services/card/memberLevels", params, netHandler);
	}

	private final NetHandler netHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			Log.d("升级会员", "" + data);
			ArrayList<HashMap<String, Object>> list = JsonUtils.fromJson(data,
					new TypeToken<ArrayList<HashMap<String, Object>>>() {
					}.getType());
			// The toast does not stop the update. Even a null list is still handed to refreshData,
			// which clears any old rows because getCount treats null as empty.
			if (list == null || list.isEmpty())
				Toast.makeText(activity, "无升级数据", Toast.LENGTH_SHORT).show();
			adapter.refreshData(list);
		};

		@Override
		public void onServerError(int res_code, String res_msg) {
			super.onServerError(res_code, res_msg);
			// Prefixing an empty string shows a null message as the text "null" instead of
			// throwing.
			Toast.makeText(activity, "" + res_msg, Toast.LENGTH_SHORT).show();
		}

	};

}
