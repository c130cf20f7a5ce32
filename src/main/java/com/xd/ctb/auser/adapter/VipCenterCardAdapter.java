/*
 * Lists the member cards that can be bought, showing each card's name and price with a buy button,
 * and runs the purchase for the tapped card. A tap opens a two-item chooser. The first item
 * collects a code and pay password through BuyVipByBangbiDialog and requests an order with
 * order_type 3. The second item requests an order with order_type 2 right away. Both paths post
 * the same order request, built from the saved location, the logged-in user and that row's card
 * map. The handler then branches on the order_type its listener remembered: 2 opens AlipayActivity
 * with the returned order number, and 3 shows a success toast and closes a hosting
 * VipCenterActivity.
 */
package com.xd.ctb.auser.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.alipay.AlipayActivity;
import com.xd.ctb.alipay.OrderData;
import com.xd.ctb.auser.BuyVipByBangbiDialog;
import com.xd.ctb.auser.VipCenterActivity;
import com.xd.ctb.base.selfview.MAlertDialog;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VipCenterCardAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Rows are raw maps parsed from JSON. The field stays null until refreshData first runs, and
	 * getCount treats that as an empty list.
	 */
	private ArrayList<HashMap<String, Object>> list;

	public VipCenterCardAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(//
			ArrayList<HashMap<String, Object>> memberCardMaps//
	) {
		list = memberCardMaps;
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
			// Only a fresh inflate builds a holder. Recycled rows reuse the holder stored in their
			// tag, so the view lookups run once per row view.
			convertView = inflater.inflate(R.layout.item_vip_center_card, null);
			holder = new ViewHolder();
			holder.cardNameView = (TextView) convertView.findViewById(R.id.item_vip_center_card_cardName);
			holder.priceView = (TextView) convertView.findViewById(R.id.item_vip_center_card_price);
			holder.buyButton = (Button) convertView.findViewById(R.id.item_vip_center_card_buy);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final HashMap<String, Object> map = list.get(position);

		// A new listener is bound on every call because a recycled button may have shown another
		// position. Each listener captures this row's map, and with it its own order_type and
		// progress-dialog state.
		final MOnClickListener listener = new MOnClickListener(map);

		// Concatenating with an empty string means a missing card_name shows as the text "null"
		// instead of throwing.
		holder.cardNameView.setText("" + map.get("card_name"));
		// Html.fromHtml lets only the amount be drawn in red. card_money is treated as a Double
		// elsewhere, so a price of 30 shows as 30.0.
		holder.priceView.setText(Html.fromHtml("价格：<font color='red'>" + map.get("card_money") + "</font>元"));
		holder.buyButton.setOnClickListener(listener);

		return convertView;
	}

	private class ViewHolder {
		TextView cardNameView;
		TextView priceView;
		Button buyButton;
	}

	private class MOnClickListener implements View.OnClickListener {
		private final HashMap<String, Object> map;

		public MOnClickListener(HashMap<String, Object> map) {
			super();
			this.map = map;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(new String[] { "邦币支付", "支付宝支付" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 is the first item of the array above. Any other index, which can
					// only be 1, goes straight to order creation with no code or password.
					if (which == 0)
						showEnterPayPasswordDialog();
					else
						getOutOrderNo(2, null, null);
				}
			});
			builder.create().show();
		}

		private void showEnterPayPasswordDialog() {
			new BuyVipByBangbiDialog(context, new BuyVipByBangbiDialog.OnResultListener() {
				@Override
				public void onResult(String code, String pay_password) {
					// The code and password from the dialog travel on as valid_code and
					// pay_password in the order detail.
					getOutOrderNo(3, code, pay_password);
				}
			}).show();
		}

		private void getOutOrderNo(int order_type, String code, String pay_password) {
			// order_type is stored before posting because the shared netHandler reads it when the
			// reply arrives to pick between the two outcomes.
			this.order_type = order_type;
			HashMap<String, Object> params = JsonUtils.getStatusMap(1014);
			HashMap<String, Object> data = new HashMap<String, Object>();
			MLocation mLocation = SharedDao.getInstance().getMLocation();
			data.put("province", mLocation.province);
			data.put("city", mLocation.city);
			data.put("street", mLocation.street);
			data.put("latitude", mLocation.latitude);
			data.put("longitude", mLocation.longitude);
			data.put("order_type", order_type);
			// business_id and the three service-type fields are always sent as 0 for a card
			// purchase.
			data.put("business_id", 0);
			UserData userData = (UserData) ((AppContext) context.getApplicationContext()).get("userData");
			data.put("user_id", userData.getUser_id());
			data.put("service_type", 0);
			data.put("standard_service_type", 0);
			data.put("business_service_type", 0);
			HashMap<String, Object> order_detail = new HashMap<String, Object>();
			// pay_money and card_type_id are copied straight from the row's map, keeping whatever
			// numeric type the JSON parse produced.
			order_detail.put("pay_money", map.get("card_money"));
			order_detail.put("card_type_id", map.get("card_type_id"));
			// valid_code and pay_password are added only on the password-dialog path. The other
			// path passes null for both, so they are left out.
			if (code != null)
				order_detail.put("valid_code", code);
			if (pay_password != null)
				order_detail.put("pay_password", pay_password);
			data.put("order_detail", order_detail);
			params.put("data", data);
			MHttpClient.getInstance().post(context, "/services/order/generateOrder", params, netHandler);
		}

		/**
		 * The value stays -1 until getOutOrderNo runs. Any value other than 2 or 3 makes onResult
		 * do nothing.
		 */
		private int order_type = -1;

		private final NetHandler netHandler = new NetHandler() {
			// The dialog is created in onStart and dismissed in onFinish, so the progress
			// indicator covers one request.
			private ProgressDialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new ProgressDialog(context);
				dialog.setMessage("正在生成订单号...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(int req_type, String data) {
				if (order_type == 2) {
					// For order_type 2 the reply is parsed as a map, and only its order_number is
					// used.
					String order_number = (String) ((HashMap<String, Object>) JsonUtils.fromJson(data,
							new TypeToken<HashMap<String, Object>>() {
							}.getType())).get("order_number");
					OrderData orderData = getOrderData(order_number);
					Intent intent = new Intent(context, AlipayActivity.class);
					intent.putExtra("orderData", orderData);
					context.startActivity(intent);
				} else if (order_type == 3) {
					ToastUtils.showToast("购买成功");
					// The screen is closed only when the adapter was built with the
					// VipCenterActivity itself as its context.
					if (context instanceof VipCenterActivity) {
						VipCenterActivity activity = (VipCenterActivity) context;
						activity.finish();
					}
				}
			}

			@Override
			public void onServerError(int res_code, String res_msg) {
				// Server failures are shown as-is in an MAlertDialog, whatever the order type.
				new MAlertDialog(context, res_msg).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The guard covers a dialog that was never created or is already gone.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		};

		/**
		 * Builds the payment payload from the row: a fixed body text, the server's order number as
		 * out_trade_no, the card name as subject and the price as total_fee.
		 */
		private OrderData getOrderData(String order_number) {
			OrderData orderData = new OrderData();
			orderData.body = "会员卡购买";
			orderData.out_trade_no = order_number;
			orderData.subject = (String) map.get("card_name");
			// The cast relies on the JSON parse giving numbers as Double. A card_money of 30
			// becomes total_fee "30.0".
			double card_money = (Double) map.get("card_money");
			orderData.total_fee = String.valueOf(card_money);
			return orderData;
		}

	}
}
