/*
 * Shows the details of one member card, named by the member_card_id argument, as three labels plus
 * a list of its rights. init asks NetUserManager for the card info and does not wait for an
 * answer. The answer arrives later as a broadcast. A receiver registered only between onResume and
 * onPause picks it up and passes the serialized map to refreshUI.
 */
package com.xd.ctb.auser.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.ctb.R;
import com.xd.ctb.auser.adapter.MemberCardInfoAdapter;
import com.xd.ctb.base.BaseListFragment;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberCardInfoFragment extends BaseListFragment {

	@ViewId(id = R.id.memberCardInfo_textView_active_date)
	private TextView active_dateView;
	@ViewId(id = R.id.memberCardInfo_textView_out_date)
	private TextView out_dateView;
	@ViewId(id = R.id.memberCardInfo_textView_buy_type)
	private TextView buy_typeView;

	private Activity activity;

	private MemberCardInfoAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_membercard_info, null);
		findViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// The fragment must be created with a member_card_id argument, since getArguments is read
		// here without a check.
		String member_card_id = getArguments().getString("member_card_id");

		adapter = new MemberCardInfoAdapter(activity);
		getListView().setAdapter(adapter);

		NetUserManager netUserManager = NetUserManagerImpl.getInstance();
		// The request fires here, before onResume registers the receiver. A reply is handled only
		// if it is broadcast after that registration.
		netUserManager.getMemberCardInfo(member_card_id);
	}

	@Override
	public void onResume() {
		super.onResume();
		// the member card info result is delivered as a broadcast with action "118"
		activity.registerReceiver(receiver, new IntentFilter(String.valueOf(118)));
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is cast unchecked to a map, and its right entry has to be a list of maps.
			HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("memberCardInfo");
			refreshUI(map);
		}
	};

	private void refreshUI(HashMap<String, Object> map) {
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("right");
		adapter.refreshData(list);

		active_dateView.setText("激活时间：" + map.get("active_date"));
		out_dateView.setText("到期时间：" + map.get("out_date"));
		buy_typeView.setText("购卡渠道：" + map.get("buy_type"));

	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so each resume and pause cycle registers
		// the receiver exactly once.
		activity.unregisterReceiver(receiver);
	}

}
