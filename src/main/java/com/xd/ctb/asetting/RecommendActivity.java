/*
 * Paged list of recommended apps. choiceApply(page_index) requests a page, and the answer returns
 * as a broadcast with action 502, whose "data" extra holds JSON parsed into RecommendData. Page 0
 * clears the accumulated items before adding, later pages append, and the adapter always receives
 * the full list. The receiver is registered only while the screen is resumed.
 */
package com.xd.ctb.asetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.R;
import com.xd.ctb.asetting.adapter.RecommendAdapter;
import com.xd.ctb.base.BaseListActivity;
import com.xd.ctb.entity.RecommendData;
import com.xd.ctb.net.impl.NetManagerImpl;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;

import me.maxmal.view.XListView;

/**
 * 精品推荐
 */
public class RecommendActivity extends BaseListActivity implements XListView.IXListViewListener {

	private XListView xListView;
	private RecommendAdapter adapter;
	/** 已取到的全部应用 */
	private final ArrayList<RecommendData> datas = new ArrayList<RecommendData>();
	/** 0 为刷新，大于0为加载更多 */
	private int page_index;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh or load-more indicator stops on every result, including empty ones.
			xListView.stopRefreshOrLoadMore();
			ArrayList<RecommendData> list = JsonUtils.fromJson(intent.getStringExtra("data"), new TypeToken<ArrayList<RecommendData>>() {
			}.getType());
			if (page_index == 0)
				datas.clear();
			// A null parse result adds nothing, so the earlier items remain on screen.
			if (list != null)
				datas.addAll(list);
			adapter.refresh(datas);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		setTitle("精品推荐");
		// The layout's list must be an XListView, or this cast throws.
		xListView = (XListView) getListView();
		adapter = new RecommendAdapter(this);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		// page_index starts at 0, so the first result replaces rather than appends.
		NetManagerImpl.getInstance().choiceApply(page_index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(String.valueOf(502)));
	}

	@Override
	public void onRefresh() {
		// Reset before requesting so the receiver clears the old items.
		page_index = 0;
		NetManagerImpl.getInstance().choiceApply(page_index);
	}

	@Override
	public void onLoadMore() {
		page_index++;
		NetManagerImpl.getInstance().choiceApply(page_index);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
}
