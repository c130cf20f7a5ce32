/*
 * Adapter for traffic violation results, where each map becomes four labeled text lines in an
 * item_traffic_result row. The last line combines the "fen" points and the "money" fine.
 * refreshData replaces the list, and a null list shows no rows.
 */
package com.xd.ctb.aisearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xd.ctb.R;

import java.util.List;
import java.util.Map;

/**
 * 违章查询结果，每行：date（时间）, area（地点）, act（违章行为）, fen（扣分）, money（罚款）
 */
public class TrafficResultAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private final LayoutInflater inflater;

	public TrafficResultAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(List<Map<String, Object>> maps) {
		this.list = maps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list from refreshData reports zero rows, so the view is cleared.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The list view only asks for positions below getCount.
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
			// Views are looked up once per inflated row and cached in the holder tag for reuse.
			convertView = inflater.inflate(R.layout.item_traffic_result, null);
			holder = new ViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.item_traffic_result_date);
			holder.areaView = (TextView) convertView.findViewById(R.id.item_traffic_result_area);
			holder.actView = (TextView) convertView.findViewById(R.id.item_traffic_result_act);
			holder.penaltyView = (TextView) convertView.findViewById(R.id.item_traffic_result_penalty);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = list.get(position);
		holder.dateView.setText("时间：" + map.get("date"));
		holder.areaView.setText("地点：" + map.get("area"));
		holder.actView.setText("违章：" + map.get("act"));
		// For example, fen 3 and money 200 give "扣分：3  罚款：200元"; a missing key shows as "null".
		holder.penaltyView.setText("扣分：" + map.get("fen") + "  罚款：" + map.get("money") + "元");

		return convertView;
	}

	private class ViewHolder {
		TextView dateView;
		TextView areaView;
		TextView actView;
		TextView penaltyView;
	}
}
