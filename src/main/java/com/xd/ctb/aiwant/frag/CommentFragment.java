/*
 * Lists the current business's comments, filtered by a four-button radio group. onActivityCreated
 * attaches a CommentAdapter to the list and registers a broadcast receiver. It then asks
 * NetIWantManagerImpl for the comments. Results arrive later as a broadcast whose "commentDatas"
 * extra replaces the adapter contents. Each radio change sends a new request with the matching
 * search_type. The receiver is registered in init and removed in onDestroy.
 */
package com.xd.ctb.aiwant.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.xd.ctb.R;
import com.xd.ctb.aiwant.BusinessInfoActivity;
import com.xd.ctb.aiwant.adapter.CommentAdapter;
import com.xd.ctb.base.BaseListFragment;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.net.impl.NetIWantManagerImpl;

import java.util.ArrayList;

public class CommentFragment extends BaseListFragment implements
		RadioGroup.OnCheckedChangeListener {
	@ViewId(id = R.id.radioGroup)
	private RadioGroup radioGroup;
	private CommentAdapter adapter;
	private ListView listView;
	/**
	 * Filter sent with every request: 0 to 3 map to radio0 to radio3, and 0 is the initial filter.
	 */
	private int search_type = 0;
	/**
	 * Nothing in this class changes the page, so every request asks for page 0.
	 */
	private int page_index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_business_comments, null);
		findViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		init();
	}

	private void initViews() {
		adapter = new CommentAdapter(getActivity());
		listView = getListView();
		listView.setAdapter(adapter);
		radioGroup.setOnCheckedChangeListener(this);
	}

	private void init() {
		// 305: broadcast action carrying the business comment results
		getActivity().registerReceiver(receiver,
				new IntentFilter(String.valueOf(305)));
		// The request is sent after the receiver is registered, so a fast reply is not missed.
		NetIWantManagerImpl.getInstance().getBusinessComment(
				BusinessInfoActivity.businessData.getBusiness_id(),
				search_type, page_index);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in init. getActivity must still return the host here.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The received list replaces the adapter's contents rather than being appended.
			adapter.refresh((ArrayList) intent
					.getSerializableExtra("commentDatas"));
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unmatched id keeps the previous filter, but the request below is still sent.
		switch (checkedId) {
		case R.id.radio0:
			search_type = 0;
			break;
		case R.id.radio1:
			search_type = 1;
			break;
		case R.id.radio2:
			search_type = 2;
			break;
		case R.id.radio3:
			search_type = 3;
			break;
		}
		NetIWantManagerImpl.getInstance().getBusinessComment(
				BusinessInfoActivity.businessData.getBusiness_id(),
				search_type, page_index);
	}
}
