/*
 * Pops up a summary card for a business map point, with a round-cropped thumbnail, title, address
 * and star rating taken from the BusinessPoiData given to the constructor. For an authenticated
 * business, a tap on the card posts a seller-info request. netHandler shows a loading dialog while
 * that request runs, then opens BusinessInfoActivity with the parsed BusinessData. The chat button
 * is wired to open a one-to-one ChatActivity but is hidden before the dialog appears.
 */
package com.xd.ctb.aiwant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.AppContext;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseDialog;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.base.selfview.LoadingDialog;
import com.xd.ctb.chat.ChatActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.BusinessData;
import com.xd.ctb.entity.BusinessPoiData;
import com.xd.ctb.entity.MainData;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.HashMap;

/**
 * 商家弹出框
 *
 */
public class BusinessPoiDialog extends BaseDialog implements View.OnClickListener
{
    private final BusinessPoiData data;
    /**
     * Kept for starting activities and posting the request, since both the click handler and
     * netHandler's result need a Context.
     */
    private final Context context;

    @ViewId(id = R.id.businessPoi_imageView_photo)
    private ImageView imageView;
    @ViewId(id = R.id.businessPoi_ratingBar_star)
    private RatingBar starRatingBar;
    @ViewId(id = R.id.businessPoi_textView_title)
    private TextView titleView;
    @ViewId(id = R.id.businessPoi_textView_address)
    private TextView addressView;
    @ViewId(id = R.id.businessPoi_LinearLayout)
    private LinearLayout layout;
    @ViewId(id = R.id.businessPoi_button_chat)
    private Button chatButton;

    public BusinessPoiDialog(Context context, BusinessPoiData data)
    {
        super(context, R.style.CTB_Dialog_Base);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_businesspoi);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        init();

    }

    private void init()
    {
        DisplayImageOptions displayImageOptions = ImageOption.getInstance().getRoundOptions();
        //本地默认的主服务器地址
        MainData mainData = SharedDao.getInstance().get(MainData.class);
        // Plain concatenation with no separator added, so the file path must end with one: a path
        // "files/" and photo "p1.jpg" give "files/UploadPic_Thumbnail/p1.jpg".
        String url = mainData.getFile_virtual_path() + "UploadPic_Thumbnail/" + data.getPhoto();

        ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions);
        titleView.setText(data.getTitle());
        addressView.setText(data.getAddress());
        // The star count is set as the bar's progress value, not as its rating.
        starRatingBar.setProgress(data.getStars());
        //是否认证该商家
        if (data.getIsauthenticate() == 1)
        {
            // Only a business whose flag equals 1 gets click listeners; for any other value, taps
            // on the card do nothing.
            layout.setOnClickListener(this);
            chatButton.setOnClickListener(this);
        }
        else
        {
            chatButton.setVisibility(View.GONE);
        }
        // Runs after both branches, so the chat button is hidden whatever the flag, and only the
        // card listener set above takes effect.
        chatButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.businessPoi_LinearLayout:
            {
                //获取该商家的详细信息
                getBusinessInfo(data.getBusiness_id());
                break;
            }
            case R.id.businessPoi_button_chat:
            {
                Intent intent = new Intent(context, ChatActivity.class);
                // to_user_id carries the business id here, whereas BusinessInfoActivity passes the
                // business's user id for the same extra.
                intent.putExtra("to_user_id", data.getBusiness_id());
                intent.putExtra("service_type", -1);
                intent.putExtra("chat_type", 1);//一对一
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    private final NetHandler netHandler = new NetHandler()
    {
        private LoadingDialog loadingDialog;

        @Override
        public void onStart()
        {
            super.onStart();
            // Created on the application context held in AppContext.context rather than on this
            // dialog's context.
            loadingDialog = new LoadingDialog(AppContext.context);
            loadingDialog.show();
        }

        @Override
        public void onResult(int req_type, String data)
        {
            // If parsing yields null, nothing opens, and onFinish still closes the loading dialog.
            BusinessData businessData = JsonUtils.fromJson(data, BusinessData.class);
            if (businessData != null)
            {
                Intent intent = new Intent(BusinessPoiDialog.this.context, BusinessInfoActivity.class);
                intent.putExtra("businessData", businessData);
                BusinessPoiDialog.this.context.startActivity(intent);
            }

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

    /**
     * 根据商家id 获取商家信息详情
     * @param business_id 商家id
     */
    private void getBusinessInfo(int business_id)
    {
        // Builds the request envelope for request type 1010 and nests the business id under its
        // "data" key; the reply goes to netHandler.
        final HashMap<String, Object> params = JsonUtils.getStatusMap(1010);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("business_id", business_id);
        params.put("data", data);

        MHttpClient.getInstance().post(
                context,
                "/services/seller/gainSellerInfo",
                params,
                netHandler);

    }

}
