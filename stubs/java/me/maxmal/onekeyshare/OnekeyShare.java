/*
 * Stand-in for me.maxmal.onekeyshare.OnekeyShare of the outside share SDK (no registry serves it).
 * It keeps the title, text and url; show(context) opens the system share chooser (ACTION_SEND with
 * the text and url) and records itself in OnekeyShare.lastShown, so a test can read what was shared
 * through getText() and getUrl(). The other settings have no use without the SDK's own platforms.
 */
package me.maxmal.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	/** 最近一次 show 的分享 */
	public static OnekeyShare lastShown;

	private String title, text, url;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAppName(String appName) {
	}

	public void setLatitude(float latitude) {
	}

	public void setLongitude(float longitude) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public void show(Context context) {
		lastShown = this;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + " ") + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
