/*
 * Carries one merchant's detail record, exposed read-only through getters and passed whole inside
 * an Intent by Java serialization. It holds ids, name, contact details, rating, review count as
 * text, coordinates, photo addresses, and nested service, promotion and latest-comment objects.
 */
package com.xd.ctb.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商家详细信息，随 Intent 传递，嵌套的类型也要能序列化
 */
public class BusinessData implements Serializable
{

	/**
	 * Fixed so that instances serialized and read back by another build still match this class.
	 */
	private static final long serialVersionUID = 4622051397382519106L;

	private int business_id;

	/**商家聊天用的用户ID*/
	private int user_id;

	/**商家名称*/
	private String name;

	private String address;

	private String phone;

	/**商家图片地址*/
	private String photo;

	/**星级*/
	private int stars;

	/**评价条数*/
	private String evaluate;

	/**
	 * Latitude and longitude are plain doubles, and nothing here checks their range.
	 */
	private double latitude;

	private double longitude;

	/**商家小图地址*/
	private String[] samall_photos;

	/**服务项目*/
	private List<BusinessServiceData> business_service;

	/**最新优惠*/
	private List<BusinessPromoData> newpreferential;

	/**最新评论*/
	private BusinessCommentData comment;

	public int getBusiness_id() {
		return business_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public int getStars() {
		return stars;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Returns the internal array itself, so a caller that changes its entries changes this record.
	 */
	public String[] getSamall_photos() {
		return samall_photos;
	}

	public List<BusinessServiceData> getBusiness_service() {
		return business_service;
	}

	public List<BusinessPromoData> getNewpreferential() {
		return newpreferential;
	}

	public BusinessCommentData getComment() {
		return comment;
	}

}
