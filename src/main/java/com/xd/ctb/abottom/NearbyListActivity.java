/*
 * Lists nearby users page by page for the logged-in user, using the current location from the base
 * location activity. On start it checks the saved location-sharing consent. With consent it
 * requests page 0 at once; without it, it shows the agree dialog, which calls getNearbyUser back
 * on agreement. Refresh resets page_index and load more advances it, and the response handler
 * reads that same field to choose between replacing and appending rows. Tapping a row opens that
 * user's profile, and the menu either opens the map view or withdraws consent.
 */
package com.xd.ctb.abottom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.reflect.TypeToken;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.abottom.adapter.NearbyListAdapter;
import com.xd.ctb.auser.FriendInfoActivity;
import com.xd.ctb.base.BaseLocationActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.NearbyUserData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxmal.view.XListView;

/**
 * 附近车友列表
 */
public class NearbyListActivity extends BaseLocationActivity
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewId(id = R.id.nearby_list_xlistView)
    private XListView xListView;
    private NearbyListAdapter adapter;
    /**
     * Zero-based page sent with every request. onRefresh and onLoadMore change it before calling
     * getNearbyUser, and the response handler reads it again, so it must still hold the requested
     * page when the reply arrives.
     */
    private int page_index;

    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_list);

        init();
    }

    private void init() {
        AppContext appContext = (AppContext) getApplication();
        UserData userData = (UserData) appContext.get("userData");
        // Without a logged-in user the screen closes at once, and the list is never wired up.
        if (userData == null) {
            ToastUtils.showToast("请先登录");
            finish();
        } else {
            user_id = userData.getUser_id();

            SharedDao sharedDao = SharedDao.getInstance();
            boolean sharedLocationStatus = sharedDao.getSharedLocationStatus();
            if (sharedLocationStatus){
                getNearbyUser();
            } else {
                new NearbyAgreeDialog(this).show();
            }

            adapter = new NearbyListAdapter(this);
            xListView.setAdapter(adapter);
            xListView.setXListViewListener(this);
            xListView.setOnItemClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.nearby_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_map:
                Intent intent = new Intent(this, NearbyMapActivity.class);
                intent.putExtra("nearbyUserDatas", adapter.getList());
                startActivity(intent);
                break;
            case R.id.action_clear_location:
                SharedDao sharedDao = SharedDao.getInstance();
                // Resetting the consent flag means init shows the agree dialog again the next time
                // this screen opens, instead of loading.
                sharedDao.putSharedLocationStatus(false);

                Toast.makeText(this, "已清除位置信息", Toast.LENGTH_SHORT).show();

                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        page_index = 0;
        getNearbyUser();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the first load more after page 0 asks for page 1.
        page_index++;
        getNearbyUser();
    }

    /**
     * 获取附近的人
     */
    public void getNearbyUser() {
        HashMap<String, Object> params = JsonUtils.getStatusMap(1059);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("user_id", user_id);

        MLocation mLocation = getMLocation();
        data.put("province", mLocation.province);
        data.put("city", mLocation.city);
        data.put("street", mLocation.street);
        data.put("latitude", mLocation.latitude);
        data.put("longitude", mLocation.longitude);

        data.put("page_index", page_index);
        // Page size is fixed at 12 for both refresh and load more.
        data.put("page_size", 12);

        params.put("data", data);

        MHttpClient.getInstance().post(this, "/services/chat/queryUsersNearby", params, netHandler);
    }

    private final NetHandler netHandler = new NetHandler() {

        @Override
        public void onResult(int req_type, String data) {
            if (!isFinishing()) {
                // The pull or load spinner stops before parsing, so it ends even when the reply
                // holds no users.
                xListView.stopRefreshOrLoadMore();

                Log.d("收到附近车友数据", data + "");

                ArrayList<NearbyUserData> nearbyUserDatas = JsonUtils.fromJson(data, new TypeToken<ArrayList<NearbyUserData>>() {
                }.getType());

                // Because && binds tighter than ||, rows are applied when page 0 has at least one
                // user, or on any later page even if it is empty. Only an empty or unparsable page
                // 0 shows the exit dialog. For example, page_index 0 with [] goes to
                // showAlertExitDialog, while page_index 3 with [] goes to addData.
                if (nearbyUserDatas != null && nearbyUserDatas.size() != 0 || page_index != 0) {
                    if (page_index == 0) {
                        adapter.refreshData(nearbyUserDatas);
                    } else {
                        adapter.addData(nearbyUserDatas);
                    }
                } else {
                    showAlertExitDialog();
                }
            }
        }
    };

    private void showAlertExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.infoicon);
        builder.setTitle("附近没有车友！");
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Since the dialog cannot be cancelled, its single negative button is the only way out,
        // and that button finishes the screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 进入车友个人信息页面
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // List positions run one ahead of the adapter because of the XListView header row, hence
        // the minus one.
        NearbyUserData nearbyUserData = (NearbyUserData) adapter.getItem(position - 1);

        Intent intent = new Intent(this, FriendInfoActivity.class);
        intent.putExtra("to_user_id", nearbyUserData.getUser_id());
        startActivity(intent);
    }
}
