/*
 * Car-club screen that switches one layout between three lists: topics in an XListView with
 * pull-to-refresh and load-more, circles in a ListView, and one topic's replies in an
 * ExpandableListView with a "load more" footer. Requests go through NetCircleManagerImpl, and
 * results come back as broadcasts with action 202, 203 or 205. These are received only between
 * onResume and onPause. topic_page and reply_page decide whether a result replaces or extends the
 * adapter data, so each caller sets its counter before requesting. The send button opens
 * SendTopicOrReplyActivity, and a successful result reloads the matching list.
 */
package com.xd.ctb.acircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.acircle.adapter.CircleAdapter;
import com.xd.ctb.acircle.adapter.CircleMoreAdapter;
import com.xd.ctb.acircle.adapter.ReplyAdapter;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.CircleData;
import com.xd.ctb.entity.ReplyData;
import com.xd.ctb.entity.TopicData;
import com.xd.ctb.net.impl.NetCircleManagerImpl;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;

import me.maxmal.view.XListView;

/**
 * 车友圈：info_type 0 为一个圈子的话题，1 为一个用户的话题，没有参数时先显示圈子列表
 */
public class CircleActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewId(id = R.id.circle_button_send)
	private Button sendButton;
	@ViewId(id = R.id.circle_listView_topic)
	private XListView topicListView;
	@ViewId(id = R.id.circle_listView_more)
	private ListView moreListView;
	@ViewId(id = R.id.circle_listView_reply)
	private ExpandableListView replyListView;

	private final NetCircleManagerImpl netCircleManager = NetCircleManagerImpl.getInstance();
	private CircleAdapter circleAdapter;
	private CircleMoreAdapter moreAdapter;
	private ReplyAdapter replyAdapter;

	/** -1：没有参数 0：圈子的话题 1：用户的话题 */
	private int info_type;
	/**
	 * Circle whose topics are requested; it comes from the intent and changes when a circle is
	 * tapped in the circle list.
	 */
	private int chat_group_id;
	/**
	 * Read from the "user_id" extra and sent with every topic request.
	 */
	private int to_user_id;
	/**
	 * 0 means the next 202 result replaces the list; onRefresh resets it and onLoadMore increments
	 * it before requesting.
	 */
	private int topic_page;
	/** 正在看回复的话题 */
	private TopicData topicData;
	private ArrayList<ReplyData> replyDatas;
	/**
	 * 0 means the next 203 result replaces the replies; the footer increments it, and showReply
	 * and onActivityResult reset it.
	 */
	private int reply_page;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three registered action strings reach here, so parsing never meets another
			// string.
			switch (Integer.parseInt(intent.getAction())) {
			case 202:// 话题列表
				topicListView.stopRefreshOrLoadMore();
				ArrayList<TopicData> topicDatas = (ArrayList<TopicData>) intent.getSerializableExtra("topicDatas");
				// The toast only informs; the empty or null list is still passed to the adapter
				// below.
				if (topicDatas == null || topicDatas.isEmpty())
					ToastUtils.showToast("暂无话题");
				// For example, the first load-more after a refresh sets topic_page to 1, so its
				// result goes to addData instead of replacing.
				if (topic_page == 0)
					circleAdapter.refreshData(topicDatas);
				else
					circleAdapter.addData(topicDatas);
				break;
			case 203:// 话题的回复
				ArrayList<ReplyData> datas = (ArrayList<ReplyData>) intent.getSerializableExtra("replyDatas");
				// A null result becomes an empty list, so the later addAll never meets null.
				if (datas == null)
					datas = new ArrayList<ReplyData>();
				if (reply_page == 0) {
					// 第0项是话题本身
					replyDatas = datas;
					replyAdapter.refreshData(replyDatas);
				} else {
					// Later pages append to the list handed to the adapter at page 0 and then only
					// notify it.
					replyDatas.addAll(datas);
					replyAdapter.notifyDataSetChanged();
				}
				// 展开所有回复的评论
				for (int i = 0; i < replyAdapter.getGroupCount(); i++)
					replyListView.expandGroup(i);
				break;
			case 205:// 圈子列表
				moreAdapter.refreshData((ArrayList<CircleData>) intent.getSerializableExtra("circleDatas"));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 发话题、进圈子都要用户ID
		if (((AppContext) getApplication()).get("userData") == null) {
			ToastUtils.showToast("请先登录");
			finish();
			return;
		}
		setContentView(R.layout.activity_circle);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// A missing extra gives -1, which selects the circle-list start screen in the switch
		// below.
		info_type = intent.getIntExtra("info_type", -1);
		chat_group_id = intent.getIntExtra("chat_group_id", 0);
		to_user_id = intent.getIntExtra("user_id", 0);

		circleAdapter = new CircleAdapter(this);
		topicListView.setAdapter(circleAdapter);
		topicListView.setXListViewListener(this);
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是下拉头
				showReply((TopicData) circleAdapter.getItem(position - 1));
			}
		});

		moreAdapter = new CircleMoreAdapter(this);
		moreListView.setAdapter(moreAdapter);
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CircleData circleData = (CircleData) moreAdapter.getItem(position);
				// Tapping a circle switches to circle mode (0), so showTopics shows the send
				// button for that circle.
				info_type = 0;
				chat_group_id = circleData.getChat_group_id();
				setTitle(circleData.getChat_group_name());
				enterCircle();
			}
		});

		// 回复的加载更多
		TextView footer = new TextView(this);
		footer.setText("查看更多");
		footer.setPadding(0, 24, 0, 24);
		footer.setGravity(Gravity.CENTER);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reply_page is incremented before the request, so the 203 result appends to the
				// replies already shown.
				reply_page++;
				netCircleManager.getReply(topicData.getTopic_id(), reply_page);
			}
		});
		replyListView.addFooterView(footer);

		switch (info_type) {
		case 0:
			setTitle(intent.getStringExtra("chat_group_name"));
			enterCircle();
			break;
		case 1:
			setTitle(intent.getStringExtra("chat_group_name"));
			showTopics();
			// User mode does not join a circle; it only loads that user's topics, and the send
			// button stays hidden.
			onRefresh();
			break;
		default:
			setTitle("车友圈");
			showMore();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(String.valueOf(202));
		filter.addAction(String.valueOf(203));
		filter.addAction(String.valueOf(205));
		// Registered in onResume and removed in onPause, so results that arrive while the screen
		// is paused are dropped.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * 进入圈子：服务器记为已加入，并返回圈子列表；再取该圈子的话题
	 */
	private void enterCircle() {
		netCircleManager.inCircle(chat_group_id);
		showTopics();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		topic_page = 0;
		netCircleManager.getTopicList(info_type, chat_group_id, to_user_id, topic_page);
	}

	@Override
	public void onLoadMore() {
		topic_page++;
		netCircleManager.getTopicList(info_type, chat_group_id, to_user_id, topic_page);
	}

	/** 话题列表；只有在圈子里才能发表话题 */
	private void showTopics() {
		topicListView.setVisibility(View.VISIBLE);
		moreListView.setVisibility(View.GONE);
		replyListView.setVisibility(View.GONE);
		sendButton.setText("发表话题");
		// Topics can only be posted while in circle mode, that is, when info_type is 0.
		sendButton.setVisibility(info_type == 0 ? View.VISIBLE : View.GONE);
	}

	/** 更多圈子，chat_group_id 为0时只取列表 */
	private void showMore() {
		topicListView.setVisibility(View.GONE);
		moreListView.setVisibility(View.VISIBLE);
		replyListView.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
		netCircleManager.inCircle(0);
	}

	/** 话题的回复 */
	private void showReply(TopicData data) {
		topicData = data;
		topicListView.setVisibility(View.GONE);
		moreListView.setVisibility(View.GONE);
		replyListView.setVisibility(View.VISIBLE);
		sendButton.setText("回复话题");
		sendButton.setVisibility(View.VISIBLE);
		// Each opened topic gets a fresh ReplyAdapter, and reply_page is reset so the first 203
		// result replaces the replies.
		replyAdapter = new ReplyAdapter(this, topicData);
		replyListView.setAdapter(replyAdapter);
		reply_page = 0;
		netCircleManager.getReply(topicData.getTopic_id(), reply_page);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_button_more:// 更多圈子
			showMore();
			break;
		case R.id.circle_button_send:
			Intent intent = new Intent(this, SendTopicOrReplyActivity.class);
			// A visible reply list means the button replies to the open topic; request code 1 and
			// code 0 tell onActivityResult which list to reload.
			if (replyListView.getVisibility() == View.VISIBLE) {
				// 回复话题，与回复列表里的回复按钮相同
				intent.putExtra("reply_type", 1);
				intent.putExtra("chat_group_id", topicData.getChat_group_id());
				intent.putExtra("topic_id", topicData.getTopic_id());
				startActivityForResult(intent, 1);
			} else {
				intent.putExtra("reply_type", 0);
				intent.putExtra("chat_group_id", chat_group_id);
				startActivityForResult(intent, 0);
			}
			break;
		}
	}

	/**
	 * 发表成功后刷新：1 为回复（含 ReplyAdapter 的回复按钮），0 为话题
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK reloads nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				reply_page = 0;
				// Reloading from page 0 replaces the replies, so the new reply appears together
				// with the earlier pages.
				netCircleManager.getReply(topicData.getTopic_id(), reply_page);
			} else {
				onRefresh();
			}
		}
	}

	/** 从回复或圈子列表返回话题列表 */
	@Override
	public void onBackPressed() {
		// Back returns to the topics from the replies, or from a circle list opened inside a
		// circle; when info_type is -1, the circle list is the start screen and back leaves the
		// activity.
		if (replyListView.getVisibility() == View.VISIBLE
				|| (moreListView.getVisibility() == View.VISIBLE && info_type != -1)) {
			showTopics();
		} else {
			super.onBackPressed();
		}
	}
}
