/*
 * Asks the user to agree to location sharing in a dialog that back presses and outside taps cannot
 * close. Agreeing saves the consent flag and has the owning list screen fetch nearby users.
 * Declining closes that screen. Either way the dialog then dismisses itself.
 */
package com.xd.ctb.abottom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseDialog;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.database.SharedDao;

public class NearbyAgreeDialog extends BaseDialog implements View.OnClickListener {

    @ViewId(id = R.id.dialog_nearby_button_disagree)
    private Button disagreeButton;
    @ViewId(id = R.id.dialog_nearby_button_agree)
    private Button agreeButton;

    private final Context context;

    public NearbyAgreeDialog(Context context) {
        super(context, R.style.CTB_Dialog_Base);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nearby_agree);
        //对话框宽度占满屏幕，高度自适应
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // With both flags off, one of the two buttons is the only way out, so the host screen ends
        // up either loading its list or finishing.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        init();
    }

    private void init() {
        disagreeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog must be built with a NearbyListActivity as its context, or this cast throws
        // ClassCastException on the first click.
        NearbyListActivity activity = (NearbyListActivity) context;

        switch (v.getId()) {
            case R.id.dialog_nearby_button_disagree:
                activity.finish();
                break;
            case R.id.dialog_nearby_button_agree:
                saveStatus();
                activity.getNearbyUser();
                break;
            default:
                break;
        }
        dismiss();
    }

    private void saveStatus() {
        SharedDao sharedDao = SharedDao.getInstance();
        // Once true, NearbyListActivity.init loads users directly on later visits instead of
        // showing this dialog.
        sharedDao.putSharedLocationStatus(true);
    }
}
