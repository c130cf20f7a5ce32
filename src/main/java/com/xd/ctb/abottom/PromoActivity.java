/*
 * Lists nearby promotions for the logged-in user and opens a promotion's detail when it is tapped.
 * Both requests share one response handler, which tells them apart by req_type. Replies of type
 * 1060 fill the list, replacing rows on page 0 and appending them otherwise. Replies of type 1047
 * pass the raw detail JSON on to PromoInfoActivity. Location comes from the position saved in
 * SharedDao, not from a live fix.
 */
package com.xd.ctb.abottom;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.abottom.adapter.PromoAdapter;
import com.xd.ctb.base.BaseListActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxmal.view.XListView;

/**
 * 展开优惠信息
 */
public class PromoActivity extends BaseListActivity
        implements XListView.IXListViewListener {

    private PromoAdapter adapter;
    private XListView xListView;
    private int page_index;

    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        init();
    }

    private void init() {
        UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
        // A missing user closes the screen before the list or any request is set up.
        if (userData == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            user_id = userData.getUser_id();

            xListView = (XListView) getListView();
            adapter = new PromoAdapter(this);
            xListView.setAdapter(adapter);
            xListView.setXListViewListener(this);

            getPromo();
        }
    }

    @Override
    public void onRefresh() {
        page_index = 0;
        getPromo();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the first load more fetches page 1.
        page_index++;
        getPromo();
    }

    /**
     * 获取附近优惠信息
     */
    private void getPromo() {
        HashMap<String, Object> params = JsonUtils.getStatusMap(1060);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("user_id", user_id);

        data.put("service_type", 0);

        // Reads the location stored in SharedDao, so results follow the last saved position.
        MLocation mLocation = SharedDao.getInstance().getMLocation();
        data.put("province", mLocation.province);
        data.put("city", mLocation.city);
        data.put("street", mLocation.street);
        data.put("latitude", mLocation.latitude);
        data.put("longitude", mLocation.longitude);

        data.put("page_index", page_index);
        data.put("page_size", 12);

        params.put("data", data);

        MHttpClient.getInstance().post(this, "/services/seller/queryFavourableInfoNearby", params, netHandler);
    }

    private final NetHandler netHandler = new NetHandler() {

        @Override
        public void onResult(int req_type, String data) {
            if (!isFinishing()) {
                switch (req_type) {
                    // These case values match the codes passed to getStatusMap in getPromo and
                    // getPromoInfo.
                    case 1060:
                        Log.d("收到附近优惠", data + "");

                        xListView.stopRefreshOrLoadMore();

                        ArrayList<HashMap<String, Object>> maps = JsonUtils.fromJson(data, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType());

                        // The toast only informs the user: the reply still goes through
                        // refreshData or addData below.
                        if (maps == null || maps.isEmpty()) {
                            Toast.makeText(PromoActivity.this, "附近无优惠信息", Toast.LENGTH_SHORT).show();
                        }

                        if (page_index == 0) {
                            adapter.refreshData(maps);
                        } else {
                            adapter.addData(maps);
                        }
                        break;
                    case 1047:
                        Log.d("收到优惠详细", data + "");
                        Intent intent = new Intent(PromoActivity.this, PromoInfoActivity.class);
                        // The detail screen receives the raw JSON string and parses it itself.
                        intent.putExtra("data", data);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The minus one skips the list header row. Gson reads JSON numbers in an untyped map as
        // Double, so discount_id is unboxed as a double and narrowed to int; for example, 57.0
        // becomes 57.
        HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position - 1);
        double discount_id = (Double) map.get("discount_id");
        getPromoInfo((int) discount_id);
    }

    /**
     * 获取优惠信息详情
     */
    private void getPromoInfo(int discount_id) {
        // Code 1047 is what routes this reply to the detail branch of netHandler.
        HashMap<String, Object> params = JsonUtils.getStatusMap(1047);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("discount_id", discount_id);

        params.put("data", data);

        MHttpClient.getInstance().post(this, "/services/seller/gainPromotionInfo", params, netHandler);
    }
}
