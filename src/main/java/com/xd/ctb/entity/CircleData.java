/*
 * Holds one chat group listing: a numeric id, a name, a topic count and an entry flag. The plain
 * accessors pass all of them through unchanged.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class CircleData implements Serializable
{

	private static final long serialVersionUID = -6785210147380817161L;
	
	private int chat_group_id;

	private String chat_group_name;

	/**
	 * The count is a string, not a number, so it stays text unless a caller parses it.
	 */
	private String topics_count;
	
	/**
	 * An int with no range check; when unset it reads 0.
	 */
	private int is_enter;

	public int getChat_group_id() {
		return chat_group_id;
	}

	public void setChat_group_id(int chat_group_id) {
		this.chat_group_id = chat_group_id;
	}

	public String getChat_group_name() {
		return chat_group_name;
	}

	public void setChat_group_name(String chat_group_name) {
		this.chat_group_name = chat_group_name;
	}

	public String getTopics_count() {
		return topics_count;
	}

	public void setTopics_count(String topics_count) {
		this.topics_count = topics_count;
	}

	public int getIs_enter() {
		return is_enter;
	}

	public void setIs_enter(int is_enter) {
		this.is_enter = is_enter;
	}

	@Override
	public String toString() {
		return "CircleData [chat_group_id=" + chat_group_id
				+ ", chat_group_name=" + chat_group_name + ", topics_count="
				+ topics_count + ", is_enter=" + is_enter + "]";
	}

}
