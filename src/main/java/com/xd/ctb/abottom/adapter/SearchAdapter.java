/*
 * Adapter for merchant search results. Each map's "photo" URL is loaded into the row's ImageView
 * by the shared ImageLoader using the round display options, and its "name" and "address" values
 * are shown as text. refreshData swaps the whole result list, and there is no way to append a
 * page.
 */
package com.xd.ctb.abottom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.media.ImageOption;

import java.util.List;
import java.util.Map;

/**
 * 搜索结果（商家），每行：photo, name, address；点击时读 business_id
 */
public class SearchAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private final LayoutInflater inflater;

	public SearchAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换搜索结果，null 表示清空
	 */
	public void refreshData(List<Map<String, Object>> maps) {
		// A null list makes getCount return 0, which clears the list on screen.
		this.list = maps;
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
			convertView = inflater.inflate(R.layout.item_search, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.item_search_photo);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_search_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.item_search_address);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder in the tag, so the same three views are rebound with
			// the new item.
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = list.get(position);
		// The photo value is cast to String, so any other non-null type in that key throws
		// ClassCastException.
		ImageLoader.getInstance().displayImage((String) map.get("photo"), holder.photoView,
				ImageOption.getInstance().getRoundOptions());
		holder.nameView.setText("" + map.get("name"));
		// The address gets a fixed label; a missing key shows as "null" after the label.
		holder.addressView.setText("地址：" + map.get("address"));

		return convertView;
	}

	private class ViewHolder {
		ImageView photoView;
		TextView nameView;
		TextView addressView;
	}
}
