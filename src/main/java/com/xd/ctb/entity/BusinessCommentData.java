/*
 * Carries one comment on a business: nickname, vehicle type, star count and text. The accessors
 * store and return values unchanged.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class BusinessCommentData implements Serializable
{

	private static final long serialVersionUID = -3884917022495772209L;

	private String nickname;
	
	private String vehicle_type;
	
	/**
	 * An unchecked int: nothing limits it to a range, and an unset value reads 0.
	 */
	private int stars;
	
	private String content;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getVehicle_type() {
		return vehicle_type;
	}

	public void setVehicle_type(String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "BusinessCommentData [nickname=" + nickname + ", vehicle_type="
				+ vehicle_type + ", stars=" + stars + ", content=" + content
				+ "]";
	}
	
}
