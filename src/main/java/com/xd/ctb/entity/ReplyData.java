/*
 * Holds one post in a chat group: its author, content as text, picture or voice, a time, a comment
 * count and the nested replies as ReReplyData. The ids are ints, while counts, lengths and times
 * are strings that callers parse themselves. The accessors store and return references unchanged.
 */
package com.xd.ctb.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ReplyData implements Serializable
{
	
	/**
	 * Equal to ReReplyData's value; the value is only checked for this class, and changing it
	 * breaks reading instances serialized before the change.
	 */
	private static final long serialVersionUID = 1383307135633299970L;
	
	private int chat_group_id;

	private int topic_id;

	private int topic_user_id;
	
	private String topic_user_photo_url;
	
	private String topic_nickname;
	
	private String content;
	
	private String pic_url;
	
	private String voice_url;
	
	private String voice_length;
	
	private String topic_time;
	
	/**
	 * A separate string that is not derived from comments, so the stated count and the list size
	 * can differ.
	 */
	private String comment_number;

	/**
	 * Declared as ArrayList rather than List, so the setter needs that concrete type. The field is
	 * null until set, and getComments returns this same list, so edits to it change this object.
	 */
	private ArrayList<ReReplyData> comments;

	public int getChat_group_id() {
		return chat_group_id;
	}

	public void setChat_group_id(int chat_group_id) {
		this.chat_group_id = chat_group_id;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public int getTopic_user_id() {
		return topic_user_id;
	}

	public void setTopic_user_id(int topic_user_id) {
		this.topic_user_id = topic_user_id;
	}

	public String getTopic_user_photo_url() {
		return topic_user_photo_url;
	}

	public void setTopic_user_photo_url(String topic_user_photo_url) {
		this.topic_user_photo_url = topic_user_photo_url;
	}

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

	public String getComment_number() {
		return comment_number;
	}

	public void setComment_number(String comment_number) {
		this.comment_number = comment_number;
	}

	public ArrayList<ReReplyData> getComments() {
		return comments;
	}

	public void setComments(ArrayList<ReReplyData> comments) {
		this.comments = comments;
	}

	@Override
	public String toString() {
		// The comments list prints through ArrayList.toString, which calls ReReplyData.toString on
		// each element.
		return "ReplyData [chat_group_id=" + chat_group_id + ", topic_id="
				+ topic_id + ", topic_user_id=" + topic_user_id
				+ ", topic_user_photo_url=" + topic_user_photo_url
				+ ", topic_nickname=" + topic_nickname + ", content=" + content
				+ ", pic_url=" + pic_url + ", voice_url=" + voice_url
				+ ", voice_length=" + voice_length + ", topic_time="
				+ topic_time + ", comment_number=" + comment_number
				+ ", comments=" + comments + "]";
	}
	
}
