/*
 * Stand-in for me.maxmal.view.ChatListView of the outside "me.maxmal" library (no registry serves
 * it). A ListView with one pull-down header row before the adapter items: pulling down at the top
 * and releasing calls onRefresh (older history) until stopRefresh().
 */
package me.maxmal.view;

import android.content.Context;
import android.util.AttributeSet;

public class ChatListView extends PullListView {

	public interface IChatListViewListener {
		void onRefresh();
	}

	private IChatListViewListener listener;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IChatListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		stopPull();
	}

	@Override
	void onPullRefresh() {
		if (listener != null)
			listener.onRefresh();
	}
}
