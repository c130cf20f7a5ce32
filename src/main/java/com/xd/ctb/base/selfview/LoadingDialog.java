/*
 * Builds its loading view in code: a white horizontal row holding a spinner and a label. It is set
 * as content in onCreate, which also runs the @ViewId binding in BaseDialog.
 */
package com.xd.ctb.base.selfview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseDialog;

/**
 * 请求网络时显示的加载框；用Application的context创建，所以设为系统对话框
 */
public class LoadingDialog extends BaseDialog
{
	public LoadingDialog(Context context)
	{
		super(context, R.style.CTB_Dialog_Base);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.DKGRAY);
		textView.setPadding(20, 0, 0, 0);
		layout.addView(textView);
		setContentView(layout);
		// Touching outside does not close it; the back key keeps the dialog's default behaviour.
		setCanceledOnTouchOutside(false);
		// Set in onCreate, which runs before the window is first shown, so the type applies from
		// the first show.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
}
