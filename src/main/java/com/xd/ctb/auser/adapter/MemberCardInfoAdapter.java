/*
 * Lists member card rights as rows of name and description taken from maps. refreshData swaps the
 * whole list and triggers a redraw, and rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.xd.ctb.auser.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xd.ctb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会员卡权益列表（queryCard 返回的 right），每行：right_name, right_desc
 */
public class MemberCardInfoAdapter extends BaseAdapter {

	// 权益行是 Gson 解析出的 LinkedTreeMap，不是 HashMap
	private ArrayList<? extends Map<String, Object>> list;
	private final LayoutInflater inflater;

	public MemberCardInfoAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Replaces the whole list and triggers a redraw; passing null shows no rows, because getCount
	 * treats null as zero.
	 */
	public void refreshData(ArrayList<HashMap<String, Object>> hashMaps) {
		this.list = hashMaps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_membercard_info, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_membercard_info_name);
			holder.descView = (TextView) convertView.findViewById(R.id.item_membercard_info_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = list.get(position);
		// The empty-string prefix shows a missing key as the text null instead of passing null to
		// setText.
		holder.nameView.setText("" + map.get("right_name"));
		holder.descView.setText("" + map.get("right_desc"));

		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
		TextView descView;
	}
}
