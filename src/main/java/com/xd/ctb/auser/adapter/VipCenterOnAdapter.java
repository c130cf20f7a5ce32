/*
 * Shows the member cards the logged-in user already holds, read from the UserData kept in
 * AppContext and not from the network. refreshData has to be called to load or reload the rows,
 * since nothing fills the list before that. Each row shows the card id and expiry date. Its
 * background is chosen by position so the rows read as one grouped block.
 */
package com.xd.ctb.auser.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.entity.MemberCardData;
import com.xd.ctb.entity.UserData;

import java.util.List;

public class VipCenterOnAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * The list is null until refreshData runs, and getCount reports 0 then.
	 */
	private List<MemberCardData> list;

	public VipCenterOnAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void refreshData() {
		UserData userData = (UserData) ((AppContext) context.getApplicationContext()).get("userData");
		// This takes whatever getMember_card returns. A null result simply makes the list empty
		// through getCount.
		list = userData.getMember_card();
		Log.d(getClass().getName(), "list = " + list);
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_vip_center_on, null);
			holder = new ViewHolder();
			// The holder keeps the row's layout as well as its texts, because the background is
			// reassigned on every bind.
			holder.layout = (LinearLayout) convertView.findViewById(R.id.item_vip_center_on_layout);
			holder.cardNameView = (TextView) convertView.findViewById(R.id.item_vip_center_on_cardName);
			holder.dateView = (TextView) convertView.findViewById(R.id.item_vip_center_on_date);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final MemberCardData data = list.get(position);

		holder.cardNameView.setText(data.getMember_card_id());
		holder.dateView.setText("到期时间：" + data.getOut_date());

		// With a single row, it gets the one-item shape. Otherwise the first, middle and last rows
		// get the start, center and end shapes, so three rows read start, center, end. Every
		// branch sets a background, which matters because recycled rows keep the one they had.
		if (list.size() == 1)
			holder.layout.setBackgroundResource(R.drawable.selector_list_one);
		else if (position == 0)
			holder.layout.setBackgroundResource(R.drawable.selector_list_start);
		else if (position == list.size() - 1)
			holder.layout.setBackgroundResource(R.drawable.selector_list_end);
		else
			holder.layout.setBackgroundResource(R.drawable.selector_list_center);

		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
		TextView cardNameView;
		TextView dateView;
	}

}
