/*
 * Binds BusinessCommentData entries to comment rows showing the nickname with the vehicle type,
 * the content and the stars. refresh replaces the backing list and triggers a redraw, and getView
 * then reads each entry by position. Row views are reused with a ViewHolder saved as the view tag.
 */
package com.xd.ctb.aiwant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.xd.ctb.R;
import com.xd.ctb.entity.BusinessCommentData;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private ArrayList<BusinessCommentData> datas;
	private Context context;

	public CommentAdapter(Context ctx) {
		this.context = ctx;
		// An empty list at construction keeps getCount at 0 until refresh supplies data.
		this.datas = new ArrayList<BusinessCommentData>();
	}

	public void refresh(ArrayList<BusinessCommentData> resultList) {
		// The given list is stored by reference, not copied; edits the caller makes to it reach
		// the screen only after the next notifyDataSetChanged.
		this.datas = resultList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public BusinessCommentData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All items share id 0, so the id does not identify a row.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only a fresh row pays for inflation and findViewById; a recycled row gets its holder
		// back from getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_business_info_comment, null);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.star = (RatingBar) convertView.findViewById(R.id.stars);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BusinessCommentData data = getItem(position);
		viewHolder.nickname.setText(data.getNickname() + "  "
				+ data.getVehicle_type());
		viewHolder.content.setText(data.getContent());
		// Uses the star count directly as the RatingBar progress.
		viewHolder.star.setProgress(data.getStars());
		return convertView;
	}

	private class ViewHolder {
		TextView nickname;
		TextView content;
		RatingBar star;
	}

}
