/*
 * Shows one promotion's details from the JSON string in the "data" extra: title, date range,
 * content and a head picture loaded with the shared round image options. A detail that fails to
 * parse closes the screen instead.
 */
package com.xd.ctb.abottom;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.media.ImageOption;
import com.xd.ctb.util.JsonUtils;

import java.util.HashMap;

/**
 * 优惠详情
 */
public class PromoInfoActivity extends BaseActivity {

    @ViewId(id = R.id.promo_info_title)
    private TextView titleView;
    @ViewId(id = R.id.promo_info_date)
    private TextView dateView;
    @ViewId(id = R.id.promo_info_imageView_photo)
    private ImageView photoView;
    @ViewId(id = R.id.promo_info_content)
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_info);

        init();
    }

    private void init() {
        String data = getIntent().getStringExtra("data");

        HashMap<String, Object> map = JsonUtils.fromJson(data, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // A detail that does not parse closes the screen.
        if (map == null) {
            finish();
            return;
        }

        String url = (String) map.get("head_pic_url");
        // ImageLoader loads the head_pic_url image into photoView asynchronously, so the text
        // fields below fill in without waiting for it.
        ImageLoader.getInstance().displayImage(url, photoView, ImageOption.getInstance().getRoundOptions());

        titleView.setText(map.get("title") + "");

        // The two date fields are used as received, with no formatting: begin A and end B show as
        // 时间：A ~ B.
        dateView.setText("时间：" + map.get("begin_date") + " ~ " + map.get("end_date"));

        // Concatenating with "" turns whatever value the map holds into text for the view.
        contentView.setText(map.get("content") + "");
    }
}
