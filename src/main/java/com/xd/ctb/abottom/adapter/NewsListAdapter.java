/*
 * Adapter for announcement rows, where each map's "title", "publish_date" and "content" values are
 * shown as text in an item_news layout. refreshData replaces the whole list, and addData appends
 * one more page; both notify the view. The list may be null, and getCount then reports zero rows.
 */
package com.xd.ctb.abottom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xd.ctb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯公告列表，每行是 gainProclamation 返回的一项：title, publish_date, content
 */
public class NewsListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> list;
	private final LayoutInflater inflater;

	public NewsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(ArrayList<HashMap<String, Object>> hashMaps) {
		this.list = hashMaps;
		notifyDataSetChanged();
	}

	/**
	 * 追加一页，null 忽略
	 */
	public void addData(ArrayList<HashMap<String, Object>> hashMaps) {
		if (hashMaps != null) {
			if (list == null) {
				// When no list is held yet, the passed list itself is kept rather than copied, so
				// later addAll calls grow that same list.
				list = hashMaps;
			} else {
				list.addAll(hashMaps);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The list view only asks for positions below getCount, which is zero while the list is
		// null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// A ViewHolder is created once per inflated row, so recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.item_news_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.item_news_date);
			holder.contentView = (TextView) convertView.findViewById(R.id.item_news_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = list.get(position);
		// Concatenating with an empty string turns a missing key into the text "null" instead of
		// throwing.
		holder.titleView.setText("" + map.get("title"));
		holder.dateView.setText("" + map.get("publish_date"));
		holder.contentView.setText("" + map.get("content"));

		return convertView;
	}

	private class ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView contentView;
	}
}
