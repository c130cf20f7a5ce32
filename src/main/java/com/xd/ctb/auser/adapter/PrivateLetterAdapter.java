/*
 * Reuses the business message adapter without changes, giving private letters their own type with
 * the same rows and layout.
 */
package com.xd.ctb.auser.adapter;

import android.app.Activity;

/**
 * 私信会话列表（gainRecordList chat_type 0），行与商家消息相同：head_pic_url, nick_name, content, chat_date
 */
public class PrivateLetterAdapter extends BusinessMessageAdapter {

	public PrivateLetterAdapter(Activity activity) {
		super(activity);
	}
}
