/*
 * Describes one service entry with a kind code, two sub-type codes, a description and a price. The
 * accessors pass values through without conversion.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class BusinessServiceData implements Serializable
{

	private static final long serialVersionUID = 7690379188071305114L;
	
	/**0：标准服务 1：商家服务2:等级优惠项*/
	private int service_type;
	
	/**当service_type为0时为int（0-4），当service_type不为0时为0*/
	private int standard_service_type;
	
	/**当 service_type为1时 为int（0-3），当service_type不为1时 为-1*/
	private int business_service_type;
	
	private String service_desc;
	
	/**
	 * The price is kept as text and returned exactly as set, with no numeric parsing in this
	 * class.
	 */
	private String service_price;

	public int getService_type() {
		return service_type;
	}

	/**
	 * The setters accept any int. The pairing between service_type and the two sub-type codes that
	 * the field comments describe is not enforced here, so whoever fills these objects has to keep
	 * it consistent.
	 */
	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	

	public int getStandard_service_type() {
		return standard_service_type;
	}

	public void setStandard_service_type(int standard_service_type) {
		this.standard_service_type = standard_service_type;
	}

	public int getBusiness_service_type() {
		return business_service_type;
	}

	public void setBusiness_service_type(int business_service_type) {
		this.business_service_type = business_service_type;
	}

	public String getService_desc() {
		return service_desc;
	}

	public void setService_desc(String service_desc) {
		this.service_desc = service_desc;
	}

	public String getService_price() {
		return service_price;
	}

	public void setService_price(String service_price) {
		this.service_price = service_price;
	}

	@Override
	public String toString() {
		return "BusinessServiceData [service_type=" + service_type
				+ ", standard_service_type=" + standard_service_type
				+ ", business_service_type=" + business_service_type
				+ ", service_desc=" + service_desc + ", service_price="
				+ service_price + "]";
	}
	

}
