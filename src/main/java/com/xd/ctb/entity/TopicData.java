/*
 * Holds one topic in a circle, all read-only. It has the circle and topic ids; the author's id,
 * avatar, nickname, sex, driving years and car type; the text, picture and voice content with
 * voice length; the post time; and the share and comment counts.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 圈子里的一个话题
 */
public class TopicData implements Serializable
{

	private static final long serialVersionUID = -2950374361870455318L;

	/**
	 * chat_group_id ties the topic to its circle, and topic_id is the value that a reply's
	 * TopicParams.topic_id points back to.
	 */
	private int chat_group_id;

	private int topic_id;

	private int topic_user_id;

	private String topic_user_photo_url;

	private String topic_nickname;

	/**性别："男" 或 "女"*/
	private String topic_sex;

	/**驾龄*/
	private String drive_years;

	/**车型*/
	private String car_type;

	private String content;

	private String pic_url;

	private String voice_url;

	/**
	 * Voice length, post time and both counts are strings, so parse them before doing arithmetic.
	 */
	private String voice_length;

	private String topic_time;

	/**分享数*/
	private String share_number;

	/**评论数*/
	private String comment_number;

	public int getChat_group_id() {
		return chat_group_id;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public int getTopic_user_id() {
		return topic_user_id;
	}

	public String getTopic_user_photo_url() {
		return topic_user_photo_url;
	}

	public String getTopic_nickname() {
		return topic_nickname;
	}

	public String getTopic_sex() {
		return topic_sex;
	}

	public String getDrive_years() {
		return drive_years;
	}

	public String getCar_type() {
		return car_type;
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

	public String getTopic_time() {
		return topic_time;
	}

	public String getShare_number() {
		return share_number;
	}

	public String getComment_number() {
		return comment_number;
	}

}
