/*
 * Binds BusinessPoiData items to rows showing a thumbnail, a rating, a title, an address and a
 * distance. refreshData replaces the list and notifies the view; until it is first called the list
 * is null and getCount reports 0. getView recycles rows through a ViewHolder, builds each
 * thumbnail URL from the MainData stored by SharedDao, and hands that URL to the shared
 * ImageLoader with round options.
 */
package com.xd.ctb.aiwant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.BusinessPoiData;
import com.xd.ctb.entity.MainData;
import com.xd.ctb.media.ImageOption;

import java.util.ArrayList;

public class IWantListAdapter extends BaseAdapter {

	private ArrayList<BusinessPoiData> list;
	private final LayoutInflater inflater;

	public IWantListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(ArrayList<BusinessPoiData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null-checked because the list stays null until the first refreshData call.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_iwant_list, null);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.listitem_iwant_list_imageView_photo);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.listitem_iwant_list_ratingBar);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.listitem_iwant_list_textView_title);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.listitem_iwant_list_textView_address);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.listitem_iwant_list_textView_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BusinessPoiData data = list.get(position);

		// Read again for every row that is bound; the thumbnail URL is its file virtual path, then
		// UploadPic_Thumbnail/, then the item's photo name.
		MainData main = SharedDao.getInstance().get(MainData.class);
		String url = main.getFile_virtual_path() + "UploadPic_Thumbnail/"
				+ data.getPhoto();
		ImageLoader.getInstance().displayImage(url, holder.photoView,
				ImageOption.getInstance().getRoundOptions());
		holder.ratingBar.setProgress(data.getStars());
		holder.titleView.setText(data.getTitle());
		holder.addressView.setText("地址：" + data.getAddress());

		double distance = data.getDistance();
		// Below 1000 the value is truncated to whole metres, so 999.7 shows as 999m.
		if (distance < 1000) {
			holder.distanceView.setText(((int) distance) + "m");
		} else {// >=1000m
			// Worked example: 1234 divided by 100 is 12.34, which rounds to 12 and shows as 1.2km,
			// while 1250 gives 12.5, which rounds to 13 and shows as 1.3km.
			distance = Math.round(distance / 100) / 10.0;// 保留小数点后一位，四舍五入
			holder.distanceView.setText(distance + "km");
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView photoView;
		RatingBar ratingBar;
		TextView titleView;
		TextView addressView;
		TextView distanceView;
	}
}
