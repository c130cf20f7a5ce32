/*
 * Binds promotion records, each a HashMap from the server, to rows showing a rounded image,
 * business name, title and validity range. refreshData replaces the list. addData appends in place
 * or adopts the batch when the list is empty, and both notify the view. getView reuses rows
 * through a ViewHolder.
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

import java.util.ArrayList;
import java.util.HashMap;

public class PromoAdapter extends BaseAdapter {

	/**
	 * Null until data arrives; getCount then reports 0, and the list passed in is kept rather than
	 * copied here.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private final LayoutInflater inflater;

	public PromoAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(ArrayList<HashMap<String, Object>> hashMaps) {
		this.list = hashMaps;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<HashMap<String, Object>> hashMaps) {
		if (hashMaps != null) {
			if (list == null) {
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
		// Relies on positions staying below getCount, as there is no null check.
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
			convertView = inflater.inflate(R.layout.item_promo, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.item_promo_imageView_photo);
			holder.businessNameView = (TextView) convertView.findViewById(R.id.item_promo_businessName);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_promo_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.item_promo_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = list.get(position);
		String url = (String) map.get("head_pic_url");
		ImageLoader.getInstance().displayImage(url, holder.photoView, ImageOption.getInstance().getRoundOptions());
		// Concatenation turns a missing value into the text "null" instead of throwing.
		holder.businessNameView.setText("" + map.get("business_name"));
		holder.titleView.setText("" + map.get("title"));
		// Each date keeps only the text before its first space, which drops a time part; a value
		// without a space is shown whole. Both keys must be present, or toString throws. The label
		// reads "promotion validity period".
		holder.dateView.setText("优惠有效期：" + map.get("begin_date").toString().split(" ")[0] + "~" + map.get("end_date").toString().split(" ")[0]);

		return convertView;
	}

	private class ViewHolder {
		ImageView photoView;
		TextView businessNameView;
		TextView titleView;
		TextView dateView;
	}
}
