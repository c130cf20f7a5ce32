/*
 * Describes one nearby user, all read-only. It has the id, nickname, avatar address, sex, age,
 * driving years, vehicle type, coordinates and the time since the user was last seen.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 附近的车友
 */
public class NearbyUserData implements Serializable
{

	private static final long serialVersionUID = 2957310846120398651L;

	private int user_id;

	private String nick_name;

	private String head_pic_url;

	/**性别："男" 或 "女"*/
	private String sex;

	/**
	 * Age and driving years are strings, so any numeric comparison has to parse them first.
	 */
	private String age;

	/**驾龄*/
	private String drive_years;

	private String vehicle_type;

	/**
	 * Coordinates are separate doubles, unlike the single location array in BusinessPoiData.
	 */
	private double latitude;

	private double longitude;

	/**多久前出现在这里*/
	private String elapse_time;

	public int getUser_id() {
		return user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getHead_pic_url() {
		return head_pic_url;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getDrive_years() {
		return drive_years;
	}

	public String getVehicle_type() {
		return vehicle_type;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getElapse_time() {
		return elapse_time;
	}

}
