/*
 * Holds a version-check reply, read-only: the newest version as an int, the update notes and the
 * package address.
 */
package com.xd.ctb.entity;

import java.io.Serializable;

/**
 * 版本检查的返回结果
 */
public class UpdateAppData implements Serializable
{

	private static final long serialVersionUID = 1908263517420773545L;

	/**最新版本号*/
	private int version_code;

	/**更新说明*/
	private String desc;

	/**安装包地址*/
	private String app_url;

	public int getVersion_code() {
		return version_code;
	}

	public String getDesc() {
		return desc;
	}

	public String getApp_url() {
		return app_url;
	}

}
