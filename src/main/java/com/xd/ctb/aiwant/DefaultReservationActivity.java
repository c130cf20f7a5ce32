/*
 * Places an order that is not tied to any business, for the service_type passed in, after the user
 * picks one of their vehicles. It then shows the expiry date, the order number and a QR code of
 * that number. init requires a logged-in user and opens a vehicle picker whose last item leads to
 * EditCarActivity; coming back from it reloads the user's data and reopens the picker. The order
 * and the user refresh both post through the one netHandler, which tells them apart by request
 * type 1014 or 1055 and closes the activity on any failure.
 */
package com.xd.ctb.aiwant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.auser.EditCarActivity;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.FileUtil;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 没有选择商家，默认预约服务，预约成功，输出二维码并显示到期时间
 *
 */
public class DefaultReservationActivity extends BaseActivity
{
    /**
     * Read from the intent in init; -1 when the extra is missing, and sent unchanged in the order
     * request.
     */
    private int service_type;//服务类型
    private int user_id;//用户id
    @ViewId(id = R.id.default_reser_date)
    private TextView dateView;
    @ViewId(id = R.id.default_reser_order)
    private TextView orderView;
    @ViewId(id = R.id.default_reser_qrcode)
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_reservation);
        init();

    }

    private void init()
    {
        service_type = getIntent().getIntExtra("service_type", -1);

        UserData userData = (UserData) ((AppContext) this.getApplication()).get("userData");
        if (userData == null)
        {
            ToastUtils.showToast("请先登录");
            // finish only schedules closing; init returns right after, so a logged-out user sees
            // no picker.
            finish();
        }
        else
        {
            user_id = userData.getUser_id();
            //车牌号对话框
            showSelectCarDialog();
        }
    }

    private void showSelectCarDialog()
    {
        UserData userData = (UserData) ((AppContext) this.getApplication()).get("userData");
        // The user's vehicle list must be non-null, since the loop below would throw on null; an
        // empty list leaves only the add-vehicle item.
        ArrayList<CarData> carDatas = userData.getVehicle_info();
        ArrayList<String> carNames = new ArrayList<String>();
        for (CarData carData : carDatas)
        {
            carNames.add(carData.getLicense_plate());
        }
        // Always the last item, so with two vehicles items has three entries and which equal to 2
        // opens EditCarActivity.
        carNames.add("立即添加车辆");
        final String[] items = carNames.toArray(new String[carNames.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择车辆");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == items.length - 1)//添加车辆的选项
                {
                    startActivityForResult(new Intent(DefaultReservationActivity.this, EditCarActivity.class), 0);
                }
                else
                {
                    // items[which] is the chosen license plate, sent as the order's plate.
                    getOrder(items[which]);
                }
            }
        });
        // Cancelling only dismisses the picker; the activity stays open with no order placed.
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Cannot be dismissed by back or by an outside touch, so the user must pick an item or
        // press the cancel button.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Refreshes user data whatever the request and result codes are, so coming back from
     * EditCarActivity without saving still reloads and reopens the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //更新本地数据
        getUserInfo();
    }

    /**
     * 生成订单及刷新用户信息的后台结果
     */
    private final NetHandler netHandler = new NetHandler()
    {
        private LoadingDialog loadingDialog;

        @Override
        public void onStart()
        {
            super.onStart();
            loadingDialog = new LoadingDialog(AppContext.context);
            loadingDialog.show();
        }

        @Override
        public void onResult(int req_type, String data)
        {
            // Replies that arrive after the activity has started finishing are dropped, so no
            // views are touched and no dialogs opened on a closing screen.
            if (DefaultReservationActivity.this.isFinishing())
                return;

            switch (req_type)
            {
                case 1014:
                    try
                    {
                        // The order reply must carry "out_date" and "order_number"; if either is
                        // missing, JSONException leaves the screen without order details.
                        JSONObject jsonObject = new JSONObject(data);
                        String out_date = jsonObject.getString("out_date");
                        String order_number = jsonObject.getString("order_number");
                        dateView.setText("到期时间：" + out_date);
                        orderView.setText("订单号：" + order_number);
                        showQRCodeImage(order_number);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 1055:
                    UserData userData = JsonUtils.fromJson(data, UserData.class);
                    if (userData == null)
                    {
                        ToastUtils.showToast("刷新车辆信息出错");
                    }
                    else
                    {
                        AppContext app = (AppContext) DefaultReservationActivity.this.getApplication();
                        // Replaces the cached user so that the picker reopened below lists a newly
                        // added vehicle.
                        app.put("userData", userData);
                        showSelectCarDialog();
                    }
                    break;

                default:
                    break;
            }
        }

        private void showQRCodeImage(String orderNumber)
        {
            //订单编号生成二维码
            Bitmap bitmap = FileUtil.createQRCodeImage(orderNumber, 512, 512);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onFailure(Throwable throwable, String error)
        {
            // Any failed request, order or refresh, ends the activity.
            ToastUtils.showToast("异常" + error);
            DefaultReservationActivity.this.finish();
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
    };

    private void getUserInfo()
    {
        final HashMap<String, Object> params = JsonUtils.getStatusMap(1055);
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Requires a logged-in user in the application object; a null user here would throw.
        data.put("user_id", ((UserData) ((AppContext) this.getApplication()).get("userData")).getUser_id());
        params.put("data", data);

        MHttpClient.getInstance().post(
                DefaultReservationActivity.this,
                "/services/mobile/gainUserInfo",
                params,
                netHandler);
    }

    /**
     * 为选定服务生成订单
     */
    private void getOrder(String license_plate)
    {
        final HashMap<String, Object> params = JsonUtils.getStatusMap(1014);
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Uses the last location stored in SharedDao for the order's address and coordinates.
        MLocation mLocation = SharedDao.getInstance().getMLocation();
        data.put("user_id", user_id);
        // Business id 0, with 0 for both service ids, marks an order with no business chosen;
        // order_type is sent as 5.
        data.put("business_id", 0);//商家id为0
        data.put("province", mLocation.province);
        data.put("city", mLocation.city);
        data.put("street", mLocation.street);
        data.put("latitude", mLocation.latitude);
        data.put("longitude", mLocation.longitude);
        data.put("service_type", service_type);
        data.put("order_type", 5);
        data.put("standard_service_type", 0);//标准服务项目id为0
        data.put("business_service_type", 0);//商家提供服务项目id为0

        HashMap<String, Object> order_detail = new HashMap<String, Object>();
        // The plate goes in a nested order_detail map, not at the top level of data.
        order_detail.put("license_plate", license_plate);//车牌号
        data.put("order_detail", order_detail);//订单内容
        params.put("data", data);

        MHttpClient.getInstance().post(
                DefaultReservationActivity.this,
                "/services/order/generateOrder",
                params,
                netHandler);
    }

}
