/*
 * Dialog asking for a member card number and code. On the button press it shakes whichever field
 * is blank; otherwise it sends both values to the user network manager's bindMemberCard. It does
 * not dismiss itself after sending.
 */
package com.xd.ctb.auser;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseDialog;
import com.xd.ctb.base.ViewId;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.impl.NetUserManagerImpl;

public class BindMemberCardDialog extends BaseDialog implements android.view.View.OnClickListener{

	@ViewId(id=R.id.dialog_bind_membercard_editText_num)
	private EditText memberCardNumText;
	
	@ViewId(id=R.id.dialog_bind_membercard_editText_code)
	private EditText memberCardCodeText;
	
	@ViewId(id=R.id.dialog_bind_membercard_button)
	private Button button;
	
	private final Context context;
	
	private Animation animation;
	
	public BindMemberCardDialog(Context context) {
		super(context, R.style.CTB_Dialog_Base);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bind_membercard);
		// Set after setContentView so the dialog spans the full width and is only as tall as its
		// content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Taps outside the dialog do not close it; the back key is not changed here.
		setCanceledOnTouchOutside(false);
		animation = AnimationUtils.loadAnimation(context, R.anim.shake);
		
		button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		String memberCardNum = memberCardNumText.getText().toString();
		String memberCardCode = memberCardCodeText.getText().toString();
		// The number is checked before the code, so with both blank only the number field shakes.
		// Whitespace-only input counts as blank.
		if("".equals(memberCardNum.trim())){
			memberCardNumText.startAnimation(animation);
			return;
		}
		if("".equals(memberCardCode.trim())){
			memberCardCodeText.startAnimation(animation);
			return;
		}
		final NetUserManager netUserManager = NetUserManagerImpl.getInstance();
		netUserManager.bindMemberCard(memberCardNum, memberCardCode);
	}
}
