/*
 * Builds the request envelope and forwards JSON parsing to the shared MJson instance. getStatusMap
 * returns a fresh mutable map holding the fixed app identifier and the request type; callers add
 * their payload before serializing.
 */
package com.xd.ctb.util;

import java.lang.reflect.Type;
import java.util.HashMap;

public class JsonUtils
{
	/**
	 * Sent unchanged as "app_uuid" in every request envelope.
	 */
	private static final String APP_UUID = "APP_UUID_PLACEHOLDER_3.0.2";

	/**
	 * 请求报文头，调用者再放入"data"；服务器原样返回req_type
	 */
	public static HashMap<String, Object> getStatusMap(int req_type)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("app_uuid", APP_UUID);
		map.put("req_type", req_type);
		return map;
	}

	/**
	 * 解析失败返回null
	 */
	public static <T> T fromJson(String json, Class<T> clazz)
	{
		return MJson.getInstance().fromJson(json, clazz);
	}

	/**
	 * 解析失败返回null；type用TypeToken获取
	 */
	public static <T> T fromJson(String json, Type type)
	{
		return MJson.getInstance().fromJson(json, type);
	}
}
