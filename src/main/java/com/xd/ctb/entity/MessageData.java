/*
 * Holds one received chat message, all read-only. It has chat and sender ids, a numeric message
 * type, text, picture and voice addresses, voice length, location text, send time and the sender's
 * avatar address.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 一条聊天记录
 */
public class MessageData implements Serializable
{

	private static final long serialVersionUID = -1752904983641927830L;

	private int chat_id;

	/**发送者UserID*/
	private int from_user_id;

	/**消息类型：1―文字 2―图片 3―语音 4―位置*/
	private int message_type;

	private String content;

	private String pic_url;

	private String voice_url;

	/**语音长度（秒）*/
	private String voice_length;

	private String address;

	/**
	 * Kept as text, and nothing here parses it into a date.
	 */
	private String chat_date;

	private String head_pic_url;

	public int getChat_id() {
		return chat_id;
	}

	public int getFrom_user_id() {
		return from_user_id;
	}

	public int getMessage_type() {
		return message_type;
	}

	public String getContent() {
		return content;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public String getVoice_length() {
		return voice_length;
	}

	public String getAddress() {
		return address;
	}

	public String getChat_date() {
		return chat_date;
	}

	public String getHead_pic_url() {
		return head_pic_url;
	}

}
