/*
 * Stand-in for cn.sharesdk.framework.ShareSDK of the outside share SDK (no registry serves it).
 * initSDK/stopSDK have nothing to set up here; the sharing itself is
 * me.maxmal.onekeyshare.OnekeyShare.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
