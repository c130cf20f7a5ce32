package com.xd.ctb.entity;

import java.io.Serializable;

/**缓存位置信息
 * 
 */
public class MLocation implements Serializable
{
	/**
	 * SharedDao fills these from float preferences, so coordinates carry only float precision.
	 */
	private static final long serialVersionUID = 2772321610461551951L;
	
	/**latitude*/
	public double latitude;
	/**longitude*/
	public double longitude;
	/**详细地址*/
	public String addStr;
	/**省份*/
	public String province;
	/**城市*/
	public String city;
	/**区域*/
	public String district;
	/**街道*/
	public String street;
}
