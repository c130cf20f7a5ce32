/*
 * Shows the user's reservations, one ReserveData per row: business, order number, item and count,
 * dates, payment type, note and a code image. refresh replaces the list and addData appends a
 * page, so a paged list can start with either call, and both notify the view. Rows reuse a
 * ViewHolder kept in the view's tag.
 */
package com.xd.ctb.auser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.entity.ReserveData;

import java.util.ArrayList;

/**
 * 我的预约列表
 */
public class ReserveAdapter extends BaseAdapter {

	/**付款方式 1-6 的文字，下标 0 不用*/
	private static final String[] PAY_TYPES = { "", "部分预约金", "全部预约金", "现场付款", "货位费", "免费", "余额付款" };

	/**
	 * Null until refresh or addData supplies a list; getCount reports 0 until then.
	 */
	private ArrayList<ReserveData> list;
	private final LayoutInflater inflater;

	public ReserveAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void refresh(ArrayList<ReserveData> reserveDatas) {
		// Passing null clears the list, whereas addData ignores null.
		this.list = reserveDatas;
		notifyDataSetChanged();
	}

	/**
	 * 追加一页，null 忽略
	 */
	public void addData(ArrayList<ReserveData> reserveDatas) {
		if (reserveDatas != null) {
			if (list == null) {
				// The first page's list is used directly, so later pages are added into that same
				// list object.
				list = reserveDatas;
			} else {
				list.addAll(reserveDatas);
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
			convertView = inflater.inflate(R.layout.item_reserve, null);
			holder = new ViewHolder();
			holder.businessNameView = (TextView) convertView.findViewById(R.id.item_reserve_businessName);
			holder.reserveIdView = (TextView) convertView.findViewById(R.id.item_reserve_reserveId);
			holder.itemView = (TextView) convertView.findViewById(R.id.item_reserve_item);
			holder.dateView = (TextView) convertView.findViewById(R.id.item_reserve_date);
			holder.payTypeView = (TextView) convertView.findViewById(R.id.item_reserve_payType);
			holder.messageView = (TextView) convertView.findViewById(R.id.item_reserve_message);
			holder.codeView = (ImageView) convertView.findViewById(R.id.item_reserve_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReserveData data = list.get(position);
		holder.businessNameView.setText(data.getBusiness_name());
		holder.reserveIdView.setText("订单号：" + data.getReserve_id());
		// Shows the item followed by a multiplication sign and the count, for example an item with
		// count 2 ends in × 2.
		holder.itemView.setText("预约项目：" + data.getItem() + " × " + data.getCount());
		holder.dateView.setText("预约时间：" + data.getReserve_date() + "\n有效期至：" + data.getOut_date());
		int pay_type = data.getPay_type();
		// Maps pay_type to text only from 1 up to PAY_TYPES.length - 1. For example, 3 shows
		// PAY_TYPES[3], while 0, 7 or a negative value shows an empty label instead of throwing.
		holder.payTypeView.setText("付款方式：" + (pay_type > 0 && pay_type < PAY_TYPES.length ? PAY_TYPES[pay_type] : ""));
		holder.messageView.setText("备注：" + data.getLeave_message());
		// 二维码图片
		ImageLoader.getInstance().displayImage(data.getDimen_code_pic_url(), holder.codeView);

		return convertView;
	}

	private class ViewHolder {
		TextView businessNameView;
		TextView reserveIdView;
		TextView itemView;
		TextView dateView;
		TextView payTypeView;
		TextView messageView;
		ImageView codeView;
	}
}
