/*
 * Adapter for the user's cars. Each CarData row shows its license plate and a default marker,
 * which is visible only when getIsdefault() returns 1. refreshData replaces the list, and null
 * means zero rows.
 */
package com.xd.ctb.auser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xd.ctb.R;
import com.xd.ctb.entity.CarData;

import java.util.ArrayList;

/**
 * 车辆列表：车牌号和默认车辆标记
 */
public class CarsAdapter extends BaseAdapter {

	private ArrayList<CarData> list;
	private final LayoutInflater inflater;

	public CarsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新，null 为无车辆
	 */
	public void refreshData(ArrayList<CarData> carDatas) {
		this.list = carDatas;
		notifyDataSetChanged();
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
			// Views are looked up once per inflated row and kept in the holder tag.
			convertView = inflater.inflate(R.layout.item_cars, null);
			holder = new ViewHolder();
			holder.plateView = (TextView) convertView.findViewById(R.id.item_cars_plate);
			holder.defaultView = (TextView) convertView.findViewById(R.id.item_cars_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarData carData = list.get(position);
		// setText is called on every bind, so a recycled row always shows the current car's plate.
		holder.plateView.setText(carData.getLicense_plate());
		// 默认车辆：1-是
		holder.defaultView.setVisibility(carData.getIsdefault() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView plateView;
		TextView defaultView;
	}
}
