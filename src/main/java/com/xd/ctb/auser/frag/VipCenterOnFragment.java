/*
 * Shows the user's VIP status: a list of member cards and two lines with the accumulated member
 * days and the expiry date, both taken from the UserData stored under "userData" in the
 * application's AppContext. onCreateView inflates the layout and binds the @ViewId fields.
 * onActivityCreated then attaches the adapter, calls getUserInfo and fills the screen. While the
 * fragment is resumed, a broadcast with action "107" repeats the refresh. Tapping a row opens
 * MemberCardInfoFragment for that card's id in the vipCenter_fragment container.
 */
package com.xd.ctb.auser.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.auser.adapter.VipCenterOnAdapter;
import com.xd.ctb.base.BaseFragmentActivity;
import com.xd.ctb.base.BaseListFragment;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.MemberCardData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;

public class VipCenterOnFragment extends BaseListFragment
{

	private Activity activity;

	@ViewId(id = R.id.vipCenter_on_textView_memberDate)
	private TextView memberDateView;
	@ViewId(id = R.id.vipCenter_on_textView_outMemberDate)
	private TextView outMemberDateView;

	private VipCenterOnAdapter adapter;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept from onAttach because init, onResume, onPause and the card transaction all use it,
		// and all of them run after attach.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_vip_center_on, null);
		// This binding must come before init, since refreshUI writes straight into memberDateView
		// and outMemberDateView.
		findViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init()
	{
		adapter = new VipCenterOnAdapter(activity);
		getListView().setAdapter(adapter);
		NetUserManager netUserManager = NetUserManagerImpl.getInstance();
		// Nothing here waits on getUserInfo; refreshUI reads whatever "userData" holds as soon as
		// this call returns.
		netUserManager.getUserInfo();
		// 刷新界面
		refreshUI();
	}

	private void refreshUI()
	{
		// Requires the application to be an AppContext whose "userData" entry is a non-null
		// UserData, because its getters are called directly below.
		UserData userData = (UserData) ((AppContext) getActivity().getApplication()).get("userData");
		memberDateView.setText("累计时长：" + userData.getMember_date() + "天");
		outMemberDateView.setText("到期时间：" + userData.getOut_member_date());
		// 数据更新
		adapter.refreshData();
	}

	/**
	 * Ignores the intent's contents; any matching broadcast just re-reads userData and reloads the
	 * adapter.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 刷新UI
			refreshUI();
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// 注册广播
		activity.registerReceiver(receiver, new IntentFilter(String.valueOf(107)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The adapter's items are assumed to be MemberCardData, and the row position is used
		// directly as the item index.
		MemberCardData memberCardData = (MemberCardData) adapter.getItem(position);
		String member_card_id = memberCardData.getMember_card_id();
		showMemberCardInfoFragment(member_card_id);
	}

	private void showMemberCardInfoFragment(String member_card_id)
	{
		// Requires the host activity to be a BaseFragmentActivity so the support FragmentManager
		// is available.
		BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
		FragmentManager fragmentManager = baseFragmentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		MemberCardInfoFragment fragment = new MemberCardInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("member_card_id", member_card_id);
		fragment.setArguments(bundle);

		ft.replace(R.id.vipCenter_fragment, fragment);
		// With a null back-stack name, pressing back pops the card detail and brings this list
		// back.
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Balances the registerReceiver in onResume; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		activity.unregisterReceiver(receiver);
	}
}
