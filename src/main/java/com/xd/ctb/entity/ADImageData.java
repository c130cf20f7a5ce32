/*
 * Holds one advertising image entry, a picture address and a target address, both stored and
 * returned unchanged by plain accessors.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

public class ADImageData implements Serializable
{

	/**
	 * Shares this value with ReserveData, which has no effect because the value is only compared
	 * for the same class.
	 */
	private static final long serialVersionUID = -2488155716089280273L;
	
	private String pic_url;
	
	private String out_url;

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getOut_url() {
		return out_url;
	}

	public void setOut_url(String out_url) {
		this.out_url = out_url;
	}

	@Override
	public String toString() {
		return "ADImageData [pic_url=" + pic_url + ", out_url=" + out_url + "]";
	}
	
}
