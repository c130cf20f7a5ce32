/*
 * Stand-in for cn.sharesdk.framework.ShareSDK of the outside share SDK (no registry serves it).
 * initSDK/stopSDK only mark the SDK as started or stopped; the sharing itself is
 * me.maxmal.onekeyshare.OnekeyShare.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
		ShareSDK.context = null;
	}
}
