/*
 * Holds one reservation: business name, id, a picture address, date, item, state, payment kind,
 * quantity, note and out_date. The accessors store and return values unchanged and check nothing.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class ReserveData implements Serializable
{

	/**
	 * Shares this value with ADImageData, which has no effect because the value is only compared
	 * for the same class; changing it would stop older serialized ReserveData objects from being
	 * read.
	 */
	private static final long serialVersionUID = -2488155716089280273L;
	
	/**商家名称*/
	private String business_name;

	private String reserve_id;
	
	private String dimen_code_pic_url;
	
	private String reserve_date;
	
	private String item;
	
	/**
	 * An unchecked int that reads 0 when unset.
	 */
	private int reserve_state;
	
	/**付款方式	1：部分预约金	 2：全部预约金	 3：现场付款	 4：货位费	 5：免费	 6：余额付款	*/
	private int pay_type;
	
	/**预定数量*/
	private String count;
	
	/**备注*/
	private String leave_message; 
	
	
	private String out_date; 
	

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getReserve_id() {
		return reserve_id;
	}

	public void setReserve_id(String reserve_id) {
		this.reserve_id = reserve_id;
	}

	public String getDimen_code_pic_url() {
		return dimen_code_pic_url;
	}

	public void setDimen_code_pic_url(String dimen_code_pic_url) {
		this.dimen_code_pic_url = dimen_code_pic_url;
	}


	public String getReserve_date() {
		return reserve_date;
	}

	public void setReserve_date(String reserve_date) {
		this.reserve_date = reserve_date;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public int getReserve_state() {
		return reserve_state;
	}

	public void setReserve_state(int reserve_state) {
		this.reserve_state = reserve_state;
	}

	public int getPay_type() {
		return pay_type;
	}

	/**
	 * Accepts any int. The 1 to 6 range listed on the field is not checked, and an unset value
	 * reads 0, which is outside that list.
	 */
	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getCount() {
		return count;
	}

	/**
	 * The quantity is kept as a string and is neither parsed nor checked here.
	 */
	public void setCount(String count) {
		this.count = count;
	}

	public String getLeave_message() {
		return leave_message;
	}

	public void setLeave_message(String leave_message) {
		this.leave_message = leave_message;
	}

	public String getOut_date() {
		return out_date;
	}

	public void setOut_date(String out_date) {
		this.out_date = out_date;
	}

	@Override
	public String toString() {
		return "ReserveData [business_name=" + business_name + ", reserve_id="
				+ reserve_id + ", dimen_code_pic_url=" + dimen_code_pic_url
				+ ", reserve_date=" + reserve_date + ", item=" + item
				+ ", reserve_state=" + reserve_state + ", pay_type=" + pay_type
				+ ", count=" + count + ", leave_message=" + leave_message
				+ ", out_date=" + out_date + "]";
	}

}
