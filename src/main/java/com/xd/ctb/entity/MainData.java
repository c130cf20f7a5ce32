/*
 * Gathers server connection fields, ad image and ad text lists with their rotation intervals,
 * several short status strings, a pinned chat post and a table id into one object. Nested
 * ADImageData and MainCircleData objects, the lists and the array are held by reference. A getter
 * therefore returns the same instance, and a caller that changes it changes this object. Because
 * the class is Serializable, it can be passed whole to SharedDao.put and read back with
 * SharedDao.get(MainData.class).
 */
package com.xd.ctb.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class MainData implements Serializable
{
	
	private static final long serialVersionUID = 7738758190557430354L;
	
	/**
	 * Flag-like and numeric server values are kept as strings, so callers compare or parse them;
	 * nothing in this class converts them.
	 */
	private String ishttps;
	
	private String server_address;
	
	private String server_port;
	
	private String file_virtual_path;
	
	private String isbreakpoint_mode;

	private String heartbreak_interval;
	
	/**
	 * The two interval fields are ints, while heartbreak_interval above is a string. Unset ints
	 * read 0.
	 */
	private int ad_pic_interval;
	
	/**
	 * This list and ad_comm are null until set, and their getters return the stored list itself,
	 * not a copy.
	 */
	private List<ADImageData> ad_pic_firstscreen_top;
	
	private int ad_txt_interval;
	
	private String[] ad_txt_firstscreen_bottom;
	
	private List<ADImageData> ad_comm;
	
	private String limited_car;
	
	private String weather;
	
	private String temperature;
	
	private String wash_car;
	
	private MainCircleData chat_top_topic;
	
	/**
	 * A plain int that is 0 until set.
	 */
	private int geotable_id;

	public String getIshttps() {
		return ishttps;
	}

	public void setIshttps(String ishttps) {
		this.ishttps = ishttps;
	}

	public String getServer_address() {
		return server_address;
	}

	public void setServer_address(String server_address) {
		this.server_address = server_address;
	}

	public String getServer_port() {
		return server_port;
	}

	public void setServer_port(String server_port) {
		this.server_port = server_port;
	}

	public String getFile_virtual_path() {
		return file_virtual_path;
	}

	public void setFile_virtual_path(String file_virtual_path) {
		this.file_virtual_path = file_virtual_path;
	}

	public String getIsbreakpoint_mode() {
		return isbreakpoint_mode;
	}

	public void setIsbreakpoint_mode(String isbreakpoint_mode) {
		this.isbreakpoint_mode = isbreakpoint_mode;
	}

	public String getHeartbreak_interval() {
		return heartbreak_interval;
	}

	public void setHeartbreak_interval(String heartbreak_interval) {
		this.heartbreak_interval = heartbreak_interval;
	}

	public int getAd_pic_interval() {
		return ad_pic_interval;
	}

	public void setAd_pic_interval(int ad_pic_interval) {
		this.ad_pic_interval = ad_pic_interval;
	}

	public List<ADImageData> getAd_pic_firstscreen_top() {
		return ad_pic_firstscreen_top;
	}

	public void setAd_pic_firstscreen_top(
			List<ADImageData> ad_pic_firstscreen_top) {
		this.ad_pic_firstscreen_top = ad_pic_firstscreen_top;
	}

	public int getAd_txt_interval() {
		return ad_txt_interval;
	}

	public void setAd_txt_interval(int ad_txt_interval) {
		this.ad_txt_interval = ad_txt_interval;
	}

	public String[] getAd_txt_firstscreen_bottom() {
		return ad_txt_firstscreen_bottom;
	}

	public void setAd_txt_firstscreen_bottom(String[] ad_txt_firstscreen_bottom) {
		this.ad_txt_firstscreen_bottom = ad_txt_firstscreen_bottom;
	}

	public List<ADImageData> getAd_comm() {
		return ad_comm;
	}

	public void setAd_comm(List<ADImageData> ad_comm) {
		this.ad_comm = ad_comm;
	}

	public String getLimited_car() {
		return limited_car;
	}

	public void setLimited_car(String limited_car) {
		this.limited_car = limited_car;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWash_car() {
		return wash_car;
	}

	public void setWash_car(String wash_car) {
		this.wash_car = wash_car;
	}

	public MainCircleData getChat_top_topic() {
		return chat_top_topic;
	}

	public void setChat_top_topic(MainCircleData chat_top_topic) {
		this.chat_top_topic = chat_top_topic;
	}

	public int getGeotable_id() {
		return geotable_id;
	}

	public void setGeotable_id(int geotable_id) {
		this.geotable_id = geotable_id;
	}

	@Override
	public String toString() {
		// The array is printed through Arrays.toString because an array's own toString gives only
		// its type and hash. The lists print through their own toString, which calls
		// ADImageData.toString on each element.
		return "MainData [ishttps=" + ishttps + ", server_address="
				+ server_address + ", server_port=" + server_port
				+ ", file_virtual_path=" + file_virtual_path
				+ ", isbreakpoint_mode=" + isbreakpoint_mode
				+ ", heartbreak_interval=" + heartbreak_interval
				+ ", ad_pic_interval=" + ad_pic_interval
				+ ", ad_pic_firstscreen_top=" + ad_pic_firstscreen_top
				+ ", ad_txt_interval=" + ad_txt_interval
				+ ", ad_txt_firstscreen_bottom="
				+ Arrays.toString(ad_txt_firstscreen_bottom) + ", ad_comm="
				+ ad_comm + ", limited_car=" + limited_car + ", weather="
				+ weather + ", temperature=" + temperature + ", wash_car="
				+ wash_car + ", chat_top_topic=" + chat_top_topic
				+ ", geotable_id=" + geotable_id + "]";
	}
	

}
