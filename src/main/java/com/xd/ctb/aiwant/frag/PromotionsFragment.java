/*
 * List fragment that shows the titles of the promotions held by BusinessInfoActivity.businessData.
 * Tapping a row posts that promotion's discount_id to gainPromotionInfo through MHttpClient. The
 * handler then opens PromoInfoActivity with the raw response string. Titles are added in the same
 * order as promoDatas, so a row position indexes both lists.
 */
package com.xd.ctb.aiwant.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xd.ctb.abottom.PromoInfoActivity;
import com.xd.ctb.aiwant.BusinessInfoActivity;
import com.xd.ctb.base.BaseListFragment;
import com.xd.ctb.entity.BusinessPromoData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家的促销活动，点击看详情
 */
public class PromotionsFragment extends BaseListFragment {

	private List<BusinessPromoData> promoDatas;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("暂无促销活动");
		// The static businessData must already be set when this fragment is created, or this call
		// throws.
		promoDatas = BusinessInfoActivity.businessData.getNewpreferential();
		ArrayList<String> titles = new ArrayList<String>();
		// Null promotions leave the titles empty, so the list shows the empty text set above.
		if (promoDatas != null) {
			for (BusinessPromoData promoData : promoDatas)
				titles.add(promoData.getTitle());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rows exist only when promoDatas was non-null, so this index is always within that list.
		getPromoInfo(promoDatas.get(position).getDiscount_id());
	}

	/**
	 * 获取优惠信息详情
	 */
	private void getPromoInfo(int discount_id) {
		// The request type 1047 comes back as req_type in onResult, where it is not checked.
		HashMap<String, Object> params = JsonUtils.getStatusMap(1047);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("discount_id", discount_id);
		params.put("data", data);
		MHttpClient.getInstance().post(getActivity(), "/services/seller/gainPromotionInfo", params, netHandler);
	}

	private final NetHandler netHandler = new NetHandler() {
		@Override
		public void onResult(int req_type, String data) {
			// The response can arrive after the fragment is detached; with no activity, the result
			// is dropped.
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), PromoInfoActivity.class);
				// PromoInfoActivity 自己解析详情
				intent.putExtra("data", data);
				startActivity(intent);
			}
		}
	};
}
