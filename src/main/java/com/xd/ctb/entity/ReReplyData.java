/*
 * Holds one nested comment under a post: nickname, text, picture and voice addresses, voice length
 * and time. All of these are strings passed through unchanged, and ReplyData keeps a list of these
 * objects in its comments field.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class ReReplyData implements Serializable
{

	/**
	 * Same value as ReplyData, which is harmless because the value only has to stay stable for
	 * this class. Changing it stops instances serialized with the old value from being read back.
	 */
	private static final long serialVersionUID = 1383307135633299970L;
	
	private String topic_nickname;
	
	private String content;
	
	private String pic_url;
	
	private String voice_url;
	
	private String voice_length;
	
	private String topic_time;

	public String getTopic_nickname() {
		return topic_nickname;
	}

	public void setTopic_nickname(String topic_nickname) {
		this.topic_nickname = topic_nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public String getVoice_length() {
		return voice_length;
	}

	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}

	public String getTopic_time() {
		return topic_time;
	}

	public void setTopic_time(String topic_time) {
		this.topic_time = topic_time;
	}

	@Override
	public String toString() {
		return "ReReplyData [topic_nickname=" + topic_nickname + ", content="
				+ content + ", pic_url=" + pic_url + ", voice_url="
				+ voice_url + ", voice_length=" + voice_length
				+ ", topic_time=" + topic_time + "]";
	}
	

}
