/*
 * Shows a reservation for confirmation and, once the order is created, swaps to a result view
 * showing the order number and a QR code of it. init fills the summary from the "orderDetailData",
 * "businessData" and "service_index" extras, and the confirm button calls generateOrder with the
 * chosen service. The result arrives only as a broadcast with action "310", which the receiver
 * handles while the activity is resumed.
 */
package com.xd.ctb.aiwant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.entity.BusinessServiceData;
import com.xd.ctb.entity.OrderDetailData;
import com.xd.ctb.net.impl.NetManagerImpl;
import com.xd.ctb.util.FileUtil;

import org.json.JSONObject;

/**
 * 确认预约信息，生成二维码
 * 
 */
public class ConfirmReservationActivity extends BaseActivity
{
    private OrderDetailData orderDetailData;//确认预约界面及相关显示数据
    private BusinessData businessData;
    /**
     * Index into the business's service list; -1 when the extra is missing.
     */
    private int service_index;
    @ViewId(id = R.id.con_reservation_layout_confirm)
    private LinearLayout confirmLayout;
    @ViewId(id = R.id.con_reservation_layout_result)
    private LinearLayout resultLayout;
    @ViewId(id = R.id.con_reservation_textview_carnumber)
    private TextView carnumberView;
    @ViewId(id = R.id.con_reservation_textview_time)
    private TextView timeView;
    @ViewId(id = R.id.con_reservation_textview_phonenumber)
    private TextView phonenumberView;
    @ViewId(id = R.id.con_reservation_textview_message)
    private TextView messageView;
    @ViewId(id = R.id.con_reservation_textview_resnumber)
    private TextView resnumberView;
    @ViewId(id = R.id.con_reservation_imageview_zxing)
    private ImageView zxingView;
    @ViewId(id = R.id.con_reservation_textview_servcie)
    private TextView servcieView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_reservation);
        init();
    }

    private void init()
    {
        Intent intent = getIntent();
        orderDetailData = (OrderDetailData) intent.getSerializableExtra("orderDetailData");
        businessData = (BusinessData) intent.getSerializableExtra("businessData");
        service_index = intent.getIntExtra("service_index", -1);
        carnumberView.setText("车  牌  号：" + orderDetailData.getLicense_plate());
        timeView.setText("预约时间：" + orderDetailData.getOrder_time());
        phonenumberView.setText("联系电话：" + orderDetailData.getMobile_phone());
        messageView.setText("预约留言：" + orderDetailData.getContent());
        // service_index must be a valid position in a non-null service list; the -1 default would
        // make get throw IndexOutOfBoundsException.
        servcieView.setText("服务项目：" + businessData.getBusiness_service().get(service_index).getService_desc());
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.con_reservation_button_ok:
                // Nothing on screen changes here; the view switches only when the "310" broadcast
                // reaches the receiver.
                NetManagerImpl.getInstance().generateOrder(4, businessData, businessData.getBusiness_service().get(service_index), orderDetailData);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(310));
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with onResume; a result broadcast sent while the activity is paused is not
        // received, so the result view is not shown.
        unregisterReceiver(receiver);
    }

    /**广播接收者，生成预约结果 */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // The layouts are swapped before parsing, so the result view appears even when the
                // JSON below fails, and the order number and QR code are then left unset.
                resultLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                //生成预约单
                String data = intent.getStringExtra("data");
                JSONObject jsonObject = new JSONObject(data);
                // getString throws JSONException when "order_number" is absent, and the catch
                // below only prints it.
                String order_number = jsonObject.getString("order_number");
                resnumberView.setText("订单编号：" + order_number);
                //订单编号生成二维码
                Bitmap bitmap = FileUtil.createQRCodeImage(order_number, 512, 512);
                zxingView.setImageBitmap(bitmap);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
