/*
 * Applies the same @ViewId binding to dialogs, run against the dialog's own window each time its
 * content is set.
 */
package com.xd.ctb.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog
{
	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		// setContentView之后，自动绑定@ViewId控件
		BaseActivity.findViews(this, getWindow().getDecorView());
	}
}
