package com.baidu.location;

/**
 * Stand-in for the location SDK's BDLocation: one position fix (degrees) with its address parts.
 * LocationClient fills it from settings; a fix from settings has no accuracy, bearing,
 * satellites or speed, so those read 0.
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;
	private String province;
	private String city;
	private String district;
	private String street;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** 精度半径(米) */
	public float getRadius() {
		return 0;
	}

	/** 方向(度)，名字照SDK原样拼写 */
	public float getDerect() {
		return 0;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public float getSpeed() {
		return 0;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
