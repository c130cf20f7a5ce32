/*
 * Collects the free-form part of an appointment order through setters: plate number, appointment
 * time, contact phone and remark. It then travels as a serializable value into the order request.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 预约订单的详细内容，作为 order_detail 发送
 */
public class OrderDetailData implements Serializable
{

	private static final long serialVersionUID = -4317885602290734926L;

	/**车牌号*/
	private String license_plate;

	/**预约时间*/
	private String order_time;

	/**联系电话*/
	private String mobile_phone;

	/**备注*/
	private String content;

	public String getLicense_plate() {
		return license_plate;
	}

	public void setLicense_plate(String license_plate) {
		this.license_plate = license_plate;
	}

	/**
	 * The appointment time is held as a string, and no format is checked here.
	 */
	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
