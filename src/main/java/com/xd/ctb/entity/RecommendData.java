/*
 * Holds one recommended app entry, all read-only: name, version, description, icon address and
 * download address.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 精品应用推荐
 */
public class RecommendData implements Serializable
{

	private static final long serialVersionUID = -8826092183561134377L;

	private String name;

	/**
	 * The version is kept as text, not as a number.
	 */
	private String version;

	private String desc;

	/**图标地址*/
	private String pic_url;

	/**下载地址*/
	private String download_url;

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getDesc() {
		return desc;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getDownload_url() {
		return download_url;
	}

}
