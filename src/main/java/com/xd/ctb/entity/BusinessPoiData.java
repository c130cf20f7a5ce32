/*
 * Holds one merchant point from a map search, exposed read-only. It has a location pair, title,
 * address, thumbnail file name, star rating, an authentication flag, the merchant id and a
 * distance.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 地图云检索返回的商家点
 */
public class BusinessPoiData implements Serializable
{

	private static final long serialVersionUID = -7139012563347870231L;

	/**[经度, 纬度]*/
	private double[] location;

	/**商家名称*/
	private String title;

	private String address;

	/**缩略图文件名*/
	private String photo;

	/**星级*/
	private int stars;

	/**是否认证商家 1：是，可查看详情*/
	private int isauthenticate;

	private int business_id;

	/**距离，单位米*/
	private double distance;

	/**
	 * Index 0 is longitude and index 1 is latitude, which is the reverse of the separate fields in
	 * BusinessData.
	 */
	public double[] getLocation() {
		return location;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoto() {
		return photo;
	}

	public int getStars() {
		return stars;
	}

	public int getIsauthenticate() {
		return isauthenticate;
	}

	public int getBusiness_id() {
		return business_id;
	}

	public double getDistance() {
		return distance;
	}

}
