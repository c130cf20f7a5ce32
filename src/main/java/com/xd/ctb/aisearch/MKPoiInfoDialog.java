/*
 * Dialog that shows one map point's title and snippet on two lines and hands its route button to a
 * click listener supplied by the caller. The caller can read the point's coordinates back through
 * getOverlayItemPoint, for example to plan a route to it.
 */
package com.xd.ctb.aisearch;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseDialog;
import com.xd.ctb.base.ViewId;

/**
 * 地图Poi信息
 */
public class MKPoiInfoDialog extends BaseDialog {

    private final OverlayItem overlayItem;
    private final View.OnClickListener listener;

    @ViewId(id = R.id.mkpoiinfo_textView_content)
    private TextView nameAndAddress;
    @ViewId(id = R.id.mkpoiinfo_button_route)
    private Button routeButton;

    public MKPoiInfoDialog(Context context, OverlayItem overlayItem, View.OnClickListener onClickListener) {
        super(context, R.style.CTB_Dialog_Base);
        this.overlayItem = overlayItem;
        this.listener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mkpoiinfo);
        // Full screen width, with the height fitting the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        init();
    }

    private void init() {
        // The activity fills title and snippet with the POI name and address.
        nameAndAddress.setText(overlayItem.getTitle() + "\n" + overlayItem.getSnippet());
        routeButton.setOnClickListener(listener);
    }

    /**
     * The activity's route search uses this point as the destination.
     */
    public GeoPoint getOverlayItemPoint() {
        return overlayItem.getPoint();
    }
}
