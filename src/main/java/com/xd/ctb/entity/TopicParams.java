/*
 * Public mutable fields that a caller fills before sending a topic or a reply.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 发表话题或回复的参数，整个对象转成 JSON 作为 data 发送
 */
public class TopicParams implements Serializable
{

	private static final long serialVersionUID = -6043958213874551409L;

	/**
	 * 本机UserID，发送前由 NetCircleManagerImpl 填入
	 */
	public int user_id;
	/**
	 * 0：发表话题 1：回复
	 */
	public int reply_type;
	/**
	 * 圈子ID
	 */
	public int chat_group_id;
	/**
	 * 回复的话题ID，发表话题时为0
	 */
	public int topic_id;
	/**
	 * The text and both base64 bodies start empty rather than null, so an unset part still
	 * serializes as an empty string.
	 */
	public String content = "";
	public String pic_base64 = "";
	public String voice_base64 = "";
	/**
	 * 语音时长（秒）
	 */
	public int voice_length;

}
