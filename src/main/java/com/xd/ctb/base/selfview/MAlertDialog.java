/*
 * Dialog showing one message and a button that closes it. onCreate sets the layout, widens the
 * window to full width and sets the window type before init writes the text and wires the button.
 * init expects textView and button to be set by then.
 */
package com.xd.ctb.base.selfview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseDialog;
import com.xd.ctb.base.ViewId;

public class MAlertDialog extends BaseDialog implements View.OnClickListener
{
	private final String alert;

	@ViewId(id = R.id.dialog_show_error_textView)
	private TextView textView;
	@ViewId(id = R.id.dialog_show_error_button)
	private Button button;

	public MAlertDialog(Context context, String alert)
	{
		super(context, R.style.CTB_Dialog_Base);
		this.alert = alert;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_show_error);
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// TYPE_SYSTEM_ALERT lets the dialog appear above other apps and requires the
		// SYSTEM_ALERT_WINDOW permission.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		init();
	}

	private void init()
	{
		// Two tabs indent the message.
		textView.setText("\t\t"+alert);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
	}
}
