/*
 * Stand-in for me.maxmal.view.XListView of the outside "me.maxmal" library (no registry serves it).
 * A ListView that pages: one pull-down header row before the adapter items (pull down at the top
 * and release: onRefresh) and a footer row "查看更多" (click it, or pull up at the bottom:
 * onLoadMore). Neither fires again until stopRefreshOrLoadMore(). Header and footer are not
 * selectable, so item clicks are only the adapter's rows (list position = adapter position + 1).
 */
package me.maxmal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

public class XListView extends PullListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView footer;
	private IXListViewListener listener;
	private boolean loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setText("查看更多");
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pullHeight));
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPullUp();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefreshOrLoadMore() {
		stopPull();
		loading = false;
		footer.setText("查看更多");
	}

	@Override
	void onPullRefresh() {
		if (listener != null)
			listener.onRefresh();
	}

	@Override
	void onPullUp() {
		if (loading || listener == null)
			return;
		loading = true;
		footer.setText("正在加载...");
		listener.onLoadMore();
	}
}
