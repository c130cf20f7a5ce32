/*
 * Shows the dialog_alert_chat layout as a dialog in the CTB_Dialog_Base style; onCreate widens the
 * window to the full screen width and lets its height follow the content.
 */
package com.xd.ctb.aiwant;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseDialog;

public class AlertChatDialog extends BaseDialog
{

    public AlertChatDialog(Context context)
    {
        super(context, R.style.CTB_Dialog_Base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_chat);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

}
