/*
 * Shows a list of circle records as rows, each holding the circle name and a joined marker, and
 * picks each row's background from its place in the list. refreshData replaces the backing list
 * and notifies the view, and getView reuses rows through a ViewHolder kept in the row tag.
 */
package com.xd.ctb.acircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.ctb.R;
import com.xd.ctb.entity.CircleData;

import java.util.ArrayList;

public class CircleMoreAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Null until refreshData is called; getCount reports 0 until then.
	 */
	private ArrayList<CircleData> list;

	public CircleMoreAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	// 刷新数据
	public void refreshData(ArrayList<CircleData> datas) {
		list = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_circle_more, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.listitem_circle_more_layout);
			viewHolder.circleView = (TextView) convertView
					.findViewById(R.id.listitem_circle_more_textView);
			viewHolder.addView = (TextView) convertView
					.findViewById(R.id.listitem_circle_more_textView_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CircleData circleData = list.get(position);
		viewHolder.circleView.setText(circleData.getChat_group_name());
		int is_enter = circleData.getIs_enter();
		// An is_enter of 0 clears the marker, and any other value shows the joined label. Clearing
		// is needed because a recycled row may still hold the previous text.
		if (is_enter == 0) {
			viewHolder.addView.setText("");
		} else {
			viewHolder.addView.setText("已加入");
		}
		// The single-row case is checked first, so a one-item list gets the one background instead
		// of start. For example, with 3 rows, positions 0, 1 and 2 get start, center and end.
		if (list.size() == 1) {
			viewHolder.layout.setBackgroundResource(R.drawable.selector_list_one);
		}else if (position == 0) {
			viewHolder.layout
					.setBackgroundResource(R.drawable.selector_list_start);
		} else if (position == list.size() - 1) {
			viewHolder.layout
					.setBackgroundResource(R.drawable.selector_list_end);
		} else {
			viewHolder.layout
					.setBackgroundResource(R.drawable.selector_list_center);
		}
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
		TextView circleView;
		TextView addView;
	}

}
