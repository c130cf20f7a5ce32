/*
 * Holds one merchant promotion as a discount id and a title, read-only and serializable so that it
 * can travel inside BusinessData.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 商家的优惠信息
 */
public class BusinessPromoData implements Serializable
{

	private static final long serialVersionUID = 5084420719953631872L;

	private int discount_id;

	/**优惠标题*/
	private String title;

	public int getDiscount_id() {
		return discount_id;
	}

	public String getTitle() {
		return title;
	}

}
