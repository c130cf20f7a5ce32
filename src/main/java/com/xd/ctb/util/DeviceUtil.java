/*
 * Reads the device ID and this app's version name through the static AppContext.context, which
 * must be set before either method runs. getVersionName looks up this package's own PackageInfo
 * and logs and returns null when the package manager cannot find it.
 */
package com.xd.ctb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.xd.ctb.AppContext;

public class DeviceUtil
{
	/**
	 * 设备号（IMEI）
	 */
	public static String getDeviceID()
	{
		TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 当前版本名，取不到时返回null
	 */
	public static String getVersionName()
	{
		try
		{
			Context context = AppContext.context;
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("DeviceUtil", e.getMessage());
			return null;
		}
	}
}
