/*
 * Adds @ViewId binding to Sherlock fragment activities, filling the annotated fields after each
 * content change.
 */
package com.xd.ctb.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseFragmentActivity extends SherlockFragmentActivity
{
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		// setContentView之后，自动绑定@ViewId控件
		BaseActivity.findViews(this, getWindow().getDecorView());
	}
}
