/*
 * Shows one business's details in a four-page swipeable pager, using the BusinessData passed as
 * the "businessData" intent extra and keeping it in a static field. The options menu's reservation
 * item checks login, then the business's service list, then the user's bound vehicles, before it
 * opens ReservationActivity with the same data. Taps on the chat and map buttons open a one-to-one
 * chat with the business's user or the route screen with its coordinates. Fragments can jump
 * between pages through switchf, and a broadcast receiver is registered for actions "303" and
 * "305" only while the activity is resumed.
 */
package com.xd.ctb.aiwant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.aiwant.frag.BusinessInfoFragment;
import com.xd.ctb.aiwant.frag.CommentFragment;
import com.xd.ctb.aiwant.frag.PhotosFragment;
import com.xd.ctb.aiwant.frag.PromotionsFragment;
import com.xd.ctb.base.BaseFragmentActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.entity.BusinessServiceData;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家信息界面
 * 
 */
public class BusinessInfoActivity extends BaseFragmentActivity implements SwitchFragInterface
{
    /**
     * Static, so it is shared by every instance and replaced each time init runs; it stays null
     * until the first init.
     */
    public static BusinessData businessData;//本界面所要展示的数据
    @ViewId(id = R.id.business_viewPager)
    private ViewPager viewPager;
    private MFragmentPagerAdapter adapter;
    /**
     * Its onReceive has an empty body, so the broadcasts it is registered for cause no change
     * here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_info);
        init();
    }

    private void init()
    {
        // Must run before any menu or button handler, since each of them dereferences this field.
        businessData = (BusinessData) getIntent().getSerializableExtra("businessData");
        adapter = new MFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.business_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_reservation://预约服务

                // The logged-in user is kept in the application object under "userData"; null
                // means nobody is logged in.
                UserData userData = (UserData) ((AppContext) getApplication()).get("userData");
                if (userData == null)
                {
                    ToastUtils.showToast("请先登录");
                    // Returning false here skips the super call, unlike the no-vehicle case below,
                    // which shows its toast and then falls through to super.
                    return false;
                }

                //该商家没有服务项目
                List<BusinessServiceData> serviceDatas = businessData.getBusiness_service();
                if (serviceDatas == null || serviceDatas.isEmpty())
                {
                    Toast.makeText(BusinessInfoActivity.this, "该商家未添加服务项目，暂不能预约", Toast.LENGTH_SHORT).show();
                    return false;
                }

                List<CarData> carDatas = userData.getVehicle_info();
                if (carDatas == null || carDatas.size() == 0)
                {
                    Toast.makeText(BusinessInfoActivity.this, "请先绑定车辆", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    BusinessInfoActivity.this.startActivity(new Intent(BusinessInfoActivity.this, ReservationActivity.class)
                            .putExtra("businessData", businessData));
                }

                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(303));
        intentFilter.addAction(String.valueOf(305));
        // The actions are the numbers 303 and 305 turned into strings, so a sender must use
        // exactly "303" or "305" as the action.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Must stay paired with the registration in onResume: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.business_chat_button://与该商家单独聊天
                Intent intent = new Intent(BusinessInfoActivity.this, ChatActivity.class);
                intent.putExtra("to_user_id", businessData.getUser_id());
                // chat_type 1 is the same value BusinessPoiDialog passes for a one-to-one chat.
                intent.putExtra("chat_type", 1);
                startActivity(intent);
                break;
            case R.id.business_map_button://查看该商家地图导航
                Intent routeIntent = new Intent(BusinessInfoActivity.this, ShowRouteActivity.class);
                routeIntent.putExtra("latitude", businessData.getLatitude());
                routeIntent.putExtra("longitude", businessData.getLongitude());
                startActivity(routeIntent);
                break;

            default:
                break;
        }
    }

    private class MFragmentPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Built once in the constructor in a fixed order; positions 0 to 3 match the titles in
         * getPageTitle and the page numbers switchf accepts.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public MFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
            fragments.add(new BusinessInfoFragment());
            fragments.add(new PromotionsFragment());
            fragments.add(new CommentFragment());
            fragments.add(new PhotosFragment());
        }

        @Override
        public Fragment getItem(int i)
        {
            return fragments.get(i);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Any position other than 0 to 3 falls through the switch and returns null.
            String title = null;
            switch (position)
            {
                case 0:
                    title = "商家信息";
                    break;
                case 1:
                    title = "促销活动";
                    break;
                case 2:
                    title = "评论列表";
                    break;
                case 3:
                    title = "店铺展示";
                    break;
            }
            return title;
        }
    }

    @Override
    public void switchf(int page)
    {
        // page is a pager index, so 0 is the business info page and 3 the shop photos page,
        // following the adapter's order.
        viewPager.setCurrentItem(page);
    }
}
