/*
 * Holds one chat post, with text, a voice clip address and length, the speaker name and a picture
 * address. MainData holds one of these in chat_top_topic.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class MainCircleData implements Serializable
{

	private static final long serialVersionUID = -561648359663342935L;
	
	private String content;
	
	/**
	 * The voice length is kept as a string, so any arithmetic on the duration needs a parse by the
	 * caller; the accessors do none.
	 */
	private String  voice_length;
	
	private String voice_url;
	
	private String speaker;
	
	private String pic_url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoice_length() {
		return voice_length;
	}

	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	@Override
	public String toString() {
		return "MainCircleData [content=" + content + ", voice_length="
				+ voice_length + ", voice_url=" + voice_url + ", speaker="
				+ speaker + ", pic_url=" + pic_url + "]";
	}
	
}
