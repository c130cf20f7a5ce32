/*
 * Bundles the fields for sending one chat message: sender, recipients, type, text, picture or
 * voice data as strings, a position, and the session and chat ids.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class MessageGroupParams implements Serializable
{
	
	private static final long serialVersionUID = 8801763488814033295L;
	
	/**
	 * 本机UserID
	 */
	public int from_user_id;
	/**
	 * 接收对象UserID
	 */
	public int[] to_user_id;
	/**
	 * 消息类型：0――文字消息,
1―语音,

2―图片,3―位置
	 */
	public int message_type;
	/**
	 * The text fields start as "" rather than null, while to_user_id stays null until it is
	 * assigned.
	 */
	public String content = "";
	public String pic_base64 = "";
	public String voice_base64 = "";
	public int voice_length ;
	public double latitude;
	public double longitude;
	public String address = "";
	public int session_id;
	public int chat_id;
	
	public int service_type;

}
