/*
 * Binds nearby users to rows showing avatar, nickname, sex icon, distance from the stored own
 * location with elapsed time, and an age and driving line. refreshData replaces the backing list
 * and addData appends to it, each notifying the view; until either is called the count is 0.
 * getView recycles rows through a ViewHolder and recomputes the distance on every bind.
 */
package com.xd.ctb.abottom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.NearbyUserData;
import com.xd.ctb.media.ImageOption;

import java.util.ArrayList;

public class NearbyListAdapter extends BaseAdapter {

	/**
	 * Null until data arrives. refreshData, and addData when the list is empty, keep the caller's
	 * own list, so later appends also change that list and what getList returns.
	 */
	private ArrayList<NearbyUserData> list;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final ImageOption option = ImageOption.getInstance();
	private final LayoutInflater inflater;

	public NearbyListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public ArrayList<NearbyUserData> getList() {
		return list;
	}

	public void refreshData(ArrayList<NearbyUserData> nearbyUserDatas) {
		this.list = nearbyUserDatas;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<NearbyUserData> nearbyUserDatas) {
		if (nearbyUserDatas != null) {
			if (list == null) {
				list = nearbyUserDatas;
			} else {
				// Appends in place; a null batch changes nothing and triggers no refresh.
				list.addAll(nearbyUserDatas);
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
		// No null check here; it relies on positions staying below getCount, which is 0 while the
		// list is null.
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
			convertView = inflater.inflate(R.layout.item_nearby_list, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.item_nearby_list_photo);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.item_nearby_list_nickname);
			holder.sexView = (ImageView) convertView.findViewById(R.id.item_nearby_list_sex);
			holder.distanceView = (TextView) convertView.findViewById(R.id.item_nearby_list_distance);
			holder.ageView = (TextView) convertView.findViewById(R.id.item_nearby_list_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NearbyUserData data = list.get(position);
		imageLoader.displayImage(data.getHead_pic_url(), holder.photoView, option.getRoundOptions());
		holder.nicknameView.setText(data.getNick_name());

		String sex = data.getSex();
		// Any value other than "男" (male), null included, gets the female icon.
		if ("男".equals(sex)) {
			holder.sexView.setImageResource(R.drawable.ico_sex_nan);
		} else {
			holder.sexView.setImageResource(R.drawable.ico_sex_nv);
		}

		// Degrees are scaled to integer microdegrees for GeoPoint, so 39.915 becomes 39915000.
		GeoPoint point = new GeoPoint((int) (data.getLatitude() * 1E6), (int) (data.getLongitude() * 1E6));
		MLocation mLocation = SharedDao.getInstance().getMLocation();
		GeoPoint myPoint = new GeoPoint((int) (mLocation.latitude * 1E6), (int) (mLocation.longitude * 1E6));
		// The stored own location is read again for each row bound.
		double distance = DistanceUtil.getDistance(myPoint, point);//单位米
		if (distance < 1000) {
			holder.distanceView.setText(new StringBuilder(String.valueOf((int) distance)).append("m | ")
					.append(data.getElapse_time()).append("前").toString());
		} else {
			// Rounds to 0.1 km. For example, 12345 m gives 123.45, rounds to 123, and divides by
			// 10 to show "12.3km". Below 1000 the meters are truncated, so 999.6 shows "999m".
			distance = Math.round(distance / 100) / 10d;
			holder.distanceView.setText(new StringBuilder(String.valueOf(distance)).append("km | ")
					.append(data.getElapse_time()).append("前").toString());
		}

		// Builds "<age>岁，<years>年驾龄，<vehicle type>", which reads as age, years of driving and
		// vehicle type.
		holder.ageView.setText(new StringBuilder(String.valueOf(data.getAge())).append("岁，").append(data.getDrive_years()).append("年驾龄，").append(data.getVehicle_type()).toString());

		return convertView;
	}

	private class ViewHolder {
		ImageView photoView;
		TextView nicknameView;
		ImageView sexView;
		TextView distanceView;
		TextView ageView;
	}
}
