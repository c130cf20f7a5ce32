package com.xd.ctb.auser.adapter;

import android.app.Activity;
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

/**
 * 私信会话列表（gainRecordList chat_type 0），每行：head_pic_url, nick_name, content, chat_date
 */
public class PrivateLetterAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> list;
	private final LayoutInflater inflater;

	public PrivateLetterAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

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
			convertView = inflater.inflate(R.layout.item_private_letter, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.item_private_letter_photo);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.item_private_letter_nickname);
			holder.contentView = (TextView) convertView.findViewById(R.id.item_private_letter_content);
			holder.dateView = (TextView) convertView.findViewById(R.id.item_private_letter_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = list.get(position);
		ImageLoader.getInstance().displayImage((String) map.get("head_pic_url"), holder.photoView,
				ImageOption.getInstance().getRoundOptions());
		holder.nicknameView.setText("" + map.get("nick_name"));
		holder.contentView.setText("" + map.get("content"));
		holder.dateView.setText("" + map.get("chat_date"));

		return convertView;
	}

	private class ViewHolder {
		ImageView photoView;
		TextView nicknameView;
		TextView contentView;
		TextView dateView;
	}
}
