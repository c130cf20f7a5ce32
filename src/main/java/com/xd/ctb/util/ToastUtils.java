/*
 * Shows a short toast using AppContext.context, so it needs no Activity but does need that field
 * set first.
 */
package com.xd.ctb.util;

import android.widget.Toast;

import com.xd.ctb.AppContext;

public class ToastUtils
{
	public static void showToast(String text)
	{
		Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show();
	}
}
